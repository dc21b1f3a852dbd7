/*
 * Caches each row's child views in a SparseArray kept in the row's tag, so repeated lookups skip
 * findViewById.
 */
package com.sk.weichat.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的子控件：第一次查找后存在列表项的 tag 里
 */
public class ViewHolderUtil {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The row's tag must hold nothing else; any other object stored there makes this cast
        // throw.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        // An id that is not found stays null, so it is looked up again on the next call.
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
