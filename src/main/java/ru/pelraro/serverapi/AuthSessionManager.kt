package ru.pelraro.serverapi

/**
 * The web session of an account: the cookies that its web pages are opened with.
 */
interface AuthSessionManager {

    /** Asks the server for the cookies the page may have and keeps them; the callback runs when done. */
    fun refreshCookies(login: String, page: String, callback: () -> Unit)

    /** Puts the kept cookies into the web view's cookie store, in place of what it held. */
    fun restoreCookies(login: String)
}
