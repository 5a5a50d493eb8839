/*
 * Two-way outcome with no data; upApp calls success when a newer version exists.
 */
package obnerel.core.listener;

public interface InitListener {
    void success();

    void error();
}
