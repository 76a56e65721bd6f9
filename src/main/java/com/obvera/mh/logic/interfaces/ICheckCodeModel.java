/*
 * Declares verification-code checks, one for mobile and one for email.
 */
package com.obvera.mh.logic.interfaces;

public interface ICheckCodeModel
{
    void checkMobileCode(String countryCode, String mobile, String verifyCode);

    void checkEmailCode(String forgetPasswordEmail, String resetEmailCode, String s);
}
