/*
 * Wraps an AlertDialog.Builder. setContent sets the title, the message and both buttons, each
 * forwarding to the listener, and show() then builds and opens the dialog.
 */
package com.sk.weichat.view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * 确认对话框
 */
public class SelectionFrame {
    private final AlertDialog.Builder builder;

    public SelectionFrame(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setContent(String title, String text, OnSelectionListener listener) {
        // Call this before show(), or the dialog has no buttons. The listener must not be null,
        // because both buttons call it.
        builder.setTitle(title)
                .setMessage(text)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onConfirm());
    }

    public void show() {
        builder.show();
    }

    public interface OnSelectionListener {
        void onCancel();

        void onConfirm();
    }
}
