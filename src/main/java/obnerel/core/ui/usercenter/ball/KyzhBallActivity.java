/*
 * User centre screen showing the current UID. The logout button runs KyzhLib.logOut and, on
 * success, tells the game's logout listener when one is set, then closes. The cancel-account
 * button opens the server's cancel page in BrowserActivity with the current token in its query.
 */
package obnerel.core.ui.usercenter.ball;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.LogoutListener;
import obnerel.core.ui.browser.BrowserActivity;
import obnerel.core.utils.CPResourceUtil;

/**
 * The user centre the float ball opens.
 */
public class KyzhBallActivity extends KyzhBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_ball"));
        ((TextView) findViewById(CPResourceUtil.getId("htb_uid"))).setText("UID：" + KyzhSpDatas.UID);
        findViewById(CPResourceUtil.getId("htb_logout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhLib.logOut(new LogoutListener() {
                    @Override
                    public void success() {
                        // Unlike the login screen, this one tolerates a missing logout listener.
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        }
                        finish();
                    }

                    // A failed logout does nothing: the screen stays open and no message is shown.
                    @Override
                    public void error(String errorMsg) {
                    }
                });
            }
        });
        findViewById(CPResourceUtil.getId("htb_cancel_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address is BASEURL plus a fixed query, with the current token appended
                // as it is.
                BrowserActivity.start(KyzhBallActivity.this, "注销账号", KyzhSpDatas.BASEURL + "?ct=user&ac=cancel&token=" + KyzhSpDatas.TOKEN);
            }
        });
    }
}
