/*
 * Launcher screen with three buttons that open the wallet, the card list and the skin store. A
 * static flag, set after a skin change, makes this screen rebuild itself when it returns to the
 * foreground.
 */
package com.sk.weichat.ui;

import android.content.Intent;
import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.SkinStore;
import com.sk.weichat.ui.me.redpacket.CardListActivity;
import com.sk.weichat.ui.me.redpacket.WxPayBlance;

public class MainActivity extends BaseActivity {
    /**
     * 换了皮肤：下次回到这里时重建页面
     */
    public static boolean skinChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_wallet).setOnClickListener(v -> startActivity(new Intent(this, WxPayBlance.class)));
        findViewById(R.id.btn_cards).setOnClickListener(v -> startActivity(new Intent(this, CardListActivity.class)));
        findViewById(R.id.btn_skin).setOnClickListener(v -> startActivity(new Intent(this, SkinStore.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (skinChanged) {
            // The flag is cleared before recreate(). The new instance runs onResume again and
            // would otherwise recreate itself forever.
            skinChanged = false;
            recreate();
        }
    }
}
