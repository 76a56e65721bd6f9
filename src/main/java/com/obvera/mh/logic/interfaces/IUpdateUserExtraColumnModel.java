/*
 * Declares updating one column value for a user against an anchor version.
 */
package com.obvera.mh.logic.interfaces;

public interface IUpdateUserExtraColumnModel
{
    void updateUserExtraColumn(String userId, String column, String value, String anchorVersion);
}
