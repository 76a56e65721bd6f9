/*
 * Fetches the user's devices as raw JSON and converts the body into a LinkedHashMap of UserDevice
 * keyed by device id. The conversion runs inside map before observeOn, so it parses on the io
 * scheduler, and the observer gets the map on the main thread. The converter raises a token flag
 * on a "token_expired" reply and returns null for any error. onCompleted then chooses a refresh, a
 * failure or success. The subscription is kept so cancelGetUserDevice can stop the latest request.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.app.AppContext;
import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IGetUserDeviceModel;
import com.obvera.mh.model.UserDevice;
import com.obvera.mh.presenter.interfaces.IGetUserDevicePresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GetUserDeviceModel extends BaseHttpRequestModel implements IGetUserDeviceModel {

    private IGetUserDevicePresenter mGetUserDevicePresenter;
    /**
     * Map from the last onNext. It is null when the converter found an error or failed to read or
     * parse the body.
     */
    private LinkedHashMap<String, UserDevice> mUserDeviceMap;
    /**
     * Written by the converter on the io thread and read in onCompleted on the main thread.
     */
    private boolean mGetTokenTag;
    /**
     * Replaced by each getUserDeviceForRetrofit call, including the resend after a token refresh,
     * so cancel reaches only the newest request.
     */
    private Subscription mGetUserDeviceSubscription;

    /**
     * Builds the device map from the raw body. If the error is empty, the result is a map, which
     * is empty when data is "[]". If the error is "token_expired", the result is null and the flag
     * is raised. Any other error, or an IO or JSON exception, also returns null.
     */
    private Func1<ResponseBody, HashMap> mCoverDataFun = new Func1<ResponseBody, HashMap>() {
            @Override
            public HashMap call(ResponseBody o) {
                LinkedHashMap<String, UserDevice> deviceUserMap = null;
                try{
                    // ResponseBody.string() reads the whole body, so it is read once here and
                    // parsed from the string.
                    String resultStr = o.string();

                    JSONObject result =  new JSONObject(resultStr);
                    // optString returns "" for a missing error key, so a reply without an error
                    // field counts as success.
                    if(result != null && result.optString("error").isEmpty()){
                        deviceUserMap = new LinkedHashMap<String, UserDevice>();
                        String dataStr = result.getString("data");
                        // An empty list arrives as "[]" instead of an object. Skipping
                        // getJSONObject for it keeps the map empty and avoids a JSONException, so
                        // the presenter still receives success with no devices.
                        if(!dataStr.equals("[]")){
                            JSONObject data = result.getJSONObject("data");
                            Iterator<String> keys = data.keys();
                            // Entries are added in the order data.keys() yields them. For example,
                            // data {"7":{left,right,device}} yields one UserDevice with deviceId
                            // "7".
                            while (keys.hasNext()) {
                                String deviceId = keys.next();
                                JSONObject deviceData = data.getJSONObject(deviceId);
                                // Each device entry needs left, right and device objects, each
                                // with the string and int fields read below. A missing one throws
                                // JSONException and ends parsing.
                                JSONObject leftUser = deviceData.getJSONObject("left");
                                JSONObject rightUser = deviceData.getJSONObject("right");
                                JSONObject device = deviceData.getJSONObject("device");
                                String leftUserId = leftUser.getString("user_id");
                                String leftUserAvatar = leftUser.getString("avatar");
                                String leftUserName = leftUser.getString("nick");

                                String rightUserId = rightUser.getString("user_id");
                                String rightUserAvatar = rightUser.getString("avatar");
                                String rightUserName = rightUser.getString("nick");

                                String remark = device.getString("remark");
                                // Only is_double equal to 1 gives true; 0 or 2 both give false.
                                boolean isDouble = device.getInt("is_double")== 1;
                                int type = device.getInt("type");
                                UserDevice userDevice = new UserDevice();
                                userDevice.deviceId = deviceId;
                                userDevice.leftUserId = leftUserId;
                                userDevice.leftUserAvatar = leftUserAvatar;
                                userDevice.leftUserName = leftUserName;
                                userDevice.rightUserId = rightUserId;
                                userDevice.rightUserAvatar = rightUserAvatar;
                                userDevice.rightUserName = rightUserName;
                                userDevice.remark = remark;
                                userDevice.isDouble = isDouble;
                                userDevice.type = type;
                                // A repeated device id would replace the earlier entry, but JSON
                                // object keys are unique within one object.
                                deviceUserMap.put(deviceId,userDevice);
                            }
                        }
                    }else{
                        if(result.optString("error").equals("token_expired")) {
                            mGetTokenTag = true;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The exception goes to analytics through MobclickAgent, and the null map then
                    // makes onCompleted report failure.
                    MobclickAgent.reportError(AppContext.instance(), "TabsModel GetDeviceUser Error ->"+e.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(AppContext.instance(), "TabsModel GetDeviceUser Error ->"+e.toString());
                }

                return deviceUserMap;
            }
        };

    private Observer mGetDeviceUserObserver = new Observer<LinkedHashMap>(){

        @Override
        public void onCompleted() {
            // A flagged reply starts a refresh and reports nothing now. The flag is set to 22, and
            // the tag is cleared so the resend's own result is judged normally.
            if(mGetTokenTag) {
                mGetTokenFlag = 22;
                getToken();
                mGetTokenTag = false;
            }else{
                // A null map covers error replies and parse failures. An empty map still counts as
                // success.
                if(null==mUserDeviceMap) {
                    mGetUserDevicePresenter.getUserDeviceFailed();
                }else{
                    mGetUserDevicePresenter.getUserDeviceSucceed(mUserDeviceMap);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mGetUserDevicePresenter.getUserDeviceFailed();
        }

        @Override
        public void onNext(LinkedHashMap o) {
            mUserDeviceMap = o;
        }
    };

    public GetUserDeviceModel(IGetUserDevicePresenter presenter) {
        mGetUserDevicePresenter = presenter;
    }

    @Override
    protected void onGetTokenSucceed() {
        getUserDeviceForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        mGetUserDevicePresenter.getUserDeviceFailed();
    }

    @Override
    public void getUserDevice() {
        getUserDeviceForRetrofit();
    }

    @Override
    public void cancelGetUserDevice() {
        if(mGetUserDeviceSubscription != null) {
            mGetUserDeviceSubscription.unsubscribe();
        }
    }


    private void getUserDeviceForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore service = retrofit.create(ServiceStore.class);
        // The order matters: map sits upstream of observeOn, so JSON parsing stays off the main
        // thread.
        mGetUserDeviceSubscription = service.getDeviceUser(MUtil.getUserAgent(),MUtil.getSession(),MGlobal.instance().getToken())
                .map(mCoverDataFun)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mGetDeviceUserObserver);
    }
}
