/*
 * Keeps at most one progress dialog open across the whole app. show() closes any earlier dialog
 * first, and dismiss() does nothing when no dialog is showing.
 */
package com.sk.weichat.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingHelper {
    private static Dialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = ProgressDialog.show(context, null, null);
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
