package com.gallador.rgb;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests need of the Robolectric host: a phone with Bluetooth LE on, and its main looper. */
public final class Host {

    private Host() {
    }

    public static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** For work the app does on its own threads: idles the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Long.MAX_VALUE turns the per-turn limit off.
        await(condition, Long.MAX_VALUE);
    }

    /** As await, but no turn of the main looper may take the 450 ms that a user would see as a freeze. */
    public static void awaitWithoutFreeze(BooleanSupplier condition) {
        await(condition, FREEZE_MILLIS);
    }

    public static final long FREEZE_MILLIS = 450;

    private static void await(BooleanSupplier condition, long turnMillis) {
        // Wall-clock time, not looper time: the awaited work runs on the app's own threads.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 5 s");
            }
            try {
                // Gives those threads time to post their results before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long start = System.currentTimeMillis();
            idle();
            // Measures the whole idle, every task it ran.
            long held = System.currentTimeMillis() - start;
            if (held >= turnMillis) {
                throw new AssertionError("the main thread was held for " + held + " ms");
            }
        }
    }
}
