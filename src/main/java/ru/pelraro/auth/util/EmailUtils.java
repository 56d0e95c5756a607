/*
 * Takes the domain from an address: "a@b@c" gives "c", since only the last @ counts.
 */
package ru.pelraro.auth.util;

/** Parts of e-mail addresses. */
public final class EmailUtils {

    private EmailUtils() {
    }

    /** What follows the last "@" of the address; the whole text when it has none. */
    public static String getDomain(String email) {
        return email.substring(email.lastIndexOf('@') + 1);
    }
}
