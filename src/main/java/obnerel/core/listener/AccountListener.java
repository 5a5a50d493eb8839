/*
 * Login outcome: success carries the token and uid, error carries a message.
 */
package obnerel.core.listener;

public interface AccountListener {
    void success(String token, String uid);

    void error(String errorMsg);
}
