package ru.pelraro.ui.webview

/** Takes over a link the web page opens: the page tells the app something by opening it. */
interface UrlHandler {
    fun canHandle(url: String): Boolean

    fun handle(url: String)
}
