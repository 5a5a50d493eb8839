package obnerel;

import android.app.Application;

/**
 * The game's Application, shared by the union and core layers.
 */
public class HTSession {
    public static Application application;
}
