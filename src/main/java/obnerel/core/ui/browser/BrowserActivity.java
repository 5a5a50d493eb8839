/*
 * Shows a titled web page inside the SDK and treats JavaScript alerts from that page as logoff
 * results. start packs the title and url into extras; onCreate turns JavaScript on and file access
 * off, disables caching and loads the url. Each alert is routed to logoff, which clears the
 * session and then exits the process or finishes the SDK activities, depending on whether
 * KyzhLib.logofflistener is set. Links with app schemes are handed to other apps, and any other
 * link is reloaded in the WebView with a Referer of BASEURL.
 */
package obnerel.core.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.floatview.FloatUtils;
import obnerel.core.htfloatwin.FloatWinManager;
import obnerel.core.init.KyzhLib;
import obnerel.core.init.KyzhSdk;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.SPUtils;
import obnerel.core.utils.ToastUtils;
import obnerel.core.weight.TitleView;

import java.util.HashMap;

public class BrowserActivity extends KyzhBaseActivity {

    private WebView webView;

    /**
     * Starts as the url extra and is overwritten by the URL of each request that is intercepted.
     */
    private String url;

    /**
     * The title and url extras written here are the ones onCreate reads back.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name through CPResourceUtil rather than through
        // R constants.
        setContentView(CPResourceUtil.getLayoutId("htb_activity_browser"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        titleView.setText(title);
        webView = findViewById(CPResourceUtil.getId("webview"));
        final WebSettings webSettings = webView.getSettings();
        //设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //设置不可以访问文件
        webSettings.setAllowFileAccess(false);
        // File URLs get no cross-origin or file access, together with the file-access setting
        // above.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //设置支持缩放(android系统自带)
        webSettings.setBuiltInZoomControls(true);
        //加载方式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //其他细节操作
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //加载web资源
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
//               参数：view 当前的webview; url当前webview的URL; message要显示的消息; result可选择性的确认或取消对话框
                if (message == null) {
                    // A null message dismisses the alert without triggering any logoff.
                    result.cancel();
                    return true;
                }

                // Only the exact success text maps to null; any other text is passed on as a
                // message, and an empty message also ends up on the clearing path, because logoff
                // tests with isEmpty.
                if (TextUtils.equals(message,"注销成功")){
                    logoff(null);
                }else {
                    logoff(message);
                }

                // Cancelling the result and returning true suppresses WebView's own alert dialog.
                result.cancel();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError){
                // Any SSL error cancels the load; on API 21 and above, mixed content is also
                // blocked for later loads.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW );
                }
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                }
                try
                {
                    // These schemes are opened by other apps through ACTION_VIEW; if no app can
                    // handle one, startActivity throws, and returning false lets the WebView
                    // handle the URL itself.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("alipay://") || url.startsWith("mailto:") || url.startsWith("tel:"))
                    {
                        //以下固定写法
                        final Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));

                        startActivity(intent);

                        return true;
                    }
                }
                catch (Exception e)
                { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP,窄会报错
                    return false;
                }
                //处理http和https开头的url
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                // Returning true after this manual load stops the WebView from loading the same
                // URL a second time without the Referer header.
                extraHeaders.put("Referer", KyzhSpDatas.BASEURL);
                view.loadUrl(url,extraHeaders);
                return true;
            }
        });

    }


    @Override
    public void onBackPressed() {
        // Back first walks the page history and closes the screen only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * A null or empty msg means success. Outside guest mode, success clears the in-memory and
     * stored token and uid and exits the process, and a message is only shown as a toast. In guest
     * mode, success clears the same state, notifies the listener and finishes every activity in
     * KyzhSdk.activitys, and a message goes to the listener's error.
     */
    private void logoff(String msg){
        if (KyzhLib.logofflistener == null) {//非游客模式

            if (!TextUtils.isEmpty(msg)){
                ToastUtils.showL( this, msg);
            }else {
                KyzhSpDatas.TOKEN = "";
                KyzhSpDatas.UID = "";
                KyzhSpDatas.PRE_TOKEN = "";
                SPUtils spUtils = new SPUtils(this);
                spUtils.putString(SPUtils.KYZH_PRE_TOKEN, "");
                spUtils.putString(SPUtils.KYZH_UID, "");
                FloatUtils.closeFloatWindow();
                FloatWinManager.getInstance().hideFloatWin();
                // finishAffinity closes this task's activities before System.exit ends the whole
                // process.
                finishAffinity();
                System.exit(0);//结束进程
            }
        } else {//游客模式
            if (TextUtils.isEmpty(msg)){
                KyzhSpDatas.TOKEN = "";
                KyzhSpDatas.UID = "";
                KyzhSpDatas.PRE_TOKEN = "";
                SPUtils spUtils = new SPUtils(this);
                spUtils.putString(SPUtils.KYZH_PRE_TOKEN, "");
                spUtils.putString(SPUtils.KYZH_UID, "");
                FloatUtils.closeFloatWindow();
                FloatWinManager.getInstance().hideFloatWin();
                // The game is notified before the SDK activities are finished.
                KyzhLib.logofflistener.success();
                for (int i=0;i<KyzhSdk.activitys.size();i++){
                    KyzhSdk.activitys.get(i).finish();
                }
            }else {
                KyzhLib.logofflistener.error(msg);
            }

        }
    }
}
