/*
 * Callbacks for a version lookup: a data string on success, and an error message on failure.
 */
package com.obvera.mh.ui.interfaces;

public interface IGetVersionView {


    void showGetVersionSucceed(String data);

    void showGetVersionFailed(String errorMessage);
}
