/*
 * Turns xUtils string callbacks into typed results. onCache and onSuccess store the raw JSON text,
 * onError and onCancelled set a flag, and onFinished then parses the stored text. Parsing first
 * reads the error field as StatusResult: "token_expired" goes to onTokenExpired; otherwise the
 * text becomes an instance of clazz and is passed to onMSuccess. The flag is never cleared, so an
 * instance serves a single request.
 */
package com.obvera.mh.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obvera.mh.app.AppContext;
import com.obvera.mh.model.DailyResult;
import com.obvera.mh.model.StatusResult;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

public abstract class CacheHttpCallback<T> implements Callback.CacheCallback<String> {


    private static final String TAG = CacheHttpCallback.class.getSimpleName();
    private Class<T> clazz;
    private String result;
    private boolean cacheable;
    /**
     * Once set, onFinished skips parsing entirely.
     */
    private boolean failedOrCancelled;

    public CacheHttpCallback(Class<T> clazz, boolean cacheable) {
        this.clazz = clazz;
        this.cacheable = cacheable;
    }

    @Override
    public boolean onCache(String result) {
        // The cached text is kept for parsing only when cacheable is true, and the value returned
        // to xUtils reports the same choice.
        if (cacheable) {
            this.result = result;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSuccess(String result) {
        // A null body keeps any text already stored by onCache, so the cached response is the one
        // parsed.
        if (result != null)
            this.result = result;
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        failedOrCancelled = true;
        this.onMError();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        failedOrCancelled = true;
        this.onMCancelled();
    }

    @Override
    public void onFinished() {
        // Also runs after onError and onCancelled, but parses only when neither was called. A parse
        // failure is reported to analytics, not thrown.
        if (!failedOrCancelled)
            this.parseObject();
    }

    protected abstract void onMSuccess(Object obj);

    protected abstract void onMError();

    protected void onMCancelled() {
    }

    private void parseObject() {

        if (clazz == null) {
            // Thrown outside the try, so a null class escapes onFinished instead of ending in
            // onMError.
            throw new RuntimeException("clazz must not null");
        }

        Log.i(TAG, "clazz->" + clazz.getSimpleName() + " result->" + result);
        try {
            StatusResult statusResult = JSON.parseObject(result, StatusResult.class);

            if (statusResult.error.equals("token_expired")) {
                onTokenExpired();
            } else {
                // An empty daily reply, exactly {"error":"","data":[]} with no spaces, yields a
                // new DailyResult instead of being parsed.
                if (clazz == DailyResult.class && result.equals("{\"error\":\"\",\"data\":[]}")) {
                    onMSuccess(new DailyResult());
                } else {
                    onMSuccess(JSON.parseObject(result, clazz));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the try, including one thrown inside onMSuccess or onTokenExpired,
            // is reported to analytics with the target class name and ends in onMError.
            MobclickAgent.reportError(AppContext.instance(), "parse json error class => " + clazz.getSimpleName());
            onMError();
        }
    }

    protected abstract void onTokenExpired();
}
