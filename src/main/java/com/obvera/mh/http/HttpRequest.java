/*
 * Builds and sends the app's server requests through the xUtils HTTP manager `x.http()`, with one
 * static method per endpoint. Every method except getToken starts from getBaseParams. That method
 * wraps a relative path in RequestParams and adds the saved session id as a header when one
 * exists. Each method then adds its fields, most of them passed through MUtil.getURLEncode, and
 * hands the request and the caller's callback to x.http(). The call returns at once and the
 * callback gets the result later. Each operation also has its own integer REQUEST_ code.
 */
package com.obvera.mh.http;

import android.text.TextUtils;

import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Holds no state of its own; the only shared state is the session id that getBaseParams reads from
 * SpUtils on every call, so a session saved after login reaches every later request.
 */
public class HttpRequest {

    /**
     * The codes are not sorted by value and are spread over several groups. For example,
     * REQUEST_GET_WEEK_SLEEP_DURATION is 0x27 but is listed after 0x2C, and the registration codes
     * 0x34 to 0x39 sit near the top. Check every group before picking a new value, because each
     * code is distinct today.
     */
    public static final int REQUEST_LOGIN = 0x01;//登陆
    public static final int REQUEST_LOGOUT = 0x02;//退出
    public static final int REQUEST_SEND_IDENTIFY_CODE = 0x03;//发送短信验证码
    public static final int REQUEST_SEND_IDENTIFY_EMAIL = 0x04;//发送电子邮件验证
    public static final int REQUEST_REGISTER_WITH_PHONE = 0x05;//注册-手机号
    public static final int REQUEST_SEND_RESET_PASSWORD_EMAIL = 0x08;//发送重置密码的邮件
    public static final int REQUEST_THIRD_LOGIN = 0x09;//第三方登陆
    public static final int REQUEST_UPDATE_LOCATION = 0x0A;//更新用户定位
    public static final int REQUEST_REGISTER_WITH_MOBILE = 0x36;//注册（手机）
    public static final int REQUEST_REGISTER_WITH_EMAIL = 0x37;//注册（邮箱）
    public static final int REQUEST_SEND_VERIFY_MOBILE_CODE = 0x34;//发送验证码（手机）
    public static final int REQUEST_CHECK_EMAIL_CODE = 0x38;//验证邮件验证码
    public static final int REQUEST_SEND_VERIFY_EMAIL_CODE = 0x35;//发送验证码（邮箱）
    public static final int REQUEST_CHECK_MOBILE_CODE = 0x39;//验证手机验证码

    public static final int REQUEST_RESET_PWD_BY_MOBILE_CODE = 0x3A;//重置密码
    public static final int REQUEST_RESET_PWD_BY_EMAIL_CODE = 0x3B;//重置密码

    public static final int REQUEST_GET_DAY_REPORT = 0x0B;
    public static final int REQUEST_GET_MONTH_REPORT = 0x0C;
    public static final int REQUEST_BIND_DEVICE = 0x0D;//绑定设备
    public static final int REQUEST_UNBIND_DEVICE = 0x0E;//解绑设备
    public static final int REQUEST_CREATE_SUB_USER = 0x0F;//创建子用户

    public static final int REQUEST_DELETE_SUB_USER = 0x10;//移除子用户
    public static final int REQUEST_MODIFY_USER = 0x11;//更新用户信息
    public static final int REQUEST_GET_USER_LIST = 0x12;//获取用户列表
    public static final int REQUEST_GET_UPLOAD_TOKEN = 0x13;//获取上传Token
    public static final int REQUEST_SET_SIDE = 0x14;//设置设备位置关系
    public static final int REQUEST_REMOVE_USER_FROM_SIDE = 0x15;//解除设备位置关系
    public static final int REQUEST_GET_DEVICE_USER = 0x16;//获取设备关联用户
    public static final int REQUEST_EXCHANGE_SIDE = 0x17;//交换设备位置
    public static final int REQUEST_ADD_FEEDBACK = 0x18;//添加意见反馈

    public static final int REQUEST_GET_ARTICLE_LIST = 0x19;//获取科普文章列表
    public static final int REQUEST_UNCOLLECT_ARTICLE = 0x1A;//取消收藏科普文章
    public static final int REQUEST_COLLECT_ARTICLE = 0x1B;//收藏科普文章
    public static final int REQUEST_GET_COLLECT_ARTICLE = 0x1C;//获取已收藏文章
    public static final int REQUEST_MODIFY_SUB_USER = 0x1D;//修改子用户
    public static final int REQUEST_GET_CHUNYU_TEXT = 0x1E;//获取纯育文案

    public static final int REQUEST_GET_DAY_SUMMARY = 0x1F;// 日报 报告
    public static final int REQUEST_GET_DAY_RADAR_MAP = 0x20;// 日报 雷达图
    public static final int REQUEST_GET_DAY_SLEEP_CYCLE = 0x21;// 日报 睡眠周期
    public static final int REQUEST_GET_DAY_BODY_SIGN_HEART = 0x22;// 日报 心率
    public static final int REQUEST_GET_DAY_BODY_SIGN_BREATH = 0x23;// 日报 呼吸率
    public static final int REQUEST_GET_DAY_BODY_SIGN_MOVE = 0x24;// 日报 体动
    public static final int REQUEST_GET_DAY_SNORE_CYCLE = 0x25;// 日报 打鼾

    public static final int REQUEST_GET_WEEK_SUMMARY = 0x26;// 周报 报告
    public static final int REQUEST_GET_WEEK_SLEEP_CYCLE = 0x28;// 周报 睡眠周期
    public static final int REQUEST_GET_WEEK_SNORE_CYCLE = 0x29;// 周报 打鼾
    public static final int REQUEST_GET_WEEK_HEART_RATE = 0x2A;// 周报 心率
    public static final int REQUEST_GET_WEEK_BREATH_RATE = 0x2B;// 周报 呼吸率
    public static final int REQUEST_GET_WEEK_BODY_MOVE = 0x2C;// 周报 体动
    public static final int REQUEST_GET_WEEK_SLEEP_DURATION = 0x27;// 周报 睡眠时长

    public static final int REQUEST_GET_MONTH_SUMMARY = 0x2D;// 月报 报告
    public static final int REQUEST_GET_MONTH_SLEEP_DURATION = 0x2E;// 月报 睡眠时长
    public static final int REQUEST_GET_MONTH_SLEEP_CYCLE = 0x2F;// 月报 睡眠周期
    public static final int REQUEST_GET_MONTH_SNORE_CYCLE = 0x30;// 月报 打鼾
    public static final int REQUEST_GET_MONTH_HEART_RATE = 0x31;// 月报 心率
    public static final int REQUEST_GET_MONTH_BREATH_RATE = 0x32;// 月报 呼吸率
    public static final int REQUEST_GET_MONTH_BODY_MOVE = 0x33;// 月报 体动

    /**
     * 0x3C is the largest code in use, so the next unused value above every group is 0x3D.
     */
    public static final int REQUEST_CHECK_USER_SYNC_DATA = 0x3C;// 检测用户是否有未同步的数据

    //登陆
    public static void login(String loginName, String password, CacheHttpCallback cacheHttpCallback) {
        // getBaseParams adds a session_id header only if one was saved earlier, so the first login
        // normally goes out without it.
        RequestParams requestParams = getBaseParams("user/login");
        requestParams.addBodyParameter("loginname", MUtil.getURLEncode(loginName));
        requestParams.addBodyParameter("password", MUtil.getURLEncode(password));
        // post() queues the request and returns without waiting; success or failure is reported
        // only through cacheHttpCallback, so callers must not expect a result when this method
        // returns.
        x.http().post(requestParams, cacheHttpCallback);
    }

    //登出
    public static void logout(CacheHttpCallback cacheHttpCallback) {
        RequestParams requestParams = getBaseParams("user/logout");
        x.http().post(requestParams, cacheHttpCallback);
    }

    //发送短信验证码
    public static void sendIdentifyCode(String mobile, CacheHttpCallback httpCallback) {
        RequestParams requestParams = getBaseParams("user/send-mobile-code");
        requestParams.addParameter("mobile", MUtil.getURLEncode(mobile));
        x.http().post(requestParams, httpCallback);
    }

    //发送电子邮件验证
    public static void sendIdentifyEmail(String email, String password, CacheHttpCallback httpCallback) {
        // Registers by email in one call: the password is sent together with the address, and the
        // language code goes with them.
        RequestParams requestParams = getBaseParams("user/regist-email");
        requestParams.addParameter("email", MUtil.getURLEncode(email));
        requestParams.addParameter("password", MUtil.getURLEncode(password));
        // language comes from MUtil.getLanguage and is added as returned, without the URL encoding
        // used for the other fields.
        requestParams.addParameter("language", MUtil.getLanguage());
        x.http().post(requestParams, httpCallback);
    }

    //注册-手机号
    public static void registerWithPhone(String phoneNumber, String password, String verifyCode, CacheHttpCallback httpCallback) {
        // The verification code sent here is the one the user received after sendIdentifyCode
        // posted the same mobile number.
        RequestParams requestParams = getBaseParams("user/regist-mobile");
        requestParams.addParameter("mobile", MUtil.getURLEncode(phoneNumber));
        requestParams.addParameter("password", MUtil.getURLEncode(password));
        requestParams.addParameter("code", MUtil.getURLEncode(verifyCode));
        x.http().post(requestParams, httpCallback);
    }

    /**
     * Sends only the mobile number and code, so the code can be checked without creating an
     * account or changing a password.
     */
    public static void checkMobileCode(String phoneNumber, String verifyCode, CacheHttpCallback httpCallback) {
        RequestParams requestParams = getBaseParams("user/check-mobile-code");
        requestParams.addParameter("mobile", MUtil.getURLEncode(phoneNumber));
        requestParams.addParameter("code", MUtil.getURLEncode(verifyCode));
        x.http().post(requestParams, httpCallback);
    }

    public static void resetPwdByMobileCode(String phoneNumber, String code, String pwdNew, CacheHttpCallback httpCallback) {
        // The new password travels under the field name password_new, alongside the mobile number
        // and the code that proves ownership of it.
        RequestParams params = getBaseParams("user/change-password-by-mobile-code");
        params.addBodyParameter("mobile", MUtil.getURLEncode(phoneNumber));
        params.addBodyParameter("code", MUtil.getURLEncode(code));
        params.addBodyParameter("password_new", MUtil.getURLEncode(pwdNew));
        x.http().post(params, httpCallback);
    }

    //发送重置密码的邮件
    public static void sendResetPasswordEmail(String email, CacheHttpCallback httpCallback) {
        // The mail request carries the language from MUtil.getLanguage in the same unencoded form
        // as sendIdentifyEmail.
        RequestParams requestParams = getBaseParams("user/send-reset-email");
        requestParams.addBodyParameter("email", MUtil.getURLEncode(email));
        requestParams.addBodyParameter("language", MUtil.getLanguage());
        x.http().post(requestParams, httpCallback);
    }

    /**
     * Sends the new password as password_new together with the email and the code that was
     * received.
     */
    public static void resetPwdByEmailCode(String email, String code, String pwdNew, CacheHttpCallback httpCallback) {
        RequestParams params = getBaseParams("user/reset-password-by-email-for-app");
        params.addBodyParameter("email", MUtil.getURLEncode(email));
        params.addBodyParameter("code", MUtil.getURLEncode(code));
        params.addBodyParameter("password_new", MUtil.getURLEncode(pwdNew));
        x.http().post(params, httpCallback);
    }

    public static void thirdLoginIn(String platform, String uuid, String nick, String avatar, CacheHttpCallback httpCallback) {
        // All four values are encoded and always sent, even when nick or avatar is empty, unlike
        // createSubUser which leaves avatar out when it is empty.
        RequestParams requestParams = getBaseParams("user/third-part-login");
        requestParams.addBodyParameter("platform", MUtil.getURLEncode(platform));
        requestParams.addBodyParameter("uuid", MUtil.getURLEncode(uuid));
        requestParams.addBodyParameter("nick", MUtil.getURLEncode(nick));
        requestParams.addBodyParameter("avatar", MUtil.getURLEncode(avatar));
        x.http().post(requestParams, httpCallback);
    }

    public static void updateLocation(double longitude, double latitude, CacheHttpCallback httpCallback) {
        RequestParams requestParams = getBaseParams("user/update-location");
        // Coordinates are turned into text with String.valueOf before encoding, so a longitude of
        // 116.4 becomes "116.4".
        requestParams.addBodyParameter("longitude", MUtil.getURLEncode(String.valueOf(longitude)));
        requestParams.addBodyParameter("latitude", MUtil.getURLEncode(String.valueOf(latitude)));
        x.http().post(requestParams, httpCallback);
    }


    /**
     * The date string is passed through as given; this class does no parsing or format checking of
     * it.
     */
    public static void getDayReport(String date, int sUserId, CacheHttpCallback httpCallback) {
        RequestParams requestParams = getBaseParams("report/daily");
        requestParams.addBodyParameter("day", MUtil.getURLEncode(date));
        // The int id becomes text first, so a sub-user id of 7 is sent as "7".
        requestParams.addBodyParameter("sub_user_id", MUtil.getURLEncode(String.valueOf(sUserId)));
        x.http().get(requestParams, httpCallback);
    }

    public static void getMonthReport(String date, int sUserId, CacheHttpCallback httpCallback) {
        RequestParams requestParams = getBaseParams("report/monthly");
        // 1000L * 60 * 60 * 24 is 86,400,000 milliseconds, one day. The L suffix makes the product
        // a long, which matches the setter's parameter. Only the monthly report sets a cache age
        // here; the daily report does not.
        requestParams.setCacheMaxAge(1000L * 60 * 60 * 24);
        requestParams.addBodyParameter("month", MUtil.getURLEncode(date));
        requestParams.addBodyParameter("sub_user_id", MUtil.getURLEncode(String.valueOf(sUserId)));
        x.http().get(requestParams, httpCallback);
    }

    /**
     * Shared by every endpoint method except getToken, and public, so other code can start from
     * the same base and get the same session header.
     */
    public static RequestParams getBaseParams(String url) {
        // The path is handed to RequestParams unchanged, for example "user/login"; nothing in this
        // method adds a host or scheme.
        RequestParams requestParams = new RequestParams(url);
        // SpUtils returns the default "" when nothing is stored under session_ID, which is the
        // case before any login.
        String session_id = SpUtils.get("session_ID", "");
        // Skipping an empty id means the server never sees a session_id header with no value.
        if (!session_id.isEmpty()) {
            requestParams.addHeader("session_id", session_id);
        }
        return requestParams;
    }

    public static void bindDevice(String deviceId, CacheHttpCallback httpCallback) {
        // bindDevice and unbindDevice send the same single device_id field and differ only in the
        // path.
        RequestParams requestParams = getBaseParams("device/bind");
        requestParams.addBodyParameter("device_id", MUtil.getURLEncode(deviceId));
        x.http().post(requestParams, httpCallback);
    }

    public static void unbindDevice(String deviceId, CacheHttpCallback httpCallback) {
        RequestParams requestParams = getBaseParams("device/unbind");
        requestParams.addBodyParameter("device_id", MUtil.getURLEncode(deviceId));
        x.http().post(requestParams, httpCallback);
    }

    public static void createSubUser(String mNickName, String mHead, int mSex, String mHeight, String mHeightUnit, String mWeight, String mWeightUnit, String mBirthday, CacheHttpCallback httpCallback) {
        // Height and weight go out as the caller's strings, with their unit strings in separate
        // fields, so this method does no unit conversion.
        RequestParams requestParams = getBaseParams("sub-user/create");
        requestParams.addBodyParameter("nick", MUtil.getURLEncode(mNickName));
        // "" + mSex turns the int into text, so 1 is sent as "1".
        requestParams.addBodyParameter("sex", MUtil.getURLEncode("" + mSex));
        requestParams.addBodyParameter("height", MUtil.getURLEncode(mHeight));
        requestParams.addBodyParameter("height_unit", MUtil.getURLEncode(mHeightUnit));
        requestParams.addBodyParameter("weight", MUtil.getURLEncode(mWeight));
        requestParams.addBodyParameter("weight_unit", MUtil.getURLEncode(mWeightUnit));
        requestParams.addBodyParameter("birthday", MUtil.getURLEncode(mBirthday));
        // TextUtils.isEmpty is true for both null and "", so no avatar field is sent in either
        // case. Without braces, only the next statement depends on this check, so any added line
        // needs braces.
        if (!TextUtils.isEmpty(mHead))
            requestParams.addBodyParameter("avatar", MUtil.getURLEncode(mHead));
        x.http().post(requestParams, httpCallback);

    }

    public static void deleteSubUser(String subUserId, CacheHttpCallback httpCallback) {
        // The id arrives here already as a String, unlike the report methods, which take an int
        // id.
        RequestParams requestParams = getBaseParams("sub-user/move-out");
        requestParams.addBodyParameter("sub_user_id", MUtil.getURLEncode(subUserId));

        x.http().post(requestParams, httpCallback);
    }


    /**
     * One method serves both edits: isSelf picks the path, and subUserId is read only when isSelf
     * is false.
     */
    public static void modifyUser(boolean isSelf, String subUserId, String mNickName, String mHead, int mSex, String mHeight, String mHeightUnit, String mWeight, String mWeightUnit, String mBirthday, CacheHttpCallback httpCallback) {
        RequestParams requestParams;
        // A sub-user edit adds sub_user_id before the shared fields; a self edit sends no id and
        // relies on the session header to name the user.
        if (!isSelf) {
            requestParams = getBaseParams("sub-user/modify");
            requestParams.addBodyParameter("sub_user_id", MUtil.getURLEncode(subUserId));
        } else {
            requestParams = getBaseParams("user/edit");
        }
        requestParams.addBodyParameter("nick", mNickName);
        // As in createSubUser, a null or empty mHead leaves the avatar out of the request.
        if (!TextUtils.isEmpty(mHead)) {
            requestParams.addParameter("avatar", MUtil.getURLEncode(mHead));
        }
        requestParams.addBodyParameter("sex", MUtil.getURLEncode("" + mSex));
        requestParams.addBodyParameter("height", MUtil.getURLEncode(mHeight));
        requestParams.addBodyParameter("height_unit", MUtil.getURLEncode(mHeightUnit));
        requestParams.addBodyParameter("weight", MUtil.getURLEncode(mWeight));
        requestParams.addBodyParameter("weight_unit", MUtil.getURLEncode(mWeightUnit));
        requestParams.addBodyParameter("birthday", MUtil.getURLEncode(mBirthday));

        x.http().post(requestParams, httpCallback);
    }

    public static void getUserList(CacheHttpCallback httpCallback) {
        // Needs no fields beyond the session header, so the answer depends only on the saved
        // session.
        RequestParams requestParams = getBaseParams("sub-user/get-list-include-self");
        x.http().get(requestParams, httpCallback);
    }

    public static void getUploadToken(CacheHttpCallback cacheHttpCallback) {
        // Fetches a token needed for uploads; only the session header identifies the caller.
        RequestParams params = getBaseParams("user/get-upload-token");
        x.http().get(params, cacheHttpCallback);
    }

    // 给某侧绑定用户
    public static void setSide(String user_id, String device_id, String side, CacheHttpCallback httpCallback) {
        // All three values are strings and are encoded before they are added, so a side of "1" is
        // sent as text, not as a number.
        RequestParams requestParams = getBaseParams("device/set-side");
        requestParams.addBodyParameter("user_id", MUtil.getURLEncode(user_id));
        requestParams.addBodyParameter("device_id", MUtil.getURLEncode(device_id));
        requestParams.addBodyParameter("side", MUtil.getURLEncode(side));
        x.http().get(requestParams, httpCallback);
    }

    // 删除某侧绑定的用户
    public static void removeUserFormSide(String user_id, String device_id, String side, CacheHttpCallback httpCallback) {
        // Takes the same three fields as setSide and differs only in the path and in using post().
        RequestParams requestParams = getBaseParams("device/remove-user-from-side");
        requestParams.addBodyParameter("user_id", MUtil.getURLEncode(user_id));
        requestParams.addBodyParameter("device_id", MUtil.getURLEncode(device_id));
        requestParams.addBodyParameter("side", MUtil.getURLEncode(side));
        x.http().post(requestParams, httpCallback);
    }

    // 获取设备绑定的人的信息
    public static void getDeviceUser(CommonHttpCallback httpCallback) {
        // This is the only method here that takes a CommonHttpCallback; x.http().get accepts it,
        // so both callback types must fit the xUtils callback interface.
        RequestParams requestParams = getBaseParams("device/get-user-device");
        x.http().get(requestParams, httpCallback);
    }

    // 交换设备两侧的用户
    public static void exchangeSide(String deviceId, CacheHttpCallback httpCallback) {
        // Only the device id is sent; the server swaps the users on its two sides.
        RequestParams requestParams = getBaseParams("device/exchange-side");
        requestParams.addBodyParameter("device_id", MUtil.getURLEncode(deviceId));
        x.http().post(requestParams, httpCallback);
    }

    // 添加用户意见反馈
    public static void addFeedback(String content, String contact, CacheHttpCallback httpCallback) {
        // Both content and contact are encoded as given, so an empty contact still goes out as a
        // field.
        RequestParams requestParams = getBaseParams("user/add-feedback");
        requestParams.addBodyParameter("content", MUtil.getURLEncode(content));
        requestParams.addBodyParameter("contact", MUtil.getURLEncode(contact));
        x.http().get(requestParams, httpCallback);
    }

    // 科普模块-->获取科普文章列表
    public static void getArticleList(int page, CacheHttpCallback httpCallback) {
        RequestParams requestParams = getBaseParams("article/get-list");
        // Page numbers are sent as text, so page 2 becomes "2"; this method does not check for
        // zero or negative pages.
        requestParams.addBodyParameter("page", MUtil.getURLEncode(String.valueOf(page)));
        x.http().get(requestParams, httpCallback);
    }

    // 科普模块-->取消收藏文章
    public static void uncollectArticle(int article_id, CacheHttpCallback httpCallback) {
        // uncollectArticle and collectArticle send the same article_id field and differ only in
        // the path.
        RequestParams requestParams = getBaseParams("article/uncollect");
        requestParams.addBodyParameter("article_id", MUtil.getURLEncode(String.valueOf(article_id)));
        x.http().get(requestParams, httpCallback);
    }

    // 科普模块-->收藏文章
    public static void collectArticle(int article_id, CacheHttpCallback httpCallback) {
        RequestParams requestParams = getBaseParams("article/collect");
        requestParams.addBodyParameter("article_id", MUtil.getURLEncode(String.valueOf(article_id)));
        x.http().get(requestParams, httpCallback);
    }

    // 科普模块-->获取收藏的文章
    public static void getCollectArticleList(int page, CacheHttpCallback httpCallback) {
        // Pages through collected articles with the same page field as getArticleList.
        RequestParams requestParams = getBaseParams("article/get-list-collected");
        requestParams.addBodyParameter("page", MUtil.getURLEncode(String.valueOf(page)));
        x.http().get(requestParams, httpCallback);
    }

    // 获得token
    public static void getToken(CacheHttpCallback httpCallback) {
        // Builds RequestParams directly instead of through getBaseParams, so this request never
        // carries the session_id header, even after login.
        RequestParams requestParams = new RequestParams("app-key/get-token");
        requestParams.addBodyParameter("access_key", MUtil.getURLEncode("YOUR_ACCESS_KEY"));
        requestParams.addBodyParameter("secret_key", MUtil.getURLEncode("YOUR_SECRET_KEY"));
        requestParams.setMethod(HttpMethod.GET);
        x.http().get(requestParams, httpCallback);
    }
}
