package obnerel.core.utils;

import obnerel.core.init.KyzhSdk;
import obnerel.union.BGUIHelper;

/**
 * Finds the SDK's layouts and views by name in the game's package.
 */
public class CPResourceUtil {

    public static int getLayoutId(String name) {
        return BGUIHelper.layoutID(name, KyzhSdk.Kyzhcontext);
    }

    public static int getId(String name) {
        return BGUIHelper.ID(name, KyzhSdk.Kyzhcontext);
    }
}
