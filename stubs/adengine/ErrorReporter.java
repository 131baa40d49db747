package adengine;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ad engine's error reporting: it writes the error to the log. */
public class ErrorReporter {
    public static ErrorReporter from(Context context) {
        return new ErrorReporter();
    }

    public void report(Throwable error, String where) {
        Log.w("Ads", where, error);
    }
}
