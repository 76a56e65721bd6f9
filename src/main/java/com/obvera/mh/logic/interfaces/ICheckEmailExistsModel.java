/*
 * Declares a check of whether a given email address exists.
 */
package com.obvera.mh.logic.interfaces;

public interface ICheckEmailExistsModel
{
    void checkEmailExists(String email);
}
