/*
 * Puts a drawable resource at its own size as a TextView's start icon, which is on the left in
 * left-to-right layouts.
 */
package com.sk.weichat.ui.tool;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ButtonIconHelper {
    public static void applyIcon(Context context, TextView button, int icon) {
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, icon), null, null, null);
    }
}
