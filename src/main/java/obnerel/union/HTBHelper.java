/*
 * Talks to the backend for channel login verification and channel order creation. Both requests
 * add pkgid, time, appid and a RequestUtils sign to the caller's data, serialize the map with Gson
 * and encrypt the JSON with RequestUtils.aesEcb. Login posts the result through BHttp; ordering
 * sends it through the NetCon Retrofit query. Each response carries an encrypted "data" string
 * that aesEcbDecode turns back into JSON. Login success stores the token and uid in KyzhSpDatas
 * statics and in SPUtils; orderParamsFilter reads KyzhSpDatas.UID and APP_ID, so an order relies
 * on them being set first.
 */
package obnerel.union;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import obnerel.HTListener;
import obnerel.HTSession;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.Code;
import obnerel.core.http.NetCon;
import obnerel.core.utils.RequestUtils;
import obnerel.core.utils.SPUtils;
import obnerel.core.utils.ValueUtils;
import obnerel.union.http.BHttp;
import com.google.gson.Gson;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HTBHelper {
    private static final String TAG = "HTBHelper";

    /**
     * Query strings naming the backend action: order is passed to the NetCon query, login is
     * appended to KyzhSpDatas.BASEURL.
     */
    private static final String unionOrder = "?ct=union&ac=order";
    private static final String unionLogin = "?ct=union&ac=login";

    /**
     * 渠道登录验证
     */
    public static void channelLogin(Map<String, String> params, final HTListener chLoginListener) {
        HashMap<String, Object> param = new HashMap<>();
        // Caller entries are copied first, so the pkgid, time, appid and sign put afterwards
        // replace any caller values with those keys.
        param.putAll(params);
        param.put("pkgid", CHParams.getParams("hd_pkgid"));
        param.put("time", RequestUtils.getTime());
        param.put("appid", ValueUtils.getAppid(HTSession.application));
        // The sign takes only pkgid and appid as inputs, so it must be computed after pkgid is in
        // the map.
        param.put("sign", RequestUtils.getHttpSign((String) param.get("pkgid"), ValueUtils.getAppid(HTSession.application)));
        String json = new Gson().toJson(param);
        // The whole JSON is encrypted and sent to the server as the single form field "value".
        json = RequestUtils.aesEcb(json);
        Log.e(TAG, "渠道登陆验证请求");
        Map<String, String> params2 = new HashMap<>();
        params2.put("value", json);
        BHttp.post(KyzhSpDatas.BASEURL + unionLogin, params2, false, new BHttp.HttpListener() {
            @Override
            public void onFinish(Map<String, Object> result, String code) {
                try {
                    // This code is BHttp's request status, where "1" is success; the server's own
                    // result code is checked separately inside "data" below.
                    if (!code.equals("1")) {
                        Log.e(TAG, "800-3渠道登录失败:" + result.toString());
                        chLoginListener.onFinish(new HashMap<String, String>(), false);
                        return;
                    }
                    JSONObject dataObject = (JSONObject) result.get("data");
                    Log.e(TAG, "渠道登陆验证请求结束：" + code + " -- " + dataObject.toString());
                    if (dataObject.optString("code").equals("1")) {
                        // The inner "data" field is itself encrypted, so it is decoded before
                        // being parsed as JSON.
                        JSONObject data = new JSONObject(RequestUtils.aesEcbDecode(dataObject.optString("data")));
                        String token = data.optString("token");
                        String uid = data.optString("login_uid");
                        String userName = data.optString("user_name");
                        String isidcard_verify = data.optString("idcard_verify");
                        String ext = data.optString("ext");
                        // TOKEN and PRE_TOKEN both receive the same token.
                        KyzhSpDatas.TOKEN = token;
                        KyzhSpDatas.PRE_TOKEN = token;
                        SPUtils sp = new SPUtils(HTSession.application);
                        KyzhSpDatas.UID = uid;
                        // Only the exact string "1" turns verification on; a missing field reads
                        // as "" and gives false.
                        if (isidcard_verify.equals("1")) {
                            KyzhSpDatas.IDCARD_VERIFY = true;
                        } else {
                            KyzhSpDatas.IDCARD_VERIFY = false;
                        }
                        KyzhSpDatas.showVerify = KyzhSpDatas.IDCARD_VERIFY;

                        // Stored through SPUtils so the token and uid are kept after the app
                        // restarts.
                        sp.putString(SPUtils.KYZH_PRE_TOKEN, KyzhSpDatas.PRE_TOKEN);
                        sp.putString(SPUtils.KYZH_UID, KyzhSpDatas.UID);
                        Map<String, String> result2 = new HashMap<>();
                        result2.put("uid", KyzhSpDatas.UID);
                        result2.put("token", KyzhSpDatas.TOKEN);
                        result2.put("ext", ext);
                        chLoginListener.onFinish(result2, true);
                    } else {
                        Log.e(TAG, "800-5渠道登录失败:" + dataObject.toString());
                        chLoginListener.onFinish(new HashMap<String, String>(), false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "800-6渠道登录失败:" + e.toString());
                    chLoginListener.onFinish(new HashMap<String, String>(), false);
                }

            }
        });

    }

    /**
     * 渠道下单
     *
     * @param params
     * @param chOrderListener
     */
    public static void chOrder(Map<String, String> params, String notifyurl, final HTListener chOrderListener) {
        // The filtered map holds only server-side keys; time, appid and sign are then added, and
        // this appid replaces the KyzhSpDatas.APP_ID value the filter put there.
        Map<String, String> params2 = orderParamsFilter(params);
        params2.put("time", RequestUtils.getTime());
        params2.put("appid", ValueUtils.getAppid(HTSession.application));
        params2.put("sign", RequestUtils.getHttpSign(params2.get("pkgid"), ValueUtils.getAppid(HTSession.application)));
        String json = new Gson().toJson(params2);
        json = RequestUtils.aesEcb(json);

        NetCon.HttpQuery().stringResult(unionOrder, json).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                // Decoding happens only when there is a body, so decodeStr is null in the no-body
                // branch below.
                String decodeStr = response.body() == null ? null : RequestUtils.aesEcbDecode(response.body().data);
                // Retrofit returns a null body for a non-2xx response or an empty converted body,
                // and that is reported as error pay-800-1.
                if (response.body() == null) {
                    Log.e(TAG, "800-1渠道下单失败:" + decodeStr);
                    HTBLog.toast("pay-800-1");
                    chOrderListener.onFinish(new HashMap<String, String>(), false);
                    return;
                }
                // The server's code 1 means the order was created; any other code goes to
                // pay-800-2.
                if (response.body().code == 1) {
                    Log.e(TAG, "渠道下单成功:" + decodeStr);
                    try {
                        JSONObject object = new JSONObject(decodeStr);
                        String oid = object.optString("oid");
                        // Even with code 1, a missing or empty oid is treated as failure
                        // (pay-800-9).
                        if (TextUtils.isEmpty(oid)) {
                            Log.e(TAG, "pay-800-9渠道下单失败，订单id是空的");
                            HTBLog.toast("pay-800-9");
                            chOrderListener.onFinish(new HashMap<String, String>(), false);
                        } else {
                            // open_id and notify_url default to "" when absent, so the result map
                            // always has these three keys.
                            String open_id = object.optString("open_id", "");
                            String notify_url = object.optString("notify_url", "");
                            Map<String, String> result = new HashMap<>();
                            result.put("oid", oid);
                            result.put("open_id", open_id);
                            result.put("notify_url", notify_url);
                            chOrderListener.onFinish(result, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        HTBLog.toast("pay-800-4");
                        Log.e(TAG, "800-4渠道下单失败:" + e.toString());
                        chOrderListener.onFinish(new HashMap<String, String>(), false);
                    }
                } else {
                    Log.e(TAG, "800-2渠道下单失败:" + decodeStr);
                    HTBLog.toast("pay-800-2");
                    chOrderListener.onFinish(new HashMap<String, String>(), false);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                Log.e(TAG, "800-3渠道下单失败:" + t.toString());
                HTBLog.toast("pay-800-3");
                chOrderListener.onFinish(new HashMap<String, String>(), false);
            }
        });
    }


    /**
     * Renames caller keys to server names: cpOrderId to cporderid, serverId to serverid, roleId to
     * charid, ext to extinfo and money to amount.
     */
    private static Map<String, String> orderParamsFilter(Map<String, String> params) {
        String cpOrderId = params.get("cpOrderId");
        String money = params.get("money");
        String buyCount = params.get("buyCount");
        String productId = params.get("productId");
        String productName = params.get("productName");
        String productDes = params.get("productDes");
        String roleId = params.get("roleId");
        String roleLevel = params.get("roleLevel");
        String roleName = params.get("roleName");
        String serverId = params.get("serverId");
        String serverName = params.get("serverName");
        String ext = params.get("ext");
        Map<String, String> params2 = new HashMap<>();
        // The fields are joined without separators: UID "12", APP_ID "3", serverId "1" and money
        // "6" give md5("12316"). A null part appears as the text "null".
        String signstr = KyzhSpDatas.UID + KyzhSpDatas.APP_ID + serverId + money;
        String pay_sign = RequestUtils.md5(signstr);
        params2.put("pkgid", CHParams.getParams("hd_pkgid"));
        params2.put("uid", KyzhSpDatas.UID);
        params2.put("appid", KyzhSpDatas.APP_ID);
        params2.put("cporderid", cpOrderId);
        params2.put("serverid", serverId);
        params2.put("charid", roleId);
        params2.put("extinfo", ext);
        params2.put("amount", money);
        params2.put("imei", NetCon.getUPID(HTSession.application));
        params2.put("paycanal", "android");
        params2.put("sdk", "2.0");
        params2.put("pay_sign", pay_sign);
        return params2;
    }

    public static void uploadLog(String data) {

    }

    public static String getAppName(Context context) {
        ApplicationInfo appInfo = null;
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {

        }

        // Returns the label PackageManager shows for this app.
        return (String) pm.getApplicationLabel(appInfo);
    }
}
