/*
 * buildCookie only concatenates: session "abc" and domain "host" give "session=abc; domain=host".
 */
package ru.pelraro.auth;

/** The Cookie header that carries an account's session to its host. */
public final class CookieFactory {

    private CookieFactory() {
    }

    public static String buildCookie(String session, String domain) {
        return "session=" + session + "; domain=" + domain;
    }
}
