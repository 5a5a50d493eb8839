/*
 * Outcome of a request with no result data, such as reporting role info.
 */
package obnerel.core.listener;

public interface GuestLoginListener {
    void success();

    void error(String errorMsg);
}
