/*
 * Declares logging in with a code, a phone number and a password.
 */
package com.obvera.mh.logic.interfaces;

public interface ILoginModel
{
    void login(String code, String phone, String password);
}
