/*
 * Callbacks for an anti snore version lookup; success carries the version name as a string.
 */
package com.obvera.mh.ui.interfaces;

public interface IGetAntiSnoreVersionView {

    void getAntiSnoreVersionSucceed(String versionName);
    void getAntiSnoreVersionFailed();
}
