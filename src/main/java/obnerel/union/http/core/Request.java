/*
 * Holds the settings of one HTTP call as a chainable builder. Each setter stores its value and
 * returns the same instance, so a call can be built from create() in one expression. Fields left
 * unset keep their defaults: GET, an empty parameter map, a 10000 read timeout, form encoding and
 * the file key "file".
 */
package obnerel.union.http.core;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
    String url;
    String method = "GET";
    Map<String, String> params = new HashMap<>();
    boolean encode;
    int readTimeOut = 10000;
    RequestType requestType = RequestType.Form;
    List<File> files;
    String fileKey = "file";
    String downloadFilePath;

    public static Request create() {
        return new Request();
    }

    public Request setUrl(String url) {
        this.url = url;
        return this;
    }

    public Request setMethod(String method) {
        this.method = method;
        return this;
    }

    /**
     * Replaces the default map with the caller's own map object, so later changes the caller makes
     * to that map are seen here, and passing null leaves no map at all.
     */
    public Request setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public Request setEncode(boolean encode) {
        this.encode = encode;
        return this;
    }

    public Request setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public Request setRequestType(RequestType requestType) {
        this.requestType = requestType;
        return this;
    }

    public Request setFiles(List<File> files) {
        this.files = files;
        return this;
    }

    public Request setFileKey(String fileKey) {
        this.fileKey = fileKey;
        return this;
    }

    public Request setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
        return this;
    }
}
