/*
 * Builds the retry form of the password authentication packet. encode follows PasswordAuthRequest,
 * except that it passes code 5 to DataUtil.buildPacket along with the next connection sequence
 * number, a single zero byte and the current user's password.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.connect.SocketConnection;
import com.ralvitra.sdk.message.BaseMessage;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkManager;

public class PasswordAuthRetryRequest extends BaseMessage {
    /**
     * Class name.
     */
    private static final String TAG = PasswordAuthRetryRequest.class.getSimpleName();

    @Override
    public byte[] encode(SocketConnection connection) {
        byte authType = 0;
        byte[] empty = {authType};

        return DataUtil.buildPacket((byte) 5,
                connection.nextSequence(), empty, null,
                SdkManager.getInstance().getUser().getPassword());
    }

    /**
     * Timeouts are ignored; nothing is dispatched.
     */
    @Override
    public void onTimeout() {

    }
}
