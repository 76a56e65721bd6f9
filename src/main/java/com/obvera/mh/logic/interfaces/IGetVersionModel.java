/*
 * Declares fetching version information with no arguments.
 */
package com.obvera.mh.logic.interfaces;

public interface IGetVersionModel
{
    void getVersion();
}
