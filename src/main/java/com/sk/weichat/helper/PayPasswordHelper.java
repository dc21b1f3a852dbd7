/*
 * Asks for a pay password in a dialog and hands the typed text to a listener. verifyPassword
 * returns at once, and the answer arrives later through OnPasswordListener.
 */
package com.sk.weichat.helper;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sk.weichat.R;

public class PayPasswordHelper {
    /**
     * 让用户输入支付密码，确定后交给 listener
     */
    public static void verifyPassword(Context context, String action, String money, OnPasswordListener listener) {
        EditText input = new EditText(context);
        // Digits-only keyboard with masked input.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle(R.string.pay_password)
                .setMessage(action + money)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onPassword(input.getText().toString()))
                .show();
    }

    public interface OnPasswordListener {
        void onPassword(String password);
    }
}
