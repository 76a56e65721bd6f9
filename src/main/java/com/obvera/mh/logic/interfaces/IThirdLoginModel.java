/*
 * Declares login through a third party with provider, open id and profile.
 */
package com.obvera.mh.logic.interfaces;

public interface IThirdLoginModel
{
    void login(String thirdParty, String providerId, String openId, String nick, String avatar);
}
