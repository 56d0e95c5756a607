/*
 * Builds a screen of two check boxes and a filters entry, each of which writes to preferences as
 * soon as it changes. The image box works for every user through the default SharedPreferences.
 * The threads box and the filters entry need the active account and are hidden when there is none.
 * Thread state goes through ThreadPreferenceActivity, keyed by the account's login, and the
 * filters entry opens FilterActivity with that login as the account_name extra.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.my.mail.R;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.FilterActivity;

/**
 * The app's settings: whether letters' images are loaded, whether the current account shows its
 * letters in threads, and the account's mail filters.
 */
public class SettingsActivity extends Activity {

    public static final String PREF_LOAD_IMAGES = "load_images";

    /** Whether images of letters are loaded; on unless the user turned it off. */
    public static boolean isLoadImagesEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_LOAD_IMAGES, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        CheckBox loadImages = (CheckBox) findViewById(R.id.load_images);
        // The stored value is set before the listener is attached, so restoring it writes nothing
        // back.
        loadImages.setChecked(isLoadImagesEnabled(this));
        loadImages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putBoolean(PREF_LOAD_IMAGES, checked).apply();
            }
        });
        final MailboxProfile profile = CommonDataManager.from(this).getActiveAccount();
        CheckBox threads = (CheckBox) findViewById(R.id.threads);
        // Without an account both controls leave the layout and no listeners are set, so profile
        // is non-null inside every listener below.
        if (profile == null) {
            threads.setVisibility(View.GONE);
            findViewById(R.id.filters).setVisibility(View.GONE);
            return;
        }
        // The box is filled before its listener exists, for the same reason as the image box.
        threads.setChecked(ThreadPreferenceActivity.isThreadsEnabled(this, profile));
        threads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ThreadPreferenceActivity.setThreadsEnabled(SettingsActivity.this, profile, checked);
            }
        });
        findViewById(R.id.filters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, FilterActivity.class).putExtra("account_name", profile.getLogin()));
            }
        });
    }
}
