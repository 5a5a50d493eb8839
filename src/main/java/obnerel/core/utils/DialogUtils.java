/*
 * Shared dialogs. One progress dialog is held in a static field so any code can close it. A
 * non-cancelable agreement dialog records consent, and a non-cancelable update prompt opens
 * DOWNLOAD_URL.
 */
package obnerel.core.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.listener.EmptyListener;

public class DialogUtils {
    private static ProgressDialog loading;

    public static void loadingStart(Context context, String msg) {
        // Closing any earlier dialog first keeps at most one loading dialog open, so a single
        // loadingEnd closes it.
        loadingEnd();
        loading = ProgressDialog.show(context, null, msg);
    }

    public static void loadingEnd() {
        // With no dialog open this does nothing, so several callers may close it.
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    /**
     * 用户协议，同意后不再展示
     */
    public static void showPactDialog(final Context context, final EmptyListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("用户协议与隐私政策")
                .setMessage("欢迎进入游戏！请阅读并同意《用户协议》和《隐私政策》：我们仅为登录、支付和账号安全收集必要的信息。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the listener runs, so the listener sees
                        // consent already stored.
                        new SPUtils(context).putBoolean(SPUtils.KYZH_FIRSTSHOW, true);
                        listener.notice();
                    }
                }).show();
    }

    /**
     * 新版本提示，按钮打开 KyzhBaseUrl.upApp 取到的下载地址
     */
    public static void showUpApp(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("请下载新版本后继续游戏")
                .setCancelable(false)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons dismiss the dialog by default, so the prompt is gone
                        // once the download address opens.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KyzhSpDatas.DOWNLOAD_URL)));
                    }
                }).show();
    }
}
