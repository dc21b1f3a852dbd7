/*
 * Defines the fixed list of skins and stores the chosen one by name, under the key "skin", in
 * private preferences also named "skin". getSkin matches the saved name against the list. It falls
 * back to the first skin when nothing is saved or when the saved name no longer matches, so
 * renaming a skin sends its users back to that default. Light skins replace their own color with a
 * fixed dark grey for icons and accents.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * 皮肤：可选的颜色，选中的保存在 SharedPreferences 里
 */
public class SkinUtil {
    private static final String KEY_SKIN = "skin";

    /**
     * Order matters: index 0 is the default, and the boolean marks a skin as light.
     */
    public static final List<SkinItem> skins = Arrays.asList(
            new SkinItem("经典黑", 0xFF212121, false),
            new SkinItem("天空蓝", 0xFF1E88E5, false),
            new SkinItem("翡翠绿", 0xFF43A047, false),
            new SkinItem("中国红", 0xFFE53935, false),
            new SkinItem("罗兰紫", 0xFF8E24AA, false),
            new SkinItem("活力橙", 0xFFFB8C00, false),
            new SkinItem("柠檬黄", 0xFFFFEB3B, true),
            new SkinItem("象牙白", 0xFFF5F5F5, true));

    public static SkinItem getSkin(Context context) {
        String name = preferences(context).getString(KEY_SKIN, null);
        for (SkinItem skin : skins) {
            // name is null when nothing was saved; equals then returns false and the loop falls
            // through to the default.
            if (skin.getName().equals(name)) {
                return skin;
            }
        }
        return skins.get(0);
    }

    public static void setSkin(Context context, SkinItem skin) {
        // apply() writes to disk in the background, but a getSkin call right after it already sees
        // the new name.
        preferences(context).edit().putString(KEY_SKIN, skin.getName()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(KEY_SKIN, Context.MODE_PRIVATE);
    }

    public static class SkinItem {
        private final String name;
        private final int color;
        private final boolean light;

        SkinItem(String name, int color, boolean light) {
            this.name = name;
            this.color = color;
            this.light = light;
        }

        public String getName() {
            return name;
        }

        public int getColor() {
            return color;
        }

        public boolean isLight() {
            return light;
        }

        /**
         * 浅色皮肤在白底上看不清，图标和强调色用深灰
         */
        public int getIconColor() {
            return light ? 0xFF616161 : color;
        }

        public int getAccentColor() {
            // The accent color is the same value as the icon color.
            return getIconColor();
        }
    }
}
