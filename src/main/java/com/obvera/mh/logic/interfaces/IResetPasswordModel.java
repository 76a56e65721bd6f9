/*
 * Declares resetting a password through email or through a mobile country code.
 */
package com.obvera.mh.logic.interfaces;

public interface IResetPasswordModel
{
    void resetPasswordByEmail(String email, String password, String rePassword);

    void resetPasswordByMobile(String countryCode, String email, String rePassword);
}
