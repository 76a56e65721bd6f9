/*
 * Scans for Bluetooth LE devices, lists those not yet in the global user device map, and binds the
 * one the user picks on the server before connecting to it. A tap on btn_connect calls
 * bindDeviceToServer; bindDeviceSucceed starts the BLE connection, and onConnectStatusChange
 * handles its outcome. A "device_has_bound" failure opens a dialog whose right button force-binds,
 * after which the same connect step runs. mDevice and mDeviceId carry the picked device across
 * these callbacks. On success the device joins the global map, a success view appears, and
 * MHandler closes the page a second later while posting message_add_device.
 */
package com.obvera.mh.ui.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.adapter.ConnectBluetoothDeviceAdapter;
import com.obvera.mh.logic.ble.BleConnectStatusListener;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.logic.ble.BleScanListener;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.model.UserDevice;
import com.obvera.mh.presenter.impl.DevicePresenter;
import com.obvera.mh.presenter.impl.ForceBindDevicePresenter;
import com.obvera.mh.presenter.interfaces.IDevicePresenter;
import com.obvera.mh.presenter.interfaces.IForceBindDevicePresenter;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.IDeviceView;
import com.obvera.mh.ui.interfaces.IForceBindDeviceView;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.view.StateButton;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * 连接蓝牙页面
 */
public class ConnectBluetoothActivity extends BaseActivity
        implements IDeviceView, IForceBindDeviceView, BleConnectStatusListener, BleScanListener {

    //设备类型(助眠枕)
    private static final String DEVICE_TYPE_PILLOW = "2";
    private static final String DEVICE_PREFIX = "AnSn";
    private static final int WHAT_FOUND_DEVICE = 0x1;
    private static final int WHAT_STOP_SCAN = 0x2;
    private static final int WHAT_SUCCESS = 0x3;
    /**
     * Request code for the system Bluetooth-enable prompt, checked in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 0x39;
    //扫描时间
    private static final long SCAN_PERIOD = 7000;
    private RecyclerView mListView;
    private RotateAnimation mRotateAnimation;
    private ConnectBluetoothDeviceAdapter mConnectBluetoothDeviceAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private BluetoothAdapter mBluetoothAdapter;
    private IDevicePresenter mDevicePresenter;
    private IForceBindDevicePresenter mForceBindDevicePresenter;
    private BleManager mBleManager;
    /**
     * Delivers the delayed WHAT_SUCCESS message that closes the page after a connection.
     */
    private MHandler mHandler;
    /**
     * Device picked by the connect button; both the bind and the force-bind success callbacks
     * connect to it.
     */
    private BluetoothDevice mDevice;
    /**
     * Colon-free form of mDevice's address, set in OnClick, sent to the server and matched against
     * connect-status callbacks.
     */
    private String mDeviceId = "";
    /**
     * Inflated from its ViewStub on first show and null until then; mSuccessViewStub below works
     * the same way.
     */
    private View mTurnOnBluetoothHintViewStub;
    private View mSuccessViewStub;
    private ImageView mRefreshBtn;
    /**
     * Already-bound dialog; its left and right buttons are handled in OnClick.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_bluetooth;
    }

    @Override
    protected void initActivity() {
        // Runs first so that a device without BLE support gets a toast and the page is closed.
        checkBleEnable();
        mHandler = new MHandler(this);
        mDevicePresenter = new DevicePresenter(this);
        mForceBindDevicePresenter = new ForceBindDevicePresenter(this);
        mBleManager = BleManager.getInstance();
        // Registers for connect-status and scan callbacks; onDestroy removes both.
        mBleManager.addBleConnectListener(this);
        mBleManager.setBleScanListener(this);
        setupListView();
        initAnimation();
        // If Bluetooth is off, shows the hint and asks the system to enable it; scanning then
        // starts from onActivityResult instead of below.
        setViewStatus();
        setControlBackView(true);
        // The scan starts here only when the adapter is already on.
        if (getBluetoothEnable()) {
            setRefreshAnim(true);
            mBleManager.scanLeDevice(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears pending messages so MHandler does not finish the page or post an event after
        // destroy, then stops the scan, detaches both listeners and cancels a pending bind
        // request.
        mHandler.removeCallbacks(null);
        mHandler.removeMessages(WHAT_SUCCESS);
        mBleManager.scanLeDevice(false);
        mBleManager.removeBleConnectListener(this);
        mBleManager.setBleScanListener(null);
        mDevicePresenter.cancelBindDevice();
        super.onDestroy();
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {
        mListView = (RecyclerView) findViewById(R.id.list_view);
        mRefreshBtn = (ImageView) findViewById(R.id.iv_refresh);
        // Buttons for heartbeat, flash, firmware and disconnect commands; those with a case in
        // OnClick call BleManager directly.
        findViewById(R.id.btn_monitor).setOnClickListener(this);
        findViewById(R.id.btn_start_heart).setOnClickListener(this);
        findViewById(R.id.btn_stop_heart).setOnClickListener(this);
        findViewById(R.id.btn_disconnect).setOnClickListener(this);
        findViewById(R.id.btn_request_flash).setOnClickListener(this);
        findViewById(R.id.btn_get_flash_content).setOnClickListener(this);
        findViewById(R.id.btn_upload).setOnClickListener(this);
        findViewById(R.id.btn_update_firmware).setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
    }

    @Override
    protected void setViewListener() {
        mRefreshBtn.setOnClickListener(this);
    }

    @Override
    protected void OnClick(View v) {
        switch (v.getId()) {
            //开始心跳
            case R.id.btn_start_heart:
                BleManager.getInstance().startHeartbeat();
                break;
            //停止心跳
            case R.id.btn_stop_heart:
                BleManager.getInstance().stopHeartbeat();
                break;
            //断开连接
            case R.id.btn_disconnect:
                BleManager.getInstance().disconnect();
                break;
            //请求flash
            case R.id.btn_request_flash:
                BleManager.getInstance().sendGetFlashCommand();
                break;
            //升级固件
            case R.id.btn_update_firmware:
                BleManager.getInstance().readFirmwareBinaryFile(this);
                break;
            //标题返回按钮
            case R.id.iv_act_back://返回按钮
                MUtil.resetLoadingDialog();
                finish();
                break;
            //右侧刷新按钮
            case R.id.iv_refresh:
                // Restarts the scan; onScanFinish stops the spinner again.
                setRefreshAnim(true);
                mBleManager.scanLeDevice(true);
                break;
            //监听蓝牙 重试按钮
            case R.id.retry_btn:
                // The retry button on the hint view reopens the system enable prompt.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                break;
            //连接按钮
            case R.id.btn_connect:
                // Stops the scan and the spinner before binding the chosen device.
                setRefreshAnim(false);
                mBleManager.scanLeDevice(false);
                // The adapter stores each BluetoothDevice in its connect button's tag.
                mDevice = (BluetoothDevice) v.getTag();
                // BluetoothDevice.toString() gives the colon-separated MAC, so its 17 characters
                // of six two-digit hex groups become 12 hex characters, the id used for the
                // server, the connect callback and the global map.
                mDeviceId = mDevice.toString().replaceAll(":", "");
                MUtil.showLoadingDialog(this, null);
                // The answer comes back through bindDeviceSucceed or bindDeviceFailed; the type
                // sent is the pillow type.
                mDevicePresenter.bindDeviceToServer(mDeviceId, DEVICE_TYPE_PILLOW);
                break;
            //对话框 暂不
            case R.id.left_btn:
                mDialog.cancel();
                break;
            //对话框 顶替绑定
            case R.id.right_btn:
                MUtil.showLoadingDialog(this, null);
                // Force-binding uses the id saved on the connect tap; on success
                // showForceBindDeviceSucceed connects.
                mDialog.cancel();
                mForceBindDevicePresenter.forceBindDeviceToServer(mDeviceId);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            MUtil.resetLoadingDialog();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a granted enable request hides the hint and starts scanning; a refusal leaves the
        // hint and its retry button in place.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            showTurnOnBluetoothHintViewStubStatus(false);
            setRefreshAnim(true);
            mBleManager.scanLeDevice(true);
        }
    }

    private void setViewStatus() {
        if (!getBluetoothEnable()) {
            showTurnOnBluetoothHintViewStubStatus(true);
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    private void checkBleEnable() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            MUtil.showToast(this, "not support BLE");
            MUtil.resetLoadingDialog();
            finish();
        }
    }

    private boolean getBluetoothEnable() {
        // getDefaultAdapter returns null on hardware without Bluetooth, which counts as disabled
        // here.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    private void showTurnOnBluetoothHintViewStubStatus(boolean isShow) {
        // The stub is inflated only the first time the hint must be shown; after that the inflated
        // view is just shown or hidden.
        if (mTurnOnBluetoothHintViewStub == null) {
            //不显示则不必创建
            if (!isShow) {
                return;
            }
            ViewStub viewStub = (ViewStub) findViewById(R.id.turn_on_bluetooth_view_stub);
            mTurnOnBluetoothHintViewStub = viewStub.inflate();
            // The retry button is wired once, when the hint is inflated.
            mTurnOnBluetoothHintViewStub.findViewById(R.id.retry_btn).setOnClickListener(this);
        }
        mTurnOnBluetoothHintViewStub.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void setSuccessViewStubStatus(boolean isShow) {
        if (mSuccessViewStub == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.success_view_stub);
            mSuccessViewStub = viewStub.inflate();
        }
        mSuccessViewStub.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void setupListView() {
        mConnectBluetoothDeviceAdapter = new ConnectBluetoothDeviceAdapter(this);
        mConnectBluetoothDeviceAdapter.setItemClickListener(this);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(mLinearLayoutManager);
        mListView.setAdapter(mConnectBluetoothDeviceAdapter);
    }

    private void initAnimation() {
        // One full turn around the view's centre every 1000 ms, repeated at constant speed until
        // setRefreshAnim(false) clears it.
        mRotateAnimation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * 设置刷新旋转动画
     */
    private void setRefreshAnim(boolean refresh) {
        // While spinning, the refresh button is disabled and the loading dialog is up, so no
        // second scan can be started from it.
        if (refresh) {
            mRefreshBtn.startAnimation(mRotateAnimation);
            mRefreshBtn.setEnabled(false);
            MUtil.showLoadingDialog(this, null);
        } else {
            mRefreshBtn.clearAnimation();
            mRefreshBtn.setEnabled(true);
            MUtil.hideLoadingDialog();
        }
    }

    private void addDeviceInfoToGlobal(String deviceId, boolean isOnline) {
        UserDevice device = new UserDevice();
        device.deviceId = deviceId;
        device.isOnline = isOnline;
        // Type 2 is the same number sent as DEVICE_TYPE_PILLOW when binding.
        device.type = 2;
        // With no map set, the device is not recorded.
        if (MGlobal.instance().getUserDeviceMap() != null) {
            MGlobal.instance().getUserDeviceMap().put(deviceId, device);
        }
    }

    @Override
    public void onConnectStatusChange(String mac, boolean status) {
        // Ignores status changes for any device other than the one being bound.
        if (mDeviceId.equals(mac)) {
            if (status) {
                addDeviceInfoToGlobal(mac, status);
                MUtil.hideLoadingDialog();
                setSuccessViewStubStatus(true);
                mRefreshBtn.setVisibility(View.GONE);
                // Keeps the success view on screen for one second before MHandler closes the page.
                mHandler.sendEmptyMessageDelayed(WHAT_SUCCESS, 1000);
            } else {
                MUtil.hideLoadingDialog();
                MUtil.showToast(this, R.string.connect_bluetooth_connect_fail);
            }
        }
    }

    @Override
    public void onFindDevice(BluetoothDevice bluetoothDevice) {
        String address = bluetoothDevice.toString().replaceAll(":", "");
        // A device reported again by the scan is not listed twice, and with no global map set
        // nothing is listed at all.
        if (!mConnectBluetoothDeviceAdapter.getDataList().contains(bluetoothDevice)) {
            //仅添加尚未在全局设备列表中的设备
            if (MGlobal.instance().getUserDeviceMap() != null && MGlobal.instance().getUserDeviceMap().get(address) == null) {
                mConnectBluetoothDeviceAdapter.addItem(bluetoothDevice);
            }
        }
    }

    @Override
    public void onScanFinish() {
        // The end of a scan stops the spinner, re-enables the refresh button and hides the dialog.
        setRefreshAnim(false);
    }

    //////////////////////////////////////////////请求服务器 成功/失败接口///////////////////////////

    @Override
    public void bindDeviceSucceed() {
        // The server accepted the binding, so the BLE connection starts; its outcome arrives in
        // onConnectStatusChange.
        mBleManager.connect(this, mDevice);
    }

    @Override
    public void bindDeviceFailed(String msg) {
        MUtil.hideLoadingDialog();
        //该设备已经被绑定
        if (msg.equals("device_has_bound")) {
            showDeviceHasBind();
        } else {
            // Any other bind failure only shows a toast; the list stays so another device can be
            // tried.
            MUtil.showToast(this, R.string.connect_bluetooth_connect_fail);
        }
    }

    @Override
    public void unBindDeviceSucceed() {

    }

    @Override
    public void unBindDeviceFailed() {

    }

    @Override
    public void showForceBindDeviceSucceed() {
        mBleManager.connect(this, mDevice);
    }

    @Override
    public void showForceBindDeviceFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.connect_bluetooth_connect_fail);
    }

    /**
     * 该设备已经被绑定
     */
    public void showDeviceHasBind() {
        // A new dialog is built on each call and kept in mDialog, which OnClick cancels from
        // either button.
        mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_standard_view);
        // Touching outside dismisses the dialog without force-binding.
        mDialog.setCanceledOnTouchOutside(true);

        TextView titleView = (TextView) mDialog.findViewById(R.id.title_view);
        TextView contentView = (TextView) mDialog.findViewById(R.id.content_view);
        StateButton leftBtn = (StateButton) mDialog.findViewById(R.id.left_btn);
        StateButton rightBtn = (StateButton) mDialog.findViewById(R.id.right_btn);

        titleView.setText(R.string.text_suggest);
        contentView.setText(R.string.text_device_has_bound);
        leftBtn.setText(R.string.text_no);
        leftBtn.setOnClickListener(this);
        rightBtn.setText(R.string.text_yes);
        rightBtn.setOnClickListener(this);
        mDialog.show();
    }

    private static class MHandler extends Handler {
        /**
         * The weak reference lets a delayed message outlive the activity without keeping it alive;
         * messages that arrive after it is gone are dropped.
         */
        private final WeakReference<ConnectBluetoothActivity> mActivity;

        public MHandler(ConnectBluetoothActivity activity) {
            mActivity = new WeakReference<ConnectBluetoothActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectBluetoothActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case WHAT_SUCCESS:
                        MUtil.resetLoadingDialog();
                        Intent intent = new Intent();
                        // The device id and type travel inside the posted event, not through
                        // setResult; the key names are used as written.
                        intent.putExtra("device_id", activity.mDeviceId);
                        intent.putExtra("device_tupe", 2);
                        // The page finishes before posting; ConnectExplainActivity also finishes
                        // on this message.
                        activity.finish();
                        EventBus.getDefault().post(new MessageEvent("message_add_device", intent));
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
