/*
 * Drives the login screen. A click on the button validates the typed account, checks that the host
 * LoginAndRegisterActivity reports the user agreement as accepted and that the network is up, then
 * asks LoginPresenter to log in with the id, password and device id. The presenter answers through
 * showLoginSucceed or showLoginFailed. On success the user data is saved and, unless the host
 * marks an expired session, a second login goes through the third-party platform SDK, whose
 * callback in UserLoginListener picks the next screen. The loading dialog opened on click stays up
 * until one of these end points hides it.
 */
package com.obvera.mh.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.Result;
import com.obvera.mh.R;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.presenter.impl.LoginPresenter;
import com.obvera.mh.ui.activity.ForgetPasswordActivity;
import com.obvera.mh.ui.activity.LoginAndRegisterActivity;
import com.obvera.mh.ui.activity.TabsActivity;
import com.obvera.mh.ui.activity.UserInfoActivity;
import com.obvera.mh.ui.base.BaseFragment;
import com.obvera.mh.ui.interfaces.ILoginView;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.NetworkUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.mh.view.StateButton;

public class LoginFragment extends BaseFragment implements ILoginView {

    private StateButton mPerformBtn;
    private TextView mForgetPwdView;
    private EditText mEditUserIdView;
    private EditText mEditPwdView;
    /**
     * Built by showCheckAgreementDialog and null until that runs; the see_btn case in OnClick
     * cancels it.
     */
    private Dialog mDialog;

    /**
     * Copied from the edit fields by checkAccountInfo on each click, then reused for the server
     * login and for saving the account after success.
     */
    private String mUserId;
    private String mUserPwd;
    /**
     * Device id read once in initFragment and sent with every login request.
     */
    private String mMobileDevice;
    private LoginPresenter mLoginPresenter;
    /**
     * Last login mode read from preferences, default 1; mode 3 stops the saved account from being
     * filled in.
     */
    private int mWayOfLogin;

    private UserLoginListener mUserLoginListener;
    /**
     * Kept from showLoginSucceed so the SDK login can use the platform username and password it
     * carries.
     */
    private LoginResult mLoginResult;
    private RalvitraSDK mRalvitraSDK;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_layout;
    }

    @Override
    protected void initView() {
        mEditUserIdView = (EditText) rootView.findViewById(R.id.edit_user_id_view);
        mEditPwdView = (EditText) rootView.findViewById(R.id.edit_pwd_view);
        mForgetPwdView = (TextView) rootView.findViewById(R.id.forget_view);
        mPerformBtn = (StateButton) rootView.findViewById(R.id.perform_btn);
        mForgetPwdView = (TextView) rootView.findViewById(R.id.forget_view);
    }

    @Override
    protected void setViewListener() {
        mPerformBtn.setOnClickListener(this);
        mForgetPwdView.setOnClickListener(this);
    }

    @Override
    protected void initFragment() {
        mLoginPresenter = new LoginPresenter(this);

        mUserLoginListener = new UserLoginListener();
        // The SDK is a shared singleton, so the listener set here must be removed again in
        // onDestroy.
        mRalvitraSDK = RalvitraSDK.getInstance();
        mRalvitraSDK.setContext(getActivity());
        mRalvitraSDK.setSdkListener(mUserLoginListener);
        // This writes into the edit fields, so the views from initView must already be bound when
        // it runs.
        setUserAccount();
        mMobileDevice = MUtil.getPhoneDeviceId(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener from the singleton so a later SDK login result does not call back
        // into a destroyed fragment.
        mRalvitraSDK.removeSdkListener(mUserLoginListener);
    }

    @Override
    protected void OnClick(View v) {
        switch (v.getId()) {
            case R.id.perform_btn://登录按钮
                // checkAccountInfo shows its own toast on failure and also copies the fields into
                // mUserId and mUserPwd, which the presenter call below relies on.
                if (checkAccountInfo()) {
                    LoginAndRegisterActivity loginAndRegisterActivity = (LoginAndRegisterActivity) getActivity();
                    if (!loginAndRegisterActivity.isCheckUserAgreement()) {//用户没有同意useragreement弹框提示
                        showCheckAgreementDialog();
                        // Leaves the switch without logging in; the user has to accept the
                        // agreement and press again.
                        break;
                    }
                    if (NetworkUtil.isNetworkAvailable(getContext(), true)) {
                        // This dialog is hidden by showLoginFailed, by the session-expired branch
                        // of showLoginSucceed, or at the end of the SDK callback.
                        MUtil.showLoadingDialog(getActivity(), null);
                        mLoginPresenter.loginToServer(mUserId, mUserPwd, mMobileDevice);
                    }
                }
                break;
            case R.id.forget_view://忘记密码
                Intent intent = new Intent();
                intent.setClass(getActivity(), ForgetPasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.see_btn://知道了  弹框点击事件
                // Reached from the agreement dialog's button, whose click listener is this
                // fragment.
                mDialog.cancel();
                break;
        }
    }

    @Override
    public void showLoginSucceed(LoginResult result) {//登录成功
        mLoginResult = result;
        // Saved before either branch, so the account is stored even if the SDK login later fails.
        MUtil.saveUserData(result.data, mUserId, mUserPwd);
        LoginAndRegisterActivity loginAndRegisterActivity = (LoginAndRegisterActivity) getActivity();
        // A null activity counts as not expired and falls through to the SDK login.
        boolean isSessionExpired = loginAndRegisterActivity != null && loginAndRegisterActivity.mIsSessionExpired;
        if (isSessionExpired) {//如果是session过期引起的跳转到登录的，不需要进行第三方平台相关操作
            MUtil.hideLoadingDialog();
            Intent intent = new Intent();
            intent.setClass(getActivity(), TabsActivity.class);
            intent.putExtra("extra_data", true);
            startActivity(intent);
            // Finishing the host takes the login screen off the back stack.
            getActivity().finish();
        } else {
            // The result arrives later in UserLoginListener.onUserLogin, which hides the loading
            // dialog.
            RalvitraSDK.getInstance().userLogin(mLoginResult.data.zc_username, mLoginResult.data.zc_password, 16);
        }
    }

    @Override
    public void showLoginFailed(String errorType) {
        // Hidden first so the dialog is gone whatever the error type.
        MUtil.hideLoadingDialog();

        // errorType must not be null, since switching on a null String throws
        // NullPointerException; unknown values fall to the generic failure toast.
        switch (errorType) {
            case "user_not_exists":
                MUtil.showToast(getActivity(), R.string.login_error_user_not_exist);
                break;
            case "user_locked":
                MUtil.showToast(getActivity(), R.string.login_tip_user_locked);
                break;
            case "login_failed":
                MUtil.showToast(getActivity(), R.string.login_id_and_pwd_error);
                break;
            default:
                MUtil.showToast(getActivity(), R.string.login_fail);
                break;
        }
    }

    /**
     * 检查用户名密码是否合法
     */
    private boolean checkAccountInfo() {
        mUserId = mEditUserIdView.getText().toString();
        mUserPwd = mEditPwdView.getText().toString();
        // Only exact empty strings are rejected; whitespace-only input passes this check.
        if (mUserId.equals("") || mUserPwd.equals("")) {
            MUtil.showToast(getContext(), R.string.login_id_and_pwd_must_not_empty);
        } else if (mUserPwd.length() < 8 || mUserPwd.length() > 20) {
            MUtil.showToast(getContext(), R.string.register_error_psw_format);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 获取上次保存的用户名和密码
     */
    public void setUserAccount() {
        mWayOfLogin = SpUtils.get("way_of_login", 1);//上次的登录方式，默认是1
        //登录方式不是3，且保存过用户id时，填入上次的用户名和密码
        if (mWayOfLogin != 3 && !SpUtils.get("main_user_id", "").isEmpty()) {
            // Fills both fields from the stored username and password keys; main_user_id only
            // decides whether to do so.
            mEditUserIdView.setText(SpUtils.get("username", ""));
            mEditPwdView.setText(SpUtils.get("password", ""));
        }
    }

    /**
     * 执行一次本地登录
     *
     * @param userPhone 上次登录的用户手机号或邮箱
     * @param userPwd   对应的密码
     */
    public void performLogin(String userPhone, String userPwd) {
        mEditUserIdView.setText(userPhone);
        mEditPwdView.setText(userPwd);
        // The click goes through OnClick, so the same validation, agreement and network checks
        // apply as for a manual tap.
        mPerformBtn.performClick();//执行登录按钮的点击事件
    }

    /**
     * 保存登录的用户信息
     */
    private void saveUserData() {
        LoginResult.Data data = mLoginResult.data;
        // Writes the server ids and both credential pairs in one batch; apply() stores them in the
        // background.
        SharedPreferences.Editor editor = SpUtils.sp.edit();
        editor.putString("main_user_id", String.valueOf(data.user_id));
        editor.putBoolean("is_has_init_user", data.is_inited);
        editor.putString("username", mUserId);
        editor.putString("password", mUserPwd);
        editor.putString("zc_username", data.zc_username);
        editor.putString("zc_password", data.zc_password);
        editor.apply();
    }


    /**
     * 点击登录或注册时，必须检查用户协议
     */
    public void showCheckAgreementDialog() {
        mDialog = new Dialog(getActivity(), R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_no_agree_agreement);
        mDialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
        // The back key still cancels the dialog; only touches outside it are ignored.
        mDialog.setCancelable(true);
        // Routes the button to OnClick's see_btn case, which cancels mDialog.
        mDialog.findViewById(R.id.see_btn).setOnClickListener(this);
        mDialog.show();
    }

    /**
     * Receives the result of the SDK login started in showLoginSucceed.
     */
    private class UserLoginListener extends RalvitraSDKListener {
        @Override
        public void onUserLogin(Result result, String userId) {
            // Starts at a non-zero value so that a null result is handled as a failed login.
            int success = 1;
            if (result != null) {
                success = result.getSuccess();
            }
            if (success == 0) {
                // Initialised users go straight to the tabs and the login screen is finished;
                // others go to UserInfoActivity and the host stays on the back stack.
                if (MGlobal.instance().isInitUser()) {
                    MGlobal.instance().setDeviceId(SpUtils.get("deviceId", ""));
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TabsActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserInfoActivity.class);
                    intent.putExtra("enter_flag", 24);
                    startActivity(intent);
                }
            } else {
                // A null result gets the generic failure text, otherwise the SDK's own error
                // message is shown.
                MUtil.showToast(getActivity(), result != null ? result.getErrorMessage() : getString(R.string.login_fail));
            }
            // Runs after either branch, closing the dialog opened in OnClick.
            MUtil.hideLoadingDialog();
        }
    }
}
