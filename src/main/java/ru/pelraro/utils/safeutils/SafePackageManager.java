/*
 * Wraps package manager calls in SafeCall objects that run nothing until get or execute is called.
 * At that point a SafeCall gives the call's result or, if the call throws any Exception, the
 * default set by orElse or withDefault. That default is null when none was set. from builds a
 * Wrapper over the context's package manager. getLaunchIntent is the one method that runs its call
 * at once.
 */
package ru.pelraro.utils.safeutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Package manager calls that give a default value instead of failing.
 */
public final class SafePackageManager {

    private SafePackageManager() {
    }

    public static Wrapper from(Context context) {
        return new Wrapper(context.getPackageManager());
    }

    /**
     * Holds one package manager. Every method except getLaunchIntent captures its arguments in a
     * Callable and returns a fresh SafeCall.
     */
    public static class Wrapper {
        private final PackageManager packageManager;

        Wrapper(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        /** The intent that starts the package's launcher activity. */
        public SafeCall<Intent> getLaunchIntentForPackage(final String packageName) {
            return new SafeCall<>(new Callable<Intent>() {
                @Override
                public Intent call() {
                    return packageManager.getLaunchIntentForPackage(packageName);
                }
            });
        }

        /** The activity that the intent starts. */
        public SafeCall<ComponentName> resolveActivity(final Intent intent) {
            return new SafeCall<>(new Callable<ComponentName>() {
                @Override
                public ComponentName call() {
                    return intent.resolveActivity(packageManager);
                }
            });
        }

        /** The activities that can handle the intent. */
        public SafeCall<List<ResolveInfo>> queryIntentActivities(final Intent intent, final int flags) {
            return new SafeCall<>(new Callable<List<ResolveInfo>>() {
                @Override
                public List<ResolveInfo> call() {
                    return packageManager.queryIntentActivities(intent, flags);
                }
            });
        }

        /** Whether the package is installed. */
        public SafeCall<Boolean> queryPackage(final String packageName, final int flags) {
            return new SafeCall<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, so reaching the next line means the package is installed. Callers
                    // should set a default with orElse, because a null Boolean cannot be unboxed.
                    packageManager.getPackageInfo(packageName, flags);
                    return true;
                }
            });
        }

        /** The intent that opens the package's launcher activity; null when it has none or is not installed. */
        public Intent getLaunchIntent(final String packageName) {
            // No default is set on this SafeCall, so a call that throws also gives null.
            return new SafeCall<>(new Callable<Intent>() {
                @Override
                public Intent call() throws Exception {
                    return packageManager.getLaunchIntentForPackage(packageName);
                }
            }).get();
        }
    }

    /** A call made on {@link #get()}; its default is given back if the call throws. */
    public static class SafeCall<T> {
        private final Callable<T> call;
        /**
         * Stays null until orElse sets it, and is kept mutable so that orElse can return this for
         * chaining.
         */
        private T defaultValue;

        SafeCall(Callable<T> call) {
            this.call = call;
        }

        public SafeCall<T> orElse(T value) {
            defaultValue = value;
            return this;
        }

        /** Another name of {@link #orElse}. */
        public SafeCall<T> withDefault(T value) {
            return orElse(value);
        }

        /**
         * Runs the call again on every get, so results are not cached. An Error is not an
         * Exception, so it still passes through.
         */
        public T get() {
            try {
                return call.call();
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public T execute() {
            return get();
        }
    }
}
