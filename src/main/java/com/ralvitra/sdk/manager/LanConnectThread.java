/*
 * Runs one polling thread that owns all of the SDK's TCP links through a single NIO selector: a
 * login server, a long-connection server and per-device LAN links. connect and addMessage queue
 * requests and messages under locks, and logout and requestClose set volatile flags. Each tick
 * drains those queues, opens channels, waits up to 2 s on the selector, reads and writes frames,
 * and expires old messages and dead links. Login is a state machine: login goes from 0 to 1, the
 * login reply (state 2) gives the long-connection address (3 and 4), and its handshake (5) ends in
 * state 6. Closing a server link before that point, or closing the long connection at any time,
 * returns state to 0. Binary links use frames that start with 0xAA 0xBB and a 7-byte header, while
 * plain-text links carry newline-terminated JSON.
 */
package com.ralvitra.sdk.manager;

import com.ralvitra.sdk.connect.ConnectRequest;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.connect.SocketConnection;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.message.BaseMessage;
import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.auth.HeartbeatMessage;
import com.ralvitra.sdk.auth.LocalAuthMessage;
import com.ralvitra.sdk.auth.LoginMessage;
import com.ralvitra.sdk.auth.LongConnectMessage;
import com.ralvitra.sdk.request.DeviceOptRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.LanConfig;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.NetworkChecker;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description : 管理服务器与局域网连接的线程
 */
public class LanConnectThread extends PollingThread
{
    private final static String TAG = LanConnectThread.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private volatile static LanConnectThread instance = null;
    private long lastPollTime = 0;
    /**
     * 上一次重新连接时间
     */
    private long lastReconnectTime = 0;
    /**
     * 广播时间设定
     */
    private int broadcastInterval = 10 * 1000;
    /**
     * 上一次广播发送的时间
     */
    private long lastBroadcastTime = 0;
    /**
     * Live connections, looked up by their server-type string through findConnection. At most one
     * is opened per type, because openPendingConnections skips a request whose type already has an
     * entry.
     */
    private List<SocketConnection> connections = null;
    /**
     * Connection requests queued by connect from any thread and guarded by their own lock.
     * openPendingConnections consumes them and clears the list on every tick.
     */
    private List<ConnectRequest> pendingRequests = null;
    /**
     * Opened lazily by the first connection attempt. Until then processSelectedKeys does nothing.
     */
    private Selector selector = null;
    /**
     * These two flags are set by logout and requestClose on caller threads and reset by the worker
     * in tick. Volatile makes the write visible without a lock.
     */
    private volatile boolean closeAllRequested  = false;
    private volatile boolean closeServerRequested = false;
    /**
     * Remembers that NETWORK_UNAVAILABLE was already reported, so checkNetwork dispatches each
     * change of availability once rather than on every tick.
     */
    private boolean networkUnavailable = false;
    /**
     * Kept from login. The password also decrypts loginServer frames in readFrame, userName is
     * passed with failure results, and platformId is reused when checkNetwork logs in again.
     */
    private String userName = null;
    private String password = null;
    private Integer platformId = null;
    private String uid = null;
    /**
     * 连接状态：0 未连接，1 请求登录，2 登录握手中，3 登录成功，4 请求长连接，5 长连接握手中，6 长连接已建立
     */
    private int state = 0;
    private long keepAliveStartTime = -1;
    private boolean broadcastEnabled = true;
    /**
     * Messages handed over by addMessage and guarded by synchronizing on the list itself.
     * sendPendingMessages empties it on every tick, whether each message was queued, skipped or
     * failed.
     */
    private final List<BaseMessage> pendingMessages = new ArrayList<>();
    private boolean autoReconnect = true;
    /**
     * Milliseconds between automatic login attempts. setAutoReconnect keeps it at 10000 or more.
     */
    private int reconnectInterval = 20000;

    private LanConnectThread()
    {
        super();
        this.connections = new ArrayList<>();
        this.pendingRequests = new ArrayList<>();
        this.interval = 50;
        // Backdates the last reconnect so the first automatic attempt is allowed about 1 s after
        // construction. With 20000 ms the stored time is now minus 19000, and the elapsed time
        // exceeds 20000 once 1000 ms more have passed.
        this.lastReconnectTime = System.currentTimeMillis() - reconnectInterval + 1000;
        // Starting the broadcast clock at construction means no broadcast goes out until a full
        // interval has passed since then.
        this.lastBroadcastTime = System.currentTimeMillis();
        this.setName("ConnectionManager");
    }

    public static LanConnectThread getInstance()
    {
        // Double-checked locking: the unlocked check keeps later calls cheap, and the check inside
        // the lock stops two racing callers from each building a thread.
        if (instance == null)
        {
            synchronized (LanConnectThread.class)
            {
                if (instance == null)
                {
                    instance = new LanConnectThread();
                }
            }
        }
        return instance;
    }

    public static void releaseInstance()
    {
        // Only the static reference is cleared. The running thread and its channels are left as
        // they are, and the next getInstance call builds a new instance.
        instance = null;
    }

    /**
     * Linear search that returns the first connection whose type equals serverType. It returns
     * null for a null type or when there is no match.
     */
    public SocketConnection findConnection(String serverType)
    {
        if(serverType!=null)
        {
            for(final SocketConnection conn : connections)
            {
                if(conn.getServerType().equals(serverType))
                {
                    return conn;
                }
            }
        }
        return null;
    }

    /**
     * 设置从服务器得到的心跳时间间隔
     * @param seconds 心跳间隔(秒)，不大于0时按5秒处理
     */
    public void setHeartbeatInterval(int seconds)
    {
        // Non-positive values fall back to 5 s: 0 becomes a 5000 ms timeout on the "server"
        // connection. Nothing changes when that connection does not exist yet.
        if (seconds <= 0)
        {
            seconds = 5;
        }
        Log.i(TAG, "服务器要求的心跳时间间隔是" + seconds + "秒");
        SocketConnection conn = findConnection("server");
        if (conn != null)
        {
            conn.setTimeoutMillis(seconds * 1000);
        }
    }

    public void addMessage(BaseMessage packet)
    {
        // Only queues the message. Routing, duplicate checks and timeout stamping happen on the
        // worker thread in sendPendingMessages.
        synchronized (pendingMessages)
        {
            pendingMessages.add(packet);
        }
    }

    @Override
    protected void tick() throws InterruptedException
    {
        // Order matters. The close flags run before sendPendingMessages, so messages queued after
        // a logout find no connection and get onTimeout instead of being written. New channels are
        // registered before the select, so they take part in the same tick. Timeouts are swept
        // after I/O, so a reply read in this tick is processed before its message is expired.
        sendBroadcastIfNeeded();
        closeServerIfRequested();
        closeAllConnections();
        sendPendingMessages();
        openPendingConnections();
        removeInvalidConnections();
        processSelectedKeys();
        removeTimedOutMessages();
        // checkNetwork may sleep 1.5 s while the network is down, and processSelectedKeys may
        // block up to 2 s, so one tick can take several seconds.
        checkNetwork();
    }

    /**
     * 关闭特定的Server的连接
     */
    private void closeServerIfRequested()
    {
        if (closeServerRequested)
        {
            // The flag is cleared before closing, so a request set during the close stays pending
            // for the next tick. Closing with true removes the link, and when state was 6 it
            // reports CONNECT_BREAK.
            closeServerRequested = false;
            closeConnection(findConnection("server"), 1002, true);
        }
    }

    /**
     * 根据标志位，释放所有的服务器连接
     */
    private void closeAllConnections()
    {
        if (closeAllRequested)
        {
            closeAllRequested = false;
            // Channels are closed directly rather than through closeConnection. No per-connection
            // status is dispatched and queued messages get no onTimeout; the list is then cleared
            // and state returns to 0.
            for (final SocketConnection conn : connections)
            {
                SocketChannel channel = conn.getChannel();
                if (channel != null)
                {
                    SelectionKey key = channel.keyFor(selector);
                    if (key != null)
                    {
                        key.cancel();
                    }
                    try
                    {
                        channel.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            connections.clear();
            state = 0;
        }
    }

    /**
     * 搜索需要打开的连接
     */
    private void openPendingConnections()
    {
        synchronized (pendingRequests)
        {
            for (final ConnectRequest request : pendingRequests)
            {
                // A type that already has a connection is skipped, so a second connect for a live
                // link is only logged.
                SocketConnection conn = findConnection(request.getServerType());
                if (conn != null)
                {
                    Log.e(TAG, "连接已经存在" + request.getServerType());
                }
                else
                {
                    SocketChannel sc = null;
                    try
                    {
                        // 打开连接
                        InetSocketAddress address = new InetSocketAddress(request.getHost(), request.getPort());
                        sc = SocketChannel.open();
                        if (sc != null)
                        {
                            // The selector is created on the first attempt and shared by every
                            // channel after that.
                            if (selector == null)
                            {
                                selector = Selector.open();
                            }
                            // register throws on a blocking channel, so non-blocking mode must be
                            // set first.
                            sc.configureBlocking(false);
                            // Registering before connect means the non-blocking connect completes
                            // as an OP_CONNECT event. The server type is attached so
                            // processSelectedKeys and readFrame can map the key back to its
                            // SocketConnection.
                            sc.register(selector, SelectionKey.OP_CONNECT).attach(request.getServerType());
                            if (sc.connect(address))
                            {
                                Log.i(TAG, "连接" + request.getServerType() + "成功");
                            }
                            // The connection is added whether or not connect finished at once. It
                            // is marked connected only later, when its OP_CONNECT key is handled.
                            connections.add(new SocketConnection(request.getServerType(), sc, request.isPlainText()));
                        }
                    }
                    catch (Exception e)
                    {
                        if (sc != null)
                        {
                            try
                            {
                                // Closing the channel also cancels its selector key.
                                sc.close();
                            }
                            catch (IOException closeEx)
                            {
                                Log.e(TAG, closeEx.getMessage());
                            }
                        }
                        // A failure on either server link aborts the login flow. State returns to
                        // 0 so that login or checkNetwork can start again, and the caller gets
                        // dispatch code 0 with error "-23".
                        if ("loginServer".equals(request.getServerType()) || "server".equals(request.getServerType()))
                        {
                            state = 0;
                            Result result = new Result();
                            result.setSuccess(Result.FAILED);
                            result.setErrorCode("-23");
                            SdkManager.getInstance().dispatch(0, result, userName);
                        }
                        e.printStackTrace();
                    }
                }
            }
            // Cleared after every pass, failed attempts included, so each request is tried once.
            // Any retry needs a new connect or checkNetwork's reconnect.
            pendingRequests.clear();
        }
    }

    /**
     * 发送广播包
     */
    private void sendBroadcastIfNeeded()
    {
        // 登陆状态开始着手局域网的连接，在tcp验证后开始发送广播
        if (keepAliveStartTime == -1 && (state == 3 || state == 6))
        {
            // Outside debug mode, a disabled broadcast sends nothing and an enabled one waits
            // broadcastInterval. In debug mode a broadcast is due every 3000 ms, whether or not it
            // is enabled.
            int interval = broadcastEnabled ? broadcastInterval : 3000;
            if (!SdkManager.getInstance().isDebugMode())
            {
                if (!broadcastEnabled)
                {
                    return;
                }
            }
            else
            {
                // 合法的连接状态下，debug模式每3s搜索一次设备
                interval = 3000;
            }

            // The negative-elapsed test restarts the timer when the clock moves backwards, which
            // would otherwise hold broadcasts back until the clock caught up. Each due broadcast
            // starts a new BroadcastThread.
            if ((System.currentTimeMillis() - lastBroadcastTime) > interval || (System.currentTimeMillis() - lastBroadcastTime) < 0)
            {
                lastBroadcastTime = System.currentTimeMillis();
                BroadcastThread broadcastThread = new BroadcastThread();
                broadcastThread.start();
            }
        }
    }

    //发送消息
    private void sendPendingMessages()
    {
        synchronized (pendingMessages)
        {
            for (final BaseMessage pkt : pendingMessages)
            {
                // Each message goes to the connection named by getTo. It falls back to the long
                // connection when that link is missing or not ready, and upgrade and report JSON
                // messages always take the long connection.
                SocketConnection conn = findConnection(pkt.getTo());
                // 若局域网连接不可用，或是升级/上报消息，则将消息送到长连接
                if (conn == null || !conn.isReady() || isUpgradeOrReport(pkt))
                {
                    // A connection's isReady() becomes true after setReady(true), which this
                    // class calls once a handshake reply succeeds or a plain-text device
                    // connection is established.
                    conn = findConnection("server");
                }
                if (conn != null && conn.isReady())
                {
                    // A device operation whose device id, aids and values match one already queued
                    // on the chosen connection is skipped without onTimeout, so identical commands
                    // are not queued twice.
                    if (pkt instanceof DeviceOptRequest)
                    {
                        DeviceOptRequest request = (DeviceOptRequest) pkt;
                        List<BaseMessage> packets = conn.getPackets();
                        boolean exists = false;
                        String deviceId = request.getDeviceId();
                        synchronized (packets)
                        {
                            for (final BaseMessage pkt1 : packets)
                            {
                                if (!(pkt1 instanceof DeviceOptRequest))
                                {
                                    continue;
                                }
                                DeviceOptRequest request1 = (DeviceOptRequest) pkt1;
                                String deviceId1 = request1.getDeviceId();
                                if (deviceId1 != null && request1.getAids() != null && request1.getValues() != null
                                        && deviceId1.equals(deviceId)
                                        && request1.getAids().equals(request.getAids())
                                        && request1.getValues().equals(request.getValues()))
                                {
                                    Log.e(TAG, "相同的消息已经在发送中，请等待结果后，再尝试发送.");
                                    exists = true;
                                    break;
                                }
                            }
                        }
                        if (exists)
                        {
                            continue;
                        }
                    }
                    // The enqueue time starts the 10 s expiry checked by removeTimedOutMessages.
                    // waitResponse false marks the message as not yet written, so writeOutgoing
                    // will send it.
                    pkt.setTimeout(System.currentTimeMillis());
                    pkt.setWaitResponse(false);
                    // A ready connection whose TCP link is down gets no packets, and the message
                    // fails at once through onTimeout.
                    if (conn.isConnected())
                    {
                        conn.addPacket(pkt);
                    }
                    else
                    {
                        pkt.onTimeout();
                        Log.e(TAG, "没有连接，消息丢弃");
                    }
                }
                else
                {
                    Log.e(TAG, "没有有效连接，消息丢弃" + pkt);
                    pkt.onTimeout();
                }

            }
            // Every message was queued, skipped or failed in this pass, so the whole list can be
            // cleared.
            pendingMessages.clear();
        }
    }

    /**
     * 移除过期的消息,目前10秒
     */
    private void removeTimedOutMessages()
    {
        // A message expires once more than 10000 ms have passed since its last setTimeout stamp:
        // first its enqueue time, later its write time. One written at t=5000 expires on the first
        // sweep after t=15000.
        if (connections == null || connections.size() == 0)
        {
            return;
        }

        long current = System.currentTimeMillis();
        List<BaseMessage> packets = null;
        List<BaseMessage> timedOutPackets = new ArrayList<BaseMessage>();
        for (final SocketConnection conn : connections)
        {
            packets = conn.getPackets();
            if (packets == null || packets.size() == 0)
            {
                continue;
            }

            synchronized (packets)
            {
                for (final BaseMessage pkt : packets)
                {
                    if (current - pkt.getTimeout() > 10000L)
                    {
                        pkt.onTimeout();
                        timedOutPackets.add(pkt);
                        continue;
                    }
                }
                // Removal happens after the loop, so the list is not changed while it is being
                // iterated.
                packets.removeAll(timedOutPackets);
            }
        }
    }

    /**
     * 移除无效的连接
     */
    private void removeInvalidConnections()
    {
        List<BaseMessage> packets = null;
        List<SocketConnection> timedOutConnections = new ArrayList<SocketConnection>();
        for (final SocketConnection conn : connections)
        {
            // These connections are closed with stopAutoRetry false because true would remove them
            // from connections during this iteration. They are collected and removed at the end
            // instead.
            if (conn.isSendTimedOut())
            {
                closeConnection(conn, 1004, false);
                timedOutConnections.add(conn);
            }
            // A non-server link whose device is no longer in DeviceStore is closed with 1006,
            // which closeConnection reports as LAN-offline.
            if (!conn.isLoginServer()
                    && !conn.isServer()
                    && DeviceStore.getInstance().findDevice(conn.getServerType()) == null)
            {
                Log.i(TAG, "judgeConnect 设备不存在：" + conn.getServerType());
                closeConnection(conn, 1006, false);
                timedOutConnections.add(conn);
            }

        }

        // 未回复的超时数据包通知上层处理
        for (final SocketConnection conn : timedOutConnections)
        {
            // Messages still queued on removed connections are failed through onTimeout, so their
            // callers get a result.
            packets = conn.getPackets();
            if (packets != null)
            {
                for (final BaseMessage pkt : packets)
                {
                    pkt.onTimeout();
                }
            }
        }

        // 移除连接
        connections.removeAll(timedOutConnections);
    }

    /**
     * 处理连接通道上的事件
     */
    private void processSelectedKeys()
    {
        Iterator<SelectionKey> it = null;
        SelectionKey key = null;
        SocketChannel channel = null;
        String serverType = null;
        SocketConnection conn = null;
        try
        {
            // The select is skipped until a selector exists and at least one connection is listed,
            // so it never blocks for 2 s on an empty key set.
            if (selector != null && connections != null && connections.size() != 0)
            {
                selector.select(2000);
                it = selector.selectedKeys().iterator();

                while (it.hasNext())
                {
                    key = it.next();
                    // Selected keys must be removed by hand. The selector never clears its
                    // selected-key set, so a handled key would otherwise be seen again.
                    it.remove();
                    // 连接成功
                    if (key.isConnectable())
                    {
                        channel = (SocketChannel) key.channel();
                        if (channel != null)
                        {
                            serverType = (String) key.attachment();
                            conn = findConnection(serverType);
                            if (channel.isConnectionPending())
                            {
                                // finishConnect completes the non-blocking connect and throws if
                                // it failed. The exception ends this pass through the outer catch.
                                channel.finishConnect();
                            }
                            if (channel.isConnected())
                            {
                                conn.setConnected(true);
                                conn.setLastSendTime(System.currentTimeMillis());
                                // The kind of link decides the handshake. The login server gets a
                                // LoginMessage (state 2), the long-connection server a
                                // LongConnectMessage (state 5), a plain-text link none, and any
                                // other link a LocalAuthMessage. Each handshake is written at once
                                // instead of waiting for a write event.
                                if (conn.isLoginServer())    //登录服务器
                                {
                                    Log.i(TAG, "连接到登录服务器，发送登录握手消息！");
                                    state = 2;
                                    conn.addPacket(new LoginMessage(userName, password, platformId));
                                    writeOutgoing(key);
                                }
                                else if (conn.isServer())    //长连接服务器
                                {
                                    Log.i(TAG, "连接到长连接服务器，发送连接握手消息！");
                                    state = 5;
                                    conn.addPacket(new LongConnectMessage(userName, uid));
                                    writeOutgoing(key);
                                }
                                else if (conn.isPlainText())// 远程协议连接成功
                                {
                                    Log.i(TAG, "select 连接" + key.attachment() + "成功");
                                    // Plain-text device connections have no handshake. They are
                                    // marked usable and reported online as soon as TCP connects.
                                    conn.setReady(true);
                                    Result result = new Result();
                                    result.setSuccess(Result.SUCCESS);
                                    result.setErrorCode("0");
                                    SdkManager.getInstance().dispatch(15, result, serverType);
                                    // 设备所处局域网，同时发送设备在线的消息
                                    SdkManager.getInstance().dispatch(16, serverType, RalvitraSDKConstant.DeviceOnOffline.DEVICE_LAN_ONLINE);
                                }
                                else
                                {
                                    Log.i(TAG, "连接" + key.attachment() + "成功，发送连接鉴权消息！");
                                    conn.addPacket(new LocalAuthMessage(serverType));
                                    writeOutgoing(key);
                                }
                                // Re-registering replaces the OP_CONNECT interest with read and
                                // write and attaches the type again. Write readiness holds
                                // whenever the send buffer has room, so the key is selected nearly
                                // every tick, which lets writeOutgoing flush queued messages and
                                // heartbeats.
                                channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE).attach(serverType);
                            }
                        }
                        continue;
                    }

                    // 数据可以进行读取
                    if (key.isReadable())
                    {
                        readFrame(key);
                    }

                    // readFrame may close the connection and cancel this key. Validity is
                    // therefore checked before isWritable, which throws on a cancelled key.
                    if (!key.isValid())
                    {
                        Log.e(TAG, "Socket通道无效");
                        continue;
                    }

                    if (key.isWritable())
                    {
                        writeOutgoing(key);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // An I/O error stops handling of the remaining keys for this tick and is only logged.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Reads until the buffer is full, as a frame may arrive in several TCP segments.
     *
     * @return -1 at the end of the stream, 0 when the buffer is still not full after 3 s
     */
    private static int readFully(SocketChannel channel, ByteBuffer buffer) throws IOException
    {
        // The loop does not sleep: it spins on reads that return 0 until the buffer fills or 3000
        // ms pass. A positive result therefore means the buffer is full, because the loop
        // otherwise exits only on end of stream or at the deadline.
        long deadline = System.currentTimeMillis() + 3000;
        int b = channel.read(buffer);
        while (b >= 0 && buffer.hasRemaining())
        {
            if (System.currentTimeMillis() > deadline)
            {
                return 0;
            }
            b = channel.read(buffer);
        }
        return b;
    }

    /**
     * KEY可以接收数据
     *
     * @return 是否读取到完整的数据
     */
    private boolean readFrame(SelectionKey key)
    {
        if (key == null)
        {
            return false;
        }

        int b;
        int len = 0;
        int i = 0;
        // syncState only tracks header sync: 0 means searching, 1 means 0xAA seen, 2 means 0xAA
        // 0xBB found.
        int syncState = 0;
        int tries = 0;
        byte[] header = null;
        byte[] body = null;
        byte[] bodyData = null;
        byte[] decryptedBody = null;
        byte[] newBuffer = null;
        byte[] params = null;
        int cmd;
        int dataLen = 0;
        int headerCheckSum = 0;
        int checkSum;
        int bodyLen = 0;
        ByteBuffer byteBuffer = null;
        SocketChannel channel = (SocketChannel) key.channel();
        String serverType = (String) key.attachment();
        SocketConnection conn = findConnection(serverType);
        // Null here means the key's type has no listed connection or the key has no channel, so
        // nothing is read.
        if (conn == null || channel == null)
        {
            return false;
        }
        conn.setLastSendTime(System.currentTimeMillis());
        // 远程连接，缺省读取文本数据
        if (conn.isPlainText())
        {
            // Plain-text connections use newline-terminated JSON text instead of binary frames.
            readTextPacket(conn, channel);
            return true;
        }
        try
        {
            // The marker search reads one byte at a time, so no byte after 0xBB is consumed before
            // the header read.
            byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.clear();
            // 查找包头 0xAA 0xBB
            while (true)
            {
                b = channel.read(byteBuffer);
                if (b < 0)
                {
                    Log.e(TAG, "读取时Socket错误，删除连接");
                    closeConnection(conn, 1000, true);
                    return false;
                }
                else if (b == 0)
                {
                    // A read of 0 means no data is waiting. The method returns, and the next
                    // readable event starts the marker search again.
                    return false;
                }
                else if (syncState == 0)
                {
                    if ((byteBuffer.get(0) & 0xff) == 0xAA)
                    {
                        syncState++;
                    }
                    byteBuffer.clear();
                    continue;
                }
                else if (syncState == 1)
                {
                    if ((byteBuffer.get(0) & 0xff) == 0xBB)
                    {
                        syncState++;
                        byteBuffer.clear();
                        break;
                    }
                    else
                    {
                        syncState = 0;
                        byteBuffer.clear();
                    }
                }
                // tries only counts non-0xBB bytes that follow an 0xAA, because bytes skipped
                // while looking for 0xAA continue before this check. More than 100 such mismatches
                // close the link.
                if (++tries > 100)
                {
                    Log.e(TAG, "无法读取到有效数据.");
                    closeConnection(conn, 1000, true);
                    return false;
                }
            }
            // 读取时凑足需要的字节数据
            header = new byte[7];
            header[0] = (byte) 0xAA;
            header[1] = (byte) 0xBB;
            // 读取头部信息
            if (syncState == 2)
            {
                // The five header bytes after the marker must arrive within 3 s, or this frame is
                // abandoned. A result of 0 returns without closing the link.
                byteBuffer = ByteBuffer.allocate(7 - 2);
                b = readFully(channel, byteBuffer);
                if (b < 0)
                {
                    Log.e(TAG, "读取时Socket错误，删除连接");
                    closeConnection(conn, 1000, true);
                    return false;
                }
                else if (b == 0)
                {
                    return false;
                }
                // clear sets position back to 0 without erasing, so both the copy into header and
                // the field reads below start from the first received byte.
                byteBuffer.clear();
                byteBuffer.get(header, 2, 7 - 2);
                byteBuffer.clear();
                // Field order: command, extra-data length, header checksum, then a 16-bit body
                // length in ByteBuffer's default big-endian order.
                cmd = byteBuffer.get();
                dataLen = byteBuffer.get() & 0xff;
                headerCheckSum = byteBuffer.get() & 0xff;
                bodyLen = byteBuffer.getShort() & 0xffff;
                // The checksum adds the two body-length bytes, every extra-data byte and every
                // decrypted body byte, and only its low 8 bits are compared. Body length 0x0110
                // gives 1 + 16 = 17, an extra byte 0x05 makes 22, and decrypted bytes summing to
                // 300 make 322. The header must then carry 322 & 0xff = 66.
                checkSum = (bodyLen & 0xff) + ((bodyLen >> 8) & 0xff);
                // 读取附加数据
                if (dataLen > 0)
                {
                    byteBuffer = ByteBuffer.allocate(dataLen);
                    b = readFully(channel, byteBuffer);
                    if (b < 0)
                    {
                        Log.e(TAG, "读取时Socket错误，删除连接");
                        closeConnection(conn, 1000, true);
                        return false;
                    }
                    else if (b == 0)
                    {
                        return false;
                    }
                    byteBuffer.clear();
                    params = new byte[dataLen];
                    byteBuffer.get(params);
                    // 计算内容校验和
                    for (i = 0; i < dataLen; i++)
                    {
                        checkSum += params[i] & 0xff;
                    }
                }

                // 读取JSON数据
                if (bodyLen > 0)
                {
                    // The body arrives encrypted. The key depends on the link: the login password
                    // for loginServer, the current user's password for server, and the device's
                    // LAN pin otherwise. A missing device or pin drops the frame but keeps the
                    // link.
                    byteBuffer = ByteBuffer.allocate(bodyLen);
                    b = readFully(channel, byteBuffer);
                    if (b < 0)
                    {
                        Log.e(TAG, "读取时Socket错误，删除连接");
                        closeConnection(conn, 1000, true);
                        return false;
                    }
                    else if (b == 0)
                    {
                        return false;
                    }
                    byteBuffer.clear();
                    bodyData = new byte[bodyLen];
                    byteBuffer.get(bodyData);
                    // 数据解密
                    if ("loginServer".equals(serverType))
                    {
                        decryptedBody = DataUtil.decrypt(bodyData, this.password);
                    }
                    else if ("server".equals(serverType))
                    {
                        decryptedBody = DataUtil.decrypt(bodyData, SdkManager.getInstance().getUser().getPassword());
                    }
                    else
                    {
                        LanConfig device = DeviceStore.getInstance().findDevice(serverType);
                        if (device == null)
                        {
                            Log.e(TAG, "设备不存在" + serverType);
                            return false;
                        }
                        if (device.getLanPin() == null)
                        {
                            Log.e(TAG, "设备lanPin为空" + serverType);
                            return false;
                        }
                        decryptedBody = DataUtil.decrypt(bodyData, device.getLanPin());
                    }
                    // A frame that fails to decrypt is dropped without closing the connection, and
                    // its consumed bytes are not read again.
                    if (decryptedBody == null)
                    {
                        Log.i(TAG, "数据解密错误");
                        return false;
                    }
                    // 计算正文内容校验和
                    len = decryptedBody.length;
                    for (i = 0; i < len; i++)
                    {
                        checkSum += decryptedBody[i] & 0xff;
                    }

                    // The first two decrypted bytes are an unsigned 16-bit sequence number. A
                    // frame that acceptSequence rejects is dropped before the checksum is
                    // verified.
                    if (!conn.acceptSequence(DataUtil.readUint16(decryptedBody, 0)))
                    {
                        Log.e(TAG, "数据包序号错误");
                        return false;
                    }
                    // 设置返回数据，去掉2字节序号
                    if (decryptedBody.length > 2)
                    {
                        body = new byte[decryptedBody.length - 2];
                        System.arraycopy(decryptedBody, 2, body, 0, decryptedBody.length - 2);
                    }
                }

                // The rebuilt frame (header, extra data, and decrypted body including its
                // sequence) is used only for logging. The checksum test and dispatch use the
                // separate fields.
                len = 7 + dataLen + (decryptedBody != null ? decryptedBody.length : 0);
                newBuffer = new byte[len];
                System.arraycopy(header, 0, newBuffer, 0, 7);
                if (params != null)
                {
                    System.arraycopy(params, 0, newBuffer, 7, dataLen);
                }
                if (decryptedBody != null)
                {
                    System.arraycopy(decryptedBody, 0, newBuffer, 7 + dataLen, decryptedBody.length);
                }

                if (conn.isLoginServer() || conn.isServer())
                {
                    Log.i(TAG, "RECV：");
                }
                else
                {
                    Log.i(TAG, "LOCAL RECV：");
                }
                DataUtil.logBytes(newBuffer);
                // 验证数据完整性
                if ((checkSum & 0xff) != headerCheckSum)
                {
                    Log.e(TAG, "数据校验和错误" + (checkSum & 0xff) + "  " + headerCheckSum);
                    return false;
                }
                // Only a frame that passes every check reaches dispatchPacket, with the extra data
                // and the stripped body passed separately.
                dispatchPacket(conn, cmd, params, body);
            }
        }
        catch (IOException ex)
        {
            Log.e(TAG, "读取时Socket连接异常，删除连接" + ex.getMessage());
            closeConnection(conn, 1000, true);
            return false;
        }
        return true;
    }

    /**
     * 接收远程消息，一次读取一行完整的文本消息
     */
    private void readTextPacket(SocketConnection conn, SocketChannel channel)
    {
        if (conn == null || channel == null)
        {
            return;
        }
        int b = 0;
        String recvPacket = null;
        ByteBuffer byteBuffer = null;
        ArrayList<Byte> bytes = null;
        JSONObject jsonObj = null;
        try
        {
            // 读取时凑足需要的字节数据
            byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.clear();
            //获取网络通道的消息缓存
            bytes = conn.getReceiveBuffer();
            // At most one line is handled per call. When more data is waiting, the selector
            // reports the key again on a later select.
            while (true)
            {
                // 读取选择到的KEY的数据
                b = channel.read(byteBuffer);
                if (b < 0)
                {
                    Log.e(TAG, "读取时Socket错误，删除连接");
                    closeConnection(conn, 1000, true);
                    return;
                }
                else if (b == 0)
                {
                    return;
                }
                else if (b > 0)
                {
                    // LF ends a line and CR bytes are never stored, so both LF and CRLF endings
                    // work. The collected bytes are decoded as UTF-8.
                    if (byteBuffer.get(0) == 0x0a)
                    {
                        byte[] data = new byte[bytes.size()];//将缓存列表复制到数组
                        for (int i = 0; i < bytes.size(); i++)
                        {
                            data[i] = bytes.get(i);
                        }
                        recvPacket = new String(data, "utf-8");
                        bytes.clear();
                        if (conn.isLoginServer() || conn.isServer())
                        {
                            Log.i(TAG, "RECV：" + recvPacket);
                        }
                        else
                        {
                            Log.i(TAG, "LOCAL RECV：" + recvPacket);
                        }
                        // A line of exactly {1} is a keep-alive and is not parsed. Any other line
                        // must be a JSON object, and a parse failure closes the connection through
                        // the catch below.
                        if (!"{1}".equals(recvPacket))//保活
                        {
                            jsonObj = new JSONObject(recvPacket);
                            MessageDispatcher.getInstance().dispatch(conn, jsonObj);
                        }
                        break;
                    }
                    else if (byteBuffer.get(0) != 0x0d)
                    {
                        bytes.add(byteBuffer.get(0));
                    }
                    byteBuffer.clear();
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "读取时Socket连接异常，删除连接" + ex.getMessage());
            closeConnection(conn, 1000, true);
        }
    }

    /**
     * 分发处理本地数据包
     */
    private void dispatchPacket(SocketConnection conn, int cmd, byte[] params, byte[] body)
    {
        JSONObject jsonObj = null;
        switch (cmd)
        {
            // Command 3 is reported as LOGOUT_KICKOFF. logout then flags every connection for
            // closing on the next tick, and the stored user is reset.
            case 3:
                SdkManager.getInstance().dispatch(17, RalvitraSDKConstant.ServerConnStatus.LOGOUT_KICKOFF);
                LanConnectThread.getInstance().logout();
                SdkManager.getInstance().resetUser();
                break;
            // Command 17 carries its JSON in the extra-data field, not the body. A null or invalid
            // field only prints a stack trace.
            case 17:
                try
                {
                    jsonObj = new JSONObject(new String(params, "utf-8"));
                    MessageDispatcher.getInstance().dispatch(conn, jsonObj);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
            case 2:
            case 16:
                break;
            // Command 11 is a handshake reply. On the server links the current state decides
            // whether it answers the login (state 2) or the long-connection request (state 5); in
            // any other state it is ignored.
            case 11:
                if (conn.isServer() || conn.isLoginServer())// 连接服务器返回数据
                {
                    if (state == 2)
                    {
                        if (!conn.getServerType().equals("loginServer"))
                        {
                            closeConnection(conn, 1000, true);
                            Log.e(TAG, "收到登陆包，但当前连接不是登陆连接，系统异常.");
                            break;
                        }
                        List<BaseMessage> packets = conn.getPackets();
                        LoginMessage pkt = null;
                        synchronized (packets)
                        {
                            if (packets == null || packets.size() == 0)
                            {
                                Log.e(TAG, "无法在消息发送缓冲区中发现登陆消息.");
                                closeConnection(conn, 1000, true);
                                break;
                            }
                            for (final BaseMessage conPKT : packets)
                            {
                                if (conPKT instanceof LoginMessage)
                                {
                                    pkt = (LoginMessage) conPKT;
                                    break;
                                }
                            }
                            if (pkt == null)
                            {
                                Log.e(TAG, "无法在消息发送缓冲区中发现登陆消息.");
                                closeConnection(conn, 1000, true);
                                break;
                            }

                            // Order matters. State becomes 3 before the login link is closed with
                            // 1001, so closeConnection neither reports an error nor resets state,
                            // and connectServer then finds state 3. A rejected reply closes with
                            // 1005, which resets state to 0 without dispatching an error.
                            if (pkt.handleReply(params, body))
                            {
                                state = 3;
                                closeConnection(conn, 1001, true);
                                connectServer(pkt.getServerIp(), pkt.getPort(), pkt.getUid());
                            }
                            else
                            {
                                closeConnection(conn, 1005, true);
                            }
                        }
                        break;
                    }
                    else if (state == 5)
                    {
                        if (!conn.getServerType().equals("server"))
                        {
                            closeConnection(conn, 1000, true);
                            Log.e(TAG, "收到连接包，但当前连接不是到长连接服务器的连接，系统异常.");
                            break;
                        }
                        List<BaseMessage> packets = conn.getPackets();
                        if (packets.size() == 0)
                        {
                            Log.e(TAG, "无法在消息发送缓冲区中发现连接消息.");
                            closeConnection(conn, 1000, true);
                            break;
                        }
                        LongConnectMessage pkt = null;
                        for (final BaseMessage conPKT : packets)
                        {
                            if (conPKT instanceof LongConnectMessage)
                            {
                                pkt = (LongConnectMessage) conPKT;
                                break;
                            }
                        }
                        if (pkt == null)
                        {
                            Log.e(TAG, "无法在消息发送缓冲区中发现连接消息.");
                            closeConnection(conn, 1000, true);
                            break;
                        }

                        // The answered handshake is removed from the outgoing list, so
                        // removeTimedOutMessages never expires it. On success the link is marked
                        // ready, so sendPendingMessages routes messages to it.
                        boolean result = pkt.handleReply(params, body);
                        packets.remove(pkt);
                        if (result)
                        {
                            state = 6;
                            conn.setReady(true);
                        }
                        else
                        {
                            closeConnection(conn, 1005, true);
                        }
                    }
                }
                else        //本地连接鉴权返回数据
                {
                    // Device links answer the LocalAuthMessage queued when TCP connected. A
                    // successful reply makes the link ready, while a missing message or failed
                    // reply closes it with 1005, which reports it LAN-offline.
                    List<BaseMessage> packets = conn.getPackets();
                    if (packets.size() == 0)
                    {
                        Log.e(TAG, "无法在消息发送缓冲区中发现连接消息.");
                        closeConnection(conn, 1005, true);
                        break;
                    }
                    LocalAuthMessage pkt = null;
                    for (final BaseMessage conPKT : packets)
                    {
                        if (conPKT instanceof LocalAuthMessage)
                        {
                            pkt = (LocalAuthMessage) conPKT;
                            break;
                        }
                    }
                    if (pkt == null)
                    {
                        Log.e(TAG, "无法在消息发送缓冲区中发现局域网认证包.");
                        closeConnection(conn, 1005, true);
                        break;
                    }
                    boolean result = pkt.handleReply(params, body);
                    packets.remove(pkt);
                    if (!result)
                    {
                        closeConnection(conn, 1005, true);
                    }
                    else
                    {
                        conn.setReady(true);
                    }
                }
                break;
            default:
                Log.e(TAG, "未识别的包类型" + cmd);
                break;
        }

    }

    /**
     * @param key
     * @return 是否未出现写入错误
     */
    private boolean writeOutgoing(SelectionKey key)
    {
        HeartbeatMessage heartbeat;

        List<BaseMessage> packets;
        SocketChannel channel = (SocketChannel) key.channel();
        String serverType = (String) key.attachment();
        SocketConnection conn = findConnection(serverType);
        if (conn == null || channel == null)
        {
            Log.e(TAG, "发送消息时，连接为空");
            return false;
        }

        try
        {
            heartbeat = null;
            // A heartbeat is queued once the connection reports a receive timeout. The login link
            // never gets one.
            if (!conn.isLoginServer() && conn.isReceiveTimedOut())
            {
                if (!conn.isServer())
                {
                    Log.i(TAG, "向设备 " + serverType + " 发送心跳包.");
                }
                heartbeat = new HeartbeatMessage();
            }
            packets = conn.getPackets();
            if (heartbeat != null)
            {
                conn.addPacket(heartbeat);
            }

            if (packets.size() == 0)
            {
                return true;
            }

            synchronized (packets)
            {
                Iterator<BaseMessage> it = packets.iterator();
                while (it.hasNext())
                {
                    BaseMessage packet = it.next();
                    // Messages already written wait for a reply or for the 10 s expiry, so each
                    // message is written only once.
                    if (packet.isWaitResponse())
                    {
                        continue;
                    }
                    // A message that cannot be encoded is dropped from the queue without
                    // onTimeout.
                    byte[] partData = packet.encode(conn);
                    if (partData == null)
                    {
                        Log.e(TAG, "数据异常." + String.valueOf(packet.getClass()));
                        it.remove();
                        continue;
                    }
                    if (conn.isLoginServer() || conn.isServer())
                    {
                        Log.i(TAG, "SEND：");
                    }
                    else
                    {
                        Log.i(TAG, "LOCAL SEND：");
                    }
                    DataUtil.logBytes(partData);
                    ByteBuffer byteBuffer = ByteBuffer.wrap(partData);
                    // wrap already sets position 0 and the limit at the array length, so clear
                    // leaves the whole message to be written.
                    byteBuffer.clear();
                    while (byteBuffer.hasRemaining())
                    {

                        int len = channel.write(byteBuffer);
                        if (len < 0)
                        {
                            closeConnection(conn, 1000, true);
                            Log.e(TAG, "写入时Socket错误，删除连接");
                            return false;
                        }
                        // The socket buffer is full before any byte of this message was written.
                        // The method stops and this message is not yet marked as waiting.
                        if (len == 0 && byteBuffer.position() == 0)
                        {
                            Log.e(TAG, "写缓冲区不可用,结束本次写操作");
                            return false;
                        }
                    }
                    // Once fully written, the message is stamped again, so its 10 s expiry counts
                    // from the write. It is also marked as waiting.
                    packet.setTimeout(System.currentTimeMillis());
                    packet.setWaitResponse(true);
                    // A heartbeat is not tracked for a reply: it refreshes the receive time and
                    // leaves the queue at once.
                    if (packet instanceof HeartbeatMessage)
                    {
                        conn.setLastReceiveTime(System.currentTimeMillis());
                    }
                    if (packet instanceof HeartbeatMessage)
                    {
                        it.remove();
                    }
                }
            }
        }
        catch (IOException ex)
        {
            Log.e(TAG, "写入时Socket连接异常，删除连接" + ex.getMessage());
            closeConnection(conn, 1000, true);
            return false;
        }
        return true;
    }

    /**
     * 关闭连接
     *
     * @param conn
     * @param iCode          ,关闭的原因代码(系统服务定义)
     * @param stopAutoRetry true时从连接列表中移除该连接
     */
    private void closeConnection(SocketConnection conn, int iCode, boolean stopAutoRetry)
    {
        // Nothing happens for a null connection or one without a channel, not even removal from
        // the list.
        if (conn != null)
        {
            SocketChannel channel = conn.getChannel();
            if (channel != null)
            {
                conn.setConnected(false);
                SelectionKey key = channel.keyFor(selector);
                if (key != null)
                {
                    key.cancel();
                }
                try
                {
                    channel.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, e.getMessage());
                }
                Result result = new Result();
                // The login link reports only while state is not 3. Code 1004 becomes
                // CONNECT_TIMEOUT, 1005 dispatches nothing, and any other code dispatches code 0
                // with error "-15"; in all these cases state returns to 0. Closing it with 1001
                // after a successful login therefore leaves state at 3.
                if (conn.isLoginServer())
                {
                    if (state != 3)
                    {
                        if (iCode == 1004)
                        {
                            SdkManager.getInstance().dispatch(17, RalvitraSDKConstant.ServerConnStatus.CONNECT_TIMEOUT);
                        }
                        else if (iCode != 1005)
                        {
                            // 登陆过程中出现错误
                            result.setErrorCode("-15");
                            SdkManager.getInstance().dispatch(0, result, userName);
                        }
                        state = 0;
                    }
                }
                else if (conn.isServer())
                {
                    // The long-connection link reports the same way before its handshake finishes,
                    // and once state is 6 any close reports CONNECT_BREAK. In every case state
                    // returns to 0 and the session key is emptied, which lets checkNetwork start a
                    // new login.
                    if (state != 6)
                    {
                        if (iCode == 1004)
                        {
                            SdkManager.getInstance().dispatch(17, RalvitraSDKConstant.ServerConnStatus.CONNECT_TIMEOUT);
                        }
                        else if (iCode != 1005)
                        {
                            // 登陆过程中出现错误
                            result.setErrorCode("-15");
                            SdkManager.getInstance().dispatch(0, result, userName);
                        }
                    }
                    else
                    {
                        SdkManager.getInstance().dispatch(17, RalvitraSDKConstant.ServerConnStatus.CONNECT_BREAK);
                    }
                    state = 0;
                    SdkManager.getInstance().setSessionKey("");
                }
                else
                {
                    // Every other link is reported LAN-offline under its server type.
                    SdkManager.getInstance().dispatch(16, conn.getServerType(), RalvitraSDKConstant.DeviceOnOffline.DEVICE_LAN_OFFLINE);
                }
                // Callers that iterate connections pass false and remove the connection themselves
                // afterwards.
                if (stopAutoRetry)
                {
                    connections.remove(conn);
                }
            }
        }
    }

    private boolean isUpgradeOrReport(BaseMessage pkt)
    {
        return pkt instanceof JsonMessage && ("upgrade".equals(((JsonMessage) pkt).getCmd())
                || "report".equals(((JsonMessage) pkt).getCmd()));
    }

    /**
     * 开始连接到长连接服务器
     */
    private void connectServer(String host, int port, String uid)
    {
        // State 3 is set only when a login reply succeeds, so this guard rejects calls made out of
        // order. State 4 is set before the request is queued.
        if (state != 3)
        {
            Log.e(TAG, "当前连接状态有误." + state);
            return;
        }
        this.uid = uid;
        state = 4;
        connect("server", host, port, false);
    }

    /**
     * 向线程请求建立连接
     */
    public void connect(String serverType, String host, int port, boolean plainText)
    {
        if (serverType == null)
        {
            Log.e(TAG, "无效的设备，建立局域网连接失败");
            return;
        }
        synchronized (pendingRequests)
        {
            for (final ConnectRequest request : pendingRequests)
            {
                // The double negative means that a request with the same non-null type is already
                // queued. Only queued requests are checked here; an open connection of that type
                // is caught later in openPendingConnections.
                if (!(request.getServerType() == null || !request.getServerType().equals(serverType)))
                {
                    Log.e(TAG, "连接正在队列中，不能重复发送." + serverType);
                    return;
                }
            }
            ConnectRequest request = new ConnectRequest(serverType, host, port, plainText);
            pendingRequests.add(request);
        }
    }

    /**
     * 向线程请求登录
     */
    public void login(String username, String password, Integer platformId)
    {
        // Only an idle thread (state 0) starts a login. Setting state 1 at once makes a second
        // call fail until the flow ends or falls back to 0.
        if (state != 0)
        {
            Log.e(TAG, "当前连接状态有误." + state);
            return;
        }
        this.userName = username;
        this.password = password;
        if (platformId == null)
        {
            this.platformId = 1;
        }
        else
        {
            this.platformId = platformId;
        }
        state = 1;
        // The login server address comes from SdkConstants. Its reply carries the long-connection
        // host, port and uid that connectServer uses.
        connect("loginServer",
                SdkConstants.nlsHost,
                SdkConstants.tcpPort, false);
    }

    public void setBroadcastEnabled(boolean enabled)
    {
        broadcastEnabled = enabled;
    }


    public void setAutoReconnect(boolean enabled, int intervalSeconds)
    {
        this.autoReconnect = enabled;
        if (this.autoReconnect)
        {
            // Intervals of 10 s or less are raised to 10 s, so 5 gives 10000 ms and 30 gives 30000
            // ms. Disabling leaves the previous interval in place.
            if (intervalSeconds > 10)
            {
                reconnectInterval = intervalSeconds * 1000;
            }
            else
            {
                reconnectInterval = 10 * 1000;
            }
        }
    }

    /**
     * @param interval 广播间隔(毫秒)，小于3000时忽略
     */
    public void setBroadcastInterval(int interval)
    {
        if (interval >= 3000)
        {
            broadcastInterval = interval;
        }
    }

    public void logout()
    {
        // 清空当前的数据密钥
        SdkManager.getInstance().getUser().setPassword("");
        // The closing itself happens on the worker thread's next tick in closeAllConnections,
        // which drops every link and returns state to 0. The password is cleared first, so
        // long-connection frames read before then are decrypted with the cleared value.
        closeAllRequested = true;
    }

    public void requestClose()
    {
        // Only the long connection is closed, on the next tick, with code 1002.
        closeServerRequested = true;
    }

    /**
     * 检测网络可用性并尝试重连
     */
    private void checkNetwork() throws InterruptedException
    {
        //网络不可用时通知上层，可用时尝试重新连接
        if (!NetworkChecker.isNetworkAvailable(SdkManager.getInstance().getContext()))
        {
            if (!networkUnavailable)
            {
                SdkManager.getInstance().dispatch(17, RalvitraSDKConstant.ServerConnStatus.NETWORK_UNAVAILABLE);
                networkUnavailable = true;
            }
            // While the network is down, each tick sleeps 1.5 s, and the unavailable status is
            // dispatched only on the first such tick.
            Thread.sleep(1500);
        }
        else
        {
            if (networkUnavailable)
            {
                networkUnavailable = false;
                SdkManager.getInstance().dispatch(17, RalvitraSDKConstant.ServerConnStatus.NETWORK_RECOVERY);
            }
            //网络可用且连接已断开时，按重连间隔重连
            if (this.autoReconnect && state == 0)
            {
                // A reconnect needs automatic reconnect on, state 0, the interval elapsed, debug
                // mode off and a user SdkManager reports as logged in. It replays login with the
                // stored username and password and the last platform id.
                if ((System.currentTimeMillis() - lastReconnectTime) > reconnectInterval
                        && !SdkManager.getInstance().isDebugMode())
                {
                    //已登录情况下才允许重连
                    if (SdkManager.getInstance().isLoggedIn())
                    {
                        Log.i(TAG, "正在重连中..");
                        // The time is recorded before login, so a failed attempt still waits a
                        // full interval before the next one.
                        lastReconnectTime = System.currentTimeMillis();
                        SdkManager.getInstance().dispatch(17, RalvitraSDKConstant.ServerConnStatus.RECONNECTING);
                        login(SdkManager.getInstance().getUser().getUsername(), SdkManager.getInstance().getUser().getPassword(), this.platformId);
                    }
                }
            }
        }
    }
}
