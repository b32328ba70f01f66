/*
 * Builds OkHttp requests and runs them asynchronously, handing each result to one step on the UI
 * thread. build chooses a GET or a JSON POST and adds the session headers. send enqueues the call
 * on a fresh client. A connection failure and a non-2xx response both reach reply with null, which
 * shows the generic error. A body from a successful reply is parsed and handed to the listener.
 */
package com.quanotia.cnattendance.app;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server calls of the login, leave, holiday and notice screens: the reply reaches the
 * listener on the UI thread with the progress dialog dismissed, a failure shows the usual message.
 */
public class ServerRequest {

    /**
     * Runs on the UI thread after the progress dialog is gone. Throwing JSONException here makes
     * send show the generic error dialog, so implementations can read required keys with getString
     * and similar methods.
     */
    public interface Listener {
        void onReply(JSONObject reply) throws JSONException;
    }

    // a GET without params, else a JSON POST; with a session, its username and token go as headers
    public static Request build(String url, Map<String, Object> params, SessionManager sessionManager) {
        // The Content-Type header is added even to a GET, which carries no body.
        Request.Builder builder = new Request.Builder().url(url)
                .addHeader("Content-Type", "application/json; charset=UTF-8");
        // Null params mean a GET. An empty map still makes a POST with the body "{}".
        if (params != null) {
            MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            builder.post(RequestBody.create(MEDIA_TYPE_JSON, new JSONObject(params).toString()));
        }
        if (sessionManager != null) {
            builder.addHeader("username", sessionManager.username())
                    .addHeader("accessToken", sessionManager.accessToken());
        }
        return builder.build();
    }

    public static void send(final Activity activity, final Attendance attendance, Request request, final Listener listener) {
        // A new client is built for every call, with 50-second connect and write timeouts and a
        // 70-second read timeout. The callbacks run on an OkHttp worker thread, not the UI thread.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS)
                .readTimeout(70, TimeUnit.SECONDS)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("exception", e.toString());
                reply(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full even for an error status, so it is logged before being
                // discarded.
                final String jsonData = response.body().string();
                Log.e("ResponseFromServer", jsonData);
                // Only a 2xx status passes the body on. Any other status is handled like a network
                // failure.
                reply(response.isSuccessful() ? jsonData : null);
            }

            private void reply(final String jsonData) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed on every path, before either the listener or the
                        // error dialog runs.
                        attendance.dismissProgressDialog();
                        try {
                            if (jsonData == null) {
                                // Thrown so that a missing reply and unparsable JSON share the one
                                // catch and message.
                                throw new JSONException("no reply");
                            }
                            listener.onReply(new JSONObject(jsonData));
                        } catch (JSONException e) {
                            Log.e("exception", e.toString());
                            attendance.showDialogBox("Something went wrong. Please try again");
                        }
                    }
                });
            }
        });
    }
}
