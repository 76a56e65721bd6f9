/*
 * Lets a user set a new password after verification. The user name and code arrive as intent
 * extras, and the typed password must be 8 to 20 characters long. The request goes to the
 * presenter as a mobile or an email reset, depending on whether the name is all digits. The
 * presenter answers through the IResetPasswordView callbacks: failure codes are mapped to toasts,
 * while success shows a confirmation view. Two seconds after success, MHandler clears stored
 * preferences and returns to the login screen.
 */
package com.obvera.mh.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;

import com.obvera.mh.R;
import com.obvera.mh.presenter.impl.ResetPasswordPresenter;
import com.obvera.mh.presenter.interfaces.IResetPasswordPresenter;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.IResetPasswordView;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.mh.view.StateButton;

import java.lang.ref.WeakReference;

/**
 * 类描述：设置重置密码界面
 */
public class ResetPasswordActivity extends BaseActivity implements IResetPasswordView {

    private StateButton mPerformBtn;

    private EditText mEditPwdView;

    /**
     * Set by checkPassword and sent with the reset request.
     */
    private String mPwd;

    /**
     * Read from the extra_data extra; whether it is digits-only decides between a mobile and an
     * email reset.
     */
    private String mUserName;

    private String mCode;

    private IResetPasswordPresenter mResetPasswordPresenter;

    private MHandler mHandler;

    private static final int WHAT_SUCCESS = 0x01;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password_view;
    }

    @Override
    protected void initActivity() {
        mHandler = new MHandler(this);
        mResetPasswordPresenter = new ResetPasswordPresenter(this);
        getIntentData();
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {
        mEditPwdView = (EditText) findViewById(R.id.edit_pwd_view);
        mPerformBtn = (StateButton) findViewById(R.id.perform_btn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending WHAT_SUCCESS so that navigation does not happen after this screen is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        MUtil.resetLoadingDialog();
    }

    @Override
    protected void setViewListener() {
        mPerformBtn.setOnClickListener(this);
    }

    @Override
    public void OnClick(View v){
        int id = v.getId();
        switch (id) {
            case R.id.perform_btn:
                // checkPassword also stores the typed text in mPwd, so it must run before the
                // request is sent.
                if (checkPassword()) {
                    // The dialog stays up until a presenter callback hides it.
                    MUtil.showLoadingDialog(this, null);
                    //为TRUE表示是手机注册
                    if (TextUtils.isDigitsOnly(mUserName)) {
                        // A name made only of digits takes this mobile route; any other character,
                        // such as an @, sends it to the email route below.
                        mResetPasswordPresenter.resetPasswordByMobile(mUserName, mCode, mPwd);
                    } else {
                        mResetPasswordPresenter.resetPasswordByEmail(mUserName, mCode, mPwd);
                    }
                }
                break;
        }
    }

    @Override
    public void showResetPasswordSucceed() {
        MUtil.hideLoadingDialog();
        // The success layout is inflated only at this point.
        ViewStub viewStub = (ViewStub) findViewById(R.id.success_view_stub);
        viewStub.inflate();
        // Hides the back control so the user waits out the two-second success screen.
        backView.setVisibility(View.GONE);
        mHandler.sendEmptyMessageDelayed(WHAT_SUCCESS, 2000);
    }

    @Override
    public void showResetPasswordFailed(String error) {
        MUtil.hideLoadingDialog();
        // Unmatched codes, including an empty one, fall through to the generic failure toast.
        switch (error) {
            case "mobile_verify_code_error":
                MUtil.showLongToast(this, R.string.verify_error_verify_code);
                break;

            case "mobile_verify_code_expired":
                MUtil.showLongToast(this, R.string.verify_error_verify_code_expired);
                break;

            case "code_expired":
                MUtil.showLongToast(this, R.string.verify_error_verify_code);
                break;

            case  "email_not_exists":
                MUtil.showLongToast(this, R.string.verify_error_email_not_exists);
                break;

            case  "":
                MUtil.showLongToast(this, R.string.text_request_fail);
                break;

            default:
                MUtil.showLongToast(this, R.string.text_request_fail);
                break;
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mUserName = intent.getStringExtra("extra_data");
        mCode = intent.getStringExtra("verify_code");
    }

    private boolean checkPassword() {
        mPwd = mEditPwdView.getText().toString();
        // Empty input gets its own message. Otherwise the length must be 8 to 20 inclusive, so 7
        // or 21 characters fail while 8 or 20 pass.
        if (TextUtils.isEmpty(mPwd)) {
            MUtil.showLongToast(this, R.string.reset_pwd_empty);
        } else if (mPwd.length() < 8 || mPwd.length() > 20) {
            MUtil.showToast(this, R.string.register_error_psw_format);
        } else {
            return true;
        }
        return false;
    }

    private static class MHandler extends Handler {

        private final WeakReference<ResetPasswordActivity> mActivity;

        public MHandler(ResetPasswordActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ResetPasswordActivity activity = mActivity.get();
            // If the activity has been collected, the message is ignored.
            if (activity != null) {
                switch (msg.what) {
                    case WHAT_SUCCESS:
                        // Stored preferences are cleared before leaving, and CLEAR_TOP brings an
                        // existing login screen forward with the screens above it removed.
                        SpUtils.clearLocalSharedPreferences();
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(activity, LoginAndRegisterActivity.class);
                        activity.startActivity(intent);
                        break;
                }
            }
        }
    }
}
