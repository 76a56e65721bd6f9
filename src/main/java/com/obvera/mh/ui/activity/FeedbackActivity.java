/*
 * Collects feedback text and a contact, then submits them through FeedbackPresenter, which answers
 * through the IFeedbackView callbacks here. A loading dialog is shown before submitting and hidden
 * in both callbacks. Only success closes the screen. Page start and end are reported to
 * MobclickAgent on resume and pause.
 */
package com.obvera.mh.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.obvera.mh.R;
import com.obvera.mh.presenter.impl.FeedbackPresenter;
import com.obvera.mh.presenter.interfaces.IFeedbackPresenter;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.IFeedbackView;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.view.StateButton;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends BaseActivity implements IFeedbackView
{

    /**
     * Debug Tag
     */
    private static final String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * The widget
     */
    private EditText mEditContentView;
    private EditText mEditContactView;
    private StateButton mSubmitBtn;

    /**
     * Variable
     */
    private String mContent;
    private String mContact;

    /**
     * Presenter
     */
    private IFeedbackPresenter mFeedbackPresenter;


    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_feedback_view;
    }

    @Override
    protected void initActivity()
    {
        // The presenter receives this view, so its results come back to showAddFeedbackSucceed and
        // showAddFeedbackFailed.
        mFeedbackPresenter = new FeedbackPresenter(this);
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
    protected void onDestroy()
    {
        super.onDestroy();

        // Resets MUtil's loading dialog when this screen goes away, since it was shown with this
        // activity as its context.
        MUtil.resetLoadingDialog();
    }

    @Override
    protected String getTitleName()
    {
        return getString(R.string.feedback_title);
    }

    @Override
    protected void initView()
    {
        mEditContentView = (EditText) findViewById(R.id.edit_content_view);
        mEditContactView = (EditText) findViewById(R.id.edit_contact_view);
        mSubmitBtn = (StateButton) findViewById(R.id.submit_btn);
    }

    @Override
    protected void setViewListener()
    {
        // The activity itself is the listener; clicks reach OnClick below.
        mSubmitBtn.setOnClickListener(this);
    }

    //===================================================================
    // Events monitor methods
    //===================================================================

    @Override
    protected void OnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.submit_btn:
                mContent = mEditContentView.getText().toString();
                mContact = mEditContactView.getText().toString();

                // Both fields are required. The text is not trimmed, so input made only of spaces
                // counts as filled.
                if (mContent.isEmpty() || mContact.isEmpty()) {
                    MUtil.showToast(FeedbackActivity.this, R.string.feedback_content_empty_toast);
                } else {
                    //commit data to server
                    MUtil.showLoadingDialog(FeedbackActivity.this, null);
                    // The loading dialog stays up until one of the two callbacks below hides it.
                    mFeedbackPresenter.addFeedbackToServer(mContent, mContact);
                }
                break;
        }
    }

    @Override
    public void showAddFeedbackSucceed()
    {
        MUtil.hideLoadingDialog();
        MUtil.showToast(FeedbackActivity.this, R.string.feedback_submit_success);
        // Only success closes the screen. On failure it stays open with the typed text intact, so
        // the user can retry.
        finish();
    }

    @Override
    public void showAddFeedbackFailed()
    {
        MUtil.hideLoadingDialog();
        MUtil.showToast(FeedbackActivity.this, R.string.feedback_submit_fail);
    }
}
