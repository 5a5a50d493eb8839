/*
 * Payment screen. It reads the order fields from its Intent extras, shows order id, server and
 * amount, and sends them through UserRequest.pay when the button is pressed. Both outcomes go to
 * KyzhLib.getPayListener() and close the screen, so the game hears one result for each answered
 * request.
 */
package obnerel.core.ui.usercenter.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.http.request.UserRequest;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.PayListener;
import obnerel.core.utils.CPResourceUtil;

/**
 * Shows the order KyzhLib.startPay hands over and sends it; the result goes to
 * KyzhLib.getPayListener().
 */
public class KyzhPayActivity extends KyzhBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_pay"));
        Intent intent = getIntent();
        // Extras missing from the Intent come back null and appear as "null" in the summary text.
        final String orderId = intent.getStringExtra("orderid");
        final String server = intent.getStringExtra("server");
        final String money = intent.getStringExtra("money");
        final String extInfo = intent.getStringExtra("extinfo");
        final String charId = intent.getStringExtra("charid");
        TextView info = findViewById(CPResourceUtil.getId("htb_pay_info"));
        info.setText("订单号：" + orderId + "\n区服：" + server + "\n金额：" + money);
        findViewById(CPResourceUtil.getId("htb_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every press starts its own request; the button stays enabled while one is
                // pending.
                UserRequest.pay(orderId, server, money, charId, extInfo, new PayListener() {
                    @Override
                    public void success(String oid) {
                        KyzhLib.getPayListener().success(oid);
                        finish();
                    }

                    @Override
                    public void error(String errorMsg) {
                        // Closing on error too means a retry needs the game to open the pay screen
                        // again.
                        KyzhLib.getPayListener().error(errorMsg);
                        finish();
                    }
                });
            }
        });
    }
}
