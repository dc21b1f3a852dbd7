/*
 * Runs the wallet screen against the stub server: the balance it shows and reloads after a
 * withdrawal event, the network-error toast when the balance URL points nowhere, HTTP callbacks
 * delivered on the main looper with parsed data, and which buttons the config flags show and which
 * screen each one opens. Each test opens the app through launch and taps btn_wallet. The tests
 * change the balances file and CoreManager's config in place before opening screens.
 */
package com.sk.weichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.sk.weichat.bean.event.EventNotifyByTag;
import com.sk.weichat.bean.redpacket.Balance;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.me.redpacket.ChangePayPasswordActivity;
import com.sk.weichat.ui.me.redpacket.PaymentCenterActivity;
import com.sk.weichat.ui.me.redpacket.QuXianActivity;
import com.sk.weichat.ui.me.redpacket.WxPayAdd;
import com.sk.weichat.ui.me.redpacket.WxPayBlance;
import com.sk.weichat.ui.me.redpacket.scan.ScanRechargeActivity;
import com.sk.weichat.ui.me.redpacket.scan.ScanWithdrawActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Collections;

import de.greenrobot.event.EventBus;
import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends Screens {
    @Test
    public void showsBalanceAndReloadsItAfterWithdrawal() throws Exception {
        WxPayBlance wallet = follow(launch(), R.id.btn_wallet);
        // 12.5 from BALANCES is shown with two decimals. The wait is needed because the reply
        // arrives on another thread. The next line checks that the loaded value was also stored on
        // the current user.
        await(() -> text(wallet, R.id.myblance).equals("￥12.50"));
        assertEquals(12.5, MyApplication.getInstance().getCoreManager().getSelf().getBalance(), 0);

        // The stub serves 20 on its next read of the file, and the "Withdraw_Success" event makes
        // the open wallet request the balance again and show ￥20.00.
        Files.writeString(balances.toPath(), "demo-user-token=20\n");
        EventBus.getDefault().post(new EventNotifyByTag("Withdraw_Success"));
        await(() -> text(wallet, R.id.myblance).equals("￥20.00"));
        // Restores the balance that the other tests expect.
        Files.writeString(balances.toPath(), BALANCES);
    }

    @Test
    public void failedLoadToastsNetworkError() throws Exception {
        // Set before the wallet opens so that its first load uses this URL. Nothing normally
        // listens on port 1, so the request fails and takes the error path that shows
        // JXServer_ErrorNetwork.
        MyApplication.getInstance().getCoreManager().getConfig().balanceUrl = "http://localhost:1/balance";
        WxPayBlance wallet = follow(launch(), R.id.btn_wallet);
        await(() -> wallet.getString(R.string.JXServer_ErrorNetwork).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void repliesReachTheMainThreadParsed() throws Exception {
        // One-element array because the anonymous class may only capture effectively final locals.
        // Both the write and the read happen on the main thread.
        double[] balance = new double[1];
        HttpUtils.post().url("http://localhost:" + PORT + "/balance").params(Collections.singletonMap("access_token", "demo-user-token"))
                .build().execute(new ObjectCallback<Balance>(Balance.class) {
                    @Override
                    public void onResponse(ObjectResult<Balance> result) {
                        // The callback must run on the main looper, which is why await has to idle
                        // that looper before the value appears.
                        assertEquals(Looper.getMainLooper(), Looper.myLooper());
                        balance[0] = result.getData().getBalance();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
        // Exact == is fine here because 12.5 is exactly representable as a double, so parsing
        // "12.5" gives that exact value.
        await(() -> balance[0] == 12.5);
    }

    private static void assertVisibility(Activity activity, int visibility, int... ids) {
        for (int id : ids) {
            // Checks the ids in order and fails on the first view whose visibility differs.
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void switchesShowButtonsAndEachOpensItsScreen() throws Exception {
        CoreManager.Config config = MyApplication.getInstance().getCoreManager().getConfig();
        // The flags take effect when the wallet screen is created, so they are set before follow
        // opens it. With pay off and scan on, top-up and withdraw are hidden and both scan buttons
        // are shown.
        config.payEnabled = false;
        config.altPayEnabled = false;
        config.scanPayEnabled = true;
        WxPayBlance scanOnly = follow(launch(), R.id.btn_wallet);
        assertVisibility(scanOnly, View.GONE, R.id.chongzhi, R.id.quxian);
        assertVisibility(scanOnly, View.VISIBLE, R.id.scan_recharge, R.id.scan_withdraw);
        // Both taps act on the same wallet, and each follow takes the next started intent from its
        // queue.
        assertTrue(follow(scanOnly, R.id.scan_recharge) instanceof ScanRechargeActivity);
        assertTrue(follow(scanOnly, R.id.scan_withdraw) instanceof ScanWithdrawActivity);

        // With pay and scan both on, scan_withdraw is hidden while scan_recharge stays visible.
        config.payEnabled = true;
        WxPayBlance paying = follow(launch(), R.id.btn_wallet);
        assertVisibility(paying, View.VISIBLE, R.id.chongzhi, R.id.quxian, R.id.scan_recharge);
        assertVisibility(paying, View.GONE, R.id.scan_withdraw);
        assertTrue(follow(paying, R.id.chongzhi) instanceof WxPayAdd);
        assertTrue(follow(paying, R.id.quxian) instanceof QuXianActivity);
        assertTrue(follow(paying, R.id.tvPayPassword) instanceof ChangePayPasswordActivity);
        assertTrue(follow(paying, R.id.iv_title_right) instanceof PaymentCenterActivity);
    }
}
