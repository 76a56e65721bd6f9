/*
 * Shows one device's left and right user slots, a horizontal list of sub-users, a rename field, a
 * delete dialog and a firmware update panel, and tells other screens over EventBus what changed
 * when it closes. Startup reads the intent extras, installs the RalvitraSDK and BleManager
 * listeners, builds the presenters and the list, then getData starts loading; presenter replies
 * come back through the view callbacks, and setUserAvatar redraws both sides. For type 1 the SDK
 * status reply decides the single or double layout before device info is requested, and a Handler
 * timeout closes the screen if that reply never comes. Every click is routed through OnClick by
 * view id, while mDialog, mRightBtnType and mOperationFlag record which dialog or BLE action is
 * pending. mDeviceInfoChangeFlag and mUserInfoChangeFlag build up over the visit and decide which
 * event back() or postMessageEvent sends.
 */
package com.obvera.mh.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.AidStatus;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.UnbindDeviceResult;
import com.obvera.mh.R;
import com.obvera.mh.adapter.HorizontalSubUserAdapter;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.logic.ble.BleQueryFlashContentListener;
import com.obvera.mh.logic.impl.SetDoubleDeviceModel;
import com.obvera.mh.logic.interfaces.ISetDoubleDeviceModel;
import com.obvera.mh.model.DeviceInfoResult;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.model.SubUserListResult;
import com.obvera.mh.model.SubUserParcelable;
import com.obvera.mh.model.SubUserResult;
import com.obvera.mh.presenter.impl.AddDeviceMarkPresenter;
import com.obvera.mh.presenter.impl.DeviceOperationPresenter;
import com.obvera.mh.presenter.impl.GetSingleDeviceInfoPresenter;
import com.obvera.mh.presenter.impl.GetSubUserPresenter;
import com.obvera.mh.presenter.impl.UnbindDevicePresenter;
import com.obvera.mh.presenter.interfaces.IAddDeviceMarkPresenter;
import com.obvera.mh.presenter.interfaces.IDeviceOperationPresenter;
import com.obvera.mh.presenter.interfaces.IGetSingleDeviceInfoPresenter;
import com.obvera.mh.presenter.interfaces.IGetSubUserPresenter;
import com.obvera.mh.presenter.interfaces.IUnbindDevicePresenter;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.IAddDeviceMarkView;
import com.obvera.mh.ui.interfaces.IDeviceOperationView;
import com.obvera.mh.ui.interfaces.IGetSingleDeviceInfoView;
import com.obvera.mh.ui.interfaces.IGetSubUserView;
import com.obvera.mh.ui.interfaces.IUnbindDeviceView;
import com.obvera.mh.util.GlideCircleTransform;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.mh.util.StringUtils;
import com.obvera.mh.view.StateButton;
import com.obvera.mh.view.text.RenameEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for one device: the users on its left and right sides, renaming, deleting and firmware
 * update. Device type 1 gets its online status through RalvitraSDK and type 2 goes through BLE, so
 * loading and deleting take different paths for each type.
 */
public class DeviceDetailActivity extends BaseActivity implements IGetSubUserView, IGetSingleDeviceInfoView,
        IDeviceOperationView, IAddDeviceMarkView, IUnbindDeviceView, BleQueryFlashContentListener {

    /**
     * Side names passed to the presenters and to SubUserListActivity as its "side" extra.
     */
    private static final String USER_SIDE_LEFT = "left";
    private static final String USER_SIDE_RIGHT = "right";
    /**
     * Set by whichever dialog was built last, so the shared right_btn id in OnClick knows whether
     * it means delete the device or leave with no user placed.
     */
    private static final int RIGHT_BTN_TYPE_DELETE_DEVICE = 1;
    private static final int RIGHT_BTN_TYPE_NO_PLACE_USER = 2;
    /**
     * Message code and delay in milliseconds for the type 1 status timeout: 7000 means the screen
     * closes about seven seconds after getData if no status reply has cleared
     * mMsdkTimeoutFinishFlag.
     */
    private static final int WHAT_MSDK_TIMEOUT = 1;
    private static final int MSD_TIMEOUT = 7000;
    /**
     * Values for mOperationFlag, which records the BLE action waiting on the flash query reply.
     */
    private static final int OPERATION_FLAG_PUT_USER = 1;
    private static final int OPERATION_FLAG_REMOVE_USER = 2;

    /**
     * Sub-users shown in the horizontal list, followed by one extra entry with id -1 that
     * addLastItem appends.
     */
    private List<SubUserResult.Data> mUserList;
    /**
     * True when the device has two sides. Only updateDeviceUserNum sets it; avatar drawing reads
     * it, and SubUserListActivity receives it as 1 or 0.
     */
    private boolean mIsDoubleDevice;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mListView;
    private HorizontalSubUserAdapter mDeviceOperationSubUserAdapter;
    private ISetDoubleDeviceModel mSetDoubleDeviceModel;
    private IGetSubUserPresenter mGetSubUserPresenter;
    private IGetSingleDeviceInfoPresenter mGetSingleDeviceInfoPresenter;
    private IDeviceOperationPresenter mDeviceOperationPresenter;
    private IAddDeviceMarkPresenter mAddDeviceMarkPresenter;
    private IUnbindDevicePresenter mUnbindDevicePresenter;
    /**
     * Error layout inflated from a ViewStub. It stays null until the first load failure, and
     * callbacks later read a non-null value as a sign that a retry is running.
     */
    private View mLoadingUserErrorViewStub;
    private View mExchangeUserBtn;
    private ImageView mLeftAvatarView;
    private ImageView mRightAvatarView;
    private View mLeftRemoveView;
    private View mRightRemoveView;
    private TextView mLeftUserNameView;
    private TextView mRightUserNameView;
    private View mPlaceUserHintView;
    /**
     * User id taken from the tapped avatar's image_tag and forwarded as the "sub_user_id" extra.
     */
    private String mUserId;
    /**
     * Whether a status failure shows a toast. It is cleared once the screen is leaving, so a late
     * SDK reply does not toast over the next screen.
     */
    private boolean mIsShowToast = true;
    private String mDeviceId;
    private int mDeviceType;
    private RenameEditText mRenameEditText;
    /**
     * Holds whichever dialog was built last. The delete, no-place-user and unsynced-data dialogs
     * all share it, so the empty_view, left_btn and btn_see clicks cancel whichever is open.
     */
    private Dialog mDialog;
    private DeviceInfoResult mDeviceInfoResult;
    /**
     * Device remark. It comes from the intent at start and is replaced by the field text before
     * each save, so the success callback can put exactly that text back.
     */
    private String mDeviceMark;
    private int mRightBtnType;
    private View mPerformBtn;
    private MHandler mHandler;
    /**
     * Stays true until the first status reply for a type 1 device; the timeout handler finishes
     * the screen only while it is still true.
     */
    private boolean mMsdkTimeoutFinishFlag = true;
    /**
     * AID entries from the last successful status reply, scanned by updateDeviceUserNum.
     */
    private List<AidStatus> mAidStatusList;
    /**
     * Set when side assignments, the remark or the binding change, and the first one may already
     * be true from the intent. Together the two flags choose the event posted on leaving.
     */
    private boolean mDeviceInfoChangeFlag;
    private boolean mUserInfoChangeFlag;
    private View mUpdateContainView;
    private View mMattressBgView;
    private View mPillowBgView;
    private BleManager mBleManager;
    private MSDKListener mMSDKListener;
    /**
     * User tagged on the left remove view, kept so the BLE flash reply can finish removing that
     * user later.
     */
    private DeviceInfoResult.User mUser;
    private int mOperationFlag;
    /**
     * Newest version reported by the SDK, shown in the update panel.
     */
    private String mDeviceNewVersion;
    private View mUpdatePerformBtn;
    private View mUpdateCancelBtn;
    private TextView mDeviceUpdateVersionView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_view;
    }

    @Override
    protected void initActivity() {

        // Order matters here: setView and getData both branch on mDeviceType, and setView writes
        // mDeviceMark into the rename field, so getIntentData has to run first.
        setControlBackView(true);

        getIntentData();

        setView();

        // 初始化BLE
        mBleManager = BleManager.getInstance();

        // The SDK and BLE listeners are installed before getData sends the first status query, so
        // its reply reaches MSDKListener.
        mMSDKListener = new MSDKListener();
        RalvitraSDK.getInstance().setContext(this);
        RalvitraSDK.getInstance().setSdkListener(mMSDKListener);

        mBleManager.setBleQueryFlashContentListener(this);

        rightView.setText(R.string.text_delete);

        // The list, presenters and adapter must exist before getData runs, because the sub-user
        // callback clears and fills mUserList and hands it to the adapter.
        mUserList = new ArrayList<>();
        initPresenter();
        setupListView();
        // The device info and error callbacks are the ones that hide this loading dialog.
        MUtil.showLoadingDialog(DeviceDetailActivity.this, null);
        EventBus.getDefault().register(this);
        getData();

    }

    @Override
    protected void onDestroy() {

        // Detaches the SDK, EventBus and BLE listeners and drops pending timeout messages, so no
        // reply reaches the finished screen; any open dialog is cancelled too.
        RalvitraSDK.getInstance().removeSdkListener(mMSDKListener);

        EventBus.getDefault().unregister(this);
        if (mBleManager != null) {
            mBleManager.setBleQueryFlashContentListener(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mDialog != null) {
            mDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {

        mListView = (RecyclerView) findViewById(R.id.list_view);
        mExchangeUserBtn = findViewById(R.id.exchange_btn);
        mLeftAvatarView = (ImageView) findViewById(R.id.left_avatar_view);
        mRightAvatarView = (ImageView) findViewById(R.id.right_avatar_view);
        mLeftRemoveView = findViewById(R.id.left_remove_view);
        mRightRemoveView = findViewById(R.id.right_remove_view);
        mLeftUserNameView = (TextView) findViewById(R.id.left_user_name_view);
        mRightUserNameView = (TextView) findViewById(R.id.right_user_name_view);
        mPlaceUserHintView = findViewById(R.id.place_user_hint_view);
        mRenameEditText = (RenameEditText) findViewById(R.id.ret_device_info);
        mPerformBtn = findViewById(R.id.perform_btn);
        mMattressBgView = findViewById(R.id.iv_mattress_bg);
        mPillowBgView = findViewById(R.id.iv_pillow_bg);

    }

    @Override
    protected void setViewListener() {

        rightView.setOnClickListener(this);
        mLeftAvatarView.setOnClickListener(this);
        mRightAvatarView.setOnClickListener(this);
        mLeftRemoveView.setOnClickListener(this);
        mRightRemoveView.setOnClickListener(this);
        mExchangeUserBtn.setOnClickListener(this);
        mPerformBtn.setOnClickListener(this);
        mRenameEditText.setDrawableRightListener(mDrawableRightListener);

    }

    @Override
    protected void OnClick(View v) {

        // Dispatches on view id. The ids come from the main layout, the shared dialog layouts, the
        // list items, the error stub and the update panel, since each of them uses this activity
        // as its click listener.
        switch (v.getId()) {
            case R.id.iv_act_back:
                back();
                break;
            case R.id.tv_act_right:
                showDeleteDeviceDialog();
                break;
            case R.id.head_view:
                handleHeadViewClick(v);
                break;
            case R.id.left_avatar_view:
                handleLeftAvatarViewClick(v);
                break;
            case R.id.right_avatar_view:
                handleRightAvatarViewClick(v);
                break;
            case R.id.left_remove_view:
                handleLeftRemoveViewClick(v);
                break;
            // The right side never goes through the BLE flash check, because setView hides the
            // right avatar and remove views for type 2.
            case R.id.right_remove_view:
                MUtil.showLoadingDialog(this, null);
                DeviceInfoResult.User user = (DeviceInfoResult.User) v.getTag();
                mDeviceOperationPresenter.removeUserForSideToServer(user.user_id, mDeviceId, USER_SIDE_RIGHT, String.valueOf(mDeviceType));
                break;
            case R.id.exchange_btn:
                // Exchange goes straight to the server, and its success callback refetches device
                // info.
                MUtil.showLoadingDialog(this, null);
                mDeviceOperationPresenter.exchangeSideToServer(mDeviceId);
                break;
            // These three ids belong to dialogs built into mDialog, so each click only closes the
            // current dialog.
            case R.id.empty_view:
                mDialog.cancel();
                break;
            case R.id.left_btn:
                mDialog.cancel();
                break;
            // What the shared right_btn does depends on mRightBtnType, which the last dialog shown
            // has set.
            case R.id.right_btn:
                handleRightBtnClick();
                break;
            case R.id.perform_btn:
                handlePerformBtnClick(v);
                break;
            // Retry reloads only the sub-user list; showGetSubUserSucceed then hides the error
            // stub again.
            case R.id.retry_btn:
                MUtil.showLoadingDialog(this, null);
                mGetSubUserPresenter.getSubUserToServer();
                break;
            case R.id.btn_see:
                mDialog.cancel();
                break;
            // Opens DeviceUpdateActivity with the device id under "extra_data" and request code
            // 54.
            case R.id.update_btn:
                Intent intent = new Intent();
                intent.setClass(this, DeviceUpdateActivity.class);
                intent.putExtra("extra_data", mDeviceId);
                startActivityForResult(intent, 54);
                break;
            // Cancel hides the update panel and brings back the perform button that showUpdateView
            // made invisible.
            case R.id.cancel_btn:
                mUpdateContainView.setVisibility(View.GONE);
                mPerformBtn.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key runs back(), so the change events are posted before finishing; the key
        // event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            back();
        return super.onKeyDown(keyCode, event);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {

        // Handles events from other screens. A user edit reloads both the sub-user list and device
        // info, choosing a sub-user for a side reloads device info only, and a finished update
        // hides the update panel.
        switch (messageEvent.getMessage()) {
            case "message_user_info_update":
                mGetSubUserPresenter.getSubUserToServer();
                mGetSingleDeviceInfoPresenter.getSingleDeviceInfoToServer(mDeviceId);
                mUserInfoChangeFlag = true;
                break;
            case "message_select_sub_user":
                mGetSingleDeviceInfoPresenter.getSingleDeviceInfoToServer(mDeviceId);
                mDeviceInfoChangeFlag = true;
                MGlobal.instance().setDeviceIsOnline(true);
                break;
            case "message_device_update_succeed":
                mUpdateContainView.setVisibility(View.GONE);
                mPerformBtn.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void showGetSubUserSucceed(SubUserListResult subUserListResult) {

        // A non-null stub means an earlier load failed and retry opened its own loading dialog, so
        // the stub is hidden and that dialog closed here.
        if (mLoadingUserErrorViewStub != null) {
            mLoadingUserErrorViewStub.setVisibility(View.GONE);
            MUtil.hideLoadingDialog();
        }
        // The whole list is replaced, then the id -1 entry is appended. For example, 3 users from
        // the server reach the adapter as 4 items.
        mUserList.clear();
        mUserList.addAll(subUserListResult.data);
        addLastItem();
        mDeviceOperationSubUserAdapter.setDataList(mUserList);

    }

    @Override
    public void showGetSubUserFailed() {

        // The dialog is hidden here only on the retry path. On the first load, the loading dialog
        // from initActivity is left for the device info callback to close.
        if (mLoadingUserErrorViewStub != null) {
            MUtil.hideLoadingDialog();
        }
        setLoadingUserErrorViewStubStatus(true);

    }

    @Override
    public void showGetSingleDeviceInfoSucceed(DeviceInfoResult deviceInfoResult) {

        MUtil.hideLoadingDialog();

        // The result is kept for later clicks even when incomplete, but the avatars are redrawn
        // only when both side entries are present.
        mDeviceInfoResult = deviceInfoResult;

        if (mDeviceInfoResult.data != null && mDeviceInfoResult.data.left != null && mDeviceInfoResult.data.right != null) {
            setUserAvatar();
        }

    }

    @Override
    public void showGetSingleDeviceInfoFailed(String error) {

        // Without device info the screen has no sides to show, so it closes after the toast.
        MUtil.showToast(this, R.string.text_device_detail_loading_device_user_error);
        finish();

    }

    @Override
    public void showRemoveUserFormSideSucceed() {

        // After a removal, device info is fetched again to redraw the sides, and the change flag
        // makes leaving post a device-change event.
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.text_device_detail_remove_user_succeed);
        mGetSingleDeviceInfoPresenter.getSingleDeviceInfoToServer(mDeviceId);
        mDeviceInfoChangeFlag = true;
        MGlobal.instance().setDeviceIsOnline(true);

    }

    @Override
    public void showRemoveUserFormSideFailed() {

        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.text_device_detail_remove_user_failed);

    }

    @Override
    public void showExchangeSideSucceed() {

        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.text_device_detail_exchange_succeed);
        // The sides have swapped on the server, so device info is refetched and the change is
        // recorded for the exit event.
        mGetSingleDeviceInfoPresenter.getSingleDeviceInfoToServer(mDeviceId);
        mDeviceInfoChangeFlag = true;

    }

    @Override
    public void showExchangeSideFailed() {

        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.text_device_detail_exchange_failed);

    }

    @Override
    public void showAddDeviceMarkSucceed() {

        MUtil.hideInputMethod(this, mRenameEditText);
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.text_device_detail_remark_succeed);
        // Writes the saved remark back, hides the cursor and resets the field's change tracking,
        // so the saved text no longer counts as an edit.
        mRenameEditText.setText(mDeviceMark);
        mRenameEditText.setCursorVisible(false);
        mRenameEditText.resetContentChange();
        mDeviceInfoChangeFlag = true;

    }

    @Override
    public void showAddDeviceMarkFailed(String error) {

        MUtil.hideInputMethod(this, mRenameEditText);
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.text_device_detail_remark_failed);

    }

    @Override
    public void unBindDeviceSucceed() {

        MUtil.hideLoadingDialog();
        // Unbinding counts as a device change. mIsShowToast is cleared before leaving through
        // back(), so no failure toast appears afterwards.
        mDeviceInfoChangeFlag = true;
        mIsShowToast = false;
        back();

    }

    @Override
    public void unBindDeviceFailed() {

        MUtil.hideLoadingDialog();
        MUtil.showToast(context, getString(R.string.device_unbind_failed));

    }

    private RenameEditText.DrawableRightListener mDrawableRightListener = new RenameEditText.DrawableRightListener() {
        @Override
        public void onDrawableRightClick(View view) {

            MUtil.showLoadingDialog(DeviceDetailActivity.this, null);
            // The remark is read into mDeviceMark before sending, so showAddDeviceMarkSucceed can
            // restore exactly the text that was saved.
            mDeviceMark = mRenameEditText.getText().toString();
            mAddDeviceMarkPresenter.addDeviceMarkToServer(mDeviceId, mDeviceMark);

        }
    };

    /**
     * BLE reply to sendQueryFlashCommand, carrying how much stored data the device holds. A
     * positive length blocks the pending action and shows the unsynced-data dialog. Zero or less
     * continues the action that mOperationFlag recorded: the put path hides the loading dialog
     * itself, while the remove path leaves it for the presenter callbacks.
     */
    @Override
    public void onQueryFlashContentListener(int length) {

        if (length > 0) {//存在暂未上传的历史数据
            MUtil.hideLoadingDialog();
            showDeviceHasNoSyncReportDialog();
        } else if (mOperationFlag == OPERATION_FLAG_PUT_USER) {
            MUtil.hideLoadingDialog();
            // Builds the same intent as the direct path in handleLeftAvatarViewClick, so the
            // left-side picker opens with the mUserId saved before the query.
            Intent intent = new Intent();
            intent.setClass(this, SubUserListActivity.class);
            intent.putExtra("side", USER_SIDE_LEFT);
            intent.putExtra("sub_user_id", mUserId);
            intent.putExtra("device_id", mDeviceId);
            intent.putExtra("device_user_num", mIsDoubleDevice ? 1 : 0);
            intent.putExtra("device_tupe", mDeviceType);
            startActivityForResult(intent, 33);
        } else if (mOperationFlag == OPERATION_FLAG_REMOVE_USER) {
            mDeviceOperationPresenter.removeUserForSideToServer(mUser.user_id, mDeviceId, USER_SIDE_LEFT, String.valueOf(mDeviceType));
        }
    }

    /**
     * Appends a placeholder with id -1. handleHeadViewClick treats a tap on it as a request for a
     * new user and opens UserInfoActivity without a sub_user extra.
     */
    private void addLastItem() {

        SubUserResult.Data data = new SubUserResult.Data();
        data.id = -1;

        mUserList.add(data);

    }

    private void setupListView() {

        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mDeviceOperationSubUserAdapter = new HorizontalSubUserAdapter(this);
        // The activity is passed as the adapter's item click listener.
        mDeviceOperationSubUserAdapter.setItemClickListener(this);
        mListView.setLayoutManager(mLinearLayoutManager);
        mListView.setAdapter(mDeviceOperationSubUserAdapter);

    }

    private void setLoadingUserErrorViewStubStatus(boolean isShow) {

        // A ViewStub can be inflated only once, so inflation happens on first use, and the retry
        // button is wired at that moment; later calls only toggle visibility.
        if (mLoadingUserErrorViewStub == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.loading_user_error_view_stub);
            mLoadingUserErrorViewStub = viewStub.inflate();
            mLoadingUserErrorViewStub.findViewById(R.id.retry_btn).setOnClickListener(this);
        }

        mLoadingUserErrorViewStub.setVisibility(isShow ? View.VISIBLE : View.GONE);

    }

    private void updateDeviceUserNum() {

        // Scans the status entries for aid "120". A value of "2" makes the device double and any
        // other value single, and 1 or 0 is stored through mSetDoubleDeviceModel. If several
        // entries match, the last one wins; if none matches, mIsDoubleDevice keeps its current
        // value.
        for (int i = 0; i < mAidStatusList.size(); i++) {

            AidStatus aidStatus = mAidStatusList.get(i);
            if (aidStatus.getAid().equals("120")) {
                mIsDoubleDevice = aidStatus.getValue().equals("2");
                int deviceUserNum = mIsDoubleDevice ? 1 : 0;
                mSetDoubleDeviceModel.setDoubleDevice(mDeviceId, deviceUserNum);
            }

        }

    }

    private void back() {

        // Cleared first, so a status failure that arrives while closing shows no toast.
        mIsShowToast = false;
        MUtil.resetLoadingDialog();

        // Posts at most one "_no_back" event: the combined event when both flags are set,
        // otherwise the event for whichever flag is set, and nothing when neither is.
        if (mDeviceInfoChangeFlag && mUserInfoChangeFlag) {
            EventBus.getDefault().post(new MessageEvent("message_change_device_and_user_info_no_back"));
        } else if (mDeviceInfoChangeFlag) {
            EventBus.getDefault().post(new MessageEvent("message_change_device_info_no_back"));
        } else if (mUserInfoChangeFlag) {
            EventBus.getDefault().post(new MessageEvent("message_change_user_info_no_back"));
        }

        finish();

    }

    private void handleQueryDeviceStatusFail() {

        // A failed status query closes the screen, and the toast appears only if the screen was
        // not already leaving.
        if (mIsShowToast) {
            MUtil.showToast(this, R.string.text_loading_data_fail);
        }

        back();

    }

    private void handlePerformBtnClick(View view) {

        // Confirms use of this device. It needs complete device info and ignores clicks while the
        // button is invisible, which is the case while the update panel is showing.
        if (mDeviceInfoResult == null) {
            return;
        }

        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        DeviceInfoResult.Data deviceInfo = mDeviceInfoResult.data;
        if (deviceInfo == null || deviceInfo.left == null || deviceInfo.right == null) {
            return;
        }
        // Throughout this class a user_id of "0" means an empty side. If both sides are empty, the
        // user is asked before leaving; otherwise the type is stored in MGlobal and
        // postMessageEvent reports the choice.
        if (deviceInfo.left.user_id.equals("0") && deviceInfo.right.user_id.equals("0")) {
            showNoPlaceUserDialog();
        } else {
            MUtil.resetLoadingDialog();
            finish();
            mIsShowToast = false;
            MGlobal.instance().setDeviceType(mDeviceType);
            postMessageEvent();
        }

    }

    private void handleRightBtnClick() {

        // Deleting a type 1 device unbinds it through the SDK first, and the server unbind runs
        // only from onUnbindDevice after that succeeds. Type 2 drops an open BLE connection to
        // this device and then unbinds it on the server directly.
        if (mRightBtnType == RIGHT_BTN_TYPE_DELETE_DEVICE) {

            if (mDeviceType == 1) {
                MUtil.showLoadingDialog(DeviceDetailActivity.this, null);
                RalvitraSDK.getInstance().unbindDevice(mDeviceId, RalvitraSDKConstant.UnbindType.UNBIND, null);
            } else if (mDeviceType == 2) {
                MUtil.showLoadingDialog(DeviceDetailActivity.this, null);
                if (mBleManager.isConnect(mDeviceId)) {
                    mBleManager.disconnect();
                }
                mUnbindDevicePresenter.unBindDeviceToServer(mDeviceId, String.valueOf(mDeviceType));
            }

        } else if (mRightBtnType == RIGHT_BTN_TYPE_NO_PLACE_USER) {
            // Answering yes in the no-place-user dialog leaves and switches to this device anyway,
            // the same way the perform path does.
            MUtil.resetLoadingDialog();
            finish();
            MGlobal.instance().setDeviceType(mDeviceType);
            postMessageEvent();
        }

    }

    private void handleLeftAvatarViewClick(View v) {

        if (mDeviceInfoResult == null || mDeviceInfoResult.data == null) {
            return;
        }

        // For devices other than type 1 with a user on the left, the device's stored data is
        // checked over BLE first, and the picker opens from onQueryFlashContentListener. An
        // offline device gets only a toast. Type 1 devices and an empty left side open the picker
        // directly.
        if (mDeviceType != 1 && !mDeviceInfoResult.data.left.user_id.equals("0")) {
            mUserId = (String) v.getTag(R.id.image_tag);
            if (!mBleManager.deviceIsOnline(mDeviceId)) {
                MUtil.showToast(this, R.string.text_ble_device_offline);
            } else {
                MUtil.showLoadingDialog(this, null);
                mBleManager.sendQueryFlashCommand();
                mOperationFlag = OPERATION_FLAG_PUT_USER;
            }
        } else {
            mUserId = (String) v.getTag(R.id.image_tag);
            Intent intent = new Intent();
            intent.setClass(this, SubUserListActivity.class);
            intent.putExtra("side", USER_SIDE_LEFT);
            intent.putExtra("sub_user_id", mUserId);
            intent.putExtra("device_id", mDeviceId);
            intent.putExtra("device_user_num", mIsDoubleDevice ? 1 : 0);
            intent.putExtra("device_tupe", mDeviceType);
            startActivityForResult(intent, 33);
        }

    }

    private void handleRightAvatarViewClick(View v) {

        // The right side opens the picker directly, with the same extras and request code 33 as
        // the left.
        mUserId = (String) v.getTag(R.id.image_tag);
        Intent intent = new Intent();
        intent.setClass(this, SubUserListActivity.class);
        intent.putExtra("side", USER_SIDE_RIGHT);
        intent.putExtra("sub_user_id", mUserId);
        intent.putExtra("device_id", mDeviceId);
        intent.putExtra("device_user_num", mIsDoubleDevice ? 1 : 0);
        intent.putExtra("device_tupe", mDeviceType);
        startActivityForResult(intent, 33);

    }

    private void handleLeftRemoveViewClick(View v) {

        mUser = (DeviceInfoResult.User) v.getTag();
        // Removal follows the same split as the left avatar: a device other than type 1 with a
        // left user needs the flash check first, and onQueryFlashContentListener then removes
        // mUser.
        if (mDeviceType != 1 && !mDeviceInfoResult.data.left.user_id.equals("0")) {
            if (!mBleManager.deviceIsOnline(mDeviceId)) {
                MUtil.showToast(this, R.string.text_ble_device_offline);
            } else {
                MUtil.showLoadingDialog(this, null);
                mBleManager.sendQueryFlashCommand();
                mOperationFlag = OPERATION_FLAG_REMOVE_USER;
            }
        } else {
            MUtil.showLoadingDialog(this, null);
            mDeviceOperationPresenter.removeUserForSideToServer(mUser.user_id, mDeviceId, USER_SIDE_LEFT, String.valueOf(mDeviceType));
        }


    }

    private void handleHeadViewClick(View v) {

        // The tag holds the tapped list item. The id -1 placeholder opens a blank
        // UserInfoActivity; real users open it filled in through goToUserInfoActivity, both with
        // request code 55.
        SubUserResult.Data data = (SubUserResult.Data) v.getTag(R.id.image_tag);
        if (data.id == -1) {
            Intent intent = new Intent();
            intent.setClass(this, UserInfoActivity.class);
            startActivityForResult(intent, 55);
        } else {
            goToUserInfoActivity(v);
        }

    }

    private void postMessageEvent() {
        // When this device differs from MGlobal's current one, it becomes current and is also
        // saved under "deviceId". The event is then "message_device_info_and_use_device" only if
        // both flags are set, and "message_change_use_device" otherwise.
        if (!MGlobal.instance().getDeviceId().equals(mDeviceId)) {
            // 切换设备
            MGlobal.instance().setDeviceId(mDeviceId);
            SpUtils.put("deviceId", mDeviceId);
            if (mDeviceInfoChangeFlag) {
                String eventName;
                if (mUserInfoChangeFlag) {
                    eventName = "message_device_info_and_use_device";
                } else {
                    eventName = "message_change_use_device";
                }
                EventBus.getDefault().post(new MessageEvent(eventName));
            } else {
                EventBus.getDefault().post(new MessageEvent("message_change_use_device"));
            }
        } else {
            // When this device is already current, the flags pick one of four events. For example,
            // after only a rename, mDeviceInfoChangeFlag is true and mUserInfoChangeFlag is false,
            // so "message_change_device_info" is posted; with no changes at all it is
            // "message_back".
            if (mDeviceInfoChangeFlag && mUserInfoChangeFlag) {
                EventBus.getDefault().post(new MessageEvent("message_device_and_user_info"));
            } else if (mDeviceInfoChangeFlag) {
                EventBus.getDefault().post(new MessageEvent("message_change_device_info"));
            } else if (mUserInfoChangeFlag) {
                EventBus.getDefault().post(new MessageEvent("message_change_user_info"));
            } else {
                EventBus.getDefault().post(new MessageEvent("message_back"));
            }
        }
    }

    private void getIntentData() {

        Intent intent = getIntent();
        mDeviceId = intent.getStringExtra("extra_data");
        // The "device_tupe" key matches the extra this class sends to SubUserListActivity. A
        // missing type defaults to 1, which is the SDK path.
        mDeviceType = intent.getIntExtra("device_tupe", 1);
        mDeviceMark = intent.getStringExtra("device_mark");
        mDeviceInfoChangeFlag = intent.getBooleanExtra("device_list_change_flag", false);

    }

    private void setView() {

        // Type 1 shows the mattress background and type 2 the pillow background with the
        // right-side views hidden; any other type keeps the layout's defaults.
        if (mDeviceType == 1) {
            mMattressBgView.setVisibility(View.VISIBLE);
            mPillowBgView.setVisibility(View.GONE);
        } else if (mDeviceType == 2) {
            mMattressBgView.setVisibility(View.GONE);
            mPillowBgView.setVisibility(View.VISIBLE);
            mRightAvatarView.setVisibility(View.GONE);
            mRightRemoveView.setVisibility(View.GONE);
        }

        mRenameEditText.setText(mDeviceMark);
        // Resetting change tracking keeps the initial remark from counting as an edit.
        mRenameEditText.resetContentChange();

    }

    private void initPresenter() {

        mSetDoubleDeviceModel = new SetDoubleDeviceModel();
        mGetSubUserPresenter = new GetSubUserPresenter(this);
        mGetSingleDeviceInfoPresenter = new GetSingleDeviceInfoPresenter(this);
        mDeviceOperationPresenter = new DeviceOperationPresenter(this);
        mAddDeviceMarkPresenter = new AddDeviceMarkPresenter(this);
        mUnbindDevicePresenter = new UnbindDevicePresenter(this);

    }

    private void getData() {

        // Sub-users load for every type. Type 1 sends the SDK status query and arms the timeout,
        // and its device info is requested only after a successful status reply, so
        // mIsDoubleDevice is known before the avatars are drawn. Type 2 fetches device info at
        // once with mIsDoubleDevice still false.
        mGetSubUserPresenter.getSubUserToServer();
        if (mDeviceType == 1) {
            // 查询设备在线状态
            RalvitraSDK.getInstance().queryDeviceStatus(mDeviceId);

            // 请求超时
            mHandler = new MHandler(this);
            mHandler.sendEmptyMessageDelayed(WHAT_MSDK_TIMEOUT, MSD_TIMEOUT);
        } else if (mDeviceType == 2) {
            mGetSingleDeviceInfoPresenter.getSingleDeviceInfoToServer(mDeviceId);
        }

    }

    private void setUserAvatar() {

        // Tags each avatar with its side's user id, "0" when empty, which the avatar click
        // handlers forward to the picker.
        mLeftAvatarView.setTag(R.id.image_tag, mDeviceInfoResult.data.left.user_id);
        mRightAvatarView.setTag(R.id.image_tag, mDeviceInfoResult.data.right.user_id);

        // An occupied left side gets the loaded round avatar, the name and a visible remove view
        // tagged with that user; an empty side gets the place-user image and an invisible remove
        // view that keeps its space.
        if (!mDeviceInfoResult.data.left.user_id.equals("0")) {
            MUtil.loadImage(mLeftAvatarView, mDeviceInfoResult.data.left.avatar, R.drawable.ic_default_avatar,
                    new GlideCircleTransform(this));
            mLeftRemoveView.setTag(mDeviceInfoResult.data.left);
            mLeftRemoveView.setVisibility(View.VISIBLE);
            mLeftUserNameView.setText(mDeviceInfoResult.data.left.nick);
            mPlaceUserHintView.setVisibility(View.GONE);
        } else {
            mLeftAvatarView.setImageResource(R.drawable.ic_place_user);
            mLeftUserNameView.setText("");
            mLeftRemoveView.setVisibility(View.INVISIBLE);
        }

        if (mIsDoubleDevice) {

            // For example, with left "0" and right "12" on a double device, the exchange button
            // shows; with both "0" it is hidden.
            if (!mDeviceInfoResult.data.left.user_id.equals("0") || !mDeviceInfoResult.data.right.user_id.equals("0")) {
                mExchangeUserBtn.setVisibility(View.VISIBLE);
            } else {
                mExchangeUserBtn.setVisibility(View.GONE);
            }

            mRightAvatarView.setVisibility(View.VISIBLE);
            mRightRemoveView.setVisibility(View.VISIBLE);
            mRightUserNameView.setVisibility(View.VISIBLE);

        } else {
            mExchangeUserBtn.setVisibility(View.GONE);
            mRightAvatarView.setVisibility(View.GONE);
            mRightRemoveView.setVisibility(View.GONE);
            mRightUserNameView.setVisibility(View.GONE);
        }

        // The right side's contents are drawn only for double devices; single devices keep it
        // hidden from the branch above.
        if (mIsDoubleDevice) {
            if (!mDeviceInfoResult.data.right.user_id.equals("0")) {
                MUtil.loadImage(mRightAvatarView, mDeviceInfoResult.data.right.avatar, R.drawable.ic_default_avatar,
                        new GlideCircleTransform(this));
                mRightRemoveView.setTag(mDeviceInfoResult.data.right);
                mRightRemoveView.setVisibility(View.VISIBLE);
                mPlaceUserHintView.setVisibility(View.GONE);
                mRightUserNameView.setText(mDeviceInfoResult.data.right.nick);
            } else {
                mRightAvatarView.setImageResource(R.drawable.ic_place_user);
                mRightRemoveView.setVisibility(View.INVISIBLE);
                mRightUserNameView.setText("");
            }
        }

    }

    private void showUpdateView() {

        // The update views are looked up only when an update is offered, which is why the cancel
        // and update clicks assume this has already run.
        mUpdateContainView = findViewById(R.id.device_update_contain_view);
        mUpdatePerformBtn = findViewById(R.id.update_btn);
        mUpdateCancelBtn = findViewById(R.id.cancel_btn);
        mDeviceUpdateVersionView = (TextView) findViewById(R.id.device_update_status_view);

        mUpdatePerformBtn.setOnClickListener(this);
        mUpdateCancelBtn.setOnClickListener(this);

        mUpdateContainView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the layout in place, and handlePerformBtnClick ignores
        // clicks until the button is VISIBLE again.
        mPerformBtn.setVisibility(View.INVISIBLE);

        mDeviceUpdateVersionView.setText(String.format(getString(R.string.text_device_new_version), mDeviceNewVersion));

    }

    private void showDeleteDeviceDialog() {

        // Builds the delete dialog into the shared mDialog. Both buttons report to OnClick, and
        // mRightBtnType marks right_btn as delete.
        mDialog = new Dialog(DeviceDetailActivity.this, R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_standard_view);
        mDialog.setCanceledOnTouchOutside(false);

        TextView titleView = (TextView) mDialog.findViewById(R.id.title_view);
        TextView contentView = (TextView) mDialog.findViewById(R.id.content_view);
        StateButton leftBtn = (StateButton) mDialog.findViewById(R.id.left_btn);
        StateButton rightBtn = (StateButton) mDialog.findViewById(R.id.right_btn);

        titleView.setText(R.string.device_dialog_delete_title);
        contentView.setText(R.string.device_dialog_delete_content);

        leftBtn.setText(R.string.text_cancel);
        leftBtn.setOnClickListener(this);
        rightBtn.setText(R.string.text_delete);
        rightBtn.setOnClickListener(this);

        mDialog.show();

        mRightBtnType = RIGHT_BTN_TYPE_DELETE_DEVICE;

    }

    private void showNoPlaceUserDialog() {

        // Uses the same dialog layout with yes and no buttons, and marks right_btn as leave
        // anyway.
        mDialog = new Dialog(DeviceDetailActivity.this, R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_standard_view);
        mDialog.setCanceledOnTouchOutside(false);

        TextView titleView = (TextView) mDialog.findViewById(R.id.title_view);
        TextView contentView = (TextView) mDialog.findViewById(R.id.content_view);
        StateButton leftBtn = (StateButton) mDialog.findViewById(R.id.left_btn);
        StateButton rightBtn = (StateButton) mDialog.findViewById(R.id.right_btn);

        titleView.setText(R.string.text_suggest);
        contentView.setText(R.string.text_dialog_no_place_user);

        leftBtn.setText(R.string.text_no);
        leftBtn.setOnClickListener(this);
        rightBtn.setText(R.string.text_yes);
        rightBtn.setOnClickListener(this);

        mDialog.show();

        mRightBtnType = RIGHT_BTN_TYPE_NO_PLACE_USER;

    }

    private void goToUserInfoActivity(View v) {

        SubUserResult.Data data = (SubUserResult.Data) v.getTag(R.id.image_tag);

        SubUserParcelable subUserParcelable = new SubUserParcelable();
        subUserParcelable.setId(data.id);
        // parent_id arrives as text and is parsed to an int, so it has to be numeric.
        subUserParcelable.setParent_id(Integer.parseInt(data.parent_id));
        subUserParcelable.setNick(data.nick);
        subUserParcelable.setAvatar(data.avatar);
        subUserParcelable.setSex(data.sex);
        subUserParcelable.setHeight(data.height);
        subUserParcelable.setHeight_unit(data.height_unit);
        subUserParcelable.setWeight(data.weight);
        subUserParcelable.setWeight_unit(data.weight_unit);
        subUserParcelable.setBirthday(data.birthday);

        Intent intent = new Intent();
        intent.setClass(this, UserInfoActivity.class);
        intent.putExtra("enter_flag", 3);
        intent.putExtra("sub_user", subUserParcelable);
        startActivityForResult(intent, 55);

    }


    /**
     * Shown when the BLE device still holds data that has not been uploaded. empty_view and
     * btn_see only cancel the dialog, so the pending put or remove does not happen.
     */
    public void showDeviceHasNoSyncReportDialog() {
        mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_has_no_sync_data);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        mDialog.findViewById(R.id.empty_view).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_see).setOnClickListener(this);
        mDialog.show();
    }

    /**
     * Static, with a weak reference, so a pending timeout message does not keep a closed activity
     * alive; onDestroy also removes its messages.
     */
    private static class MHandler extends Handler {

        private final WeakReference<DeviceDetailActivity> mActivity;

        public MHandler(DeviceDetailActivity activity) {
            mActivity = new WeakReference<DeviceDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceDetailActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case WHAT_MSDK_TIMEOUT:
                        // Closes the screen only if no status reply has arrived in the meantime.
                        if (activity.mMsdkTimeoutFinishFlag) {
                            MUtil.resetLoadingDialog();
                            activity.finish();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Receives RalvitraSDK replies for status, unbind and module version. An absent Result counts
     * as failure, and a success code of 0 means success.
     */
    private class MSDKListener extends RalvitraSDKListener {

        @Override
        public void onQueryDeviceStatus(Result result, DeviceStatus deviceStatus) {
            super.onQueryDeviceStatus(result, deviceStatus);

            // Any status reply for a type 1 screen stops the timeout, even one carrying another
            // device's id; such replies are otherwise ignored. On success this device's layout is
            // decided first, then the module version query and the device info request follow. A
            // failure or a missing status closes the screen.
            if (mDeviceType == 1) {
                mMsdkTimeoutFinishFlag = false;
                if (deviceStatus != null) {
                    if (deviceStatus.getDeviceId().equals(mDeviceId)) {
                        int success = 1;
                        if (result != null) {
                            success = result.getSuccess();
                        }

                        mAidStatusList = deviceStatus.getDeviceAidStatuslist();
                        if (success == 0 && mAidStatusList != null) {
                            updateDeviceUserNum();
                            RalvitraSDK.getInstance().queryDeviceModuleVersionInfo(mDeviceId);
                            mGetSingleDeviceInfoPresenter.getSingleDeviceInfoToServer(mDeviceId);
                        } else {
                            handleQueryDeviceStatusFail();
                        }
                    }
                } else {
                    handleQueryDeviceStatusFail();
                }
            }
        }

        @Override
        public void onUnbindDevice(Result result, UnbindDeviceResult udr) {
            super.onUnbindDevice(result, udr);

            int success = 1;
            if (result != null) {
                success = result.getSuccess();
            }
            // The server unbind runs only after the SDK unbind succeeds, and unBindDeviceSucceed
            // then finishes the screen through back().
            if (success == 0) {
                mUnbindDevicePresenter.unBindDeviceToServer(mDeviceId, String.valueOf(mDeviceType));
            } else {
                MUtil.hideLoadingDialog();
                MUtil.showToast(context, getString(R.string.device_unbind_failed));
            }
        }

        @Override
        public void onQueryDeviceModuleVersion(Result result, ModuleVersionInfo moduleVersionInfo) {
            super.onQueryDeviceModuleVersion(result, moduleVersionInfo);

            // An error code of "0" together with a non-empty new version shows the update panel;
            // otherwise nothing changes on screen.
            if (Integer.parseInt(result.getErrorCode()) == 0 && !StringUtils.isEmpty(moduleVersionInfo.getNewVersion())) {
                mDeviceNewVersion = moduleVersionInfo.getNewVersion();
                showUpdateView();
            }

        }

    }


}
