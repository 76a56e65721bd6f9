/*
 * Declares fetching the account's sub-users with no arguments.
 */
package com.obvera.mh.logic.interfaces;

public interface IGetSubUserModel
{
    void getSubUser();
}
