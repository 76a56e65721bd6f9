/*
 * Callbacks for a user's device mark: the methods say remark, success carries a
 * UserDeviceMarkResult, and failure carries an error message.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.UserDeviceMarkResult;

public interface IGetUserDeviceMarkView {

    void showGetUserDeviceRemarkSucceed(UserDeviceMarkResult remarkResult);

    void showGetUserDeviceRemarkFailed(String errorMsg);
}
