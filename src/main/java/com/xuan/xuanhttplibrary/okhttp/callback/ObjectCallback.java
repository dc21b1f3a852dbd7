/*
 * Turns the "data" field of an answer into one object of the given class.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

public abstract class ObjectCallback<T> extends BaseCallback<ObjectResult<T>> {
    private final Class<T> type;

    public ObjectCallback(Class<T> type) {
        this.type = type;
    }

    @Override
    ObjectResult<T> parse(JSONObject json) {
        ObjectResult<T> result = new ObjectResult<>();
        // Void.class skips data, for answers that carry only resultCode and resultMsg.
        if (type != Void.class) {
            result.setData(json.getObject("data", type));
        }
        return result;
    }
}
