/*
 * Holds one cookie and renders it either as a Set-Cookie style attribute string or as a bare
 * name=value pair.
 */
package ru.pelraro.serverapi

data class MailCookie(val name: String,
                      val value: String,
                      val domain: String? = "",
                      val isSecure: Boolean = false,
                      val isHttpOnly: Boolean = false) {

    fun toHeaderString(): String {
        val b = StringBuilder()
        b.append(name + "=" + value + ";")
        // Only null leaves out the domain. The default empty string still adds it, so
        // MailCookie("sid", "abc") renders as sid=abc;domain=;.
        if (domain != null) {
            b.append("domain=" + domain + ";")
        }
        if (isSecure) {
            b.append("Secure;")
        }
        if (isHttpOnly) {
            b.append("HttpOnly;")
        }
        return b.toString()
    }

    fun toPairString(): String {
        return name + "=" + value
    }
}
