package ru.pelraro.ui.webview

/** A payment page that, once paid, can show what was paid for (the order, the receipt). */
interface OrderContract : PaymentPresenterContract {
    interface View : PaymentPresenterContract.View {
        fun showOrder()
    }
}
