package com.ralvitra.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.ralvitra.sdk.request.AddDeviceRequest;
import com.mxchip.easylink.EasyLinkAPI;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 绑定设备
 */
public class DeviceAdder {
    final static String TAG = DeviceAdder.class.getSimpleName();

    //线程是否被取消了
    private volatile boolean cancelled = false;

    //WiFi密码
    private String password = null;

    //WiFi名称
    private String ssid = null;

    private Context context = null;
    private int port = 0;
    private String productCode = null;

    private volatile ServerSocket serverSocket = null;
    EasyLinkAPI easyLinkApi;

    private LogTags worker = null;
    Result result = null;

    public DeviceAdder(Context context, String ssid, String password, String productCode) {
        super();
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.productCode = productCode;
    }

    /**
     * 校验密钥格式的正确性。
     *
     * @param deviceKey 设备密钥, 由设备SN，PIN码，设备唯一码三段组成, 例如：XXXXXXXXXXXX-XXXXXXXXXXXXXXXXXX-XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX
     * @return true 表示密钥格式正确, false 表示密钥格式错误
     */
    public static boolean isValidDeviceKey(String deviceKey) {
        if (TextUtils.isEmpty(deviceKey))
            return false;
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{12}-[a-zA-Z0-9]{18}-[a-zA-Z0-9]{32}$");
        Matcher matcher = pattern.matcher(deviceKey);

        return matcher.matches();
    }


    /**
     * 校验productCode格式的正确性。
     *
     * @param productCode 设备类型产品号：12位(首位1-9, 再2位数字, 再9位数字或英文字母), 或6位英文字母
     * @return 如果正确返回true
     */
    public static boolean isValidProductCode(String productCode) {
        if (TextUtils.isEmpty(productCode))
            return false;
        String str = "^[1-9][0-9]{2}[a-zA-Z0-9]{9}||[a-zA-Z]{6}$";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(productCode);
        return matcher.matches();
    }


    /**
     * 开始添加设备
     * Start add device
     */
    public void startAdd() {
        cancelled = false;
        result = new Result();
        if (productCode != null && productCode.startsWith("101")) {
            Timer timer = new Timer();
            easyLinkApi = new EasyLinkAPI(context);
            easyLinkApi.startEasyLink_FTC(context, ssid, password, "GPLUS", new FtcCallback(this, timer));
            timer.schedule(new TimeoutTask(this), 60 * 1000);
        } else {
            SearchThread searchThread = new SearchThread();
            searchThread.start();

            TcpListenThread tcpListenThread = new TcpListenThread();
            tcpListenThread.start();
        }

    }


    /**
     * 根据扫描的设备识别码,产品识别码,识别设备的真正型号代码
     *
     * @param scanCode    扫描的设备识别码
     * @param productCode 产品识别码
     * @return 产品识别码或者是扫描的设备识别码, 不匹配时返回null
     */
    public static String resolveRealCode(String scanCode, String productCode) {
        Log.d(TAG, "Scan code = " + scanCode + "    product code = " + productCode);
        if (scanCode.equals(RalvitraSDKConstant.NO_SCAN_CODE)) {
            // 没有扫描
            return productCode;
        }

        if (scanCode.length() == 6) {
            // 1. 6位时只要不符合就算无效
            if (scanCode.equals(productCode)) {
                return productCode;
            } else {
                return null;
            }
        } else if (scanCode.startsWith("300")) {
            // 以300开头时必须完全一致
            if (scanCode.equals(productCode)) {
                return productCode;
            } else {
                return null;
            }
        } else {
            // 比较前9位,不符合直接返回null
            try {
                if (productCode.substring(0, 9).equals(scanCode.substring(0, 9))) {
                    return scanCode;
                } else {
                    return null;
                }
            } catch (Exception e) {
                Log.e(TAG, "getRealCode exception:" + e.getMessage());
                return null;
            }
        }
    }

    /**
     * 绑定设备
     *
     * @param request 没有添加成功传递null
     */
    void reportDevice(AddDeviceRequest request) {
        SearchedLanDevice searchedLanDevice = new SearchedLanDevice();
        if (request != null) {
            // 把绑定设备所需要的信息存储到bean中
            long time = System.currentTimeMillis();
            String sig_time = "" + (int) (time / 1000);
            searchedLanDevice.setDeviceId(request.getDeviceId());
            searchedLanDevice.setDevicePin(request.getPin(),
                    sig_time, true);
            searchedLanDevice.setDeviceModel(request.getType());
            searchedLanDevice.setCurrentStatus(RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS.SETTING_WIFI);
        }

        if (SdkManager.getInstance().isInitialized()) {
            // 把绑定设备所需要的信息传到MachtalkSDK
            if (request != null) {
                RalvitraSDK.getInstance().bindDevice(searchedLanDevice);
            } else {
                // 绑定失败
                SdkManager.getInstance().dispatch(
                        54,
                        result, searchedLanDevice.getDeviceId());
                SdkManager.getInstance().setInitialized(false);
            }
        } else {
            if (SdkManager.getInstance().isDebugMode()) {
                SdkManager.getInstance().dispatch(
                        11,
                        result, searchedLanDevice);
            }
        }
        SdkManager.getInstance().setDebugMode(false);
    }


    /**
     * 构建添加设备请求的数据包
     *
     * @param dataLength 待编码的数据
     * @param index      序号
     * @return 构建好的数据包
     */
    private DatagramPacket[] buildPackets(int dataLength, int index)
            throws UnknownHostException {
        DatagramPacket[] retPackets = new DatagramPacket[3];

        index = dataLength > 128 ? index + 64 : index;
        int udpLength = index;
        byte[] dataBuffer = new byte[udpLength];
        DatagramPacket packet = new DatagramPacket(dataBuffer, dataBuffer.length,
                InetAddress.getByName(System.getProperty("obvera.sdk.broadcast", "255.255.255.255")), 7683);
        retPackets[0] = packet;

        udpLength = dataLength < 128 ? dataLength + 128 : dataLength;
        dataBuffer = new byte[udpLength];
        packet = new DatagramPacket(dataBuffer, dataBuffer.length,
                InetAddress.getByName(System.getProperty("obvera.sdk.broadcast", "255.255.255.255")), 7683);
        retPackets[1] = packet;

        udpLength = (index ^ udpLength) & 127 | 128;
        dataBuffer = new byte[udpLength];
        packet = new DatagramPacket(dataBuffer, dataBuffer.length,
                InetAddress.getByName(System.getProperty("obvera.sdk.broadcast", "255.255.255.255")), 7683);
        retPackets[2] = packet;

        return retPackets;
    }


    /**
     * 编码请求数据
     * 请求的消息报文是根据本机IP、监听的端口、wifi的密码和名称进行编码, 最后一位为校验值。
     *
     * @param localhost 本机IP地址的转换值
     * @param port      本地监听的端口
     * @return 编码好的数据
     */
    private int[] encodePayload(int localhost, int port) {
        int[] data = new int[7 + (password + "\u0000" + ssid).getBytes().length];

        data[0] = localhost & 0xFF;
        data[1] = localhost >> 8 & 0xFF;
        data[2] = localhost >> 16 & 0xFF;
        data[3] = localhost >> 24 & 0xFF;
        data[4] = port >> 8 & 0xFF;
        data[5] = port & 0xFF;

        String pass_ssid = password + "\u0000" + ssid;
        for (int i = 0; i < (6 + (pass_ssid).getBytes().length); i++) {
            if (i < 6) {
                data[i] = data[i];
            } else {
                data[i] = (pass_ssid).getBytes()[i - 6];
            }
            if (data[i] < 0) {
                data[i] += 256;
            }
        }

        for (int i = 0; i < data.length - 1; i++) {
            data[data.length - 1] ^= data[i];
        }
        return data;
    }


    /**
     * 发送广播数据包
     *
     * @param payload 广播数据包
     */
    private void sendBroadcastPackets(int payload[]) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            DatagramPacket[] packets = null;

            int index = 0;
            byte[] datapack = new byte[0];
            DatagramPacket firstPacket = new DatagramPacket(datapack, 0,
                    InetAddress.getByName(System.getProperty("obvera.sdk.broadcast", "255.255.255.255")), 7683);

            socket.send(firstPacket);
            socket.send(firstPacket);
            socket.send(firstPacket);
            Thread.sleep(5);

            // 发送
            for (index = 0; index <= payload.length; index++) {
                if (index <= 63) {
                    if (index == 0) {
                        packets = buildPackets(payload.length, index + 1);
                    } else {
                        packets = buildPackets(payload[index - 1], index + 1);
                    }
                    socket.send(packets[0]);
                    Thread.sleep(5);
                    socket.send(packets[1]);
                    Thread.sleep(5);
                    socket.send(packets[2]);
                    Thread.sleep(5);
                }
            }
            Thread.sleep(100);
        } catch (Exception e) {
            Log.e(TAG, "发送广异常" + e.getMessage(), true);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }


    /**
     * 发送多波播广播数据包
     *
     * @param payload 待发送的数据包
     */
    private void sendMulticastPackets(int payload[]) {
        MulticastSocket socket = null;

        try {
            try {
                socket = new MulticastSocket();

                InetAddress easylink_group = InetAddress.getByName(System.getProperty("obvera.sdk.broadcast", "234.126."
                        + payload.length + ".170"));
                DatagramPacket p_guide = new DatagramPacket(" ".getBytes(),
                        1, easylink_group, 1234);

                for (int i = 0; i < payload.length; i += 2) {
                    if (i == 0) {
                        p_guide.setAddress(easylink_group);
                        socket.send(p_guide);
                        Thread.sleep(5);
                        socket.send(p_guide);
                        Thread.sleep(5);
                    }
                    if (i + 1 >= payload.length) {
                        easylink_group = InetAddress.getByName(System.getProperty("obvera.sdk.broadcast", "234."
                                + i + "." + payload[i] + ".0"));
                    } else {
                        easylink_group = InetAddress.getByName(System.getProperty("obvera.sdk.broadcast", "234."
                                + i + "." + payload[i] + "."
                                + payload[i + 1]));
                    }
                    p_guide.setAddress(easylink_group);

                    socket.send(p_guide);
                    Thread.sleep(5);
                }

                Thread.sleep(100);
            } catch (UnknownHostException e) {
                Log.e(TAG,
                        "\u53d1\u9001\u591a\u5f02\u5e38" + e.getMessage(), true);
            } catch (IOException e) {
                Log.e(TAG,
                        "\u53d1\u9001\u591a\u5f02\u5e38" + e.getMessage(), true);
            } catch (Exception e) {
                Log.e(TAG,
                        "\u53d1\u9001\u591a\u5f02\u5e38" + e.getMessage(), true);
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * 停止绑定设备
     */
    public void cancelAdd() {
        Log.i(TAG, "取消添加");
        this.cancelled = true;

        // 可能正在配置中
        if (productCode != null && productCode.startsWith("101")) {
            if (easyLinkApi != null) {
                easyLinkApi.stopFTC();
                easyLinkApi.stopEasyLink();
                easyLinkApi = null;
            }
        }
    }

    /**
     * 绑定设备, 通过发送数据包
     */
    class SearchThread extends Thread {
        public void run() {
            int tryNum = 5;
            DatagramSocket receiveSocket = null;
            while (tryNum > 0) {
                --tryNum;
                ServerSocket candidate = null;
                try {
                    port = (int) (Math.random() * 40000) + 10000;
                    candidate = new ServerSocket(port);
                    receiveSocket = new DatagramSocket(port + 1);
                    receiveSocket.setSoTimeout(5000);
                    serverSocket = candidate;
                    break;
                } catch (Exception e) {
                    Log.e(TAG,
                            "\u641c\u7d22\u8bbe\u5907\u5f02\u5e38" + e);
                    if (candidate != null) {
                        try {
                            candidate.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }

            if (receiveSocket == null) {
                // 未能监听一个端口，直接退出
                cancelled = true;
                if (result != null) {
                    result.setErrorCode("-5");
                    result.setSuccess(Result.FAILED);
                }
                reportDevice(null);
                return;
            }

            UdpReceiveThread udpReceiver = new UdpReceiveThread(receiveSocket);
            udpReceiver.start();


            // 获取本机的IP地址
            int localhost = NetworkChecker.getLocalIpAddress(context);

            // 获取编码的请求包
            final int[] payload = encodePayload(localhost, port);

            long execStart = System.currentTimeMillis();
            // 发送udp包
            int number = 0;
            while (!cancelled && SdkManager.getInstance().isDebugMode()) {
                if (System.currentTimeMillis() - execStart > 60 * 1000) {
                    // 超过1分钟则退出
                    cancelled = true;
                    if (result != null) {
                        result.setErrorCode("-4");
                        result.setSuccess(Result.FAILED);
                    }
                    reportDevice(null);
                    break;
                }

                // 每4轮发送一次广播包, 其余发送组播包
                if (number % 4 == 0) {
                    Log.d(TAG, "添加设备之广", true);
                    sendBroadcastPackets(payload);
                } else {
                    Log.d(TAG, "添加设备之多", true);
                    sendMulticastPackets(payload);
                }
                number++;
            }
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                    serverSocket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /***
     * 描述：监听端口通用接收线程
     */
    class TcpListenThread extends Thread {
        public void run() {
            Socket socket = null;
            BufferedReader input = null;
            DataOutputStream output = null;

            try {
                // 等待连接并接收一次数据
                while (true) {
                    if (serverSocket == null) {
                        if (cancelled)
                            break;
                        Thread.sleep(1000);
                        continue;
                    }
                    serverSocket.setSoTimeout(60 * 1000);
                    socket = serverSocket.accept();
                    Log.i(TAG, "设备连接中", true);

                    if (output == null) {
                        output = new DataOutputStream(socket.getOutputStream());
                    }

                    // 所需要接收数据的方法
                    if (input == null) {
                        input = new BufferedReader(new InputStreamReader(
                                socket.getInputStream()));
                    }

                    String response = input.readLine();
                    JSONObject jsonResponse = new JSONObject(response);

                    AddDeviceRequest addDeviceRequest = new AddDeviceRequest();
                    boolean ret = addDeviceRequest.handleResponse(jsonResponse);

                    if (ret) {
                        output.write(addDeviceRequest.buildAddOverBytes());
                        output.flush();

                        String realCode = resolveRealCode(productCode, addDeviceRequest.getType());
                        if (realCode == null) {
                            // WIFI通信校验设备类型失败
                            Log.e(TAG,
                                    "绑定设备时，校验设备的类型不正确.");
                            if (result != null) {
                                result.setErrorCode("-8");
                                result.setSuccess(Result.FAILED);
                            }
                            reportDevice(null);
                            break;
                        }
                        addDeviceRequest.setType(realCode);
                        if (result != null) {
                            result.setErrorCode("0");
                            result.setSuccess(Result.SUCCESS);
                        }
                        // 添加设备成功
                        reportDevice(addDeviceRequest);
                        cancelled = true;
                    }
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, "接收异常" + e.getMessage(), true);
            } finally {
                try {
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                    if (socket != null)
                        socket.close();
                    if (serverSocket != null)
                        serverSocket.close();
                } catch (IOException e) {
                }

            }
        }
    }


    /**
     * UDP接收线程
     */
    class UdpReceiveThread extends Thread {
        private DatagramSocket udpSocket;

        public UdpReceiveThread(DatagramSocket udpSocket) {
            super();
            this.udpSocket = udpSocket;
        }

        public void run() {

            if (udpSocket == null)
                return;

            Log.i(TAG, "接收添加设备广播包");
            AddDeviceRequest addDeviceRequest = new AddDeviceRequest();

            while (true) {
                if (cancelled || !SdkManager.getInstance().isDebugMode())
                    break;

                byte[] buffer = new byte[512];
                DatagramPacket packet = new DatagramPacket(buffer,
                        buffer.length);

                try {
                    udpSocket.receive(packet);
                    String str = new String(packet.getData(), 0,
                            packet.getLength());
                    Log.i(TAG, str);


                    JSONObject respObject = new JSONObject(str);
                    boolean ret = addDeviceRequest
                            .handleResponse(respObject);

                    if (ret) {
                        String realCode = resolveRealCode(productCode, addDeviceRequest.getType());
                        if (realCode == null) {
                            // WIFI通信校验设备类型失败
                            Log.e(TAG,
                                    "绑定设备时，校验设备的类型不正确.", true);
                            if (result != null) {
                                result.setErrorCode("-8");
                                result.setSuccess(Result.FAILED);
                            }
                            reportDevice(null);
                            break;
                        }
                        addDeviceRequest.setType(realCode);
                        if (result != null) {
                            result.setErrorCode("0");
                            result.setSuccess(Result.SUCCESS);
                        }
                        // 添加设备成功
                        reportDevice(addDeviceRequest);
                        cancelled = true;

                        // UDP已收到结果, 关闭TCP监听
                        if (serverSocket != null) {
                            try {
                                serverSocket.close();
                                serverSocket = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                    Log.i(TAG, "接收异常 " + e.getMessage(), true);
                }
            }

            if (udpSocket != null)
                udpSocket.close();
        }

    }

}
