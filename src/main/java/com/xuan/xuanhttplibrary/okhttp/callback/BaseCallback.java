/*
 * Bridges OkHttp's background callbacks to the main thread. A subclass's parse builds the typed
 * result, and this class adds resultCode and resultMsg.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 读出服务器的 {"resultCode","resultMsg","data"}，在主线程交给 onResponse，出错交给 onError
 */
public abstract class BaseCallback<R extends Result> implements Callback {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onResponse(R result);

    public abstract void onError(Call call, Exception e);

    abstract R parse(JSONObject json);

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure goes to onError, on the main thread.
        mainHandler.post(() -> onError(call, e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The body is parsed whatever the HTTP status is. Any exception from reading, parsing
            // or parse() goes to onError instead.
            JSONObject json = JSON.parseObject(response.body().string());
            R result = parse(json);
            // getIntValue gives 0 when resultCode is missing, and Result.checkSuccess treats 0 as
            // a failure.
            result.setResultCode(json.getIntValue("resultCode"));
            result.setResultMsg(json.getString("resultMsg"));
            mainHandler.post(() -> onResponse(result));
        } catch (Exception e) {
            mainHandler.post(() -> onError(call, e));
        } finally {
            // The response is closed on every path.
            response.close();
        }
    }
}
