/*
 * Shows a full-screen splash image from assets, then starts the game activity whose class name is
 * the CHParams value "bigun.sactivity" and finishes itself. It picks the portrait or landscape
 * image by orientation. If the image asset cannot be opened it moves on at once; otherwise it
 * waits 2.5 seconds on the main looper.
 */
package obnerel.union;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import obnerel.HTSession;

import java.io.IOException;
import java.io.InputStream;

public class HTBSplashActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(BGUIHelper.layoutID("htb_splash", this));

        // CHParams reads meta-data through HTSession.application, so it is set here before
        // toGameActivity runs.
        if (HTSession.application == null)
            HTSession.application = this.getApplication();

        ImageView imageView = findViewById(BGUIHelper.ID("imageView", this));


        InputStream is = null;
        try {
            String filename = DeviceHelper.isPortrait(this) ? "htb/splash_p.png" : "htb/splash_l.png";
            is = getAssets().open(filename);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            imageView.setImageBitmap(bitmap);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // is stays null only when opening the asset failed; if the stream opened, the delay runs
        // even when decoding gave no bitmap.
        if (is == null) {
            HTBLog.e("不存在闪屏，直接跳过！");
            toGameActivity();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toGameActivity();
                }
            }, 2500);
        }

    }


    private void toGameActivity() {
        String gameActivity = CHParams.getParams("bigun.sactivity");
        try {
            // The class is resolved by name at run time. A missing key gives "" and Class.forName
            // throws, so the splash then finishes without starting anything.
            Class<?> name = Class.forName(gameActivity);
            Intent intent = new Intent(this, name);
            startActivity(intent);
            finish();
            HTBLog.e("触发闪屏");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
