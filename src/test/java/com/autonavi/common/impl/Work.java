package com.autonavi.common.impl;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The tests' one wait for the work they started. */
public final class Work {

    private Work() {
    }

    /**
     * Waits for the background work queued so far (AsyncTasks and the SDK stand-ins' calls, then
     * the network worker's requests), then runs the main looper, until the main looper is left
     * with nothing to run.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        try {
            while (true) {
                FutureTask<Void> queued = new FutureTask<Void>(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, null);
                AsyncTask.SERIAL_EXECUTOR.execute(queued);
                queued.get(10, TimeUnit.SECONDS);
                NetworkRequest.awaitAnswers();
                if (main.isIdle()) {
                    return;
                }
                main.idle();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
