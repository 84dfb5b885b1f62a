package com.quavidex.btxinsmart.cloudhttp;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.bean.ServerRequestResult;
import com.quavidex.btxinsmart.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * The shared part of the requests to the app's cloud server: JSON over HTTP through the
 * application's Volley queue, answers posted to the caller's Handler as messages whose data Bundle
 * carries the parsed result. The server address is read from {@link Constants#getServerUrl()} on
 * every request.
 */
final class CloudRequest {

    static final String TAG = "cloudhttp";
    static final Gson GSON = new Gson();

    /** A JSON answer the caller turns into its messages. */
    interface Answer {
        void onAnswer(JSONObject json);

        void onFailure();
    }

    private CloudRequest() {
    }

    /** Posts a JSON body to path (which starts with "/"). */
    static void post(String path, JSONObject body, Answer answer) throws JSONException {
        send(Request.Method.POST, Constants.getServerUrl() + path, body, answer);
    }

    /**
     * Gets path with the given query parameters, given as name, value, name, value, ...
     */
    static void get(String path, Answer answer, Object... params) throws JSONException {
        StringBuilder url = new StringBuilder(Constants.getServerUrl()).append(path);
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&')
                    .append(Uri.encode(String.valueOf(params[i])))
                    .append('=')
                    .append(Uri.encode(String.valueOf(params[i + 1])));
        }
        send(Request.Method.GET, url.toString(), null, answer);
    }

    private static void send(int method, final String url, JSONObject body, final Answer answer)
            throws JSONException {
        Log.i(TAG, (method == Request.Method.POST ? "POST " : "GET ") + url);
        JsonObjectRequest request = new JsonObjectRequest(method, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            answer.onAnswer(response);
                        } catch (JsonParseException e) {
                            Log.e(TAG, "bad answer from " + url + ": " + e);
                            answer.onFailure();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "request failed: " + url + ": " + error);
                        answer.onFailure();
                    }
                });
        // Every answer depends on the server's current state, so none is cached.
        request.setShouldCache(false);
        CSmartApplication.getInstance().addToRequestQueue(request, TAG);
    }

    static ServerRequestResult toResult(JSONObject json) {
        return GSON.fromJson(json.toString(), ServerRequestResult.class);
    }

    /** Sends what to handler with data (null for none). */
    static void reply(Handler handler, int what, Bundle data) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    /** Sends what with the Bundle key "result" holding result (left out when null). */
    static void replyResult(Handler handler, int what, ServerRequestResult result) {
        Bundle data = new Bundle();
        if (result != null) {
            data.putSerializable("result", result);
        }
        reply(handler, what, data);
    }

    /**
     * An answer for the account requests: ret 0 posts success with the result, anything else posts
     * failure with the result (so the screen can show its msg), and no answer posts failure
     * without one.
     */
    static Answer accountAnswer(final Handler handler, final int success, final int failure) {
        return new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                ServerRequestResult result = toResult(json);
                replyResult(handler, result.getRet() == 0 ? success : failure, result);
            }

            @Override
            public void onFailure() {
                replyResult(handler, failure, null);
            }
        };
    }

    /**
     * An answer for a page of a list: {"ret":0, "total_count":n, "current_page":p, field:[...]}.
     * Success posts the items (parsed as type, an ArrayList) under key, with "pager" = the page
     * and "count" = the total (both 0 for an unpaged list, such as the tags); anything else posts
     * failure with no data.
     */
    static Answer pageAnswer(final Handler handler, final int success, final int failure,
                             final String field, final Type type, final String key) {
        return new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                JSONArray items = json.optJSONArray(field);
                if (json.optInt("ret", -1) != 0 || items == null) {
                    onFailure();
                    return;
                }
                Serializable list = GSON.fromJson(items.toString(), type);
                Bundle data = new Bundle();
                data.putSerializable(key, list);
                data.putInt("pager", json.optInt("current_page"));
                data.putInt("count", json.optInt("total_count"));
                reply(handler, success, data);
            }

            @Override
            public void onFailure() {
                reply(handler, failure, null);
            }
        };
    }
}
