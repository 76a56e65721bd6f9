/*
 * Declares sending a verification code of a given type by email or mobile.
 */
package com.obvera.mh.logic.interfaces;

public interface ISendVerifyCodeModel
{
    void sendEmailCode(String email, String type);

    void sendMobileCode(String mobile, String type);
}
