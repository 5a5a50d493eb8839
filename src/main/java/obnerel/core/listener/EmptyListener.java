/*
 * Signals with no data, as when the user agrees in the pact dialog.
 */
package obnerel.core.listener;

public interface EmptyListener {
    void notice();
}
