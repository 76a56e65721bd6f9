/*
 * Declares a check of whether a given mobile number exists.
 */
package com.obvera.mh.logic.interfaces;

public interface ICheckMobileExistsModel
{
    void checkMobileExists(String mobile);
}
