package com.obvera.stand.iot;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Wi-Fi sleep mattress the app reaches through the SDK, on 127.0.0.1 (the SDK's
 * broadcast setting obvera.sdk.broadcast points its 255.255.255.255 / 234.x.x.x sends here; the
 * ports stay). In Wi-Fi setup it decodes the SDK's length-coded UDP stream on 7683 (phone address
 * and port, Wi-Fi password, SSID, xor), joins the network, comes online in the IoT cloud and
 * calls the phone back with addOK and its 32-character pin. On the network it answers the binary
 * LAN search on 7680 and keeps the attributes the cloud queries and sets: 120 bed (1 single,
 * 2 double), 105 light level 1-3, 106 light 0/1, 109-116 live heart, breath, movement and
 * presence (left/right), 122 UTC offset in seconds, 124 sleepers 1/2; it reports changes and
 * firmware upgrades through the cloud.
 */
public class WifiMattress {

    public static final String MODEL = "OBVSLPMAT1";
    private static final int SEARCH_PORT = 7680;
    private static final int SETUP_PORT = 7683;

    private final IotCloud mCloud;
    private final String mId;
    private final String mPin = IotCloud.randomHex(32);
    private final String mLanPin = IotCloud.randomHex(16);
    private final Map<String, String> mAttrs = new LinkedHashMap<>();
    private String mVersion = "1.0.0";
    private String mSsid;
    private String mPassword;
    private volatile boolean mJoined;
    private volatile boolean mOnline;
    private DatagramSocket mSearch;
    private DatagramSocket mSetup;

    public WifiMattress(IotCloud cloud, String deviceId) {
        mCloud = cloud;
        mId = deviceId;
        String[] defaults = {"120", "2", "105", "2", "106", "0", "109", "0", "110", "0", "111", "0",
                "112", "0", "113", "0", "114", "0", "115", "0", "116", "0", "122", "0", "124", "2"};
        for (int i = 0; i < defaults.length; i += 2) {
            mAttrs.put(defaults[i], defaults[i + 1]);
        }
    }

    /** The home network it can join; without one it joins whatever it is given. */
    public WifiMattress network(String ssid, String password) {
        mSsid = ssid;
        mPassword = password;
        return this;
    }

    /** joined: already on Wi-Fi and online in the cloud; otherwise in Wi-Fi setup. */
    public WifiMattress start(boolean joined) throws IOException {
        // A loopback address of its own, so that runs side by side on one machine keep to their own
        // mattress on the SDK's fixed ports.
        InetAddress host = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) (2 + new java.util.Random().nextInt(250))});
        System.setProperty("obvera.sdk.broadcast", host.getHostAddress());
        mSearch = new DatagramSocket(new InetSocketAddress(host, SEARCH_PORT));
        mSetup = new DatagramSocket(new InetSocketAddress(host, SETUP_PORT));
        IotCloud.thread(this::serveSearch);
        IotCloud.thread(this::serveSetup);
        if (joined) {
            mJoined = true;
            setOnline(true);
        }
        return this;
    }

    public void stop() {
        IotCloud.close(mSearch);
        IotCloud.close(mSetup);
    }

    public void setOnline(boolean online) {
        mOnline = online;
        mCloud.deviceOnline(this, online);
    }

    /** New readings or a change made on the mattress itself, as aid/value pairs: sent to the cloud. */
    public void report(String... aidValues) {
        JSONObject as = new JSONObject(new LinkedHashMap<String, Object>());
        synchronized (this) {
            for (int i = 0; i + 1 < aidValues.length; i += 2) {
                mAttrs.put(aidValues[i], aidValues[i + 1]);
                as.put(aidValues[i], aidValues[i + 1]);
            }
        }
        mCloud.post(mId, as, null);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return "Mattress";
    }

    public String getPin() {
        return mPin;
    }

    public String getLanPin() {
        return mLanPin;
    }

    public synchronized String getVersion() {
        return mVersion;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public synchronized String get(String aid) {
        return mAttrs.get(aid);
    }

    synchronized JSONObject status() {
        return new JSONObject(new LinkedHashMap<String, Object>(mAttrs));
    }

    /** Sets the writable attributes; null (nothing set) when any pair is not one of them. */
    synchronized JSONObject operate(JSONObject as) {
        for (String aid : as.keySet()) {
            String value = as.getString(aid);
            boolean valid = "105".equals(aid) ? value.matches("[123]")
                    : "106".equals(aid) ? value.matches("[01]")
                    : "124".equals(aid) ? value.matches("[12]")
                    : "122".equals(aid) && value.matches("-?\\d{1,5}");
            if (!valid) {
                return null;
            }
        }
        JSONObject done = new JSONObject(new LinkedHashMap<String, Object>());
        for (String aid : as.keySet()) {
            mAttrs.put(aid, as.getString(aid));
            done.put(aid, as.getString(aid));
        }
        return done;
    }

    /** Download, then install, reporting progress; the new version runs at 100 %. */
    void upgrade(String version) {
        IotCloud.thread(() -> {
            int[][] steps = {{1, 0}, {2, 30}, {3, 50}, {5, 60}, {6, 80}, {7, 100}};
            for (int[] step : steps) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                if (step[1] == 100) {
                    synchronized (this) {
                        mVersion = version;
                    }
                }
                mCloud.otaPost(mId, step[0], step[1], version);
            }
        });
    }

    /** Binary search AA BB 06 …: answered with id, model, binary protocol, cloud control, not in setup. */
    private void serveSearch() {
        byte[] buffer = new byte[512];
        while (!mSearch.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mSearch.receive(packet);
                int end = 7 + (buffer[3] & 0xFF);
                if (!mJoined || packet.getLength() < end || (buffer[0] & 0xFF) != 0xAA || (buffer[1] & 0xFF) != 0xBB
                        || buffer[2] != 0x06 || (sum(buffer, 5, end) & 0xFF) != (buffer[4] & 0xFF)) {
                    continue;
                }
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                data.write(mId.length());
                data.write(mId.getBytes(StandardCharsets.US_ASCII));
                data.write(MODEL.length());
                data.write(MODEL.getBytes(StandardCharsets.US_ASCII));
                data.write(new byte[]{1, 2, 0});
                byte[] reply = data.toByteArray();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(new byte[]{(byte) 0xAA, (byte) 0xBB, 0x0B, (byte) reply.length,
                        (byte) sum(reply, 0, reply.length), 0, 0});
                frame.write(reply);
                mSearch.send(new DatagramPacket(frame.toByteArray(), frame.size(), packet.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        }
    }

    /**
     * Each value goes out as three packet lengths after three empty packets: i (+64 when the value
     * is over 128), the value (+128 when under 128), and ((first ^ second) & 127) | 128; i = 1
     * carries the payload length, i = k + 2 the payload's byte k.
     */
    private void serveSetup() {
        byte[] buffer = new byte[512];
        List<Integer> values = null;
        int[] lengths = new int[3];
        int k = 0;
        while (!mSetup.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mSetup.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (mJoined) {
                continue;
            }
            if (packet.getLength() == 0) {
                values = new ArrayList<>();
                k = 0;
                continue;
            }
            if (values == null) {
                continue;
            }
            lengths[k++] = packet.getLength();
            if (k < 3) {
                continue;
            }
            k = 0;
            boolean high = lengths[0] > 64;
            if (lengths[2] != (((lengths[0] ^ lengths[1]) & 127) | 128)
                    || (high ? lengths[0] - 64 : lengths[0]) != values.size() + 1) {
                values = null;
                continue;
            }
            values.add(high ? lengths[1] : lengths[1] - 128);
            if (values.size() > 1 && values.size() == values.get(0) + 1) {
                join(values.subList(1, values.size()), packet.getAddress());
                values = null;
            }
        }
    }

    /** Payload: phone IPv4 (4), port (2), password, 0, SSID, xor of all before. */
    private void join(List<Integer> p, InetAddress sender) {
        int n = p.size();
        int xor = 0;
        for (int i = 0; i < n - 1; i++) {
            xor ^= p.get(i);
        }
        // 0 and 128 have the same length code, so a 0 may stand for 128: the checksum can only
        // differ in that bit
        if (n < 8 || ((xor ^ p.get(n - 1)) & 0x7F) != 0) {
            return;
        }
        String host = p.get(0) + "." + p.get(1) + "." + p.get(2) + "." + p.get(3);
        if ("0.0.0.0".equals(host)) {
            host = sender.getHostAddress();
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int i = 6; i < n - 1; i++) {
            text.write(p.get(i));
        }
        String[] passwordAndSsid = new String(text.toByteArray(), StandardCharsets.UTF_8).split("\u0000");
        if (passwordAndSsid.length < 2 || mSsid != null
                && !(mSsid.equals(passwordAndSsid[1]) && mPassword.equals(passwordAndSsid[0]))) {
            return;
        }
        mJoined = true;
        setOnline(true);
        JSONObject addOk = new JSONObject(new LinkedHashMap<String, Object>());
        addOk.put("cmd", "addOK");
        addOk.put("did", mId);
        addOk.put("type", MODEL);
        addOk.put("pin", mPin);
        addOk.put("flag", 1);
        byte[] line = (addOk.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8);
        for (int hi : p.get(4) == 0 ? new int[]{128, 0} : new int[]{p.get(4)}) {
            for (int lo : p.get(5) == 0 ? new int[]{0, 128} : new int[]{p.get(5)}) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, hi << 8 | lo), 2000);
                    socket.getOutputStream().write(line);
                    InputStream in = socket.getInputStream();
                    while (in.read() >= 0) {
                        // the phone answers addOver and closes
                    }
                    return;
                } catch (IOException e) {
                    // not this port
                }
            }
        }
    }

    private static int sum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum;
    }
}
