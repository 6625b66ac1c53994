/*
 * Requests the message list and joins each row's MSG into one string for the callback.
 */
package com.norvalia.requests;

import android.content.Context;

import com.norvalia.MrRequestBuilder;
import com.norvalia.callbacks.NewsCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetNewsList: the backend's news messages, joined into one ticker text.
 */
public class NewsRequest extends SoapRequest {

    private final NewsCallback callback;
    private String news = "";

    public NewsRequest(Context context, NewsCallback callback) {
        super(context);
        this.callback = callback;
    }

    public void request(String method) {
        post(MrRequestBuilder.buildMessageListRequest(), method);
    }

    @Override
    protected void onSuccess(JSONObject mrresp) throws JSONException {
        JSONArray rows = mrresp.getJSONArray("STMSG");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            // Messages are separated by three spaces, with none before the first: rows "A" and "B"
            // give "A   B", and a row without MSG adds an empty piece.
            text.append(i == 0 ? "" : "   ").append(rows.getJSONObject(i).optString("MSG"));
        }
        news = text.toString();
    }

    @Override
    protected void onDone() {
        // news is still "" when the call fails or the list is empty.
        callback.onNewsLoaded(news);
    }
}
