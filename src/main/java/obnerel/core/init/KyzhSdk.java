/*
 * App-level setup. It stores the context that CPResourceUtil uses for resource lookups, fills
 * HTSession.application only if it is still empty, runs CHParams.init and marks app init done. The
 * activitys list is filled and emptied by KyzhBaseActivity.
 */
package obnerel.core.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import obnerel.HTSession;
import obnerel.core.base.KyzhSpDatas;
import obnerel.union.CHParams;

import java.util.ArrayList;
import java.util.List;

/**
 * App-level start of the SDK, called from the game's Application.
 */
public class KyzhSdk {
    public static Context Kyzhcontext;
    //存活的sdk界面
    public static List<Activity> activitys = new ArrayList<>();

    public static void init(Application application) {
        Kyzhcontext = application;
        if (HTSession.application == null) {
            HTSession.application = application;
        }
        CHParams.init();
        KyzhSpDatas.HASAPPINIT = true;
    }
}
