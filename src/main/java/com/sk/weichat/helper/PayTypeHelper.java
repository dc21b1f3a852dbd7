/*
 * Offers a single pay type. selectPayType calls the listener at once, on the caller's thread, with
 * DEFAULT, and never uses the context.
 */
package com.sk.weichat.helper;

import android.content.Context;

public class PayTypeHelper {
    /**
     * 只有一种支付方式（支付密码），不用选
     */
    public static void selectPayType(Context context, OnSelectPayTypeListener listener) {
        listener.onSelect(PayType.DEFAULT);
    }

    public enum PayType {
        DEFAULT
    }

    public interface OnSelectPayTypeListener {
        void onSelect(PayType payType);
    }
}
