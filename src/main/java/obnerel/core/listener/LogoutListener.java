/*
 * Logout outcome: success with no data, or error with a message.
 */
package obnerel.core.listener;

public interface LogoutListener {
    void success();

    void error(String errorMsg);
}
