package ru.pelraro.ui.webview

/** The presenter of an authorized web page: sets the web view up and loads the page with the account's session. */
interface WebPresenterContract {
    fun setupWebView()

    fun onClosed()

    interface View {
        fun showProgress(show: Boolean)

        fun setTitle(title: CharSequence?)

        fun onContentLoaded()

        fun onAccountInvalid(login: String)
    }
}
