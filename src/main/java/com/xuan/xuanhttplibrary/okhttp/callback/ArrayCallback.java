/*
 * Turns the "data" array of an answer into a list of the given class.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

public abstract class ArrayCallback<T> extends BaseCallback<ArrayResult<T>> {
    private final Class<T> type;

    public ArrayCallback(Class<T> type) {
        this.type = type;
    }

    @Override
    ArrayResult<T> parse(JSONObject json) {
        ArrayResult<T> result = new ArrayResult<>();
        JSONArray data = json.getJSONArray("data");
        // When "data" is missing, getData() stays null instead of returning an empty list, so
        // callers must check for null.
        if (data != null) {
            result.setData(data.toJavaList(type));
        }
        return result;
    }
}
