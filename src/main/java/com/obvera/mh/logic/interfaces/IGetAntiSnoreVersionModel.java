/*
 * Declares fetching the anti-snore version and cancelling that request.
 */
package com.obvera.mh.logic.interfaces;

public interface IGetAntiSnoreVersionModel
{
    void getAntiSnoreVersion();

    void cancelGetAntiSnoreVersion();
}
