/*
 * Sends each Request on a new thread with HttpURLConnection. Parameters become a query for GET and
 * a form or multipart body otherwise; Download requests stream the body into a file. A status of
 * 400 or above, or any exception, ends in onFailure with the last status seen. Success gets the
 * status with either the body text or the file path. Both are posted to the main looper.
 */
package obnerel.union.http.core;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs each request off the main thread with HttpURLConnection and calls its listener on the
 * main thread.
 */
public class BigunHttp {
    /**
     * Bound to the main looper, so deliver's runnables run on the UI thread whichever worker
     * thread posted them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String BOUNDARY = "----BigunHttpBoundary";

    public static void post(Request request, IHttpListener listener) {
        execute(request.setMethod("POST"), listener);
    }

    public static void get(Request request, IHttpListener listener) {
        execute(request.setMethod("GET"), listener);
    }

    private static void execute(final Request request, final IHttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 if the failure comes before a response code is read, such as a bad URL
                // or a refused connection.
                int status = -1;
                HttpURLConnection connection = null;
                try {
                    String query = query(request);
                    boolean isGet = "GET".equals(request.method);
                    String url = request.url;
                    // Example: url "a?x=1" with query "b=2" becomes "a?x=1&b=2", and a url without
                    // '?' gets one. An empty query leaves the url unchanged.
                    if (isGet && query.length() > 0) {
                        url += (url.contains("?") ? "&" : "?") + query;
                    }
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(request.method);
                    // The connect timeout is fixed at 10 seconds; the read timeout comes from the
                    // request, in milliseconds.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(request.readTimeOut);
                    if (request.requestType == RequestType.JSON) {
                        connection.setRequestProperty("Accept", "application/json");
                    }
                    if (!isGet) {
                        connection.setDoOutput(true);
                        if (request.requestType == RequestType.FileUpload) {
                            writeMultipart(connection, request);
                        } else {
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            connection.getOutputStream().write(query.getBytes("UTF-8"));
                        }
                    }
                    status = connection.getResponseCode();
                    // When the server sends an error body, it becomes the exception message, so
                    // onFailure sees the server's text along with the status.
                    if (status >= 400) {
                        InputStream error = connection.getErrorStream();
                        throw new IOException(error == null ? "HTTP " + status : read(error));
                    }
                    String result;
                    if (request.requestType == RequestType.Download) {
                        // The file is opened only after a status below 400, so an error status
                        // never creates or truncates it.
                        OutputStream file = new FileOutputStream(request.downloadFilePath);
                        copy(connection.getInputStream(), file);
                        file.close();
                        result = request.downloadFilePath;
                    } else {
                        result = read(connection.getInputStream());
                    }
                    deliver(listener, new Response(status, result), null, status);
                } catch (Exception e) {
                    deliver(listener, null, e, status);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void deliver(final IHttpListener listener, final Response response, final Exception e, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    listener.onSuccess(response);
                } else {
                    listener.onFailure(e, status);
                }
            }
        });
    }

    private static String query(Request request) throws IOException {
        StringBuilder builder = new StringBuilder();
        // No parameters give an empty query, so GET urls stay unchanged and form bodies are empty.
        if (request.params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : request.params.entrySet()) {
            // Entries with a null key or value are skipped rather than sent as "null".
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            // Keys are never encoded, and values only when request.encode is set, e.g. "a b"
            // becomes "a+b".
            String value = request.encode ? URLEncoder.encode(entry.getValue(), "UTF-8") : entry.getValue();
            builder.append(builder.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(value);
        }
        return builder.toString();
    }

    private static void writeMultipart(HttpURLConnection connection, Request request) throws IOException {
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = connection.getOutputStream();
        if (request.params != null) {
            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        // Every file goes under the same fileKey with its own file name; request.files is read
        // directly, so it must not be null for uploads.
        for (File file : request.files) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + request.fileKey + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            copy(new FileInputStream(file), out);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Bytes are decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        // copy closes the input but not the output, so callers close their own output streams.
        in.close();
    }
}
