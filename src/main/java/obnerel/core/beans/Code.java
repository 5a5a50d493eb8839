package obnerel.core.beans;

/**
 * A server answer: code 1 is success.
 */
public class Code<T> {
    public int code;
    public T data;
}
