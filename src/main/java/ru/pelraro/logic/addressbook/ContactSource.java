package ru.pelraro.logic.addressbook;

import java.util.List;

/** Where an address field's suggestions come from. */
public interface ContactSource {

    /** The addresses that the typed text may stand for. */
    List<String> getContacts(CharSequence text);
}
