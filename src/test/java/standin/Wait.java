package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while background work goes on, until a condition holds (five seconds at most). */
public final class Wait {
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms is about five seconds; on timeout it returns without failing.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs work posted by the last background step before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
