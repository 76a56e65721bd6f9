package com.obvera.mh.model;

/**
 * 极光推送
 */
public class JPushResult {

    /**
     * action : OpenDeviceSetting
     * mobile_device : android
     */
    //动作,按照这个动作做出相应的处理,当注销当前用户是[UserLogout].
    public String action;
    //设备
    public String mobile_device;
}
