package unnamed;

import android.util.Log;

/** Reports a value that should not occur, and lets the caller go on. */
public final class Checks {
    public static void report(final Object value, final String message) {
        Log.w("Checks", message + value);
    }
}
