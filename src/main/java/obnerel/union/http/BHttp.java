package obnerel.union.http;

import obnerel.union.HTBLog;
import obnerel.union.http.core.BigunHttp;
import obnerel.union.http.core.IHttpListener;
import obnerel.union.http.core.Request;
import obnerel.union.http.core.RequestType;
import obnerel.union.http.core.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BHttp {
    /**
     * DATA and MSG are the result-map keys callers read for the parsed JSON body and the message
     * text.
     */
    public static final String DATA = "data";
    public static final String MSG = "err_msg";

    public interface HttpListener {
        public abstract void onFinish(Map<String, Object> resultMap, String result_code);
    }

    /**
     * The boolean is passed on as needSign with a null file list, so this overload always sends a
     * plain form request.
     */
    public static void post(String finalUrl, Map<String, String> params, boolean list, final HttpListener listener) {
        post(finalUrl, params, null, list, listener);
    }

    /**
     * A non-empty file list switches the request to a file upload; fileKey is then looked up in
     * params, so params must not be null when files are given.
     */
    public static void post(final String finalUrl, final Map<String, String> params, List<File> list, boolean needSign, final HttpListener listener) {
        Request request = Request.create().setParams(params).setEncode(true).setReadTimeOut(6000).setUrl(finalUrl);
        if (list != null && list.size() > 0) {
            request.setRequestType(RequestType.FileUpload).setFiles(list);
            if (params.get("fileKey") != null && params.get("fileKey").length() > 0) {
                request.setFileKey(params.get("fileKey"));
            }
        }
        BigunHttp.post(request, new IHttpListener() {
            @Override
            public void onSuccess(Response response) {
                printRequest("POST请求成功", finalUrl, params, response.responseCode, response.result);
                requestSuccess(finalUrl, response.result, listener);
            }

            @Override
            public void onFailure(Exception e, int responseCode) {
                printRequest("POST请求失败", finalUrl, params, responseCode, e.toString());
                // Only the exception message reaches requestFail; the HTTP code is converted to
                // text, but the listener still receives "-2".
                requestFail(finalUrl, e.getLocalizedMessage(), responseCode + "", listener);
            }

        });
    }

    /**
     * Uses the same encoding and 6000 ms read timeout as post, but marks the request as
     * RequestType.JSON.
     */
    public static void get(final String finalUrl, final Map<String, String> params, boolean needSign, final HttpListener listener) {
        BigunHttp.get(Request.create().setParams(params).setEncode(true).setReadTimeOut(6000)
                .setRequestType(RequestType.JSON)
                .setUrl(finalUrl), new IHttpListener() {
            @Override
            public void onSuccess(Response response) {
                printRequest("GET请求成功", finalUrl, params, response.responseCode, response.result);
                requestSuccess(finalUrl, response.result, listener);
            }

            @Override
            public void onFailure(Exception e, int responseCode) {
                printRequest("POST请求失败", finalUrl, params, responseCode, e.toString());
                requestFail(finalUrl, e.getLocalizedMessage(), responseCode + "", listener);
            }

        });
    }

    /**
     * Runs on a new thread, so onFinish is called on that thread, not the caller's. Success gives
     * code "1" with "result" holding the body text and "responseCode" holding an Integer. Any
     * exception gives "-1" with the exception text under "result". Because
     * HttpURLConnection.getInputStream throws for error status codes, 4xx and 5xx replies also end
     * in the "-1" branch.
     */
    public static void simpleGet(final String url, final HttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // 创建一个HttpURLConnection对象并设置其相关属性
                    URL downloadUrl = new URL(url);
                    connection = (HttpURLConnection) downloadUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(10000);

                    // 获取响应码和响应内容
                    int responseCode = connection.getResponseCode();
                    String data = getStringFromInputStream(connection.getInputStream());
                    Map result = new HashMap<>();
                    result.put("result",data);
                    result.put("responseCode",responseCode);
                    listener.onFinish(result,"1");
                } catch (Exception e) {
                    e.printStackTrace();
                    Map result = new HashMap<>();
                    result.put("result",e.toString());
                    listener.onFinish(result,"-1");
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, then closes the stream and decodes the
     * bytes with the platform default charset.
     */
    private static String getStringFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = 0;
        while ((len = is.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        is.close();
        String data = baos.toString();
        baos.close();
        return data;

    }
    /**
     * Removes any existing file at filePath first, so the download writes to an empty target. On
     * success the map's "file_path" entry holds response.result, and the code is the HTTP response
     * code as text, not a value taken from a body.
     */
    public static void download(final String finalUrl, String filePath, final HttpListener listener) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        // The empty map is kept so that printRequest can log parameters for downloads too.
        final Map<String, String> params = new HashMap<String, String>();
        BigunHttp.get(Request.create().setParams(params).setMethod("GET").setReadTimeOut(6000)
                .setUrl(finalUrl).setDownloadFilePath(filePath)
                .setRequestType(RequestType.Download), new IHttpListener() {
            @Override
            public void onSuccess(Response response) {
                printRequest("POST请求成功", finalUrl, params, response.responseCode, response.result);
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("file_path", response.result);
                listener.onFinish(resultMap, response.responseCode + "");
            }

            @Override
            public void onFailure(Exception e, int responseCode) {
                printRequest("POST请求失败", finalUrl, params, responseCode, e.toString());
                requestFail(finalUrl, e.getLocalizedMessage(), responseCode + "", listener);
            }

        });
    }

	/**
	 * An empty err_msg falls back to res_msg, and an empty res_code falls back to code; if both
	 * are absent the code is "". Example: {"res_code":"0","res_msg":"ok"} gives err_msg "ok" and
	 * code "0". A body that is not a JSON object ends in the catch block with code "-2" and the
	 * exception text under err_msg.
	 */
	private static void requestSuccess(String url, String result, HttpListener listener) {
        if (listener == null) {
            return;
        }
        Map<String, Object> resultMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String err_msg = jsonObject.optString("err_msg").length() > 0 ? jsonObject.optString("err_msg") : jsonObject.optString("res_msg");
            resultMap.put(MSG, err_msg);
            resultMap.put(DATA, jsonObject);
            String result_code = jsonObject.optString("res_code");
            if (result_code.length() == 0) {
                result_code = jsonObject.optString("code");
            }
            resultMap.put("code", result_code);
            listener.onFinish(resultMap, result_code);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put(MSG, e.toString());
            listener.onFinish(resultMap, "-2");
        }
    }


    /**
     * errorMessage is parsed as JSON and its "msg" field is used. Non-JSON text leaves the default
     * message in place, and JSON without "msg" gives "". The listener always receives "-2".
     */
    private static void requestFail(String url, String errorMessage, String responseCode, HttpListener listener) {
        if (listener == null) {
            return;
        }
        String result = "未知错误";
        if (errorMessage != null) {
            try {
                JSONObject jsonObject = new JSONObject(errorMessage);
                result = jsonObject.optString("msg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put(MSG, result);
        listener.onFinish(resultMap, "-2");
    }

    /**
     * params and response must be non-null, since the JSONObject constructor, KVString and the
     * regex matcher all read them.
     */
    private static void printRequest(String tag, String url, Map params, int responseCode, String response) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n=================\n");
        buffer.append(tag).append(":\n");
        buffer.append("url:" + url).append("\n");
        buffer.append("参数:" + new JSONObject(params)).append("\n");
        buffer.append("拼接形式参数:" + KVString(params)).append("\n");
        buffer.append("结果:" + responseCode).append("\n");
        buffer.append(unicodeToString(response));
        HTBLog.d(buffer.toString());
    }

    /*
     * unicode 转字符串
     */
    public static String unicodeToString(String str) {
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(str);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            str = str.replace(matcher.group(1), ch + "");
        }
        return str;
    }

    /**
     * Entries with a null key or value are skipped; the output keeps the map's iteration order and
     * ends with "&", e.g. {a=1} gives "a=1&", and an empty map gives "".
     */
    private static String KVString(Map<String, String> headerParamsMap) {
        StringBuilder params = new StringBuilder();
        //封装参数
        for (Map.Entry<String, String> entry : headerParamsMap.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            String key = entry.getKey();
            String val = entry.getValue();
            if (val == null) {
                continue;
            }
            params.append(key + "=" + val + "&");
        }
        return params.toString();
    }

    /**
     * Unlike KVString, this sorts entries by key first, so {b=2, a=1} hashes "a=1&b=2&". A null
     * key makes compare throw, and any exception returns "".
     */
    private static String sign(Map<String, String> map) {
        try {
            List<Map.Entry<String, String>> entryList = new ArrayList<>(map.entrySet());
            //升序排列
            Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            StringBuilder params = new StringBuilder();
            //拼接
            for (Map.Entry<String, String> entry : entryList) {
                if (entry.getKey() == null) {
                    continue;
                }
                String key = entry.getKey();
                String val = entry.getValue();
                if (val == null) {
                    continue;
                }
                params.append(key + "=" + val + "&");
            }
            //md5
            return stringToMD5(params.toString());
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Hashes the UTF-8 bytes of the text; if that fails, "" is returned instead of a digest.
     */
    public static String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder md5code = new StringBuilder(secretBytes.length * 2);
        for (byte secretByte : secretBytes) {
            // Masking keeps each byte in 0..255, so negative bytes are not printed with
            // sign-extended hex digits. Values below 0x10 get a leading zero, e.g. 0x0a becomes
            // "0a", so a digest is always 32 characters.
            int i = secretByte & 0xff;
            if (i < 0x10) {
                md5code.append("0");// 小于0F的数需要在前面补0
            }
            md5code.append(Integer.toHexString(i));
        }
        return md5code.toString().toLowerCase();
    }
}
