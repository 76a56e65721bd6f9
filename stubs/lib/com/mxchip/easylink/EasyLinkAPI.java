// Stand-in for the mxchip EasyLink library (com.mxchip.easylink.EasyLinkAPI): called members only.
// startEasyLink_FTC opens a TCP "FTC" port on the phone and, until stopEasyLink, sends the Wi-Fi
// credentials to UDP <dest>:7683 coded in packet lengths, where dest is the system property
// obvera.sdk.broadcast (default 255.255.255.255). Payload: ip0..ip3 (WifiInfo order, low byte
// first), port hi, port lo, password, 0x00, ssid, 0x00, info, xor of all previous bytes. Entry i
// (1-based; entry 1 is the payload length, entry i+1 is payload[i-1]) with value v goes out as three
// datagrams after three empty ones: len0 = i (+64 if v >= 128), len1 = v < 128 ? v + 128 : v,
// len2 = ((len0 ^ len1) & 127) | 128. The device connects to ip:port and sends one line of JSON,
// which is handed to FTCListener.onFTCfinished; the FTC port then closes.
package com.mxchip.easylink;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.io.ByteArrayOutputStream;

public class EasyLinkAPI {

    private final Context mContext;
    private volatile boolean mSending = false;
    private volatile ServerSocket mFtcSocket = null;

    public EasyLinkAPI(Context context) {
        mContext = context;
    }

    public void startEasyLink_FTC(Context context, String ssid, String password, String info,
                                  final FTCListener listener) {
        final ServerSocket server;
        try {
            server = new ServerSocket(0);
        } catch (Exception e) {
            return;
        }
        mFtcSocket = server;
        final int[] payload = encode(localIp(context != null ? context : mContext), server.getLocalPort(),
                ssid, password, info);
        mSending = true;
        new Thread("EasyLink") {
            public void run() {
                sendLoop(payload);
            }
        }.start();
        new Thread("EasyLinkFTC") {
            public void run() {
                try {
                    Socket socket = server.accept();
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                    String from = socket.getInetAddress().getHostAddress();
                    socket.close();
                    stopFTC();
                    if (line != null) {
                        listener.onFTCfinished(from, line);
                    }
                } catch (Exception e) {
                    // stopFTC closed the port
                }
            }
        }.start();
    }

    public void stopEasyLink() {
        mSending = false;
    }

    public void stopFTC() {
        ServerSocket server = mFtcSocket;
        mFtcSocket = null;
        if (server != null) {
            try {
                server.close();
            } catch (Exception e) {
            }
        }
    }

    private static int localIp(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            return wifiInfo != null ? wifiInfo.getIpAddress() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private static int[] encode(int ip, int port, String ssid, String password, String info) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ip);
        out.write(ip >> 8);
        out.write(ip >> 16);
        out.write(ip >> 24);
        out.write(port >> 8);
        out.write(port);
        byte[] text;
        try {
            text = (password + "\u0000" + ssid + "\u0000" + (info != null ? info : "")).getBytes("UTF-8");
        } catch (Exception e) {
            text = new byte[0];
        }
        out.write(text, 0, text.length);
        byte[] bytes = out.toByteArray();
        int[] payload = new int[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            payload[i] = bytes[i] & 0xFF;
            payload[bytes.length] ^= payload[i];
        }
        return payload;
    }

    private void sendLoop(int[] payload) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            InetAddress to = InetAddress.getByName(System.getProperty("obvera.sdk.broadcast", "255.255.255.255"));
            while (mSending) {
                for (int k = 0; k < 3; k++) {
                    send(socket, to, 0);
                }
                for (int i = 1; i <= payload.length + 1 && i <= 64 && mSending; i++) {
                    int v = i == 1 ? payload.length : payload[i - 2];
                    int len0 = v >= 128 ? i + 64 : i;
                    int len1 = v < 128 ? v + 128 : v;
                    send(socket, to, len0);
                    send(socket, to, len1);
                    send(socket, to, ((len0 ^ len1) & 127) | 128);
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            // the loop ends with the socket
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private static void send(DatagramSocket socket, InetAddress to, int length) throws Exception {
        socket.send(new DatagramPacket(new byte[length], length, to, 7683));
        Thread.sleep(5);
    }
}
