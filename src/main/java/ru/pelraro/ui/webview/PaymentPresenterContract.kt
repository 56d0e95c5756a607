package ru.pelraro.ui.webview

/** A web page where the user pays; the page tells when the payment is complete. */
interface PaymentPresenterContract : WebPresenterContract {
    interface View : WebPresenterContract.View {
        fun onPaymentFinished()
    }
}
