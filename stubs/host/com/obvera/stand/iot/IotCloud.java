/*
 * A login over the login socket looks up the user's md5 key and checks the name inside the
 * encrypted body. On success it adds a Session with a random token, HTTP uid and API key, and
 * replies with these plus the push port. The long connection must then present that token; its
 * Conn is kept on the Session until that socket ends. HTTP calls find their Session by the uid and
 * key headers, so every call except the error file needs a login first. Changes reported through
 * deviceOnline, post and otaPost reach each long connection of the device owner's sessions except
 * the one passed in, and each accepted socket is served on its own daemon thread.
 */
package com.obvera.stand.iot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the IoT cloud the bundled SDK (com.ralvitra.sdk) talks to, on 127.0.0.1:
 * its HTTP API (error-code file, device list, firmware versions, bind, unbind, logout), the TCP
 * login server and the long connection. Frames: AA BB cmd Lp checksum Lb(2) params
 * AES/CBC/PKCS5Padding(seq(2) + data), key and IV the two halves of the md5 hex of the user's
 * password. On the long connection it answers query and opt for the user's mattresses, runs
 * upgrades, answers heartbeats and pushes post, online, offline and otaPost. State is in memory.
 */
public class IotCloud {

    public static final int E_USER = 10001, E_PASSWORD = 10002, E_AUTH = 10003, E_DEVICE = 10004,
            E_OFFLINE = 10005, E_PIN = 10006, E_VALUE = 10007, E_BOUND = 10151;
    private static final String ERRORS = "10001=No such user\n10002=Wrong password\n10003=Not logged in\n"
            + "10004=No such device\n10005=Device offline\n10006=Wrong device pin\n10007=Bad value\n"
            + "10151=Device already bound\n";
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final int HEARTBEAT_SECONDS = 30;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, String> mKeys = new HashMap<>();
    private final Map<String, String> mOwners = new HashMap<>();
    private final Map<String, Long> mBindTimes = new HashMap<>();
    private final Map<String, String> mModels = new HashMap<>();
    private final Map<String, WifiMattress> mDevices = new LinkedHashMap<>();
    private final List<Session> mSessions = new ArrayList<>();
    private String mFirmware;
    private int mPushSequence = -1;
    private HttpServer mHttp;
    private ServerSocket mLogin;
    private ServerSocket mPush;

    /** Starts the three servers and points the SDK's address settings at them. */
    public IotCloud start() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        mHttp.createContext("/", this::serveHttp);
        mHttp.start();
        mLogin = new ServerSocket(0, 50, LOOPBACK);
        mPush = new ServerSocket(0, 50, LOOPBACK);
        accept(mLogin, true);
        accept(mPush, false);
        System.setProperty("obvera.sdk.server", "127.0.0.1:" + mLogin.getLocalPort());
        System.setProperty("obvera.sdk.push", "http://127.0.0.1:" + mHttp.getAddress().getPort());
        return this;
    }

    public void stop() {
        mHttp.stop(0);
        close(mLogin);
        close(mPush);
        synchronized (this) {
            for (Session session : mSessions) {
                close(session.mConn != null ? session.mConn.mSocket : null);
            }
            mSessions.clear();
        }
    }

    public synchronized void addUser(String name, String password) {
        mKeys.put(name, md5Hex(password));
    }

    public synchronized void bind(String user, String deviceId) {
        mOwners.put(deviceId, user);
        mBindTimes.put(deviceId, System.currentTimeMillis());
    }

    public synchronized String ownerOf(String deviceId) {
        return mOwners.get(deviceId);
    }

    /** The model string the device list gives this device, instead of the mattress's own. */
    public synchronized void setModel(String deviceId, String model) {
        mModels.put(deviceId, model);
    }

    /** The sequence of the first frame out on the next push connection, instead of a random one. */
    public synchronized void startPushSequenceAt(int seq) {
        mPushSequence = seq;
    }

    /** The newest firmware for the mattress; devices on another version are offered it. */
    public synchronized void publishFirmware(String version) {
        mFirmware = version;
    }

    // ---- from the mattresses

    void deviceOnline(WifiMattress device, boolean online) {
        synchronized (this) {
            mDevices.put(device.getId(), device);
        }
        JSONObject push = new JSONObject();
        push.put("cmd", online ? "online" : "offline");
        push.put("did", device.getId());
        push(device.getId(), push, null);
    }

    void post(String deviceId, JSONObject as, Conn except) {
        JSONObject push = new JSONObject();
        push.put("cmd", "post");
        push.put("from", deviceId);
        push.put("as", as);
        push(deviceId, push, except);
    }

    void otaPost(String deviceId, int status, int percent, String version) {
        JSONObject push = new JSONObject();
        push.put("cmd", "otaPost");
        push.put("from", deviceId);
        push.put("status", status);
        push.put("percent", percent);
        push.put("type", 1);
        push.put("version", version);
        push(deviceId, push, null);
    }

    private void push(String deviceId, JSONObject json, Conn except) {
        List<Conn> targets = new ArrayList<>();
        synchronized (this) {
            for (Session session : mSessions) {
                if (session.mUser.equals(mOwners.get(deviceId)) && session.mConn != null && session.mConn != except) {
                    targets.add(session.mConn);
                }
            }
        }
        for (Conn conn : targets) {
            conn.sendJson(json);
        }
    }

    // ---- HTTP API

    private void serveHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] bodyIn = readAll(exchange.getRequestBody());
        Matcher m;
        if ((m = Pattern.compile("/v2\\.0/app/error/\\w+/(\\w+)/file").matcher(path)).matches()) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=cloudwindow_" + m.group(1) + ".properties");
            send(exchange, 200, ERRORS.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Session session = authorize(exchange);
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        synchronized (this) {
            if (session == null) {
                reply.put("code", E_AUTH);
            } else if (path.equals("/v2.0/app/devices")) {
                JSONArray devs = new JSONArray();
                for (WifiMattress device : mDevices.values()) {
                    if (session.mUser.equals(mOwners.get(device.getId()))) {
                        JSONObject dev = new JSONObject(new LinkedHashMap<String, Object>());
                        dev.put("did", device.getId());
                        dev.put("name", device.getName());
                        dev.put("online", device.isOnline() ? 1 : 0);
                        dev.put("model", mModels.getOrDefault(device.getId(), WifiMattress.MODEL));
                        dev.put("lanPin", device.getLanPin());
                        dev.put("bindTime", String.valueOf(mBindTimes.get(device.getId())));
                        devs.add(dev);
                    }
                }
                reply.put("devs", devs);
            } else if (path.equals("/v2.0/app/devices/version")) {
                JSONArray data = new JSONArray();
                for (WifiMattress device : mDevices.values()) {
                    if (session.mUser.equals(mOwners.get(device.getId()))) {
                        data.add(version(device));
                    }
                }
                reply.put("data", data);
            } else if ((m = Pattern.compile("/v2\\.0/app/device/version/(.+)").matcher(path)).matches()) {
                WifiMattress device = owned(session, m.group(1));
                if (device == null) {
                    reply.put("code", E_DEVICE);
                } else {
                    reply.put("device", version(device));
                }
            } else if ((m = Pattern.compile("/v2\\.0/app/bind/(.+)").matcher(path)).matches()) {
                reply.put("code", bind(session, m.group(1), JSON.parseObject(new String(bodyIn, StandardCharsets.UTF_8))));
            } else if ((m = Pattern.compile("/v2\\.0/app/unbind/(.+)").matcher(path)).matches()) {
                if (owned(session, m.group(1)) == null) {
                    reply.put("code", E_DEVICE);
                } else {
                    mOwners.remove(m.group(1));
                }
            } else if (path.equals("/v2.0/" + session.mPlatform + "/user/logout")) {
                mSessions.remove(session);
            } else {
                send(exchange, 404, new byte[0]);
                return;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(exchange, 200, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** The SDK signs each request with its uid header and key = md5(apiKey + ts). */
    private synchronized Session authorize(HttpExchange exchange) {
        String uid = exchange.getRequestHeaders().getFirst("uid");
        String ts = exchange.getRequestHeaders().getFirst("ts");
        String key = exchange.getRequestHeaders().getFirst("key");
        for (Session session : mSessions) {
            if (session.mHttpUid.equals(uid) && md5Hex(session.mApiKey + ts).equals(key)) {
                return session;
            }
        }
        return null;
    }

    private WifiMattress owned(Session session, String deviceId) {
        return session.mUser.equals(mOwners.get(deviceId)) ? mDevices.get(deviceId) : null;
    }

    /** The pin is the hex AES of the timestamp under the device pin's second half (key and IV). */
    private int bind(Session session, String deviceId, JSONObject body) {
        WifiMattress device = mDevices.get(deviceId);
        if (device == null || body == null) {
            return E_DEVICE;
        }
        if (mOwners.containsKey(deviceId)) {
            return E_BOUND;
        }
        String half = device.getPin().substring(16);
        byte[] clear = aes(Cipher.DECRYPT_MODE, fromHex(body.getString("pin")), half + half);
        if (clear == null || !new String(clear, StandardCharsets.UTF_8).equals(body.getString("timestamp"))) {
            return E_PIN;
        }
        bind(session.mUser, deviceId);
        return 0;
    }

    private JSONObject version(WifiMattress device) {
        JSONObject version = new JSONObject();
        version.put("did", device.getId());
        version.put("otaType", 1);
        version.put("ver", device.getVersion());
        if (mFirmware != null && !mFirmware.equals(device.getVersion())) {
            version.put("newVer", mFirmware);
            version.put("info", "Firmware " + mFirmware);
        }
        version.put("ts", String.valueOf(System.currentTimeMillis()));
        version.put("cancel", 0);
        return version;
    }

    // ---- TCP: login server and long connection

    private void accept(ServerSocket server, boolean login) {
        thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    thread(() -> {
                        if (login) {
                            serveLogin(socket);
                        } else {
                            serveLongConnection(socket);
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private void serveLogin(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Frame frame = Frame.read(in);
            if (frame == null || frame.mCmd != 0x09 || frame.mParams.length < 4) {
                return;
            }
            String user = new String(frame.mParams, 3, frame.mParams.length - 3, StandardCharsets.UTF_8);
            int platform = (frame.mParams[1] & 0xFF) << 8 | frame.mParams[2] & 0xFF;
            String key;
            synchronized (this) {
                key = mKeys.get(user);
            }
            // plain body: seq(2), name length, name, then fixed flags
            byte[] plain = key == null ? null : frame.open(key);
            int code = key == null ? E_USER : 0;
            if (code == 0 && (plain == null || plain.length < 3 || plain.length < 3 + (plain[2] & 0xFF)
                    || !user.equals(new String(plain, 3, plain[2] & 0xFF, StandardCharsets.UTF_8)))) {
                code = E_PASSWORD;
            }
            OutputStream out = socket.getOutputStream();
            if (code != 0) {
                out.write(Frame.build(0x0B, new byte[]{(byte) (code >> 8), (byte) code}, null, null, 0));
                return;
            }
            Session session = new Session(user, key, platform);
            synchronized (this) {
                mSessions.add(session);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(new byte[2]);
            body.write(session.mToken.getBytes(StandardCharsets.US_ASCII));
            body.write(session.mHttpUid.getBytes(StandardCharsets.US_ASCII));
            body.write(session.mApiKey.getBytes(StandardCharsets.US_ASCII));
            body.write(LOOPBACK.getAddress());
            body.write(mPush.getLocalPort() >> 8);
            body.write(mPush.getLocalPort());
            out.write(Frame.build(0x0B, new byte[2], body.toByteArray(), key, RANDOM.nextInt(10000)));
            // the SDK closes the login connection once it has the reply
            socket.setSoTimeout(15000);
            while (in.read() >= 0) {
            }
        } catch (IOException e) {
            // connection gone
        } finally {
            close(socket);
        }
    }

    private void serveLongConnection(Socket socket) {
        Session session = null;
        Conn conn = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Frame frame = Frame.read(in);
            if (frame == null || frame.mCmd != 0x0A) {
                return;
            }
            String token = new String(frame.mParams, StandardCharsets.US_ASCII);
            synchronized (this) {
                for (Session each : mSessions) {
                    if (each.mToken.equals(token)) {
                        session = each;
                    }
                }
            }
            byte[] plain = session == null ? null : frame.open(session.mKey);
            if (plain == null) {
                socket.getOutputStream().write(Frame.build(0x0B, new byte[]{E_AUTH >> 8, (byte) E_AUTH}, null, null, 0));
                return;
            }
            conn = new Conn(socket, session.mKey);
            synchronized (this) {
                conn.mSeqOut = mPushSequence >= 0 ? mPushSequence - 1 : conn.mSeqOut;
            }
            conn.accept(plain);
            conn.send(0x0B, new byte[2], new byte[]{0, 0, 0, HEARTBEAT_SECONDS});
            synchronized (this) {
                session.mConn = conn;
            }
            while ((frame = Frame.read(in)) != null) {
                if (frame.mCmd == 0x01) {
                    conn.heartbeat();
                    continue;
                }
                plain = frame.open(session.mKey);
                if (plain != null && conn.accept(plain) && frame.mCmd == 0x11 && plain.length > 2) {
                    handle(session, conn, JSON.parseObject(new String(plain, 2, plain.length - 2, StandardCharsets.UTF_8)));
                }
            }
        } catch (Exception e) {
            // connection gone or a broken message
        } finally {
            if (session != null) {
                synchronized (this) {
                    if (session.mConn == conn) {
                        session.mConn = null;
                    }
                }
            }
            close(socket);
        }
    }

    /** query, opt and upgrade from the app; replies carry the request's mid. */
    private void handle(Session session, Conn conn, JSONObject message) {
        String cmd = message.getString("cmd");
        String deviceId = message.getString("to");
        WifiMattress device;
        String firmware;
        synchronized (this) {
            device = owned(session, deviceId);
            firmware = mFirmware;
        }
        JSONObject reply = new JSONObject();
        reply.put("mid", message.getString("mid"));
        if (device == null) {
            reply.put("code", E_DEVICE);
        } else if (!device.isOnline()) {
            reply.put("code", E_OFFLINE);
        } else if ("query".equals(cmd)) {
            reply.put("from", deviceId);
            reply.put("as", device.status());
        } else if ("opt".equals(cmd)) {
            JSONObject done = device.operate(message.getJSONObject("as"));
            if (done == null) {
                reply.put("code", E_VALUE);
            } else {
                reply.put("from", deviceId);
                reply.put("as", done);
                post(deviceId, done, conn);
            }
        } else if ("upgrade".equals(cmd)) {
            if (firmware != null && !firmware.equals(device.getVersion())) {
                device.upgrade(firmware);
            }
            return;
        } else {
            return;
        }
        conn.sendJson(reply);
    }

    // ---- helpers

    static final class Session {
        final String mUser;
        final String mKey;
        final int mPlatform;
        final String mToken = randomHex(32);
        final String mHttpUid;
        final String mApiKey = randomHex(32);
        Conn mConn;

        Session(String user, String key, int platform) {
            mUser = user;
            mKey = key;
            mPlatform = platform;
            mHttpUid = md5Hex("user:" + user);
        }
    }

    /** One long connection: frames out with a rising sequence, one write each. */
    static final class Conn {
        final Socket mSocket;
        private final String mKey;
        private int mSeqOut = RANDOM.nextInt(10000);
        private int mSeqIn = -1;

        Conn(Socket socket, String key) {
            mSocket = socket;
            mKey = key;
        }

        /** Same rule as the SDK: the first sequence is taken, then only the next or the one after. */
        synchronized boolean accept(byte[] plain) {
            int seq = (plain[0] & 0xFF) << 8 | plain[1] & 0xFF;
            int step = (seq - mSeqIn) & 0xFFFF;
            if (mSeqIn >= 0 && step != 1 && step != 2) {
                return false;
            }
            mSeqIn = seq;
            return true;
        }

        synchronized void send(int cmd, byte[] params, byte[] data) {
            mSeqOut = (mSeqOut + 1) & 0xFFFF;
            write(Frame.build(cmd, params, data, mKey, mSeqOut));
        }

        /** The SDK reads a pushed message's JSON from the params section (at most 255 bytes). */
        void sendJson(JSONObject json) {
            byte[] text = json.toJSONString().getBytes(StandardCharsets.UTF_8);
            if (text.length > 255) {
                throw new IllegalStateException("message too long for one frame: " + json);
            }
            send(0x11, text, new byte[0]);
        }

        synchronized void heartbeat() {
            write(new byte[]{(byte) 0xAA, (byte) 0xBB, 0x02, 0, 0, 0, 0});
        }

        private void write(byte[] bytes) {
            try {
                mSocket.getOutputStream().write(bytes);
            } catch (IOException e) {
                close(mSocket);
            }
        }
    }

    static final class Frame {
        int mCmd;
        byte[] mParams = new byte[0];
        byte[] mBody = new byte[0];
        int mChecksum;

        /** Null at the end of the stream; the SDK's bare heartbeat AA BB 01 comes back as cmd 1. */
        static Frame read(DataInputStream in) throws IOException {
            int previous = 0;
            int b;
            while ((b = in.read()) >= 0 && !(previous == 0xAA && b == 0xBB)) {
                previous = b;
            }
            if (b < 0) {
                return null;
            }
            Frame frame = new Frame();
            frame.mCmd = in.readUnsignedByte();
            if (frame.mCmd == 0x01) {
                return frame;
            }
            frame.mParams = new byte[in.readUnsignedByte()];
            frame.mChecksum = in.readUnsignedByte();
            frame.mBody = new byte[in.readUnsignedShort()];
            in.readFully(frame.mParams);
            in.readFully(frame.mBody);
            return frame;
        }

        /** The plain body (sequence first), or null when it does not decrypt or add up. */
        byte[] open(String key) {
            byte[] plain = aes(Cipher.DECRYPT_MODE, mBody, key);
            if (plain == null || plain.length < 2
                    || ((mBody.length >> 8 & 0xFF) + (mBody.length & 0xFF) + sum(mParams) + sum(plain) & 0xFF) != mChecksum) {
                return null;
            }
            return plain;
        }

        static byte[] build(int cmd, byte[] params, byte[] data, String key, int seq) {
            byte[] plain = new byte[0];
            byte[] body = new byte[0];
            if (data != null) {
                plain = new byte[data.length + 2];
                plain[0] = (byte) (seq >> 8);
                plain[1] = (byte) seq;
                System.arraycopy(data, 0, plain, 2, data.length);
                body = aes(Cipher.ENCRYPT_MODE, plain, key);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0xAA);
            out.write(0xBB);
            out.write(cmd);
            out.write(params.length);
            out.write(((body.length >> 8) + (body.length & 0xFF) + sum(params) + sum(plain)) & 0xFF);
            out.write(body.length >> 8);
            out.write(body.length);
            out.write(params, 0, params.length);
            out.write(body, 0, body.length);
            return out.toByteArray();
        }

        private static int sum(byte[] bytes) {
            int sum = 0;
            for (byte b : bytes) {
                sum += b & 0xFF;
            }
            return sum;
        }
    }

    /** AES/CBC/PKCS5Padding, key = first 16 characters, IV = last 16; null when it fails. */
    static byte[] aes(int mode, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(key.substring(16, 32).getBytes(StandardCharsets.US_ASCII)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int length) {
        byte[] bytes = new byte[length / 2];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex == null ? 0 : hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static void thread(Runnable runnable) {
        Thread thread = new Thread(runnable, "IotCloud");
        thread.setDaemon(true);
        thread.start();
    }

    static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
