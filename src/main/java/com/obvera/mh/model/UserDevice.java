/*
 * Describes one device and its left and right user slots. Both user ids start at "0", both names
 * start null, and both avatars start at the same fixed base URL.
 */
package com.obvera.mh.model;

public class UserDevice{
    public String deviceId;
    public String remark;
    public boolean isOnline;
    public int type;

    public boolean isDouble = true;
    public String leftUserId = "0", leftUserName, leftUserAvatar = "http://cdn.app.example/";
    public String rightUserId = "0", rightUserName, rightUserAvatar = "http://cdn.app.example/";
}
