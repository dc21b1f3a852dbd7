/*
 * Shows the wallet screen. The balance is fetched from the server every time the screen resumes,
 * and again whenever a "Withdraw_Success" event arrives on the event bus. initViews decides which
 * recharge and withdraw buttons to show from three config flags: normal pay, alternative pay and
 * scan pay. Each visible button opens its own activity. A successful balance fetch also writes the
 * value onto the logged-in user held by coreManager, so other screens reading it see the latest
 * figure.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.event.EventNotifyByTag;
import com.sk.weichat.bean.redpacket.Balance;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.redpacket.scan.ScanRechargeActivity;
import com.sk.weichat.ui.me.redpacket.scan.ScanWithdrawActivity;
import com.sk.weichat.ui.tool.ButtonIconHelper;
import com.sk.weichat.util.EventBusHelper;
import com.sk.weichat.util.SkinUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 我的钱包
 */
public class WxPayBlance extends BaseActivity {
    public static final String defaultText = "";

    private TextView balanceView;
    private TextView rechargeButton;
    private TextView withdrawButton;
    private TextView scanRechargeButton;
    private TextView scanWithdrawButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_blance);
        initTitleBar();
        initViews();
        // Registration is needed for onWithdrawEvent to be called; it happens after initViews, so
        // balanceView already exists when an event triggers loadBalance.
        EventBusHelper.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is reloaded on every resume rather than once in onCreate. Returning from
        // recharge, withdraw or payment screens therefore always refreshes the figure.
        loadBalance();
    }


    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.my_purse));
        // 更多
        ImageView more = findViewById(R.id.iv_title_right);
        more.setImageDrawable(getResources().getDrawable(R.mipmap.navigation));
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right-hand title icon is replaced with the navigation drawable and leads to
                // the payment centre.
                Intent intent = new Intent(WxPayBlance.this, PaymentCenterActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        balanceView = findViewById(R.id.myblance);
        rechargeButton = findViewById(R.id.chongzhi);
        withdrawButton = findViewById(R.id.quxian);
        scanRechargeButton = findViewById(R.id.scan_recharge);
        scanWithdrawButton = findViewById(R.id.scan_withdraw);

        ButtonIconHelper.applyIcon(this, rechargeButton, R.drawable.chongzhi_icon);
        ButtonIconHelper.applyIcon(this, withdrawButton, R.drawable.recharge_icon);
        ButtonIconHelper.applyIcon(this, scanRechargeButton, R.drawable.chongzhi_icon);
        ButtonIconHelper.applyIcon(this, scanWithdrawButton, R.drawable.recharge_icon);

        // Only the two withdraw buttons take the skin's accent colour; the recharge buttons keep
        // their layout colour.
        withdrawButton.setTextColor(SkinUtil.getSkin(this).getAccentColor());
        scanWithdrawButton.setTextColor(SkinUtil.getSkin(this).getAccentColor());

        // 两种支付方式都关闭时隐藏充值和提现
        boolean rechargeWithdrawHidden =
                !coreManager.getConfig().payEnabled && !coreManager.getConfig().altPayEnabled;
        // Normal recharge and withdraw are shown if at least one of payEnabled or altPayEnabled is
        // true. Example: payEnabled false and altPayEnabled true gives rechargeWithdrawHidden
        // false, so both buttons are visible.
        rechargeButton.setVisibility(rechargeWithdrawHidden ? View.GONE : View.VISIBLE);
        withdrawButton.setVisibility(rechargeWithdrawHidden ? View.GONE : View.VISIBLE);
        // With scanPayEnabled, scan recharge is always shown. Scan withdraw is shown only when
        // normal withdraw is hidden, so exactly one withdraw entry is visible. When scanPayEnabled
        // is false, both scan buttons keep whatever visibility the layout gives them.
        if (coreManager.getConfig().scanPayEnabled){
            scanRechargeButton.setVisibility(View.VISIBLE);
            scanWithdrawButton.setVisibility(rechargeWithdrawHidden ? View.VISIBLE : View.GONE);
        }

        rechargeButton.setOnClickListener(v -> openRecharge(v));
        withdrawButton.setOnClickListener(v -> openWithdraw(v));
        scanRechargeButton.setOnClickListener(v -> openScanRecharge(v));
        scanWithdrawButton.setOnClickListener(v -> openScanWithdraw(v));

        findViewById(R.id.tvPayPassword).setOnClickListener(v -> openPayPassword(v));
    }

    /**
     * 打开充值
     */
    private void openRecharge(View view) {
        startActivity(new Intent(WxPayBlance.this, WxPayAdd.class));
    }

    /**
     * 打开提现
     */
    private void openWithdraw(View view) {
        startActivity(new Intent(WxPayBlance.this, QuXianActivity.class));
    }

    /**
     * 打开扫码充值
     */
    private void openScanRecharge(View view) {
        startActivity(new Intent(WxPayBlance.this, ScanRechargeActivity.class));
    }

    /**
     * 打开扫码提现
     */
    private void openScanWithdraw(View view) {
        startActivity(new Intent(WxPayBlance.this, ScanWithdrawActivity.class));
    }

    private void openPayPassword(View view) {
        startActivity(new Intent(WxPayBlance.this, ChangePayPasswordActivity.class));
    }

    private void loadBalance() {
        Map<String, String> params = new HashMap<>();
        // The request is authenticated only by the current session's access token.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get()
                .url(coreManager.getConfig().balanceUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<Balance>(Balance.class) {
                    @Override
                    public void onResponse(ObjectResult<Balance> result) {
                        // A success code with null data is treated as a data error, so the shown
                        // balance and the cached user balance both stay unchanged.
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                            DecimalFormat df = new DecimalFormat("0.00");
                            Balance balance = result.getData();

                            // The fetched balance is cached on the self user before the view is
                            // updated, so the cache is refreshed even if the text update is never
                            // seen.
                            coreManager.getSelf().setBalance(balance.getBalance());

                            // The "0.00" pattern always shows two decimals, e.g. a balance of 12.5
                            // is shown as "￥12.50" and 3 as "￥3.00".
                            balanceView.setText("￥" + df.format(balance.getBalance()));
                        } else {
                            ToastUtil.showErrorData(WxPayBlance.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showErrorNet(WxPayBlance.this);
                    }
                });
    }

    /**
     * MainThread delivery lets loadBalance touch views directly. Events with any other tag are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onWithdrawEvent(EventNotifyByTag event) {
        if (TextUtils.equals(event.tag, "Withdraw_Success")) {
            loadBalance();
        }
    }
}
