package com.obvera.mh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.stand.api.ApiServer;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: a user registered and logged in on the API stand-in, with the session stored as the
 * app's own login stores it (so StartPageActivity would go on to the main screen).
 */
public final class SignedIn {
    private static final Random sRandom = new Random();

    /** Starts the API stand-in, registers a new mobile user there, stores its login; returns the user id. */
    public static int user() throws Exception {
        String api = ApiServer.start();
        String mobile = String.format("139%08d", sRandom.nextInt(100000000)), password = "secret123";
        post(api + "user/send-mobile-code", "mobile=" + mobile + "&type=regist");
        Matcher code = Pattern.compile("\\d{6}").matcher(ApiServer.lastMessage(mobile));
        assertTrue(code.find());
        post(api + "user/regist-mobile", "mobile=" + mobile + "&password=" + password + "&code=" + code.group());
        LoginResult.Data data = post(api + "user/login", "loginname=" + mobile + "&password=" + password)
                .getObject("data", LoginResult.Data.class);
        SpUtils.put("is_not_first_launch", true);
        SpUtils.put("session_ID", data.session_id);
        MUtil.saveUserData(data, mobile, password);
        return data.user_id;
    }

    /** A call to the stand-in with the stored login, as the app makes it; the reply's JSON. */
    public static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        if (MUtil.getSession() != null) {
            c.setRequestProperty("Cookie", MUtil.getSession());
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return JSON.parseObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Uploads nights of samples (the JSON array the app's sync writes) as the app's upload does, with
     * the stored login: an upload token, the Qiniu-form upload, then the stand-in's processing.
     */
    public static void uploadNights(String api, String nights) throws Exception {
        JSONObject upload = post(api + "user/get-upload-file-token", "type=2").getJSONObject("data");
        UploadManager qiniu = new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{System.getProperty("obvera.qiniu.host")})).build());
        assertTrue(qiniu.syncPut(nights.getBytes(StandardCharsets.UTF_8), upload.getString("filename"),
                upload.getString("token"), null).isOK());
        assertEquals("", post(api + "report/deal-classic-data-file", "job_id=" + upload.getString("job_id")).getString("error"));
    }

    /** The text of a view in the row a list shows at this position (headers counted). */
    public static String text(RecyclerView list, int position, int viewId) {
        return ((TextView) row(list, position).findViewById(viewId)).getText().toString();
    }

    /** The row a list shows at this position (headers counted). */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Idles the main looper until the condition holds, for at most 15 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }
}
