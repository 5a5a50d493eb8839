/*
 * Runs the SDK's public calls in the order a game makes them: appInit, mainInit, login,
 * reportData, pay and loginOut, each followed by a wait for its listener. print builds listeners
 * that log the outcome and record the call's name in done, and await blocks until that name
 * appears, then consumes it. Screens the SDK opens are built by Robolectric from the intent the
 * game activity last started, then filled in and clicked.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnerel.HTListener;
import obnerel.core.ui.login.KyzhLoginActivity;
import obnerel.core.ui.usercenter.pay.KyzhPayActivity;
import obnerel.core.utils.CPResourceUtil;
import obnerel.union.HTBDefaultChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The example game: what a game does with the SDK, with Robolectric as the Android host, against
 * the server stand-in that `java stubs/SdkServer.java 8765` starts. The README's test command
 * does not run it; `mvn test -Dtest=ExampleGame` does. Where the SDK shows a screen, it is filled
 * in as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Names of the calls whose listeners have fired, in arrival order; await removes each name it
     * has waited for.
     */
    private final List<String> done = new ArrayList<>();

    private HTListener print(String call) {
        return (result, ok) -> {
            System.out.println("[game] " + call + ": " + (ok ? "ok " : "failed ") + result);
            done.add(call);
        };
    }

    private void await(String call) throws InterruptedException {
        SdkTestBase.waitFor(() -> done.contains(call));
        // Removes one occurrence, so a later await of the same name needs a fresh answer.
        done.remove(call);
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = new Bundle();   // the game's manifest meta-data
        settings.putString("htb_appid", "1001");
        settings.putString("htb_loginkey", "k7Qp2Lx9Vd4Rm8Tz");
        settings.putString("htb_paykey", "p3Hs6Wb1Nc5Yf0Ga");
        settings.putString("hd_pkgid", "77");
        // The htb.url system property overrides the default local address, so the same run can
        // target another server.
        settings.putString("htb_url", System.getProperty("htb.url", "http://127.0.0.1:8765"));
        // Installs the Bundle as the package's meta-data, where the SDK reads these settings as if
        // they came from the manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = settings;

        HTBDefaultChannel channel = new HTBDefaultChannel();
        channel.appInit(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        channel.mainInit(game, 0, print("init"), print("logout"));
        // A loading ProgressDialog can be the latest dialog, so the wait holds out for one that is
        // not, which is the agreement dialog.
        SdkTestBase.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // agree
        await("init");

        channel.login(print("login"));
        // getNextStartedActivity consumes the intent that login started from the game activity,
        // and Robolectric builds the login screen from it.
        Activity login = Robolectric.buildActivity(KyzhLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(CPResourceUtil.getId("htb_account"))).setText("player1");
        ((EditText) login.findViewById(CPResourceUtil.getId("htb_password"))).setText("secret1");
        login.findViewById(CPResourceUtil.getId("htb_login")).performClick();
        await("login");

        Map<String, String> role = new HashMap<>();
        role.put("roleId", "r1");
        role.put("roleName", "Hero");
        role.put("roleLevel", "10");
        role.put("serverId", "s1");
        role.put("serverName", "Server 1");
        channel.reportData(role, print("reportData"));
        await("reportData");

        // Copying the role map gives pay the role and server fields as well as the order id and
        // money.
        Map<String, String> order = new HashMap<>(role);
        order.put("cpOrderId", "cp-1");
        order.put("money", "6");
        channel.pay(order, print("pay"));
        Activity pay = Robolectric.buildActivity(KyzhPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        pay.findViewById(CPResourceUtil.getId("htb_pay")).performClick();
        await("pay");

        // loginOut answers on the logout listener given to mainInit, which is why the wait is for
        // "logout".
        channel.loginOut();
        await("logout");
    }
}
