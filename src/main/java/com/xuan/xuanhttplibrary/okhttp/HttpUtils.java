/*
 * get() and post() start a Builder that url() and params() fill in. build() turns it into an
 * OkHttp call on one shared client. execute() enqueues that call with a BaseCallback, which parses
 * the answer and hands it to the main thread.
 */
package com.xuan.xuanhttplibrary.okhttp;

import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 请求服务器：get() 把参数放进网址，post() 放进表单；回调在主线程执行
 */
public class HttpUtils {
    /**
     * One client serves every request, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static Builder get() {
        return new Builder(false);
    }

    public static Builder post() {
        return new Builder(true);
    }

    public static class Builder {
        private final boolean post;
        private String url;
        private Map<String, String> params = new HashMap<>();

        Builder(boolean post) {
            this.post = post;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            // Replaces the whole map; nothing is merged.
            this.params = params;
            return this;
        }

        public RequestCall build() {
            Request.Builder request = new Request.Builder();
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                // For post, each pair becomes a form field, and the URL stays as given.
                params.forEach(form::add);
                request.url(url).post(form.build());
            } else {
                // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, so url
                // must be set before build().
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                params.forEach(query::addQueryParameter);
                request.url(query.build());
            }
            return new RequestCall(client.newCall(request.build()));
        }
    }

    public static class RequestCall {
        private final Call call;

        RequestCall(Call call) {
            this.call = call;
        }

        public void execute(BaseCallback<?> callback) {
            // An OkHttp call can be enqueued only once, so each RequestCall can be executed only
            // once.
            call.enqueue(callback);
        }
    }
}
