/*
 * Hosts the app's main screen: four fragment pages switched by a bottom dock, a drawer listing the
 * user's bound devices, and the glue between the cloud SDK, the Bluetooth manager and the server
 * presenters. The SDK's device list fills mWiFiDeviceMap; the presenter then returns the user's
 * devices, which showGetUserDeviceSucceed turns into mUserDeviceList, the selected device in
 * MGlobal, drawer items and Bluetooth auto-connect. A delayed handler staggers the start-up
 * requests, and EventBus messages from other screens trigger refreshes. Report sync uses one
 * shared dialog: showSyncReportDialog must run before syncReport, which pulls flash data over
 * Bluetooth and then uploads it.
 */
package com.obvera.mh.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.AidStatus;
import com.ralvitra.sdk.domain.Device;
import com.ralvitra.sdk.domain.DeviceListInfo;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.ReceivedDeviceMessage;
import com.ralvitra.sdk.domain.Result;
import com.obvera.mh.R;
import com.obvera.mh.adapter.SelectDeviceAdapter;
import com.obvera.mh.logic.ble.BleConnectStatusListener;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.logic.ble.BlePullReportListener;
import com.obvera.mh.logic.ble.BleScanListener;
import com.obvera.mh.logic.ble.BleWireDisconnectListener;
import com.obvera.mh.logic.db.DbUtil;
import com.obvera.mh.model.DeviceForceBindNoticeResult;
import com.obvera.mh.model.JPushResult;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.model.ReportFileTable;
import com.obvera.mh.model.ScoreUserResult;
import com.obvera.mh.model.UserDevice;
import com.obvera.mh.presenter.impl.CheckUserSyncDataPresenter;
import com.obvera.mh.presenter.impl.GetDeviceForceBindNoticePresenter;
import com.obvera.mh.presenter.impl.GetUserDevicePresenter;
import com.obvera.mh.presenter.impl.GetVersionPresenter;
import com.obvera.mh.presenter.impl.UpdateUserExtraColumnPresenter;
import com.obvera.mh.presenter.impl.UploadReportPresent;
import com.obvera.mh.presenter.interfaces.ICheckUserSyncDataPresenter;
import com.obvera.mh.presenter.interfaces.IGetDeviceForceBindNoticePresenter;
import com.obvera.mh.presenter.interfaces.IGetUserDevicePresenter;
import com.obvera.mh.presenter.interfaces.IGetVersionPresenter;
import com.obvera.mh.presenter.interfaces.IUpdateUserExtraColumnPresenter;
import com.obvera.mh.presenter.interfaces.IUploadReportPresent;
import com.obvera.mh.service.DownloadAPKService;
import com.obvera.mh.service.MusicService;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.fragment.MonitorFragment;
import com.obvera.mh.ui.fragment.SleepInfoFragment;
import com.obvera.mh.ui.fragment.SleepReportFragment;
import com.obvera.mh.ui.fragment.UserSettingFragment;
import com.obvera.mh.ui.interfaces.ICheckUserSyncDataView;
import com.obvera.mh.ui.interfaces.IGetDeviceForceBindNoticeView;
import com.obvera.mh.ui.interfaces.IGetUserDeviceView;
import com.obvera.mh.ui.interfaces.IGetVersionView;
import com.obvera.mh.ui.interfaces.IUpdateUserExtraColumnView;
import com.obvera.mh.ui.interfaces.IUploadReportView;
import com.obvera.mh.util.ActivityCollector;
import com.obvera.mh.util.KLog;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.NetworkUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.mh.view.NoScrollViewPager;
import com.obvera.mh.view.ProgressBarView;
import com.obvera.mh.view.drawer.ManualDrawerLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view for six presenters and as the listener for four Bluetooth callbacks; fragments
 * reach it through the public methods to change pages, toggle the drawer, sync reports and
 * reconnect devices.
 */
public class TabsActivity extends BaseActivity implements IUpdateUserExtraColumnView, IGetVersionView, IGetUserDeviceView, BlePullReportListener, BleScanListener, BleConnectStatusListener, BleWireDisconnectListener, ICheckUserSyncDataView, IUploadReportView, IGetDeviceForceBindNoticeView {
    private static final String TAG = TabsActivity.class.getSimpleName();
    /**
     * The four page constants are the indexes into both mFragmentList and mDockViews, so both
     * lists must be filled in this order.
     */
    public static final int PAGE_POSITION_INFO = 0;
    public static final int PAGE_POSITION_REPORT = 1;
    public static final int PAGE_POSITION_MONITOR = 2;
    public static final int PAGE_POSITION_USER = 3;
    /**
     * Caps how many times onQueryDeviceList re-sends the query after a failed or empty answer.
     */
    private static final int MAX_RETRY_QUERY_DEVICE_LIST_COUNT = 3;
    /**
     * Handler "what" codes for the start-up requests scheduled in initActivity; each is sent once
     * with its own delay.
     */
    private static final int WHAT_QUERY_DEVICE_LIST = 1;
    private static final int WHAT_CHECK_SYNC_REPORT = 3;
    private static final int WHAT_START_HEARTBEAT = 4;
    private static final int WHAT_CHECK_VERSION = 5;
    private static final int WHAT_CHECK_SHOW_DEVICE_UNBIND = 6;
    /**
     * Phase of the running report sync: the close button in the sync dialog cancels either the
     * Bluetooth pull or the upload, depending on this phase.
     */
    private static final int SYNC_REPORT_STATUS_PULL = 0;
    private static final int SYNC_REPORT_STATUS_UPLOAD = 1;
    private LinearLayout mDockInfoView;
    private RelativeLayout mDockReportView;
    private LinearLayout mDockMonitorView;
    private LinearLayout mDockUserView;
    private NoScrollViewPager mViewPager;
    private View mReportMarkView;
    private RecyclerView mListView;
    private ManualDrawerLayout mDrawerView;

    private SleepInfoFragment mSleepInfoFragment;
    private SleepReportFragment mSleepReportFragment;
    private MonitorFragment mMonitorFragment;
    private UserSettingFragment mUserSettingFragment;

    private ZCSDKListener mZCSDKListener;
    private IUpdateUserExtraColumnPresenter mUpdateUserExtraColumnPresenter;
    private IGetVersionPresenter mGetVersionPresenter;
    private IGetUserDevicePresenter mGetUserDevicePresenter;
    private IGetDeviceForceBindNoticePresenter mGetDeviceForceBindStatusPresenter;
    private ICheckUserSyncDataPresenter mCheckUserSyncDataPresenter;
    private IUploadReportPresent mUploadReportPresent;

    private BleManager mBleManager;

    /**
     * Page index last reported by the ViewPager's page-change listener; onPageSelected also copies
     * it into mSelectPosition.
     */
    private int mCurrentShowPage;
    /**
     * Dock tab the user last chose; onClick compares against it so that tapping the current tab
     * does nothing.
     */
    private int mSelectPosition = PAGE_POSITION_INFO;
    /**
     * Index of the selected device in mUserDeviceList, which is also its position in the drawer
     * adapter.
     */
    private int mSelectDevicePosition;
    /**
     * Counts failed device-list queries and is only ever incremented, so retries stop once it
     * reaches the maximum.
     */
    private int mRetryQueryDeviceListCount = 0;
    private int mEnterFlag;
    private MHandler mHandler;
    private AMapLocationClient mLocationClient;
    private LinearLayoutManager mLinearLayoutManager;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<View> mDockViews = new ArrayList<>();
    /**
     * Device list from the cloud SDK, copied into mWiFiDeviceMap by setWiFiDeviceMap.
     */
    private List<Device> mDeviceList;
    private List<AidStatus> mAidStatusList;
    private List<UserDevice> mUserDeviceList;
    private LinkedHashMap<String, UserDevice> mUserDeviceMap;       //包含WiFi设备和BLE设备
    /**
     * Cloud devices keyed by their id; setSelectDeviceData reads the online flag of type 1 entries
     * from here.
     */
    private HashMap<String, Device> mWiFiDeviceMap;
    private HashMap<String, UserDevice> mWillConnectBleDeviceMap;   //预连接的蓝牙设备
    private SelectDeviceAdapter mSelectDeviceAdapter;
    private Dialog mBluetoothDialog;
    private Dialog mDeviceUnbindDialog;
    private Dialog mWireDisconnectDialog;
    /**
     * One field shared by the sync-progress dialog and the long-time-no-sync dialog; the close and
     * see buttons and the Bluetooth callbacks cancel whichever one was created last.
     */
    private Dialog mDialog;
    private String mVersion;
    private String mSelectDeviceId = "";           //当前选择的设备
    private String mBleDeviceId;
    /**
     * Id of the last device onFindDevice asked to connect; the check against it keeps a scan from
     * connecting the same device twice, and connectBleDevice() clears it to allow a reconnect.
     */
    private String mAlreadyConnectDeviceId;
    private String mSelectUserId;
    /**
     * When false, onUserLoginOut does not exit the process; the forced-exit path clears it so that
     * it can open the login screen instead.
     */
    public boolean userLoginOutCallbackEnable = true;
    /**
     * One-shot flags: the device id is taken from preferences only once, auto-connect runs only
     * once, and the jump to the device screen for an empty device list happens only once.
     */
    private boolean mHasInitSelectDeviceId;
    private boolean mHasAutoConnectBleDevice;
    private boolean mIsTryConnect;
    /**
     * Time of the last back press that showed the exit toast; onKeyDown compares against it.
     */
    private long mExitTime;
    private boolean mIsGoToDeviceListFlag = true;
    /**
     * True until the first scan finishes, so the automatic start-up scan never shows the "device
     * not found" toast.
     */
    private boolean mIsFastScan = true;
    private boolean mIsSyncReport;
    private int mSyncReportStatus;
    private TextView mSyncReportStepView;
    private TextView mSyncReportProgressValueView;
    private ProgressBarView mSyncReportProgressView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tabs_view;
    }

    /**
     * Builds the presenters and registers with BleManager, the SDK and EventBus, then sets up
     * pages and list, starts the location request, and schedules the server calls at staggered
     * delays: device list at 1 s, sync check at 3 s, unbind notice at 4 s, version at 5 s,
     * heartbeat at 6 s.
     */
    @Override
    protected void initActivity() {
        mWiFiDeviceMap = new HashMap<>();
        mWillConnectBleDeviceMap = new HashMap<>();
        mUserDeviceList = new ArrayList<>();
        mUpdateUserExtraColumnPresenter = new UpdateUserExtraColumnPresenter(this);
        mGetVersionPresenter = new GetVersionPresenter(this);
        mGetUserDevicePresenter = new GetUserDevicePresenter(this);
        mCheckUserSyncDataPresenter = new CheckUserSyncDataPresenter(this);
        mUploadReportPresent = new UploadReportPresent(this);
        mGetDeviceForceBindStatusPresenter = new GetDeviceForceBindNoticePresenter(this);
        mZCSDKListener = new ZCSDKListener();
        mBleManager = BleManager.getInstance();
        mBleManager.initBluetoothAdapter(this);
        mBleManager.setBleScanListener(this);                   //扫描蓝牙设备
        mBleManager.addBleConnectListener(this);                //蓝牙连接状态
        mBleManager.setBleWireDisconnectListener(this);
        RalvitraSDK.getInstance().setContext(this);        //给SDK赋APP上下文信息
        // Registration is paired with the unregister in onDestroy; onMessageEvent only receives
        // events after this line.
        EventBus.getDefault().register(this);
        getIntentData();
        addDockViewList();
        setupViewPager();
        setupListView();
        getLatAndLon();
        mHandler = new MHandler();
        // The device list query starts the chain that ends in showGetUserDeviceSucceed; the
        // heartbeat message at 6 s only acts if mUserDeviceMap has been loaded by then.
        mHandler.sendEmptyMessageDelayed(WHAT_QUERY_DEVICE_LIST, 1000);
        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_SYNC_REPORT, 3000);
        mHandler.sendEmptyMessageDelayed(WHAT_START_HEARTBEAT, 6000);
        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_VERSION, 5000);
        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_SHOW_DEVICE_UNBIND, 4000);
        // The loading dialog shown here is hidden when the scan finishes, when a connection state
        // changes, or when the empty-device path opens the device screen.
        MUtil.showLoadingDialog(this, null);
        checkGoToDeviceActivity();
    }

    /**
     * A new intent, for example from an opened push notification, re-queries the device list so
     * drawer and online states refresh.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RalvitraSDK.getInstance().queryDeviceList();
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    /**
     * Marks the info tab as selected to match the default page PAGE_POSITION_INFO and the default
     * mSelectPosition.
     */
    @Override
    protected void initView() {
        mDockInfoView = (LinearLayout) findViewById(R.id.dock_info_view);
        mDockReportView = (RelativeLayout) findViewById(R.id.dock_report_view);
        mDockMonitorView = (LinearLayout) findViewById(R.id.dock_monitor_view);
        mDockUserView = (LinearLayout) findViewById(R.id.dock_user_view);

        mViewPager = (NoScrollViewPager) findViewById(R.id.view_page);
        mReportMarkView = findViewById(R.id.dock_sleep_report_mark_view);
        mListView = (RecyclerView) findViewById(R.id.list_view);
        mDrawerView = (ManualDrawerLayout) findViewById(R.id.drawer_view);

        mDockInfoView.setSelected(true);
    }

    /**
     * Instead of adapting to the new configuration, finishes context and starts a fresh
     * TabsActivity, so the whole screen is rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        context.finish();
        startActivity(new Intent(context, TabsActivity.class));
    }

    @Override
    protected void setViewListener() {
        mDockInfoView.setOnClickListener(this);
        mDockReportView.setOnClickListener(this);
        mDockMonitorView.setOnClickListener(this);
        mDockUserView.setOnClickListener(this);
    }

    /**
     * Re-attaches the SDK listener that onPause removed, so SDK callbacks reach this screen only
     * while it is in the foreground, and re-sends language, time zone and position to the server.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        RalvitraSDK.getInstance().setSdkListener(mZCSDKListener);
        mBleManager.setBleScanListener(this);                   // ConnectBluetoothActivity takes the scan slot while shown
        updateUserExtraColumn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        MUtil.resetLoadingDialog();
        RalvitraSDK.getInstance().removeSdkListener(mZCSDKListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        mBleManager.removeBleConnectListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Central click handler for the dock, the drawer items and the buttons of every dialog this
     * class builds; each dialog sets this activity as its button listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bluetooth_see_btn:
                mBluetoothDialog.cancel();
                break;
            case R.id.btn_close:
                // Cancels the step now running: the Bluetooth flash pull before
                // onPullReportSucceed switches the phase, the upload after it.
                if (mSyncReportStatus == SYNC_REPORT_STATUS_PULL) {
                    mBleManager.cancelPullFlashData();
                } else if (mSyncReportStatus == SYNC_REPORT_STATUS_UPLOAD) {
                    mUploadReportPresent.cancelUpload();
                }
                mDialog.cancel();
                break;
            case R.id.btn_see_wire_disconnect:
                mWireDisconnectDialog.cancel();
                break;
            case R.id.clickable_view:
                handleDeviceItemClick(v);
                break;
            case R.id.device_unbind_see_btn:
                mDeviceUnbindDialog.cancel();
                break;
            case R.id.dock_info_view:
                // Each dock branch runs only when the tab changes; switching updates
                // mSelectPosition first and then calls NetworkUtil.isNetworkAvailable with true,
                // whose result is not used here.
                if (mSelectPosition != PAGE_POSITION_INFO) {
                    mSelectPosition = PAGE_POSITION_INFO;
                    selectPageWithPosition(PAGE_POSITION_INFO, false);
                    NetworkUtil.isNetworkAvailable(this, true);
                }
                break;
            case R.id.dock_monitor_view:
                if (mSelectPosition != PAGE_POSITION_MONITOR) {
                    mSelectPosition = PAGE_POSITION_MONITOR;
                    selectPageWithPosition(PAGE_POSITION_MONITOR, false);
                    // The monitor page refreshes its device info each time it is opened from the
                    // dock.
                    mMonitorFragment.refreshDeviceInfo();
                    NetworkUtil.isNetworkAvailable(this, true);
                }
                break;
            case R.id.dock_report_view:
                if (mSelectPosition != PAGE_POSITION_REPORT) {
                    mSelectPosition = PAGE_POSITION_REPORT;
                    selectPageWithPosition(PAGE_POSITION_REPORT, false);
                    NetworkUtil.isNetworkAvailable(this, true);
                }
                break;
            case R.id.dock_user_view:
                if (mSelectPosition != PAGE_POSITION_USER) {
                    mSelectPosition = PAGE_POSITION_USER;
                    selectPageWithPosition(PAGE_POSITION_USER, false);
                    NetworkUtil.isNetworkAvailable(this, true);
                }
                break;
            case R.id.see_btn:
                mDialog.cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Receives string-keyed events on the main thread from other screens and from the push
     * receiver; most device-related events re-sync the selected drawer item and the Bluetooth
     * heartbeat, and some also reload devices from the server or the SDK.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        String message = messageEvent.getMessage();
        switch (message) {
            case "message_change_device_info":
            case "message_change_device_info_no_back":
                notifySelectDeviceList();
                mGetUserDevicePresenter.getUserDeviceToServer();
                updateHeartbeat();
                break;
            case "message_device_and_user_info":
            case "message_change_device_and_user_info_no_back":
                notifySelectDeviceList();
                updateWithUserInfo();
                updateHeartbeat();
                refreshSubUser();
                break;
            case "message_change_use_device":
                notifySelectDeviceList();
                updateHeartbeat();
                RalvitraSDK.getInstance().queryDeviceList();
                break;
            case "message_device_info_and_use_device":
                notifySelectDeviceList();
                updateHeartbeat();
                RalvitraSDK.getInstance().queryDeviceList();
                break;
            case "message_change_user_info":
                updateWithUserInfo();
                refreshSubUser();
                break;
            case "message_change_device_list":
                RalvitraSDK.getInstance().queryDeviceList();
                refreshSubUser();
                break;
            case "message_user_info_update":
                updateWithUserInfo();
                break;
            case "message_add_user_to_device":
                updateWithUserInfo();
                goToDeviceActivity();
                break;
            case "message_show_news_mark":
                // 收到推送新闻通知
                if (mReportMarkView != null && mSleepReportFragment != null) {
                    mReportMarkView.setVisibility(View.VISIBLE);
                    mSleepReportFragment.showChunyuBtnNews();
                }
                break;
            // The extra must be a List<Device>; the cached user-device map is reused when present
            // so the drawer refreshes without another server call.
            case "message_refresh_device_list":
                //获取设备列表并即时刷新
                mDeviceList = (List<Device>) messageEvent.getExtra();
                setWiFiDeviceMap();
                if (mUserDeviceMap != null) {
                    showGetUserDeviceSucceed(mUserDeviceMap);
                } else {
                    mGetUserDevicePresenter.getUserDeviceToServer();
                }
                break;
            // The push carries the id of the phone that logged in; this phone logs out only when
            // that id equals its own id, so a matching push from this same phone triggers the
            // forced exit.
            case "message_repeat_login":
                //重复登录
                String phoneDeviceId = MUtil.getPhoneDeviceId(this);
                String mobileDevice = (String) messageEvent.getExtra();
                if (phoneDeviceId.equals(mobileDevice)) {
                    forceLogout();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showUpdateUserExtraColumnSucceed() {
        KLog.v("showUpdateUserExtraColumnSucceed");
    }

    @Override
    public void showUpdateUserExtraColumnFailed() {
        KLog.e("showUpdateUserExtraColumnFailed");
    }

    /**
     * Rebuilds the drawer list from the server map, publishes it to MGlobal, picks the selected
     * device and updates pages, sync buttons and Bluetooth. If the id in MGlobal is no longer in
     * the map, for example after an unbind, the first entry is selected instead. An empty map
     * hides the drawer controls and closes the drawer.
     */
    @Override
    public void showGetUserDeviceSucceed(LinkedHashMap<String, UserDevice> userDeviceMap) {
        mUserDeviceMap = userDeviceMap;
        // Runs before the list is rebuilt, using the map just stored and the device id already in
        // MGlobal.
        uploadDeviceUserNum();
        setSelectDeviceData(userDeviceMap);
        MGlobal.instance().setUserDeviceMap(mUserDeviceList);
        if (userDeviceMap.size() > 0) {
            // Only the first call in this activity's life reads the saved id; later calls keep
            // whatever MGlobal already holds.
            initSelectDeviceId();
            //判断SP中选择的DeviceId是否存在（可能解绑设备）
            String selectDeviceId;
            int deviceType;
            if (userDeviceMap.get(MGlobal.instance().getDeviceId()) == null) {
                selectDeviceId = mUserDeviceList.get(0).deviceId;
                deviceType = mUserDeviceList.get(0).type;
                mSelectDevicePosition = 0;
                mSelectDeviceAdapter.setSelectItem(mSelectDevicePosition);
            } else {
                mSelectDevicePosition = getUseDevicePosition();
                mSelectDeviceAdapter.setSelectItem(mSelectDevicePosition);
                selectDeviceId = mUserDeviceList.get(mSelectDevicePosition).deviceId;
                deviceType = mUserDeviceList.get(mSelectDevicePosition).type;
            }
            mSelectDeviceId = selectDeviceId;
            MGlobal.instance().setDeviceId(userDeviceMap.get(selectDeviceId).deviceId);
            MGlobal.instance().setDeviceIsOnline(userDeviceMap.get(selectDeviceId).isOnline);
            MGlobal.instance().setDeviceType(deviceType);
            setControlViewType(deviceType);
            connectBleDevice(userDeviceMap);
            setDrawerStatusViewVisibility(userDeviceMap.size() > 1);
            // setSyncBtnVisibility is set from the device type here, then updateSyncBtnVisibility
            // two lines below replaces it with the stricter user-on-device check.
            setSyncBtnVisibility(deviceType == 2);
            checkQueryDeviceStatus();   //查询设备灯状态
            updateSyncBtnVisibility();
        } else {
            setDrawerStatusViewVisibility(false);
            setSyncBtnVisibility(false);
            if (mDrawerView.isOpen()) {
                mDrawerView.toggle();
            }
        }
        mMonitorFragment.setUserDevice(userDeviceMap);
        mMonitorFragment.setViewStatus();

        //没有绑定设备时，跳到设备页面
        if (mUserDeviceMap.size() == 0 && mIsGoToDeviceListFlag) {
            MUtil.hideLoadingDialog();
            goToDeviceActivity();
            mIsGoToDeviceListFlag = false;
        }
    }

    @Override
    public void showGetUserDeviceFailed() {
        Log.e(TAG, "get user device failed");
    }

    /**
     * Compares versions as integers built by removing the dots; the local string "2.3.1" gives
     * 231. A server value of "2.4.0" gives 240, which is greater, so the version is kept and the
     * update dialog opens; "2.3.1" gives 231 and nothing happens. A version with anything but
     * digits and dots makes parseInt throw.
     */
    @Override
    public void showGetVersionSucceed(String version) {
        int versionCode = Integer.parseInt(version.replace(".", ""));
        int currentVersionCode = Integer.parseInt("2.3.1".substring(0, 5).replace(".", ""));
        if (versionCode > currentVersionCode) {
            mVersion = version;
            showFindNewVersionDialog();
        }
    }

    @Override
    public void showGetVersionFailed(String error) {
        Log.e(TAG, "get version failed");
    }

    /**
     * Called for each device the scan finds. The device's address string, with colons removed, is
     * matched against the ids of bound Bluetooth devices. While the pre-connect map has entries,
     * every match connects and is removed, so each device connects at most once per scan.
     * Otherwise only the device chosen by connectBleDevice() is connected, once, and the scan then
     * stops.
     */
    @Override
    public void onFindDevice(BluetoothDevice device) {
        String deviceId = device.toString().replaceAll(":", "");
        /**连接ManualDrawer中的蓝牙设备*/
        if (mWillConnectBleDeviceMap.size() > 0) {
            if (mWillConnectBleDeviceMap.keySet().contains(deviceId)) {
                mBleManager.connect(this, device);
                mWillConnectBleDeviceMap.remove(deviceId);
                mAlreadyConnectDeviceId = device.toString();
            }
        }
        /**连接BleMonitor中的蓝牙设备*/
        else {
            if (deviceId.equals(mBleDeviceId)) {
                //避免重复连接
                if (mAlreadyConnectDeviceId == null || !mAlreadyConnectDeviceId.equals(mBleDeviceId)) {
                    mAlreadyConnectDeviceId = mBleDeviceId;
                    mBleManager.connect(this, device);
                    mBleManager.scanLeDevice(false);
                }
            }
        }
    }

    /**
     * Clears any pre-connect devices that were not found, so a later manual scan uses the
     * single-device path in onFindDevice.
     */
    @Override
    public void onScanFinish() {
        MUtil.hideLoadingDialog();
        KLog.e("onScanFinish");
        mWillConnectBleDeviceMap.clear();
        mMonitorFragment.setReconnectDeviceBtnEnable();
        // Warns only when nothing was connected and the scan was a manual one; the first,
        // automatic scan is silent.
        if (mAlreadyConnectDeviceId == null && !mIsFastScan) {
            MUtil.showToast(this, R.string.text_not_found_device);
        }
        mIsFastScan = false;
    }

    /**
     * Updates the drawer list, the monitor page, MGlobal's map and the selected-device flag in
     * that order, so every view shows the new state.
     */
    @Override
    public void onConnectStatusChange(String deviceId, boolean isConnect) {
        MUtil.hideLoadingDialog();
        updateBleDeviceStatus(deviceId, isConnect);
        updateMonitorFragmentViewStatus(deviceId, isConnect);
        updateGlobalBleDeviceStatus(deviceId, isConnect);
        //更新MGlobal中当前选择设备状态
        if (deviceId.equals(MGlobal.instance().getDeviceId())) {
            MGlobal.instance().setDeviceIsOnline(isConnect);
        }
        // A disconnect during a report sync closes the progress dialog, since the pull cannot go
        // on without the link.
        if (!isConnect && mIsSyncReport) {
            mDialog.cancel();
            MUtil.showToast(this, R.string.text_device_disconnect);
        }
        // When the selected device connects but BleManager is using a different device, BleManager
        // is switched to it and the heartbeat is started.
        if (isConnect && mSelectDeviceId.equals(deviceId) && !mBleManager.getUseDeviceId().equals(deviceId)) {
            mBleManager.selectUseDevice(deviceId);
            mBleManager.startHeartbeat();
        }
    }

    @Override
    public void onWireDisconnect() {
        showPillowWireDisconnectDialog();
    }

    @Override
    public void showDeviceForceBindNoticeSucceed(DeviceForceBindNoticeResult.Data data) {
        if (data.is_unbind) {
            showDeviceUnbindDialog(data.device_id);
        }
    }

    @Override
    public void showDeviceForceBindNoticeFailed() {
        KLog.e("showDeviceForceBIndStatusFailed");
    }

    /**
     * Back needs two presses within 2000 ms to exit. Example: a press at t shows the toast; a
     * second at t+1500 ms calls userLogout, whose success callback leaves the app; a second at
     * t+2500 ms only shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                MUtil.showToast(this, R.string.tabs_exit);
                mExitTime = System.currentTimeMillis();
            } else {
                RalvitraSDK.getInstance().userLogout();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Progress callbacks write into the views that showSyncReportDialog looked up, so they rely on
     * that dialog being built first.
     */
    @Override
    public void onPullReportProgressUpdate(int progress) {
        mSyncReportStepView.setText(R.string.text_pull_report);
        mSyncReportProgressValueView.setText(String.format(getString(R.string.text_percent), progress));
        mSyncReportProgressView.setValue(progress);
    }

    @Override
    public void onHandleDataProgressUpdate(int progress) {
        mSyncReportStepView.setText(R.string.text_handle_report);
        mSyncReportProgressValueView.setText(String.format(getString(R.string.text_percent), progress));
        mSyncReportProgressView.setValue(progress);
    }

    /**
     * Moves the sync from the Bluetooth pull phase to the upload phase, so the close button now
     * cancels the upload.
     */
    @Override
    public void onPullReportSucceed(int fileNum) {
        mSyncReportStatus = SYNC_REPORT_STATUS_UPLOAD;
        mSyncReportStepView.setText(R.string.text_upload_report);
        mUploadReportPresent.uploadReport(mSelectUserId);
    }

    @Override
    public void onPullReportFailed() {
        mDialog.cancel();
        MUtil.showToast(this, R.string.text_sync_report_fail);
    }

    /**
     * Even with no new data, the presenter is asked to update the sync time for the selected user,
     * and the dialog closes.
     */
    @Override
    public void onPullReportNoData() {
        mUploadReportPresent.updateSyncTime(mSelectUserId);
        MUtil.showToast(this, R.string.text_no_data);
        mDialog.cancel();
    }

    @Override
    public void showCheckUserSyncDataSucceed(boolean isSync) {
        if (!isSync) {
            showLongTimeNoSyncReportDialog();
        }
    }

    @Override
    public void showCheckUserSyncDataFailed() {
        KLog.e("showCheckUserSyncDataFailed");
    }

    @Override
    public void showUploadProgressView(int progress) {
        mSyncReportProgressValueView.setText(String.format(getString(R.string.text_percent), progress));
        mSyncReportProgressView.setValue(progress);
    }

    @Override
    public void showGenerateReportView() {
        mSyncReportStepView.setText(R.string.text_generate_report);
    }

    /**
     * The dialog always closes; the success toast and the refresh of the report and day summary
     * pages happen only when isHandlerFinish is true.
     */
    @Override
    public void showUploadSucceed(boolean isHandlerFinish) {
        mDialog.cancel();
        if (isHandlerFinish) {
            MUtil.showToast(this, R.string.text_sync_report_succeed);
            mSleepReportFragment.refreshReport();
            mSleepInfoFragment.refreshDaySummary();
        }
        KLog.e("showUploadSucceed isHandlerFinish-" + isHandlerFinish);
    }

    @Override
    public void showUploadFailed() {
        mDialog.cancel();
        MUtil.showToast(this, R.string.text_sync_report_fail);
    }

    /**
     * The enter flag defaults to -1 when the intent has no extra; checkGoToDeviceActivity only
     * reacts to 68.
     */
    private void getIntentData() {
        mEnterFlag = getIntent().getIntExtra("enter_flag", -1);
    }

    private void addDockViewList() {
        mDockViews.add(mDockInfoView);
        mDockViews.add(mDockReportView);
        mDockViews.add(mDockMonitorView);
        mDockViews.add(mDockUserView);
    }

    /**
     * Builds the four fragments in the same order as the page constants. An offscreen limit of 5
     * is above the 3 needed for four pages, so every fragment stays attached and the activity can
     * call its methods directly from any tab.
     */
    private void setupViewPager() {
        mSleepInfoFragment = new SleepInfoFragment();
        mSleepReportFragment = new SleepReportFragment();
        mMonitorFragment = new MonitorFragment();
        mUserSettingFragment = new UserSettingFragment();
        mFragmentList.add(mSleepInfoFragment);
        mFragmentList.add(mSleepReportFragment);
        mFragmentList.add(mMonitorFragment);
        mFragmentList.add(mUserSettingFragment);
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(PAGE_POSITION_INFO);
        mViewPager.setNoScroll(true);
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    private void setupListView() {
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSelectDeviceAdapter = new SelectDeviceAdapter(this);
        mSelectDeviceAdapter.setItemClickListener(this);
        mListView.setLayoutManager(mLinearLayoutManager);
        mListView.setAdapter(mSelectDeviceAdapter);
    }

    public NoScrollViewPager getViewPager() {
        return mViewPager;
    }

    public List<Fragment> getFragmentList() {
        return mFragmentList;
    }

    public Fragment getFragment(int position) {
        return mFragmentList.get(position);
    }

    public int getCurrentShowPage() {
        return mCurrentShowPage;
    }

    /**
     * Deselects every dock item and then selects the one at position, so exactly one tab is
     * highlighted; position must be a valid page constant.
     */
    public void selectDockView(int position) {
        for (int i = 0; i < mDockViews.size(); i++) {
            mDockViews.get(i).setSelected(false);
        }
        mDockViews.get(position).setSelected(true);
    }

    public void selectPageWithPosition(int position, boolean smoothScroll) {
        mViewPager.setCurrentItem(position, smoothScroll);
        selectDockView(position);
    }

    /**
     * On a successful fix (error code 0), stores latitude and longitude in MGlobal, re-sends the
     * user's extra columns with them, then stops and destroys the client, so it is used for one
     * fix only. A failed fix is ignored.
     */
    private AMapLocationListener onLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    double lat = amapLocation.getLatitude();
                    double lon = amapLocation.getLongitude();
                    MGlobal.instance().setLatitude(lat);
                    MGlobal.instance().setLongitude(lon);
                    updateUserExtraColumn();        //高德地图获取经纬度后上传经纬度和语言.时区
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                }
            }
        }
    };

    /**
     * Skipped entirely when MGlobal says location upload should be skipped; otherwise asks for one
     * high-accuracy fix without address and without cached positions.
     */
    private void getLatAndLon() {
        if (!MGlobal.instance().isSkipUploadLocation()) {
            //声明AMapLocationClient类对象
            mLocationClient = new AMapLocationClient(context.getApplicationContext());
            //声明AMapLocationClientOption对象
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            //设置定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //不返回地址信息
            locationOption.setNeedAddress(false);
            //设置是否只定位一次,默认为false
            locationOption.setOnceLocation(true);
            locationOption.setOnceLocationLatest(true);
            //设置是否使用缓存定位，默认为true
            locationOption.setLocationCacheEnable(false);
            //设置定位监听
            mLocationClient.setLocationListener(onLocationListener);
            //给客户端设置定位参数
            mLocationClient.setLocationOption(locationOption);
            //启动定位
            mLocationClient.startLocation();
        }
    }

    /**
     * Keeps mCurrentShowPage and mSelectPosition in step with the pager; page changes in this
     * class come from selectPageWithPosition on dock clicks.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrentShowPage = position;
            mSelectPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            //在This位置找到Fragment
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }

    /**
     * Shows the sync buttons only when checkUserOnDevice is true.
     */
    public void updateSyncBtnVisibility() {
        setSyncBtnVisibility(checkUserOnDevice());
    }

    /**
     * With enter flag 68, opens the device screen at once with enter flag 25 and request code 64;
     * any other flag leaves the user on this screen.
     */
    private void checkGoToDeviceActivity() {
        if (mEnterFlag == 68) {
            Intent intent = new Intent();
            intent.putExtra("enter_flag", 25);
            intent.setClass(this, DeviceActivity.class);
            startActivityForResult(intent, 64);
        }
    }

    /**
     * Sends the selected device's user count to the SDK as the value for key "124": "2" when both
     * the left and right user ids are something other than "0", else "1". Example: left "15" and
     * right "0" give "1". Nothing is sent when the device is unknown or either id is null.
     */
    private void uploadDeviceUserNum() {
        if (mUserDeviceMap != null) {
            UserDevice deviceUser = mUserDeviceMap.get(MGlobal.instance().getDeviceId());
            if (deviceUser != null && deviceUser.leftUserId != null && deviceUser.rightUserId != null) {
                String value = "1";
                if (!deviceUser.leftUserId.equals("0") && !deviceUser.rightUserId.equals("0")) {
                    value = "2";        //已绑定用户
                }
                RalvitraSDK.getInstance().operateDevice(MGlobal.instance().getDeviceId(), new String[]{"124"}, new String[]{value});
            }
        }
    }

    /**
     * Rebuilds mUserDeviceList in the map's insertion order, so list indexes match drawer
     * positions. Type 1 entries take their online flag from the cloud device with the same id,
     * keeping the old flag if none is found; type 2 entries ask BleManager whether they are
     * connected. The UserDevice objects are the ones held in the map, so the flags change there
     * too.
     */
    private void setSelectDeviceData(LinkedHashMap<String, UserDevice> userDeviceMap) {
        mUserDeviceList.clear();
        for (String key : userDeviceMap.keySet()) {
            UserDevice userDevice = userDeviceMap.get(key);
            if (userDevice.type == 1) {
                Device wifiDevice = mWiFiDeviceMap.get(userDevice.deviceId);
                if (wifiDevice != null) {
                    userDevice.isOnline = wifiDevice.isOnline();
                }
            } else if (userDevice.type == 2) {//是否已经连上
                userDevice.isOnline = mBleManager.isConnect(userDevice.deviceId);
            }
            mUserDeviceList.add(userDevice);
        }
        mSelectDeviceAdapter.setDataList(mUserDeviceList);
    }

    /**
     * Copies only the type 2 entries into the pre-connect map that onFindDevice works through
     * during the next scan.
     */
    private void getWillConnectBleDevice(LinkedHashMap<String, UserDevice> userDeviceMap) {
        mWillConnectBleDeviceMap.clear();
        for (String key : userDeviceMap.keySet()) {
            if (userDeviceMap.get(key).type == 2) {
                mWillConnectBleDeviceMap.put(key, userDeviceMap.get(key));
            }
        }
    }

    public void updateWithUserInfo() {
        mUserSettingFragment.refreshSubUser();
        mSleepReportFragment.refreshSubUserScore();
        mGetUserDevicePresenter.getUserDeviceToServer();
    }

    /**
     * Re-keys the SDK list by device id; it must run before setSelectDeviceData so that type 1
     * online flags are current.
     */
    private void setWiFiDeviceMap() {
        mWiFiDeviceMap.clear();
        for (int i = 0; i < mDeviceList.size(); i++) {
            Device device = mDeviceList.get(i);
            mWiFiDeviceMap.put(device.getId(), device);
        }
    }

    /**
     * Marks every drawer entry with this id and redraws the adapter; an id that is not in the list
     * only triggers the redraw.
     */
    private void updateBleDeviceStatus(String deviceId, boolean isConnect) {
        for (UserDevice userDevice : mUserDeviceList) {
            if (userDevice.deviceId.equals(deviceId)) {
                userDevice.isOnline = isConnect;
            }
        }
        mSelectDeviceAdapter.notifyDataSetChanged();
    }

    private void updateMonitorFragmentViewStatus(String deviceId, boolean isConnect) {
        if (deviceId.equals(MGlobal.instance().getDeviceId())) {
            MGlobal.instance().setDeviceIsOnline(isConnect);
            mMonitorFragment.setViewStatus();
        }
    }

    /**
     * Calls toggleDrawer only when the drawer state is 0; any other state leaves it unchanged.
     */
    public void closeDrawer() {
        if (mDrawerView.getDrawerState() == 0) {
            toggleDrawer();
        }
    }

    private void setControlViewType(int type) {
        mSleepInfoFragment.setLightControlViewType(type);
    }

    /**
     * Returns the index of MGlobal's device id in mUserDeviceList, or -1 when it is absent;
     * showGetUserDeviceSucceed only calls it after checking that the id is in the map.
     */
    private int getUseDevicePosition() {
        int index;
        for (index = 0; index < mUserDeviceList.size(); index++) {
            if (mUserDeviceList.get(index).deviceId.equals(MGlobal.instance().getDeviceId())) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Shows a dialog on the top activity from ActivityCollector that can only be closed with its
     * confirm button, then pauses music if it is playing and drops all Bluetooth links right away,
     * before the user confirms.
     */
    private void forceLogout() {
        Activity activity = ActivityCollector.getTopActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.text_forced_exit_title);
        builder.setMessage(R.string.text_forced_exit_content);
        builder.setPositiveButton(R.string.text_forced_exit_confirm, mForcedExitConfirmClickListener);
        builder.setCancelable(false);
        builder.show();
        checkStopMusic();
        BleManager.getInstance().disconnectAll();
    }

    /**
     * A static nested receiver, so the system can create it without an outer activity. It turns
     * push broadcasts into app actions: a received notification whose action is "chunyu" posts the
     * news-mark event, an opened notification starts TabsActivity, and a custom message with a
     * mobile_device value posts the repeat-login event.
     */
    public static class JPushBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
                Bundle bundle = intent.getExtras();
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                JPushResult jPushResult = JSON.parseObject(extra, JPushResult.class);
                if (jPushResult != null && jPushResult.action != null) {
                    if (jPushResult.action.equals("chunyu")) {
                        EventBus.getDefault().post(new MessageEvent("message_show_news_mark"));
                    }
                }
            } else if (action.equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
                intent.setClass(context, TabsActivity.class);
                // NEW_TASK is needed because a receiver's context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (action.equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
                Bundle bundle = intent.getExtras();
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                JPushResult jPushResult = JSON.parseObject(extra, JPushResult.class);
                if (jPushResult != null && jPushResult.action != null && jPushResult.mobile_device != null) {
                    EventBus.getDefault().post(new MessageEvent("message_repeat_login", jPushResult.mobile_device));
                }
            }
        }
    }

    public void showReportMarkView(boolean isShow) {
        if (isShow) {
            mReportMarkView.setVisibility(View.VISIBLE);
        } else {
            mReportMarkView.setVisibility(View.GONE);
        }
    }

    public void updateMorningReport(ScoreUserResult.Data data) {
        mSleepInfoFragment.setMorningReport(data);
    }

    public void refreshArticle() {
        mSleepInfoFragment.refreshArticle();
    }

    public void showFindNewVersionDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.about_version_check_dialog_title);
            dialog.setMessage(R.string.about_version_check_dialog_message);
            dialog.setPositiveButton(R.string.text_confirm, mConfirmUpdateClickListener);
            dialog.setNegativeButton(R.string.text_cancel, null);
            dialog.show();
        }
    }

    /**
     * Auto-connect runs at most once per activity and only when a bound device has type 2. With
     * Bluetooth on it fills the pre-connect map and starts a scan; with it off it shows the
     * Bluetooth dialog. The flag is set in both cases, so turning Bluetooth on later does not
     * retry here.
     */
    private void connectBleDevice(LinkedHashMap<String, UserDevice> userDeviceMap) {
        if (!mHasAutoConnectBleDevice && hasContainBleDevice(userDeviceMap)) {
            if (MUtil.getBluetoothEnable()) {
                getWillConnectBleDevice(userDeviceMap);
                mBleManager.scanLeDevice(true);       //用于connect
            } else {
                showBluetoothDisable();
            }
            mHasAutoConnectBleDevice = true;
        }
    }

    /**
     * 判断绑定设备中是否有蓝牙设备
     *
     * @param userDeviceMap 用户绑定设备MAP
     * @return 是否
     */
    private boolean hasContainBleDevice(LinkedHashMap<String, UserDevice> userDeviceMap) {
        for (String key : userDeviceMap.keySet()) {
            UserDevice userDevice = userDeviceMap.get(key);
            if (userDevice.type == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化选择设备ID，防止重复处理
     */
    private void initSelectDeviceId() {
        // The saved "deviceId" preference wins; with no saved value the first drawer entry is
        // used. The list must not be empty, which the caller checks before calling.
        if (!mHasInitSelectDeviceId) {
            mHasInitSelectDeviceId = true;
            String deviceId = SpUtils.get("deviceId", "");
            if (deviceId.equals("")) {
                mSelectDeviceId = mUserDeviceList.get(0).deviceId;
            } else {
                mSelectDeviceId = deviceId;
            }
            MGlobal.instance().setDeviceId(mSelectDeviceId);
        }
    }

    /**
     * 更新MGlobal中设备状态
     *
     * @param deviceId  设备ID
     * @param isConnect 连接状态
     */
    private void updateGlobalBleDeviceStatus(String deviceId, boolean isConnect) {
        // Updates the UserDevice in MGlobal's own map; an unknown id is ignored.
        LinkedHashMap<String, UserDevice> userDeviceMap = MGlobal.instance().getUserDeviceMap();
        UserDevice userDevice = userDeviceMap.get(deviceId);
        if (userDevice != null) {
            userDevice.isOnline = isConnect;
        }
    }

    /**
     * 停止播放音乐
     */
    private void stopMusicService() {
        ComponentName componentName = new ComponentName(this, MusicService.class);
        Intent intent = new Intent("com.obvera.music.PAUSE_ACTION");
        intent.setComponent(componentName);
        stopService(intent);
    }

    /**
     * 退出APP时停止播放音乐
     */
    private void checkStopMusic() {
        // Sends the pause action to MusicService only when an instance exists and is playing,
        // unlike stopMusicService, which stops the service.
        MusicService musicService = MusicService.instance();
        if (musicService != null && musicService.getPlaying()) {
            ComponentName componentName = new ComponentName(this, MusicService.class);
            Intent intent = new Intent("com.obvera.music.PAUSE_ACTION");
            intent.setComponent(componentName);
            startService(intent);
        }
    }

    /**
     * 查询WiFi设备状态，是否开灯.
     */
    private void checkQueryDeviceStatus() {
        // Only type 1 devices are asked for their light status; the answer arrives in
        // onQueryDeviceStatus.
        UserDevice userDevice = mUserDeviceMap.get(mSelectDeviceId);
        if (userDevice != null && userDevice.type == 1) {
            RalvitraSDK.getInstance().queryDeviceStatus(mSelectDeviceId);
        }
    }

    /**
     * Turns off the exit-on-logout callback first, so the logout does not end the process, then
     * closes every activity and opens the login screen.
     */
    private DialogInterface.OnClickListener mForcedExitConfirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            userLoginOutCallbackEnable = false;                     //不使用ZCSDK的logOut回调
            mUserSettingFragment.setForcedExit(true);
            RalvitraSDK.getInstance().userLogout();
            ActivityCollector.finishAll();
            Intent intent = new Intent();
            intent.setClass(TabsActivity.this, LoginAndRegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    /**
     * SDK callbacks treat a result success code of 0 as success; a null result counts as failure
     * because success starts at 1.
     */
    private class ZCSDKListener extends RalvitraSDKListener {
        @Override
        public void onUserLoginOut(Result result) {
            int success = 1;
            if (result != null) {
                success = result.getSuccess();
            }
            // A successful logout stops music, stops the SDK, sends the user to the home screen,
            // finishes and ends the process; with the callback disabled by forced exit, only the
            // error log runs.
            if (success == 0 && userLoginOutCallbackEnable) {
                stopMusicService();
                RalvitraSDK.getInstance().stopSDK();
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                System.exit(0);
            } else {
                Log.e(TAG, "logout error");
            }
        }

        @Override
        public void onDeviceOnOffline(String devId, RalvitraSDKConstant.DeviceOnOffline status) {
            super.onDeviceOnOffline(devId, status);
            boolean deviceIsOnline;
            if (status.name().equals("DEVICE_WAN_OFFLINE")) {
                deviceIsOnline = false;
            } else {
                deviceIsOnline = true;
            }
            if ((MGlobal.instance().isDeviceIsOnline() != deviceIsOnline) && MGlobal.instance().getDeviceId().equals(devId)) {
                MGlobal.instance().setDeviceIsOnline(deviceIsOnline);
                EventBus.getDefault().post(new MessageEvent("message_device_status_change"));
            }

            for (UserDevice userDevice : mUserDeviceList) {
                if (userDevice.deviceId.equals(devId)) {
                    userDevice.isOnline = deviceIsOnline;
                    if (userDevice.deviceId.equals(MGlobal.instance().getDeviceId())) {
                        MGlobal.instance().setDeviceIsOnline(deviceIsOnline);
                    }
                }
            }
            mSelectDeviceAdapter.notifyDataSetChanged();

            uploadDeviceUserNum();
        }

        @Override
        public void onQueryDeviceList(Result result, DeviceListInfo dli) {
            super.onQueryDeviceList(result, dli);
            int success = 1;
            if (result != null) {
                success = result.getSuccess();
            }
            if (success == 0 && dli != null && dli.getDeviceList() != null) {
                mDeviceList = dli.getDeviceList();
                setWiFiDeviceMap();
                mGetUserDevicePresenter.getUserDeviceToServer();
            } else {
                if (mRetryQueryDeviceListCount < MAX_RETRY_QUERY_DEVICE_LIST_COUNT) {
                    RalvitraSDK.getInstance().queryDeviceList();
                }
                mRetryQueryDeviceListCount++;
            }
        }

        @Override
        public void onServerConnectStatusChanged(RalvitraSDKConstant.ServerConnStatus serverConnStatus) {
            super.onServerConnectStatusChanged(serverConnStatus);
            if (serverConnStatus == RalvitraSDKConstant.ServerConnStatus.LOGOUT_KICKOFF) {
                if (isFinishing()) {
                }
            }
        }

        @Override
        public void onReceiveDeviceMessage(Result result, ReceivedDeviceMessage rdm) {
            super.onReceiveDeviceMessage(result, rdm);
            int success = 1;
            if (result != null) {
                success = result.getSuccess();
            }
            if (success == 0) {
                if (rdm != null && MGlobal.instance().getDeviceId().equals(rdm.getDeviceId())) {
                    mAidStatusList = rdm.getAidStatusList();
                    if (mAidStatusList != null) {
                        mSleepInfoFragment.setLightStatus(mAidStatusList);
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
            if (success == 0) {
                if (deviceStatus != null && MGlobal.instance().getDeviceId().equals(deviceStatus.getDeviceId())) {
                    mAidStatusList = deviceStatus.getDeviceAidStatuslist();
                    if (mAidStatusList != null) {
                        mSleepInfoFragment.setLightStatus(mAidStatusList);
                    }
                }
            }
        }
    }

    /**
     * Passes the server version found by showGetVersionSucceed to the download service.
     */
    private DialogInterface.OnClickListener mConfirmUpdateClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(TabsActivity.this, DownloadAPKService.class);
            intent.putExtra("extra_data", mVersion);
            startService(intent);
        }
    };

    /**
     * Reads the drawer state before toggling and passes true to all four fragments when it is 0,
     * so they change their drawer indicators in step with the drawer.
     */
    public void toggleDrawer() {
        boolean drawerStatus = mDrawerView.getDrawerState() == 0;
        mSleepInfoFragment.setDrawerStatus(drawerStatus);
        mSleepReportFragment.setDrawerStatus(drawerStatus);
        mMonitorFragment.setDrawerStatus(drawerStatus);
        mUserSettingFragment.setDrawerStatus(drawerStatus);
        mDrawerView.toggle();
    }

    /**
     * Moves the drawer selection to the device in MGlobal and copies that entry's online flag; if
     * the id is not in the list, the selection stays as it was.
     */
    public void notifySelectDeviceList() {
        if (mUserDeviceList != null) {
            for (int i = 0; i < mUserDeviceList.size(); i++) {
                if (mUserDeviceList.get(i).deviceId.equals(MGlobal.instance().getDeviceId())) {
                    mSelectDevicePosition = i;
                    mSelectDeviceAdapter.setSelectItem(mSelectDevicePosition);
                    MGlobal.instance().setDeviceIsOnline(mUserDeviceList.get(mSelectDevicePosition).isOnline);
                    break;
                }
            }
        }
    }

    /**
     * Opens the device screen with enter flag 67 and the same request code 64 as
     * checkGoToDeviceActivity.
     */
    public void goToDeviceActivity() {
        Intent intent = new Intent();
        intent.putExtra("enter_flag", 67);
        intent.setClass(this, DeviceActivity.class);
        startActivityForResult(intent, 64);
    }

    public void selectSleepReportFragmentPage(int selectPage) {
        mSleepReportFragment.selectPage(selectPage);
    }

    public void showDayReportForUserId(String userId) {
        mSleepReportFragment.showDayReportForUserId(userId);
    }

    /**
     * Uploads leftover report files from the local database first if there are any; only when none
     * are pending does it pull new data over Bluetooth. The user id is read from the report page,
     * and the upload branch writes to mSyncReportStepView, so the sync dialog must already exist.
     */
    public void syncReport() {
        mSelectUserId = String.valueOf(mSleepReportFragment.getSelectUserId());
        List<ReportFileTable> reportFileTableList = DbUtil.queryNoUploadReportFile(mSelectUserId);
        if (reportFileTableList != null && reportFileTableList.size() > 0) {
            mSyncReportStepView.setText(R.string.text_upload_report);
            mUploadReportPresent.uploadReport(mSelectUserId);
        } else {
            mBleManager.pullFlashData(mSelectUserId);
        }
    }

    /**
     * Resets the phase to the pull and builds a new sync dialog that cannot be dismissed by touch
     * or back, so it closes only through the close button or the sync callbacks.
     */
    public void showSyncReportDialog() {
        mSyncReportStatus = SYNC_REPORT_STATUS_PULL;
        mIsSyncReport = true;
        mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_sync_report);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mSyncReportStepView = (TextView) mDialog.findViewById(R.id.tv_step);
        mSyncReportProgressValueView = (TextView) mDialog.findViewById(R.id.tv_progress_value);
        mSyncReportProgressView = (ProgressBarView) mDialog.findViewById(R.id.progress_bar_view);
        mDialog.findViewById(R.id.btn_close).setOnClickListener(this);
        mDialog.show();
    }

    public void showBluetoothDisable() {
        mBluetoothDialog = new Dialog(this, R.style.NoAnimDialogStyle);
        mBluetoothDialog.setContentView(R.layout.dialog_bluetooth_disable);
        mBluetoothDialog.setCanceledOnTouchOutside(true);
        mBluetoothDialog.findViewById(R.id.bluetooth_see_btn).setOnClickListener(this);
        mBluetoothDialog.show();
    }

    /**
     * Shows at most one wire-disconnect dialog at a time and none while the activity is finishing.
     */
    public void showPillowWireDisconnectDialog() {
        if ((mWireDisconnectDialog == null || !mWireDisconnectDialog.isShowing()) && !isFinishing()) {
            mWireDisconnectDialog = new Dialog(this, R.style.NoAnimDialogStyle);
            mWireDisconnectDialog.setContentView(R.layout.dialog_pillow_wire_disconnect);
            mWireDisconnectDialog.setCanceledOnTouchOutside(false);
            mWireDisconnectDialog.setCancelable(true);
            mWireDisconnectDialog.findViewById(R.id.btn_see_wire_disconnect).setOnClickListener(this);
            mWireDisconnectDialog.show();
        }
    }

    public void showLongTimeNoSyncReportDialog() {
        if (!isFinishing()) {
            mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
            mDialog.setContentView(R.layout.dialog_long_time_no_sync_report);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(true);
            mDialog.findViewById(R.id.see_btn).setOnClickListener(this);
            mDialog.show();
        }
    }

    public void showDeviceUnbindDialog(String deviceId) {
        if (!isFinishing()) {
            mDeviceUnbindDialog = new Dialog(this, R.style.NoAnimDialogStyle);
            mDeviceUnbindDialog.setContentView(R.layout.dialog_device_unbind);
            mDeviceUnbindDialog.setCanceledOnTouchOutside(false);
            mDeviceUnbindDialog.setCancelable(true);
            mDeviceUnbindDialog.findViewById(R.id.device_unbind_see_btn).setOnClickListener(this);
            TextView deviceUnbindContentView = (TextView) mDeviceUnbindDialog.findViewById(R.id.content_view);
            deviceUnbindContentView.setText(getString(R.string.text_device_unbind, deviceId));
            mDeviceUnbindDialog.show();
        }
    }

    public void setHomeSummaryReport(ScoreUserResult.Data data) {
        mSleepInfoFragment.setSummaryReport(data);
    }

    public void setDrawerStatusViewVisibility(boolean visibility) {
        mSleepInfoFragment.setDrawerStatusViewVisibility(visibility);
        mSleepReportFragment.setDrawerStatusViewVisibility(visibility);
        mMonitorFragment.setDrawerStatusViewVisibility(visibility);
        mUserSettingFragment.setDrawerStatusViewVisibility(visibility);
    }

    public void setSyncBtnVisibility(boolean visibility) {
        mSleepInfoFragment.setSyncBtnVisibility(visibility);
        mSleepReportFragment.setSyncBtnVisibility(visibility);
    }

    /**
     * True only when the selected device has type 2 and the report page's selected user is that
     * device's left or right user; a missing map or device gives false.
     */
    public boolean checkUserOnDevice() {
        if (mUserDeviceMap != null) {
            UserDevice userDevice = mUserDeviceMap.get(mSelectDeviceId);
            String userId = String.valueOf(mSleepReportFragment.getSelectUserId());
            if (userDevice != null && (userId.equals(userDevice.leftUserId) || userId.equals(userDevice.rightUserId))) {
                if (userDevice.type == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean checkUserDeviceDataComplete() {
        return mUserDeviceMap != null;
    }

    /**
     * Manual reconnect of the selected device. If BleManager already holds it, that link is
     * dropped first. Clearing mAlreadyConnectDeviceId lets onFindDevice connect it again, and
     * because onScanFinish emptied the pre-connect map, the single-device branch handles the
     * match.
     */
    public void connectBleDevice() {
        if (!MUtil.getBluetoothEnable()) {
            showBluetoothDisable();
        } else {
            mBleDeviceId = mSelectDeviceId;
            if (mBleManager.isContainDevice(mBleDeviceId)) {
                mBleManager.selectUseDevice(mBleDeviceId);
                mBleManager.disconnect();
            }
            MUtil.showLoadingDialog(this, null);
            mIsTryConnect = true;
            mBleManager.scanLeDevice(true);
            mAlreadyConnectDeviceId = null;
        }
    }

    /**
     * Sends language, time zone offset and position to the server. Only the exact locales China
     * ("cn"), English or US ("en") and Japan ("jp") are mapped; every other locale, including
     * other Chinese regions, sends "en".
     */
    private void updateUserExtraColumn() {
        //获取当前语言
        String language = "en";
        Configuration config = getResources().getConfiguration();
        if (config.locale.equals(Locale.CHINA)) {
            language = "cn";
        }
        if (config.locale.equals(Locale.ENGLISH) || config.locale.equals(Locale.US)) {
            language = "en";
        }
        if (config.locale.equals(Locale.JAPAN)) {
            language = "jp";
        }
        //获取需要的时区
        TimeZone tz = TimeZone.getDefault();
        // The zone's standard offset in whole hours: GMT+08:00 gives 8 and GMT-05:00 gives -5.
        // Minutes are dropped, so GMT+05:30 becomes 5.
        String strTimezone = String.valueOf(tz.getRawOffset() / 3600000);
        //获取经度纬度
        String longitude = String.valueOf(MGlobal.instance().getLongitude());
        String latitude = String.valueOf(MGlobal.instance().getLatitude());
        // Adds an hour when MUtil reports daylight saving: a raw offset of -5 becomes -4. A result
        // of exactly 0 is sent as "0.0", while other values stay whole numbers such as "8".
        strTimezone = String.valueOf(Integer.parseInt(strTimezone) + (MUtil.isDaylight() ? 1 : 0));
        if (strTimezone.equals("0")) {
            strTimezone = "0.0";
        }
        mUpdateUserExtraColumnPresenter.updateUserExtraColumnToServer(language, strTimezone, longitude, latitude);
    }

    /**
     * Runs the delayed start-up requests scheduled in initActivity, each on the main thread.
     */
    private class MHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_QUERY_DEVICE_LIST:
                    RalvitraSDK.getInstance().queryDeviceList();
                    break;
                case WHAT_CHECK_SYNC_REPORT:
                    mCheckUserSyncDataPresenter.checkUserSyncDataToServer();
                    break;
                case WHAT_START_HEARTBEAT:
                    // Starts the heartbeat only when a type 2 device is selected; unlike
                    // updateHeartbeat, it does not check whether a heartbeat is already running.
                    if (mUserDeviceMap != null) {
                        UserDevice userDevice = mUserDeviceMap.get(mSelectDeviceId);
                        if (userDevice != null && userDevice.type == 2) {
                            mBleManager.selectUseDevice(mSelectDeviceId);
                            mBleManager.startHeartbeat();
                        }
                    }
                    break;
                case WHAT_CHECK_VERSION:
                    mGetVersionPresenter.getVersionToServer();
                    break;
                case WHAT_CHECK_SHOW_DEVICE_UNBIND:
                    mGetDeviceForceBindStatusPresenter.getDeviceForceBindNoticeToServer();
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshSubUser() {
        mSleepReportFragment.refreshSubUserScore();
    }

    /**
     * Reads the item position from the view's tag and ignores clicks while the drawer state is 1.
     * An offline type 1 device shows a toast and is not selected, and tapping the current item
     * does nothing. Otherwise the new device is saved to preferences and MGlobal, the monitor data
     * is reset and the views, sync buttons and heartbeat are updated.
     */
    private void handleDeviceItemClick(View v) {
        if (mDrawerView.getDrawerState() != 1) {
            int position = (int) v.getTag();
            UserDevice userDevice = mUserDeviceList.get(position);
            if (userDevice.type == 1 && !userDevice.isOnline) {
                MUtil.showToast(this, R.string.text_ble_device_offline);
            } else {
                if (position != mSelectDevicePosition) {
                    mSelectDevicePosition = position;
                    mSelectDeviceId = userDevice.deviceId;
                    mSelectDeviceAdapter.setSelectItem(position);

                    //重置设备监测数据
                    mMonitorFragment.resetMonitorData();
                    SpUtils.put("deviceId", userDevice.deviceId);
                    MGlobal.instance().setDeviceId(userDevice.deviceId);
                    if (userDevice.type == 2) {
                        MGlobal.instance().setDeviceIsOnline(mBleManager.isConnect(userDevice.deviceId));
                    } else if (userDevice.type == 1) {
                        MGlobal.instance().setDeviceIsOnline(userDevice.isOnline);
                    }
                    mMonitorFragment.setViewStatus();
                    MGlobal.instance().setDeviceType(userDevice.type);
                    setControlViewType(userDevice.type);
                    setSyncBtnVisibility(userDevice.type == 2);
                    checkQueryDeviceStatus();   //查询设备灯状态
                    updateSyncBtnVisibility();
                    updateHeartbeat();
                }
            }
        }
    }

    /**
     * Keeps the Bluetooth heartbeat on the selected device: switches BleManager to it and starts
     * the heartbeat only if one is not already running. Devices that are not type 2 are left
     * alone.
     */
    private void updateHeartbeat() {
        if (mUserDeviceMap != null) {
            UserDevice userDevice = mUserDeviceMap.get(mSelectDeviceId);
            if (userDevice != null && userDevice.type == 2) {
                mBleManager.selectUseDevice(mSelectDeviceId);
                if (!mBleManager.isKeepHeartbeat()) {
                    mBleManager.startHeartbeat();
                }
            }
        }
    }
}
