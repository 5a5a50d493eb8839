/*
 * Account and order calls. Each one builds a parameter map and lets post add appid, pkgid, time
 * and sign. It then sends the map to BASEURL plus a query path and hands the parsed answer to a
 * listener through Answer. getUserInfo, pushRoleInfo and pay read KyzhSpDatas.TOKEN at call time,
 * so they send whatever token the last login stored. login itself sends no token.
 */
package obnerel.core.http.request;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.listener.AccountListener;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.PayListener;
import obnerel.core.listener.UserInfoListener;
import obnerel.core.utils.RequestUtils;
import obnerel.union.CHParams;
import obnerel.union.http.BHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The account and order requests to the SDK's server.
 */
public class UserRequest {

    /**
     * Splits a server answer: code "1" hands on its "data", anything else its message.
     */
    abstract static class Answer implements BHttp.HttpListener {
        @Override
        public void onFinish(Map<String, Object> result, String code) {
            // Only the string "1" counts as success; a null or any other code goes to fail with
            // the server's message.
            if ("1".equals(code)) {
                // The cast expects BHttp.DATA to hold the whole answer as a JSONObject. A missing
                // "data" object becomes an empty one, so ok handlers can call optString and get
                // "".
                JSONObject data = ((JSONObject) result.get(BHttp.DATA)).optJSONObject("data");
                ok(data == null ? new JSONObject() : data);
            } else {
                fail((String) result.get(BHttp.MSG));
            }
        }

        abstract void ok(JSONObject data);

        abstract void fail(String msg);
    }

    /**
     * Posts params to the server, signed with the game's appid, pkgid and login key.
     */
    static void post(String query, Map<String, String> params, BHttp.HttpListener listener) {
        // The caller's map is changed in place: these four keys are added and replace any entries
        // with the same names.
        String pkgid = CHParams.getParams("hd_pkgid");
        params.put("appid", KyzhSpDatas.APP_ID);
        params.put("pkgid", pkgid);
        params.put("time", RequestUtils.getTime());
        // The sign is the md5 of pkgid, appid and the login key joined together. It depends only
        // on those three values, not on time or the other parameters.
        params.put("sign", RequestUtils.getHttpSign(pkgid, KyzhSpDatas.APP_ID));
        BHttp.post(KyzhSpDatas.BASEURL + query, params, false, listener);
    }

    public static void login(String userName, String password, final AccountListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_name", userName);
        params.put("password", password);
        post("?ct=user&ac=login", params, new Answer() {
            @Override
            void ok(JSONObject data) {
                // A missing token or uid arrives as "", not null.
                listener.success(data.optString("token"), data.optString("uid"));
            }

            @Override
            void fail(String msg) {
                listener.error(msg);
            }
        });
    }

    public static void getUserInfo(final UserInfoListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("token", KyzhSpDatas.TOKEN);
        post("?ct=user&ac=info", params, new Answer() {
            @Override
            void ok(JSONObject data) {
                // Stored globally before the listener runs, so the user centre's UID line shows
                // the refreshed value.
                KyzhSpDatas.UID = data.optString("uid");
                listener.success(KyzhSpDatas.UID);
            }

            @Override
            void fail(String msg) {
                listener.error(msg);
            }
        });
    }

    public static void pushRoleInfo(String uid, String roleName, String charId, String level, String power, String serverId, String serverName, final GuestLoginListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("token", KyzhSpDatas.TOKEN);
        params.put("uid", uid);
        params.put("role_name", roleName);
        params.put("charid", charId);
        params.put("level", level);
        params.put("power", power);
        params.put("serverid", serverId);
        params.put("server_name", serverName);
        post("?ct=user&ac=role", params, new Answer() {
            @Override
            void ok(JSONObject data) {
                listener.success();
            }

            @Override
            void fail(String msg) {
                listener.error(msg);
            }
        });
    }

    /**
     * money is sent unchanged under amount; nothing here checks its format or range.
     */
    public static void pay(String orderId, String server, String money, String charId, String extInfo, final PayListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("token", KyzhSpDatas.TOKEN);
        params.put("cporderid", orderId);
        params.put("serverid", server);
        params.put("amount", money);
        params.put("charid", charId);
        params.put("extinfo", extInfo);
        post("?ct=pay&ac=order", params, new Answer() {
            @Override
            void ok(JSONObject data) {
                // Passes on the server's order id oid, not the game's cporderid.
                listener.success(data.optString("oid"));
            }

            @Override
            void fail(String msg) {
                listener.error(msg);
            }
        });
    }
}
