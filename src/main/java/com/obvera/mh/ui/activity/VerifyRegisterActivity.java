/*
 * A screen that verifies a verification code, either to register an account or to reset a
 * forgotten password. It reads the user id, password and mode from the launching intent, shows the
 * id, and treats a digits-only id as a phone number and any other id as an email. Each button
 * click shows the loading dialog and calls a presenter, and every presenter callback below hides
 * it again. Registration success shows an inflated stub view and finishes with a result after a
 * delay through the handler. Reset success opens ResetPasswordActivity, and a 60 second timer
 * keeps resend disabled after each sent code.
 */
package com.obvera.mh.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.presenter.impl.CheckCodePresenter;
import com.obvera.mh.presenter.impl.RegisterPresenter;
import com.obvera.mh.presenter.impl.SendVerifyCodePresenter;
import com.obvera.mh.presenter.interfaces.ICheckCodePresenter;
import com.obvera.mh.presenter.interfaces.IRegisterPresenter;
import com.obvera.mh.presenter.interfaces.ISendVerifyCodePresenter;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.ICheckCodeView;
import com.obvera.mh.ui.interfaces.IRegisterView;
import com.obvera.mh.ui.interfaces.ISendVerifyCodeView;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.view.StateButton;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class VerifyRegisterActivity extends BaseActivity implements ISendVerifyCodeView, IRegisterView, ICheckCodeView {
    private static final String TAG = VerifyRegisterActivity.class.getSimpleName();

    /**
     * Compared against the "enter_flag" intent extra; when that extra is absent it reads as 0,
     * which selects registration.
     */
    public static int TYPE_REGISTER = 0;
    public static int TYPE_FORGET_PWD = 1;

    /**
     * Sent to the presenters as the code purpose; getIntentData picks one from mType.
     */
    private static final String CODE_TYPE_REGISTER = "regist";
    private static final String CODE_TYPE_RESET_PASS = "reset_pass";

    /**
     * The resend lockout is 60,000 ms, counted down in 1,000 ms ticks.
     */
    private static final int COUNTDOWN_TIME = 60 * 1000;
    private static final int COUNTDOWN_INTERVAL = 1000;
    /**
     * The message code the handler acts on to return the result and finish after registration
     * succeeds.
     */
    private static final int WHAT_SUCCESS = 1;

    private ISendVerifyCodePresenter mSendVerifyCodePresenter;
    private IRegisterPresenter mRegisterPresenter;
    private ICheckCodePresenter mCheckCodePresenter;

    private MHandler mHandler;
    private CountDownTimer mCountDownTimer;

    /**
     * mCode is refilled by checkCode on each submit, and mCodeType stays null when enter_flag is
     * neither 0 nor 1.
     */
    private String mUserId, mUserPwd, mCode, mCodeType;

    private TextView mAccountView;
    private EditText mEditCodeView;
    private TextView mCountdownView;
    private StateButton mResendBtn;
    private StateButton mPerformBtn;

    private int mType;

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
        // Cancelling the timer stops further ticks writing to the views, and clearing the handler
        // drops a pending WHAT_SUCCESS so setResult and finish do not run after destroy.
        cancelTimer();
        mHandler.removeCallbacksAndMessages(null);
        MUtil.resetLoadingDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_register_view;
    }

    @Override
    protected void initActivity() {
        mSendVerifyCodePresenter = new SendVerifyCodePresenter(this);
        mRegisterPresenter = new RegisterPresenter(this);
        mCheckCodePresenter = new CheckCodePresenter(this);
        // The handler is created here because onDestroy calls removeCallbacksAndMessages on it
        // without a null check.
        mHandler = new MHandler(this);
        // This has to run before setAccount, because setAccount reads mUserId.
        getIntentData();
        setAccount();
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {
        mAccountView = (TextView) findViewById(R.id.tv_account);
        mEditCodeView = (EditText) findViewById(R.id.et_code);
        mCountdownView = (TextView) findViewById(R.id.conuntdown_view);
        mResendBtn = (StateButton) findViewById(R.id.resend_btn);
        mPerformBtn = (StateButton) findViewById(R.id.perform_btn);
    }

    @Override
    protected void setViewListener() {
        mResendBtn.setOnClickListener(this);
        mPerformBtn.setOnClickListener(this);
    }

    @Override
    protected void OnClick(View v) {
        switch (v.getId()) {
            case R.id.resend_btn:
                // After the first tap the button label switches to the resend text.
                mResendBtn.setText(R.string.text_resend);
                sendVerifyCode();
                break;
            case R.id.perform_btn:
                // checkCode stores the typed code in mCode and rejects empty input with a toast,
                // so the loading dialog and request happen only for non-empty input.
                if (checkCode()) {
                    MUtil.showLoadingDialog(this, null);
                    if (mType == TYPE_REGISTER) {
                        if (TextUtils.isDigitsOnly(mUserId)) {
                            // 注册，手机号
                            mRegisterPresenter.registerWithMobileCodeToServer(mUserId, mUserPwd, mCode);
                        } else {
                            // 注册，邮箱
                            mRegisterPresenter.registerWithEmailCodeToServer(mUserId, mUserPwd, mCode);
                        }
                    } else if (mType == TYPE_FORGET_PWD) {
                        if (TextUtils.isDigitsOnly(mUserId)) {
                            // 忘记密码，手机号
                            mCheckCodePresenter.checkMobileCode(mUserId, mCode, mCodeType);
                        } else {
                            // 忘记密码，邮箱
                            mCheckCodePresenter.checkEmailCode(mUserId, mCode, mCodeType);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    // --ISendVerifyCodeView
    @Override
    public void showSendMobileCodeSucceed() {
        // Resend stays disabled until the timer's onFinish enables it again.
        mResendBtn.setEnabled(false);
        startTimer();
        // 刷掉LoadingDialog
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, getString(R.string.verify_send_verify_complete));
    }

    @Override
    public void showSendMobileCodeFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, getString(R.string.verify_send_verify_fail));
    }

    @Override
    public void showSendEmailCodeSucceed() {
        mResendBtn.setEnabled(false);
        startTimer();
        // 刷掉LoadingDialog
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, getString(R.string.verify_send_verify_complete));
    }

    @Override
    public void showSendEmailCodeFailed(String error) {
        MUtil.hideLoadingDialog();
        // Only the "email_exists" code gets its own message, and every other code gets the generic
        // send failure toast.
        if (error.equals("email_exists")) {
            MUtil.showToast(this, R.string.verify_error_email_existed);
        } else {
            MUtil.showToast(this, getString(R.string.verify_send_verify_fail));
        }
    }

    // --IRegisterView
    @Override
    public void showRegisterSucceed() {
        // Clears the init-user flag on the MGlobal singleton before the success view is shown.
        MGlobal.instance().setIsInitUser(false);
        MUtil.hideLoadingDialog();
        ViewStub viewStub = (ViewStub) findViewById(R.id.register_success_view_stub);
        viewStub.inflate();
        // The 2000 ms delay keeps the inflated success view visible before MHandler returns the
        // result and finishes.
        mHandler.sendEmptyMessageDelayed(WHAT_SUCCESS, 2000);
    }

    @Override
    public void showRegisterFailed(String error) {
        MUtil.hideLoadingDialog();
        // Several server codes share a message, and any unlisted code falls to the
        // create-user-failed toast.
        switch (error) {
            case "mobile_exists":
                MUtil.showLongToast(this, R.string.verify_error_mobile_existed);
                break;
            case "create_user_error":
                MUtil.showLongToast(this, R.string.verify_error_create_user_failed);
                break;
            case "create_zcuser_error":
                MUtil.showLongToast(this, R.string.verify_error_create_user_failed);
                break;
            case "mobile_verify_code_error":
                MUtil.showLongToast(this, R.string.verify_error_verify_code);
                break;
            case "mobile_verify_code_expired":
                MUtil.showLongToast(this, R.string.verify_error_verify_code_expired);
                break;
            case "email_exists":
                MUtil.showLongToast(this, R.string.verify_error_email_existed);
                break;
            case "email_verify_code_error":
                MUtil.showLongToast(this, R.string.verify_error_verify_code);
                break;
            case "email_verify_code_expired":
                MUtil.showLongToast(this, R.string.verify_error_verify_code_expired);
                break;
            default:
                MUtil.showLongToast(this, R.string.verify_error_create_user_failed);
                break;
        }
    }

    // --ICheckCodeView
    @Override
    public void showCheckCodeSucceed() {
        MUtil.hideLoadingDialog();
        Intent intent = new Intent();
        // ResetPasswordActivity receives the id and the checked code under these keys, and this
        // activity is not finished, so it stays under the new screen.
        intent.putExtra("extra_data", mUserId);
        intent.putExtra("verify_code", mCode);
        // 跳转至重置密码
        intent.setClass(this, ResetPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void showCheckCodeFailed(String error) {
        MUtil.hideLoadingDialog();
        // An empty error shows the generic request failure toast, and unlisted non-empty codes
        // show no toast at all.
        switch (error) {
            case "mobile_verify_code_error":
                MUtil.showLongToast(this, R.string.verify_error_verify_code);
                break;
            case "mobile_verify_code_expired":
                MUtil.showLongToast(this, R.string.verify_error_verify_code_expired);
                break;
            case "email_verify_code_error":
                MUtil.showLongToast(this, R.string.verify_error_verify_code);
                break;
            case "email_verify_code_expired":
                MUtil.showLongToast(this, R.string.verify_error_verify_code_expired);
                break;
            case "":
                MUtil.showLongToast(this, R.string.text_request_fail);
                break;
        }
    }

    /**
     * Static with a weak reference, so a queued message does not hold the activity, and a message
     * that arrives after the activity is gone is ignored.
     */
    private static class MHandler extends Handler {

        private final WeakReference<VerifyRegisterActivity> mActivity;

        public MHandler(VerifyRegisterActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VerifyRegisterActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case WHAT_SUCCESS:
                        Intent intent = new Intent();
                        // Returns the registered credentials to the caller with RESULT_OK under
                        // "user_id" and "user_pwd".
                        intent.putExtra("user_id", activity.mUserId);
                        intent.putExtra("user_pwd", activity.mUserPwd);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                        break;
                }
            }
        }
    }

    /**
     * 初始化数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // Reads the "username", "password" and "enter_flag" extras from the launching intent.
        mUserId = intent.getStringExtra("username");
        mUserPwd = intent.getStringExtra("password");
        mType = intent.getIntExtra("enter_flag", 0);
        if (mType == TYPE_REGISTER)
            mCodeType = CODE_TYPE_REGISTER;
        else if (mType == TYPE_FORGET_PWD)
            mCodeType = CODE_TYPE_RESET_PASS;
    }

    /**
     * 显示账号
     */
    private void setAccount() {
        // Phone ids get a leading space, a space after the third digit, then one after every four
        // digits; "12345678901" becomes " 123 4567 8901 ", with spaces added at i = 2, 6 and 10.
        if (TextUtils.isDigitsOnly(mUserId)) {
            String showNumber = " ";
            for (int i = 0; i < mUserId.length(); i++) {
                showNumber += mUserId.substring(i, i + 1);
                // 第3位后加一空格
                if (i == 2) {
                    showNumber += " ";
                }
                // 后面每四位加一空格
                if (i > 3 && (i + 1 - 3) % 4 == 0) {
                    showNumber += " ";
                }
            }
            mAccountView.setText(showNumber);
        } else {
            mAccountView.setText(mUserId);
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // 显示LoadingDialog
        MUtil.showLoadingDialog(this, null);
        // The id is split into phone and email paths by the same digits-only rule as OnClick.
        if (TextUtils.isDigitsOnly(mUserId)) {
            mSendVerifyCodePresenter.sendMobileCodeToServer(mUserId, mCodeType);
        } else {
            mSendVerifyCodePresenter.sendEmailCodeToServer(mUserId, mCodeType);
        }
    }

    /**
     * 开启计时器
     */
    private void startTimer() {
        // Any running timer is cancelled first, so two timers never update the countdown view at
        // once.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(COUNTDOWN_TIME, COUNTDOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time, so 45,300 ms left shows as 45
                // seconds.
                long countdownSecond = millisUntilFinished / COUNTDOWN_INTERVAL;

                mCountdownView.setText(String.format(getString(R.string.verify_resend_countdown), countdownSecond));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, resend is enabled again and the countdown text is
                // cleared.
                mResendBtn.setEnabled(true);
                mCountdownView.setText("");
            }
        };
        mCountDownTimer.start();
    }

    /**
     * 销毁计时器
     */
    private void cancelTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * 获取验证码
     */
    private boolean checkCode() {
        boolean pass = true;
        // The text is stored without trimming, so input made of spaces passes the empty check.
        mCode = mEditCodeView.getText().toString();
        if (mCode.equals("")) {
            pass = false;
            MUtil.showToast(this, getString(R.string.verify_code_empty));
        }
        return pass;
    }
}
