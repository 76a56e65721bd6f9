/*
 * Declares sending a password-reset email to a given address.
 */
package com.obvera.mh.logic.interfaces;

public interface IForgetPasswordModel
{
    void sendResetPasswordEmail(String email) ;
}
