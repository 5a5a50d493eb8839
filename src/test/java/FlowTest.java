/*
 * Drives HTBDefaultChannel through its game flow under Robolectric against the SdkServer that
 * SdkTestBase provides, checking listener results, toasts, dialogs, started activities, saved
 * preferences and what the server recorded. Every listener appends a name, result and ok flag to
 * results, and result(name) waits for the first entry with that name and removes it, so repeated
 * answers of one name are read in order. startGame writes the agreement flag before appInit and
 * mainInit, and initGame also requires init to succeed. screen takes the next intent started from
 * the game activity, checks its target class and builds that activity.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnerel.HTListener;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.AccountListener;
import obnerel.core.listener.UserInfoListener;
import obnerel.core.ui.browser.BrowserActivity;
import obnerel.core.ui.login.KyzhLoginActivity;
import obnerel.core.ui.usercenter.ball.KyzhBallActivity;
import obnerel.core.ui.usercenter.pay.KyzhPayActivity;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.SPUtils;
import obnerel.union.HTBDefaultChannel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game's flow through HTBDefaultChannel, against the server stand-in. */
public class FlowTest extends SdkTestBase {
    private final HTBDefaultChannel channel = new HTBDefaultChannel();
    /**
     * Each entry is the listener name, its result object and its ok flag, appended as answers
     * arrive.
     */
    private final List<Object[]> results = new ArrayList<>();
    private Activity game;
    /**
     * Starts false, so billing reports orders as unpaid until a test sets it.
     */
    private boolean paid;

    /**
     * Uses the same properties file but lets the paid field decide the billing check, so one test
     * can see a pay fail and then succeed.
     */
    @Override
    protected SdkServer newServer() throws Exception {
        return new SdkServer("stubs/sdk-server.properties") {
            @Override
            protected boolean billingPaid(Map<String, String> order) {
                return paid;
            }
        };
    }

    private HTListener listener(String name) {
        return (result, ok) -> results.add(new Object[]{name, result, ok});
    }

    /** Waits for the named listener's answer: its result map, or null for a failure. */
    @SuppressWarnings("unchecked")
    private Map<String, String> result(String name) throws Exception {
        waitFor(() -> results.stream().anyMatch(r -> r[0].equals(name)));
        Object[] r = results.stream().filter(x -> x[0].equals(name)).findFirst().get();
        results.remove(r);
        // A failed answer yields null instead of its result, which lets tests assert success with
        // a non-null check.
        return (Boolean) r[2] ? (Map<String, String>) r[1] : null;
    }

    private List<Dialog> shownDialogs(boolean loading) {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // instanceof binds tighter than ==, so with loading true only ProgressDialogs are kept
            // and with false all other dialogs.
            if (d instanceof ProgressDialog == loading) {
                dialogs.add(d);
            }
        }
        return dialogs;
    }

    private void startGame(boolean agreed) {
        // Written before appInit, so true skips the agreement dialog on init, while false makes
        // the first test see it.
        new SPUtils(app).putBoolean(SPUtils.KYZH_FIRSTSHOW, agreed);
        channel.appInit(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        channel.mainInit(game, 0, listener("init"), listener("logout"));
    }

    private void initGame() throws Exception {
        startGame(true);
        assertTrue(result("init") != null);
    }

    private <T extends Activity> T screen(Class<T> type) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Checking the class name first makes a wrong screen fail here, before Robolectric builds
        // it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity screen, String id) {
        screen.findViewById(CPResourceUtil.getId(id)).performClick();
    }

    private static void type(Activity screen, String account, String password) {
        ((EditText) screen.findViewById(CPResourceUtil.getId("htb_account"))).setText(account);
        ((EditText) screen.findViewById(CPResourceUtil.getId("htb_password"))).setText(password);
        click(screen, "htb_login");
    }

    private Map<String, String> login() throws Exception {
        channel.login(listener("login"));
        type(screen(KyzhLoginActivity.class), "player1", "secret1");
        return result("login");
    }

    @Test
    public void initShowsTheAgreementOnlyOnTheFirstRun() throws Exception {
        // With the flag false, a non-loading dialog appears, the loading dialog is already hidden
        // and init has not answered until the agreement is accepted.
        startGame(false);
        waitFor(() -> !shownDialogs(false).isEmpty());
        assertFalse(shownDialogs(true).get(0).isShowing());
        assertTrue(results.isEmpty());
        ((AlertDialog) shownDialogs(false).get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(result("init") != null);
        assertTrue(new SPUtils(app).getBoolean(SPUtils.KYZH_FIRSTSHOW, false));

        // A second mainInit succeeds without another agreement, since the shown list still holds
        // exactly one non-loading dialog.
        channel.mainInit(game, 0, listener("init"), listener("logout"));
        assertTrue(result("init") != null);
        assertEquals(1, shownDialogs(false).size());
    }

    @Test
    public void initFailsWhenTheLookupFails() throws Exception {
        // Appid 9 is one the server refuses on its base lookup, as HttpTest's get to /base shows,
        // so init fails and HASINIT stays false.
        settings("htb_appid", "9", "htb_loginkey", "k7Qp2Lx9Vd4Rm8Tz", "htb_url", url);
        startGame(true);
        assertNull(result("init"));
        assertFalse(KyzhSpDatas.HASINIT);
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        // Appid 1002 with its own key gets a newer version from the server; accepting the dialog
        // opens the download link as ACTION_VIEW, and init never answers.
        settings("htb_appid", "1002", "htb_loginkey", "Wb1Nc5Yf0Ga3Hs6p", "htb_url", url);
        startGame(true);
        waitFor(() -> !shownDialogs(false).isEmpty());
        ((AlertDialog) shownDialogs(false).get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent in place while polling, so the next line can
        // still consume it.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(url + "/download/game-1002-v5.apk", download.getDataString());
        assertTrue(results.isEmpty());
    }

    @Test
    public void loginIsRefusedBeforeInit() {
        // appInit without mainInit leaves the SDK uninitialised, so login only toasts and starts
        // no activity.
        channel.appInit(app);
        channel.login(listener("login"));
        assertEquals("正在初始化请等待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginScreenChecksFieldsAndPassword() throws Exception {
        initGame();
        channel.login(listener("login"));
        KyzhLoginActivity screen = screen(KyzhLoginActivity.class);
        // An empty password is caught on the screen with a toast and sends nothing, so no result
        // is read here.
        type(screen, "player1", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // A wrong password answers the listener with a failure and a toast while the screen stays
        // open for another try.
        type(screen, "player1", "wrong");
        assertNull(result("login"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        type(screen, "player1", "secret1");
        Map<String, String> user = result("login");
        // A success hands the game the same token the SDK keeps and saves the uid in preferences.
        assertEquals(KyzhSpDatas.TOKEN, user.get("token"));
        assertEquals(user.get("uid"), new SPUtils(app).getString(SPUtils.KYZH_UID, ""));
        assertTrue(screen.isFinishing());
        // The last child of the game window's decor view is the view the SDK adds after login;
        // clicking it opens KyzhBallActivity.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        assertEquals(KyzhBallActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginStatusAndUserInfo() throws Exception {
        initGame();
        List<String> got = new ArrayList<>();
        AccountListener status = new AccountListener() {
            public void success(String token, String uid) {
                got.add(token + "/" + uid);
            }

            public void error(String errorMsg) {
                got.add(errorMsg);
            }
        };
        // Before login the status call reports an error message; after login it reports token and
        // uid, in that order.
        KyzhLib.getLoginStatus(status);
        String uid = login().get("uid");
        KyzhLib.getLoginStatus(status);
        assertEquals(List.of("token为空,请重新登录", KyzhSpDatas.TOKEN + "/" + uid), got);

        // Clearing the cached UID makes getUserInfo fetch it, so the test waits for the third
        // entry and then finds UID stored again.
        KyzhSpDatas.UID = "";
        KyzhLib.getUserInfo(new UserInfoListener() {
            public void success(String id) {
                got.add(id);
            }

            public void error(String errorMsg) {
            }
        });
        waitFor(() -> got.size() == 3);
        assertEquals(uid, got.get(2));
        assertEquals(uid, KyzhSpDatas.UID);
    }

    @Test
    public void reportDataReachesTheServer() throws Exception {
        initGame();
        login();
        Map<String, String> role = new HashMap<>();
        role.put("roleId", "r1");
        role.put("roleName", "勇者");
        role.put("serverId", "s1");
        channel.reportData(role, listener("report"));
        assertTrue(result("report") != null);
        // The server keeps the reported role with role_name carrying the name unchanged.
        assertEquals("勇者", server.roles.get(0).get("role_name"));
    }

    private Map<String, String> pay() throws Exception {
        Map<String, String> order = new HashMap<>();
        order.put("cpOrderId", "cp-9");
        order.put("money", "6");
        order.put("serverId", "s1");
        channel.pay(order, listener("pay"));
        // Without a token no pay screen opens, so the test waits for the result directly.
        if (!KyzhSpDatas.TOKEN.isEmpty()) {
            click(screen(KyzhPayActivity.class), "htb_pay");
        }
        return result("pay");
    }

    @Test
    public void payNeedsLoginAndPaidBilling() throws Exception {
        initGame();
        // Pay fails before login and fails again after login while billing is unpaid, though the
        // order with its cp order id has reached the server.
        assertNull(pay());
        login();
        assertNull(pay());
        assertEquals("cp-9", server.orders.values().iterator().next().get("cporderid"));
        paid = true;
        assertTrue(pay() != null);
    }

    @Test
    public void logOutFromTheGameAndFromTheUserCentre() throws Exception {
        initGame();
        login();
        // Logging out from the game clears the token and answers the logout listener from
        // mainInit.
        channel.loginOut();
        assertTrue(result("logout") != null);
        assertEquals("", KyzhSpDatas.TOKEN);

        login();
        KyzhBallActivity centre = Robolectric.buildActivity(KyzhBallActivity.class).setup().get();
        // The user centre's cancel button opens the browser page at the server's cancel URL
        // carrying the current token.
        click(centre, "htb_cancel_account");
        Intent page = shadowOf(centre).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url + "/api/1001/?ct=user&ac=cancel&token=" + KyzhSpDatas.TOKEN, page.getStringExtra("url"));
        // Its logout button answers the same logout listener, closes the centre and clears UID.
        click(centre, "htb_logout");
        assertTrue(result("logout") != null);
        assertTrue(centre.isFinishing());
        assertEquals("", KyzhSpDatas.UID);
    }
}
