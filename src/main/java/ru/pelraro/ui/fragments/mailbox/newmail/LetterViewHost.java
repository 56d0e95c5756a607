/*
 * Holds the fragment that a CompoundLetterView's screen belongs to, passed in through setHost.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.support.v4.app.Fragment;

/** The screen an address field is on. */
public class LetterViewHost {

    private final Fragment fragment;

    public LetterViewHost(Fragment fragment) {
        this.fragment = fragment;
    }

}
