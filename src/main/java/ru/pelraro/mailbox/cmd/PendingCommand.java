/*
 * One-shot result holder between a command's executor thread and its observers. run executes the
 * command and calls complete once. complete publishes the value, the error and the cancel flag
 * under the lock, releases the latch for get, and passes each queued delivery to its scheduler.
 * observe queues a delivery while the command is not done, and dispatches it at once otherwise.
 */
package ru.pelraro.mailbox.cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * The {@link Command2} of a command that runs on an executor: completed once, with a value, an
 * error or a cancellation, and delivered to each observer on its scheduler.
 */
public class PendingCommand<R> implements Command2<R> {

    private final BaseMailCommand<?, R> command;
    /**
     * Holds a count of 1 until complete runs; get blocks on it, and observe checks getCount() > 0
     * to decide whether to queue.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Deliveries registered before completion; complete empties the list, so each one runs once.
     */
    private final List<Runnable> deliveries = new ArrayList<>();
    private R value;
    private Exception error;
    private boolean cancelled;

    PendingCommand(BaseMailCommand<?, R> command) {
        this.command = command;
    }

    void run(Command selector) {
        // A command cancelled before its executor reached it never runs, and it completes as
        // cancelled with no value.
        if (command.isCancelled()) {
            complete(null, null, true);
            return;
        }
        try {
            R result = command.run(selector);
            // A command cancelled while it was running still completes as cancelled, so observers
            // get onCancelled and get throws, even though the value is stored.
            complete(result, null, command.isCancelled());
        } catch (Exception e) {
            // Any exception from onExecute becomes the error, which onError and ExecutionException
            // carry.
            complete(null, e, false);
        }
    }

    void complete(R value, Exception error, boolean cancelled) {
        List<Runnable> pending;
        synchronized (this) {
            this.value = value;
            this.error = error;
            this.cancelled = cancelled;
            done.countDown();
            // countDown and this snapshot share one locked section, so an observe racing with
            // completion either lands in the snapshot or sees the count at zero and runs by
            // itself; no delivery is lost.
            pending = new ArrayList<>(deliveries);
            deliveries.clear();
        }
        for (Runnable delivery : pending) {
            delivery.run();
        }
    }

    @Override
    public void observe(final Executor scheduler, final CommandCallback<? super R> callback) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                // Each callback is posted to the observer's own scheduler; with
                // CommandContext.current() it runs on the thread that completes the command, or on
                // the caller's thread if the command is already done.
                scheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation wins over error and value, in the same order that get
                        // checks them.
                        if (cancelled) {
                            callback.onCancelled();
                        } else if (error != null) {
                            callback.onError(error);
                        } else {
                            callback.onDone(value);
                        }
                    }
                });
            }
        };
        synchronized (this) {
            if (done.getCount() > 0) {
                deliveries.add(delivery);
                return;
            }
        }
        // Already complete, so the delivery runs now, outside the lock.
        delivery.run();
    }

    @Override
    public R get() throws InterruptedException, ExecutionException {
        done.await();
        if (cancelled) {
            throw new CancellationException();
        }
        if (error != null) {
            throw new ExecutionException(error);
        }
        return value;
    }

    @Override
    public <T> Command2<T> map(final ResultMapper<? super R, T> mapper) {
        // The mapped handle has no command, so only the complete calls in the callbacks below ever
        // finish it.
        final PendingCommand<T> mapped = new PendingCommand<>(null);
        observe(CommandContext.current(), new CommandCallback<R>() {
            @Override
            public void onDone(R o) {
                try {
                    // A mapper that turns 200 into "OK" completes mapped with "OK"; an exception
                    // from the mapper becomes mapped's error and does not escape into the source's
                    // delivery.
                    mapped.complete(mapper.map(o), null, false);
                } catch (Exception e) {
                    mapped.complete(null, e, false);
                }
            }

            @Override
            public void onError(Exception e) {
                mapped.complete(null, e, false);
            }

            @Override
            public void onCancelled() {
                mapped.complete(null, null, true);
            }
        });
        return mapped;
    }
}
