/*
 * Maps each supported mail service to the login-screen resources it needs: a logo drawable, a
 * default address domain, the string arrays of extra domains, the login error texts and a colour
 * theme. Each enum entry sets only the values that differ from the defaults, and the shorter
 * constructors fill in the rest before delegating to the ten-argument constructor. Two static
 * lookups choose an entry: fromString matches the stored service key, and fromAccount matches the
 * end of a login address. The query methods then classify the chosen entry by its domain or its
 * constant name.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.text.TextUtils;

import java.util.Arrays;

import ru.pelraro.resources.R;

public class EmailServiceResources {

    /**
     * Declaration order matters, because both static lookups scan values() in order and return the
     * first match. An entry listed earlier shadows any later entry that has the same service key
     * or the same default domain.
     */
    public enum MailServiceResources {
        GOOGLE("LOGIN_TO_GOOGLE_DOMAIN", true, R.drawable.ic_logo_gmail, "@gmail.com", new AuthAccount(R.color.google_theme_primary, R.color.google_theme_primary_dark, R.color.google_theme_accent)),
        OUTLOOK("LOGIN_TO_OUTLOOK_DOMAIN", true,R.drawable.ic_logo_outlook,"@outlook.com", new AuthAccount(R.color.outlook_theme_primary, R.color.outlook_theme_primary_dark, R.color.outlook_theme_accent)),
        OUTLOOK_DIRECT("LOGIN_TO_OUTLOOK_DOMAIN", true,R.drawable.ic_logo_outlook,"@outlook.com", R.array.microsoft_domains, R.array.default_domains, true, R.string.microsoft_direct_login_error, new AuthAccount(R.color.outlook_theme_primary, R.color.outlook_theme_primary_dark, R.color.outlook_theme_accent)),
        HOTMAIL("LOGIN_TO_HOTMAIL_DOMAIN", true, R.drawable.ic_logo_hotmail, "@hotmail.com", R.array.microsoft_domains, R.array.default_domains, true),
        /**
         * This entry is shadowed by HOTMAIL in both lookups, because they share the key and the
         * domain. It differs only in its Microsoft-specific invalid-login text.
         */
        HOTMAIL_DIRECT("LOGIN_TO_HOTMAIL_DOMAIN", true, R.drawable.ic_logo_hotmail, "@hotmail.com", R.array.microsoft_domains, R.array.default_domains, true, R.string.microsoft_direct_login_error),
        LIVE("LOGIN_TO_LIVE_DOMAIN", true, R.drawable.ic_logo_live, "@live.com"),
        /**
         * This entry is shadowed by LIVE in both lookups, and WINDOWSLIVE below also shares the
         * same service key.
         */
        LIVE_DIRECT("LOGIN_TO_LIVE_DOMAIN", true, R.drawable.ic_logo_live, "@live.com", R.array.microsoft_domains, R.array.default_domains, true, R.string.microsoft_direct_login_error),
        AOL("LOGIN_TO_AOL_DOMAIN", true, R.drawable.ic_logo_aol, "@aol.com"),
        YAHOO("LOGIN_TO_YAHOO_DOMAIN", true,R.drawable.ic_logo_yahoo,"@yahoo.com", new AuthAccount(R.color.yahoo_theme_primary, R.color.yahoo_theme_primary_dark, R.color.yahoo_theme_accent)),
        MYCOM("LOGIN_TO_MYCOM_DOMAIN", true, R.drawable.ic_logo_mycom, "@my.com"),
        MAILRU("LOGIN_TO_MAILRU_DOMAIN", true,R.drawable.ic_logo_mailru,"@pelraro.ru", R.array.mailru_domains, R.array.mailru_mutable_domains, true),
        MAILRU_DEFAULT("pelraro.ru", true, R.drawable.ic_logo_mailru, "@pelraro.ru", R.array.mailru_domains, R.array.mailru_mutable_domains, true),
        /**
         * The empty default domain means fromAccount never returns this entry, and the logo id is
         * -1 because showLogo is false. It is reached through fromString, either by its key or as
         * the fallback for the MY_COM account type.
         */
        MYCOM_DEFAULT("my.com", false, -1, ""),
        YEAH("LOGIN_TO_YEAH_DOMAIN", true, R.drawable.ic_logo_yeah, "@yeah.net"),
        MYNET("LOGIN_TO_MYNET_DOMAIN", true, R.drawable.ic_logo_mynet, "@mynet.com"),
        QIP("LOGIN_TO_QIP_DOMAIN", true, R.drawable.ic_logo_qip, "@qip.ru"),
        RAMBLER("LOGIN_TO_RAMBLER_DOMAIN", true, R.drawable.ic_logo_rambler, "@rambler.ru"),
        YANDEX("LOGIN_TO_YANDEX_DOMAIN", true, R.drawable.ic_logo_yandex, "@yandex.ru", R.array.yandex_domains, R.array.default_domains, true, new AuthAccount(R.color.yandex_theme_primary, R.color.yandex_theme_primary_dark, R.color.yandex_theme_accent)),
        SINA("LOGIN_TO_SINA_DOMAIN", true, R.drawable.ic_logo_sina, "@sina.com"),
        COM163("LOGIN_TO_163COM_DOMAIN", true, R.drawable.ic_logo_163com, "@163.com"),
        COM126("LOGIN_TO_126COM_DOMAIN", true, R.drawable.ic_logo_126com, "@126.com"),
        QQ("LOGIN_TO_QQ_DOMAIN", true, R.drawable.ic_logo_qq, "@qq.com"),
        VIRGILIO("LOGIN_TO_VIRGILIO_DOMAIN", true, R.drawable.ic_logo_virgilio, "@virgilio.it"),
        LAPOSTE("LOGIN_TO_LAPOSTE_DOMAIN", true, R.drawable.ic_logo_laposte, "@laposte.net"),
        FREE("LOGIN_TO_FREE_DOMAIN", true, R.drawable.ic_logo_free, "@free.fr"),
        ORANGE("LOGIN_TO_ORANGE_DOMAIN", true, R.drawable.ic_logo_orange, "@orange.com"),
        YAHOO_UK("LOGIN_TO_YAHOO_UK_DOMAIN", true,R.drawable.ic_logo_yahoo,"@yahoo.co.uk", new AuthAccount(R.color.yahoo_theme_primary, R.color.yahoo_theme_primary_dark, R.color.yahoo_theme_accent)),
        BTINTERNET("LOGIN_TO_BTINTERNET_DOMAIN", true, R.drawable.ic_logo_btinternet, "@btinternet.com"),
        YAHOO_JP("LOGIN_TO_YAHOO_JP_DOMAIN", true,R.drawable.ic_logo_yahoo_jp,"@yahoo.co.jp", new AuthAccount(R.color.yahoo_theme_primary, R.color.yahoo_theme_primary_dark, R.color.yahoo_theme_accent)),
        DOCOMO("LOGIN_TO_DOCOMO_DOMAIN", true, R.drawable.ic_logo_docomo, "@docomo.ne.jp"),
        IG("LOGIN_TO_IG_DOMAIN", true, R.drawable.ic_logo_ig, "@ig.com.br"),
        YAHOO_BR("LOGIN_TO_YAHOO_BR_DOMAIN", true,R.drawable.ic_logo_yahoo,"@yahoo.com.br", new AuthAccount(R.color.yahoo_theme_primary, R.color.yahoo_theme_primary_dark, R.color.yahoo_theme_accent)),
        BOL("LOGIN_TO_BOL_DOMAIN", true, R.drawable.ic_logo_bol, "@bol.com.br"),
        YAHOO_CA("LOGIN_TO_YAHOO_CA_DOMAIN", true,R.drawable.ic_logo_yahoo,"@yahoo.ca", new AuthAccount(R.color.yahoo_theme_primary, R.color.yahoo_theme_primary_dark, R.color.yahoo_theme_accent)),
        SHAW("LOGIN_TO_SHAW_DOMAIN", true, R.drawable.ic_logo_shaw, "@shaw.ca"),
        ROGERS("LOGIN_TO_ROGERS_DOMAIN", true, R.drawable.ic_logo_rogers, "@rogers.com"),
        GMX("LOGIN_TO_DMX_DOMAIN", true, R.drawable.ic_logo_gmx, "@gmx.de"),
        TONLINE("LOGIN_TO_TONLINE_DOMAIN", true, R.drawable.ic_logo_tonline, "@t-online.de"),
        WEBDE("LOGIN_TO_WEB_DOMAIN", true, R.drawable.ic_logo_webde, "@web.de"),
        ARCOR("LOGIN_TO_ARCOR_DOMAIN", true, R.drawable.ic_logo_arcor, "@arcor.de"),
        FREENET("LOGIN_TO_FREENET_DOMAIN", true, R.drawable.ic_logo_freenet, "@freenet.de"),
        YAHOO_MX("LOGIN_TO_YAHOO_MX_DOMAIN", true,R.drawable.ic_logo_yahoo,"@yahoo.com.mx", new AuthAccount(R.color.yahoo_theme_primary, R.color.yahoo_theme_primary_dark, R.color.yahoo_theme_accent)),
        WINDOWSLIVE("LOGIN_TO_LIVE_DOMAIN", true, R.drawable.ic_logo_live, "@windowslive.com"),
        YANDEX_COM("LOGIN_TO_YANDEX_DOMAIN", true,R.drawable.ic_logo_yandex,"@yandex.com", new AuthAccount(R.color.yandex_theme_primary, R.color.yandex_theme_primary_dark, R.color.yandex_theme_accent)),
        YAHOO_ID("LOGIN_TO_YAHOO_ID_DOMAIN", true,R.drawable.ic_logo_yahoo,"@yahoo.com.id", new AuthAccount(R.color.yahoo_theme_primary, R.color.yahoo_theme_primary_dark, R.color.yahoo_theme_accent)),
        UKRNET("LOGIN_TO_UKR_DOMAIN", true, R.drawable.ic_logo_ukrnet, "@ukr.net"),
        I_UA("LOGIN_TO_UA_DOMAIN", true, R.drawable.ic_logo_i_ua, "@i.ua"),
        TUTBY("LOGIN_TO_TUT_DOMAIN", true, R.drawable.ic_logo_tutby, "@tut.by"),
        /**
         * This call uses the full ten-argument constructor, so the same string serves as both the
         * invalid-login text and the server error text.
         */
        LIBERO("LOGIN_TO_LIBERO_DOMAIN", true, R.drawable.ic_logo_libero, "@libero.it", R.array.mailru_domains, R.array.default_domains, true, R.string.italiaonline_login_error, R.string.italiaonline_login_error, AuthAccount.DEFAULT),
        /**
         * This and the next three entries use the seven-argument form with a false domains flag,
         * which hides the domains panel. They keep the default domain arrays and the default
         * theme.
         */
        IOL("LOGIN_TO_IOL_DOMAIN", false, -1, "@iol.it", false, R.string.italiaonline_login_error, R.string.italiaonline_login_error),
        INWIND("LOGIN_TO_INWIND_DOMAIN", false, -1, "@inwind.it", false, R.string.italiaonline_login_error, R.string.italiaonline_login_error),
        BLU("LOGIN_TO_BLU_DOMAIN", false, -1, "@blu.it", false, R.string.italiaonline_login_error, R.string.italiaonline_login_error),
        GIALLO("LOGIN_TO_GIALLO_DOMAIN", false, -1, "@giallo.it", false, R.string.italiaonline_login_error, R.string.italiaonline_login_error),
        /**
         * The empty default domain keeps EXCHANGE and OTHER out of fromAccount matching. OTHER is
         * also what fromAccount returns when no entry matches.
         */
        EXCHANGE("LOGIN_TO_EXCHANGE_DOMAIN", true,R.drawable.ic_logo_exchange,""),
        OTHER("LOGIN_TO_OTHER_DOMAIN", false, -1, ""),
        WPPL("LOGIN_TO_WP_PL_DOMAIN", true, R.drawable.ic_logo_wppl, "@wp.pl"),
        ALICE("LOGIN_TO_ALICEIT_DOMAIN", true, R.drawable.ic_logo_alice, "@tim.it", R.array.alice_domains, R.array.default_domains, true),
        MAILRU_SIMPLE_LOGIN("SIMPLE_LOGIN_TO_MAILRU", false, -1, "@pelraro.ru", R.array.mailru_domains, R.array.mailru_mutable_domains, true);

        /**
         * This is the key compared by fromString. It is not unique across entries, and only the
         * first entry with a given key is found.
         */
        private final String mService;
        /**
         * The value is -1 for every entry whose showLogo flag is false, so it is not a drawable id
         * for those entries.
         */
        private final int mLogoResId;
        /**
         * A login ending with this suffix selects the entry in fromAccount. An empty value opts
         * the entry out of that matching.
         */
        private final String mDefaultDomain;
        private final boolean mShowDomains;
        @ArrayRes
        private final int mAdditionalStableDomains;
        @ArrayRes
        private final int mAdditionalMutableDomains;
        private final boolean mShowlogo;
        private final int mLoginErrorTextId;
        private final int mServerLoginErrorTextId;
        private final AuthAccount mTheme;

        /**
         * The defaults used here are default_domains for both arrays, a shown domains panel, the
         * generic invalid-login and server-error texts, and AuthAccount.DEFAULT.
         */
        MailServiceResources(String serviceName, boolean showLogo, int logoResId, String defaultDomain) {
            this(serviceName, showLogo, logoResId, defaultDomain, R.array.default_domains, R.array.default_domains, true,
                    R.string.invalid_login_error, R.string.server_login_error, AuthAccount.DEFAULT);
        }

        MailServiceResources(String serviceName, boolean showLogo, int logoResId, String defaultDomain, AuthAccount authAccount) {
            this(serviceName, showLogo, logoResId, defaultDomain, R.array.default_domains, R.array.default_domains, true,
                    R.string.invalid_login_error, R.string.server_login_error, authAccount);
        }

        /**
         * This constructor keeps the default domain arrays and theme, but lets the entry set the
         * panel flag and both error texts.
         */
        MailServiceResources(String serviceName, boolean showLogo, int logoResId, String defaultDomain, boolean isShowDomains, int loginErrorTextId, int serverLoginErrorTextId) {
            this(serviceName, showLogo, logoResId, defaultDomain, R.array.default_domains, R.array.default_domains, isShowDomains,
                    loginErrorTextId, serverLoginErrorTextId, AuthAccount.DEFAULT);
        }

        MailServiceResources(String serviceName, boolean showLogo, int logoResId, String defaultDomain,
                             @ArrayRes int additionalStableDomains, @ArrayRes int additionalMutableDomains, boolean isShowDomains) {
            this(serviceName, showLogo, logoResId, defaultDomain, additionalStableDomains, additionalMutableDomains, isShowDomains, R.string.invalid_login_error, R.string.server_login_error, AuthAccount.DEFAULT);
        }

        MailServiceResources(String serviceName, boolean showLogo, int logoResId, String defaultDomain,
                             @ArrayRes int additionalStableDomains, @ArrayRes int additionalMutableDomains, boolean isShowDomains, AuthAccount authAccount) {
            this(serviceName, showLogo, logoResId, defaultDomain, additionalStableDomains, additionalMutableDomains, isShowDomains, R.string.invalid_login_error, R.string.server_login_error, authAccount);
        }

        /**
         * Only the invalid-login text is overridden here, and the server error text and the theme
         * stay at their defaults.
         */
        MailServiceResources(String serviceName, boolean showLogo, int logoResId, String defaultDomain,
                             @ArrayRes int additionalStableDomains, @ArrayRes int additionalMutableDomains, boolean isShowDomains, int loginErrorTextId) {
            this(serviceName, showLogo, logoResId, defaultDomain, additionalStableDomains, additionalMutableDomains, isShowDomains,
                    loginErrorTextId, R.string.server_login_error, AuthAccount.DEFAULT);
        }

        MailServiceResources(String serviceName, boolean showLogo, int logoResId, String defaultDomain, @ArrayRes
                            int additionalStableDomains, @ArrayRes int additionalMutableDomains, boolean isShowDomains, int loginErrorTextId, AuthAccount authAccount) {
            this(serviceName, showLogo, logoResId, defaultDomain, additionalStableDomains, additionalMutableDomains, isShowDomains,
                    loginErrorTextId, R.string.server_login_error, authAccount);
        }

        MailServiceResources(String serviceName, boolean showLogo, int logoResId, String defaultDomain,
                             @ArrayRes int additionalStableDomains, @ArrayRes int additionalMutableDomains, boolean isShowDomains,
                             int loginErrorTextId, int serverLoginErrorTextId, AuthAccount authAccount) {
            mService = serviceName;
            mLogoResId = logoResId;
            mDefaultDomain = defaultDomain;
            mAdditionalStableDomains = additionalStableDomains;
            mAdditionalMutableDomains = additionalMutableDomains;
            mShowDomains = isShowDomains;
            mShowlogo = showLogo;
            mLoginErrorTextId = loginErrorTextId;
            mServerLoginErrorTextId = serverLoginErrorTextId;
            mTheme = authAccount;
        }

        public int getLogoResourceId() {
            return mLogoResId;
        }

        public String getDefaultDomain() {
            return mDefaultDomain;
        }

        public boolean showDomainsPanel() {
            return mShowDomains;
        }

        @ArrayRes
        public int getAdditionalMutableDomains() {
            return mAdditionalMutableDomains;
        }

        @ArrayRes
        public int getAdditionalStableDomains() {
            return mAdditionalStableDomains;
        }

        public int getInvalidLoginTextId() {
            return mLoginErrorTextId;
        }

        public int getServerLoginErrorTextId() {
            return mServerLoginErrorTextId;
        }

        public String getService() {
            return mService;
        }

        /**
         * The method scans every entry in declaration order and returns the first one whose
         * service key equals the given service. A null service matches nothing and falls through
         * to the type fallback. For example, "LOGIN_TO_LIVE_DOMAIN" yields LIVE, never LIVE_DIRECT
         * or WINDOWSLIVE.
         */
        public static MailServiceResources fromString(String service, String type) {
            final MailServiceResources[] mailServiceResourcesArray = values();
            for (int i = 0; i < mailServiceResourcesArray.length; i++) {
                if (mailServiceResourcesArray[i].mService.equals(service)) {
                    return mailServiceResourcesArray[i];
                }
            }
            // No service matched: fall back to the default entry of the account type
            if (Authenticator.ValidAccountTypes.MY_COM.getValue().equals(type)) {
                return MYCOM_DEFAULT;
            } else if (Authenticator.ValidAccountTypes.MAIL_RU.getValue().equals(type)) {
                return MAILRU_DEFAULT;
            } else {
                // The exception is thrown for any type other than the two known account types,
                // including a null type, when the service also matched nothing.
                throw new IllegalArgumentException("unknow account type=" + type);
            }
        }

        public static MailServiceResources fromAccount(String login) {
            final MailServiceResources[] values = values();
            for (int i = 0; i < values.length; i++) {
                final String defaultDomain = values[i].mDefaultDomain;
                // The isEmpty guard is required because endsWith("") is true for every string.
                // Without it, the first entry with an empty domain would catch every login that
                // reached it in the scan.
                if (login.endsWith(defaultDomain) && !TextUtils.isEmpty(defaultDomain)) {
                    return values[i];
                }
            }
            return OTHER;
        }

        public boolean isMicrosoftDomain(Context context) {
            // The string array is loaded from resources on every call. The result is true only
            // when an element equals the default domain exactly, including the leading "@" and the
            // case, so entries with an empty domain need an empty element to match.
            return Arrays.asList(context.getResources().getStringArray(R.array.microsoft_domains)).contains(getDefaultDomain());
        }

        public boolean isYahooDomain() {
            // The test checks the constant name, not the domain. It is true for YAHOO, YAHOO_UK,
            // YAHOO_BR, YAHOO_CA, YAHOO_MX and YAHOO_ID, and the YAHOO_JP constant is excluded
            // explicitly.
            return this.name().contains("YAHOO") && this != YAHOO_JP;
        }

        public boolean isMailDomain(){
            // The test is a substring check on the default domain. It is true for MAILRU,
            // MAILRU_DEFAULT and MAILRU_SIMPLE_LOGIN, the three entries with "@pelraro.ru".
            return mDefaultDomain != null && mDefaultDomain.contains("@pelraro.ru");
        }

        public boolean isYandexDomain() {
            // The test matches the constant name, so both YANDEX and YANDEX_COM count.
            return this.name().contains("YANDEX");
        }

        public boolean showLogo() {
            return mShowlogo;
        }

        public AuthAccount getTheme() {
            return mTheme;
        }

    }
}
