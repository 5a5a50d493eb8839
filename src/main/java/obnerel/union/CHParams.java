/*
 * Looks up configuration values by key from two sources: a JSON object read from the entry
 * "META-INF/abc_ch_params.txt" inside the installed APK, and the manifest's application meta-data.
 * init must run once HTSession.application is set, so that the JSON is loaded. getParams then
 * checks the JSON first and falls back to meta-data when the JSON is absent or yields an empty
 * string. readZipFile does the APK read; getBigDecimal and double2Str are standalone conversion
 * helpers.
 */
package obnerel.union;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import obnerel.HTSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class CHParams {


    /**
     * Null until init parses the file; it stays null when the entry is missing or is not valid
     * JSON, and every lookup then goes to meta-data.
     */
    private static JSONObject metaInfParams;

    /**
     * @param Key 主配置文件里的键
     */
    public static String getParams(String Key) {
        if (metaInfParams != null) {
            // optString gives "" for a missing key, so an empty value also counts as missing; with
            // {"a":""}, getParams("a") falls through to meta-data.
            String value = metaInfParams.optString(Key);
            if (value.length() > 0) {
                return value;
            }
        }

        return getMetaData(Key);
    }

    public static void init() {
        readMETAINFParams();
    }

    /**
     * 获取meta-data数据  主配置文件优先级高
     */
    private static String getMetaData(String metaKEY) {
        ApplicationInfo info = null;
        try {
            // GET_META_DATA is needed, otherwise info.metaData is not filled in.
            info = HTSession.application.getPackageManager().getApplicationInfo(HTSession.application.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null && info.metaData != null) {
            Object value = info.metaData.get(metaKEY);
            if (value != null) {
                // Any type becomes text by string concatenation, then every "anm" and "ANM" is
                // removed; meta-data "anm123" yields "123", and an integer 123 yields "123".
                return ("" + value).replace("anm", "").replace("ANM", "");
            }
        }
        // Callers get "" rather than null when neither source has the key.
        return "";
    }


    /**
     * Null in gives null out. Types are tested from most to least specific, so a BigInteger is
     * converted exactly and is not routed through double.
     */
    public static BigDecimal getBigDecimal(Object value) {
        BigDecimal ret = null;
        if (value != null) {
            if (value instanceof BigDecimal) {
                ret = (BigDecimal) value;
            } else if (value instanceof String) {
                ret = new BigDecimal((String) value);
            } else if (value instanceof BigInteger) {
                ret = new BigDecimal((BigInteger) value);
            } else if (value instanceof Number) {
                // Goes through double, so a Float 0.1f becomes the exact binary value
                // 0.100000001490116119384765625.
                ret = new BigDecimal(((Number) value).doubleValue());
            } else {
                throw new ClassCastException("Not possible to coerce [" + value + "] from class " + value.getClass() + " into a BigDecimal.");
            }
        }
        return ret;
    }

    public static String double2Str(Float value) {
        if (value == null)
            return "";
        // Pattern "#" keeps no fraction and DecimalFormat rounds HALF_EVEN: 2.5f gives "2", 3.5f
        // gives "4", 12.7f gives "13".
        DecimalFormat df = new DecimalFormat("#");
        return df.format(value);
    }


    public static String readZipFile(File file, String metaInfPath) throws Exception {
        ZipFile zf = new ZipFile(file);

        ZipEntry zipEntry = new ZipEntry(metaInfPath);
        zf.getInputStream(zipEntry);
        StringBuffer sb = new StringBuffer();

        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(zf.getInputStream(zipEntry)));
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are appended without separators, so line breaks disappear; JSON content is
                // unaffected.
                sb.append(line);
            }
        } catch (Exception e) {
            // Any read failure is rethrown as one Exception whose message contains the entry path.
            throw new Exception("没有找到文件：" + metaInfPath);
        } finally {
            if (bf != null) {
                bf.close();
            }
            // The reader and the zip file are both closed in finally, on success and on failure.
            zf.close();
        }
        return sb.toString();
    }

    /**
     * 读取META-INF下的参数信息
     */
    private static void readMETAINFParams() {
        // sourceDir is the path of the installed APK, opened here as a zip.
        String sourceDir = HTSession.application.getApplicationInfo().sourceDir;
        String content = "";
        try {
            content = CHParams.readZipFile(new File(sourceDir), "META-INF/abc_ch_params.txt");
            Log.d("AESDK", "读取参数文件成功：" + content);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AESDK", "读取参数文件异常：" + e.toString());
        }
        // content stays "" when the read failed, so parsing is skipped and metaInfParams keeps its
        // previous value.
        if (content.length() > 0) {
            try {
                metaInfParams = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("AESDK", "解析参数文件异常：" + e.toString());
            }
        }
    }


}
