/*
 * Sends a census report to the server on a new thread and passes the outcome to a callback on the
 * main looper. infoCensus POSTs the JSON from CensusInfo to baseUrl plus "census". It reads a 200
 * answer as JSON with a required integer code and an optional message, and turns that into a
 * StoryResponse. The Handler built in the constructor is the only way back to the main thread.
 * Each call starts its own thread, so callbacks from several calls may arrive in any order.
 */
package brarerix.miai.com.jjboomsky_story.common;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Talks to the ad server off the main thread and hands each answer back on the main thread.
 */
public class DataService {
    /** The code given to the callback when the request fails before the server answers. */
    public static final int CODE_FAILED = -1;

    private Handler mainHandler;
    private String baseUrl;

    public DataService(Context context, String baseUrl) {
        // The handler is bound to the main looper whatever thread builds the service, so callbacks
        // never run on the worker thread.
        this.mainHandler = new Handler(context.getMainLooper());
        // baseUrl must end with "/" because "census" is appended as is: a base ending in "/api/"
        // gives "/api/census", one ending in "/api" gives "/apicensus".
        this.baseUrl = baseUrl;
    }

    /**
     * 上报统计信息
     */
    public void infoCensus(final CensusInfo censusInfo, final ServiceCallback<StoryResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StoryResponse response = null;
                int code;
                String message;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "census").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(censusInfo.toJson().getBytes("UTF-8"));
                    out.close();
                    code = connection.getResponseCode();
                    message = connection.getResponseMessage();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // The \A delimiter matches only at the start of input, so next() returns
                        // the whole body; an empty body makes next() throw, which ends as
                        // CODE_FAILED.
                        Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                        JSONObject answer = new JSONObject(body.next());
                        // A missing or non-integer "code" throws and is reported as CODE_FAILED,
                        // while a missing "message" becomes an empty string.
                        response = new StoryResponse(answer.getInt("code"), answer.optString("message"));
                        // On success the server's own code and message replace the HTTP status and
                        // reason; a non-200 status keeps those and leaves response null.
                        code = response.code;
                        message = response.message;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    code = CODE_FAILED;
                    message = e.toString();
                }
                // The anonymous Runnable can capture only final variables, so the results are
                // copied into final locals first.
                final int finalCode = code;
                final String finalMessage = message;
                final StoryResponse finalResponse = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished(finalCode, finalMessage, finalResponse);
                    }
                });
            }
        }).start();
    }

    /**
     * 请求结束后在主线程回调; code 为服务器给出的结果码, 请求失败时为 HTTP 状态码或 CODE_FAILED
     */
    public class ServiceCallback<T> {
        /**
         * Does nothing unless overridden; response is non-null only when a 200 answer was parsed.
         */
        public void onFinished(int code, String message, T response) {
        }
    }

    /**
     * 服务器的回答
     */
    public static class StoryResponse {
        public final int code;
        public final String message;

        public StoryResponse(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
