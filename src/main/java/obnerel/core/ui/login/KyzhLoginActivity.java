/*
 * Login screen. It reads the account and password and sends them through UserRequest.login. On
 * success it stores the token and uid in KyzhSpDatas and in SPUtils, then tells
 * KyzhLib.accountListener and closes. On failure it shows the message and reports it, but stays
 * open so the user can try again.
 */
package obnerel.core.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.http.request.UserRequest;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.AccountListener;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.SPUtils;
import obnerel.core.utils.ToastUtils;

/**
 * Account login; the result goes to KyzhLib.accountListener.
 */
public class KyzhLoginActivity extends KyzhBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name in the game's package at runtime; a name that
        // is not there gives id 0.
        setContentView(CPResourceUtil.getLayoutId("htb_activity_login"));
        final EditText account = findViewById(CPResourceUtil.getId("htb_account"));
        final EditText password = findViewById(CPResourceUtil.getId("htb_password"));
        findViewById(CPResourceUtil.getId("htb_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the account name is trimmed; the password is sent exactly as typed, spaces
                // included.
                String name = account.getText().toString().trim();
                String pwd = password.getText().toString();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                    ToastUtils.showL(KyzhLoginActivity.this, "请输入账号和密码");
                    return;
                }
                UserRequest.login(name, pwd, new AccountListener() {
                    @Override
                    public void success(String token, String uid) {
                        KyzhSpDatas.TOKEN = token;
                        KyzhSpDatas.PRE_TOKEN = token;
                        KyzhSpDatas.UID = uid;
                        SPUtils sp = new SPUtils(KyzhLoginActivity.this);
                        sp.putString(SPUtils.KYZH_PRE_TOKEN, token);
                        sp.putString(SPUtils.KYZH_UID, uid);
                        // Called without a null check, so KyzhLib.accountListener must be set
                        // before this screen opens.
                        KyzhLib.accountListener.success(token, uid);
                        finish();
                    }

                    @Override
                    public void error(String errorMsg) {
                        ToastUtils.showL(KyzhLoginActivity.this, errorMsg);
                        KyzhLib.accountListener.error(errorMsg);
                    }
                });
            }
        });
    }
}
