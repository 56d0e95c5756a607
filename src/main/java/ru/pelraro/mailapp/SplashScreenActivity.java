/*
 * Chooses the first screen at launch. If CommonDataManager holds any mailbox profile, it opens
 * SlideStackActivity. Otherwise it asks the application's account manager wrapper to add an
 * account, passing along the login given to start. The activity finishes itself in both cases, so
 * it never stays in the back stack.
 */
package ru.pelraro.mailapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.SlideStackActivity;

/**
 * The app's entry: the main screen when an account is signed in, else the flow that adds one. The
 * login of an account just logged out comes with it.
 */
public class SplashScreenActivity extends Activity {

    private static final String EXTRA_LOGIN = "extra_login";

    public static void start(Context context, String login) {
        context.startActivity(new Intent(context, SplashScreenActivity.class).putExtra(EXTRA_LOGIN, login));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CommonDataManager.from(this).getMailboxProfiles().isEmpty()) {
            startActivity(new Intent(this, SlideStackActivity.class));
        } else {
            Bundle options = new Bundle();
            // getStringExtra gives null when the activity was launched without start, so the
            // options may carry a null login.
            options.putString(EXTRA_LOGIN, getIntent().getStringExtra(EXTRA_LOGIN));
            ((MailApplication) getApplication()).getAccountManagerWrapper().addAccount("com.my.mail", "ru.pelraro", null, options, this, null, null);
        }
        finish();
    }
}
