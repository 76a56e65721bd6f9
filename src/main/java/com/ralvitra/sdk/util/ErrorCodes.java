/*
 * Maps negative numeric error-code strings to user-facing Chinese messages. The table is filled in
 * an instance initializer, so every new instance holds the same entries. The codes HttpManager
 * sets, such as "-18" for no network, "-23" for an exception and "-24" for a non-200 status, are
 * keys here.
 */
package com.ralvitra.sdk.util;

import java.util.HashMap;

public final class ErrorCodes extends HashMap<String, String> {
    {
        put("-1", "未知错误");
        put("-2", "服务器没有响应");
        put("-3", "服务器apikey错误");
        put("-4", "操作超时");
        put("-5", "添加设备失败");
        put("-6", "设备wifi未开启");
        put("-7", "手机wifi未开启");
        put("-8", "设备型号不匹配");
        put("-9", "参数错误");
        put("-10", "请求设备进行固件升级时，没有发现新版本");
        put("-11", "验证码为空");
        put("-12", "上传的用户头像图片太大，图片应该小于100K");
        put("-13", "直连设备异常");
        put("-14", "直连设备时设备无响应");
        put("-15", "操作异常");
        put("-16", "登录鉴权失败");
        put("-17", "服务器返回数据错误");
        put("-18", "网络连接不可用,请检查后重试");
        put("-19", "设备没有处于配网状态");
        put("-20", "正在添加设备或者配置设备WiFi");
        put("-21", "数据加密错误");
        put("-22", "设备未绑定");
        put("-23", "连接不到服务器，请检查后重试");
        put("-24", "操作失败");
    }
}
