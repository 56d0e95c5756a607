/*
 * Both factories end in the private constructor, which fills an empty name with the email.
 */
package ru.pelraro.logic.content;

import android.text.TextUtils;

/** A correspondent as a card shows it: a name (the email where there is none) and the email. */
public class ContactData {

    private final String name;
    private final String email;

    private ContactData(String name, String email) {
        this.name = TextUtils.isEmpty(name) ? email : name;
        this.email = email;
    }

    public static ContactData of(ContactRecord record) {
        return new ContactData(record.getName(), record.getEmail());
    }

    /** Of an address as letters write it, "Name <email>" or a bare email. */
    public static ContactData of(String address) {
        String email = new ParsedAddress(address).getEmail();
        int open = address.indexOf('<');
        // A name is taken only when the '<' comes after some text, and quotes are removed, so
        // "Ann" <x> gives Ann. A bare email, or an address starting with '<', gives no name, so
        // the email stands in.
        String name = open > 0 ? address.substring(0, open).trim().replace("\"", "") : null;
        return new ContactData(name, email);
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
