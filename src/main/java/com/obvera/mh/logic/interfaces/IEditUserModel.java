/*
 * Declares editing a user's contact, body, signature and password fields.
 */
package com.obvera.mh.logic.interfaces;

public interface IEditUserModel
{
    void editUser(String email, String phone, int gender, String height, String weight, String signature, String password, String repeatPassword);
}
