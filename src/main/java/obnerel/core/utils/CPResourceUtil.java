package obnerel.core.utils;

import obnerel.core.init.KyzhSdk;

/**
 * Finds the SDK's layouts and views by name in the game's package.
 */
public class CPResourceUtil {

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    private static int getIdentifier(String name, String type) {
        return KyzhSdk.Kyzhcontext.getResources().getIdentifier(name, type, KyzhSdk.Kyzhcontext.getPackageName());
    }
}
