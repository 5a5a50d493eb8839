/*
 * Lazily created singleton that passes showing the ball to KyzhLib and hides it directly through
 * FloatUtils.closeFloatWindow.
 */
package obnerel.core.htfloatwin;

import android.app.Activity;

import obnerel.core.floatview.FloatUtils;
import obnerel.core.init.KyzhLib;

/**
 * Shows the same ball as FloatUtils, through KyzhLib.
 */
public class FloatWinManager {
    private static FloatWinManager instance;

    public static FloatWinManager getInstance() {
        if (instance == null) {
            instance = new FloatWinManager();
        }
        return instance;
    }

    public void createFloatWin(Activity activity) {
        KyzhLib.openFloatingView(activity);
    }

    public void hideFloatWin() {
        // Hiding detaches the ball from its window and clears the stored view.
        FloatUtils.closeFloatWindow();
    }
}
