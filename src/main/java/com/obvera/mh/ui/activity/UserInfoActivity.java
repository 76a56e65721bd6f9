/*
 * Runs a profile form for a user's name, avatar, sex, birthday, height and weight, in a mode
 * chosen by the "enter_flag" intent extra. Flag 1 or 71 creates a sub user, 3 edits the passed sub
 * user and can delete it, and 24 edits the logged-in user with the back button and back key
 * blocked. Each picker opens in mDialog and writes only to temp fields; its confirm view copies
 * those into the committed fields that the server calls send. On confirm, a changed avatar first
 * gets an upload token and is uploaded to Qiniu. The upload callback then makes the same create,
 * modify or edit call, with the returned key as the avatar. The presenters' success callbacks post
 * an EventBus message or open the tabs screen, then finish the activity.
 */
package com.obvera.mh.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.model.SubUserParcelable;
import com.obvera.mh.model.UploadTokenResult;
import com.obvera.mh.presenter.impl.EditUserPresenter;
import com.obvera.mh.presenter.impl.UserInfoPresenter;
import com.obvera.mh.presenter.interfaces.IEditUserPresenter;
import com.obvera.mh.presenter.interfaces.IUserInfoPresenter;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.IEditUserView;
import com.obvera.mh.ui.interfaces.IUserInfoView;
import com.obvera.mh.util.FileUtils;
import com.obvera.mh.util.GlideCircleTransform;
import com.obvera.mh.util.ImageUtils;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.mh.view.StateButton;
import com.obvera.mh.view.WheelPicker.HeightPicker;
import com.obvera.mh.view.WheelPicker.widget.WheelWeightSelectPicker;
import com.obvera.mh.view.pickView.datePickerView.DatePickView;
import com.obvera.mh.view.pickView.heightPickerView.HeightPickView;
import com.obvera.mh.view.pickView.weightPickView.WeightPickView;
import com.obvera.mh.view.pickView.weightPickView.WeightSelectListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 用户信息界面
 */

public class UserInfoActivity extends BaseActivity implements IUserInfoView, IEditUserView {

    /**
     * Values that mean a field is not set, compared against the sub user's stored sex, birthday,
     * height and weight; unset fields keep their hint views visible.
     */
    private static final String BIRTHDAY_UNDEFINED = "0000-00-00";
    private static final int SEX_UNDEFINED = -1;
    private static final String HEIGHT_UNDEFINED = "0.00";
    private static final String WEIGHT_UNDEFINED = "0.00";

    private static final String TAG = UserInfoActivity.class.getSimpleName();

    private ImageView mHeadView;
    private View mCameraBtn;
    private View mPhotoBtn;
    private View mDialogEmptyView;
    private View mNameHintView;
    private View mSexHintView;
    private View mBirthdayHintView;
    private View mHeightHintView;
    private View mWeightHintView;
    private StateButton mConfirmBtn;
    private View mSexContainView;
    private View mBirthdayContainView;
    private View mHeightContainView;
    private View mWeightContainView;
    private EditText mNameView;
    private TextView mSexView;
    private TextView mBirthdayView;
    private TextView mHeightView;
    private TextView mWeightView;
    private TextView mMaleView;
    private TextView mFemaleView;
    private View mConfirmView;
    private SubUserParcelable mSubUserParcelable;

    private Dialog mDialog;
    /**
     * Set from the "enter_flag" extra with a default of 1; the values acted on are 1, 3, 24 and
     * 71, and other values take the edit-sub-user paths.
     */
    private int mEntranceFlag;
    /**
     * Each setting has a committed value sent to the server and a Temp value that the picker
     * listener updates; only the dialog's confirm view copies Temp into the committed field. Unit
     * strings use "0" for metric and "1" for imperial; imperial height is kept as total inches.
     */
    private String mBirthday = "";
    private String mBirthdayTemp = "1980-01-01";
    private String mBirthdayDefault = "1980-01-01";
    private String mHeightData = "170cm";
    private String mHeight = "0";
    private String mHeightDefault = "170";
    private String mHeightTemp = "170";
    private String mHeightUnit = "0";
    private String mWeight = "0";
    private String mWeightDefault = "50";
    private String mWeightTemp = "50";
    private String mWeightUnit = "0";
    private String mWeightUnitTemp = "0";
    private String mWeightUnitStr = "kg";
    private String mAvatar;
    private String mName;
    private int mSex;
    private int mSexTemp;
    private String mOldName;
    private int mOldSex;
    private String mOldBirthday;
    /**
     * Defaults to the height sentinel, so an unset height, which setSubUserData leaves as "0.00",
     * compares equal and does not count as a change.
     */
    private String mOldHeight = "0.00";
    private String mOldHeightUnit;
    private String mOldWeight = "0.00";
    private String mOldWeightUnit;

    private boolean mHeadIsChanged;
    /**
     * Both start true and the listeners set them true again; when false in mode 3, the confirm
     * view only closes the dialog without committing.
     */
    private boolean mIsHeightChanged = true;
    private boolean mIsWeightChanged = true;

    private int itemSpace;
    private int textSize;
    private IUserInfoPresenter mUserInfoPresenter;
    private IEditUserPresenter mEditUserPresenter;
    private UploadManager mUploadManager;
    private String mHeightUnitTemp;
    private WheelWeightSelectPicker mWeightSelectPicker;
    private HeightPicker mHeightPicker;
    private String mWeightData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info_view;
    }

    @Override
    protected void initActivity() {
        mUserInfoPresenter = new UserInfoPresenter(this);
        mEditUserPresenter = new EditUserPresenter(this);
        // Uses the default Qiniu zone unless the "obvera.qiniu.host" system property is set, in
        // which case uploads go to a fixed zone built from that host.
        mUploadManager = System.getProperty("obvera.qiniu.host") == null ? new UploadManager() : new UploadManager(
                new com.qiniu.android.storage.Configuration.Builder().zone(new com.qiniu.android.common.FixedZone(
                        new String[]{System.getProperty("obvera.qiniu.host")})).build());
        // setView reads the flag and sub user that getIntentData loads, so this order must hold.
        getIntentData();
        setView();
        setControlBackView(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page start and end calls are paired across onResume and onPause under the class's
        // simple name.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The image path is static, so it is cleared here; otherwise the next instance would see a
        // non-empty path in performCreateSubUser and upload a stale avatar file.
        ImageUtils.sTempFilePath = "";
        super.onDestroy();
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.user_info_edit_title);
    }

    @Override
    protected void initView() {
        mHeadView = findViewById(R.id.user_head_view);
        mNameView = findViewById(R.id.name_view);
        mNameHintView = findViewById(R.id.name_hint_view);
        mSexHintView = findViewById(R.id.sex_hint_view);
        mBirthdayHintView = findViewById(R.id.birthday_hint_view);
        mHeightHintView = findViewById(R.id.height_hint_view);
        mWeightHintView = findViewById(R.id.weight_hint_view);
        mSexContainView = findViewById(R.id.sex_contain_view);
        mBirthdayContainView = findViewById(R.id.birthday_contain_view);
        mHeightContainView = findViewById(R.id.height_contain_view);
        mWeightContainView = findViewById(R.id.weight_contain_view);
        mSexView = findViewById(R.id.sex_view);
        mBirthdayView = findViewById(R.id.birthday_view);
        mHeightView = findViewById(R.id.height_view);
        mWeightView = findViewById(R.id.weight_view);
        mConfirmBtn = findViewById(R.id.confirm_btn);
    }

    @Override
    protected void setViewListener() {
        // The watcher keeps mName and the name hint's visibility in step with the text;
        // checkUserData relies on that hint to decide whether the form can be saved.
        mNameView.addTextChangedListener(mNameViewTextChangeListener);
        mHeadView.setOnClickListener(this);
        mSexContainView.setOnClickListener(this);
        mBirthdayContainView.setOnClickListener(this);
        mHeightContainView.setOnClickListener(this);
        mWeightContainView.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled camera, gallery or crop leaves the
        // head dialog open and the avatar unchanged. Request codes 5, 6 and 7 are handled here as
        // camera, gallery and crop.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 5://拍照
                    // The photo the camera wrote to the temp path is passed to the cropper through
                    // a FileProvider URI.
                    ImageUtils.cropImage(this, ImageUtils.getFileProviderUri(this, new File(ImageUtils.sTempFilePath)));
                    break;
                case 6://相册
                    Uri uri = data.getData();
                    ImageUtils.cropImage(this, uri);
                    break;
                case 7://裁剪
                    // The crop result closes the head dialog, which is the one held in mDialog at
                    // this point.
                    mDialog.cancel();
                    // This is set before decoding, so a crop whose file fails to decode still
                    // marks the avatar as changed, and the confirm button still takes the
                    // upload-token path.
                    mHeadIsChanged = true;
                    // The crop output is read back from a fixed "crop_photo" file, decoded, saved
                    // to a new temp file and shown as a circle avatar.
                    File tempFile = new File(FileUtils.getFilePath(this, 1) + File.separator + "crop_photo");
                    Uri tempUri = Uri.fromFile(tempFile);
                    Bitmap bitmap = null;
                    try (InputStream in = getContentResolver().openInputStream(tempUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        File f = ImageUtils.getTempFile(this, 1);
                        ImageUtils.saveBitmapToFile(bitmap, f);
                        MUtil.loadImage(mHeadView, f.getPath(), R.drawable.ic_default_avatar, new GlideCircleTransform(this));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_act_back:
                MUtil.resetLoadingDialog();
                finish();
                break;
            case R.id.tv_act_right:
                MUtil.showLoadingDialog(this, null);
                // The delete view is only shown in mode 3 for a sub user whose parent id is not 0;
                // the result arrives in showDeleteSubUserSucceed or showDeleteSubUserFailed.
                mUserInfoPresenter.deleteSubUserToServer(String.valueOf(mSubUserParcelable.getId()));
                break;
            case R.id.user_head_view://头像
                showSelectHeadDialog();
                break;
            case R.id.cancel_btn://取消
            case R.id.empty_view:
                mDialog.cancel();
                break;
            case R.id.camera_btn:
                // On API 23 and up the camera is started through MUtil.intentToCamera; older
                // versions call ImageUtils directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    MUtil.intentToCamera(this);
                } else {
                    ImageUtils.selectPicFromCamera(this);
                }
                break;
            case R.id.photo_btn:
                ImageUtils.selectPicFromGallery(context);
                break;
            case R.id.sex_contain_view://选择性别
                showSelectSexDialog();
                break;
            case R.id.sex_choose_male_view://男
                // A tap changes only the highlighted choice. mSex and the sex label only update when
                // the confirm view is pressed.
                mSexTemp = 0;
                showSexSelector();
                break;
            case R.id.sex_choose_female_view://女
                mSexTemp = 1;
                showSexSelector();
                break;
            case R.id.sex_choose_confirm_view://选择性别确认
                // Maps an untouched -1 to 0, the same default that showSexSelector highlights, so
                // the committed value matches what was shown.
                mSex = mSexTemp == SEX_UNDEFINED ? 0 : mSexTemp;
                mSexView.setText(mSex == 0 ? R.string.text_male : R.string.text_female);
                mDialog.cancel();
                mSexHintView.setVisibility(View.GONE);
                break;
            case R.id.birthday_choose_confirm_view://选择生日确认
                // Commits whatever the date listener last reported; before any report this is
                // 1980-01-01.
                mBirthday = mBirthdayTemp;
                mBirthdayView.setText(mBirthday);
                mDialog.cancel();
                mBirthdayHintView.setVisibility(View.GONE);
                break;
            case R.id.birthday_contain_view:
                showSelectBirthdayDialog_A();
                break;
            case R.id.height_contain_view:
                showSelectHeightDialog_A();
                break;
            case R.id.height_choose_confirm_view://选择身高确认
                if (!mIsHeightChanged && mEntranceFlag == 3) {
                    mDialog.cancel();
                } else {
                    // Before the height listener first fires, the label and value are the initial
                    // 170cm and 170.
                    mHeightView.setText(mHeightData);
                    mHeight = mHeightTemp;
                    mHeightUnit = mHeightUnitTemp;
                    mDialog.cancel();
                    mHeightHintView.setVisibility(View.GONE);
                }
                break;
            case R.id.weight_contain_view:
                showSelectWeightDialog();
                break;
            case R.id.weight_choose_confirm_view:
                if (!mIsWeightChanged && mEntranceFlag == 3) {
                    mDialog.cancel();
                } else {
                    // mWeightData is filled from the picker when the dialog first opens, so
                    // confirming without scrolling shows the picker's current value, not null.
                    mWeightView.setText(mWeightData);
                    mWeight = mWeightTemp;
                    mWeightUnit = mWeightUnitTemp;
                    mDialog.cancel();
                    mWeightHintView.setVisibility(View.GONE);
                }
                break;
            case R.id.confirm_btn://确认
                performConfirmBtnClick();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // In mode 24 the back key is swallowed, and setView also hides the back view, so this
            // screen can only be left through a successful save.
            if (mEntranceFlag == 24) {
                return true;
            } else {
                MUtil.resetLoadingDialog();
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showCreateSubUserSucceed() {
        MUtil.hideLoadingDialog();
        // Mode 71 sends its own event name so the listener can add the new user to a device; every
        // other mode sends the general update event.
        if (mEntranceFlag == 71) {
            EventBus.getDefault().post(new MessageEvent("message_add_user_to_device"));
        } else {
            EventBus.getDefault().post(new MessageEvent("message_user_info_update"));
        }
        MUtil.resetLoadingDialog();
        finish();
    }

    @Override
    public void showCreateSubUserFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.user_info_create_fail);
    }

    @Override
    public void showDeleteSubUserSucceed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.user_info_delete_sub_user_success);
        EventBus.getDefault().post(new MessageEvent("message_user_info_update"));
        MUtil.resetLoadingDialog();
        finish();
    }

    @Override
    public void showDeleteSubUserFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.user_info_delete_sub_user_fail);
    }

    @Override
    public void showModifySubUserSucceed() {
        // Deletes the uploaded avatar's temp file and clears the shared path. With an empty path,
        // File.delete just returns false and does not throw.
        File file = new File(ImageUtils.sTempFilePath);
        file.delete();
        ImageUtils.sTempFilePath = "";
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.user_info_modify_success);
        EventBus.getDefault().post(new MessageEvent("message_user_info_update"));
        MUtil.resetLoadingDialog();
        finish();
    }

    @Override
    public void showModifySubUserFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.user_info_modify_fail);
    }

    @Override
    public void showGetUploadTokenSucceed(UploadTokenResult uploadTokenResult) {
        UploadTokenResult.Data data = uploadTokenResult.data;
        // Uploads the file at the shared temp path under the server-given name and token. The
        // loading dialog stays up until mUpCompletionHandler finishes the chain.
        mUploadManager.put(ImageUtils.sTempFilePath, data.filename, data.token, mUpCompletionHandler, null);
    }

    @Override
    public void showGetUploadTokenFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.text_request_fail);
    }

    @Override
    public void showEditUserSucceed() {
        // Marks the user as set up, then opens the tabs screen with enter flag 68 before
        // finishing.
        MGlobal.instance().setIsInitUser(true);
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.user_info_modify_success);
        Intent intent = new Intent();
        intent.setClass(this, TabsActivity.class);
        intent.putExtra("enter_flag", 68);
        startActivity(intent);
        MUtil.resetLoadingDialog();
        finish();
    }

    @Override
    public void showEditUserFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.user_info_modify_fail);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing extra gives 1, the create-sub-user mode.
        mEntranceFlag = intent.getIntExtra("enter_flag", 1);
        mSubUserParcelable = intent.getParcelableExtra("sub_user");
        if (mSubUserParcelable != null) {
            // The avatar comes from the passed sub user so an unchanged avatar is sent back as-is
            // by modifySubUser.
            mAvatar = mSubUserParcelable.getAvatar();
        }
    }

    private void setView() {
        // Mode 3 pre-fills from the sub user and shows Delete; its name hint is hidden first
        // because the name is filled in from the existing nick.
        if (mEntranceFlag == 3) {
            hideHintView();
            setSubUserData();
            rightView.setText(R.string.text_delete);
            rightView.setVisibility(View.VISIBLE);
        } else if (mEntranceFlag == 24) {
            // For login way 3, the nick and avatar saved in preferences pre-fill the form; setting
            // the name text fires the watcher, which sets mName and hides the name hint.
            int way = SpUtils.get("way_of_login", 1);
            if (way == 3) {
                mName = SpUtils.get("nick", "");
                mAvatar = SpUtils.get("avatar", "");
                setupSubUserDataForThird();
            }
            backView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        } else if (mEntranceFlag == 71) {
            mConfirmBtn.setText(R.string.text_add_user_to_device);
        }
        // Runs for every mode: a sub user with parent id 0 never shows the delete view.
        if (mSubUserParcelable != null && mSubUserParcelable.getParent_id() == 0) {
            rightView.setVisibility(View.GONE);
        }
    }

    private void showSelectHeadDialog() {
        // Every show-dialog method builds a new Dialog into mDialog and reassigns mDialogEmptyView
        // and mConfirmView, so the cancel and confirm handlers in OnClick act on whichever dialog
        // was opened last.
        mDialog = new Dialog(this, R.style.BottomPopDialogStyle);
        mDialog.setContentView(R.layout.dialog_select_head_view);
        mDialog.setCanceledOnTouchOutside(true);

        mDialog.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mCameraBtn = mDialog.findViewById(R.id.camera_btn);
        mPhotoBtn = mDialog.findViewById(R.id.photo_btn);
        mDialogEmptyView = mDialog.findViewById(R.id.empty_view);

        mDialogEmptyView.setOnClickListener(this);
        mCameraBtn.setOnClickListener(this);
        mPhotoBtn.setOnClickListener(this);

        mDialog.show();
    }

    /**
     * Works on a copy: mSexTemp starts from mSex, so taps that are cancelled leave the committed
     * sex unchanged.
     */
    private void showSelectSexDialog() {
        mDialog = new Dialog(this, R.style.BottomPopDialogStyle);
        mDialog.setContentView(R.layout.dialog_select_sex_view);
        mDialog.setCanceledOnTouchOutside(true);

        mMaleView = mDialog.findViewById(R.id.sex_choose_male_view);
        mFemaleView = mDialog.findViewById(R.id.sex_choose_female_view);
        mDialogEmptyView = mDialog.findViewById(R.id.empty_view);
        mConfirmView = mDialog.findViewById(R.id.sex_choose_confirm_view);

        mDialogEmptyView.setOnClickListener(this);
        mMaleView.setOnClickListener(this);
        mFemaleView.setOnClickListener(this);
        mConfirmView.setOnClickListener(this);

        mSexTemp = mSex;
        showSexSelector();

        mDialog.show();
    }

    /**
     * 显示所选性别
     */
    private void showSexSelector() {

        // An unset sex (-1) is highlighted as male; mSex stays -1 until the confirm, which
        // keeps the choice shown.
        int currentSex = mSexTemp == SEX_UNDEFINED ? 0 : mSexTemp;

        // The chosen sex is drawn at 60pt green and the other at 34pt white. Both views come from
        // the latest sex dialog, so this runs only while that dialog exists.
        if (currentSex == 0) {
            mMaleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_dimen_60pt));
            mMaleView.setTextColor(getResources().getColor(R.color.green2));
            mFemaleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_dimen_34pt));
            mFemaleView.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            mFemaleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_dimen_60pt));
            mFemaleView.setTextColor(getResources().getColor(R.color.green2));
            mMaleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_dimen_34pt));
            mMaleView.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * 显示选择出生日期界面
     */
    private void showSelectBirthdayDialog_A() {
        // The picker opens on the committed birthday, or on 1980-01-01 when it is empty or the
        // 0000-00-00 sentinel. Full-screen layout is applied after show().
        mDialog = new Dialog(this, R.style.BottomPopDialogStyle);
        mDialog.setContentView(R.layout.dialog_select_birthday_a_view);
        mDialog.setCanceledOnTouchOutside(true);

        mDialogEmptyView = mDialog.findViewById(R.id.empty_view);
        mConfirmView = mDialog.findViewById(R.id.birthday_choose_confirm_view);

        mDialogEmptyView.setOnClickListener(this);
        mConfirmView.setOnClickListener(this);

        DatePickView datePickView = mDialog.findViewById(R.id.date_pick_view);
        datePickView.setDateSelectListener(mDateSelectListener);
        datePickView.setSelectDate(!mBirthday.equals("") && !mBirthday.equals(BIRTHDAY_UNDEFINED) ? mBirthday : mBirthdayDefault);

        mDialog.show();
        MUtil.setDialogFullScreen(this, mDialog);
    }

    /**
     * 展示身高选择界面
     */
    private void showSelectHeightDialog_A() {
        // The picker is preset only when both the height and its unit are non-empty.
        mDialog = new Dialog(this, R.style.BottomPopDialogStyle);
        mDialog.setContentView(R.layout.dialog_select_height_view);
        mDialog.setCanceledOnTouchOutside(true);

        mDialogEmptyView = mDialog.findViewById(R.id.empty_view);
        mConfirmView = mDialog.findViewById(R.id.height_choose_confirm_view);
        mConfirmView.setOnClickListener(this);
        mDialogEmptyView.setOnClickListener(this);

        HeightPickView heightPicker = mDialog.findViewById(R.id.height_pick_view);
        heightPicker.setHeightSelectListener(mHeightSelectListener);

        // An unset height opens the picker at 170 without changing mHeight.
        String shownHeight = mHeight.equals(HEIGHT_UNDEFINED) ? mHeightDefault : mHeight;
        if (!TextUtils.isEmpty(mHeight)
                && !TextUtils.isEmpty(mHeightUnit)) {
            // In metric the value is parsed as a whole number, with "0" and "0.00" replaced by
            // 170.
            if ("0".equals(mHeightUnit)) { // 0 - 公制
                heightPicker.setSelectValue(Integer.parseInt((mHeight.equals("0") || mHeight.equals(HEIGHT_UNDEFINED)) ? mHeightDefault : mHeight), 0, true);
            } else {
                // In imperial the height is total inches; for example "70.00" becomes 70, then 5
                // ft and 10 in. The %02d strings are parsed back, so the padding does not change
                // the numbers.
                int height = Integer.parseInt(shownHeight.contains(".") ? format(shownHeight) : shownHeight);//两位有效小数格式转化为int类型
                int ft = height / 12;//换算成英尺
                int in = height % 12;//换算成英寸
                String formattedFt = String.format(Locale.getDefault(), "%02d", ft);
                String formattedIn = String.format(Locale.getDefault(), "%02d", in);
                heightPicker.setSelectValue(Integer.parseInt(formattedFt), Integer.parseInt(formattedIn), false);
            }
        }

        mDialog.show();
        MUtil.setDialogFullScreen(this, mDialog);
    }

    /**
     * 展示选择体重界面
     */
    private void showSelectWeightDialog() {
        // The second argument to setSelectValue is true for the metric unit "0". A weight of "0"
        // or "0.00" opens at 50.
        mDialog = new Dialog(this, R.style.BottomPopDialogStyle);
        mDialog.setContentView(R.layout.dialog_select_weight_a_view);
        mDialog.setCanceledOnTouchOutside(true);

        mDialogEmptyView = mDialog.findViewById(R.id.empty_view);
        mConfirmView = mDialog.findViewById(R.id.weight_choose_confirm_view);
        mConfirmView.setOnClickListener(this);
        mDialogEmptyView.setOnClickListener(this);

        WeightPickView weightPickView = mDialog.findViewById(R.id.weight_pick_view);
        weightPickView.setHeightSelectListener(mWeightSelectListener);
        weightPickView.setSelectValue(Integer.parseInt((mWeight.equals("0") || mWeight.equals(WEIGHT_UNDEFINED)) ? mWeightDefault : mWeight), mWeightUnit.equals("0"));

        mDialog.show();
        MUtil.setDialogFullScreen(this, mDialog);
        // Captures the picker's current text only the first time, so confirming without scrolling
        // still has a label to show.
        if (mWeightData == null) {
            mWeightData = weightPickView.getWeight();
        }
    }

    /**
     * With no temp avatar file, the sub user is created with an empty avatar; otherwise the upload
     * chain creates it once the upload completes.
     */
    private void performCreateSubUser() {
        MUtil.showLoadingDialog(this, null);
        if (ImageUtils.sTempFilePath.equals("")) {
            mUserInfoPresenter.createSubUserToServer(mName, "", mSex, mHeight, mHeightUnit, mWeight, mWeightUnit, mBirthday);
        } else {
            mUserInfoPresenter.getUploadTokenToServer();
        }
    }

    /**
     * The form counts as valid only when the name hint is hidden, which the watcher, hideHintView
     * and the initial layout control.
     */
    private boolean checkUserData() {
        return mNameHintView.getVisibility() != View.VISIBLE;
    }

    /**
     * Only the name hint is hidden here; setSubUserData hides each other hint only when its field
     * is set.
     */
    private void hideHintView() {
        mNameHintView.setVisibility(View.GONE);
    }

    /**
     * Loads the sub user into the committed fields and display, then snapshots the old values that
     * checkSubUserDateHasChange compares against. The sex string must parse as an int, with -1
     * meaning unset.
     */
    private void setSubUserData() {
        mSex = Integer.parseInt(mSubUserParcelable.getSex());
        mBirthday = mSubUserParcelable.getBirthday();
        mHeight = mSubUserParcelable.getHeight();
        mHeightUnit = mSubUserParcelable.getHeight_unit();
        mWeight = mSubUserParcelable.getWeight();
        mWeightUnit = mSubUserParcelable.getWeight_unit();
        mWeightUnitStr = mWeightUnit.equals("0") ? "kg" : "ibs";


        //保留旧的数据
        mOldSex = mSex;
        // Setting the name text fires the watcher, which fills mName; the change check needs mName
        // to be set.
        mOldName = mSubUserParcelable.getNick();
        mOldBirthday = mBirthday;
        mOldHeightUnit = mHeightUnit;
        mOldWeightUnit = mWeightUnit;

        mNameView.setText(mSubUserParcelable.getNick());
        if (!TextUtils.isEmpty(mSubUserParcelable.getAvatar()))
            MUtil.loadImage(mHeadView, mSubUserParcelable.getAvatar(), R.drawable.user_default_head, new GlideCircleTransform(this));

        if (mSex != SEX_UNDEFINED) {
            mSexView.setText(mSubUserParcelable.getSex().equals("0") ? R.string.text_male : R.string.text_female);
            mSexHintView.setVisibility(View.GONE);
        }

        if (!mBirthday.equals(BIRTHDAY_UNDEFINED)) {
            mBirthdayView.setText(mBirthday);
            mBirthdayHintView.setVisibility(View.GONE);
        }
        // The formatted height, such as "175.00" to "175", is both shown and stored as the old
        // value, so an untouched height compares equal on save.
        if (!mHeight.equals(HEIGHT_UNDEFINED)) {
            mHeight = format(mHeight);//两位有效小数格式化字符串处理
            mOldHeight = mHeight;//保留之前的身高，如果和当前无变化，则直接关闭退出
            if (mHeightUnit.equals("0")) {
                mHeightView.setText(mHeight + "cm");
            } else {
                // Imperial height is total inches, for example 70 becomes "05" and "10". The
                // leading zero is then stripped, giving 5′10″.
                int height = Integer.parseInt(mHeight);
                int ft = height / 12;//换算成英尺
                int in = height % 12;//换算成英寸
                String formattedFt = String.format(Locale.getDefault(), "%02d", ft);
                String formattedIn = String.format(Locale.getDefault(), "%02d", in);
                char[] ftChars = formattedFt.toCharArray();
                if (ftChars[0] == '0') {
                    formattedFt = String.valueOf(ftChars[1]);
                }
                char[] inChars = formattedIn.toCharArray();
                if (inChars[0] == '0') {
                    formattedIn = String.valueOf(inChars[1]);
                }
                mHeightView.setText(formattedFt + "′" + formattedIn + "″");
            }
            mHeightHintView.setVisibility(View.GONE);
        }

        if (!mWeight.equals(WEIGHT_UNDEFINED)) {
            mWeight = format(mWeight);//两位有效小数格式化字符串处理
            mOldWeight = mWeight;//保留之前的体重，如果和当前无变化，则直接关闭退出
            // After formatting, a leading zero is dropped by keeping characters 1 and 2, for
            // example "065" becomes "65". The unit label is read from the sub user's weight unit.
            mWeight = mWeight.substring(0, 1).equals("0") ? mWeight.substring(1, 3) : mWeight;//首位为 0 时去掉首位
            mWeightView.setText(mWeight + (mSubUserParcelable.getWeight_unit().equals("0") ? "kg" : "ibs"));
            mWeightHintView.setVisibility(View.GONE);
        }
    }


    /**
     * Setting the text fires the name watcher, and the avatar is loaded from the preference value.
     */
    private void setupSubUserDataForThird() {
        mNameView.setText(mName);
        MUtil.loadImage(mHeadView, mAvatar, R.drawable.ic_default_avatar, new GlideCircleTransform(this));
    }

    /**
     * 格式化两位小数字符串处理
     */
    private String format(String str) {
        // Keeps characters up to the first '0' after the decimal point, then drops a trailing
        // point. For example "175.00" gives "175" and "62.50" gives "62.5", while "100" stays
        // whole because its zeros come before any point. The input must be non-empty, since the
        // last character is always read.
        String result = "";
        int len = str.length();
        char cha;
        boolean afterPoint = false;
        for (int i = 0; i < len; i++) {
            cha = str.charAt(i);
            if (cha == '.') {
                afterPoint = true;
            }
            if (cha == '0' && afterPoint) {
                break;
            }
            result += cha;
        }
        if (result.charAt(result.length() - 1) == '.')
            result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * 判断用户数据是否修改
     */
    private boolean checkSubUserDateHasChange() {
        // Any difference between a committed field and the snapshot, or a new avatar, means a save
        // is needed. It is reached for every flag other than 1, 71 and 24, and relies on the
        // snapshot from setSubUserData.
        return !mOldName.equals(mName)
                || mOldSex != mSex
                || !mOldBirthday.equals(mBirthday)
                || !mOldHeight.equals(mHeight)
                || !mOldWeight.equals(mWeight)
                || mHeadIsChanged
                || !mOldHeightUnit.equals(mHeightUnit)
                || !mOldWeightUnit.equals(mWeightUnit);
    }

    /**
     * 修改用户信息
     */
    private void modifySubUser() {
        // The first argument is true when the sub user's parent id is 0.
        mUserInfoPresenter.modifySubUserToServer(
                mSubUserParcelable.getParent_id() == 0,
                String.valueOf(mSubUserParcelable.getId()),
                mName,
                mAvatar,
                mSex,
                mHeight,
                mHeightUnit,
                mWeight,
                mWeightUnit,
                mBirthday);
    }

    /**
     * Blocks saving with a toast while the name is empty; otherwise the entrance flag chooses the
     * create, edit or modify path.
     */
    private void performConfirmBtnClick() {
        if (!checkUserData()) {
            MUtil.showToast(this, R.string.user_info_user_name_empty);
            return;
        }

        if (mEntranceFlag == 1
                || mEntranceFlag == 71) {
            performCreateSubUser();
        } else if (mEntranceFlag == 24) {
            MUtil.showLoadingDialog(this, null);
            // A new avatar must be uploaded first; mUpCompletionHandler then calls
            // editUserToServer with the uploaded key.
            if (mHeadIsChanged) {
                mUserInfoPresenter.getUploadTokenToServer();
            } else {
                mEditUserPresenter.editUserToServer(mName, mAvatar, mSex, mHeight, mHeightUnit, mWeight, mWeightUnit, mBirthday);
            }

        } else {
            // If nothing changed, the screen closes without any server call.
            if (checkSubUserDateHasChange()) {
                MUtil.showLoadingDialog(this, null);
                if (mHeadIsChanged) {
                    mUserInfoPresenter.getUploadTokenToServer();
                } else {
                    modifySubUser();
                }
            } else {
                MUtil.resetLoadingDialog();
                finish();
            }
        }
    }

    /**
     * 七牛上传监听
     */
    private UpCompletionHandler mUpCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            // On success the uploaded key becomes mAvatar and the flag's create, modify or edit
            // call is made. On failure the loading dialog is hidden and the fields are kept, so
            // the user can press confirm again.
            if (info.isOK()) {
                if (mEntranceFlag == 1
                        || mEntranceFlag == 71) {
                    mAvatar = key;
                    mUserInfoPresenter.createSubUserToServer(mName, mAvatar, mSex, mHeight, mHeightUnit, mWeight, mWeightUnit, mBirthday);
                } else if (mEntranceFlag == 3) {
                    mAvatar = key;
                    modifySubUser();
                } else if (mEntranceFlag == 24) {
                    mAvatar = key;
                    mEditUserPresenter.editUserToServer(mName, mAvatar, mSex, mHeight, mHeightUnit, mWeight, mWeightUnit, mBirthday);
                }


            } else {
                MUtil.hideLoadingDialog();
                MUtil.showLongToast(UserInfoActivity.this, R.string.text_upload_avatar_fail);
            }
        }
    };

    /**
     * 名字改变监听
     */
    private TextWatcher mNameViewTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // mName is updated only for non-empty text, so clearing the field keeps the old name
            // but shows the hint, which blocks confirm.
            if (!s.toString().isEmpty()) {
                mNameHintView.setVisibility(View.GONE);
                mName = s.toString();
            } else {
                mNameHintView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 日期选择监听
     */
    private DatePickView.DateSelectListener mDateSelectListener = date -> mBirthdayTemp = date;

    /**
     * 身高选择监听事件
     */
    private HeightPickView.HeightSelectListener mHeightSelectListener = (height1, height2, unitsStr, unitMetric) -> {
        // Metric stores the value and a label such as "175cm". Imperial stores total inches, for
        // example 5 ft 10 in gives 5*12+10 = 70, stored as "70.00" with unit "1" and a label of
        // 5'10".
        mIsHeightChanged = true;
        if (unitMetric) {
            mHeightTemp = height1;
            mHeightData = height1 + unitsStr;
            mHeightUnitTemp = "0";
            mHeightData = height1 + unitsStr;
        } else {
            int cm = Integer.parseInt(height1) * 12 + Integer.parseInt(height2);
            mHeightTemp = String.valueOf(cm) + ".00";//格式化为 xx.00
            mHeightUnitTemp = "1";
            mHeightData = Integer.parseInt(height1) + "'" + Integer.parseInt(height2) + "\"";
        }
    };

    /**
     * 体重选择监听
     */
    private WeightSelectListener mWeightSelectListener = (value, units, unitMetric) -> {
        // Stores the label as value plus unit text, for example "65kg", with unit "0" for metric
        // and "1" otherwise.
        mIsWeightChanged = true;
        mWeightData = value + units;
        mWeightUnitTemp = unitMetric ? "0" : "1";
        mWeightTemp = value;
    };
}
