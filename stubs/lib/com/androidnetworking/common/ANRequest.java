// Stand-in for Fast Android Networking's ANRequest (com.androidnetworking.common), written for this project.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One POST request, sent through OkHttp on OkHttp's own threads; the listener is answered on the
 * main thread.
 */
public class ANRequest {
    /** What FAN sends for a string or byte body without a content type. */
    private static final String DEFAULT_BODY_TYPE = "text/x-markdown; charset=utf-8";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PostRequestBuilder builder;

    ANRequest(PostRequestBuilder builder) {
        this.builder = builder;
    }

    public void getAsString(final StringRequestListener listener) {
        OkHttpClient client = builder.okHttpClient != null ? builder.okHttpClient : AndroidNetworking.getClient();
        Request request;
        try {
            Request.Builder rb = new Request.Builder().url(builder.url).post(body());
            for (Map.Entry<String, String> h : builder.headers.entrySet()) {
                rb.addHeader(h.getKey(), h.getValue());
            }
            if (builder.tag != null) {
                rb.tag(Object.class, builder.tag);
            }
            request = rb.build();
        } catch (RuntimeException e) {
            deliverError(listener, new ANError(e));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(listener, new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String text;
                try (ResponseBody rb = response.body()) {
                    text = rb != null ? rb.string() : "";
                } catch (IOException e) {
                    deliverError(listener, new ANError(e));
                    return;
                }
                if (response.isSuccessful()) {
                    MAIN.post(() -> listener.onResponse(text));
                } else {
                    deliverError(listener, new ANError(response.code(), text));
                }
            }
        });
    }

    private static void deliverError(final StringRequestListener listener, final ANError error) {
        MAIN.post(() -> listener.onError(error));
    }

    /** A string body, else a byte body, else a form of the body parameters (as FAN does). */
    private RequestBody body() {
        MediaType type = MediaType.parse(builder.contentType != null ? builder.contentType : DEFAULT_BODY_TYPE);
        if (builder.stringBody != null) {
            return RequestBody.create(builder.stringBody.getBytes(java.nio.charset.StandardCharsets.UTF_8), type);
        }
        if (builder.byteBody != null) {
            return RequestBody.create(builder.byteBody, type);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> p : builder.bodyParameters.entrySet()) {
            form.add(p.getKey(), p.getValue());
        }
        return form.build();
    }

    public static class PostRequestBuilder {
        private final String url;
        private String contentType;
        private String stringBody;
        private byte[] byteBody;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();
        private Object tag;
        private Priority priority = Priority.MEDIUM;
        private OkHttpClient okHttpClient;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public PostRequestBuilder addStringBody(String body) {
            this.stringBody = body;
            return this;
        }

        public PostRequestBuilder addByteBody(byte[] bytes) {
            this.byteBody = bytes;
            return this;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is only stored and never read, because getAsString hands the call straight
         * to OkHttp's dispatcher. Fast Android Networking uses it to order requests in its own
         * executor queue.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public PostRequestBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
