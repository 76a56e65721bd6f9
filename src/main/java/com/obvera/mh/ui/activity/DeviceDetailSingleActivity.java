/*
 * Shows the detail screen for one device: the sub-users placed on its left and right sides, its
 * editable remark, and actions to assign, swap or remove side users, open a firmware update, or
 * unbind the device. initActivity reads the intent extras, attaches the SDK, BleManager and
 * EventBus listeners, and starts the presenter requests whose view callbacks fill the sub-user
 * strip and the avatars. For type 1 devices the SDK status reply decides whether the right side is
 * shown, and a 7000 ms handler timeout finishes the page if no reply arrives. For type 2 devices
 * with a user on the left, a BLE flash-content query must come back empty before that left user
 * can be changed or removed. Two change flags gather what was modified, and back() or
 * postMessageEvent() turn them into a single EventBus message as the page closes.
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
 * <p>单人设备详情页</p>
 */

public class DeviceDetailSingleActivity extends BaseActivity implements IGetSubUserView,
        IGetSingleDeviceInfoView, IDeviceOperationView, IAddDeviceMarkView, IUnbindDeviceView,
        BleQueryFlashContentListener {

    /**
     * Values for mRightBtnType. Both dialogs use the same R.id.right_btn and send clicks to
     * OnClick, so the dialog shown last records here what its right button should do.
     */
    private static final int RIGHT_BTN_TYPE_DELETE_DEVICE = 1;
    private static final int RIGHT_BTN_TYPE_NO_PLACE_USER = 2;
    /**
     * Values for mOperationFlag. They tell onQueryFlashContentListener which left-side action to
     * continue once the flash query reports no content.
     */
    private static final int OPERATION_FLAG_PUT_USER = 1;
    private static final int OPERATION_FLAG_REMOVE_USER = 2;
    /**
     * Side names sent to the server with remove calls and passed to SubUserListActivity as the
     * "side" extra.
     */
    private static final String USER_SIDE_LEFT ="left";
    private static final String USER_SIDE_RIGHT = "right";

    /**
     * Message code and delay for the type 1 status timeout: 7 * 1000 = 7000 ms after getData. When
     * it fires, MHandler finishes the page unless onQueryDeviceStatus has already cleared
     * mMsdkTimeoutFinishFlag.
     */
    private static final int WHAT_MSDK_TIMEOUT = 1;
    private static final int MSD_TIMEOUT = 7 * 1000;

    private RecyclerView mListView;
    private View mExchangeUserBtn;
    private ImageView mLeftAvatarView;
    private ImageView mRightAvatarView;
    private View mLeftRemoveView;
    private View mRightRemoveView;
    private TextView mLeftUserNameView;
    private TextView mRightUserNameView;
    private View mPlaceUserHintView;
    private RenameEditText mRenameEditText;
    private View mPerformBtn;
    private View mMattressBgView;
    private View mPillowBgView;

    private LinearLayoutManager mLinearLayoutManager;
    /**
     * The same instance is registered in initActivity and removed in onDestroy, so this reference
     * must be kept for the activity's whole lifetime.
     */
    private MSDKListener mMSDKListener;
    private HorizontalSubUserAdapter mDeviceOperationSubUserAdapter;

    /**
     * Holds the server's sub-users followed by one placeholder entry with id -1, which addLastItem
     * appends after every refresh.
     */
    private List<SubUserResult.Data> mUserList;
    /**
     * Holds the last aid status list from a successful SDK status reply; updateDeviceUserNum reads
     * it to set mIsDoubleDevice.
     */
    private List<AidStatus> mAidStatusList;
    /**
     * Holds whichever of the delete or no-place dialog was built last. The left, right and btn_see
     * clicks cancel or act on this instance.
     */
    private Dialog mDialog;
    private String mDeviceId;
    /**
     * Holds the user id tag of the avatar tapped last. It becomes the "sub_user_id" extra for
     * SubUserListActivity, including the deferred launch after a flash query.
     */
    private String mUserId;

    private View mUpdateContainView;
    private View mUpdatePerformBtn;
    private View mUpdateCancelBtn;
    private TextView mDeviceUpdateVersionView;

    private String mDeviceNewVersion;
    /**
     * Stays true until the page starts leaving. back(), unbind success and the perform paths set
     * it false, so a status failure that arrives after that shows no toast.
     */
    private boolean mIsShowToast = true;
    /**
     * Seeded from the "device_list_change_flag" extra and set after each successful side change,
     * remark save or unbind. back() and postMessageEvent read it to choose the message they post.
     */
    private boolean mDeviceInfoChangeFlag;
    /**
     * Set only when a "message_user_info_update" event arrives. It is reported together with
     * mDeviceInfoChangeFlag on exit.
     */
    private boolean mUserInfoChangeFlag;
    /**
     * Comes from the "device_tupe" extra and defaults to 1. Type 1 uses the SDK path and type 2
     * uses the BLE path; any other value skips the type-specific branches in setView, getData and
     * handleRightBtnClick.
     */
    private int mDeviceType;
    private BleManager mBleManager;
    private IDeviceOperationPresenter mDeviceOperationPresenter;
    private IAddDeviceMarkPresenter mAddDeviceMarkPresenter;
    private IGetSubUserPresenter mGetSubUserPresenter;
    private IGetSingleDeviceInfoPresenter mGetSingleDeviceInfoPresenter;
    private IUnbindDevicePresenter mUnbindDevicePresenter;
    private DeviceInfoResult mDeviceInfoResult;
    /**
     * Stays null until the first sub-user load failure inflates the error stub. A non-null value
     * also tells the sub-user callbacks that a retry opened a loading dialog.
     */
    private View mLoadingUserErrorViewStub;

    /**
     * Starts false and changes only in updateDeviceUserNum, which runs for type 1 status replies.
     * Type 2 devices therefore always show the single-side layout.
     */
    private boolean mIsDoubleDevice;
    private int mRightBtnType;

    /**
     * Starts as the intent's "device_mark". It is overwritten with the edited text just before a
     * save, so showAddDeviceMarkSucceed can write the saved value back.
     */
    private String mDeviceMark;
    private int mOperationFlag;
    /**
     * Holds the user tagged on the left remove view at the moment of the tap.
     * onQueryFlashContentListener reads it later when it performs a deferred removal.
     */
    private DeviceInfoResult.User mUser;
    private View mGuideView;
    private View mGuideHintView1;
    private View mGuideHintView2;
    private View mGuideAvatarView;
    private View mGuideArrowView1;
    private View mGuideArrowView2;
    private View mGuidePerformBtn;
    /**
     * Created only for type 1 devices in getData, which is why onDestroy checks it for null.
     */
    private MHandler mHandler;
    /**
     * Starts true so the timeout finishes the page. The first type 1 status reply clears it,
     * whether that reply succeeded or not.
     */
    private boolean mMsdkTimeoutFinishFlag = true;

    private ISetDoubleDeviceModel mSetDoubleDeviceModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_single_view;
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {
        mListView = (RecyclerView) findViewById(R.id.list_view);
        mExchangeUserBtn= findViewById(R.id.exchange_btn);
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
    protected void initActivity() {
        setControlBackView(true);
        getIntentData();
        setView();
        mBleManager=BleManager.getInstance();
        mMSDKListener = new MSDKListener();
        // The SDK gets this activity as context and listener. onDestroy removes the listener, and
        // MSDKListener reports status, unbind and version replies back into this page.
        RalvitraSDK.getInstance().setContext(this);
        RalvitraSDK.getInstance().setSdkListener(mMSDKListener);
        mBleManager.setBleQueryFlashContentListener(this);
        rightView.setText(R.string.text_delete);
        mUserList = new ArrayList<>();
        initPresenter();
        setupListView();
        // This loading dialog is normally hidden by the first device info callback. On a first
        // sub-user failure it stays until that callback arrives.
        MUtil.showLoadingDialog(this, null);
        // Registered before any request goes out and unregistered in onDestroy. onMessageEvent
        // receives events on the main thread.
        EventBus.getDefault().register(this);
        getData();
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
        int id = v.getId();
        switch (id) {
            case R.id.iv_act_back:
                back();
                break;
            case R.id.tv_act_right:
                showDeleteDeviceDialog();
                break;
            case R.id.left_btn:
                // left_btn is the cancel or "no" button in both standard dialogs, so it only
                // dismisses mDialog.
                mDialog.cancel();
                break;
            case R.id.right_btn:
                handleRightBtnClick();
                break;
            case R.id.btn_see:
                mDialog.cancel();
                break;
            case R.id.exchange_btn:
                MUtil.showLoadingDialog(this, null);
                // The server swaps the two sides. showExchangeSideSucceed then reloads the device
                // info so the avatars follow the swap.
                mDeviceOperationPresenter.exchangeSideToServer(mDeviceId);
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
            case R.id.right_remove_view:
                // The right side is removed straight through the server, with no flash query. The
                // tag is the User that setUserAvatar stores when the right side is occupied;
                // otherwise the remove view is INVISIBLE.
                MUtil.showLoadingDialog(this, null);
                DeviceInfoResult.User user = (DeviceInfoResult.User) v.getTag();
                mDeviceOperationPresenter.removeUserForSideToServer(user.user_id, mDeviceId, USER_SIDE_RIGHT,
                        String.valueOf(mDeviceType));
                break;
            case R.id.head_view:
                // head_view items come from HorizontalSubUserAdapter, whose item click listener is
                // this activity.
                handleHeadViewClick(v);
                break;
            case R.id.retry_btn:
                MUtil.showLoadingDialog(this, null);
                mGetSubUserPresenter.getSubUserToServer();
                break;
            case R.id.perform_btn:
                handlePerformBtnClick(v);
                break;
            case R.id.empty_view:
                // mHasDataDialog exists only after a flash query reported content, hence the null
                // check.
                if (mHasDataDialog != null) {
                    mHasDataDialog.cancel();
                }
                break;
            case R.id.update_btn:
                // Opens the update screen for this device with request code 54. A later
                // "message_device_update_succeed" event hides the update bar.
                Intent intent = new Intent();
                intent.setClass(this, DeviceUpdateActivity.class);
                intent.putExtra("extra_data", mDeviceId);
                startActivityForResult(intent, 54);
                break;
            case R.id.cancel_btn:
                // Undoes showUpdateView by hiding the bar and showing the perform button it had
                // made INVISIBLE.
                mUpdateContainView.setVisibility(View.GONE);
                mPerformBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.guide_perform_btn:
                handleGuidePerformBtnClick();
                break;
            case R.id.guide_skip_btn:
                // Skipping the guide restores the left avatar and the perform button that
                // showGuideView had hidden and disabled.
                mGuideView.setVisibility(View.GONE);
                mLeftAvatarView.setVisibility(View.VISIBLE);
                mPerformBtn.setClickable(true);
                break;
            case R.id.guide_avatar_view:
                // The guide's avatar forwards to the real left avatar, so the same assignment flow
                // and flash check run.
                mLeftAvatarView.performClick();
                break;
            case R.id.has_data_see_btn:
                mHasDataDialog.cancel();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() finishes the page and posts the change event. super still receives the key
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        RalvitraSDK.getInstance().removeSdkListener(mMSDKListener);
        if (mBleManager != null) {
            mBleManager.setBleQueryFlashContentListener(null);
        }
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mDialog != null) {
            mDialog.cancel();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        String message = messageEvent.getMessage();
        switch (message) {
            case "message_user_info_update":
                mGetSubUserPresenter.getSubUserToServer();
                mGetSingleDeviceInfoPresenter.getSingleDeviceInfoToServer(mDeviceId);
                mUserInfoChangeFlag = true;
                break;
            case "message_select_sub_user":
                mGetSingleDeviceInfoPresenter.getSingleDeviceInfoToServer(mDeviceId);
                mDeviceInfoChangeFlag = true;
                MGlobal.instance().setDeviceIsOnline(true);
                setGuideViewStep2();
                break;
            case "message_device_update_succeed":
                mUpdateContainView.setVisibility(View.GONE);
                mPerformBtn.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void showGetSubUserSucceed(SubUserListResult subUserListResult) {
        // A non-null stub means an earlier failure was followed by a retry that opened a loading
        // dialog, so both the error view and the dialog are closed here.
        if (mLoadingUserErrorViewStub != null) {
            mLoadingUserErrorViewStub.setVisibility(View.GONE);
            MUtil.hideLoadingDialog();
        }
        // The list is replaced rather than appended to, and the -1 placeholder is added last. The
        // adapter always receives at least that one entry.
        mUserList.clear();
        mUserList.addAll(subUserListResult.data);
        addLastItem();
        mDeviceOperationSubUserAdapter.setDataList(mUserList);
    }

    @Override
    public void showGetSubUserFailed() {
        // The dialog is hidden only when the stub already exists, which is the retry case. The
        // stub is then created or shown either way.
        if (mLoadingUserErrorViewStub != null) {
            MUtil.hideLoadingDialog();
        }
        setLoadingUserErrorViewStubStatus(true);
    }

    @Override
    public void showGetSingleDeviceInfoSucceed(DeviceInfoResult deviceInfoResult) {
        MUtil.hideLoadingDialog();
        mDeviceInfoResult = deviceInfoResult;
        if (mDeviceInfoResult.data != null && mDeviceInfoResult.data.left != null &&
                mDeviceInfoResult.data.right != null) {
            setUserAvatar();
        }
        showGuideView();
    }

    @Override
    public void showGetSingleDeviceInfoFailed(String error) {
        // Without device info the page cannot work, so it finishes directly. It skips back(), so
        // no change event is posted.
        MUtil.showToast(this, R.string.text_device_detail_loading_device_user_error);
        finish();
    }

    @Override
    public void showRemoveUserFormSideSucceed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.text_device_detail_remove_user_succeed);
        // Reloads the device info to redraw the sides and marks device info changed for the exit
        // message.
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
        // Writes the saved mark back, hides the cursor and resets the edit text's content-change
        // state, so the saved text becomes the new baseline.
        MUtil.hideInputMethod(this, mRenameEditText);
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.text_device_detail_remark_succeed);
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
        // Marks the device changed and suppresses later toasts before back(), so the exit posts a
        // device-info-changed "_no_back" message.
        mDeviceInfoChangeFlag = true;
        mIsShowToast = false;
        back();
    }

    @Override
    public void unBindDeviceFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(context, getString(R.string.device_unbind_failed));
    }

    @Override
    public void onQueryFlashContentListener(int length) {
        if (length > 0) {
            MUtil.hideLoadingDialog();
            showDeviceHasNoSyncReportDialog();
        } else {
            if (mOperationFlag == OPERATION_FLAG_PUT_USER) {
                MUtil.hideLoadingDialog();
                Intent intent = new Intent();
                intent.setClass(this, SubUserListActivity.class);
                intent.putExtra("side", USER_SIDE_LEFT);
                intent.putExtra("sub_user_id", mUserId);
                intent.putExtra("device_id", mDeviceId);
                // The picker gets 1 for a double device and 0 otherwise, the same encoding used by
                // every launch of SubUserListActivity here.
                intent.putExtra("device_user_num", mIsDoubleDevice ? 1 : 0);
                intent.putExtra("device_tupe",mDeviceType);
                startActivityForResult(intent, 33);
            } else if (mOperationFlag == OPERATION_FLAG_REMOVE_USER) {
                mDeviceOperationPresenter.removeUserForSideToServer(mUser.user_id, mDeviceId, USER_SIDE_LEFT,
                        String.valueOf(mDeviceType));
            }
        }
    }

    private void addLastItem() {
        // The id -1 marks the trailing placeholder. handleHeadViewClick recognises it and opens
        // UserInfoActivity with no extras instead of the edit path.
        SubUserResult.Data data = new SubUserResult.Data();
        data.id = -1;
        mUserList.add(data);
    }

    private void setupListView() {
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mDeviceOperationSubUserAdapter = new HorizontalSubUserAdapter(this);
        mDeviceOperationSubUserAdapter.setItemClickListener(this);
        mListView.setLayoutManager(mLinearLayoutManager);
        mListView.setAdapter(mDeviceOperationSubUserAdapter);
    }

    private void setLoadingUserErrorViewStubStatus(boolean isShow) {
        // A ViewStub can be inflated only once, so the inflated view is cached and the retry
        // listener is attached only on that first inflation.
        if (mLoadingUserErrorViewStub == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.loading_user_error_view_stub);
            mLoadingUserErrorViewStub = viewStub.inflate();
            mLoadingUserErrorViewStub.findViewById(R.id.retry_btn).setOnClickListener(this);
        }
        mLoadingUserErrorViewStub.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void updateDeviceUserNum() {
        // Each entry whose aid is "120" sets mIsDoubleDevice to whether its value is "2" and
        // stores 1 or 0 through mSetDoubleDeviceModel. For example, value "2" gives true and 1,
        // while value "1" gives false and 0. With no such entry the previous value stays.
        for (int i = 0; i < mAidStatusList.size(); i++) {
            AidStatus aidStatus = mAidStatusList.get(i);
            if (aidStatus.getAid().equals("120")) {
                mIsDoubleDevice = aidStatus.getValue().equals("2");
                int doubleFlag = mIsDoubleDevice ? 1 : 0;
                mSetDoubleDeviceModel.setDoubleDevice(mDeviceId, doubleFlag);
            }
        }
    }

    /**
     * 删除或返回
     */
    private void back() {
        // Leaves without making this device the current one. Toasts are switched off first, then
        // one "_no_back" message is chosen from the two flags: both set, device only, or user
        // only. With neither flag set nothing is posted.
        mIsShowToast = false;
        MUtil.resetLoadingDialog();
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
        // Called for a null status, a reply whose success is not 0, or a missing aid list. It
        // toasts only while the page is not already leaving, then exits through back().
        if (mIsShowToast) {
            MUtil.showToast(this, R.string.text_loading_data_fail);
        }
        back();
    }

    private void handlePerformBtnClick(View view) {
        if (mDeviceInfoResult == null) {
            return;
        }
        // Ignores the click while the button is not VISIBLE, for example while showUpdateView has
        // made it INVISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        DeviceInfoResult.Data deviceInfo = mDeviceInfoResult.data;
        if (deviceInfo == null || deviceInfo.left == null || deviceInfo.right == null) {
            return;
        }
        // A user_id of "0" marks an empty side. With both sides empty the user must confirm
        // through the no-place dialog; otherwise the page closes and the device becomes the
        // current one.
        if (deviceInfo.left.user_id.equals("0") && deviceInfo.right.user_id.equals("0")) {
            showNoPlaceUserDialog();
        } else {
            MUtil.resetLoadingDialog();
            // finish() only schedules the close, so the lines after it still run and post the
            // event.
            finish();
            mIsShowToast = false;
            MGlobal.instance().setDeviceType(mDeviceType);
            postMessageEvent();
        }
    }

    private void handleGuidePerformBtnClick() {
        // Follows the same path as handlePerformBtnClick but without the visibility check.
        if (mDeviceInfoResult == null) {
            return;
        }
        DeviceInfoResult.Data deviceInfo = mDeviceInfoResult.data;
        if (deviceInfo == null || deviceInfo.left == null || deviceInfo.right == null) {
            return;
        }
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
        // Deleting a type 1 device unbinds it through the SDK first, and onUnbindDevice then
        // unbinds on the server. A type 2 device drops its BLE connection if there is one and goes
        // straight to the server.
        if (mRightBtnType == RIGHT_BTN_TYPE_DELETE_DEVICE) {
            if (mDeviceType == 1) {
                MUtil.showLoadingDialog(this, null);
                RalvitraSDK.getInstance().unbindDevice(mDeviceId, RalvitraSDKConstant.UnbindType.UNBIND, null);
            } else if (mDeviceType == 2) {
                MUtil.showLoadingDialog(this, null);
                if (mBleManager.isConnect(mDeviceId)) {
                    mBleManager.disconnect();
                }
                mUnbindDevicePresenter.unBindDeviceToServer(mDeviceId, String.valueOf(mDeviceType));
            }
        } else if (mRightBtnType == RIGHT_BTN_TYPE_NO_PLACE_USER) {
            // "Yes" on the no-place dialog continues with both sides empty, using the same exit as
            // the perform button.
            MUtil.resetLoadingDialog();
            finish();
            MGlobal.instance().setDeviceType(mDeviceType);
            postMessageEvent();
        }
    }

    private void handleLeftAvatarViewClick(View v) {
        // For a non-type-1 device with a user already on the left, the device must be online and
        // its flash must be empty before the picker opens. For example, with type 2 and left user
        // "15", an online device gets a flash query and the flag PUT_USER, and an empty reply
        // opens the picker. Type 1 or an empty left side opens the picker at once.
        if (mDeviceInfoResult == null || mDeviceInfoResult.data == null) {
            return;
        }
        if (mDeviceType != 1 && !mDeviceInfoResult.data.left.user_id.equals("0")) {
            if (!mBleManager.deviceIsOnline(mDeviceId)) {
                MUtil.showToast(this, R.string.text_ble_device_offline);
            } else {
                MUtil.showLoadingDialog(this, null);
                // The user id tag comes from setUserAvatar, and onQueryFlashContentListener reads
                // it later if the flash reply is empty.
                mUserId = (String) v.getTag(R.id.image_tag);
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
        // The right side needs no flash check, so the picker opens immediately.
        mUserId = (String) v.getTag(R.id.image_tag);
        Intent intent = new Intent();
        intent.setClass(this, SubUserListActivity.class);
        intent.putExtra("side", USER_SIDE_RIGHT);
        intent.putExtra("sub_user_id", mUserId);
        intent.putExtra("device_id", mDeviceId);
        intent.putExtra("device_user_num", mIsDoubleDevice ? 1 : 0);
        intent.putExtra("device_tupe",mDeviceType);
        startActivityForResult(intent, 33);
    }

    private void handleLeftRemoveViewClick(View v) {
        // mUser is stored before any branch, because the deferred removal in
        // onQueryFlashContentListener reads it. Type 1 or an empty left side removes through the
        // server at once; otherwise the same online and flash checks as the left avatar apply.
        mUser = (DeviceInfoResult.User) v.getTag();
        if ((mDeviceType == 1) || mDeviceInfoResult.data.left.user_id.equals("0")) {
            MUtil.showLoadingDialog(this, null);
            mDeviceOperationPresenter.removeUserForSideToServer(mUser.user_id, mDeviceId, USER_SIDE_LEFT,
                    String.valueOf(mDeviceType));
        } else {
            if (!mBleManager.deviceIsOnline(mDeviceId)) {
                MUtil.showToast(this, R.string.text_ble_device_offline);
            } else {
                MUtil.showLoadingDialog(this, null);
                mBleManager.sendQueryFlashCommand();
                mOperationFlag = OPERATION_FLAG_REMOVE_USER;
            }
        }
    }

    private void handleHeadViewClick(View v) {
        // Adapter items carry their SubUserResult.Data under R.id.image_tag.
        SubUserResult.Data data = (SubUserResult.Data) v.getTag(R.id.image_tag);
        if (data.id == -1) {
            Intent intent = new Intent();
            intent.setClass(this, UserInfoActivity.class);
            startActivityForResult(intent, 55);
        } else {
            goToUserInfoActivity(v);
        }
    }

    /**
     * 当前设备ID和设备的信息、用户信息发生改变时请求列表的状态进行广播
     */
    private void postMessageEvent() {
        // If this device differs from MGlobal's current device, it becomes current in MGlobal and
        // in the "deviceId" preference, and a use-device message is posted. There the user flag
        // matters only together with the device flag. For example, a different device with both
        // flags set posts "message_device_info_and_use_device", and the same device with only the
        // user flag posts "message_change_user_info".
        if (!MGlobal.instance().getDeviceId().equals(mDeviceId)) {
            MGlobal.instance().setDeviceId(mDeviceId);
            SpUtils.put("deviceId", mDeviceId);
            if (mDeviceInfoChangeFlag) {
                String s = mUserInfoChangeFlag ? "message_device_info_and_use_device" :
                        "message_change_use_device";
                EventBus.getDefault().post(new MessageEvent(s));
            } else {
                EventBus.getDefault().post(new MessageEvent("message_change_use_device"));
            }

        } else if (mDeviceInfoChangeFlag && mUserInfoChangeFlag) {
            EventBus.getDefault().post(new MessageEvent("message_device_and_user_info"));
        } else if (mDeviceInfoChangeFlag) {
            EventBus.getDefault().post(new MessageEvent("message_change_device_info"));
        } else if (mUserInfoChangeFlag) {
            EventBus.getDefault().post(new MessageEvent("message_change_user_info"));
        } else {
            EventBus.getDefault().post(new MessageEvent("message_back"));
        }
    }

    /**
     * 获取启动页面传递的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // The extra keys are used exactly as the launching code sends them, including
        // "device_tupe". The type defaults to 1, and the change flag is seeded so an earlier
        // change from the list screen is still reported on exit.
        mDeviceId = intent.getStringExtra("extra_data");
        mDeviceType = intent.getIntExtra("device_tupe", 1);
        mDeviceMark = intent.getStringExtra("device_mark");
        mDeviceInfoChangeFlag = intent.getBooleanExtra("device_list_change_flag", false);
    }

    /**
     * 设置设备标签信息
     */
    private void setView() {
        // Type 2 hides the right side from the start. setUserAvatar hides it again later whenever
        // mIsDoubleDevice is false.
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
        // Resetting after the initial setText makes the intent's mark the baseline for change
        // tracking.
        mRenameEditText.resetContentChange();
    }

    private void initPresenter() {
        // Each presenter receives this activity as its view, so its results come back through the
        // matching show and failed callbacks.
        mSetDoubleDeviceModel = new SetDoubleDeviceModel();
        mGetSubUserPresenter = new GetSubUserPresenter(this);
        mGetSingleDeviceInfoPresenter = new GetSingleDeviceInfoPresenter(this);
        mDeviceOperationPresenter = new DeviceOperationPresenter(this);
        mAddDeviceMarkPresenter = new AddDeviceMarkPresenter(this);
        mUnbindDevicePresenter = new UnbindDevicePresenter(this);
    }

    private void getData() {
        // Sub-users load for every type. Type 1 also queries the SDK status and version, loads
        // device info and arms the timeout; a successful status reply then asks for version and
        // device info again. Type 2 loads only device info.
        mGetSubUserPresenter.getSubUserToServer();
        if (mDeviceType == 1) {
            RalvitraSDK.getInstance().queryDeviceStatus(mDeviceId);
            RalvitraSDK.getInstance().queryDeviceModuleVersionInfo(mDeviceId);
            mGetSingleDeviceInfoPresenter.getSingleDeviceInfoToServer(mDeviceId);
            mHandler = new MHandler(this);
            mHandler.sendEmptyMessageDelayed(WHAT_MSDK_TIMEOUT, MSD_TIMEOUT);
        } else if (mDeviceType == 2) {
            mGetSingleDeviceInfoPresenter.getSingleDeviceInfoToServer(mDeviceId);
        }
    }

    private void setUserAvatar() {
        // The avatars carry user id strings under R.id.image_tag, and the remove views carry User
        // objects as their plain tag. The left side either loads the avatar, shows the remove view
        // and name and hides the hint, or shows the placeholder image.
        mLeftAvatarView.setTag(R.id.image_tag, mDeviceInfoResult.data.left.user_id);
        mRightAvatarView.setTag(R.id.image_tag, mDeviceInfoResult.data.right.user_id);
        if (!mDeviceInfoResult.data.left.user_id.equals("0")) {
            MUtil.loadImage(mLeftAvatarView, mDeviceInfoResult.data.left.avatar,
                    R.drawable.ic_default_avatar, new GlideCircleTransform(this));
            mLeftRemoveView.setTag(mDeviceInfoResult.data.left);
            mLeftRemoveView.setVisibility(View.VISIBLE);
            mLeftUserNameView.setText(mDeviceInfoResult.data.left.nick);
            mPlaceUserHintView.setVisibility(View.GONE);
        } else {
            mLeftAvatarView.setImageResource(R.drawable.ic_place_user);
            mLeftUserNameView.setText("");
            mLeftRemoveView.setVisibility(View.INVISIBLE);
        }
        // For a double device the exchange button is shown when at least one side is occupied. For
        // example, left "0" and right "8" shows it, while both "0" hides it. The right views are
        // made visible here before the block below adjusts them.
        if (mIsDoubleDevice) {
            if (!mDeviceInfoResult.data.left.user_id.equals("0") ||
                    !mDeviceInfoResult.data.right.user_id.equals("0")) {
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

        // Runs after the visibility block above, so an empty right side ends with its remove view
        // INVISIBLE even though it was just made VISIBLE.
        if (mIsDoubleDevice) {
            if (!mDeviceInfoResult.data.right.user_id.equals("0")) {
                MUtil.loadImage(mRightAvatarView, mDeviceInfoResult.data.right.avatar,
                        R.drawable.ic_default_avatar, new GlideCircleTransform(this));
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
        // Looks up the update bar's views on every call, so a second version reply just refreshes
        // them. The perform button becomes INVISIBLE, and the new version is formatted into the
        // status text.
        mUpdateContainView = findViewById(R.id.device_update_contain_view);
        mUpdatePerformBtn = findViewById(R.id.update_btn);
        mUpdateCancelBtn = findViewById(R.id.cancel_btn);
        mDeviceUpdateVersionView = (TextView) findViewById(R.id.device_update_status_view);
        mUpdatePerformBtn.setOnClickListener(this);
        mUpdateCancelBtn.setOnClickListener(this);
        mUpdateContainView.setVisibility(View.VISIBLE);
        mPerformBtn.setVisibility(View.INVISIBLE);
        mDeviceUpdateVersionView.setText(String.format(getString(R.string
            .text_device_new_version), mDeviceNewVersion));
    }

    private RenameEditText.DrawableRightListener mDrawableRightListener = new RenameEditText.DrawableRightListener() {
        // Tapping the edit text's right drawable saves whatever text is shown. mDeviceMark is
        // updated before the request so the success callback can write it back.
        @Override
        public void onDrawableRightClick(View view) {
            MUtil.showLoadingDialog(DeviceDetailSingleActivity.this, null);
            mDeviceMark = mRenameEditText.getText().toString();
            mAddDeviceMarkPresenter.addDeviceMarkToServer(mDeviceId,
                    mDeviceMark);
        }
    };

    private void showDeleteDeviceDialog() {
        // Builds a fresh dialog and replaces mDialog. Setting mRightBtnType after show() still
        // happens before any click can reach handleRightBtnClick.
        mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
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
        // Same layout as the delete dialog but with yes and no labels. Its right button continues
        // through the no-place branch of handleRightBtnClick.
        mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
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
        // Copies the tapped sub-user into a parcelable for UserInfoActivity with request code 55.
        // parent_id must be numeric text, because Integer.parseInt throws NumberFormatException
        // otherwise.
        SubUserResult.Data data = (SubUserResult.Data) v.getTag(R.id.image_tag);
        SubUserParcelable subUserParcelable = new SubUserParcelable();
        subUserParcelable.setId(data.id);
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
     * Receives the SDK's status, unbind and module version replies for this page. It reads and
     * updates the activity's fields directly.
     */
    private class MSDKListener extends RalvitraSDKListener {

        @Override
        public void onQueryDeviceStatus(Result result, DeviceStatus deviceStatus) {
            super.onQueryDeviceStatus(result, deviceStatus);
            if (mDeviceType == 1) {
                mMsdkTimeoutFinishFlag = false;
                if (deviceStatus == null) {
                    handleQueryDeviceStatusFail();
                    return;
                }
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
            }
        }

        @Override
        public void onUnbindDevice(Result result, UnbindDeviceResult udr) {
            super.onUnbindDevice(result, udr);
            int success = 1;
            if (result != null) {
                success = result.getSuccess();
            }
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
            if (Integer.parseInt(result.getErrorCode()) == 0 && !StringUtils.isEmpty(moduleVersionInfo
                    .getNewVersion())) {
                mDeviceNewVersion = moduleVersionInfo.getNewVersion();
                showUpdateView();
            }
        }
    }

    /**
     * Static, holding the activity only weakly, so a pending 7000 ms message does not keep a
     * closed page in memory. When the flag is still true the page finishes without posting any
     * change event.
     */
    private static class MHandler extends Handler {

        private final WeakReference<DeviceDetailSingleActivity> mActivity;

        public MHandler(DeviceDetailSingleActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceDetailSingleActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case WHAT_MSDK_TIMEOUT:
                        if (activity.mMsdkTimeoutFinishFlag) {
                            MUtil.resetLoadingDialog();
                            activity.finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 首次进入时显示引导视图
     */
    private void showGuideView() {
        // The preference is written before inflating, so the guide appears at most once while that
        // stored value stays true. Step 1 hides the real left avatar behind the guide's own
        // avatar, hides the step 2 views and disables the perform button.
        boolean isShowedGuideView = SpUtils.get("is_showed_guide", false);
        if (!isShowedGuideView) {
            SpUtils.put("is_showed_guide", true);
            mLeftAvatarView.setVisibility(View.INVISIBLE);
            ViewStub viewStub = (ViewStub) findViewById(R.id.guide_view_stub);
            mGuideView = viewStub.inflate();
            mGuideHintView1 = mGuideView.findViewById(R.id.guide_hint_view1);
            mGuideHintView2 = mGuideView.findViewById(R.id.guide_hint_view2);
            mGuideArrowView1 = mGuideView.findViewById(R.id.guide_arrow_view1);
            mGuideArrowView2 = mGuideView.findViewById(R.id.guide_arrow_view2);
            mGuideAvatarView = mGuideView.findViewById(R.id.guide_avatar_view);
            mGuidePerformBtn = mGuideView.findViewById(R.id.guide_perform_btn);
            mGuideView.findViewById(R.id.guide_skip_btn).setOnClickListener(this);
            mGuideView.findViewById(R.id.guide_perform_btn).setOnClickListener(this);
            mGuideView.findViewById(R.id.device_detail_guide_contain_view).setOnClickListener(this);
            mGuideAvatarView.setOnClickListener(this);
            mGuidePerformBtn.setOnClickListener(this);
            mGuideHintView2.setVisibility(View.GONE);
            mGuideArrowView2.setVisibility(View.GONE);
            mGuidePerformBtn.setVisibility(View.GONE);
            mPerformBtn.setClickable(false);
        }
    }

    private void setGuideViewStep2() {
        // The guide is only inflated on the first visit
        if (mGuideView == null) {
            return;
        }
        // Switches the guide from the avatar hint to the perform hint and gives back the left
        // avatar and the perform button that step 1 had taken away.
        mGuideHintView1.setVisibility(View.GONE);
        mGuideArrowView1.setVisibility(View.GONE);
        mGuideAvatarView.setVisibility(View.GONE);
        mGuideHintView2.setVisibility(View.VISIBLE);
        mGuideArrowView2.setVisibility(View.VISIBLE);
        mGuidePerformBtn.setVisibility(View.VISIBLE);
        mLeftAvatarView.setVisibility(View.VISIBLE);
        mPerformBtn.setClickable(true);
    }

    /**
     * Built each time a flash query reports content. Both its empty area and its see button only
     * dismiss it, so the pending left-side action is dropped.
     */
    private Dialog mHasDataDialog;
    public void showDeviceHasNoSyncReportDialog() {
        mHasDataDialog = new Dialog(this, R.style.NoAnimDialogStyle);
        mHasDataDialog.setContentView(R.layout.dialog_has_no_sync_data);
        mHasDataDialog.setCanceledOnTouchOutside(false);
        mHasDataDialog.setCancelable(true);
        mHasDataDialog.findViewById(R.id.empty_view).setOnClickListener(this);
        mHasDataDialog.findViewById(R.id.has_data_see_btn).setOnClickListener(this);
        mHasDataDialog.show();
    }
}
