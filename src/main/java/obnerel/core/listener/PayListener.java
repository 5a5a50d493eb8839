/*
 * Order outcome: success with the server's order id, or an error message.
 */
package obnerel.core.listener;

public interface PayListener {
    void success(String orderId);

    void error(String errorMsg);
}
