/*
 * Implements the HTBApi channel calls by forwarding them to KyzhSdk and KyzhLib and translating
 * their listener callbacks into HTListener.onFinish(map, success). appInit initializes the SDK
 * with the Application. mainInit stores the logout listener, registers it for the library's
 * change-account event and starts library init. loginOut reports through that stored listener, so
 * mainInit must run first. login, pay and reportData pass caller data to the library and report
 * back a map and a flag. The lifecycle hooks and exit have empty bodies.
 */
package obnerel.union;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import obnerel.HTListener;
import obnerel.core.init.KyzhLib;
import obnerel.core.init.KyzhSdk;
import obnerel.core.listener.AccountListener;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.InitListener;
import obnerel.core.listener.LogoutListener;
import obnerel.core.listener.PayListener;

import java.util.HashMap;
import java.util.Map;

public class HTBDefaultChannel extends HTBApi {
    private static final String TAG = "HTBDefaultChannel";

    @Override
    public void appInit(Application application) {
        KyzhSdk.init(application);
    }


    @Override
    public void mainInit(final Activity context, int type, final HTListener initListener, final HTListener loginOutListener) {
        // loginOut reads this field later, so a logout started before mainInit has no listener to
        // call.
        mLoginOutListener = loginOutListener;
        // A change-account success is reported to the caller as a successful logout with an empty
        // map; errors from this callback are not passed on.
        KyzhLib.setChangeAmountListener(new LogoutListener() {
            @Override
            public void success() {
                loginOutListener.onFinish(new HashMap<String, String>(), true);
            }

            @Override
            public void error(String errorMsg) {

            }
        });
        KyzhLib.init(context,new InitListener() {
            @Override
            public void success() {
                //初始化成功后，在这个回调里面回调一下
                initListener.onFinish(new HashMap<String, String>(), true);

            }

            @Override
            public void error() {
                //初始化失败后，在这个回调里面回调一下
                initListener.onFinish(new HashMap<String, String>(), false);
            }
        });
    }


    @Override
    public void login(final HTListener loginListener) {
        KyzhLib.startLogin(new AccountListener() {

            @Override
            public void success(String prestoken, String uid) {
                // 登陆成功
                Map<String, String> result = new HashMap<>();
                // Callers read the login result under the keys "token" and "uid".
                result.put("token", prestoken);
                result.put("uid", uid);
                loginListener.onFinish(result, true);

            }

            @Override
            public void error(String error) {
                //登录失败
                loginListener.onFinish(new HashMap<String, String>(), false);
            }
        });
    }

    @Override
    public void pay(Map<String, String> params, final HTListener payListener) {
        // Caller keys are camelCase. Of these values, cpOrderId, serverId, money, roleId and the
        // "ext" value (passed as orderId) reach startPay, which is given KyzhLib.context rather
        // than an activity.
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
        String orderId = params.get("ext");

        KyzhLib.startPay(KyzhLib.context,cpOrderId,serverId,money,roleId,orderId,new PayListener(){

            @Override
            public void success(String orderId) {
                // The library's order id is not returned; success carries an empty map.
                payListener.onFinish(new HashMap<String,String>(), true);
            }

            @Override
            public void error(String errorMsg) {
                payListener.onFinish(new HashMap<String, String>(), false);
            }
        });
    }


    @Override
    public void loginOut() {
        KyzhLib.logOut(new LogoutListener() {

            @Override
            public void success() {
                // Uses the listener saved by mainInit; on failure the error is only logged and no
                // callback fires.
                mLoginOutListener.onFinish(new HashMap<String, String>(), true);
            }

            @Override
            public void error(String error) {
                Log.e(TAG, "登出失败：" + error);
            }
        });
    }

    @Override
    public void reportData(Map<String, String> params, final HTListener resultListener) {
        String roleId = params.get("roleId");
        String roleLevel = params.get("roleLevel");
        String roleName = params.get("roleName");
        String serverId = params.get("serverId");
        String serverName = params.get("serverName");
        String reportType = params.get("reportType");

        // Role name, id, level and server fields go to the library; the fourth argument is the
        // constant "5" on every call.
        KyzhLib.pushRoleInfo(roleName, roleId, roleLevel, "5", serverId, serverName, new GuestLoginListener() {
            @Override
            public void success() {
                resultListener.onFinish(new HashMap<String, String>(), true);
            }

            @Override
            public void error(String errorMsg) {
                resultListener.onFinish(new HashMap<String, String>(), false);
            }
        });
    }


    @Override
    public void onCreate(Activity context) {
    }

    @Override
    public void onCreate(Application context) { }
    @Override
    public void onTerminate(Application context) {

    }

    @Override
    public void attachBaseContext(Application context) {

    }

    @Override
    public void onRestart() {

    }

    /**
     * Set only in mainInit and read by loginOut.
     */
    HTListener mLoginOutListener;

    @Override
    public void exit(HTListener exitListener) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }


    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig) {

    }

    @Override
    public void onConfigurationChanged(Application context, Configuration newConfig) {

    }

    @Override
    public void onTrimMemory(Application context, int level) {

    }

    @Override
    public void onLowMemory(Application context) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }
}
