/*
 * Declares logging out with no arguments.
 */
package com.obvera.mh.logic.interfaces;

public interface ILogoutModel
{
    void logout();
}
