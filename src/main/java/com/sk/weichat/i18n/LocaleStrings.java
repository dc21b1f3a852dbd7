/*
 * Looks up a string resource by its name, through the application context.
 */
package com.sk.weichat.i18n;

import android.content.Context;

import com.sk.weichat.MyApplication;

/**
 * 按名字取应用的字符串资源
 */
public class LocaleStrings {
    public static String get(String key) {
        Context context = MyApplication.getInstance();
        // An unknown name gives id 0, which getString rejects with Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }
}
