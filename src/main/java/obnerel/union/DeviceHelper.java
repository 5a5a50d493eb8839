/*
 * Treats every orientation except landscape, undefined included, as portrait for the context's
 * current configuration.
 */
package obnerel.union;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceHelper {

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
