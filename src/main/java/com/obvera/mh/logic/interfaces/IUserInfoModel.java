/*
 * Declares the profile operations a presenter starts: modifying own or sub-user data, creating or
 * deleting sub-users, and fetching an upload token.
 */
package com.obvera.mh.logic.interfaces;

public interface IUserInfoModel
{
    void modifyUser(boolean isSelf, String userId, String nick, String avatar, int sex, String height, String heightUnit, String weight, String weightUnit, String birthday);

    void getUploadToken();

    void deleteSubUser(String userId);

    void createSubUser(String nick, String avatar, int sex, String height, String heightUnit, String weight, String weightUnit, String birthday);
}
