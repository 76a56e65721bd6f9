/*
 * Declares a single argument-free check of the user's sync data.
 */
package com.obvera.mh.logic.interfaces;

public interface ICheckUserSyncDataModel
{
    void checkUserSyncData();
}
