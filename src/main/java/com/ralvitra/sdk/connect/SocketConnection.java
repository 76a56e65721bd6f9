/*
 * Holds the state of one socket channel to a server: connected and ready flags, a lock-guarded
 * list of BaseMessage objects, a byte receive buffer, send and receive timestamps, and two 16-bit
 * sequence counters. nextSequence numbers outgoing packets, and acceptSequence checks incoming
 * ones. Callers update the timestamps through setLastReceiveTime and setLastSendTime, and the two
 * timeout checks compare them against System.currentTimeMillis.
 */
package com.ralvitra.sdk.connect;

import com.ralvitra.sdk.message.BaseMessage;

import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

public class SocketConnection {

    /**
     * The constructor always overwrites this default. The default "0" matches neither isServer nor
     * isLoginServer.
     */
    private String serverType = "0"; // connection type, e.g. "server" or "loginServer"

    private SocketChannel channel = null;
    private List<BaseMessage> packets = null;
    private boolean connected = false;
    private long lastReceiveTime = 0;
    private long lastSendTime = 0;
    private boolean enabled = true;
    private int lastSequence = 0;
    private int sequenceNo = 0;
    /**
     * Stays true until the first acceptSequence call, which takes whatever number arrives as the
     * baseline.
     */
    private boolean firstSequenceReceived = true;
    /**
     * The receive timeout uses this value directly. The connected send timeout adds 10000 ms to
     * it, giving 25000 ms with the default.
     */
    private int timeoutMillis = 15000;
    private ArrayList<Byte> receiveBuffer = null;
    private boolean ready = false;
    private boolean plainText;

    public SocketConnection(String serverType, SocketChannel channel, boolean plainText) {
        this.receiveBuffer = new ArrayList<Byte>();
        this.packets = new ArrayList<BaseMessage>();
        this.receiveBuffer = new ArrayList<Byte>();
        this.channel = channel;
        this.serverType = serverType;
        this.plainText = plainText;
        this.lastSendTime = System.currentTimeMillis();
        this.lastReceiveTime = System.currentTimeMillis();
        // The start is random in 0..9999, so the first nextSequence call returns a value from 1 to
        // 10000.
        this.sequenceNo = (int) (Math.random() * 10000);
    }

    /**
     * Accepts the first sequence number, then only the next or the one after it.
     */
    public boolean acceptSequence(int seq) {
        boolean result = true;
        if (firstSequenceReceived) {
            firstSequenceReceived = false;
            this.lastSequence = seq;
        } else {
            // Both candidates wrap at 16 bits. With lastSequence 5, only 6 or 7 is accepted. With
            // lastSequence 0xffff, only 0 or 1 is accepted. A rejected number such as 5 or 8
            // leaves lastSequence unchanged, so the next packet is still checked against the old
            // value.
            if (seq == ((lastSequence + 1) & 0xffff) || seq == ((lastSequence + 2) & 0xffff)) {
                this.lastSequence = seq;
            } else {
                result = false;
            }
        }
        return result;
    }

    public void addPacket(BaseMessage packet) {
        // Adds happen under the list's own lock. getPackets hands out the same list without
        // locking, so code that iterates it must lock the list too.
        synchronized (this.packets) {
            this.packets.add(packet);
        }
    }

    public List<BaseMessage> getPackets() {
        return packets;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * whether too long has passed since the last packet from server
     */
    public boolean isReceiveTimedOut() {
        // The check is strict. With the default 15000 ms, a gap of exactly 15000 ms is not a
        // timeout, but 15001 ms is.
        return System.currentTimeMillis()
                - lastReceiveTime > timeoutMillis;
    }

    /**
     * whether too long has passed since the last packet sent to server
     */
    public boolean isSendTimedOut() {
        // The threshold depends on the connected flag. When connected it is timeoutMillis plus
        // 10000 (25000 ms by default). When not connected it is a fixed 10000 ms that ignores
        // timeoutMillis.
        if (isConnected()) {
            return System.currentTimeMillis()
                    - lastSendTime > timeoutMillis + 10000;
        } else {
            return System.currentTimeMillis()
                    - lastSendTime > 10000;
        }
    }

    public boolean isServer() {
        return serverType.equals("server");
    }

    public boolean isLoginServer() {
        return serverType.equals("loginServer");
    }

    public String getServerType() {
        return serverType;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setLastReceiveTime(long lastReceiveTime) {
        this.lastReceiveTime = lastReceiveTime;
    }

    public void setLastSendTime(long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public ArrayList<Byte> getReceiveBuffer() {
        return receiveBuffer;
    }

    public int nextSequence() {
        sequenceNo++;
        // Keeps numbers in 0..65535: after 65535 the next value is 0, matching the 0xffff masking
        // in acceptSequence.
        if (sequenceNo > 0xffff) {
            sequenceNo = 0;
        }
        return sequenceNo;
    }


    public SocketChannel getChannel() {
        return channel;
    }

    public boolean isPlainText() {
        return plainText;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
