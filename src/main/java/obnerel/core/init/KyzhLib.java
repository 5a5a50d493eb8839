/*
 * Gives a game static entry points to initialize the SDK, log in, report role data, pay and log
 * out, with results returned through listener callbacks. Init stores the activity and keys in
 * static fields, fetches the base URL, can show a one-time agreement dialog, and then runs the
 * app-update check; that check's error branch is what finally reports success or failure. Login,
 * role push and pay must first pass hasPermission, which needs both HASAPPINIT and HASINIT to be
 * true. Token and uid live in KyzhSpDatas; logOut clears them and hides the floating windows.
 */
package obnerel.core.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.floatview.FloatUtils;
import obnerel.core.htfloatwin.FloatWinManager;
import obnerel.core.http.request.KyzhBaseUrl;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.AccountListener;
import obnerel.core.listener.BooleanListener;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.InitListener;
import obnerel.core.listener.LogoutListener;
import obnerel.core.listener.PayListener;
import obnerel.core.listener.UserInfoListener;
import obnerel.core.ui.login.KyzhLoginActivity;
import obnerel.core.ui.usercenter.ball.KyzhBallActivity;
import obnerel.core.ui.usercenter.pay.KyzhPayActivity;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.LogUtil;
import obnerel.core.utils.SPUtils;
import obnerel.core.utils.ToastUtils;
import obnerel.union.CHParams;

public class KyzhLib {


    /**
     * Activity passed to init; null until init runs, and startLogin starts the login screen from
     * it, so init must come first.
     */
    public static Activity context = null;
    /**
     * Set by startPay just before the pay activity starts and exposed through getPayListener; each
     * new payment replaces the previous listener.
     */
    private static PayListener payListener;

    /**
     * Holds the wrapper that startLogin builds around the game's listener; it is assigned before
     * the login activity is launched.
     */
    public static AccountListener accountListener;
    public static GuestLoginListener logofflistener; //游客登录注销监听
    public static LogoutListener logoutListener; //退出帐号监听

    public static final Handler sHandler = new Handler(Looper.getMainLooper());

    //xml文件读取参数进行sdk初始化 callback回调函数
    public static void init(final Activity activity, final InitListener listener) {
        // Reads the three keys from CHParams and delegates with both the loading dialog and the
        // agreement dialog enabled.
        String id = CHParams.getParams("htb_appid");
        String loginKey = CHParams.getParams("htb_loginkey");
        String payKey = CHParams.getParams("htb_paykey");
        init(activity, id, loginKey, payKey,true, true, listener);
    }


    // 参数分别为appid  登录授权码  支付授权码
    @Deprecated
    public static void init(final Activity activityPar, String appId, String loginKey, final String payKey, final Boolean showLoading,final Boolean showPack, final InitListener listener) {
        KyzhLib.context = activityPar;
        KyzhSpDatas.APP_ID = appId;
        //打印游戏设置的方向
        LogUtil.e("init", "方向" + context.getRequestedOrientation());
        KyzhSpDatas.LOGIN_KEY = loginKey;
        KyzhSpDatas.PAY_KEY = payKey;

        //获取sp文件
        final SPUtils spUtils = new SPUtils(context);


        if (context != null) {
            if (showLoading) {
                DialogUtils.loadingStart(context, "正在初始化,请稍后......");
            }


            // The result b from the base-URL fetch is held here and only turned into success or
            // error after the update check answers.
            KyzhBaseUrl.getUrl(new BooleanListener() {
                @Override
                public void result(final Boolean b) {
                    // Shows the agreement dialog only when showPack is true and KYZH_FIRSTSHOW is
                    // unset or false; the flag is not written here, and the update check waits
                    // until the dialog calls notice.
                    if (showPack&&!spUtils.getBoolean(SPUtils.KYZH_FIRSTSHOW, false)) {
                        //第一次打开app的时候 展示一次协议dialog
                        DialogUtils.showPactDialog(context, new EmptyListener() {
                            @Override
                            public void notice() {
                                // If upApp reports success, an update dialog is shown and the
                                // game's listener is never called, so HASINIT stays false and
                                // every later hasPermission call fails.
                                KyzhBaseUrl.upApp(context, new InitListener() {
                                    @Override
                                    public void success() {
                                        DialogUtils.showUpApp(context);
                                    }

                                    @Override
                                    public void error() {
                                        // HASINIT is set before listener.success so that calls the
                                        // game makes from inside the callback already pass
                                        // hasPermission.
                                        if (b) {
                                            LogUtil.e("init", "初始化成功");
                                            KyzhSpDatas.HASINIT = true;
                                            listener.success();
                                        } else {
                                            LogUtil.e("init", "初始化失败");
                                            listener.error();
                                        }
                                    }
                                });

                            }
                        });
                    } else {
                        // Same update check and outcome as the dialog branch, run at once when the
                        // agreement dialog is skipped.
                        KyzhBaseUrl.upApp(context, new InitListener() {
                            @Override
                            public void success() {
                                DialogUtils.showUpApp(context);
                            }

                            @Override
                            public void error() {
                                if (b) {
                                    LogUtil.e("init", "初始化成功");
                                    KyzhSpDatas.HASINIT = true;
                                    listener.success();
                                } else {
                                    LogUtil.e("init", "初始化失败");
                                    listener.error();
                                }
                            }
                        });

                    }
                }
            });


        } else {
            // Reached only when no activity was supplied; nothing is fetched and the game gets
            // error straight away.
            LogUtil.e("init", "初始化失败");
            listener.error();
        }

    }

    /**
     * When hasPermission fails, the method returns after its toast and the listener is never
     * called; otherwise it resolves the uid through getUserInfo and uploads it with the role
     * fields.
     */
    public static void pushRoleInfo(final String roleName, final String charId, final String level, final String power, final String serverId, final String serverName, final GuestLoginListener listener) {
        if (hasPermission()) {
            LogUtil.e("pushRoleInfo", "开始上传角色日志");
            LogUtil.e("pushRoleInfo", "roleName  : " + roleName);
            LogUtil.e("pushRoleInfo", "charId    : " + charId);
            LogUtil.e("pushRoleInfo", "level     : " + level);
            LogUtil.e("pushRoleInfo", "power     : " + power);
            LogUtil.e("pushRoleInfo", "serverId  : " + serverId);
            LogUtil.e("pushRoleInfo", "serverName: " + serverName);

            getUserInfo(new UserInfoListener() {
                @Override
                public void success(String uid) {
                    LogUtil.e("pushRoleInfo", "开始上传");
                    UserRequest.pushRoleInfo(uid, roleName, charId, level, power, serverId, serverName, listener);
                }

                @Override
                public void error(String errorMsg) {
                    LogUtil.e("pushRoleInfo", "上传日志用户信息uid获取失败");
                    // A uid lookup failure is passed on to the game's listener with the same
                    // message.
                    listener.error(errorMsg);
                }
            });
        }
    }


    /**
     * The flags are checked in order, so an app-level init failure wins; for example, HASAPPINIT
     * true and HASINIT false shows the wait toast and returns false.
     */
    public static Boolean hasPermission() {
        if (!KyzhSpDatas.HASAPPINIT) {
            ToastUtils.showL(KyzhSdk.Kyzhcontext, " 游戏接入异常 ，初始化失败");
            return false;
        } else if (!KyzhSpDatas.HASINIT) {
            ToastUtils.showL(KyzhSdk.Kyzhcontext, "正在初始化请等待");
            return false;
        } else {
            return true;
        }

    }

    /**
     * 通知游戏 客户端退出当前游客账号
     *
     * @param listener
     */
    public static void LogoffAmount(GuestLoginListener listener) {
        // Only stores the listener; BrowserActivity.logoff treats a non-null value here as guest
        // mode.
        logofflistener = listener;
    }

    /**
     * 开启悬浮球
     *
     * @param activityPar
     */
    public static void openFloatingView(final Activity activityPar) {
        LogUtil.e("弹窗测试", "手动开启开启悬浮球");
        // The click handler is registered before the window opens, so tapping the ball starts
        // KyzhBallActivity from the activity given here.
        FloatUtils.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("弹窗测试", "手动开启开启悬浮球2");
                activityPar.startActivity(new Intent(activityPar, KyzhBallActivity.class));
            }
        });
        FloatUtils.openFloatWindow(activityPar);
    }

    /**
     * 隐藏悬浮球
     */
    public static void closeFloatingView(final Activity activityPar) {
        LogUtil.e("弹窗测试", "隐藏浮窗");
        FloatUtils.closeFloatWindow();
    }

    /**
     * 退出登录回调接口
     *
     * @param logoutListener logoutlistener
     */
    public static void setChangeAmountListener(LogoutListener logoutListener) {
        // Replaces any previously stored logout listener.
        KyzhLib.logoutListener = logoutListener;
    }


    //登陆
    public static void startLogin(final AccountListener listener) {
        //开始登入后第一件事 先不管别的判断有没有权限
        if (hasPermission()) {
            LogUtil.e("startLogin", "开启登录");
            // Wraps the game's listener so that a successful login first creates the floating
            // window on context and then forwards the token and uid unchanged.
            accountListener = new AccountListener() {
                @Override
                public void success(final String token, String uid) {
                    FloatWinManager.getInstance().createFloatWin(context);
                    listener.success(token, uid);
                }

                @Override
                public void error(String errorMsg) {
                    listener.error(errorMsg);
                }
            };
            // Launched from the static context rather than from a caller-supplied activity.
            context.startActivity(new Intent(context, KyzhLoginActivity.class));
        }
    }

    public static void getLoginStatus(AccountListener listener) {
        String token = KyzhSpDatas.TOKEN;
        String uid = KyzhSpDatas.UID;
        // Only the in-memory token decides the result; an empty token gives an error, while uid is
        // passed through as stored, even if empty.
        if (TextUtils.isEmpty(token)) {
            listener.error("token为空,请重新登录");
        } else {
            listener.success(token, uid);
        }
    }

    public static void getUserInfo(UserInfoListener listener) {
        LogUtil.e("getUserInfo", "getUserInfo");
        // A server request is made only when UID is non-null and empty; in every other case the
        // cached UID goes straight to success.
        if (KyzhSpDatas.UID != null && KyzhSpDatas.UID.isEmpty()) {
            UserRequest.getUserInfo(listener);
        } else {
            listener.success(KyzhSpDatas.UID);
        }
    }


    public static PayListener getPayListener() {
        return payListener;
    }

    public static void startPay(Activity activity, String orderId, String server, String money, String charId, String extInfo, PayListener payListenerTemp) {
        LogUtil.e("startPay", "getUserInfo");
        // Without permission the method returns after the toast, and payListenerTemp is never
        // called.
        if (!hasPermission()) {
            LogUtil.e("startPay", "getUserInfo1");
            return;
        }
        if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
            payListenerTemp.error("您暂未登录,请先登录");
        } else {
            LogUtil.e("startPay", "orderid: " + orderId);
            LogUtil.e("startPay", "server : " + server);
            LogUtil.e("startPay", "money  : " + money);
            LogUtil.e("startPay", "extinfo: " + extInfo);
            LogUtil.e("startPay", "charid : " + charId);
            LogUtil.e("startPay", "开始支付");

            // Stored before the activity starts, so getPayListener returns this payment's listener
            // while the pay screen is open.
            payListener = payListenerTemp;
            Intent intent = new Intent(activity, KyzhPayActivity.class);

            // The pay screen receives the order fields under these lowercase extra keys.
            intent.putExtra("orderid", orderId);
            intent.putExtra("server", server);
            intent.putExtra("money", money);
            intent.putExtra("extinfo", extInfo);
            intent.putExtra("charid", charId);
            activity.startActivity(intent);
        }
    }

    //退出
    public static void logOut(LogoutListener l) {
        // Only the in-memory session is cleared, so stored preference values are left in place,
        // unlike the clearing path in BrowserActivity.logoff; the listener is called
        // synchronously.
        KyzhSpDatas.TOKEN = "";
        KyzhSpDatas.UID = "";
        KyzhSpDatas.PRE_TOKEN = "";
        FloatUtils.closeFloatWindow();
        FloatWinManager.getInstance().hideFloatWin();
        l.success();
    }


}
