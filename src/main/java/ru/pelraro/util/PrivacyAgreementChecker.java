package ru.pelraro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.mail.R;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;

/**
 * Tells whether the user must accept the privacy agreement again: the configuration names the
 * version in force, and the user has accepted an older one (the app ships with its own version
 * accepted).
 */
public class PrivacyAgreementChecker {

    private static final String ACCEPTED_VERSION = "accepted_privacy_agreement_version";

    private final Context context;
    private final SharedPreferences preferences;

    private PrivacyAgreementChecker(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("privacy_agreement", Context.MODE_PRIVATE);
    }

    public static PrivacyAgreementChecker from(Context context) {
        return new PrivacyAgreementChecker(context);
    }

    private Configuration.PrivacyAgreement agreement() {
        return ConfigurationRepository.from(context).getConfiguration().getPrivacyAgreement();
    }

    public boolean isCheckRequired() {
        return agreement().isCheckEnabled();
    }

    public boolean isAgreementChanged() {
        return agreement().getVersion() > getAcceptedVersion();
    }

    public int getAcceptedVersion() {
        return preferences.getInt(ACCEPTED_VERSION, context.getResources().getInteger(R.integer.privacy_agreement_version));
    }

    /** The user accepted the agreement now in force. */
    public void accept() {
        preferences.edit().putInt(ACCEPTED_VERSION, agreement().getVersion()).apply();
    }

    public String getAgreementUrl() {
        return agreement().getUrl();
    }
}
