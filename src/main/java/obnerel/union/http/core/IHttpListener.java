package obnerel.union.http.core;

/**
 * Called on the main thread.
 */
public interface IHttpListener {
    void onSuccess(Response response);

    /**
     * The exception's message is the server's body when it answered with an error status;
     * responseCode is -1 when there was no answer.
     */
    void onFailure(Exception e, int responseCode);
}
