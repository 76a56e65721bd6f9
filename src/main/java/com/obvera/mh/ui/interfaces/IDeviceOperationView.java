/*
 * Two independent outcome pairs: one for exchanging sides, one for showRemoveUserFormSide, none
 * carrying data.
 */
package com.obvera.mh.ui.interfaces;

public interface IDeviceOperationView {

    void showExchangeSideSucceed();

    void showExchangeSideFailed();

    void showRemoveUserFormSideSucceed();

    void showRemoveUserFormSideFailed();

}
