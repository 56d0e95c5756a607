/*
 * Each get makes a new helper on the application context, so helpers share no loaded addresses.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;

/** Gives a screen the address book of the current account. */
public final class AddressBookHelperProvider {

    private AddressBookHelperProvider() {
    }

    public static AddressBookHelper get(Context context) {
        return new AddressBookHelper(context.getApplicationContext());
    }
}
