/*
 * Builds the autocomplete source of an address field. The address book is reloaded once, when the
 * source is made. The returned source then filters the helper's emails anew on each call of
 * getContacts.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.logic.addressbook.ContactSource;
import ru.pelraro.ui.fragments.AddressBookHelper;

/** The suggestions of an address field: the address book's addresses that hold the typed text. */
public final class ContactSuggestions {

    private ContactSuggestions() {
    }

    /** Loads the book anew; the source suggests from it as the field is typed in. */
    public static ContactSource createContactSource(Context context, final AddressBookHelper addressBook, String input) {
        addressBook.load(null);
        return new ContactSource() {
            @Override
            public List<String> getContacts(CharSequence text) {
                List<String> result = new ArrayList<>();
                for (String email : addressBook.getEmails()) {
                    // Case-insensitive substring test under the root locale; empty text keeps
                    // every email, and the book's order and duplicates are kept as they are.
                    if (email.toLowerCase(Locale.ROOT).contains(text.toString().toLowerCase(Locale.ROOT))) {
                        result.add(email);
                    }
                }
                return result;
            }
        };
    }
}
