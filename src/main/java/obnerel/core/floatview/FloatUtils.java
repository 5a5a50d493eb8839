/*
 * Shows one clickable image over the current activity's decor view and removes it again. The
 * static ball field holds at most one live ball across all activities. The click listener is read
 * only when a ball is created, so setListener must come before openFloatWindow to take effect.
 */
package obnerel.core.floatview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The float ball: one small ball over the window of the activity that opens it.
 */
public class FloatUtils {
    private static View.OnClickListener listener;
    private static ImageView ball;

    public static void setListener(View.OnClickListener clickListener) {
        listener = clickListener;
    }

    public static void openFloatWindow(Activity activity) {
        // Removing any earlier ball first keeps only one on screen, even when that ball sits in
        // another activity's window.
        closeFloatWindow();
        ball = new ImageView(activity);
        ball.setImageResource(activity.getResources().getIdentifier("htb_float_ball", "drawable", activity.getPackageName()));
        ball.setOnClickListener(listener);
        // 48 dp converted to pixels: at density 2.0 the ball is 96 by 96 pixels.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(ball, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public static void closeFloatWindow() {
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        ball = null;
    }
}
