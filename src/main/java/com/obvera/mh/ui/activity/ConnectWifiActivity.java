/*
 * Runs the screen that sends the phone's current Wi-Fi name and a typed password to a mattress
 * device through RalvitraSDK, then registers the device and confirms it is online. A tap on
 * connect calls addDevice, and AddDeviceMSDKListener.onAddDevice passes the new id to the
 * presenter's server bind. bindDeviceSucceed schedules a status query through MHandler, and a
 * matching status shows the success view before posting "message_add_device". The fields
 * mDeviceId, mScanViewShowFlag and mConnectFailShowFlag are shared across these steps, and the two
 * flags decide what back() does. The SDK listener is attached in onResume and removed in onPause.
 */
package com.obvera.mh.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.AidStatus;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.Result;
import com.obvera.mh.R;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.presenter.impl.DevicePresenter;
import com.obvera.mh.presenter.interfaces.IDevicePresenter;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.IDeviceView;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.NetworkUtil;
import com.obvera.mh.view.StateButton;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;

/**
 * 连接wifi页面
 *
 */

public class ConnectWifiActivity extends BaseActivity implements IDeviceView {

    /**
     * Analytics page start and end are reported under this class's simple name.
     */
    private static final String TAG = ConnectWifiActivity.class.getSimpleName();

    /** 设备类型，床垫 */
    private static final String DEVICE_TYPE_MATTRESS = "1";

    /**
     * Message codes for MHandler. WHAT_SUCCESS finishes the page with the device result, and
     * WHAT_QUERY_DEVICE_STATUS asks the SDK for the bound device's status.
     */
    private static final int WHAT_SUCCESS = 1;
    private static final int WHAT_QUERY_DEVICE_STATUS = 2;

    /** 密码EditView */
    private EditText mEdPwdView;
    /** Wifi名字View */
    private TextView mWifiNameView;
    /** 执行连接的按钮 */
    private StateButton mPerformConnectBtn;
    /** 扫描设备展示信息整个View */
    private View mScanDeviceContainView;
    /** 输入密码信息整个View */
    private View mSetWifiContainView;
    /** 区块View */
    private View mScanDeviceSectionView;
    /** 成功连接被显示的View */
    private View mSuccessViewStub;
    /** 显示连接状态时的整个容器控件 */
    private View mStatusContainView;
    /** 连接状态显示的图标 */
    private ImageView mStatusIconView;
    /** 连接状态显示的文本 */
    private TextView mStatusTextView;
    /** 连接状态帮助文本的信息 */
    private TextView mStatusHelpView;
    /** 重试按钮 */
    private Button mRetryBtn;

    /** 当前隐藏的View */
    private View mCurrentHideView;
    /** 当前显示的View */
    private View mCurrentShowView;

    /**
     * Created in initActivity with this activity as its view; onAddDevice uses it to register the
     * newly added device with the server.
     */
    private IDevicePresenter mDevicePresenter;
    /**
     * A single instance is kept so the same object can be passed to both setSdkListener and
     * removeSdkListener.
     */
    private AddDeviceMSDKListener mAddDeviceMSDKListener;

    /**
     * Spins the scan section while scanning. It is stopped by clearAnimation in
     * setConnectWifiStatus, in setNotFindDeviceStatus and when the status query succeeds.
     */
    private RotateAnimation mRotateAnimation;
    /**
     * The show and hide fades are shared by every screen change. Their end listeners act on
     * mCurrentShowView and mCurrentHideView, so those fields must be set before either animation
     * is started.
     */
    private AlphaAnimation mShowAnimation;
    private AlphaAnimation mHideAnimation;

    /**
     * Runs the delayed success and status-query steps; onDestroy removes its pending messages.
     */
    private MHandler mHandler;

    /**
     * Filled by setWifiName and passed to addDevice as the network to join.
     */
    private String mSsid;
    private String mWifiPwd;
    /**
     * Id reported by onAddDevice; status replies are matched against it and it is put into the
     * result intent.
     */
    private String mDeviceId;

    /** 是否是双人床 */
    private boolean mIsDoubleDevice;
    /** 扫描页面是否显示,true-显示    false-未显示 */
    private boolean mScanViewShowFlag;
    /** 连接失败显示页面是否显示,true-显示    false-未显示 */
    private boolean mConnectFailShowFlag;

    /**
     * 执行连接时添加设备和获取设备状态的Listener
     */
    class AddDeviceMSDKListener extends RalvitraSDKListener {
        @Override
        public void onAddDevice(Result result, String deviceId) {
            super.onAddDevice(result, deviceId);

            // Starts at 1 so a null result counts as failure; 0 is the SDK's success value.
            int success = 1;
            if (null != result) {
                success = result.getSuccess();
            }
            if (success == 0) {// 设备添加成功返回

                LogUtil.w("当前绑定设备ID是:   " + deviceId);
                // Sends the device the default time zone's raw offset in seconds as a string, e.g.
                // UTC+8 gives 28800000 ms / 1000 = "28800".
                RalvitraSDK.getInstance().operateDevice(deviceId, new String[]{"122"}, new String[]{TimeZone.getDefault().getRawOffset() / 1000 + ""});
                mDevicePresenter.bindDeviceToServer(deviceId, DEVICE_TYPE_MATTRESS);
                // This must be set before WHAT_QUERY_DEVICE_STATUS runs. The 1 s delay in
                // bindDeviceSucceed keeps that order even if the bind callback arrives at once.
                mDeviceId = deviceId;

            } else {
                // 该设备已经添加过返回
                if (null != result && "10151".equals(result.getErrorCode())) {// 该设备已经被绑定的时候

                    MUtil.showLoadingDialog(context, getString(R.string.connect_wifi_tip_has_added_device));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Any other failure, including a null result, shows the not-found screen,
                    // where retry is offered.
                    setNotFindDeviceStatus();
                }
            }
        }

        @Override
        public void onQueryDeviceStatus(Result result, DeviceStatus deviceStatus) {
            super.onQueryDeviceStatus(result, deviceStatus);

            int success = 1;
            if (null != result) {
                success = result.getSuccess();
            }
            if (success == 0 && null != deviceStatus) {
                // A status for a different device id is ignored, and the page stays in its
                // scanning state.
                if (deviceStatus.getDeviceId().equals(mDeviceId)) {

                    List<AidStatus> aidStatusList = deviceStatus.getDeviceAidStatuslist();
                    mIsDoubleDevice = isDoubleDevice(aidStatusList);
                    mScanDeviceSectionView.clearAnimation();
                    // Back and skip are hidden so the user cannot leave during the one-second
                    // success display that precedes WHAT_SUCCESS.
                    backView.setVisibility(View.GONE);
                    rightView.setVisibility(View.GONE);
                    setSuccessViewStubStatus(true);
                    mHandler.sendEmptyMessageDelayed(WHAT_SUCCESS, 1000);
                }
            } else {
                // A failed query or a null status closes the page and asks the rest of the app to
                // show the device list.
                ConnectWifiActivity.this.finish();
                EventBus.getDefault().post(new MessageEvent("message_go_to_device_list"));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_wifi_view;
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {
        self_control_back = true;
        mEdPwdView = findViewById(R.id.edit_wifi_pwd_view);
        mWifiNameView = findViewById(R.id.wifi_name_view);
        mPerformConnectBtn = findViewById(R.id.perform_connect_btn);
        mSetWifiContainView = findViewById(R.id.set_wifi_contain_view);
        mScanDeviceContainView = findViewById(R.id.scan_device_contain_view);
        mStatusContainView = findViewById(R.id.status_contain_view);
        mScanDeviceSectionView = findViewById(R.id.section_view);
        mStatusIconView = findViewById(R.id.status_icon_view);
        mStatusTextView = findViewById(R.id.status_text_view);
        mStatusHelpView = findViewById(R.id.status_help_view);
        mRetryBtn = findViewById(R.id.retry_btn);
        // The skip button stays hidden until a failure screen shows it.
        rightView.setVisibility(View.GONE);
    }

    @Override
    protected void setViewListener() {
        mPerformConnectBtn.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    @Override
    protected void initActivity() {
        // The title bar's right view is reused as a skip button; its click finishes the page and
        // posts "message_back".
        rightView.setText(R.string.text_skip);
        mDevicePresenter = new DevicePresenter(this);
        mHandler = new MHandler(this);
        setViewOnClickListener();
        setWifiName();
        initAnimation();
        mAddDeviceMSDKListener = new AddDeviceMSDKListener();
    }

    @Override
    protected void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_act_back://导航条返回
                back();
                break;
            case R.id.perform_connect_btn://执行连接   执行连接的按钮
                handlePerformConnectBtnClick();
                break;
            case R.id.retry_btn://重试按钮
                // Retry reuses the connect button's path, so the password and Wi-Fi checks run
                // again.
                mPerformConnectBtn.performClick();
                break;
            case R.id.tv_act_right:
                finish();
                EventBus.getDefault().post(new MessageEvent("message_back"));
                break;
        }
    }
    /**
     * 点击返回按钮的时候..
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through back(), which steps back one screen before it closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        // Only BACK is consumed here. Other keys are passed to super.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Context and listener are set again on each resume so SDK callbacks reach this page after
        // it returns to the foreground.
        RalvitraSDK.getInstance().setContext(this);
        RalvitraSDK.getInstance().setSdkListener(mAddDeviceMSDKListener);
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        RalvitraSDK.getInstance().removeSdkListener(mAddDeviceMSDKListener);
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels any Wi-Fi setup still running, then drops pending handler messages so neither
        // step runs after destruction.
        RalvitraSDK.getInstance().setDeviceWiFiCancle();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void bindDeviceSucceed() {
        // Waits 1000 ms before asking for the device status; the query uses the mDeviceId stored
        // in onAddDevice.
        mHandler.sendEmptyMessageDelayed(WHAT_QUERY_DEVICE_STATUS, 1000);
    }

    @Override
    public void bindDeviceFailed(String errorMsg) {
        // A server bind failure is shown the same way as a device that could not be found.
        setNotFindDeviceStatus();
    }

    @Override
    public void unBindDeviceSucceed() {

    }

    @Override
    public void unBindDeviceFailed() {

    }

    /**
     * 初始化动画
     */
    private void initAnimation() {
        // 旋转动画
        mRotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 1000 ms with a linear interpolator, so the spin speed stays
        // constant.
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setFillAfter(true);    // 动画执行完后是否停留在执行完的状态
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);  // 设置重复次数

        // 渐变显示动画
        mShowAnimation = new AlphaAnimation(0.05f, 1.0f);
        mShowAnimation.setDuration(600);
        mShowAnimation.setRepeatCount(0);
        mShowAnimation.setAnimationListener(mShowAnimationListener);

        // 渐变隐藏动画
        mHideAnimation = new AlphaAnimation(1.0f, 0.05f);
        mHideAnimation.setDuration(600);
        mHideAnimation.setRepeatCount(0);
        mHideAnimation.setAnimationListener(mHideAnimationListener);
    }

    /**
     * 设置WiFi名字到显示控件
     */
    private void setWifiName() {
        // The SSID is read here, at start and again before each connect. If Wi-Fi is not
        // connected, mSsid stays as it was.
        if (NetworkUtil.isWifiConnected(this)) {
            mSsid = NetworkUtil.getSSID(this);
            mWifiNameView.setText(mSsid);
        }
    }

    private Animation.AnimationListener mShowAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            // Makes the incoming view visible once its fade-in ends.
            mCurrentShowView.setVisibility(View.VISIBLE);
        }
    };

    private Animation.AnimationListener mHideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the outgoing view once its fade-out ends. Without this it would return to full
            // opacity, because no fill-after is set.
            mCurrentHideView.setVisibility(View.GONE);
        }
    };

    /**
     * Static and holding only a weak reference, so delayed messages do not keep a finished
     * activity in memory.
     */
    private static class MHandler extends Handler {

        private final WeakReference<ConnectWifiActivity> mActivity;

        public MHandler(ConnectWifiActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectWifiActivity activity = mActivity.get();
            // The activity has already been collected, so the message is dropped.
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                case WHAT_SUCCESS:
                    // The result is passed to the next screen inside an EventBus message rather
                    // than through setResult.
                    Intent intent = new Intent();
                    intent.putExtra("device_id", activity.mDeviceId);
                    intent.putExtra("device_tupe", 1);
                    intent.putExtra("is_double_device", activity.mIsDoubleDevice);

                    activity.finish();
                    EventBus.getDefault().post(new MessageEvent("message_add_device", intent));

                    break;
                case WHAT_QUERY_DEVICE_STATUS:
                    RalvitraSDK.getInstance().queryDeviceStatus(activity.mDeviceId);
                    break;
                default:
                    break;
            }
        }
    }

    private void setViewOnClickListener() {
        mPerformConnectBtn.setOnClickListener(this);
    }

    /**
     * 设置当前显示状态为返回输入WiFi密码的状态
     */
    private void setConnectWifiStatus() {
        // Returns from scanning to password entry. Clearing the scan flag makes the next back
        // press close the page.
        mScanViewShowFlag = false;
        mCurrentHideView = mScanDeviceContainView;
        mCurrentShowView = mSetWifiContainView;

        backView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);

        mScanDeviceSectionView.clearAnimation();
        mScanDeviceContainView.startAnimation(mHideAnimation);
        mSetWifiContainView.startAnimation(mShowAnimation);
    }

    /**
     * 设置当前显示状态为没有连接到路由器的状态
     */
    private void setNotWifiStatus() {
        // Changes neither flag, so back() then acts as it did before this screen appeared.
        mScanDeviceContainView.setVisibility(View.GONE);
        mSetWifiContainView.setVisibility(View.GONE);
        mStatusContainView.setVisibility(View.VISIBLE);

        backView.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);

        mStatusIconView.setImageResource(R.drawable.not_wifi);
        mStatusTextView.setText(R.string.connect_wifi_scan_not_wifi);
        mStatusHelpView.setText("");
        backView.setVisibility(View.GONE);
    }

    /**
     * 设置当前显示状态为找不到设备的状态
     */
    private void setNotFindDeviceStatus() {
        // The flags make the next back press return to password entry through
        // hideSearchFailStatus.
        mScanViewShowFlag = false;
        mConnectFailShowFlag = true;

        mScanDeviceContainView.setVisibility(View.GONE);
        mSetWifiContainView.setVisibility(View.GONE);
        mStatusContainView.setVisibility(View.VISIBLE);

        backView.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);

        mStatusIconView.setImageResource(R.drawable.not_find_device);
        mStatusTextView.setText(R.string.connect_wifi_not_find_device);
        mStatusHelpView.setText(R.string.connect_wifi_help);

        mScanDeviceSectionView.clearAnimation();
    }

    /**
     * 隐藏连接失败的状态,让设置页出来.
     */
    private void hideSearchFailStatus() {
        // Clearing the fail flag makes a further back press close the page.
        mConnectFailShowFlag = false;
        mCurrentHideView = mStatusContainView;
        mCurrentShowView = mSetWifiContainView;

        mStatusContainView.startAnimation(mHideAnimation);
        mSetWifiContainView.startAnimation(mShowAnimation);
    }

    /**
     * 设置当前显示状态为正在连接设备状态
     */
    private void setScanningDeviceStatus() {
        // Setting this flag makes back() cancel the SDK setup and return to password entry.
        mScanViewShowFlag = true;
        mCurrentHideView = mSetWifiContainView;
        mCurrentShowView = mScanDeviceContainView;

        mSetWifiContainView.startAnimation(mHideAnimation);

        mStatusContainView.setVisibility(View.GONE);
        // The scan view is made visible first so its fade-in and the rotation can run on it.
        mScanDeviceContainView.setVisibility(View.VISIBLE);

        backView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);

        mScanDeviceContainView.startAnimation(mShowAnimation);
        mScanDeviceSectionView.startAnimation(mRotateAnimation);
    }

    /**
     * 显示或隐藏连接成功状态显示的View
     */
    private void setSuccessViewStubStatus(boolean isShow) {
        // ViewStub.inflate may be called once, because the stub is replaced in the layout, so the
        // inflated view is cached and reused.
        if (null == mSuccessViewStub) {
            ViewStub viewStub = findViewById(R.id.success_view_stub);
            mSuccessViewStub =  viewStub.inflate();
        }
        mSuccessViewStub.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 执行连接的按钮的点击
     */
    private void handlePerformConnectBtnClick() {
        // Only an empty password is refused; a password of only spaces is sent as entered.
        mWifiPwd = mEdPwdView.getText().toString();
        // Only a truly empty password is rejected here. A password of only spaces passes this
        // check and is sent as entered.
        if (mWifiPwd.equals("")) {
            MUtil.showToast(this, getString(R.string.connect_wifi_hint_wifi_password));
        } else {
            MUtil.hideInputMethod(this, mEdPwdView);
            boolean isWifiConnected = NetworkUtil.isWifiConnected(this);
            if (!isWifiConnected) {
                setNotWifiStatus();
            } else {
                // Reads the SSID again just before sending, in case the phone moved to another
                // network since the page opened.
                setWifiName();
                setScanningDeviceStatus();
                RalvitraSDK.getInstance().addDevice(mSsid, mWifiPwd, RalvitraSDKConstant.NO_SCAN_CODE);
            }
        }
    }

    /**
     * 判断是否是双人床
     */
    private boolean isDoubleDevice(List<AidStatus> aidStatusList) {
        // Starts as true, so a list without an aid "120" entry counts as double. For example, a
        // "120" entry with value "2" gives true, and one with value "1" gives false.
        boolean result = true;
        for (int i = 0; i < aidStatusList.size(); i++) {
            AidStatus aidStatus = aidStatusList.get(i);
            if (aidStatus.getAid().equals("120")) {
                result = aidStatus.getValue().equals("2");
                break;
            }
        }

        return result;
    }

    private void back() {
        // Checked in order: an active scan is cancelled first, then the fail screen is dismissed,
        // and otherwise the page closes.
        if (mScanViewShowFlag) {// 正在扫描过程中
            RalvitraSDK.getInstance().setDeviceWiFiCancle();
            setConnectWifiStatus();
        } else if (mConnectFailShowFlag) {// 连接失败过程中
            hideSearchFailStatus();
        } else {
            finish();
        }
    }
}
