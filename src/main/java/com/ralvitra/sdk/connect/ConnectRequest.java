/*
 * Immutable description of one connection to open: server type, host, port and a plain-text flag.
 * All four are fixed at construction and exposed only through getters.
 */
package com.ralvitra.sdk.connect;

/**
 * A connection waiting to be opened by LanConnectThread.
 */
public class ConnectRequest {

    private String serverType;
    private String host;
    private int port;
    private boolean plainText;

    /**
     * No argument is checked here; a null host or any port number is kept as given.
     */
    public ConnectRequest(String serverType, String host, int port, boolean plainText) {
        this.serverType = serverType;
        this.host = host;
        this.port = port;
        this.plainText = plainText;
    }

    public String getServerType() {
        return serverType;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isPlainText() {
        return plainText;
    }
}
