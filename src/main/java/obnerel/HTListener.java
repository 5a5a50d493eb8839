package obnerel;

import java.util.Map;

/**
 * How every SDK call hands its result back to the game.
 */
public interface HTListener {
    void onFinish(Map<String, String> result, boolean success);
}
