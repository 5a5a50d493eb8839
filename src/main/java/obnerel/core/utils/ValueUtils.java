/*
 * Looks up the appid from the htb_appid entry of CHParams.
 */
package obnerel.core.utils;

import android.content.Context;

import obnerel.union.CHParams;

public class ValueUtils {

    public static String getAppid(Context context) {
        return CHParams.getParams("htb_appid");
    }
}
