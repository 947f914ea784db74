/*
 * Each call starts its own thread, opens one connection, writes the whole body, and then parses
 * the whole answer.
 */
package com.renrimex.blockchain.model.source;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.renrimex.blockchain.apputils.Config;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to the app's server on a worker thread. The server answers
 * {"code":0,"msg":"","data":...}: code 0 calls onSuccess with data read as dataType, another code
 * onFail(code, msg), an I/O error onFail(-1, message). Callbacks run on the main thread; without
 * a callback the call is fire and forget.
 */
public class ApiClient {

    /**
     * One Gson instance is shared across all threads, which Gson supports.
     */
    private static final Gson GSON = new Gson();

    private static class Answer {
        int code;
        String msg;
        /**
         * Kept as a raw tree so it can be converted to the caller's type once the code has been
         * checked.
         */
        JsonElement data;
    }

    public static void post(final String path, final Object body, final Type dataType, final GeneralCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Answer answer;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(Config.sBaseUrl + path).openConnection();
                    // Turning output on makes the request a POST.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        // A null body serializes to the JSON text null.
                        out.write(GSON.toJson(body).getBytes("UTF-8"));
                    }
                    try (Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                        // An HTTP error status makes getInputStream throw, so the call lands in
                        // the catch with code -1.
                        answer = GSON.fromJson(in, Answer.class);
                    }
                } catch (Exception e) {
                    answer = new Answer();
                    answer.code = -1;
                    answer.msg = e.getMessage();
                }
                if (callback == null) {
                    return;
                }
                final Answer result = answer;
                // Converted here on the worker thread; with no dataType, onSuccess receives null.
                final Object data = result.code == 0 && dataType != null ? GSON.fromJson(result.data, dataType) : null;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.code == 0) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFail(result.code, result.msg);
                        }
                    }
                });
            }
        }).start();
    }
}
