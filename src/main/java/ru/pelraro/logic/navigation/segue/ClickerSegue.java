/*
 * Turns a deep link into a clicker url when an account is active and the clicker feature is
 * supported. It generates an auth token for the active login. It then appends the token, the
 * login, the original link and device identifiers as query parameters to the configured clicker
 * base url, and wraps the result in a UrlNavigation. Without a login, feature support or a
 * non-empty token it returns null.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepositoryImpl;
import ru.pelraro.data.cmd.server.AdvertisingInfo;
import ru.pelraro.deviceinfo.DeviceIdProvider;
import ru.pelraro.logic.content.ContentFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.AuthTokenGenerator;
import ru.pelraro.logic.navigation.AuthTokenGeneratorProvider;
import ru.pelraro.logic.navigation.NavigationTarget2;
import ru.pelraro.logic.navigation.target.UrlNavigation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Wraps a link into a clicker url carrying the user's auth token and device identifiers.
 */
@LogConfig(logLevel = Level.D, logTag = "ClickerSegue")
public class ClickerSegue extends BaseSegue {
    private static final Log log = Log.getLog(ClickerSegue.class);

    public ClickerSegue(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public NavigationTarget2 createSegue(@NonNull String deeplink) {
        CommonDataManager manager = CommonDataManager.from(getContext());
        String login = manager.getActiveLogin();
        // An empty or null login, or an unsupported feature, ends the segue before any token is
        // generated or any configuration is read.
        if (TextUtils.isEmpty(login) || !manager.isFeatureSupported(ContentFeature.CLICKER, getContext())) {
            return null;
        }

        AuthTokenGenerator authTokenGenerator = AuthTokenGeneratorProvider.from(getContext());
        Configuration configuration = ConfigurationRepositoryImpl.from(getContext()).getConfiguration();
        Configuration.ClickerConfig clickerConfig = configuration.getClickerConfig();

        String auth = authTokenGenerator.generate(login);
        // A null or empty token yields null, so no clicker url is ever built without credentials.
        if (!TextUtils.isEmpty(auth)) {
            // Parameters are appended after any query the configured url already has. Uri.Builder
            // encodes each value, so the whole deeplink travels as a single encoded "url"
            // parameter.
            Uri.Builder builder = Uri.parse(clickerConfig.getUrl()).buildUpon();
            builder.appendQueryParameter("autogen_token", auth)
                    .appendQueryParameter("email", login)
                    .appendQueryParameter("url", deeplink)
                    .appendQueryParameter("android_id", new DeviceIdProvider().getAndroidId(getContext()));

            String advertisingId = AdvertisingInfo.getAdvertisingId(getContext());
            // advertising_id is left out entirely when no advertising id is available.
            if (!TextUtils.isEmpty(advertisingId)) {
                builder.appendQueryParameter("advertising_id", advertisingId);
            }
            // The flag is "true" only when isAdsEnabled returns exactly "1"; any other value, null
            // included, gives "false".
            builder.appendQueryParameter("advertising_tracking_enabled", Boolean.toString("1".equals(AdvertisingInfo.isAdsEnabled(getContext()))));

            String clickerUrl = builder.toString();
            // Only the configured base url is logged, not the built url carrying the token and
            // email.
            log.d("Clicker link: " + clickerConfig.getUrl());
            return new UrlNavigation(clickerUrl);
        } else {
            return null;
        }
    }
}
