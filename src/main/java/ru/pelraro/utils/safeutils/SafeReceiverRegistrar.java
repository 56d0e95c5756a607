/*
 * Each register or unregister builds an Operation that does nothing until perform or apply is
 * called. Those run the receiver call on the application context and swallow an
 * IllegalArgumentException. A receiver registered here is therefore also unregistered on that same
 * context.
 */
package ru.pelraro.utils.safeutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers and unregisters broadcast receivers on the application context, ignoring a receiver
 * that is registered twice or was never registered.
 */
public final class SafeReceiverRegistrar {

    private final Context context;

    private SafeReceiverRegistrar(Context context) {
        // Any context given resolves to the one application context, so registrars made from
        // different activities act on the same registrations.
        this.context = context.getApplicationContext();
    }

    public static SafeReceiverRegistrar from(Context context) {
        return new SafeReceiverRegistrar(context);
    }

    public Operation register(final BroadcastReceiver receiver, final IntentFilter filter) {
        return new Operation() {
            @Override
            void run() {
                context.registerReceiver(receiver, filter);
            }
        };
    }

    public Operation unregister(final BroadcastReceiver receiver) {
        return new Operation() {
            @Override
            void run() {
                context.unregisterReceiver(receiver);
            }
        };
    }

    public abstract static class Operation {
        abstract void run();

        public void perform() {
            try {
                run();
            } catch (IllegalArgumentException ignored) {
                // not registered, or registered already
            }
        }

        /** Another name of {@link #perform()}. */
        public void apply() {
            perform();
        }
    }
}
