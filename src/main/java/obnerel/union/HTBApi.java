/*
 * Contract a channel implements for the game. It covers app start, main init with separate init
 * and logout listeners, login, pay, role reporting, logout and exit. It also has hooks matching
 * the Application and Activity lifecycle callbacks, which the game passes on. Results return
 * through HTListener as a string map with a success flag.
 */
package obnerel.union;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import obnerel.HTListener;

import java.util.Map;

/**
 * What a game calls on a channel; HTBDefaultChannel is the default one.
 */
public abstract class HTBApi {
    public abstract void appInit(Application application);

    public abstract void mainInit(Activity context, int type, HTListener initListener, HTListener loginOutListener);

    public abstract void login(HTListener loginListener);

    public abstract void pay(Map<String, String> params, HTListener payListener);

    public abstract void loginOut();

    public abstract void reportData(Map<String, String> params, HTListener resultListener);

    public abstract void exit(HTListener exitListener);

    /**
     * The three onCreate overloads take the activity, the application or the saved bundle, so each
     * caller uses the one matching what it holds.
     */
    public abstract void onCreate(Activity context);

    public abstract void onCreate(Application context);

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onTerminate(Application context);

    public abstract void attachBaseContext(Application context);

    public abstract void onRestart();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    /**
     * Takes the activity along with the request code, result code and data of onActivityResult.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * Configuration changes can arrive with an activity, with the application, or with no context.
     */
    public abstract void onConfigurationChanged(Activity context, Configuration newConfig);

    public abstract void onConfigurationChanged(Application context, Configuration newConfig);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onTrimMemory(Application context, int level);

    public abstract void onLowMemory(Application context);

    public abstract void onNewIntent(Intent context);
}
