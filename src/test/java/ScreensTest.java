/*
 * Checks BrowserActivity's WebView handling, the logoff driven by JS alerts, HTBSplashActivity and
 * TipsManager's overlay splash under Robolectric. openPage builds the page with a title and URL
 * extra and sets the token to t1. alert feeds a message to the page's WebChromeClient as a JS
 * alert, and open feeds a link to its WebViewClient through a proxy request. Timed behaviour is
 * stepped by advancing the main looper with idleFor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.ui.browser.BrowserActivity;
import obnerel.core.utils.CPResourceUtil;
import obnerel.union.BGUIHelper;
import obnerel.union.HTBDefaultChannel;
import obnerel.union.HTBSplashActivity;
import obnerel.union.helper.TipsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The web page, the splash screen and the overlay splash. */
public class ScreensTest extends SdkTestBase {

    /**
     * An empty activity that the splash starts and that hosts the overlay splash.
     */
    public static class GameActivity extends Activity {
    }

    private BrowserActivity page;
    private WebView webView;

    private void openPage() {
        new HTBDefaultChannel().appInit(app);
        KyzhSpDatas.TOKEN = "t1";
        Intent intent = new Intent(app, BrowserActivity.class).putExtra("title", "注销账号").putExtra("url", url + "/page1");
        page = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        webView = page.findViewById(CPResourceUtil.getId("webview"));
    }

    private void alert(String message) {
        // The JsResult's listener does nothing, since the test checks only how the page reacts to
        // the message.
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, url, message, new JsResult(result -> { }));
    }

    private boolean open(String link) {
        // Every method of the proxy returns the parsed Uri, so it suits only getUrl, the one call
        // the link check needs.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(link));
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    @Test
    public void pageShowsTitleAndWalksItsHistory() {
        openPage();
        assertEquals("注销账号", ((TextView) page.findViewById(CPResourceUtil.getId("titleView"))).getText().toString());
        assertEquals(url + "/page1", shadowOf(webView).getLastLoadedUrl());

        // A non-http scheme is handed to a started activity with that data, and the override
        // returns true.
        assertTrue(open("weixin://pay?id=1"));
        assertEquals("weixin://pay?id=1", shadowOf(page).getNextStartedActivity().getDataString());
        // BASEURL is set first because an http link is loaded in the WebView itself with BASEURL
        // as its Referer header.
        KyzhSpDatas.BASEURL = url + "/api/1001/";
        assertTrue(open(url + "/page2"));
        assertEquals(url + "/page2", shadowOf(webView).getLastLoadedUrl());
        assertEquals(KyzhSpDatas.BASEURL, shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        // After the SSL error callback with a null error, mixed content is still never allowed.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler(), null);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        shadowOf(webView).pushEntryToHistory(url + "/page1");   // the pages the WebView has shown
        shadowOf(webView).pushEntryToHistory(url + "/page2");
        // With history behind it, the first back press calls goBack once and the page stays; the
        // second press finishes the page.
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void guestLogoffTellsTheGame() {
        openPage();
        List<String> got = new ArrayList<>();
        // With a guest listener registered, each alert message goes to it: the message is passed
        // to error, while the success message calls success, clears the token and finishes the
        // page.
        KyzhLib.LogoffAmount(new GuestLoginListener() {
            public void success() {
                got.add("success");
            }

            public void error(String errorMsg) {
                got.add(errorMsg);
            }
        });
        alert("账号不存在");
        alert("注销成功");
        assertEquals(List.of("账号不存在", "success"), got);
        assertEquals("", KyzhSpDatas.TOKEN);
        assertTrue(page.isFinishing());
    }

    @Test
    public void accountLogoffEndsTheProcess() {
        openPage();
        // Without a guest listener, the message shows as a toast and the token stays.
        alert("账号不存在");
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("t1", KyzhSpDatas.TOKEN);

        // The success message clears the token and calls System.exit, which this manager turns
        // into a SecurityException carrying the status; checkPermission allows everything else so
        // the manager can be removed again in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            alert("注销成功");
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("", KyzhSpDatas.TOKEN);
    }

    @Test
    public void splashStartsTheGameActivity() {
        // bigun.sactivity names the activity to start; the splash shows its image, and after 2500
        // ms of looper time has started that activity and finished.
        settings("bigun.sactivity", GameActivity.class.getName());
        HTBSplashActivity splash = Robolectric.buildActivity(HTBSplashActivity.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(BGUIHelper.ID("imageView", splash))).getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void overlaySplashCoversTheWindowForItsDuration() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        int views = decor.getChildCount();
        // The overlay adds one child to the decor view with a background image and removes it
        // after exactly 1000 ms: at 999 ms it is still there, at 1000 ms it is gone.
        TipsManager.getInstance().showSplash(game);
        assertEquals(views + 1, decor.getChildCount());
        assertNotNull(decor.getChildAt(views).findViewById(BGUIHelper.ID("bg_imageview")).getBackground());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(views + 1, decor.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(views, decor.getChildCount());

        settings("htb_splash_duration", "1.5");   // not whole milliseconds: no splash is shown
        TipsManager.getInstance().showSplash(game);
        assertEquals(views, decor.getChildCount());
    }
}
