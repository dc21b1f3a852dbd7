/*
 * Shows short toasts, either with any given text or with the fixed network-error or data-exception
 * resource string.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.widget.Toast;

import com.sk.weichat.R;

public class ToastUtil {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorNet(Context context) {
        showToast(context, context.getString(R.string.JXServer_ErrorNetwork));
    }

    public static void showErrorData(Context context) {
        showToast(context, context.getString(R.string.data_exception));
    }
}
