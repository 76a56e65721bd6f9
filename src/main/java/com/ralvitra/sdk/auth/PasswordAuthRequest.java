/*
 * Builds the password authentication packet. encode takes the next sequence number from the
 * connection and passes DataUtil.buildPacket the code 4, a one-byte body holding 0, and the
 * current user's password from SdkManager.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.connect.SocketConnection;
import com.ralvitra.sdk.message.BaseMessage;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkManager;

public class PasswordAuthRequest extends BaseMessage{
    private static final String TAG = PasswordAuthRequest.class.getSimpleName();

    @Override
    public byte[] encode(SocketConnection connection) {
        byte authType = 0;
        byte[] empty = {authType };

        return DataUtil.buildPacket((byte) 4, connection.nextSequence(),
                empty, null, SdkManager.getInstance().getUser().getPassword());
    }

    /**
     * A timeout triggers nothing here: no retry and no callback.
     */
    @Override
    public void onTimeout() {

    }
}
