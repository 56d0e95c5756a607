/*
 * Hosts RegistrationLibverifyFragment as the whole content. The fragment is added only on a fresh
 * start; after recreation savedInstanceState is non-null and the fragment manager restores the one
 * already added, so no second copy is stacked on it.
 */
package ru.pelraro.auth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.pelraro.ui.fragments.RegistrationLibverifyFragment;

/**
 * Registers a new mailbox (action {@code ru.pelraro.auth.REGISTRATION}); returns the new account
 * once its phone is confirmed.
 */
public class RegistrationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RegistrationLibverifyFragment())
                    .commit();
        }
    }
}
