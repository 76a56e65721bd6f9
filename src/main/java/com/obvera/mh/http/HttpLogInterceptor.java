/*
 * Wraps each OkHttp call. At NONE it passes the request straight through. At other levels it logs
 * the method and URL, then the response code, URL and elapsed milliseconds. Above BASIC it adds
 * both header sets, and at BODY it adds the response body. setLevel can change the level from any
 * thread and returns the interceptor for chaining.
 */
package com.obvera.mh.http;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and response to android.util.Log; how much depends on the level.
 */
public class HttpLogInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private static final String TAG = "HttpLog";
    /**
     * volatile so a level set on one thread is seen by calls running on other threads.
     */
    private volatile Level mLevel = Level.NONE;

    public HttpLogInterceptor setLevel(Level level) {
        mLevel = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read once so a single call logs at one level even if setLevel runs mid-call.
        Level level = mLevel;
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        if (level != Level.BASIC) {
            Log.d(TAG, request.headers().toString());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // The time covers the rest of the chain, including the network exchange, but not the
        // request logging above.
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + ms + "ms)");
        if (level != Level.BASIC) {
            Log.d(TAG, response.headers().toString());
        }
        if (level == Level.BODY) {
            // peekBody buffers at most 1 MiB into a separate body and leaves the response body
            // readable for the caller; longer bodies are logged cut off.
            Log.d(TAG, response.peekBody(1024 * 1024).string());
        }
        return response;
    }
}
