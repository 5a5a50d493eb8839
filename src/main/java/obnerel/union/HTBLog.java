/*
 * Logs under one fixed tag and shows short toasts through the application stored in HTSession.
 */
package obnerel.union;

import android.util.Log;
import android.widget.Toast;

import obnerel.HTSession;

public class HTBLog {
    private static final String TAG = "HTBLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Must be called on the main thread.
     */
    public static void toast(String msg) {
        // Needs HTSession.application set first, which KyzhSdk.init does.
        Toast.makeText(HTSession.application, msg, Toast.LENGTH_SHORT).show();
    }
}
