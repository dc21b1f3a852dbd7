/*
 * Common envelope for server answers: an int resultCode and a message. checkSuccess is the usual
 * guard after a callback.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

import android.content.Context;
import android.text.TextUtils;

import com.sk.weichat.R;
import com.sk.weichat.util.ToastUtil;

public class Result {
    public static final int CODE_SUCCESS = 1;

    private int resultCode;
    private String resultMsg;

    /**
     * 成功返回 true，否则提示服务器的消息
     */
    public static boolean checkSuccess(Context context, Result result) {
        // Only 1 counts as success. Any other code fails, including 0, which is what a missing
        // code parses to.
        if (result.getResultCode() == CODE_SUCCESS) {
            return true;
        }
        // A blank or missing message falls back to tip_server_error.
        ToastUtil.showToast(context, TextUtils.isEmpty(result.getResultMsg())
                ? context.getString(R.string.tip_server_error) : result.getResultMsg());
        return false;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
