// Stand-in for the mxchip EasyLink library's FTC callback (com.mxchip.easylink.FTCListener):
// called members only.
package com.mxchip.easylink;

public interface FTCListener {

    /**
     * A device answered on the FTC port. returnMessage is the device's address, returnMsgEasylink the
     * line of JSON it sent.
     */
    void onFTCfinished(String returnMessage, String returnMsgEasylink);

    void isSmallMTU(int mtu);
}
