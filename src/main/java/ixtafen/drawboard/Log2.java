package ixtafen.drawboard;

import android.util.Log;

/**
 * The app's log: log and debug go to logcat, print to standard output.
 */
public class Log2 {

    private static final String TAG = "drawboard";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void print(String message) {
        System.out.println(message);
    }
}
