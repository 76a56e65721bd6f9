/*
 * Drives the monitor tab. It shows heart rate, breath rate, movement and in-bed state for one of
 * up to two users of the current device, and swaps in hint panels when there is no device, no
 * user, or the device is offline. Readings arrive two ways. The SDK chain queryDeviceList,
 * onQueryDeviceList, queryDeviceStatus, then onQueryDeviceStatus or onReceiveDeviceMessage fills
 * mAidStatusList, which setWiFiDeviceMonitorData unpacks. BleManager calls onMonitorDataUpdate for
 * type 2 devices. Both routes write the eight left/right strings and then call updateMonitorData,
 * which renders the side picked by mIsShowLeftData; tapping a reading fetches the prior day's
 * range into a dialog.
 */
package com.obvera.mh.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.AidStatus;
import com.ralvitra.sdk.domain.DeviceListInfo;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.ReceivedDeviceMessage;
import com.ralvitra.sdk.domain.Result;
import com.obvera.mh.R;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.logic.ble.BleMonitorListener;
import com.obvera.mh.model.BleMonitorData;
import com.obvera.mh.model.BodySignBreathResult;
import com.obvera.mh.model.BodySignHeartResult;
import com.obvera.mh.model.DeviceInfoResult;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.model.UserDevice;
import com.obvera.mh.presenter.impl.GetSingleDeviceInfoPresenter;
import com.obvera.mh.presenter.impl.GetYesterdayMonitorPresenter;
import com.obvera.mh.presenter.interfaces.IGetSingleDeviceInfoPresenter;
import com.obvera.mh.presenter.interfaces.IGetYesterdayMonitorPresenter;
import com.obvera.mh.ui.activity.DeviceActivity;
import com.obvera.mh.ui.activity.TabsActivity;
import com.obvera.mh.ui.base.BaseFragment;
import com.obvera.mh.ui.interfaces.IGetSingleDeviceInfoView;
import com.obvera.mh.ui.interfaces.IGetYesterdayMonitorView;
import com.obvera.mh.util.KLog;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.view.CircleImageView;
import com.obvera.mh.view.EvaluateView;
import com.obvera.mh.view.StateButton;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view for both presenters and as the BLE listener, so presenter replies, BleManager
 * updates and SDK callbacks all write into the same fields and views declared below.
 */
public class MonitorFragment extends BaseFragment implements IGetYesterdayMonitorView, IGetSingleDeviceInfoView, BleMonitorListener {
    private static final String TAG = MonitorFragment.class.getSimpleName();

    private CircleImageView mLeftHeadView;
    private CircleImageView mRightHeadView;
    private TextView mLeftNameView;
    private TextView mRightNameView;
    private TextView mHeartRateView;
    private TextView mBreathRateView;
    private TextView mMoveStatusView;
    private TextView mBedStatusView;
    /**
     * Dialog views stay null until the matching dialog is first built; updateMonitorData checks
     * them for null before writing live values into them.
     */
    private TextView mDialogHeartRateView;
    private TextView mDialogBreathRateView;
    private ImageView mDrawerStatusView;
    private ImageView mMenuView;
    private View mHeartRateContainView;
    private View mBreathRateContainView;

    // 用户和监测数据父容器
    private View mUserHeadContainView;
    private View mMonitorContainView;
    /**
     * Each holds the layout inflated from its ViewStub, null until the first call to the matching
     * set...StubStatus method, then reused because a ViewStub can be inflated only once.
     */
    private View mNoDeviceHintViewStub;
    private View mNoUserHintViewStub;
    private View mDeviceOfflineHintViewStub;
    // 重连设备按钮/显示设备列表
    private StateButton mReconnectDeviceBtn;
    /**
     * Replaced by each showHeartRateDialog or showBreathRateDialog call; OnClick cancels whichever
     * dialog was built last.
     */
    private Dialog mDialog;
    private TextView mDialogYesterdayHeartRateView;
    private TextView mDialogYesterdayBreathRateView;
    private TextView mDialogEvaluateView;
    private EvaluateView mHeartBetaEvaluateView;
    private EvaluateView mBreathEvaluateView;

    private BleManager mBleManager;
    private TabsActivity mTabsActivity;
    /**
     * Kept as a field so onDestroy removes the same listener instance that initFragment
     * registered.
     */
    private MSDKListener mMSDKListener;
    // 昨日心率呼吸
    private IGetYesterdayMonitorPresenter mGetYesterdayMonitorPresenter;
    private IGetSingleDeviceInfoPresenter mGetSingleDeviceInfoPresenter;
    /**
     * Keyed by device id: every lookup here uses MGlobal.instance().getDeviceId(). Entries are
     * changed in place by showGetSingleDeviceInfoSucceed.
     */
    private HashMap<String, UserDevice> mUserDeviceMap;
    /**
     * Last aid status list received for the current device, kept so a side switch can re-render
     * without waiting for a new reply.
     */
    private List<AidStatus> mAidStatusList;
    /**
     * Entry for the current device, or a blank UserDevice when the map has none; the code treats a
     * leftUserId or rightUserId of "0" as an empty side.
     */
    private UserDevice mUserDevice;

    /**
     * Chooses which side's strings updateMonitorData renders; the BLE path and setDeviceUser force
     * it when only one side can be shown.
     */
    private boolean mIsShowLeftData = true;

    private boolean mMonitorEnable = true;// 为true才显示用户数据，false则隐藏
    /**
     * Latest readings as text, one per side. They start at "0" so the Integer.parseInt calls in
     * updateMonitorData have valid input before any data arrives; move and bed values count as
     * active only when equal to "1".
     */
    private String mLeftHeartRate = "0";
    private String mRightHeartRate = "0";
    private String mLeftBreathRate = "0";
    private String mRightBreathRate = "0";
    private String mLeftMoveStatus = "0";
    private String mRightMoveStatus = "0";
    private String mLeftBedStatus = "0";
    private String mRightBedStatus = "0";
    /**
     * User id of the displayed side; it is parsed with Integer.parseInt for the presenter requests
     * and passed to the day report, so it must hold numeric text by the time a reading is tapped.
     */
    private String mSelectUserId;


    /**
     * Registers everything onDestroy later releases (analytics page tracking, EventBus, SDK
     * listener, BLE listener), then starts the device list query, whose success callback chains
     * into the status query. setViewStatus runs at once and shows the no-device hint while the
     * device map is absent or empty.
     */
    @Override
    protected void initFragment() {
        // 友盟统计页面
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(getContext());
        EventBus.getDefault().register(this);
        mBleManager = BleManager.getInstance();
        // The cast requires the host activity to be a TabsActivity; any other host throws
        // ClassCastException here.
        mTabsActivity = (TabsActivity) getActivity();
        mMSDKListener = new MSDKListener();
        mGetYesterdayMonitorPresenter = new GetYesterdayMonitorPresenter(this);
        mGetSingleDeviceInfoPresenter = new GetSingleDeviceInfoPresenter(this);
        // 初始化移动云SDK
        RalvitraSDK.getInstance().setContext(context);
        RalvitraSDK.getInstance().setSdkListener(mMSDKListener);
        // 初始化BLE设备参数回调接口
        BleManager.getInstance().setBleMonitorListener(this);
        // 查询设备列表，然后查询设备状态信息
        queryDeviceList();

        setViewStatus();

    }

    /**
     * Undoes each registration from initFragment so BleManager and the SDK stop calling into this
     * fragment, and dismisses a showing detail dialog so its window does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放移动云SDK
        RalvitraSDK.getInstance().removeSdkListener(mMSDKListener);
        BleManager.getInstance().setBleMonitorListener(null);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(getContext());
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restarts the BleManager heartbeat only when the BLE link to the current device id is up;
     * mBleManager is null until initFragment has run.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBleManager != null && mBleManager.isConnect(MGlobal.instance().getDeviceId())) {
            mBleManager.startHeartbeat();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_monitor_view;
    }

    /**
     * Caches only the views that are always in the layout; the three hint panels are ViewStubs and
     * get inflated lazily by their set...StubStatus methods.
     */
    @Override
    protected void initView() {
        mLeftHeadView = (CircleImageView) rootView.findViewById(R.id.left_head_view);
        mRightHeadView = (CircleImageView) rootView.findViewById(R.id.right_head_view);
        mLeftNameView = (TextView) rootView.findViewById(R.id.left_name_view);
        mRightNameView = (TextView) rootView.findViewById(R.id.right_name_view);
        mHeartRateView = (TextView) rootView.findViewById(R.id.heart_rate_view);
        mBreathRateView = (TextView) rootView.findViewById(R.id.breath_rate_view);
        mMoveStatusView = (TextView) rootView.findViewById(R.id.move_status_view);
        mBedStatusView = (TextView) rootView.findViewById(R.id.bed_status_view);
        mUserHeadContainView = rootView.findViewById(R.id.user_head_contain_view);
        mMonitorContainView = rootView.findViewById(R.id.monitor_contain_view);
        mDrawerStatusView = (ImageView) rootView.findViewById(R.id.drawer_status_view);
        mMenuView = (ImageView) rootView.findViewById(R.id.menu_view);
        mHeartRateContainView = rootView.findViewById(R.id.ll_heart_rate_contain);
        mBreathRateContainView = rootView.findViewById(R.id.ll_breath_rate_contain);
        mHeartBetaEvaluateView = (EvaluateView) rootView.findViewById(R.id.heartbeta_evaluate_view);
        mBreathEvaluateView = (EvaluateView) rootView.findViewById(R.id.breath_evaluate_view);
    }

    /**
     * The fragment handles every click through OnClick; dialog buttons and hint-panel buttons are
     * wired later, when those views are created.
     */
    @Override
    protected void setViewListener() {
        mLeftHeadView.setOnClickListener(this);
        mRightHeadView.setOnClickListener(this);
        mLeftNameView.setOnClickListener(this);
        mRightNameView.setOnClickListener(this);
        mDrawerStatusView.setOnClickListener(this);
        mMenuView.setOnClickListener(this);
        mHeartRateContainView.setOnClickListener(this);
        mBreathRateContainView.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Side selection sets mIsShowLeftData and a 3dp border, re-renders from
     * the cached mAidStatusList, then records mSelectUserId from mUserDevice, so setViewStatus or
     * setDeviceUser must have run first.
     */
    @Override
    protected void OnClick(View v) {
        switch (v.getId()) {
            case R.id.left_head_view:
            case R.id.left_name_view:
                mIsShowLeftData = true;
                mLeftHeadView.setBorderWidth(MUtil.dp2px(context, 3));
                mRightHeadView.setBorderWidth(0);
                setWiFiDeviceMonitorData();
                // Only the left selection also asks the SDK for fresh status; the reply lands in
                // onQueryDeviceStatus and re-renders a second time.
                RalvitraSDK.getInstance().queryDeviceStatus(MGlobal.instance().getDeviceId());
                mSelectUserId = mUserDevice.leftUserId;

                break;
            case R.id.right_head_view:
            case R.id.right_name_view:
                mIsShowLeftData = false;
                mLeftHeadView.setBorderWidth(0);
                mRightHeadView.setBorderWidth(MUtil.dp2px(context, 3));
                setWiFiDeviceMonitorData();
                mSelectUserId = mUserDevice.rightUserId;
                break;
            case R.id.drawer_status_view:
                mTabsActivity.toggleDrawer();
                break;
            case R.id.menu_view:
                mTabsActivity.goToDeviceActivity();
                break;
            case R.id.ll_heart_rate_contain:
                MUtil.showLoadingDialog(getActivity(), null);
                // Shows a spinner and requests the prior day's heart data for the selected user;
                // the spinner is hidden again in either the succeed or the failed callback.
                mGetYesterdayMonitorPresenter.getBodySignHeartToServer(getCurrentDay(), Integer.parseInt(mSelectUserId));
                break;
            case R.id.ll_breath_rate_contain:
                MUtil.showLoadingDialog(getActivity(), null);
                mGetYesterdayMonitorPresenter.getBodySignBreathToServer(getCurrentDay(), Integer.parseInt(mSelectUserId));
                break;
            // empty_view and btn_see exist only inside the detail dialogs, so mDialog has been
            // built by the time these cases run.
            case R.id.empty_view:
                mDialog.cancel();
                break;
            case R.id.btn_see:
                mDialog.cancel();
                // Order matters: switch to the report tab, pick its day page, then hand over the
                // user id whose day report is shown.
                mTabsActivity.selectPageWithPosition(TabsActivity.PAGE_POSITION_REPORT, true);
                mTabsActivity.selectSleepReportFragmentPage(SleepReportFragment.PAGE_DAY);
                mTabsActivity.showDayReportForUserId(mSelectUserId);
                break;
            case R.id.add_device_btn:
                Intent intent = new Intent();
                intent.setClass(getContext(),DeviceActivity.class);
                startActivity(intent);
                // Posted sticky so DeviceActivity can still receive it when it subscribes after
                // the post, because startActivity returns before the new activity is created.
                EventBus.getDefault().postSticky(new MessageEvent("message_go_to_scan_qr"));
                break;
            case R.id.place_user_btn:
                // 放置用户按钮，跳转设备页面并传递设备操作消息
                Intent intent2 = new Intent();
                intent2.setClass(getContext(),DeviceActivity.class);
                startActivity(intent2);
                EventBus.getDefault().postSticky(new MessageEvent("message_go_to_device_operation",mUserDevice));

                break;
            case R.id.reconnect_device_btn:
                // 重连设备
                if (mUserDevice.type == 2) {
                    mTabsActivity.connectBleDevice();
                } else {
                    // 显示设备列表
                    mTabsActivity.goToDeviceActivity();
                }
                break;
        }
    }

    /**
     * EventBus消息通知
     *
     * @param messageEvent 消息体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Runs on the main thread per the Subscribe annotation, so it may touch views; only
        // "message_device_status_change" is handled and any other message is ignored.
        String message = messageEvent.getMessage();
        switch (message) {
            case "message_device_status_change":
                setViewStatus();
                break;
        }
    }

    /**
     * Builds a fresh heart dialog, then fills in the prior-day range and the rank text; the
     * dialog's live value view is filled by the next updateMonitorData call.
     */
    @Override
    public void showGetBodySignHeartSucceed(BodySignHeartResult bodySignHeartResult) {

        MUtil.hideLoadingDialog();
        showHeartRateDialog();
        BodySignHeartResult.Data data = bodySignHeartResult.data;
        // A value of -1 on either bound means no range: top 88 and bottom 62 display as "88-62",
        // while top 88 with bottom -1 shows text_empty.
        if (data.heartbeat_top != -1 && data.heartbeat_bottom != -1) {
            mDialogYesterdayHeartRateView.setText(data.heartbeat_top + "-" + data.heartbeat_bottom);
        } else {
            mDialogYesterdayHeartRateView.setText(R.string.text_empty);
        }
        int stringRes;
        // Unknown rank strings, including an empty one, map to text_empty; a null rank makes the
        // string switch throw NullPointerException.
        switch (data.rank) {
            case "normal":
                stringRes = R.string.text_normal;
                break;
            case "high":
                stringRes = R.string.text_high;
                break;
            case "low":
                stringRes = R.string.text_low;
                break;
            default:
                stringRes = R.string.text_empty;
                break;
        }
        mDialogEvaluateView.setText(stringRes);
    }

    /**
     * Hides the spinner and shows a generic toast; the error text itself is not displayed.
     */
    @Override
    public void showGetBodySignHeartFailed(String error) {
        MUtil.hideLoadingDialog();
        MUtil.showToast(getContext(), R.string.text_loading_data_fail);
    }

    /**
     * Mirrors the heart handler using the breath dialog and fields; both handlers write the rank
     * into mDialogEvaluateView, which points at whichever dialog was built last.
     */
    @Override
    public void showGetBodySignBreathSucceed(BodySignBreathResult bodySignBreathResult) {
        MUtil.hideLoadingDialog();
        showBreathRateDialog();
        BodySignBreathResult.Data data = bodySignBreathResult.data;
        if (data.breathrate_top != -1 && data.breathrate_bottom != -1) {
            mDialogYesterdayBreathRateView.setText(data.breathrate_top + "-" + data.breathrate_bottom);
        } else {
            mDialogYesterdayBreathRateView.setText(R.string.text_empty);
        }
        int stringRes;
        switch (data.rank) {
            case "normal":
                stringRes = R.string.text_normal;
                break;
            case "high":
                stringRes = R.string.text_high;
                break;
            case "low":
                stringRes = R.string.text_low;
                break;
            default:
                stringRes = R.string.text_empty;
                break;
        }
        mDialogEvaluateView.setText(stringRes);
    }

    @Override
    public void showGetBodySignBreathFailed(String error) {
        MUtil.hideLoadingDialog();
        MUtil.showToast(getContext(), R.string.text_loading_data_fail);
    }

    /**
     * 请求单个设备信息成功回调
     */
    @Override
    public void showGetSingleDeviceInfoSucceed(DeviceInfoResult deviceInfoResult) {
        // 设置用户名
        UserDevice userDevice = mUserDeviceMap.get(MGlobal.instance().getDeviceId());
        // Updates only when the reply has both sides; it copies id, nick and avatar for each side
        // into the shared map entry, then setDeviceUser redraws from that entry. A reply missing
        // either side changes nothing.
        if (userDevice != null && deviceInfoResult.data != null && deviceInfoResult.data.left != null && deviceInfoResult.data.right != null) {
            userDevice.leftUserId = deviceInfoResult.data.left.user_id;
            userDevice.leftUserName = deviceInfoResult.data.left.nick;
            userDevice.leftUserAvatar = deviceInfoResult.data.left.avatar;
            userDevice.rightUserId = deviceInfoResult.data.right.user_id;
            userDevice.rightUserName = deviceInfoResult.data.right.nick;
            userDevice.rightUserAvatar = deviceInfoResult.data.right.avatar;
            setDeviceUser();

        }

    }

    /**
     * 请求单个设备信息失败回调
     */
    @Override
    public void showGetSingleDeviceInfoFailed(String error) {
        // Failure is only logged; the current names and avatars stay as they were.
        KLog.e("showGetSingleDeviceInfoFailed- " + error);
    }

    /**
     * 蓝牙设备监测数据回调
     */
    @Override
    public void onMonitorDataUpdate(BleMonitorData bleMonitorData) {
        // Only type 2 devices take BLE readings; they fill the left fields alone and force
        // mIsShowLeftData to true so the same side is rendered.
        if (MGlobal.instance().getDeviceType() == 2)// 蓝牙设备
        {
            mIsShowLeftData = true;
            mLeftHeartRate = String.valueOf(bleMonitorData.getHeart());
            mLeftBreathRate = String.valueOf(bleMonitorData.getBreath());
            mLeftMoveStatus = String.valueOf(bleMonitorData.isBodyMove());
            mLeftBedStatus = String.valueOf(bleMonitorData.isOnBed());

            updateMonitorData();

        }
    }

    /**
     * 根据WiFi设备属性状态更新监测数据
     */
    private void setWiFiDeviceMonitorData() {
        // 设备在线，且设备的用户不为空时展示设备的监测数据
        if (MGlobal.instance().isDeviceIsOnline() && mMonitorEnable) {
            // Renders only while the global online flag is set and mMonitorEnable is true, and
            // only once a status list has been cached.
            if (mAidStatusList != null) {
                for (int i = 0; i < mAidStatusList.size(); i++) {
                    AidStatus aidStatus = mAidStatusList.get(i);
                    // Routes each aid code to one of the eight side-specific strings; codes not
                    // listed are skipped, and a later entry with the same code overwrites an
                    // earlier one.
                    switch (aidStatus.getAid()) {
                        case "109":
                            mLeftHeartRate = aidStatus.getValue();
                            break;
                        case "110":
                            mRightHeartRate = aidStatus.getValue();
                            break;
                        case "111":
                            mLeftBreathRate = aidStatus.getValue();
                            break;
                        case "112":
                            mRightBreathRate = aidStatus.getValue();
                            break;
                        case "113":
                            mLeftMoveStatus = aidStatus.getValue();
                            break;
                        case "114":
                            mRightMoveStatus = aidStatus.getValue();
                            break;
                        case "115":
                            mLeftBedStatus = aidStatus.getValue();
                            break;
                        case "116":
                            mRightBedStatus = aidStatus.getValue();
                            break;
                    }
                }
                // Redraws once after the whole list is applied, so a single pass updates both
                // sides' stored values.
                updateMonitorData();
            }
        }
    }

    /**
     * Renders the side chosen by mIsShowLeftData into the main views and into any dialog value
     * view. A move or bed value of "1" picks the move or on-bed text, and anything else picks the
     * static or off-bed text. Heart and breath strings go through Integer.parseInt for the
     * evaluate views, so they must hold integer text.
     */
    private void updateMonitorData() {
        if (mIsShowLeftData) {
            mHeartRateView.setText(mLeftHeartRate);
            mBreathRateView.setText(mLeftBreathRate);
            mMoveStatusView.setText(mLeftMoveStatus.equals("1") ? getString(R.string.monitor_move) : getString(R.string.monitor_static));
            mBedStatusView.setText(mLeftBedStatus.equals("1") ? getString(R.string.monitor_on_bed) : getString(R.string.monitor_off_bed));
            setEvaluateView(Integer.parseInt(mLeftHeartRate), Integer.parseInt(mLeftBreathRate), mLeftBedStatus.equals("1"));
        } else {
            mHeartRateView.setText(mRightHeartRate);
            mBreathRateView.setText(mRightBreathRate);
            mMoveStatusView.setText(mRightMoveStatus.equals("1") ? getString(R.string.monitor_move) : getString(R.string.monitor_static));
            mBedStatusView.setText(mRightBedStatus.equals("1") ? getString(R.string.monitor_on_bed) : getString(R.string.monitor_off_bed));
            setEvaluateView(Integer.parseInt(mRightHeartRate), Integer.parseInt(mRightBreathRate), mRightBedStatus.equals("1"));
        }
        // Once a dialog has been built, its value view keeps tracking live readings for the
        // displayed side.
        if (mDialogHeartRateView != null) {
            mDialogHeartRateView.setText(mIsShowLeftData ? mLeftHeartRate : mRightHeartRate);
        }
        if (mDialogBreathRateView != null) {
            mDialogBreathRateView.setText(mIsShowLeftData ? mLeftBreathRate : mRightBreathRate);
        }
    }

    /**
     * 设置用户设备信息hashmap
     *
     * @param map
     */
    public void setUserDevice(HashMap<String, UserDevice> map) {
        // Stores the host's map by reference; setViewStatus and setDeviceUser look entries up in
        // it on each call.
        this.mUserDeviceMap = map;
    }

    /**
     * 设置设备用户信息
     * 当用户更换，或者请求完设备详情，更新用户名字
     */
    public void setDeviceUser() {
        // Re-reads the current entry, using a blank UserDevice if absent, refreshes the reconnect
        // button, then acts only when the device is online. Single mode shows just the left side,
        // or the no-user hint when leftUserId is "0". In double mode, both ids set shows both
        // sides and keeps the current selection. One "0" shows and selects the other side, and
        // both "0" ends with the no-user hint.
        mUserDevice = mUserDeviceMap.get(MGlobal.instance().getDeviceId());
        if (mUserDevice == null) {
            mUserDevice = new UserDevice();
        }
        setDeviceOfflineBtn();
        if (MGlobal.instance().isDeviceIsOnline()) {
            if (mUserDeviceMap == null) {
                return;
            }
            if (!mUserDevice.isDouble) {
                mRightHeadView.setVisibility(View.GONE);
                mRightNameView.setVisibility(View.GONE);
                if (!mUserDevice.leftUserId.equals("0")) {
                    // Returns early if the head view has not been cached by initView yet.
                    if (mLeftHeadView == null) {
                        return;
                    }
                    MUtil.loadImage(mLeftHeadView, mUserDevice.leftUserAvatar, R.drawable.ic_default_avatar);
                    mLeftNameView.setText(getRightName(mUserDevice.leftUserName));
                    // 单人模式有用户
                    mMonitorEnable = true;
                    mUserHeadContainView.setVisibility(View.VISIBLE);
                    mMonitorContainView.setVisibility(View.VISIBLE);
                    mLeftHeadView.setVisibility(View.VISIBLE);
                    mLeftNameView.setVisibility(View.VISIBLE);
                    setNoUserHintViewStubStatus(false);
                    mIsShowLeftData = true;
                    mSelectUserId = mUserDevice.leftUserId;
                } else {
                    // 单人模式，默认用户为0
                    mUserHeadContainView.setVisibility(View.GONE);
                    mMonitorContainView.setVisibility(View.GONE);
                    setNoUserHintViewStubStatus(true);
                }
            } else {
                if (!mUserDevice.leftUserId.equals("0") && !mUserDevice.rightUserId.equals("0")) {
                    MUtil.loadImage(mLeftHeadView, mUserDevice.leftUserAvatar, R.drawable.ic_default_avatar);
                    MUtil.loadImage(mRightHeadView, mUserDevice.rightUserAvatar, R.drawable.ic_default_avatar);
                    mLeftNameView.setText(getRightName(mUserDevice.leftUserName));
                    mRightNameView.setText(getRightName(mUserDevice.rightUserName));
                    mLeftHeadView.setVisibility(View.VISIBLE);
                    mLeftNameView.setVisibility(View.VISIBLE);
                    mRightHeadView.setVisibility(View.VISIBLE);
                    mRightNameView.setVisibility(View.VISIBLE);
                    mMonitorEnable = true;
                    // Both sides present: the current mIsShowLeftData choice is kept and
                    // mSelectUserId follows it.
                    mSelectUserId = mIsShowLeftData ? mUserDevice.leftUserId : mUserDevice.rightUserId;
                }
                // At least one side empty: the non-empty side is shown and selected, and the check
                // below hides the empty side. Both ids "0" also enter here, take the right-side
                // branch, and are overridden by the final block.
                if (mUserDevice.leftUserId.equals("0") || mUserDevice.rightUserId.equals("0")) {
                    if (!mUserDevice.leftUserId.equals("0")) {
                        MUtil.loadImage(mLeftHeadView, mUserDevice.leftUserAvatar, R.drawable.ic_default_avatar);
                        mLeftNameView.setText(getRightName(mUserDevice.leftUserName));
                        mLeftHeadView.setVisibility(View.VISIBLE);
                        mLeftNameView.setVisibility(View.VISIBLE);
                        mRightHeadView.setVisibility(View.GONE);
                        mRightNameView.setVisibility(View.GONE);
                        mIsShowLeftData = true;
                        mSelectUserId = mUserDevice.leftUserId;
                    } else {
                        MUtil.loadImage(mRightHeadView, mUserDevice.rightUserAvatar, R.drawable.ic_default_avatar);
                        mRightNameView.setText(getRightName(mUserDevice.rightUserName));
                        mRightHeadView.setVisibility(View.VISIBLE);
                        mRightNameView.setVisibility(View.VISIBLE);
                        mIsShowLeftData = false;
                        mSelectUserId = mUserDevice.rightUserId;
                    }
                    if (mUserDevice.leftUserId.equals("0")) {
                        mLeftHeadView.setVisibility(View.GONE);
                        mLeftNameView.setVisibility(View.GONE);
                    } else {
                        mRightHeadView.setVisibility(View.GONE);
                        mRightNameView.setVisibility(View.GONE);
                    }
                    mMonitorEnable = true;
                }
                // Panels are made visible for every double-mode case first; the both-empty case
                // below hides them again and shows the no-user hint.
                mUserHeadContainView.setVisibility(View.VISIBLE);
                mMonitorContainView.setVisibility(View.VISIBLE);
                setNoUserHintViewStubStatus(false);
                if (mUserDevice.leftUserId.equals("0") && mUserDevice.rightUserId.equals("0")) {
                    // 双人模式。默认用户值都为0，不做链接用户展示和更改用户名
                    mUserHeadContainView.setVisibility(View.GONE);
                    mMonitorContainView.setVisibility(View.GONE);
                    setNoUserHintViewStubStatus(true);
                }
            }


        }

    }

    /**
     * 设置视图显示状态
     */
    public void setViewStatus() {
        // Does nothing until initView has cached the container views. With a non-empty map it
        // picks the offline or user layout from the global online flag; with an absent or empty
        // map it shows only the no-device hint. setDeviceOfflineBtn runs last, so the button label
        // matches the refreshed mUserDevice.
        if (mUserHeadContainView != null) {
            if (mUserDeviceMap != null && mUserDeviceMap.size() > 0) {
                // An offline device hides the monitor and user views and shows the offline hint;
                // an online one hides the offline hint. The no-device hint is hidden whenever the
                // device map is non-empty.
                if (!MGlobal.instance().isDeviceIsOnline()) {
                    mMonitorContainView.setVisibility(View.GONE);
                    mUserHeadContainView.setVisibility(View.GONE);
                    setDeviceOfflineHintViewStubStatus(true);
                    setNoUserHintViewStubStatus(false);
                } else {
                    setDeviceOfflineHintViewStubStatus(false);
                    setDeviceUser();
                }
                setNoDeviceHintViewStubStatus(false);
                // Refreshed here as well because the offline branch skips setDeviceUser, and the
                // reconnect button text below depends on this entry's type.
                mUserDevice = mUserDeviceMap.get(MGlobal.instance().getDeviceId());
                if (mUserDevice == null) {
                    mUserDevice = new UserDevice();
                }
            } else {
                // 设备列表为空，且未连接设备
                mMonitorContainView.setVisibility(View.GONE);
                mUserHeadContainView.setVisibility(View.GONE);
                setDeviceOfflineHintViewStubStatus(false);
                setNoUserHintViewStubStatus(false);
                setNoDeviceHintViewStubStatus(true);
            }
            setDeviceOfflineBtn();
        }
    }

    /**
     * 设备列表为空，提示添加设备
     *
     * @param isShow
     */
    private void setNoDeviceHintViewStubStatus(boolean isShow) {
        // The stub is looked up and inflated only on the first call; after inflate it leaves the
        // view tree, so the inflated view is cached. Re-registering the click listener on each
        // call replaces it with the same one.
        if (mNoDeviceHintViewStub == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.no_device_hint_view_stub);
            mNoDeviceHintViewStub = viewStub.inflate();
        }
        mNoDeviceHintViewStub.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mNoDeviceHintViewStub.findViewById(R.id.add_device_btn).setOnClickListener(this);
    }

    /**
     * 设备列表不为空，但是当前设备没有用户或者双人默认用户都为0
     *
     * @param isShow
     */
    private void setNoUserHintViewStubStatus(boolean isShow) {
        // Same lazy inflate-once pattern as the no-device hint; the place-user button inside
        // forwards to OnClick.
        if (mNoUserHintViewStub == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.no_user_hint_view_stub);
            mNoUserHintViewStub = viewStub.inflate();
        }
        mNoUserHintViewStub.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mNoUserHintViewStub.findViewById(R.id.place_user_btn).setOnClickListener(this);
    }

    /**
     * 当前设备没有连接网络
     *
     * @param isShow
     */
    private void setDeviceOfflineHintViewStubStatus(boolean isShow) {

        // Besides toggling visibility, caches the reconnect button, which setDeviceOfflineBtn and
        // setReconnectDeviceBtnEnable skip while it is still null.
        if (mDeviceOfflineHintViewStub == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.device_offline_hint_view_stub);
            mDeviceOfflineHintViewStub = viewStub.inflate();
        }
        mDeviceOfflineHintViewStub.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mReconnectDeviceBtn = (StateButton) mDeviceOfflineHintViewStub.findViewById(R.id.reconnect_device_btn);
        mReconnectDeviceBtn.setOnClickListener(this);
    }

    /**
     * Labels the reconnect button by device type. Type 2 gets the reconnect text and is enabled
     * when MUtil.getBluetoothEnable() returns false; otherwise its enabled state is left as it
     * was. Other types get the device-list text and are enabled.
     */
    private void setDeviceOfflineBtn() {
        if (mReconnectDeviceBtn != null) {
            if (mUserDevice != null) {
                if (mUserDevice.type == 2) {
                    mReconnectDeviceBtn.setText(R.string.text_reconnect_device);
                    if (!MUtil.getBluetoothEnable()) {
                        mReconnectDeviceBtn.setEnabled(true);
                    }
                } else {
                    mReconnectDeviceBtn.setText(R.string.text_show_device_list);
                    mReconnectDeviceBtn.setEnabled(true);
                }
            }
        }
    }


    /**
     * 显示心率详情弹窗
     */
    private void showHeartRateDialog() {
        // Builds a new Dialog on each call and rebinds the dialog view fields, so later callbacks
        // write to this one. Outside taps do not close it; empty_view and btn_see close it through
        // OnClick, while content and evaluate taps reach OnClick with no matching case.
        mDialog = new Dialog(getContext(), R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_monitor_heart_rate);
        mDialog.setCanceledOnTouchOutside(false);
        mDialogHeartRateView = (TextView) mDialog.findViewById(R.id.tv_heart_rate_value);
        mDialogYesterdayHeartRateView = (TextView) mDialog.findViewById(R.id.tv_yesterday_heart_rate_value);
        mDialogEvaluateView = (TextView) mDialog.findViewById(R.id.tv_evaluate);
        mDialog.findViewById(R.id.empty_view).setOnClickListener(this);
        mDialog.findViewById(R.id.dialog_content_view).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_evaluate).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_see).setOnClickListener(this);
        mDialog.show();
    }

    /**
     * 显示呼吸详情弹窗
     */
    private void showBreathRateDialog() {
        // Same structure as showHeartRateDialog with the breath layout; mDialogHeartRateView keeps
        // pointing at any earlier heart dialog.
        mDialog = new Dialog(getContext(), R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_monitor_breath_rate);
        mDialog.setCanceledOnTouchOutside(false);
        mDialogBreathRateView = (TextView) mDialog.findViewById(R.id.tv_breath_rate_value);
        mDialogYesterdayBreathRateView = (TextView) mDialog.findViewById(R.id.tv_yesterday_breath_rate_value);
        mDialogEvaluateView = (TextView) mDialog.findViewById(R.id.tv_evaluate);
        mDialog.findViewById(R.id.empty_view).setOnClickListener(this);
        mDialog.findViewById(R.id.dialog_content_view).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_evaluate).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_see).setOnClickListener(this);
        mDialog.show();
    }

    /**
     * Subtracts 86,400,000 ms (1000*60*60*24, well within int range) from the current time and
     * formats the result as yyyy-MM-dd in the default time zone, with Locale.US so the digits are
     * ASCII.
     */
    private String getCurrentDay() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // 获取昨日数据
        long currentTimeMillis = System.currentTimeMillis() - 1000 * 60 * 60 * 24;
        // 转换成时间
        Date yesterday = new Date(currentTimeMillis);
        // 格式化日期
        return format.format(yesterday);
    }

    /**
     * Both evaluate views are shown only when the bed value is "1"; their text comes from
     * getStatus, with the heart band 40 to 100 and the breath band 10 to 25.
     */
    private void setEvaluateView(int heartbeta, int breath, boolean isVisibility) {
        mHeartBetaEvaluateView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        mBreathEvaluateView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        mHeartBetaEvaluateView.setShowText(getStatus(heartbeta,false));
        mBreathEvaluateView.setShowText(getStatus(breath,true));
    }

    /**
     * Bands are inclusive at both ends. For breath, 9 gives "low", 10 and 25 give "normal", and 26
     * gives "high". For heart, 39 gives "low", 40 and 100 give "normal", and 101 gives "high". The
     * reset value 0 is "low" for both.
     */
    private String getStatus(int value,boolean isBreath){
        if (isBreath){
            if(value < 10){
                return "low";
            }else if(value <= 25 &&value >= 10){
                return "normal";
            }else {
                return "high";
            }
        }else{// heartbeta
            if(value < 40){
                return "low";
            }else if(value >= 40 &&value <= 100){
                return "normal";
            }else {
                return "high";
            }
        }
    }

    /**
     * 截取名字为6个字符,超过的末尾添加"..."
     * @param name
     * @return
     */
    private String getRightName(String name){
        // Null becomes an empty string. A 7-character name keeps its first 6 characters plus
        // "...", and a name of 6 or fewer is returned unchanged; length is counted in UTF-16
        // chars.
        if (name == null){
            name = "";
        }else if(name.length()>6){
            name = name.substring(0, 6) + "...";
        }
        return name;
    }

// ********************************************MSDK相关函数********************************

    /**
     * 查询设备列表
     */
    public void queryDeviceList() {
        // Starts the SDK chain: on success, onQueryDeviceList asks for the status of the current
        // device.
        RalvitraSDK.getInstance().queryDeviceList();
    }

    /**
     * All three callbacks default success to 1, so a null Result counts as failure, and they act
     * only when getSuccess() returns 0. Status and message replies are filtered to the current
     * device id; a null aid list replaces the cache but skips rendering.
     */
    private class MSDKListener extends RalvitraSDKListener {

        @Override
        public void onReceiveDeviceMessage(Result result, ReceivedDeviceMessage rdm) {
            super.onReceiveDeviceMessage(result, rdm);
            // 0表示成功，默认为失败
            int success = 1;
            if (result != null) {
                success = result.getSuccess();
            }
            if (success == 0 && rdm != null) {
                // Replies for any other device are dropped so they cannot overwrite the readings
                // on screen.
                if (MGlobal.instance().getDeviceId().equals(rdm.getDeviceId()))// 只更新当前选中的设备数据
                {
                    mAidStatusList = rdm.getAidStatusList();
                    if (mAidStatusList != null) {
                        setWiFiDeviceMonitorData();
                    }
                }
            }
        }

        @Override
        public void onQueryDeviceStatus(Result result, DeviceStatus deviceStatus) {
            super.onQueryDeviceStatus(result, deviceStatus);
            int success = 1;
            if (result != null) {
                success = result.getSuccess();
            }
            if (success == 0 && deviceStatus != null) {
                if (MGlobal.instance().getDeviceId().equals(deviceStatus.getDeviceId()))// 只更新当前选中的设备数据
                {
                    mAidStatusList = deviceStatus.getDeviceAidStatuslist();
                    if (mAidStatusList != null) {
                        setWiFiDeviceMonitorData();
                    }
                }
            }
        }

        /**
         * 查询设备列表成功，会返回设备列表信息，然后查询设备状态
         *
         * @param result
         */
        @Override
        public void onQueryDeviceList(Result result, DeviceListInfo dli) {
            // The returned list is not read here; the status query uses whatever id MGlobal holds
            // at the time of the reply.
            super.onQueryDeviceList(result, dli);
            int success = 1;
            if (result != null) {
                success = result.getSuccess();
            }
            if (success == 0) {
                RalvitraSDK.getInstance().queryDeviceStatus(MGlobal.instance().getDeviceId());
            }
        }

    }


    /**
     * An open drawer shows drawer_down and a closed one shows drawer_up; mDrawerStatusView must
     * have been cached by initView.
     */
    public void setDrawerStatus(boolean isOpen) {
        mDrawerStatusView.setImageResource(isOpen ? R.drawable.drawer_down : R.drawable.drawer_up);
    }

    /**
     * 重置所有监测数据
     */
    public void resetMonitorData() {
        // Zeroes every reading, then redraws. With the bed value "0" the evaluate views are
        // hidden, and the panel reads 0, static and off bed for whichever side is displayed.
        mLeftHeartRate = "0";
        mRightHeartRate = "0";
        mLeftBreathRate = "0";
        mRightBreathRate = "0";
        mLeftMoveStatus = "0";
        mRightMoveStatus = "0";
        mLeftBedStatus = "0";
        mRightBedStatus = "0";
        updateMonitorData();
    }

    /**
     * Null-checked so the host can call it before the views have been cached.
     */
    public void setDrawerStatusViewVisibility(boolean visibility) {
        if (mDrawerStatusView != null) {
            mDrawerStatusView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 刷新设备信息
     */
    public void refreshDeviceInfo() {
        // Only for type 1 devices whose id matches the current global id; the reply arrives in
        // showGetSingleDeviceInfoSucceed, which updates the map entry and redraws the user heads
        // and names.
        if (mUserDevice != null &&mUserDevice.type == 1) {
            if (MGlobal.instance().getDeviceId().equals(mUserDevice.deviceId)) {
                mGetSingleDeviceInfoPresenter.getSingleDeviceInfoToServer(mUserDevice.deviceId);

            }
        }
    }
    /**
     * Does nothing until the offline hint has been inflated, because the button reference is
     * cached only at that point.
     */
    public void setReconnectDeviceBtnEnable() {
        if (mReconnectDeviceBtn != null) {
            mReconnectDeviceBtn.setEnabled(true);
        }

    }
}
