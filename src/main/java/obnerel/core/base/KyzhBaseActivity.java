/*
 * Base for every SDK screen: each instance joins the shared KyzhSdk.activitys list in onCreate and
 * leaves it in onDestroy, so other code can reach the screens still alive.
 */
package obnerel.core.base;

import android.app.Activity;
import android.os.Bundle;

import obnerel.core.init.KyzhSdk;

/**
 * Every SDK screen, kept in KyzhSdk.activitys while it lives.
 */
public class KyzhBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KyzhSdk.activitys.add(this);
    }

    @Override
    protected void onDestroy() {
        KyzhSdk.activitys.remove(this);
        super.onDestroy();
    }
}
