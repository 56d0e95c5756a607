/*
 * Holds one typed or chosen address; with no equals override, two recipients are equal only when
 * they are the same object.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import java.io.Serializable;

/** An address of an address field. */
public class Recipient implements Serializable {

    private final String email;

    public Recipient(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
