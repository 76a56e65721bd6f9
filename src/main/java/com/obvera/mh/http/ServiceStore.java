/*
 * Declares the app's REST API as a Retrofit interface: Retrofit generates the implementation,
 * resolves each path against a base URL configured elsewhere, and returns an RxJava 1 Observable
 * that sends the request when subscribed. Every call sends the caller's User-Agent header. All
 * calls except getToken also put the app token in the URL query. Calls made after login also pass
 * a Cookie header as a raw string. @FormUrlEncoded POSTs send their @Field values as a form body,
 * and GETs send everything as query parameters. Responses are converted into the model Result
 * types, except getDeviceUser, which hands back the raw ResponseBody for the caller to read and
 * close.
 */
package com.obvera.mh.http;

import com.obvera.mh.model.AntiSnoreVersionResult;
import com.obvera.mh.model.ArticleListResult;
import com.obvera.mh.model.BodyMoveResult;
import com.obvera.mh.model.BodySignBreathResult;
import com.obvera.mh.model.BodySignHeartResult;
import com.obvera.mh.model.BodySignMoveResult;
import com.obvera.mh.model.CheckAccountExistsResult;
import com.obvera.mh.model.CheckHandlerReportStatusResult;
import com.obvera.mh.model.CheckUserSyncDataResult;
import com.obvera.mh.model.ChunyuTextResult;
import com.obvera.mh.model.DailyResult;
import com.obvera.mh.model.DaySleepCycleResult;
import com.obvera.mh.model.DaySnoreCycleResult;
import com.obvera.mh.model.DaySummaryResult;
import com.obvera.mh.model.DeviceForceBindNoticeResult;
import com.obvera.mh.model.DeviceInfoResult;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.model.MonthBreathResult;
import com.obvera.mh.model.MonthHeartResult;
import com.obvera.mh.model.MonthSummaryResult;
import com.obvera.mh.model.MonthlyResult;
import com.obvera.mh.model.RadarResult;
import com.obvera.mh.model.RegisterResult;
import com.obvera.mh.model.ScoreUserResult;
import com.obvera.mh.model.SleepCycleResult;
import com.obvera.mh.model.SleepDurationResult;
import com.obvera.mh.model.SnoreCycleResult;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.model.SubUserListResult;
import com.obvera.mh.model.SubUserResult;
import com.obvera.mh.model.TokenResult;
import com.obvera.mh.model.UploadFileTokenResult;
import com.obvera.mh.model.UploadTokenResult;
import com.obvera.mh.model.UserDeviceMarkResult;
import com.obvera.mh.model.VersionResult;
import com.obvera.mh.model.WeekBreathResult;
import com.obvera.mh.model.WeekHeartResult;
import com.obvera.mh.model.WeekSummaryResult;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Calls follow fixed conventions. Daily calls take a day, weekly ones take a week_start and
 * week_end pair, and monthly ones take a month, all as strings passed through unchanged. The two
 * report summary calls name the person as sub_user_id, while the per-metric calls use user_id.
 * modifyUser and modifyUserWithAvatar post to the same path and differ only by the avatar field,
 * as do modifySubUser and modifySubUserWithAvatar. Retrofit leaves out null query, field and
 * header values, so passing null drops that parameter. setDoubleDevice sends its int as text, for
 * example 1 becomes "1".
 */
public interface ServiceStore {

    //登录
    @FormUrlEncoded
    @POST("user/login")
    Observable<LoginResult> login(@Header("User-Agent") String ua, @Query("token") String token,
                                  @Field("loginname") String loginname, @Field("password") String password,
                                  @Field("mobile_device") String mobile_device);

    //注册
    @FormUrlEncoded
    @POST("user/regist-mobile")
    Observable<RegisterResult> registerWithMobile(@Header("User-Agent") String ua, @Query("token") String token,
                                                  @Field("mobile") String mobile, @Field("password") String password,
                                                  @Field("code") String code);

    //发送手机验证码
    @FormUrlEncoded
    @POST("user/send-mobile-code")
    Observable<StatusResult> sendMobileCode(@Header("User-Agent") String ua, @Query("token") String token,
                                            @Field("mobile") String mobile, @Field("type") String type);

    //验证手机验证码
    @FormUrlEncoded
    @POST("user/check-mobile-code")
    Observable<StatusResult> checkMobileCode(@Header("User-Agent") String ua, @Query("token") String token,
                                             @Field("mobile") String mobile, @Field("code") String code,
                                             @Field("type") String type);

    //注册账号时，注册邮箱和发送验证邮件
    @FormUrlEncoded
    @POST("user/regist-email")
    Observable<RegisterResult> sendIdentifyEmail(@Header("User-Agent") String ua, @Query("token") String token,
                                                 @Field("email") String email, @Field("password") String password,
                                                 @Field("language") String language);

    //注册邮箱
    @FormUrlEncoded
    @POST("user/regist-email-with-code")
    Observable<RegisterResult> registerWithEmail(@Header("User-Agent") String ua, @Query("token") String token,
                                                 @Field("email") String email, @Field("password") String password,
                                                 @Field("email_code") String code);

    //更新用户自定义字段 language、timezone 和经纬度
    @FormUrlEncoded
    @POST("user/update-user-extra-column")
    Observable<StatusResult> updateUserExtraColumn(@Header("User-Agent") String ua, @Header("Cookie") String cok, @Query("token") String token,
                                                   @Field("language") String language, @Field("timezone") String timezone,
                                                   @Field("longitude") String longitude, @Field("latitude") String latitude);


    //邮箱验证码发送
    @FormUrlEncoded
    @POST("user/send-email-code")
    Observable<StatusResult> sendEmailCode(@Header("User-Agent") String ua, @Query("token") String token,
                                           @Field("email") String email, @Field("type") String type);

    //验证邮箱验证码
    @FormUrlEncoded
    @POST("user/check-email-code")
    Observable<StatusResult> checkEmailCode(@Header("User-Agent") String ua, @Query("token") String token,
                                            @Field("email") String email, @Field("code") String code, @Field("type") String type);

    //使用email重置密码
    @FormUrlEncoded
    @POST("user/reset-password-by-email-for-app")
    Observable<StatusResult> resetPwdByEmailCode(@Header("User-Agent") String ua, @Query("token") String token,
                                               @Field("email") String email, @Field("code") String code,
                                               @Field("password_new") String password_new);

    //使用手机重置密码
    @FormUrlEncoded
    @POST("user/change-password-by-mobile-code")
    Observable<StatusResult> resetPwdByMobileCode(@Header("User-Agent") String ua, @Query("token") String token,
                                               @Field("mobile") String mobile, @Field("code") String code,
                                               @Field("password_new") String password_new);

    //发送修改邮件
    @FormUrlEncoded
    @POST("user/send-reset-email")
    Observable<StatusResult> sendResetPasswordEmail(@Header("User-Agent") String ua, @Query("token") String token,
                                                    @Field("email") String email, @Field("language") String language);

    //检测邮箱账号是否存在 注意token是url-query
    @FormUrlEncoded
    @POST("user/check-email-exists")
    Observable<CheckAccountExistsResult> checkEmailExists(@Header("User-Agent") String ua, @Query("token") String token,
                                                          @Field("email") String email);

    //检测手机账号是否存在 注意token是url-query
    @FormUrlEncoded
    @POST("user/check-mobile-exists")
    Observable<CheckAccountExistsResult> checkMobileExists(@Header("User-Agent") String ua, @Query("token") String token,
                                                           @Field("mobile") String mobile);

    //第三方登录
    @FormUrlEncoded
    @POST("user/third-part-login")
    Observable<LoginResult> thirdLoginIn(@Header("User-Agent") String ua, @Query("token") String token,
                                         @Field("platform") String platform, @Field("uuid") String uuid,
                                         @Field("nick") String nick, @Field("avatar") String avatar,
                                         @Field("mobile_device") String mobile_device);

    //编辑用户资料
    @FormUrlEncoded
    @POST("user/edit")
    Observable<StatusResult> modifyUser(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                        @Query("token") String token, @Field("nick") String nick,
                                        @Field("sex") String sex, @Field("height") String height,
                                        @Field("height_unit") String height_unit, @Field("weight") String weight,
                                        @Field("weight_unit") String weight_unit, @Field("birthday") String birthday);

    //编辑用户资料（带头像）
    @FormUrlEncoded
    @POST("user/edit")
    Observable<StatusResult> modifyUserWithAvatar(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                  @Query("token") String token, @Field("nick") String nick,
                                                  @Field("avatar") String avatar, @Field("sex") String sex,
                                                  @Field("height") String height,
                                                  @Field("height_unit") String height_unit, @Field("weight") String weight,
                                                  @Field("weight_unit") String weight_unit, @Field("birthday") String birthday);

    //添加子账号
    @FormUrlEncoded
    @POST("sub-user/create")
    Observable<SubUserResult> createSubUser(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                            @Query("token") String token, @Field("nick") String nick,
                                            @Field("avatar") String avatar, @Field("sex") String sex,
                                            @Field("height") String height, @Field("height_unit") String height_unit,
                                            @Field("weight") String weight, @Field("weight_unit") String weight_unit,
                                            @Field("birthday") String birthday);

    //编辑子账号
    @FormUrlEncoded
    @POST("sub-user/modify")
    Observable<StatusResult> modifySubUser(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                           @Query("token") String token, @Field("sub_user_id") String sub_user_id,
                                           @Field("nick") String nick, @Field("sex") String sex,
                                           @Field("height") String height, @Field("height_unit") String height_unit,
                                           @Field("weight") String weight, @Field("weight_unit") String weight_unit,
                                           @Field("birthday") String birthday);

    //编辑子账号(带头像)
    @FormUrlEncoded
    @POST("sub-user/modify")
    Observable<StatusResult> modifySubUserWithAvatar(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                     @Query("token") String token, @Field("sub_user_id") String sub_user_id,
                                                     @Field("nick") String nick, @Field("avatar") String avatar,
                                                     @Field("sex") String sex, @Field("height") String height,
                                                     @Field("height_unit") String height_unit, @Field("weight") String weight,
                                                     @Field("weight_unit") String weight_unit, @Field("birthday") String birthday);

    //更新经纬度数据
    @FormUrlEncoded
    @POST("user/update-location")
    Observable<StatusResult> updateLocation(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                            @Query("token") String token, @Field("longitude") String longitude,
                                            @Field("latitude") String latitude);

    //获取某个设备的信息
    @GET("device/get-single-device-info")
    Observable<DeviceInfoResult> getSingleDeviceInfo(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                     @Query("token") String token, @Query("device_id") String device_id);

    //同步用户运动数据的同步时间
    @FormUrlEncoded
    @POST("report/update-sync-time")
    Observable<StatusResult> updateSyncTime(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                            @Query("token") String token, @Field("user_id") String user_id);

    //获取指定用户可以查看的报告(主子账户)
    @GET("report/daily")
    Observable<DailyResult> getDayReport(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                         @Query("token") String token, @Query("day") String day,
                                         @Query("sub_user_id") String sub_user_id);

    //获取指定用户的指定某周的睡眠时长
    @GET("report-weekly/sleep-duration")
    Observable<SleepDurationResult> getWeekSleepDuration(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                         @Query("token") String token, @Query("user_id") String user_id,
                                                         @Query("week_start") String week_start, @Query("week_end") String week_end);

    //获取指定用户的指定某周的体动数据
    @GET("report-weekly/body-move")
    Observable<BodyMoveResult> getWeekBodyMove(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                               @Query("token") String token, @Query("user_id") String user_id,
                                               @Query("week_start") String week_start, @Query("week_end") String week_end);

    //获取指定用户的指定某周的睡眠周期数据
    @GET("report-weekly/sleep-cycle")
    Observable<SleepCycleResult> getWeekSleepCycle(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                   @Query("token") String token, @Query("user_id") String user_id,
                                                   @Query("week_start") String week_start, @Query("week_end") String week_end);

    //获取指定用户的指定某周的鼾声周期
    @GET("report-weekly/get-snore-cycle")
    Observable<SnoreCycleResult> getWeekSnoreCycle(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                   @Query("token") String token, @Query("user_id") String user_id,
                                                   @Query("week_start") String week_start, @Query("week_end") String week_end);

    //获取指定用户的指定某周的心率数据
    @GET("report-weekly/heartrate")
    Observable<WeekHeartResult> getWeekHeartRate(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                 @Query("token") String token, @Query("user_id") String user_id,
                                                 @Query("week_start") String week_start, @Query("week_end") String week_end);

    //获取指定用户的指定某周的呼吸率数据
    @GET("report-weekly/breathrate")
    Observable<WeekBreathResult> getWeekBreathRate(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                   @Query("token") String token, @Query("user_id") String user_id,
                                                   @Query("week_start") String week_start, @Query("week_end") String week_end);

    //获取某个用户的周报总结数据
    @GET("report-weekly/summary")
    Observable<WeekSummaryResult> getWeekSummary(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                 @Query("token") String token, @Query("user_id") String user_id,
                                                 @Query("week_start") String week_start, @Query("week_end") String week_end);

    //获取用户某天的雷达图数据
    @GET("report-daily/get-radar-map")
    Observable<RadarResult> getRadarMap(@Header("User-Agent") String ua,@Header("Cookie") String cok,
                                        @Query("token") String token, @Query("day") String day,
                                        @Query("user_id") String user_id);

    //获取指定用户的指定某天的鼾声周期
    @GET("report-daily/get-snore-cycle")
    Observable<DaySnoreCycleResult> getSnoreCycle(@Header("User-Agent") String ua,@Header("Cookie") String cok,
                                                  @Query("token") String token, @Query("day") String day,
                                                  @Query("user_id") String user_id);

    //获取某个用户的日报总结数据
    @GET("report-daily/summary")
    Observable<DaySummaryResult> getDailySummary(@Header("User-Agent") String ua,@Header("Cookie") String cok,
                                                 @Query("token") String token, @Query("day") String day,
                                                 @Query("user_id") String user_id);

    //获取指定用户的指定某天的睡眠周期数据
    @GET("report-daily/sleep-cycle")
    Observable<DaySleepCycleResult> getDaySleepCycle(@Header("User-Agent") String ua,@Header("Cookie") String cok,
                                                     @Query("token") String token,
                                                     @Query("day") String day, @Query("user_id") String user_id);

    //获取指定用户的指定某天的心率数据
    @GET("report-daily/body-sign-heartrate")
    Observable<BodySignHeartResult> getBodySignHeart(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                     @Query("token") String token,
                                                     @Query("day") String day, @Query("user_id") String user_id);

    //获取指定用户的指定某天的呼吸率数据
    @GET("report-daily/body-sign-breathrate")
    Observable<BodySignBreathResult> getBodySignBreath(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                       @Query("token") String token,
                                                       @Query("day") String day, @Query("user_id") String user_id);

    //获取指定用户的指定某天的体动数据
    @GET("report-daily/body-sign-body-move")
    Observable<BodySignMoveResult> getBodySignMove(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                   @Query("token") String token,
                                                   @Query("day") String day, @Query("user_id") String user_id);

    //获取指定用户可以查看的某月报告
    @GET("report/monthly")
    Observable<MonthlyResult> getMonthReport(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                             @Query("token") String token, @Query("month") String month,
                                             @Query("sub_user_id") String sub_user_id);

    //获取指定用户的某月的睡眠时长
    @GET("report-monthly/sleep-duration")
    Observable<SleepDurationResult> getMonthSleepDuration(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                          @Query("token") String token, @Query("month") String month,
                                                          @Query("user_id") String user_id);

    //获取指定用户的指定某月的体动数据
    @GET("report-monthly/body-move")
    Observable<BodyMoveResult> getMonthBodyMove(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                @Query("token") String token, @Query("month") String month,
                                                @Query("user_id") String user_id);

    //获取某个用户的月报总结数据
    @GET("report-monthly/summary")
    Observable<MonthSummaryResult> getMonthSummary(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                   @Query("token") String token, @Query("month") String month,
                                                   @Query("user_id") String user_id);

    //获取指定用户的指定某月的睡眠周期数据
    @GET("report-monthly/sleep-cycle")
    Observable<SleepCycleResult> getMonthSleepCycle(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                    @Query("token") String token, @Query("month") String month,
                                                    @Query("user_id") String user_id);

    //获取指定用户的指定某月的鼾声周期
    @GET("report-monthly/get-snore-cycle")
    Observable<SnoreCycleResult> getMonthSnoreCycle(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                    @Query("token") String token, @Query("month") String month,
                                                    @Query("user_id") String user_id);

    //获取指定用户的指定某月的心率数据
    @GET("report-monthly/heartrate")
    Observable<MonthHeartResult> getMonthHeartRate(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                   @Query("token") String token, @Query("month") String month,
                                                   @Query("user_id") String user_id);

    //获取指定用户的指定某月的呼吸数据
    @GET("report-monthly/breathrate")
    Observable<MonthBreathResult> getMonthBreathRate(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                     @Query("token") String token, @Query("month") String month,
                                                     @Query("user_id") String user_id);

    //检查用户同步数据
    @GET("report/check-user-sync-data")
    Observable<CheckUserSyncDataResult> checkUserSyncData(@Header("User-Agent") String ua, @Header("Cookie") String cok,
                                                          @Query("token") String token);

    //检测个人运动数据的处理状态
    @GET("report/check-deal-classic-data-file-status")
    Observable<CheckHandlerReportStatusResult> checkHandleClassicDataFileStatus(@Header("User-Agent") String ua,
                                                                                @Header("Cookie") String cok,
                                                                                @Query("token") String token,
                                                                                @Query("job_id") String job_id);

    //处理个人运动数据
    @FormUrlEncoded
    @POST("report/deal-classic-data-file")
    Observable<StatusResult> handlerClassicDataFile(@Header("User-Agent") String ua,
                                             @Header("Cookie") String cok,
                                             @Query("token") String token,
                                             @Field("job_id") String job_id);

    //获取用户设备共享情况
    @GET("device/get-user-device")
    Observable<ResponseBody> getDeviceUser(@Header("User-Agent") String ua,
                                               @Header("Cookie") String cok,
                                               @Query("token") String token);

    //请求设备映射的昵称
    @GET("device/get-user-device-mark")
    Observable<UserDeviceMarkResult> getUserDeviceMark(@Header("User-Agent") String ua,
                                                       @Header("Cookie") String cok,
                                                       @Query("token") String token);

    //添加设备映射的昵称
    @FormUrlEncoded
    @POST("device/add-device-mark")
    Observable<StatusResult> addDeviceMark(@Header("User-Agent") String ua,
                                           @Header("Cookie") String cok,
                                           @Query("token") String token,
                                           @Field("device_id") String device_id,
                                           @Field("remark") String remark);

    //添加一个用户反馈
    @FormUrlEncoded
    @POST("user/add-feedback")
    Observable<StatusResult> addFeedback(@Header("User-Agent") String ua,
                                         @Header("Cookie") String cok,
                                         @Query("token") String token,
                                         @Field("content") String content,
                                         @Field("contact") String contact);

    //退出登录
    @POST("user/logout")
    Observable<StatusResult> logout(@Header("User-Agent") String ua,
                                                   @Query("token") String token);

    //获取上传token
    @GET("user/get-upload-token")
    Observable<UploadTokenResult> getUploadToken(@Header("User-Agent") String ua,
                                                 @Header("Cookie") String cok,
                                                 @Query("token") String token);

    //获取上传文件token
    @GET("user/get-upload-file-token")
    Observable<UploadFileTokenResult> getUploadFileToken(@Header("User-Agent") String ua,
                                                 @Header("Cookie") String cok,
                                                 @Query("token") String token,
                                                 @Query("type") String type);

    //获取app的token
    @GET("app-key/get-token")
    Observable<TokenResult> getToken(@Header("User-Agent") String ua,
                                     @Query("access_key") String access_key,
                                     @Query("secret_key") String secret_key);

    //解除设备绑定
    @FormUrlEncoded
    @POST("device/unbind")
    Observable<StatusResult> unbindDevice(@Header("User-Agent") String ua,
                                          @Header("Cookie") String cok,
                                          @Query("token") String token,
                                          @Field("device_id") String device_id,
                                          @Field("type") String type);


    //设置是否双设备
    @FormUrlEncoded
    @POST("device/set-double-device")
    Observable<StatusResult> setDoubleDevice(@Header("User-Agent") String ua,
                                          @Header("Cookie") String cok,
                                          @Query("token") String token,
                                          @Field("device_id") String device_id,
                                          @Field("is_double") int type);

    //绑定设备
    @FormUrlEncoded
    @POST("device/bind")
    Observable<StatusResult> bindDevice(@Header("User-Agent") String ua,
                                        @Header("Cookie") String cok,
                                        @Query("token") String token,
                                        @Field("device_id") String device_id,
                                        @Field("type") String type);

    //强制解绑并绑定设备
    @FormUrlEncoded
    @POST("device/force-unbind-and-bind")
    Observable<StatusResult> forceBindDevice(@Header("User-Agent") String ua,
                                              @Header("Cookie") String cok,
                                              @Query("token") String token,
                                              @Field("device_id") String device_id);

    //设置用户所在的设备侧
    @FormUrlEncoded
    @POST("device/set-side")
    Observable<StatusResult> setSide(@Header("User-Agent") String ua,
                                     @Header("Cookie") String cok,
                                     @Query("token") String token,
                                     @Field("user_id") String user_id,
                                     @Field("device_id") String device_id,
                                     @Field("side") String side,
                                     @Field("type") String type);

    //获取设备会被强制解绑的通知
    @GET("device/get-force-unbind-notice")
    Observable<DeviceForceBindNoticeResult> getForceBindDeviceStatus(@Header("User-Agent") String ua,
                                                                     @Header("Cookie") String cok,
                                                                     @Query("token") String token);

    //把用户从设备某侧移除
    @FormUrlEncoded
    @POST("device/remove-user-from-side")
    Observable<StatusResult> removeUserFormSide(@Header("User-Agent") String ua,
                                          @Header("Cookie") String cok,
                                          @Query("token") String token,
                                          @Field("user_id") String user_id,
                                          @Field("device_id") String device_id,
                                          @Field("side") String side,
                                          @Field("type") String type);

    //获取包含自身在内的子账号列表
    @GET("sub-user/get-list-include-self")
    Observable<SubUserListResult> getSubUser(@Header("User-Agent") String ua,
                                             @Header("Cookie") String cok,
                                             @Query("token") String token);

    //移除子账号
    @FormUrlEncoded
    @POST("sub-user/move-out")
    Observable<StatusResult> deleteSubUser(@Header("User-Agent") String ua,
                                           @Header("Cookie") String cok,
                                           @Query("token") String token,
                                           @Field("sub_user_id") String sub_user_id);

    //获取某日子账号的评分
    @GET("report-daily/get-sub-user-score")
    Observable<ScoreUserResult> getSubUserScore(@Header("User-Agent") String ua,
                                                @Header("Cookie") String cok,
                                                @Query("token") String token,
                                                @Query("day") String day,
                                                @Query("type") String type);

    //获取某日报告对应的春雨文本
    @GET("report-daily/get-chunyu-text-by-report")
    Observable<ChunyuTextResult> getChunyuText(@Header("User-Agent") String ua,
                                               @Header("Cookie") String cok,
                                               @Query("token") String token,
                                               @Query("day") String day,
                                               @Query("user_id") String user_id,
                                               @Query("language") String language);
    //加载文章列表
    @GET("article/get-list")
    Observable<ArticleListResult> getArticleList(@Header("User-Agent") String ua,
                                                 @Header("Cookie") String cok,
                                                 @Query("token") String token,
                                                 @Query("page") String page,
                                                 @Query("language") String language);

    //加载已收藏文章列表
    @GET("article/get-list-collected")
    Observable<ArticleListResult> getCollectArticleList(@Header("User-Agent") String ua,
                                                 @Header("Cookie") String cok,
                                                 @Query("token") String token,
                                                 @Query("page") String page);

    //收藏文章
    @FormUrlEncoded
    @POST("article/collect")
    Observable<StatusResult> collectArticle(@Header("User-Agent") String ua,
                                                 @Header("Cookie") String cok,
                                                 @Query("token") String token,
                                                 @Field("article_id") String article_id);

    //取消收藏文章
    @FormUrlEncoded
    @POST("article/uncollect")
    Observable<StatusResult> uncollectArticle(@Header("User-Agent") String ua,
                                            @Header("Cookie") String cok,
                                            @Query("token") String token,
                                            @Field("article_id") String article_id);

    //获取防鼾功能版本
    @GET("org-config/get-anti-snore-version")
    Observable<AntiSnoreVersionResult> getAntiSnoreVersion(@Header("User-Agent") String ua,
                                                           @Header("Cookie") String cok,
                                                           @Query("token") String token,
                                                           @Query("key") String key);

    //交换设备两侧
    @FormUrlEncoded
    @POST("device/exchange-side")
    Observable<StatusResult> exchangeSide(@Header("User-Agent") String ua,
                                         @Header("Cookie") String cok,
                                         @Query("token") String token,
                                         @Field("device_id") String device_id);


    //设置用户的报告类型
    @FormUrlEncoded
    @POST("report/set-user-report-type")
    Observable<StatusResult> setUserReportType(@Header("User-Agent") String ua,
                                          @Header("Cookie") String cok,
                                          @Query("token") String token,
                                          @Field("user_id") String user_id,
                                          @Field("type") String type);

    //获取平台与app版本
    @GET("org-config/get-platform-version")
    Observable<VersionResult> getVersion(@Header("User-Agent") String ua,
                                               @Header("Cookie") String cok,
                                               @Query("token") String token,
                                               @Query("platform") String platform);


}
