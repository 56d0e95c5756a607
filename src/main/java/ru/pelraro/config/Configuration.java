package ru.pelraro.config;

import java.util.Collections;
import java.util.List;

/**
 * The remote configuration of the app, as the configuration server last gave it; defaults until then.
 */
public class Configuration {

    private long oAuthEnableTimestamp;
    private boolean oAuthEnabled;
    private List<PackageCheckerItem> packagesToCheckInstalledApp = Collections.emptyList();
    private String imapConfig;
    private boolean betaStateEnabled;

    public long getOAuthEnableTimestamp() {
        return oAuthEnableTimestamp;
    }

    public boolean isOAuthEnabled() {
        return oAuthEnabled;
    }

    public List<PackageCheckerItem> getPackagesToCheckInstalledApp() {
        return packagesToCheckInstalledApp;
    }

    public String getImapConfig() {
        return imapConfig;
    }

    public boolean isBetaStateEnabled() {
        return betaStateEnabled;
    }

    /** An app whose installation is reported, under its name. */
    public static class PackageCheckerItem {
        private final String name;
        private final String packageName;

        public PackageCheckerItem(String name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
