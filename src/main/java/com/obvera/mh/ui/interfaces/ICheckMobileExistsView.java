/*
 * Callbacks for a mobile existence check; success passes whether the number exists.
 */
package com.obvera.mh.ui.interfaces;

public interface ICheckMobileExistsView {

    void checkMobileExistsSuccess(boolean isExist);
    void checkMobileExistsFailed();
}
