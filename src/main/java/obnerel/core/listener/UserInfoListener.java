/*
 * User info outcome: success carries the uid, error carries a message.
 */
package obnerel.core.listener;

public interface UserInfoListener {
    void success(String uid);

    void error(String errorMsg);
}
