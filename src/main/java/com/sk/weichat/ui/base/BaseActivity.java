/*
 * Gives every activity a TAG with its own class's simple name, itself as mContext, and the shared
 * CoreManager, all set before onCreate.
 */
package com.sk.weichat.ui.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.sk.weichat.MyApplication;

public class BaseActivity extends AppCompatActivity {
    protected String TAG;
    protected Context mContext;
    protected CoreManager coreManager;

    public BaseActivity() {
        // This runs before a subclass's field initializers, so an override must not rely on the
        // subclass's own fields.
        initBeforeCreate();
    }

    /**
     * 在 onCreate 之前准备好页面要用的 TAG、mContext 和 coreManager
     */
    protected void initBeforeCreate() {
        TAG = getClass().getSimpleName();
        mContext = this;
        coreManager = MyApplication.getInstance().getCoreManager();
    }
}
