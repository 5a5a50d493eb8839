/*
 * Shows a full-window splash image over an activity for a configured time, skipping it whenever
 * the class obnerel.channel.HTB3rdChannel can be loaded. showSplash reads the duration from
 * CHParams and picks a portrait or landscape asset through getSplashName. It lays the image over
 * the window's decor view and posts its removal on that same view after the delay. Any exception
 * while building or showing the splash is logged and swallowed.
 */
package obnerel.union.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import obnerel.HTSession;
import obnerel.union.BGUIHelper;
import obnerel.union.CHParams;
import obnerel.union.DeviceHelper;
import obnerel.union.HTBLog;

public class TipsManager {
    private static TipsManager instance;
    private BPopWindow mRealnamePopwin = null;
    private BPopWindow mMessagePopWindow = null;
    private BPopWindow mXiaomiAgreementPopWindow = null;
    private View mMessageWin = null;
    private  Handler mHandler = new Handler(Looper.getMainLooper());

    private TipsManager() {
    }

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static TipsManager getInstance() {
        if (instance == null) {
            instance = new TipsManager();
        }
        return instance;
    }

    public void showSplash(final Activity context) {
        try {
            // Only whether the class loads matters; when it does, the method returns before
            // touching HTSession or the window, so no splash appears.
            Class.forName("obnerel.channel.HTB3rdChannel");
            HTBLog.d("存在渠道--不弹闪屏");
            return;
        } catch (ClassNotFoundException unused) {
        }
        // Fills the shared application reference only while it is still unset, so an earlier value
        // is never replaced here.
        if(HTSession.application==null){
            HTSession.application = context.getApplication();
        }
        String duration = CHParams.getParams("htb_splash_duration");
        // A missing or empty parameter falls back to 1000 ms. The value must be plain decimal
        // milliseconds for Long.valueOf below; any other value shows no splash.
        if(TextUtils.isEmpty(duration)){
            duration = "1000";
        }
        if (duration != null && duration.length() > 0) {
            try {
                LayoutInflater inflater = LayoutInflater.from(context);
                final View splash = inflater.inflate(BGUIHelper.layoutID("htb_self_splash_view"), null);
                ImageView imageView = splash.findViewById(BGUIHelper.ID("bg_imageview"));
                // Tries the .jpg asset first and falls back to .png with the same base name, e.g.
                // hhhddd/splash_p.jpg and then hhhddd/splash_p.png in portrait.
                Bitmap bitmap = ApkHelper.getImageFromAssetsFile(context, getSplashName(context) + ".jpg");
                if (bitmap == null) {
                    bitmap = ApkHelper.getImageFromAssetsFile(context, getSplashName(context) + ".png");
                }
                // If neither asset yields a bitmap, nothing is added and the method ends silently.
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(bitmap);
                    imageView.setBackground(drawable);
                    // Adding to the decor view rather than the content layout lets the splash
                    // cover the whole window.
                    final ViewGroup contentView = (ViewGroup) context.getWindow().getDecorView();
                    final long delay = Long.valueOf(duration);
                    contentView.addView(splash);
                    // Removal is posted on the same view that holds the splash, e.g. with the 1000
                    // ms default it disappears one second after being added.
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contentView.removeView(splash);
                        }
                    }, delay);
                }
            } catch (Exception e) {
                HTBLog.e("显示闪屏时异常！！！");
                e.printStackTrace();
            }
        }
    }

    /**
     * Orientation is read once at call time, so rotating while the splash is visible does not swap
     * the image.
     */
    private String getSplashName(Context context) {
        if (DeviceHelper.isPortrait(context)) {
            return "hhhddd/splash_p";
        }
        return "hhhddd/splash_l";
    }
}
