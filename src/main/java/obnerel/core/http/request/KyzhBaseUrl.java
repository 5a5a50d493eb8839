/*
 * Two startup requests. getUrl fetches the API base address from the server named by the htb_url
 * parameter. upApp compares the server's version_code with this app's. getUrl has to succeed
 * first, because upApp goes through UserRequest.post, which puts BASEURL in front of its path.
 * getUrl also closes the loading dialog on every outcome, including missing configuration.
 */
package obnerel.core.http.request;

import android.app.Activity;
import android.text.TextUtils;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.listener.BooleanListener;
import obnerel.core.listener.InitListener;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.LogUtil;
import obnerel.union.CHParams;
import obnerel.union.http.BHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KyzhBaseUrl {

    /**
     * Asks the server that htb_url names for this appid's API base and keeps it in BASEURL;
     * closes the loading dialog that KyzhLib.init opened.
     */
    public static void getUrl(final BooleanListener listener) {
        String server = CHParams.getParams("htb_url");
        // With no server configured, the dialog is still closed and the listener is told false, so
        // the caller is not left waiting.
        if (TextUtils.isEmpty(server)) {
            LogUtil.e("getUrl", "未配置htb_url");
            DialogUtils.loadingEnd();
            listener.result(false);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appid", KyzhSpDatas.APP_ID);
        BHttp.get(server + "/base", params, false, new UserRequest.Answer() {
            @Override
            void ok(JSONObject data) {
                DialogUtils.loadingEnd();
                // optString gives "" when base_url is absent, so a success answer without it still
                // reports true with an empty base.
                KyzhSpDatas.BASEURL = data.optString("base_url");
                listener.result(true);
            }

            @Override
            void fail(String msg) {
                LogUtil.e("getUrl", "获取接口地址失败:" + msg);
                DialogUtils.loadingEnd();
                listener.result(false);
            }
        });
    }

    /**
     * success() when the server has a newer version than this app, its download address kept
     * for DialogUtils.showUpApp; otherwise, and on failure, error().
     */
    public static void upApp(final Activity activity, final InitListener listener) {
        UserRequest.post("?ct=init&ac=version", new HashMap<String, String>(), new UserRequest.Answer() {
            @Override
            void ok(JSONObject data) {
                // Stays 0 when the package lookup fails, so any positive server version then
                // counts as newer.
                int versionCode = 0;
                try {
                    versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    LogUtil.e("upApp", e.toString());
                }
                // Example: server version_code 12 against installed 11 gives success. Equal
                // versions give error, and so does a missing value, because optInt then returns 0.
                if (data.optInt("version_code") > versionCode) {
                    KyzhSpDatas.DOWNLOAD_URL = data.optString("url");
                    listener.success();
                } else {
                    listener.error();
                }
            }

            @Override
            void fail(String msg) {
                listener.error();
            }
        });
    }
}
