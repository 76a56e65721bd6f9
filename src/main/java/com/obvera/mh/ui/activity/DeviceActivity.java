/*
 * Shows the user's bound devices as a column of swipe rows ending in an add-device row, and drives
 * scanning, unbinding, firmware updates and navigation to detail pages from it. Loading is a
 * chain: a device SDK list query fills the SDK device map, its callback asks the server for the
 * user's devices, and that reply builds the rows and starts version checks whose callbacks switch
 * rows into update mode. Those later callbacks find rows through mItemViewHolderMap by device id,
 * so they depend on setupListView having run first. Mattress devices are tracked through the
 * device SDK, pillow devices through BleManager. EventBus messages from other pages trigger
 * re-queries, navigation or finishing, and the last one received decides what back() posts on
 * leaving.
 */
package com.obvera.mh.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.Device;
import com.ralvitra.sdk.domain.DeviceListInfo;
import com.ralvitra.sdk.domain.DevicesModuleVersionInfo;
import com.ralvitra.sdk.domain.ModuleUpdateProgress;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.UnbindDeviceResult;
import com.obvera.mh.R;
import com.obvera.mh.logic.ble.BleDeviceInfo;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.model.UserDevice;
import com.obvera.mh.presenter.impl.GetAntiSnoreVersionPresenter;
import com.obvera.mh.presenter.impl.GetUserDevicePresenter;
import com.obvera.mh.presenter.impl.UnbindDevicePresenter;
import com.obvera.mh.presenter.interfaces.IGetAntiSnoreVersionPresenter;
import com.obvera.mh.presenter.interfaces.IGetUserDevicePresenter;
import com.obvera.mh.presenter.interfaces.IUnbindDevicePresenter;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.IGetAntiSnoreVersionView;
import com.obvera.mh.ui.interfaces.IGetUserDeviceView;
import com.obvera.mh.ui.interfaces.IUnbindDeviceView;
import com.obvera.mh.util.GlideCircleTransform;
import com.obvera.mh.util.KLog;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.TwoTuple;
import com.obvera.mh.view.ObservableScrollView;
import com.obvera.mh.view.ProgressBarView;
import com.obvera.mh.view.StateButton;
import com.obvera.mh.view.SwipeMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备列表页
 */

public class DeviceActivity extends BaseActivity implements IGetUserDeviceView, IUnbindDeviceView, IGetAntiSnoreVersionView {
    /**
     * Handler message that cancels whatever dialog mDialog holds at delivery; it is sent one
     * second after the update-success dialog appears.
     */
    private static final int WHAT_CANCEL_DIALOG = 1;
    /**
     * Posted once from initActivity and removed when the server device reply arrives or the SDK
     * list query fails; otherwise MHandler shows a toast and finishes the page.
     */
    private static final int WHAT_TIMEOUT = 2; // 请求超时
    /**
     * Values of UserDevice.type: type 1 rows take online state from the SDK device map and unbind
     * through the SDK first, type 2 rows use BleManager and the server only.
     */
    private static final int DEVICE_TYPE_MATTRESS = 1;
    private static final int DEVICE_TYPE_PILLOW = 2;
    /**
     * 10000 ms gives the whole loading chain ten seconds.
     */
    private static final int TIMEOUT_MILLIS = 10000; // 超时时间

    private ObservableScrollView mScrollView;
    /**
     * Holds one child per user device in map order, followed by the add-device row, which
     * setupListView keeps last.
     */
    private LinearLayout mListContainView; // 列表
    private View mNoDeviceHintViewStub; // 没有设备占位图
    private View mErrorHintViewStub; // 异常占位图

    private MHandler mHandler;
    private BleManager mBleManager;
    private IGetUserDevicePresenter mGetUserDevicePresenter; // 获取用户设备
    private IUnbindDevicePresenter mUnbindDevicePresenter; // 解绑设备
    private IGetAntiSnoreVersionPresenter mGetAntiSnoreVersionPresenter; // 获取得来速助眠仪版本信息
    private MSDKListener mMSDKListener;
    private Dialog mDialog; // 弹出框

    private UserDevice mUserDevice;
    /**
     * Insertion order fixes row order; the map is replaced by each server reply and shrinks on
     * unbind.
     */
    private LinkedHashMap<String, UserDevice> mUserDeviceMap; // 设备key为deviceId
    /**
     * Latest module version reply per device id; entries are overwritten on each reply, not
     * cleared.
     */
    private HashMap<String, ModuleVersionInfo> mModuleVersionInfoMap;
    /**
     * SDK devices keyed by id, rebuilt from mDeviceList on every successful list query; the source
     * of mattress online state.
     */
    private HashMap<String, Device> mWiFiDeviceMap;
    /**
     * Row holders keyed by device id, filled by setupListView and read by the version, progress,
     * cancel and update-succeed handlers.
     */
    private HashMap<String, ItemViewHolder> mItemViewHolderMap;
    /**
     * Last list from the device SDK; null until the first successful query.
     */
    private List<Device> mDeviceList;
    private List<SwipeMenu> mSwipeMenuList; // 侧滑列表

    /**
     * Null until the server reply arrives; it is also passed to the update page as
     * firmware_version.
     */
    private String mBleDeviceLastVersion; // 得来速助眠仪最新版本信息
    /**
     * Device id of the current delete or update target; the unbind callbacks, the update-succeed
     * event and handleUpdateBtnClick all read it.
     */
    private String mDeviceId;
    /**
     * Last EventBus tag received; it starts empty, so back() takes its default branch until an
     * event arrives.
     */
    private String mMessage = "";

    /**
     * Read from the enter_flag extra, defaulting to 67; only 25 and 67 change behaviour in this
     * page.
     */
    private int mEntranceFlag; // 入口标记
    /**
     * Child index of the row being deleted, taken from the delete button's tuple and kept valid by
     * resetDeleteViewTag.
     */
    private int mDeletePosition; // 删除位置

    /**
     * Set after an add or an unbind; it decides which event back() and the device-info handler
     * post, and whether row taps pass device_list_change_flag.
     */
    private boolean mDeviceListChangeFlag; // 设备列表是否有修改
    /**
     * While true, a button still showing the update text opens a status dialog instead of the
     * update page; it is cleared on progress 100 and on the update failed or succeeded events.
     */
    private boolean mIsUpdating; // 设备是否在升级
    /**
     * Set when progress reaches 100, so trailing progress events do not reopen the update view.
     */
    private boolean mIsUpdateFirmwareSuccess;
    /**
     * Set when the scanner is opened from a go-to-scan event, so the page finishes once request 36
     * returns.
     */
    private boolean mIsNeedBack;

    /**
     * Closes every swipe menu whenever the list scrolls, so no row stays slid open while moving.
     */
    private ObservableScrollView.ScrollViewListener mScrollViewListener = new ObservableScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {
            for (int i = 0; i < mSwipeMenuList.size(); i++) {
                SwipeMenu swipeMenu = mSwipeMenuList.get(i);
                swipeMenu.closeMenus();
            }
        }
    };

    /**
     * Row tap handler: the row's UserDevice comes from the tag set in setItemData, and taps on
     * offline devices are ignored.
     */
    private SwipeMenu.onSwipeMenuClick mOnSwipeMenuClick = new SwipeMenu.onSwipeMenuClick() {
        @Override
        public void onClick(SwipeMenu parent) {
            boolean isOnline = false;
            UserDevice userDevice = (UserDevice) parent.getTag();

            // Mattress state comes from the SDK device map, which lacks the id until a list query
            // includes it; pillow state is the isOnline flag that setBleDeviceOnlineStatus may
            // refresh.
            if (userDevice.type == DEVICE_TYPE_MATTRESS) {
                Device device = mWiFiDeviceMap.get(userDevice.deviceId);
                isOnline = device != null && device.isOnline();
            } else if (userDevice.type == DEVICE_TYPE_PILLOW) {
                isOnline = userDevice.isOnline;
            }

            if (!isOnline) return;
            Intent intent = new Intent();
            intent.putExtra("extra_data", userDevice.deviceId);
            intent.putExtra("device_tupe", userDevice.type);
            intent.putExtra("device_mark", userDevice.remark);
            if (mDeviceListChangeFlag) {
                intent.putExtra("device_list_change_flag", true);
            }
            // A device that is not a pillow and has isDouble set opens DeviceDetailActivity; all
            // others open DeviceDetailSingleActivity. Both use request code 37.
            if (userDevice.type != DEVICE_TYPE_PILLOW && userDevice.isDouble) {
                intent.setClass(DeviceActivity.this, DeviceDetailActivity.class);
                DeviceActivity.this.startActivityForResult(intent, 37);
            } else {
                intent.setClass(DeviceActivity.this, DeviceDetailSingleActivity.class);
                DeviceActivity.this.startActivityForResult(intent, 37);
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_view;
    }

    @Override
    protected void initActivity() {
        // Collections, presenters and the handler are created before anything that can call back
        // into them, including the EventBus registration below.
        mSwipeMenuList = new ArrayList<>();
        mModuleVersionInfoMap = new HashMap<>();
        mItemViewHolderMap = new HashMap<>();
        mWiFiDeviceMap = new HashMap<>();

        mMSDKListener = new MSDKListener();
        mGetUserDevicePresenter = new GetUserDevicePresenter(this);
        mUnbindDevicePresenter = new UnbindDevicePresenter(this);
        mGetAntiSnoreVersionPresenter = new GetAntiSnoreVersionPresenter(this);
        mHandler = new MHandler(this);
        mBleManager = BleManager.getInstance();

        // 初始化设备SDK
        RalvitraSDK.getInstance().setContext(this);

        // The add-device row must exist before any rows are added, since setupListView inserts
        // each row in front of the last child.
        setListLastItemView(); // 添加列表占位视图
        getIntentData();

        // Registering delivers any pending sticky MessageEvent to onMessageEvent at once, which is
        // why several handlers remove the sticky event they consume.
        EventBus.getDefault().register(this);
        // Starts the ten-second watchdog for the loading chain.
        mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT, TIMEOUT_MILLIS);

        // 根据标记，改变视图
        if (mEntranceFlag == 25) {

            // With flag 25 a skip button appears and no list query is started here.
            rightView.setText(R.string.text_skip);
            rightView.setVisibility(View.VISIBLE);
        } else if (mEntranceFlag == 67) {
            // With flag 67, the default, the back control shows and the SDK list query starts; its
            // result arrives in MSDKListener.onQueryDeviceList.
            setControlBackView(true);

            // 请求设备列表
            RalvitraSDK.getInstance().queryDeviceList();
            MUtil.showLoadingDialog(this, null);
        }
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.device_title);
    }

    @Override
    protected void initView() {
        mListContainView = (LinearLayout) findViewById(R.id.list_contain_view);
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
    }

    @Override
    protected void setViewListener() {
        mScrollView.setScrollViewListener(mScrollViewListener);
    }

    @Override
    protected void onPause() {
        // The SDK listener is attached only while the page is in the foreground, so list, unbind,
        // version and progress callbacks that arrive while paused are not handled here.
        RalvitraSDK.getInstance().removeSdkListener(mMSDKListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-attached on every resume, pairing with the removal in onPause.
        RalvitraSDK.getInstance().setSdkListener(mMSDKListener);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels pending server requests and drops every queued handler message, so neither the
        // timeout nor the dialog cancel fires after destruction.
        mGetUserDevicePresenter.cancelGetUserDevice();
        mGetAntiSnoreVersionPresenter.cancelGetAntiSnoreVersion();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void OnClick(View view) {
        // Clicks from rows, dialogs, the error placeholder and the title bar all land here and are
        // told apart by view id.
        switch (view.getId()) {
            // The delete dialog's left button, labelled yes, confirms the unbind.
            case R.id.left_btn:
                handleRightBtnClick();
                break;
            // The right button, labelled no, only dismisses the delete dialog.
            case R.id.right_btn:
                mDialog.cancel();
                break;
            case R.id.iv_act_back:
                back();
                break;
            case R.id.tv_act_right:
                finish();
                break;
            case R.id.retry_btn:
                // 重试
                MUtil.showLoadingDialog(this, null);
                // Restarts the whole loading chain from the SDK list query.
                RalvitraSDK.getInstance().queryDeviceList();
                break;
            // The add-device row opens the scanner without the extra_data flag.
            case R.id.device_add_contain_view:
                // 二维码扫描
                customScan(false);
                break;
            case R.id.delete_item_view:
                // 删除设备
                TwoTuple<Integer, UserDevice> tuple = (TwoTuple<Integer, UserDevice>) view.getTag();
                // The tuple pairs the row's current child index with its UserDevice; both are kept
                // for the unbind that runs once the dialog is confirmed.
                mDeletePosition = tuple.first;
                mUserDevice = tuple.second;
                mDeviceId = mUserDevice.deviceId;
                showDeleteDeviceDialog();// 显示删除设备的对话框
                break;
            case R.id.update_btn:
                handleUpdateBtnClick(view);
                break;
            case R.id.cancel_btn:
                // Only a visible cancel button acts; its tag is the device id set when the row
                // entered update mode, and the row goes back to normal mode.
                if (view.getVisibility() == View.VISIBLE) {
                    String tag = (String) view.getTag();
                    ItemViewHolder itemViewHolder = mItemViewHolderMap.get(tag);
                    itemViewHolder.mUpdateContainView.setVisibility(View.GONE);
                    itemViewHolder.mNormalContainView.setVisibility(View.VISIBLE);
                }
                break;
            // Tapping the status dialog's empty area dismisses it.
            case R.id.empty_view:
                mDialog.cancel();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press goes through back() so the right event is posted before finishing; the
        // key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 36 is the scan-info page started from handleQrCode; its result only matters when
        // the scanner was opened from a go-to-scan event.
        if (requestCode == 36) {
            if (mIsNeedBack) {
                finish();
            }
            return;
        }
        // Every other result goes to the QR parser, which returns null for request codes other
        // than the scanner's own, so results from the detail and update pages have no effect.
        handleQrCode(requestCode, resultCode, data);
    }

    /**
     * Sticky subscriber on the main thread; the tag is stored in mMessage before dispatch so
     * back() can react to the last one.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        String tag = event.getMessage();
        mMessage = tag; // 保存当前接收到的事件，后面back逻辑需要使用
        switch (tag) {
            // After the sticky copy is removed, this case falls through to finish like the three
            // cases below it.
            case "message_back":
                EventBus.getDefault().removeStickyEvent(event); // the scanner posts it sticky
            case "message_change_user_info":
            case "message_change_use_device":
            case "message_device_and_user_info":
                finish();
                break;
            // When the list has changed, the broader device-and-user tag is forwarded instead.
            // Unregistering first keeps this page from receiving its own post, which would
            // re-enter this case.
            case "message_change_device_info":
                if (mDeviceListChangeFlag) {
                    tag = "message_device_and_user_info";
                } else {
                    tag = "message_change_device_info";
                }
                EventBus.getDefault().unregister(this);
                EventBus.getDefault().post(new MessageEvent(tag));
                finish();
                break;
            // Both no-back variants only refresh: a new SDK list query reruns the chain and
            // rebuilds the rows with the new names.
            case "message_change_device_and_user_info_no_back":
            case "message_change_device_info_no_back":
                // 重新请求设备列表，更新名字
                RalvitraSDK.getInstance().queryDeviceList();
                break;
            case "message_change_user_info_no_back":
                // 重新获取设备用户信息
                mGetUserDevicePresenter.getUserDeviceToServer();
                break;
            // Clears the busy flag so another update can start; the row keeps its current view.
            case "message_device_update_failed":
                mIsUpdating = false;
                break;
            case "message_device_update_succeed": {
                // mDeviceId still holds the device whose update was started in
                // handleUpdateBtnClick, so that row goes back to normal mode.
                ItemViewHolder itemViewHolder = mItemViewHolderMap.get(mDeviceId);
                itemViewHolder.mNormalContainView.setVisibility(View.VISIBLE);
                itemViewHolder.mUpdateContainView.setVisibility(View.GONE);
                mIsUpdating = false;
            }
            break;
            case "message_add_device": {
                // A newly added device marks the list as changed and opens its detail page; the
                // type defaults to 1 when the intent lacks it.
                mDeviceListChangeFlag = true;
                Intent intent = (Intent) event.getExtra();
                String deviceId = intent.getStringExtra("device_id");
                int type = intent.getIntExtra("device_tupe", 1);
                boolean isDouble = intent.getBooleanExtra("is_double_device", false);
                goToDeviceOperationActivity(deviceId, type, "", isDouble);
            }
            break;
            case "message_go_to_device_operation": {
                // The sticky copy is removed so a later registration does not replay it; then the
                // detail page opens and this page finishes.
                EventBus.getDefault().removeStickyEvent(event);
                UserDevice usrDv = (UserDevice) event.getExtra();
                goToDeviceOperationActivity(usrDv.deviceId, usrDv.type, usrDv.remark, usrDv.isDouble);
                finish();
            }
            break;
            case "message_go_to_scan_qr":
                // Opens the scanner with the extra_data flag and arms mIsNeedBack so the page
                // finishes after request 36 returns.
                EventBus.getDefault().removeStickyEvent(event);
                customScan(true);
                mIsNeedBack = true;
                break;
            case "message_go_to_device_list":
                // Reruns the loading chain.
                RalvitraSDK.getInstance().queryDeviceList();
                break;
        }
    }

    @Override
    public void showGetUserDeviceSucceed(LinkedHashMap<String, UserDevice> userDeviceMap) {
        // End of the loading chain: the timeout is cancelled and the loading dialog hidden
        // whatever the outcome.
        mHandler.removeMessages(WHAT_TIMEOUT);
        MUtil.hideLoadingDialog();

        mUserDeviceMap = userDeviceMap;
        // With at least one device, version checks start and BLE connection state is copied into
        // the UserDevice objects before setupListView, because setItemData reads isOnline when it
        // binds pillow rows.
        if (mUserDeviceMap.size() > 0) {
            RalvitraSDK.getInstance().queryAllDevicesModuleVersionInfo(); // 查询所有硬件+协议模块的版本信息
            getBleDeviceLastVersion();
            setBleDeviceOnlineStatus();

            setNoDeviceHintViewStubStatus(false); // 隐藏无设备样式
        } else {
            setNoDeviceHintViewStubStatus(true); // 显示无设备样式
        }

        setErrorHintViewStubStatus(false); // 取消异常样式
        // Rows are rebuilt even when the map is empty, which leaves only the add-device row.
        setupListView(); // 加载列表
        // Runs last because it reads the first row's tag, which is set during setupListView.
        goToDeviceOperationActivity(); // 判断入口标记，跳转页面
    }

    @Override
    public void showGetUserDeviceFailed() {
        // The list is hidden, and the error placeholder's retry button restarts from the SDK
        // query.
        mHandler.removeMessages(WHAT_TIMEOUT);
        MUtil.hideLoadingDialog();

        MUtil.showToast(this, R.string.device_get_device_user_filed);
        setErrorHintViewStubStatus(true); // 显示异常样式
        mScrollView.setVisibility(View.GONE);
    }

    @Override
    public void unBindDeviceSucceed() {
        MUtil.hideLoadingDialog();
        // Removes the child at the index saved when the delete button was clicked.
        mListContainView.removeViewAt(mDeletePosition);// 移除位置
        mDeviceListChangeFlag = true;

        mUserDeviceMap.remove(mDeviceId);

        // With three rows, deleting index 1 renumbers the former row 2 to 1, so the next delete
        // removes the right child.
        resetDeleteViewTag();  // 重新设置索引

    }

    @Override
    public void unBindDeviceFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(context, getString(R.string.device_unbind_failed));
    }

    @Override
    public void getAntiSnoreVersionSucceed(String version) {
        mBleDeviceLastVersion = version;

        // Rows must already exist, since the comparison reads holders from mItemViewHolderMap.
        setBleDeviceUpdateStatusView();
    }

    @Override
    public void getAntiSnoreVersionFailed() {
        KLog.e("getAntiSnoreVersionFailed");
    }

    /**
     * Starts the ZXing scanner with a custom capture page; its result comes back through
     * onActivityResult into handleQrCode.
     */
    public void customScan(boolean isSetExtra) {
        IntentIntegrator integrator = new IntentIntegrator(this);
        // 往Intent里面传入参数，标记是否是从设备列表添加
        if (isSetExtra) {
            integrator.addExtra("extra_data", true);
        }
        integrator
                .setOrientationLocked(false) // 是否固定方向
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES) // 指定二维码类型
                .setCameraId(0) // 使用后置摄像头
                .setBeepEnabled(false) // 是否开启扫描成功提示音
                .setOrientationLocked(false) // 是否固定方向
                .setCaptureActivity(CustomsScanActivity.class) // 自定义扫描界面
                .initiateScan(); // 开始扫描

    }

    // item对应的view holder
    private class ItemViewHolder {
        /**
         * Each row switches between the normal container, which is its SwipeMenu, and the update
         * container; the handlers set the two together, one visible and one gone.
         */
        private View mDeviceContainView;
        private View mNormalContainView; // 正常item视图容器（包括，侧滑菜单）
        private View mOfflineCoverView; // 设备掉线时，覆盖在设备图片上
        private View mUpdateContainView; // 升级item视图容器
        private View mDeleteView; // 删除按钮
        private StateButton mUpdatePerformBtn; // 升级按钮
        private View mUpdateCancelBtn; // 升级取消按钮
        private TextView mDeviceNameView; // 正常模式，名字
        private TextView mDeviceNumberView; // 正常模式，编号后4位
        private TextView mOnlineStatusView; // 在线状态显示视图
        private TextView mUpdateStatusView; // 升级状态显示视图
        private TextView mUpdateDeviceNameView; // 升级模式，名字
        private TextView mUpdateDeviceNumberView; // 升级模式，编号后4位
        private TextView mUpdateProgressNumberView; // 升级进度数字
        private ImageView mDeviceIconView; // 正常模式，设备类型
        private ImageView mDeviceUpdateIconView; // 升级模式，设备类型
        private ImageView mLeftAvatarView;
        private ImageView mRightAvatarView;
        private ProgressBarView mUpdateProgressView;
    }

    /**
     * Static handler that reaches the page through a WeakReference, so a queued timeout does not
     * keep a finished page alive; messages are dropped once the page is collected.
     */
    private static class MHandler extends Handler {
        private final WeakReference<DeviceActivity> mActivity;

        public MHandler(DeviceActivity activity) {
            this.mActivity = new WeakReference<DeviceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case WHAT_CANCEL_DIALOG:
                        // Cancels the dialog current at delivery time, which is the success dialog
                        // unless another dialog replaced it within the second.
                        activity.mDialog.cancel();
                        break;
                    case WHAT_TIMEOUT:
                        // Timeout: the page gives up and closes.
                        MUtil.showToast(activity, R.string.text_request_fail);
                        activity.finish();
                        break;
                }
            }
        }
    }

    /**
     * Receives device SDK callbacks while the page is resumed and feeds them into the list state
     * and the rows.
     */
    private class MSDKListener extends RalvitraSDKListener {
        @Override
        public void onQueryDeviceList(com.ralvitra.sdk.domain.Result result, DeviceListInfo dli) {
            super.onQueryDeviceList(result, dli);
            // A null result counts as failure, since 0 is the only status treated as success.
            int status = 1;
            if (result != null) {
                status = result.getSuccess();
            }

            // Success needs status 0 and a non-null list. The SDK map is rebuilt before the server
            // request, so rows bound later read fresh mattress online state.
            if (status == 0 && dli != null && dli.getDeviceList() != null) {
                mDeviceList = dli.getDeviceList();
                setDeviceMap();
                mScrollView.setVisibility(View.VISIBLE); // 显示列表
                mGetUserDevicePresenter.getUserDeviceToServer(); // 获取设备用户信息（从服务器）
                updateWiFiDeviceStatus(); // 更新单例内的（wifi）设备状态

                // 通知设备列表已获得，让其他页面获取
                EventBus.getDefault().post(new MessageEvent("message_refresh_device_list", mDeviceList));
            } else {
                // On failure the timeout is cancelled here, because the server request that would
                // normally cancel it is never sent.
                mHandler.removeMessages(WHAT_TIMEOUT);
                MUtil.hideLoadingDialog();
                MUtil.showToast(DeviceActivity.this, R.string.text_request_fail);
                setErrorHintViewStubStatus(true);
                mScrollView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onUnbindDevice(com.ralvitra.sdk.domain.Result result, UnbindDeviceResult unbindDeviceResult) {
            super.onUnbindDevice(result, unbindDeviceResult);
            int status = 1;
            if (result != null) {
                status = result.getSuccess();
            }

            // Mattress unbinding has two steps: the server unbind runs only after the SDK unbind
            // succeeds, and its outcome lands in unBindDeviceSucceed or unBindDeviceFailed.
            if (status == 0) {
                mUnbindDevicePresenter.unBindDeviceToServer(mDeviceId, String.valueOf(DEVICE_TYPE_MATTRESS));
            } else {
                MUtil.hideLoadingDialog();
                MUtil.showToast(context, getString(R.string.device_unbind_failed));
            }
        }

        @Override
        public void onQueryAllDevicesModuleVersionInfo(Result result, DevicesModuleVersionInfo devicesModuleVersionInfo) {
            super.onQueryAllDevicesModuleVersionInfo(result, devicesModuleVersionInfo);

            // Entries are keyed by device id for setWiFiDeviceUpdateStatusView, which then
            // switches rows with a non-empty new version into update mode.
            if (result.getSuccess() == 0 && devicesModuleVersionInfo.getDevicesModuleVersionList() != null) {
                List<ModuleVersionInfo> moduleVersionInfoList = devicesModuleVersionInfo.getDevicesModuleVersionList();

                for (ModuleVersionInfo moduleVersionInfo : moduleVersionInfoList) {
                    mModuleVersionInfoMap.put(moduleVersionInfo.getDeviceId(), moduleVersionInfo);
                }

                setWiFiDeviceUpdateStatusView(); // 设置是否有升级信息
            }
        }

        @Override
        public void onReceiveModuleUpdateProgress(ModuleUpdateProgress moduleUpdateProgress) {
            super.onReceiveModuleUpdateProgress(moduleUpdateProgress);

            // Progress for a device that has no row is ignored.
            ItemViewHolder itemViewHolder = mItemViewHolderMap.get(moduleUpdateProgress.getDeviceId());
            // After an update reaches 100, later progress events are ignored until the next update
            // is started from this page, which resets mIsUpdateFirmwareSuccess.
            if (itemViewHolder != null && !mIsUpdateFirmwareSuccess) {
                itemViewHolder.mNormalContainView.setVisibility(View.GONE); // 隐藏当前，显示升级视图
                itemViewHolder.mUpdateContainView.setVisibility(View.VISIBLE);
                // The button reads see during an update; handleUpdateBtnClick uses that text to
                // let the click through while busy and to open the update page without update
                // extras.
                itemViewHolder.mUpdatePerformBtn.setText(R.string.text_see); // 设置按钮文字
                itemViewHolder.mUpdateCancelBtn.setVisibility(View.INVISIBLE); // 隐藏取消按钮

                // 显示进度，状态信息
                itemViewHolder.mUpdateProgressView.setVisibility(View.VISIBLE);
                itemViewHolder.mUpdateProgressNumberView.setVisibility(View.VISIBLE);
                itemViewHolder.mUpdateStatusView.setText(R.string.device_firmware_updating);
                int progress = moduleUpdateProgress.getCurrentProgress();
                itemViewHolder.mUpdateProgressView.setValue(progress); // 设置进度
                itemViewHolder.mUpdateProgressNumberView.setText(String.format(getString(R.string.text_percent), progress));

                // At 100 the row goes back to normal mode and the success dialog shows, to be
                // cancelled a second later through WHAT_CANCEL_DIALOG; a value such as 57 only
                // moves the bar and the percentage text.
                if (progress == 100) {
                    itemViewHolder.mUpdateContainView.setVisibility(View.GONE);
                    itemViewHolder.mNormalContainView.setVisibility(View.VISIBLE);
                    showUpdateSuccessDialog(); // 升级成功，显示提示框
                    mIsUpdating = false;
                    mIsUpdateFirmwareSuccess = true;
                    mHandler.sendEmptyMessageDelayed(WHAT_CANCEL_DIALOG, 1000); // 1S后执行取消dialog
                }
            }
        }

        @Override
        public void onDeviceOnOffline(String devId, RalvitraSDKConstant.DeviceOnOffline status) {
            super.onDeviceOnOffline(devId, status);

            // Any online or offline change reruns the full list query, which rebuilds every row
            // with fresh state.
            RalvitraSDK.getInstance().queryDeviceList();
        }
    }

    /**
     * Copies SDK online state into the shared MGlobal user-device map; a null map, or ids absent
     * from it, are skipped.
     */
    private void updateWiFiDeviceStatus() {
        LinkedHashMap<String, UserDevice> map = MGlobal.instance().getUserDeviceMap();
        if (map != null) {
            for (Device device : mDeviceList) {
                UserDevice userDevice = map.get(device.getId());
                if (userDevice != null) {
                    userDevice.isOnline = device.isOnline();
                }
            }
        }
    }

    private void setListLastItemView() {
        // Empties the container and inflates the add-device item as its only child; inflating with
        // the container as root attaches it, so the last child is the new item and its clicks go
        // to OnClick.
        mListContainView.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.item_device_add_view, mListContainView);
        mListContainView.getChildAt(mListContainView.getChildCount() - 1).setOnClickListener(this);
    }

    /**
     * Finds every row view once and routes delete and update clicks to OnClick.
     */
    private ItemViewHolder initItemViewHolder(View itemView, int position) {
        ItemViewHolder itemViewHolder = new ItemViewHolder();

        itemViewHolder.mNormalContainView = itemView.findViewById(R.id.device_normal_contain_view);
        itemViewHolder.mDeviceContainView = itemView.findViewById(R.id.device_contain_view);
        itemViewHolder.mOfflineCoverView = itemView.findViewById(R.id.offline_cover_view);
        itemViewHolder.mUpdateContainView = itemView.findViewById(R.id.device_update_contain_view);
        itemViewHolder.mDeleteView = itemView.findViewById(R.id.delete_item_view);
        itemViewHolder.mUpdatePerformBtn = (StateButton) itemView.findViewById(R.id.update_btn);
        itemViewHolder.mUpdateCancelBtn = itemView.findViewById(R.id.cancel_btn);
        itemViewHolder.mDeviceNameView = (TextView) itemView.findViewById(R.id.device_name_view);
        itemViewHolder.mDeviceNumberView = (TextView) itemView.findViewById(R.id.device_number_view);
        itemViewHolder.mDeviceIconView = (ImageView) itemView.findViewById(R.id.device_icon_view);
        itemViewHolder.mDeviceUpdateIconView = (ImageView) itemView.findViewById(R.id.device_update_icon_view);
        itemViewHolder.mOnlineStatusView = (TextView) itemView.findViewById(R.id.online_status_view);
        itemViewHolder.mUpdateStatusView = (TextView) itemView.findViewById(R.id.device_update_status_view);
        itemViewHolder.mUpdateDeviceNameView = (TextView) itemView.findViewById(R.id.device_update_name_view);
        itemViewHolder.mUpdateDeviceNumberView = (TextView) itemView.findViewById(R.id.device_update_number_view);
        itemViewHolder.mUpdateProgressNumberView = (TextView) itemView.findViewById(R.id.progress_number_view);
        itemViewHolder.mUpdateProgressView = (ProgressBarView) itemView.findViewById(R.id.progress_bar_view);
        itemViewHolder.mLeftAvatarView = (ImageView) itemView.findViewById(R.id.left_avatar_view);
        itemViewHolder.mRightAvatarView = (ImageView) itemView.findViewById(R.id.right_avatar_view);

        itemViewHolder.mDeleteView.setOnClickListener(this);
        itemViewHolder.mUpdatePerformBtn.setOnClickListener(this);

        return itemViewHolder;
    }

    private void setupListView() {
        // Rebuilds from scratch: the container is reset to only the add item and the swipe menu
        // list is emptied.
        setListLastItemView();
        mSwipeMenuList.clear();

        // 按设备数，添加视图
        for (int i = 0; i < mUserDeviceMap.size(); i++) {
            // Each row is inserted before the last child, so the add-device row stays at the end;
            // with three devices the children become row, row, row, add.
            View addedItemView = LayoutInflater.from(context).inflate(R.layout.item_device_view_a, null);
            mListContainView.addView(addedItemView, mListContainView.getChildCount() - 1);
        }

        // 配置视图
        int index = 0;
        // Keys come in LinkedHashMap insertion order, so key number i binds the child at index i,
        // and the same index goes into the delete tuple.
        for (String key : mUserDeviceMap.keySet()) {
            if (index == mUserDeviceMap.size()) {
                return;
            }

            View itemView = mListContainView.getChildAt(index);

            // 获取侧滑列表对象
            SwipeMenu swipeMenu = (SwipeMenu) itemView.findViewById(R.id.device_normal_contain_view);
            // Collected so the scroll listener can close every menu.
            mSwipeMenuList.add(swipeMenu);

            ItemViewHolder itemViewHolder = initItemViewHolder(itemView, index);
            // Version, progress and cancel handlers later find the holder here by device id.
            mItemViewHolderMap.put(key, itemViewHolder);
            setItemData(itemViewHolder, mUserDeviceMap.get(key), index);
            swipeMenu.setSwipeMenuClick(mOnSwipeMenuClick); // 设置侧滑触发事件
            index++;
        }
    }

    // 设置硬件版本更新信息
    private void setWiFiDeviceUpdateStatusView() {
        // Does nothing until an SDK list exists.
        if (mDeviceList == null) {
            return;
        }

        for (int i = 0; i < mDeviceList.size(); i++) {
            String deviceId = mDeviceList.get(i).getId();
            ModuleVersionInfo moduleVersionInfo = mModuleVersionInfoMap.get(deviceId);
            // Only devices whose module version reply carries a non-empty new version switch into
            // update mode; the rest keep their current view.
            if (moduleVersionInfo == null || TextUtils.isEmpty(moduleVersionInfo.getNewVersion())) {
                continue;
            } else {
                // 有最新版本，切换到更新视图
                ItemViewHolder itemViewHolder = mItemViewHolderMap.get(moduleVersionInfo.getDeviceId());
                itemViewHolder.mNormalContainView.setVisibility(View.GONE); // 隐藏当前，显示升级视图
                itemViewHolder.mUpdateContainView.setVisibility(View.VISIBLE);
                itemViewHolder.mUpdateContainView.setBackgroundResource(R.drawable.red3_round_angle_bg); // 背景
                itemViewHolder.mDeviceUpdateIconView.setImageResource(R.drawable.ic_device_mattress_update);
                itemViewHolder.mUpdateStatusView.setText(String.format(getString(R.string.text_device_new_version), moduleVersionInfo.getNewVersion()));
                // Name and last-four number are copied from the normal views, so setItemData must
                // already have run.
                itemViewHolder.mUpdateDeviceNameView.setText(itemViewHolder.mDeviceNameView.getText());
                itemViewHolder.mUpdateDeviceNumberView.setText(itemViewHolder.mDeviceNumberView.getText());
                itemViewHolder.mUpdatePerformBtn.setOnClickListener(this);
                itemViewHolder.mUpdatePerformBtn.setTag(moduleVersionInfo.getDeviceId()); // 标记deviceId
                itemViewHolder.mUpdateCancelBtn.setOnClickListener(this);
                // The cancel button carries the id too, which OnClick uses to find the row.
                itemViewHolder.mUpdateCancelBtn.setTag(deviceId);
            }
        }
    }

    // 获取得来速版本
    private void getBleDeviceLastVersion() {
        // At most one server request is made: the loop stops at the first pillow, since one latest
        // version serves every pillow.
        for (String key : mUserDeviceMap.keySet()) {
            UserDevice tUserDevice = mUserDeviceMap.get(key);
            if (tUserDevice.type == DEVICE_TYPE_PILLOW) {
                mGetAntiSnoreVersionPresenter.getAntiSnoreVersionToServer();// 获取
                break;
            }
        }
    }

    // 对比版本，并设置是否显示更新信息
    private void setBleDeviceUpdateStatusView() {
        int index = 0;
        // Each user device is checked against BleManager's info; devices without BLE info or with
        // an empty version are left alone.
        for (String key : mUserDeviceMap.keySet()) {
            UserDevice tUserDevice = mUserDeviceMap.get(key);
            String deviceId = tUserDevice.deviceId;
            BleDeviceInfo bleDeviceInfo = mBleManager.getDeviceInfo(deviceId);
            if (bleDeviceInfo != null && !TextUtils.isEmpty(bleDeviceInfo.getVersion())) {
                // 对比版本
                if (bleDeviceInfo.getVersion().compareTo(mBleDeviceLastVersion) < 0) {
                    View itemView = mListContainView.getChildAt(index); // 根据索引获取item
                    ItemViewHolder itemViewHolder = mItemViewHolderMap.get(bleDeviceInfo.getDeviceId());
                    itemViewHolder.mNormalContainView.setVisibility(View.GONE); // 隐藏当前，显示升级视图
                    itemViewHolder.mUpdateContainView.setVisibility(View.VISIBLE);
                    itemViewHolder.mUpdateContainView.setBackgroundResource(R.drawable.green2_round_angle_bg); // 背景
                    itemViewHolder.mDeviceUpdateIconView.setImageResource(R.drawable.ic_device_pillow_update); // 设置升级icon
                    // The first five characters of the latest version are dropped before display,
                    // which needs a version at least five characters long.
                    itemViewHolder.mUpdateStatusView.setText(String.format(getString(R.string.text_device_new_version), mBleDeviceLastVersion.substring(5)));
                    itemViewHolder.mUpdateDeviceNameView.setText(itemViewHolder.mDeviceNameView.getText());
                    itemViewHolder.mUpdateDeviceNumberView.setText(itemViewHolder.mDeviceNumberView.getText());
                    itemViewHolder.mUpdatePerformBtn.setOnClickListener(this);
                    itemViewHolder.mUpdatePerformBtn.setTag(deviceId); // 标记deviceId
                    itemViewHolder.mUpdateCancelBtn.setOnClickListener(this);
                    itemViewHolder.mUpdateCancelBtn.setTag(deviceId);
                }
            }
            index++;
        }
    }

    private void setBleDeviceOnlineStatus() {
        // BLE connection state overrides isOnline only for ids BleManager knows; the others keep
        // their previous value.
        HashMap<String, BleDeviceInfo> bleDevicesInfo = BleManager.getInstance().getDevicesInfo();
        for (String key : mUserDeviceMap.keySet()) {
            UserDevice device = mUserDeviceMap.get(key);
            BleDeviceInfo bleDeviceInfo = bleDevicesInfo.get(key);
            if (bleDeviceInfo != null) {
                device.isOnline = bleDeviceInfo.isConnect();
            }
        }
    }

    // 设置列表数据
    private void setItemData(ItemViewHolder viewHolder, UserDevice device, int index) {
        // Binds one row: icon, background and online state differ by type, and the delete tuple
        // records the row index.
        boolean isDeviceWifi = (device.type == DEVICE_TYPE_MATTRESS);
        viewHolder.mDeviceIconView.setImageResource(isDeviceWifi ? R.drawable.ic_device_mattress_normal : R.drawable.ic_device_pillow_normal); // 设备类型icon
        viewHolder.mNormalContainView.setTag(device);

        {
            // Offline is the starting state; each branch below then sets the final online text and
            // cover.
            viewHolder.mOnlineStatusView.setText(R.string.device_offline);
            viewHolder.mOfflineCoverView.setVisibility(View.VISIBLE);
        }
        viewHolder.mDeviceContainView.setBackgroundResource(isDeviceWifi ? R.drawable.red_round_angle_selector : R.drawable.green_round_angle_selector); // 设备容器背景色
        // Shows the last four characters of the id, which must be at least four long; an id ending
        // in 7A3F shows 7A3F.
        viewHolder.mDeviceNumberView.setText(device.deviceId.substring(device.deviceId.length() - 4)); // 设备编号，取后4位

        if (isDeviceWifi) {
            // An empty remark falls back to a fixed default name; the right avatar shows only for
            // devices with isDouble set.
            viewHolder.mDeviceNameView.setText(device.remark.isEmpty() ? "obvera" : device.remark);
            viewHolder.mRightAvatarView.setVisibility(device.isDouble ? View.VISIBLE : View.GONE);

            // 更新在线/离线状态显示
            Device wifiDevice = mWiFiDeviceMap.get(device.deviceId);
            // A mattress missing from the SDK map is shown offline.
            if (wifiDevice != null) {
                viewHolder.mOfflineCoverView.setVisibility(wifiDevice.isOnline() ? View.GONE : View.VISIBLE); // 离线时显示遮掩图
                viewHolder.mOnlineStatusView.setText(wifiDevice.isOnline() ? R.string.device_online : R.string.device_offline);
            } else {
                viewHolder.mOfflineCoverView.setVisibility(View.VISIBLE);
                viewHolder.mOnlineStatusView.setText(R.string.device_offline);
            }

        } else {
            // Pillows use their own default name and their isOnline flag, which
            // setBleDeviceOnlineStatus may have refreshed.
            viewHolder.mDeviceNameView.setText(device.remark.isEmpty() ? "pillow" : device.remark);
            viewHolder.mOfflineCoverView.setVisibility(device.isOnline ? View.GONE : View.VISIBLE); // 离线时显示遮掩图
            viewHolder.mOnlineStatusView.setText(device.isOnline ? R.string.device_online : R.string.device_offline);
            viewHolder.mRightAvatarView.setVisibility(View.GONE);
        }

        // Avatars load only when the user id is not the string 0; otherwise nothing is loaded into
        // that view.
        if (!device.leftUserId.equals("0")) {
            MUtil.loadImage(viewHolder.mLeftAvatarView, device.leftUserAvatar, R.drawable.ic_default_avatar, new GlideCircleTransform(this));
        }

        if (!device.rightUserId.equals("0")) {
            MUtil.loadImage(viewHolder.mRightAvatarView, device.rightUserAvatar, R.drawable.ic_default_avatar, new GlideCircleTransform(this));
        }
        TwoTuple<Integer, UserDevice> tuple = new TwoTuple<>(index, device);
        viewHolder.mDeleteView.setTag(tuple); // 使用二元组，将索引与对象合并
    }

    // 设置无设备占位图状态
    private void setNoDeviceHintViewStubStatus(boolean isShow) {
        // Inflated on first use even when hiding, since a ViewStub inflates only once; later calls
        // only toggle the inflated view.
        if (mNoDeviceHintViewStub == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.not_device_view_stub);
            mNoDeviceHintViewStub = viewStub.inflate();
        }
        mNoDeviceHintViewStub.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    // 设置异常占位图状态
    private void setErrorHintViewStubStatus(boolean isShow) {
        // Hiding before the placeholder was ever shown does nothing, so the stub is inflated only
        // on the first failure, with its retry button wired to OnClick.
        if (isShow || mErrorHintViewStub != null) {
            if (mErrorHintViewStub == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.loading_error_view_stub);
                mErrorHintViewStub = viewStub.inflate();
                mErrorHintViewStub.findViewById(R.id.retry_btn).setOnClickListener(this);
            }
            mErrorHintViewStub.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    // 设备正在升级时，显示已在升级
    private void showStatusDialog(@StringRes int statusMessageId) {
        // Each dialog replaces mDialog, and every cancel path acts on whichever dialog is current;
        // touching outside cancels this one.
        mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_text_status_view);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.findViewById(R.id.empty_view).setOnClickListener(this);
        TextView textView = (TextView) mDialog.findViewById(R.id.text_view);
        textView.setText(statusMessageId);

        mDialog.show();
    }

    // 升级成功时，显示对话框
    private void showUpdateSuccessDialog() {
        mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_status_success_view_view);
        // It cannot be cancelled by an outside touch; it closes through the delayed
        // WHAT_CANCEL_DIALOG message.
        mDialog.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) mDialog.findViewById(R.id.text_view);
        textView.setText(R.string.text_device_detail_update_success);

        mDialog.show();
    }

    private void showDeleteDeviceDialog() {
        // Confirmation for unbinding mDeviceId: the left button runs handleRightBtnClick, the
        // right button cancels.
        mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_standard_view);
        mDialog.setCanceledOnTouchOutside(false);
        TextView titleView = (TextView) mDialog.findViewById(R.id.title_view);
        TextView contentView = (TextView) mDialog.findViewById(R.id.content_view);
        StateButton leftBtn = (StateButton) mDialog.findViewById(R.id.left_btn);
        StateButton rightBtn = (StateButton) mDialog.findViewById(R.id.right_btn);
        titleView.setText(R.string.device_dialog_delete_title);
        contentView.setText(R.string.device_dialog_delete_content);
        leftBtn.setText(R.string.text_yes);
        leftBtn.setOnClickListener(this);
        rightBtn.setText(R.string.text_no);
        rightBtn.setOnClickListener(this);

        mDialog.show();
    }

    // 重新设置删除item view tag中索引值
    private void resetDeleteViewTag() {
        // The last child is the add-device row, which has no delete tuple, so it is excluded.
        int count = mListContainView.getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            View view = mListContainView.getChildAt(i).findViewById(R.id.delete_item_view);
            TwoTuple<Integer, UserDevice> tuple = (TwoTuple<Integer, UserDevice>) view.getTag();
            // The tuple object is the view's tag itself, so setting its field renumbers the row in
            // place.
            tuple.first = i;
        }
    }


    private void back() {
        MUtil.resetLoadingDialog();
        // Unregistering before posting keeps this page from receiving its own event.
        EventBus.getDefault().unregister(this);
        // The last received tag picks the event to post, and a changed list replaces it with the
        // list-change event; after a user-info-no-back event with no change, for example,
        // message_change_user_info is posted.
        switch (mMessage) {
            case "message_change_device_info_no_back": {
                String tag = "message_change_device_info";
                if (mDeviceListChangeFlag) {
                    tag = "message_change_device_list";
                }
                EventBus.getDefault().post(new MessageEvent(tag));
            }
            break;
            case "message_change_device_and_user_info_no_back": {
                String tag2 = "message_device_and_user_info";
                if (mDeviceListChangeFlag) {
                    tag2 = "message_change_device_list";
                }
                EventBus.getDefault().post(new MessageEvent(tag2));
            }
            break;
            case "message_change_user_info_no_back": // 切换用户
            {
                String tag2 = "message_change_user_info";
                if (mDeviceListChangeFlag) {
                    tag2 = "message_change_device_list";
                }
                EventBus.getDefault().post(new MessageEvent(tag2));
            }
            break;
            default:
                // With no matching tag, an event is posted only when the list changed.
                if (mDeviceListChangeFlag) {
                    EventBus.getDefault().post(new MessageEvent("message_change_device_list"));
                }
                break;
        }
        finish();
    }

    private void getIntentData() {
        Intent data = getIntent();
        // Defaults to 67 when the caller passes no flag.
        mEntranceFlag = data.getIntExtra("enter_flag", 67);
    }

    private void setDeviceMap() {
        // Cleared first, so devices missing from the latest list no longer count as online.
        mWiFiDeviceMap.clear();
        for (int i = 0; i < mDeviceList.size(); i++) {
            Device device = mDeviceList.get(i);
            mWiFiDeviceMap.put(device.getId(), device);
        }
    }

    private void goToDeviceOperationActivity() {
        // With entrance flag 25 and exactly one device, the detail page opens at once, chosen as a
        // row tap chooses it.
        if (mEntranceFlag == 25 && mUserDeviceMap.size() == 1) {
            View view = mListContainView.getChildAt(0).findViewById(R.id.device_normal_contain_view);
            // The tag is the UserDevice that setItemData put on the first row.
            UserDevice usrDv = (UserDevice) view.getTag();

            // 跳转页面
            Intent intent = new Intent();
            intent.putExtra("extra_data", usrDv.deviceId);
            intent.putExtra("device_tupe", usrDv.type);
            intent.putExtra("device_mark", usrDv.remark);
            intent.setClass(this, usrDv.type != DEVICE_TYPE_PILLOW && usrDv.isDouble ? DeviceDetailActivity.class : DeviceDetailSingleActivity.class);
            // Uses request code 37 as row taps do; device_list_change_flag is not added here.
            startActivityForResult(intent, 37);
        }
    }

    // 跳转到设备操作页
    private void goToDeviceOperationActivity(String id, int type, String remark, boolean isDouble) {
        // Used for added or forwarded devices; it always marks the list as changed and picks the
        // page by isDouble alone.
        Intent intent = new Intent();
        intent.putExtra("extra_data", id);
        intent.putExtra("device_tupe", type);
        intent.putExtra("device_mark", remark);
        intent.putExtra("device_list_change_flag", true);

        if (isDouble) {
            intent.setClass(this, DeviceDetailActivity.class);
        } else {
            intent.setClass(this, DeviceDetailSingleActivity.class);
        }

        startActivityForResult(intent, 37);
    }

    // 解析二维码信息
    private void handleQrCode(int requestCode, int resultCode, Intent intent) {
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent); // 获取Intent参数
        // A cancelled scan gives null contents and is ignored silently; contents failing
        // checkQrInfo show a toast.
        if (intentResult != null && intentResult.getContents() != null) {
            String contents = intentResult.getContents();
            if (checkQrInfo(contents)) {
                Intent scanIntent = new Intent();
                scanIntent.setClass(DeviceActivity.this, ScanDeviceInfoActivity.class);
                scanIntent.putExtra("extra_data", contents); // contents是扫描二维码后的内容
                // Request 36; its result returns to onActivityResult, which finishes the page if
                // mIsNeedBack is set.
                startActivityForResult(scanIntent, 36);
            } else {
                MUtil.showToast(DeviceActivity.this, R.string.customs_scan_fail);
            }
        }
    }

    // 检测二维码信息
    private boolean checkQrInfo(String info) {
        // Accepts exactly two four-character parts joined by one dash, the first starting with C
        // and the second with P: C123-P456 passes, C12-P4567 fails on part lengths and C123P4567
        // fails on the split.
        if (info.length() == 9) {
            String strings[] = info.split("-");
            if (strings.length == 2) {
                String supplier = strings[0];
                String product = strings[1];
                return supplier.length() == 4 && product.length() == 4 && supplier.startsWith("C")
                        && product.startsWith("P");
            }
        }
        return false;
    }

    // 处理升级按钮点击事件
    private void handleUpdateBtnClick(View view) {
        // The busy check applies only to a button still showing the update text; a button showing
        // see during a running update passes through and reopens the update page.
        if (mIsUpdating && ((StateButton) view).getText().toString().equals(getString(R.string.device_firmware_update))) {
            showStatusDialog(R.string.text_device_detail_already_update);
        } else {
            // The tag is the device id set when the row entered update mode.
            mDeviceId = (String) view.getTag();
            UserDevice device = mUserDeviceMap.get(mDeviceId);
            boolean isOnLine = false;
            boolean isWiFiDevice = (device.type == DEVICE_TYPE_MATTRESS);
            // Mattress online state needs the device to be in the SDK map.
            if (isWiFiDevice) {
                isOnLine = mWiFiDeviceMap.get(mDeviceId).isOnline();
            } else {
                isOnLine = device.isOnline;
            }
            if (!isOnLine) {
                MUtil.showToast(this, R.string.text_device_not_online);
            } else {
                // Marks the update as running and re-arms progress handling in
                // onReceiveModuleUpdateProgress.
                mIsUpdating = true;
                mIsUpdateFirmwareSuccess = false;

                // 点击马上升级，调整为升级模式
                if (device.type == DEVICE_TYPE_MATTRESS) {
                    // Mattress rows show the progress bar at once; their progress then arrives
                    // through SDK callbacks.
                    ItemViewHolder itemViewHolder = mItemViewHolderMap.get(mDeviceId);
                    itemViewHolder.mUpdateProgressView.setVisibility(View.VISIBLE);
                    itemViewHolder.mUpdateProgressNumberView.setVisibility(View.VISIBLE);
                    itemViewHolder.mUpdateStatusView.setText(R.string.device_firmware_updating);
                }

                Intent intent = new Intent();
                // Extras are attached only when a new update starts; with the see text the update
                // page opens without them.
                if (((StateButton) view).getText().toString().equals(getString(R.string.device_firmware_update))) {
                    intent.putExtra("extra_data", mDeviceId);
                    intent.putExtra("device_tupe", device.type);
                    intent.putExtra("firmware_version", mBleDeviceLastVersion);
                }
                intent.setClass(this, DeviceUpdateActivity.class);
                // Request 54.
                startActivityForResult(intent, 54);
            }
        }
    }

    private void handleRightBtnClick() {
        // Runs the unbind confirmed in the delete dialog for mUserDevice and mDeviceId.
        mDialog.cancel(); // 取消dialog显示
        MUtil.showLoadingDialog(this, null); // 显示loading

        // Mattress: the SDK unbinds first, and onUnbindDevice continues with the server call.
        if (mUserDevice.type == DEVICE_TYPE_MATTRESS) {
            RalvitraSDK.getInstance().unbindDevice(mDeviceId, RalvitraSDKConstant.UnbindType.UNBIND, null);
        } else if (mUserDevice.type == DEVICE_TYPE_PILLOW) {
            //解绑得来速前如果处于连接状态，需要先断开和设备的连接
            if (mBleManager.isConnect(mDeviceId)) {
                // A connected pillow is disconnected before the server unbind.
                mBleManager.disconnect();
            }
            mUnbindDevicePresenter.unBindDeviceToServer(mDeviceId, String.valueOf(DEVICE_TYPE_PILLOW));
            // The shared MGlobal entry is removed at once, before the server reply.
            MGlobal.instance().getUserDeviceMap().remove(mDeviceId);
        }
    }
}
