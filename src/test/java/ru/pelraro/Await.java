/*
 * Polls the condition every 10 ms and idles the main looper between checks so that posted
 * callbacks run. The wait fails after 20 seconds. One more idle after success runs any work that
 * the last step posted.
 */
package ru.pelraro;

import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;

/** Waits for background commands: runs the main looper until the condition holds. */
public final class Await {

    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt during the sleep also fails the wait.
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
