/*
 * First step of password recovery. It takes an account id, decides whether it is a mobile number
 * or an email, asks the server whether the account exists, and if so opens VerifyRegisterActivity
 * in forget-password mode. Digits-only input is validated locally as a mobile number and sent
 * straight to CheckMobileExistsPresenter. Other input is checked with MUtil.isEmail on an io
 * thread through RxJava, and the result, delivered on the main thread, decides whether
 * CheckEmailExistsPresenter is called. mUserId is shared by the click handler, the Rx callbacks
 * and handleCheck.
 */
package com.obvera.mh.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obvera.mh.R;
import com.obvera.mh.presenter.impl.CheckEmailExistsPresenter;
import com.obvera.mh.presenter.impl.CheckMobileExistsPresenter;
import com.obvera.mh.presenter.interfaces.ICheckEmailExistsPresenter;
import com.obvera.mh.presenter.interfaces.ICheckMobileExistsPresenter;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.ICheckEmailExistsView;
import com.obvera.mh.ui.interfaces.ICheckMobileExistsView;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.view.StateButton;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetPasswordActivity extends BaseActivity implements ICheckEmailExistsView, ICheckMobileExistsView {

    private static final String TAG = ForgetPasswordActivity.class.getSimpleName();
    private EditText mEditUserIdView;
    private ICheckEmailExistsPresenter mCheckEmailExistsPresenter;
    private ICheckMobileExistsPresenter mCheckMobileExistsPresenter;
    private StateButton mNextStepBtn;
    private String mUserId;
    /**
     * Written in onNext and read in onCompleted. It holds the result of the latest email-format
     * check.
     */
    private boolean mIsCheckEmailPass;
    /**
     * Runs on the io scheduler. It emits whether the current mUserId looks like an email, then
     * completes.
     */
    private Observable.OnSubscribe mOnSubscribe = new Observable.OnSubscribe<Subscriber>() {
        @Override
        public void call(Subscriber subscriber) {
            boolean isEmail = MUtil.isEmail(mUserId);
            subscriber.onNext(isEmail);
            subscriber.onCompleted();
        }
    };
    /**
     * Receives on the main thread. onNext always precedes onCompleted here, so the flag is current
     * when it is read.
     */
    private Observer mSubscriber = new Observer<Boolean>() {
        @Override
        public void onCompleted() {
            // A valid email goes to the server check, and the loading dialog stays up until its
            // callback. Otherwise the dialog is hidden and a format error is shown.
            if (mIsCheckEmailPass) {
                mCheckEmailExistsPresenter.checkEmailExistsToServer(mUserId);
            } else {
                MUtil.hideLoadingDialog();
                MUtil.showToast(ForgetPasswordActivity.this, R.string.register_error_account_format);
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Boolean isPass) {
            mIsCheckEmailPass = isPass;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password_view;
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void setViewListener() {
        mNextStepBtn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        mEditUserIdView = (EditText) findViewById(R.id.edit_user_id_view);
        mNextStepBtn = (StateButton) findViewById(R.id.next_step_btn);
    }

    @Override
    protected void initActivity() {
        mCheckEmailExistsPresenter = new CheckEmailExistsPresenter(this);
        // Both presenters report back to this activity through the two view interfaces it
        // implements.
        mCheckMobileExistsPresenter = new CheckMobileExistsPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        super.onDestroy();
        MUtil.resetLoadingDialog();
    }

    //===================================================================
    // Events monitor methods
    //===================================================================

    @Override
    protected void OnClick(View v) {
        switch (v.getId()) {
        case R.id.next_step_btn:
                // checkUserId also loads the text into mUserId, which both branches and later
                // callbacks depend on.
                if (checkUserId()) {
                    // Digits-only input is handled as a mobile number and any other text as an
                    // email. Both branches show the loading dialog, which each outcome hides.
                    if (TextUtils.isDigitsOnly(mUserId)) {//mobile
                        MUtil.showLoadingDialog(this, null);
                        mCheckMobileExistsPresenter.checkMobileExistsToServer(mUserId);
                    } else {
                        MUtil.showLoadingDialog(this, null);
                        checkEmailAsyncTask();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void checkEmailExistsSuccess(boolean isExist) {
        // Email and mobile results share one handler, because the next step depends only on
        // whether the account exists.
        handleCheck(isExist);
    }

    @Override
    public void checkEmailExistsFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.text_request_fail);
    }

    @Override
    public void checkMobileExistsSuccess(boolean isExist) {
        handleCheck(isExist);
    }

    @Override
    public void checkMobileExistsFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.text_request_fail);
    }

    /**
     * Returns true for digits-only text that passes isMobileNO, or for any non-empty text
     * containing a non-digit; email format is checked later, off the main thread. Examples: "abc"
     * passes here, and a digits-only string that isMobileNO rejects fails with a toast.
     */
    private boolean checkUserId() {
        boolean isLegal = false;
        mUserId = mEditUserIdView.getText().toString();
        if (TextUtils.isEmpty(mUserId)) {
            MUtil.showToast(this, R.string.forget_pwd_error_account_empty);
        } else {
            if (TextUtils.isDigitsOnly(mUserId)) {//phone number
                if (!MUtil.isMobileNO(mUserId)) {// not a mobile number
                    MUtil.showToast(this, R.string.forget_pwd_error_mobile_format);
                } else {
                    isLegal = true;
                }
            } else {
                isLegal = true;
            }
        }
        return isLegal;
    }

    private void checkEmailAsyncTask() {
        Observable observable = Observable.create(mOnSubscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(mSubscriber);
    }

    /**
     * Hides the loading dialog. An existing account opens verification with the username and the
     * TYPE_FORGET_PWD flag; this screen stays in the back stack.
     */
    private void handleCheck(boolean accountExists) {
        MUtil.hideLoadingDialog();
        if (accountExists) {
            Intent intent = new Intent();
            intent.putExtra("username", mUserId);
            intent.putExtra("enter_flag", VerifyRegisterActivity.TYPE_FORGET_PWD);
            intent.setClass(this, VerifyRegisterActivity.class);
            startActivity(intent);
        } else {
            MUtil.showToast(this, R.string.verify_error_account_not_exists);
        }
    }
}
