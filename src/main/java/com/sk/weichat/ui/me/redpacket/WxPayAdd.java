/*
 * Activity with nothing of its own beyond BaseActivity's shared setup.
 */
package com.sk.weichat.ui.me.redpacket;

import com.sk.weichat.ui.base.BaseActivity;

public class WxPayAdd extends BaseActivity {
}
