package com.obvera.stand.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stands in for the app's HTTP API server (base URL ".../2.1/"), the Qiniu form-upload host the app
 * sends avatars and report files to, and the firmware and APK download hosts. One server on
 * 127.0.0.1 with an ephemeral port, state in memory: accounts, codes, sessions, family members,
 * devices, uploads and report jobs, nights computed from the uploaded samples (Reports), articles,
 * feedback and versions. Verification codes cannot be sent: each goes to an outbox read with
 * lastMessage(address), as a user reads the message.
 */
public class ApiServer {

    private static final String APP_KEY = "YOUR_APP_KEY", APP_SECRET = "YOUR_APP_SECRET";
    private static final String QINIU_AK = "obvera-stand-ak";
    private static final long CODE_LIFE = 10 * 60 * 1000L, SYNC_LIFE = 3 * 24 * 3600 * 1000L;
    private static final int PAGE = 10;
    private static ApiServer sServer;
    private static int sLastPort;

    private final SecureRandom mRandom = new SecureRandom();
    private final byte[] mQiniuSecret = new byte[20];
    private HttpServer mHttp;
    private String mRoot;
    private int mNextId = 10001;
    private final Map<Integer, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Integer> mSessions = new HashMap<>();
    private final Map<String, String[]> mCodes = new HashMap<>();
    private final Map<String, List<String>> mOutbox = new HashMap<>();
    private final Set<String> mTokens = new HashSet<>();
    private final Map<String, Device> mDevices = new LinkedHashMap<>();
    private final Map<Integer, LinkedList<String>> mNotices = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, Job> mJobs = new HashMap<>();
    private final List<Article> mArticles = new ArrayList<>();
    private final List<String[]> mFeedback = new ArrayList<>();
    private final Map<String, String> mConfig = new HashMap<>();
    private BiConsumer<String, String> mIot;

    static final class User {
        int mId, mParentId, mReportType;
        // unset height, weight and birthday read back as the app's markers "0.00" and "0000-00-00"
        String mMobile = "", mEmail = "", mPassword = "", mNick = "", mAvatar = "", mSex = "-1", mHeight = "0.00",
                mHeightUnit = "0", mWeight = "0.00", mWeightUnit = "0", mBirthday = "0000-00-00", mZcUser = "", mZcPass = "",
                mThird = "", mCreated, mLanguage, mTimezone, mLongitude, mLatitude;
        boolean mInited;
        long mSyncAt;
        // night date -> sample time -> fields (Reports.B .. Reports.TYPE)
        final TreeMap<String, TreeMap<Integer, int[]>> mSamples = new TreeMap<>();
        final TreeMap<String, Reports.Night> mNights = new TreeMap<>();
    }

    static final class Device {
        String mId, mLeft = "0", mRight = "0", mRemark = "";
        int mType, mOwner, mDouble;
        long mBoundAt;
    }

    static final class Job {
        String mKey;
        int mOwner;
        boolean mFinished;
    }

    static final class Article {
        int mId, mCreated;
        String mTitle, mAuthor, mLanguage;
        final Set<Integer> mCollectors = new LinkedHashSet<>();
    }

    /**
     * Starts the stand-in (or keeps the running one), points the app at it through the obvera.*
     * settings and returns the API base URL. A restart takes the last port again when it is free,
     * so a Retrofit built earlier still reaches it.
     */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            ApiServer s = new ApiServer();
            try {
                s.mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), sLastPort), 0);
            } catch (IOException e) {
                s.mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            }
            s.mHttp.createContext("/", s::handle);
            s.mHttp.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.mHttp.start();
            sLastPort = s.mHttp.getAddress().getPort();
            s.mRoot = "http://127.0.0.1:" + sLastPort + "/";
            sServer = s;
        }
        String root = sServer.mRoot;
        System.setProperty("obvera.api.url", root + "2.1/");
        System.setProperty("obvera.firmware.url", root + "firmware/");
        System.setProperty("obvera.apk.url", root + "download/app_");
        System.setProperty("obvera.qiniu.host", root.substring(7, root.length() - 1));
        // Qiniu's upload log would go to its own host
        com.qiniu.android.collect.Config.isRecord = false;
        com.qiniu.android.collect.Config.isUpload = false;
        return root + "2.1/";
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.mHttp.stop(0);
            sServer = null;
        }
    }

    /** The last message (SMS or e-mail) sent to this mobile number or address, or null. */
    public static String lastMessage(String address) {
        synchronized (sServer) {
            List<String> box = sServer.mOutbox.get(address);
            return box == null || box.isEmpty() ? null : box.get(box.size() - 1);
        }
    }

    /** Which device's data makes this user's reports: 0 either, 1 the mattress, 2 the pillow. */
    public static int reportType(int userId) {
        synchronized (sServer) {
            return sServer.mUsers.get(userId).mReportType;
        }
    }

    /** Sets a released version: "android" (the app) or "android-anti-snore" (pillow firmware). */
    public static void setVersion(String key, String version) {
        synchronized (sServer) {
            sServer.mConfig.put(key, version);
        }
    }

    /** What the app last sent as this user's extra columns: language, timezone, longitude, latitude. */
    public static String[] extraColumns(int userId) {
        synchronized (sServer) {
            User u = sServer.mUsers.get(userId);
            return new String[]{u.mLanguage, u.mTimezone, u.mLongitude, u.mLatitude};
        }
    }

    /** The last feedback received (user id, content, contact), or null. */
    public static String[] lastFeedback() {
        synchronized (sServer) {
            return sServer.mFeedback.isEmpty() ? null : sServer.mFeedback.get(sServer.mFeedback.size() - 1);
        }
    }

    /**
     * Creates each account's IoT user (zc_username, zc_password) in the IoT cloud as well, as the
     * real server does at registration; accounts made before the call are handed over at once.
     */
    public static void linkIot(BiConsumer<String, String> addUser) {
        synchronized (sServer) {
            sServer.mIot = addUser;
            for (User u : sServer.mUsers.values()) {
                if (u.mParentId == 0) {
                    addUser.accept(u.mZcUser, u.mZcPass);
                }
            }
        }
    }

    private ApiServer() {
        mRandom.nextBytes(mQiniuSecret);
        mConfig.put("android", "2.3.1");
        mConfig.put("android-anti-snore", "PLW-V0.0.077");
        String[] en = {"Why a regular bedtime matters", "How caffeine affects your night", "Light, screens and sleep",
                "What deep sleep does for you", "Snoring: causes and help", "Naps: how long is right",
                "Exercise and sleep quality", "Your bedroom climate", "Dreams and REM sleep", "Jet lag and shift work",
                "Breathing pauses at night", "Heart rate during sleep"};
        String[] zh = {"规律作息为何重要", "咖啡因如何影响睡眠", "光线、屏幕与睡眠", "深睡对身体的作用", "打鼾的原因与改善",
                "午睡多久合适", "运动与睡眠质量", "卧室的温度与湿度", "梦与快速眼动睡眠", "时差与轮班", "夜间呼吸暂停", "睡眠中的心率"};
        int created = (int) (System.currentTimeMillis() / 1000) - 3600 * 24 * 30;
        for (int i = 0; i < en.length * 2; i++) {
            Article a = new Article();
            a.mId = i + 1;
            a.mLanguage = i % 2 == 0 ? "en" : "chinese";
            a.mTitle = (i % 2 == 0 ? en : zh)[i / 2];
            a.mAuthor = i % 2 == 0 ? "Sleep team" : "睡眠小组";
            a.mCreated = created + i * 3600;
            mArticles.add(0, a);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (this) {
                if (path.startsWith("/2.1/")) {
                    Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                    if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) {
                        p.putAll(params(new String(body, StandardCharsets.UTF_8)));
                    }
                    String session = session(ex);
                    JSONObject reply = api(path.substring(5), p, session, session == null ? null : mUsers.get(mSessions.get(session)));
                    if (reply == null) {
                        status = 404;
                        reply = fail("not_found", "no such endpoint");
                    }
                    out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/") && method.equals("POST")) {
                    JSONObject reply = new JSONObject(true);
                    status = qiniu(ctype, body, reply);
                    ex.getResponseHeaders().set("X-Reqid", hex(8));
                    out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
                } else {
                    out = download(path);
                    type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
                    if (out == null) {
                        status = 404;
                        out = new byte[0];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = ("{\"error\":\"server_error\",\"error_message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The login named by a Cookie pair (or the legacy session_id header), or null. */
    private String session(HttpExchange ex) {
        List<String> values = new ArrayList<>();
        for (String h : new String[]{"Cookie", "session_id"}) {
            String v = ex.getRequestHeaders().getFirst(h);
            if (v != null) {
                for (String part : v.split(";")) {
                    values.add(part.trim());
                    values.add(part.substring(part.indexOf('=') + 1).trim());
                }
            }
        }
        for (String v : values) {
            if (mSessions.containsKey(v)) {
                return v;
            }
        }
        return null;
    }

    private JSONObject api(String path, Map<String, String> p, String session, User me) throws Exception {
        String group = path.substring(0, path.indexOf('/') + 1);
        String what = path.substring(group.length());
        switch (path) {
            case "app-key/get-token":
                if (!APP_KEY.equals(p.get("access_key")) || !APP_SECRET.equals(p.get("secret_key"))) {
                    return fail("app_key_error", "unknown app key");
                }
                String token = hex(16);
                mTokens.add(token);
                return ok(one("token", token));
            case "user/check-mobile-exists":
                return ok(one("exists", find(p.get("mobile")) != null));
            case "user/check-email-exists":
                return ok(one("exists", find(p.get("email")) != null));
            case "user/send-mobile-code":
            case "user/send-email-code":
                return sendCode(path.contains("mobile") ? "mobile" : "email", p);
            case "user/check-mobile-code":
                return status(checkCode("mobile", p.get("mobile"), p.get("code"), p.get("type"), false));
            case "user/check-email-code":
                return status(checkCode("email", p.get("email"), p.get("code"), p.get("type"), false));
            case "user/regist-mobile":
            case "user/regist-email-with-code":
                return register(path.contains("mobile") ? "mobile" : "email", p);
            case "user/change-password-by-mobile-code":
            case "user/reset-password-by-email-for-app":
                return resetPassword(path.contains("mobile") ? "mobile" : "email", p);
            case "user/login":
                User u = find(p.get("loginname"));
                if (u == null) {
                    return fail("user_not_exists", "no such user");
                }
                if (!u.mPassword.equals(p.get("password"))) {
                    return fail("login_failed", "wrong password");
                }
                return ok(login(u));
            case "user/third-part-login":
                String third = p.get("platform") + ":" + p.get("uuid");
                User tu = null;
                for (User x : mUsers.values()) {
                    if (x.mThird.equals(third)) {
                        tu = x;
                    }
                }
                if (tu == null) {
                    tu = newUser(0);
                    tu.mThird = third;
                    tu.mNick = val(p.get("nick"));
                    tu.mAvatar = val(p.get("avatar"));
                }
                return ok(login(tu));
            case "user/logout":
                // the app's call carries no Cookie: a login is ended only when one is named
                mSessions.remove(session);
                return ok(null);
        }
        if (me == null) {
            return fail("permission_denied", "not logged in");
        }
        switch (group) {
            case "user/":
                return user(what, p, me);
            case "sub-user/":
                return subUser(what, p, me);
            case "device/":
                return device(what, p, me);
            case "article/":
                return article(what, p, me);
            case "org-config/":
                String v = mConfig.get(what.equals("get-platform-version") ? p.get("platform") : p.get("key"));
                return v == null ? fail("config_not_exists", "unknown key") : ok(one("value", v));
            case "report/":
                return report(what, p, me);
            case "report-daily/":
            case "report-weekly/":
            case "report-monthly/":
                if (path.equals("report-daily/get-sub-user-score")) {
                    return ok(scores(me, p.get("day"), p.get("type")));
                }
                User m = member(me, p.get("user_id"));
                if (m == null) {
                    return fail("permission_denied", "not a member of this account");
                }
                TreeMap<String, Reports.Night> nights = nights(m);
                JSONObject d;
                if (group.equals("report-daily/")) {
                    d = Reports.day(what, nights, p.get("day"), p.get("language"), defeat(nights.get(p.get("day"))));
                } else if (group.equals("report-weekly/")) {
                    d = Reports.range(what, nights, Reports.days(p.get("week_start"), p.get("week_end")), false);
                } else {
                    d = Reports.range(what, nights, Reports.days(p.get("month"), null), true);
                }
                return d == null ? null : ok(d);
        }
        return null;
    }

    // ---- accounts ----

    private User newUser(int parent) {
        User u = new User();
        u.mId = mNextId++;
        u.mParentId = parent;
        u.mCreated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        if (parent == 0) {
            u.mZcUser = "zc" + u.mId;
            u.mZcPass = hex(8);
            if (mIot != null) {
                mIot.accept(u.mZcUser, u.mZcPass);
            }
        }
        mUsers.put(u.mId, u);
        return u;
    }

    /** The account owner whose mobile number or e-mail address this is. */
    private User find(String name) {
        for (User u : mUsers.values()) {
            if (name != null && !name.isEmpty() && u.mParentId == 0
                    && (name.equals(u.mMobile) || name.equalsIgnoreCase(u.mEmail))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject login(User u) {
        String session = hex(16);
        mSessions.put(session, u.mId);
        JSONObject d = new JSONObject(true);
        d.put("session_id", session);
        d.put("user_id", u.mId);
        d.put("avatar", u.mAvatar);
        d.put("nick", u.mNick);
        d.put("is_inited", u.mInited);
        d.put("zc_username", u.mZcUser);
        d.put("zc_password", u.mZcPass);
        return d;
    }

    private JSONObject sendCode(String kind, Map<String, String> p) {
        String address = p.get(kind), type = p.get("type");
        if (address == null || address.isEmpty()) {
            return fail(kind + "_empty", "no " + kind);
        }
        boolean exists = find(address) != null;
        if ("regist".equals(type) && exists) {
            return fail(kind + "_exists", kind + " already registered");
        }
        if (!"regist".equals(type) && !exists) {
            return fail(kind + "_not_exists", kind + " not registered");
        }
        String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        mCodes.put(type + ":" + address, new String[]{code, String.valueOf(System.currentTimeMillis())});
        String text = "Your verification code is " + code + ". It is valid for 10 minutes.";
        mOutbox.computeIfAbsent(address, k -> new ArrayList<>()).add(text);
        System.out.println("[api stand-in] " + kind + " to " + address + ": " + text);
        return ok(null);
    }

    /** "" when the code is the last one sent for this address and purpose and still valid. */
    private String checkCode(String kind, String address, String code, String type, boolean consume) {
        String[] c = mCodes.get(type + ":" + address);
        if (c == null || !c[0].equals(code)) {
            return kind + "_verify_code_error";
        }
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFE) {
            return kind + "_verify_code_expired";
        }
        if (consume) {
            mCodes.remove(type + ":" + address);
        }
        return "";
    }

    private JSONObject register(String kind, Map<String, String> p) {
        String address = p.get(kind), password = p.get("password");
        if (find(address) != null) {
            return fail(kind + "_exists", kind + " already registered");
        }
        if (address == null || address.isEmpty() || password == null || password.isEmpty()) {
            return fail("create_user_error", "address and password are needed");
        }
        String error = checkCode(kind, address, p.get(kind.equals("mobile") ? "code" : "email_code"), "regist", true);
        if (!error.isEmpty()) {
            return fail(error, "bad code");
        }
        User u = newUser(0);
        if (kind.equals("mobile")) {
            u.mMobile = address;
        } else {
            u.mEmail = address;
        }
        u.mPassword = password;
        JSONObject d = login(u);
        d.keySet().retainAll(Arrays.asList("session_id", "user_id", "zc_username", "zc_password"));
        return ok(d);
    }

    private JSONObject resetPassword(String kind, Map<String, String> p) {
        String address = p.get(kind), password = p.get("password_new");
        User u = find(address);
        if (u == null) {
            return fail(kind + "_not_exists", kind + " not registered");
        }
        if (password == null || password.isEmpty()) {
            return fail("password_empty", "no new password");
        }
        String error = checkCode(kind, address, p.get("code"), "reset_pass", true);
        if (!error.isEmpty()) {
            return fail(error, "bad code");
        }
        u.mPassword = password;
        mSessions.values().removeIf(id -> id == u.mId);
        return ok(null);
    }

    private JSONObject user(String what, Map<String, String> p, User me) {
        switch (what) {
            case "edit":
                profile(me, p);
                me.mInited = true;
                return ok(null);
            case "get-upload-token":
            case "get-upload-file-token":
                boolean report = what.equals("get-upload-file-token");
                String bucket = report ? "obvera-report" : "obvera-avatar";
                String key = (report ? "report/" : "avatar/") + hex(12) + (report ? ".json" : ".jpg");
                JSONObject d = new JSONObject(true);
                d.put("bucket", bucket);
                d.put("token", upToken(bucket, key));
                d.put("filename", key);
                if (report) {
                    Job job = new Job();
                    job.mKey = key;
                    job.mOwner = me.mId;
                    String id = hex(8);
                    mJobs.put(id, job);
                    d.put("job_id", id);
                }
                return ok(d);
            case "update-user-extra-column":
                me.mLanguage = p.get("language");
                me.mTimezone = p.get("timezone");
                me.mLongitude = p.get("longitude");
                me.mLatitude = p.get("latitude");
                return ok(null);
            case "add-feedback":
                if (val(p.get("content")).trim().isEmpty()) {
                    return fail("content_empty", "no content");
                }
                mFeedback.add(new String[]{String.valueOf(me.mId), p.get("content"), val(p.get("contact"))});
                return ok(null);
        }
        return null;
    }

    /** Profile fields of a user or member; nick and avatar come URL-encoded once more by the app. */
    private void profile(User u, Map<String, String> p) {
        if (p.containsKey("nick")) {
            u.mNick = decode(p.get("nick"));
        }
        String avatar = decode(val(p.get("avatar")));
        if (!avatar.isEmpty()) {
            u.mAvatar = mFiles.containsKey(avatar) ? mRoot + "files/" + avatar : avatar;
        }
        u.mSex = p.containsKey("sex") ? val(p.get("sex")) : u.mSex;
        u.mHeight = p.containsKey("height") ? decimal(p.get("height")) : u.mHeight;
        u.mHeightUnit = p.containsKey("height_unit") ? val(p.get("height_unit")) : u.mHeightUnit;
        u.mWeight = p.containsKey("weight") ? decimal(p.get("weight")) : u.mWeight;
        u.mWeightUnit = p.containsKey("weight_unit") ? val(p.get("weight_unit")) : u.mWeightUnit;
        u.mBirthday = p.containsKey("birthday") ? val(p.get("birthday")).isEmpty() ? "0000-00-00" : p.get("birthday") : u.mBirthday;
    }

    /** The user with this id when it is the account itself or one of its members. */
    private User member(User me, String id) {
        User u;
        try {
            u = mUsers.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
        return u != null && (u == me || u.mParentId == me.mId) ? u : null;
    }

    private JSONObject subUser(String what, Map<String, String> p, User me) {
        switch (what) {
            case "get-list-include-self":
                JSONArray list = new JSONArray();
                for (User u : mUsers.values()) {
                    if (u == me || u.mParentId == me.mId) {
                        list.add(memberJson(u, me));
                    }
                }
                return ok(list);
            case "create":
                if (decode(val(p.get("nick"))).isEmpty()) {
                    return fail("nick_empty", "no nick");
                }
                User u = newUser(me.mId);
                profile(u, p);
                return ok(memberJson(u, me));
        }
        User u = member(me, p.get("sub_user_id"));
        if (u == null || u == me) {
            return fail("sub_user_not_exists", "no such member");
        }
        if (what.equals("modify")) {
            profile(u, p);
            return ok(null);
        }
        if (what.equals("move-out")) {
            mUsers.remove(u.mId);
            for (Device d : mDevices.values()) {
                d.mLeft = d.mLeft.equals(String.valueOf(u.mId)) ? "0" : d.mLeft;
                d.mRight = d.mRight.equals(String.valueOf(u.mId)) ? "0" : d.mRight;
            }
            return ok(null);
        }
        return null;
    }

    private JSONObject memberJson(User u, User me) {
        int type = 0;
        for (Device d : mDevices.values()) {
            if (d.mLeft.equals(String.valueOf(u.mId)) || d.mRight.equals(String.valueOf(u.mId))) {
                type |= d.mType == 1 ? 1 : 2;
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("id", u.mId);
        o.put("parent_id", String.valueOf(u.mParentId));
        o.put("nick", u.mNick);
        o.put("avatar", u.mAvatar);
        o.put("sex", u.mSex);
        o.put("height", u.mHeight);
        o.put("height_unit", u.mHeightUnit);
        o.put("weight", u.mWeight);
        o.put("weight_unit", u.mWeightUnit);
        o.put("birthday", u.mBirthday);
        o.put("username", u.mMobile.isEmpty() ? u.mEmail : u.mMobile);
        o.put("mobile", u.mMobile);
        o.put("email", u.mEmail);
        o.put("type", type);
        o.put("on_other_device", type != 0);
        o.put("time_created", u.mCreated);
        o.put("is_self", u == me);
        return o;
    }

    // ---- devices ----

    private JSONObject device(String what, Map<String, String> p, User me) {
        String id = p.get("device_id");
        Device d = mDevices.get(id);
        boolean mine = d != null && d.mOwner == me.mId;
        switch (what) {
            case "bind":
            case "force-unbind-and-bind":
                if (id == null || id.isEmpty()) {
                    return fail("device_id_empty", "no device id");
                }
                if (mine) {
                    return ok(null);
                }
                if (d != null && what.equals("bind")) {
                    return fail("device_has_bound", "bound to another account");
                }
                if (d != null) {
                    mNotices.computeIfAbsent(d.mOwner, k -> new LinkedList<>()).add(id);
                }
                Device n = new Device();
                n.mId = id;
                n.mOwner = me.mId;
                n.mType = d != null ? d.mType : "1".equals(p.get("type")) ? 1 : 2;
                n.mBoundAt = System.currentTimeMillis();
                mDevices.remove(id);
                mDevices.put(id, n);
                return ok(null);
            case "get-force-unbind-notice":
                LinkedList<String> notices = mNotices.get(me.mId);
                JSONObject o = new JSONObject(true);
                o.put("device_id", notices == null || notices.isEmpty() ? "" : notices.peek());
                o.put("is_unbind", notices != null && notices.poll() != null);
                return ok(o);
            case "get-user-device":
                JSONObject map = new JSONObject(true);
                for (Device x : mDevices.values()) {
                    if (x.mOwner == me.mId) {
                        JSONObject e = sides(x);
                        JSONObject info = new JSONObject(true);
                        info.put("remark", x.mRemark);
                        info.put("is_double", x.mDouble);
                        info.put("type", x.mType);
                        e.put("device", info);
                        map.put(x.mId, e);
                    }
                }
                return ok(map.isEmpty() ? new JSONArray() : map);
            case "get-single-device-info":
                // empty sides and an error for a device that is not this account's
                JSONObject r = ok(sides(mine ? d : new Device()));
                r.put("error", mine ? "" : "device_not_exists");
                return r;
        }
        if (!mine) {
            return fail("device_not_exists", "not a device of this account");
        }
        switch (what) {
            case "unbind":
                mDevices.remove(id);
                return ok(null);
            case "set-side":
                User u = member(me, p.get("user_id"));
                if (u == null) {
                    return fail("sub_user_not_exists", "no such member");
                }
                String uid = String.valueOf(u.mId);
                if ("left".equals(p.get("side"))) {
                    d.mLeft = uid;
                    d.mRight = d.mRight.equals(uid) ? "0" : d.mRight;
                } else if ("right".equals(p.get("side"))) {
                    d.mRight = uid;
                    d.mLeft = d.mLeft.equals(uid) ? "0" : d.mLeft;
                } else {
                    return fail("side_error", "side is left or right");
                }
                return ok(null);
            case "remove-user-from-side":
                String side = p.get("side");
                String who = "left".equals(side) ? d.mLeft : "right".equals(side) ? d.mRight : null;
                if (who == null || !who.equals(p.get("user_id"))) {
                    return fail("user_not_on_side", "the user is not on that side");
                }
                d.mLeft = "left".equals(side) ? "0" : d.mLeft;
                d.mRight = "right".equals(side) ? "0" : d.mRight;
                return ok(null);
            case "exchange-side":
                String left = d.mLeft;
                d.mLeft = d.mRight;
                d.mRight = left;
                return ok(null);
            case "set-double-device":
                d.mDouble = "1".equals(p.get("is_double")) ? 1 : 0;
                return ok(null);
            case "add-device-mark":
                d.mRemark = val(p.get("remark"));
                return ok(null);
        }
        return null;
    }

    private JSONObject sides(Device d) {
        JSONObject o = new JSONObject(true);
        for (String side : new String[]{"left", "right"}) {
            String uid = side.equals("left") ? d.mLeft : d.mRight;
            User u = mUsers.get(Integer.parseInt(uid));
            JSONObject s = new JSONObject(true);
            s.put("user_id", u == null ? "0" : uid);
            s.put("avatar", u == null ? "" : u.mAvatar);
            s.put("nick", u == null ? "" : u.mNick);
            o.put(side, s);
        }
        return o;
    }

    // ---- upload pipeline and reports ----

    private JSONObject report(String what, Map<String, String> p, User me) {
        Job job = mJobs.get(p.get("job_id"));
        switch (what) {
            case "deal-classic-data-file":
                if (job == null || job.mOwner != me.mId) {
                    return fail("job_not_exists", "no such job");
                }
                byte[] file = mFiles.get(job.mKey);
                if (file == null) {
                    return fail("file_not_exists", "the file was not uploaded");
                }
                deal(me, JSON.parseArray(new String(file, StandardCharsets.UTF_8)));
                job.mFinished = true;
                return ok(null);
            case "check-deal-classic-data-file-status":
                if (job == null || job.mOwner != me.mId) {
                    return fail("job_not_exists", "no such job");
                }
                return ok(one("is_finish", job.mFinished));
            case "update-sync-time":
                if (member(me, p.get("user_id")) == null) {
                    return fail("permission_denied", "not a member of this account");
                }
                me.mSyncAt = System.currentTimeMillis();
                return ok(null);
            case "check-user-sync-data":
                long since = me.mSyncAt;
                boolean pillow = false;
                for (Device d : mDevices.values()) {
                    if (d.mOwner == me.mId && d.mType == 2) {
                        pillow = true;
                        since = Math.max(since, d.mBoundAt);
                    }
                }
                return ok(one("is_sync", !pillow || System.currentTimeMillis() - since < SYNC_LIFE));
            case "set-user-report-type":
                User u = member(me, p.get("user_id"));
                if (u == null) {
                    return fail("permission_denied", "not a member of this account");
                }
                u.mReportType = "1".equals(p.get("type")) ? 1 : 2;
                return ok(null);
        }
        return null;
    }

    /** Files the samples of an uploaded report file under their member and night, and recomputes. */
    private void deal(User me, JSONArray reports) {
        for (int i = 0; i < reports.size(); i++) {
            JSONObject r = reports.getJSONObject(i);
            User u = member(me, r.getString("user_id"));
            JSONArray classic = r.getJSONArray("classic");
            if (u == null || classic == null) {
                continue;
            }
            Set<String> touched = new HashSet<>();
            for (int k = 0; k < classic.size(); k++) {
                JSONObject c = classic.getJSONObject(k);
                JSONObject as = c.getJSONObject("as");
                int ts = c.getIntValue("timestamp");
                Device d = mDevices.get(c.getString("device_id"));
                int[] a = {as.getIntValue("BData"), as.getIntValue("HData"), as.getIntValue("GateO"),
                        as.getIntValue("GateM"), as.getIntValue("SN_PW"), as.getIntValue("Snore"),
                        as.getIntValue("SnoreCount"), d == null ? 2 : d.mType};
                String night = Reports.nightOf(ts);
                u.mSamples.computeIfAbsent(night, x -> new TreeMap<>()).put(ts, a);
                touched.add(night);
            }
            for (String night : touched) {
                Reports.Night n = Reports.analyse(u.mSamples.get(night));
                if (n == null) {
                    u.mNights.remove(night);
                } else {
                    u.mNights.put(night, n);
                }
            }
        }
        me.mSyncAt = System.currentTimeMillis();
    }

    /** The member's nights from the report source chosen for it (all when none is chosen). */
    private static TreeMap<String, Reports.Night> nights(User m) {
        TreeMap<String, Reports.Night> nights = new TreeMap<>();
        for (Map.Entry<String, Reports.Night> e : m.mNights.entrySet()) {
            if (m.mReportType == 0 || e.getValue().mType == m.mReportType) {
                nights.put(e.getKey(), e.getValue());
            }
        }
        return nights;
    }

    /** Each member's score for the day (type 0), the week from day (1) or day's month (2). */
    private JSONArray scores(User me, String day, String type) throws Exception {
        List<String> days = "1".equals(type) ? Reports.days(day, Reports.plusDays(day, 6))
                : "2".equals(type) ? Reports.days(day.substring(0, 7), null) : Reports.days(day, day);
        JSONArray list = new JSONArray();
        for (User u : mUsers.values()) {
            if (u == me || u.mParentId == me.mId) {
                TreeMap<String, Reports.Night> nights = nights(u);
                JSONObject o = Reports.score(nights, days);
                o.put("id", u.mId);
                o.put("username", u.mMobile.isEmpty() ? u.mEmail : u.mMobile);
                o.put("avatar", u.mAvatar);
                o.put("parent_id", String.valueOf(u.mParentId));
                o.put("nick", u.mNick);
                Reports.Night n = days.size() == 1 ? nights.get(day) : null;
                o.put("defeat_percent", n == null ? -1 : defeat(n));
                o.put("report_type", u.mReportType != 0 ? u.mReportType
                        : u.mNights.isEmpty() ? 0 : u.mNights.lastEntry().getValue().mType);
                list.add(o);
            }
        }
        return list;
    }

    /** Share of all other stored nights (every account) with a lower score. */
    private int defeat(Reports.Night night) {
        int lower = 0, others = 0;
        for (User u : mUsers.values()) {
            for (Reports.Night n : u.mNights.values()) {
                if (night != null && n != night) {
                    others++;
                    lower += n.mScore < night.mScore ? 1 : 0;
                }
            }
        }
        return others == 0 ? 0 : lower * 100 / others;
    }

    // ---- articles ----

    private JSONObject article(String what, Map<String, String> p, User me) {
        if (what.equals("get-list") || what.equals("get-list-collected")) {
            List<Article> all = new ArrayList<>();
            for (Article a : mArticles) {
                if (what.equals("get-list") ? a.mLanguage.equals("chinese".equals(p.get("language")) ? "chinese" : "en")
                        : a.mCollectors.contains(me.mId)) {
                    all.add(a);
                }
            }
            int page = Math.max(1, parseInt(p.get("page"), 1));
            JSONArray list = new JSONArray();
            for (Article a : all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE))) {
                JSONObject o = new JSONObject(true);
                o.put("id", a.mId);
                o.put("title", a.mTitle);
                o.put("author", a.mAuthor);
                o.put("thumb", mRoot + "files/article/" + a.mId + ".png");
                o.put("is_my_collect", a.mCollectors.contains(me.mId) ? 1 : 0);
                o.put("collect_count", a.mCollectors.size());
                o.put("time_created", a.mCreated);
                o.put("time_updated", a.mCreated);
                list.add(o);
            }
            return ok(list);
        }
        int id = parseInt(p.get("article_id"), 0);
        Article a = id > 0 && id <= mArticles.size() ? mArticles.get(mArticles.size() - id) : null;
        if (a == null) {
            return fail("article_not_exists", "no such article");
        }
        if (what.equals("collect")) {
            a.mCollectors.add(me.mId);
            return ok(null);
        }
        if (what.equals("uncollect")) {
            a.mCollectors.remove(me.mId);
            return ok(null);
        }
        return null;
    }

    // ---- Qiniu form upload and downloads ----

    private String upToken(String bucket, String key) {
        JSONObject policy = new JSONObject(true);
        policy.put("scope", bucket + ":" + key);
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = b64(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        return QINIU_AK + ":" + b64(sign(encoded)) + ":" + encoded;
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(mQiniuSecret, "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A multipart upload: token, key and file; the token must be ours, unexpired, for this key. */
    private int qiniu(String ctype, byte[] body, JSONObject reply) throws Exception {
        Map<String, byte[]> parts = multipart(ctype, body);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        String[] t = token.split(":");
        if (t.length != 3 || !t[0].equals(QINIU_AK) || !t[1].equals(b64(sign(t[2])))) {
            reply.put("error", "bad token");
            return 401;
        }
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
        String scope = policy.getString("scope");
        if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            reply.put("error", "expired token");
            return 401;
        }
        if (key == null || !scope.endsWith(":" + key) || !parts.containsKey("file")) {
            reply.put("error", "key doesn't match with scope");
            return 403;
        }
        if (mFiles.containsKey(key)) {
            reply.put("error", "file exists");
            return 614;
        }
        mFiles.put(key, parts.get("file"));
        reply.put("key", key);
        // The reply's hash is the plain URL-safe Base64 SHA-1 of the file, unlike Qiniu, whose
        // hash for a file up to 4 MB puts a 0x16 byte before that SHA-1.
        reply.put("hash", b64(MessageDigest.getInstance("SHA-1").digest(parts.get("file"))));
        return 200;
    }

    private static Map<String, byte[]> multipart(String ctype, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (ctype == null || !ctype.contains("boundary=")) {
            return parts;
        }
        String b = ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "");
        byte[] sep = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                parts.put(name, Arrays.copyOfRange(body, head + 4, next - 2));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int k = 0; k < what.length; k++) {
                if (data[i + k] != what[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Uploaded files, article pictures, and the firmware and APK of each released version. */
    private byte[] download(String path) throws IOException {
        if (path.startsWith("/files/article/")) {
            BufferedImage img = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
            int id = parseInt(path.replaceAll("\\D", ""), 0);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 9; y++) {
                    img.setRGB(x, y, 0x203060 + id * 0x0a1408);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        }
        if (path.startsWith("/files/")) {
            return mFiles.get(path.substring(7));
        }
        String firmware = mConfig.get("android-anti-snore"), app = mConfig.get("android");
        if (path.equals("/firmware/" + firmware + ".bin")) {
            // a fixed image per version: a header, then bytes from a generator seeded by the version
            byte[] data = new byte[8192];
            new Random(firmware.hashCode()).nextBytes(data);
            byte[] head = ("OBVERA-PILLOW " + firmware + "\n").getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(head, 0, data, 0, head.length);
            return data;
        }
        if (path.equals("/download/app_" + app + ".apk")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(app.getBytes(StandardCharsets.US_ASCII));
            }
            return out.toByteArray();
        }
        return null;
    }

    // ---- helpers ----

    private static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("error", "");
        o.put("error_message", "");
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    private static JSONObject fail(String error, String message) {
        JSONObject o = new JSONObject(true);
        o.put("error", error);
        o.put("error_message", message);
        return o;
    }

    private static JSONObject status(String error) {
        return error.isEmpty() ? ok(null) : fail(error, "bad code");
    }

    private static JSONObject one(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return s == null ? "" : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String val(String s) {
        return s == null ? "" : s;
    }

    /** Heights and weights are kept as decimals with two places, as the app reads them ("170.00"). */
    private static String decimal(String s) {
        try {
            return String.format(Locale.US, "%.2f", Double.parseDouble(s));
        } catch (Exception e) {
            return "0.00";
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
