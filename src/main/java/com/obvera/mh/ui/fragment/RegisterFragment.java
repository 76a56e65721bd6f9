/*
 * Handles the registration form. A click validates the account and password, requires the
 * agreement to be accepted in LoginAndRegisterActivity, then asks the server whether the account
 * already exists. Digits-only accounts are checked as mobile numbers through
 * CheckMobileExistsPresenter; anything else is first format-checked as an email off the main
 * thread and then sent to CheckEmailExistsPresenter. Both presenters report back through the view
 * callbacks, which share handleCheck, and a free account opens VerifyRegisterActivity with the
 * credentials.
 */
package com.obvera.mh.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obvera.mh.R;
import com.obvera.mh.presenter.impl.CheckEmailExistsPresenter;
import com.obvera.mh.presenter.impl.CheckMobileExistsPresenter;
import com.obvera.mh.presenter.interfaces.ICheckEmailExistsPresenter;
import com.obvera.mh.presenter.interfaces.ICheckMobileExistsPresenter;
import com.obvera.mh.ui.activity.LoginAndRegisterActivity;
import com.obvera.mh.ui.activity.VerifyRegisterActivity;
import com.obvera.mh.ui.base.BaseFragment;
import com.obvera.mh.ui.interfaces.ICheckEmailExistsView;
import com.obvera.mh.ui.interfaces.ICheckMobileExistsView;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.view.StateButton;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterFragment extends BaseFragment implements ICheckEmailExistsView, ICheckMobileExistsView {

    private StateButton mPerformBtn;
    private EditText mEditUserIdView;
    private EditText mEditPwdView;
    private ICheckMobileExistsPresenter mCheckMobileExistsPresenter;
    private ICheckEmailExistsPresenter mCheckEmailExistsPresenter;
    /**
     * Copied from the form by checkRegister and read later by the email check and by
     * goToVerifyRegisterActivity, so they hold the values from the last valid click.
     */
    private String mUserId;
    private String mUserPwd;
    private Dialog mDialog;
    private boolean mIsCheckEmailPass;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register_layout;
    }

    @Override
    protected void initView() {
        mEditUserIdView = (EditText) rootView.findViewById(R.id.edit_user_id_view);
        mEditPwdView = (EditText) rootView.findViewById(R.id.edit_pwd_view);
        mPerformBtn = (StateButton) rootView.findViewById(R.id.perform_btn);
    }

    @Override
    protected void setViewListener() {
        mPerformBtn.setOnClickListener(this);
    }

    @Override
    protected void initFragment() {
        mCheckMobileExistsPresenter = new CheckMobileExistsPresenter(this);
        mCheckEmailExistsPresenter = new CheckEmailExistsPresenter(this);
    }


    @Override
    protected void OnClick(View v) {
        switch (v.getId()) {
            case R.id.perform_btn:
                // checkRegister shows its own toast when it fails.
                if (checkRegister()) {
                    LoginAndRegisterActivity loginAndRegisterActivity = (LoginAndRegisterActivity) getActivity();
                    if (!loginAndRegisterActivity.isCheckUserAgreement()) {//用户没有同意useragreement弹框提示
                        showCheckAgreementDialog();
                        // Leaves the switch without registering; the user must accept the
                        // agreement and press again.
                        break;
                    }

                    // Opens the loading dialog, which every presenter callback and the
                    // invalid-email branch hide again.
                    performRegister();
                }
                break;

            case R.id.see_btn://知道了  弹框点击事件
                mDialog.cancel();
                break;
        }
    }

    @Override
    public void checkEmailExistsSuccess(boolean exist) {//检查邮箱是否已注册的回调
        // Both existence callbacks share one handler, so mobile and email accounts behave the same
        // after the check.
        handleCheck(exist);
    }

    @Override
    public void checkMobileExistsSuccess(boolean exist) {//检查手机号是否已注册的回调
        handleCheck(exist);
    }

    @Override
    public void checkEmailExistsFailed() {
        // A failed request only shows a toast; the user stays on the form and can press again.
        MUtil.hideLoadingDialog();
        MUtil.showToast(getContext(), R.string.text_request_fail);
    }

    @Override
    public void checkMobileExistsFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(getContext(), R.string.text_request_fail);
    }

    /**
     * 注册前检查邮箱、手机号、密码合法性
     */
    private boolean checkRegister() {
        mUserId = mEditUserIdView.getText().toString();
        mUserPwd = mEditPwdView.getText().toString();
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mUserPwd)) {
            MUtil.showToast(getContext(), R.string.register_error_account_psw_empty);
        } else if (TextUtils.isDigitsOnly(mUserId) && !MUtil.isMobileNO(mUserId)) {
            MUtil.showToast(getContext(), R.string.register_error_account_format);
        } else if (mUserPwd.length() < 8 || mUserPwd.length() > 20) {
            MUtil.showToast(getContext(), R.string.register_error_psw_format);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 检查邮箱、手机号和密码合法性通过，则请求验证手机号或邮箱是否被注册
     */
    public void performRegister() {
        MUtil.showLoadingDialog(getActivity(), null);
        // Same digits-only test as checkRegister, so a digits-only id reaching here has already
        // passed isMobileNO.
        if (TextUtils.isDigitsOnly(mUserId)) {
            mCheckMobileExistsPresenter.checkMobileExistsToServer(mUserId);
        } else {
            checkEmailAsyncTask();
        }
    }

    /**
     * 检查邮箱格式合法性
     */
    private void checkEmailAsyncTask() {
        // The email test runs on an io thread and its result is delivered on the main thread,
        // where the presenter call and the UI updates happen.
        Observable.create(sub -> {
            boolean emailLegal = MUtil.isEmail(mUserId);
            sub.onNext(emailLegal);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object -> {
                    // The value comes through as Object, so it is cast back to Boolean.
                    boolean emailLegal = (Boolean) object;
                    if (emailLegal) {//邮箱合法
                        mCheckEmailExistsPresenter.checkEmailExistsToServer(mUserId);
                    } else {
                        MUtil.hideLoadingDialog();
                        MUtil.showToast(getContext(), R.string.register_error_account_format);
                    }
                });
    }


    /**
     * 检查手机号或邮箱是否已注册的结果处理
     *
     * @param exist true=存在  false=不存在
     */
    private void handleCheck(boolean exist) {
        // Hidden before either outcome; goToVerifyRegisterActivity hides it again on the
        // free-account path.
        MUtil.hideLoadingDialog();
        if (exist) {//已存在不能注册
            MUtil.showToast(getContext(), R.string.text_account_exist);
        } else {
            goToVerifyRegisterActivity();
        }
    }

    /**
     * 账号未注册时，跳转到VerifyRegisterActivity
     */
    private void goToVerifyRegisterActivity() {
        MUtil.hideLoadingDialog();
        Intent intent = new Intent();
        // The credentials from the last valid click are passed on as extras, together with the
        // register entry flag.
        intent.putExtra("username", mUserId);
        intent.putExtra("password", mUserPwd);
        intent.putExtra("enter_flag", VerifyRegisterActivity.TYPE_REGISTER);
        intent.setClass(getActivity(), VerifyRegisterActivity.class);
        getActivity().startActivityForResult(intent, 70);//结果返回给LoginAndRegisterActivity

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
        // The button click reaches OnClick's see_btn case, which cancels mDialog.
        mDialog.findViewById(R.id.see_btn).setOnClickListener(this);
        mDialog.show();
    }

}
