package obnerel.union;

import android.content.Context;

import obnerel.HTSession;

/**
 * Finds resources by name, so the SDK works whatever package the game's R has.
 */
public class BGUIHelper {

    public static int layoutID(String name) {
        return layoutID(name, HTSession.application);
    }

    public static int layoutID(String name, Context context) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int ID(String name) {
        return ID(name, HTSession.application);
    }

    public static int ID(String name, Context context) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
