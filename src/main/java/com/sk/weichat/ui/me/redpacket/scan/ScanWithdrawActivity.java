/*
 * Activity with no own code beyond what BaseActivity sets up.
 */
package com.sk.weichat.ui.me.redpacket.scan;

import com.sk.weichat.ui.base.BaseActivity;

public class ScanWithdrawActivity extends BaseActivity {
}
