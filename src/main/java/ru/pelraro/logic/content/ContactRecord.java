/*
 * Holds a correspondent's email, name and address exactly as given to the constructor, with no
 * checks; all three fields are final, so a record never changes once made.
 */
package ru.pelraro.logic.content;

/** What the app knows of a correspondent that may be added to the address book. */
public class ContactRecord {

    private final String email;
    private final String name;
    private final String address;

    public ContactRecord(String email, String name, String address) {
        this.email = email;
        this.name = name;
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    /** The postal address, or null. */
    public String getAddress() {
        return address;
    }
}
