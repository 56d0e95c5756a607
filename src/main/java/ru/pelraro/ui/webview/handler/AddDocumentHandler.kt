package ru.pelraro.ui.webview.handler

import ru.pelraro.ui.webview.UrlHandler

/** The page opens this link before it adds a document (of a car, a driver) to the account: the account's session is put in force. */
class AddDocumentHandler(private val listener: Listener) : UrlHandler {

    override fun canHandle(url: String) = url.startsWith(ADD_DOCUMENT_URL)

    override fun handle(url: String) {
        listener.activateSession()
    }

    interface Listener {
        fun activateSession()
    }

    companion object {
        const val ADD_DOCUMENT_URL = "mailapp://add_document"
    }
}
