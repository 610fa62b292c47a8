package com.telreza.basic.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a request's answer has arrived (requests run on their own thread). */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier done) {
        // The whole wait is limited to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs callbacks posted to the main thread, which is where request answers are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Pausing 20 ms gives worker threads time to progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
