/*
 * Callback carrying a single yes-or-no result, boxed as Boolean.
 */
package obnerel.core.listener;

public interface BooleanListener {
    void result(Boolean b);
}
