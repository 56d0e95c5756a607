/*
 * Hosts the mailbox filter fragment, built from the launching intent; it is added only on first
 * creation, since a recreated activity restores it from saved state.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.MailboxFilterFragment;

public class FilterActivity extends BaseMailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            showFragment(R.id.fragment_container, MailboxFilterFragment.newInstance(getIntent()));
        }
    }
}
