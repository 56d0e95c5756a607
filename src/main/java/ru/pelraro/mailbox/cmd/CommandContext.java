/*
 * Holds three shared schedulers for observe: the Android main thread, a cached background pool,
 * and an inline executor that runs a delivery on whatever thread hands it over.
 */
package ru.pelraro.mailbox.cmd;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The schedulers on which command results are delivered.
 */
public final class CommandContext {

    private static final Executor MAIN = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Handler.post queues the task on the main looper, so the callback runs later even
            // when it is posted from the main thread.
            handler.post(command);
        }
    };

    private static final Executor DEFAULT = Executors.newCachedThreadPool();

    private static final Executor CURRENT = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Runs the task in place; PendingCommand.map relies on this, so the mapped result
            // completes on the same thread that completes the source.
            command.run();
        }
    };

    private CommandContext() {
    }

    public static Executor mainThread() {
        return MAIN;
    }

    public static Executor getMain() {
        return MAIN;
    }

    /** A background scheduler. */
    public static Executor defaultScheduler() {
        return DEFAULT;
    }

    /** The thread that completes the command. */
    public static Executor current() {
        return CURRENT;
    }
}
