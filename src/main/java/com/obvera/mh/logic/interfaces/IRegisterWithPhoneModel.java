/*
 * Declares registering with a code, a mobile number and a password.
 */
package com.obvera.mh.logic.interfaces;

public interface IRegisterWithPhoneModel
{
    void register(String code, String mobile, String password);
}
