/*
 * Declares registration that is completed with either an email code or a mobile code.
 */
package com.obvera.mh.logic.interfaces;

public interface IRegisterModel
{
    void registerWithEmailCode(String email, String password, String emailCode);

    void registerWithMobileCode(String email, String password, String mobileCode);
}
