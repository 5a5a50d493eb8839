/*
 * Carries an HTTP status code and the body text, or a download's file path.
 */
package obnerel.union.http.core;

public class Response {
    public int responseCode;
    //响应内容，下载时是文件路径
    public String result;

    public Response(int responseCode, String result) {
        this.responseCode = responseCode;
        this.result = result;
    }
}
