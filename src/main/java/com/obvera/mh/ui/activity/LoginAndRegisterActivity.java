/*
 * Hosts the login and register pages as two tabs over a ViewPager, and handles the shared controls
 * below them: four social-login icons, the user agreement link and its checkbox. Each icon tap
 * builds a ThirdLoginApi for that platform. A successful sign-in comes back through one shared
 * listener, which saves the user data and then signs into a second SDK with credentials from the
 * same result. A successful result for request 70 is passed to the login page so it can log in
 * with the returned id and password. The agreement checkbox state is kept in a field that other
 * code reads through isCheckUserAgreement().
 */
package com.obvera.mh.ui.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.obvera.mh.R;
import com.obvera.mh.adapter.LoginAndRegisterAdapter;
import com.obvera.mh.http.ThirdLoginApi;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.fragment.LoginFragment;
import com.obvera.mh.ui.fragment.RegisterFragment;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginAndRegisterActivity extends BaseActivity {

    private TabLayout mTabView;

    private ViewPager mViewPager;

    private ImageView mWeiboView;

    private ImageView mWechatView;

    private ImageView mTwitterView;

    private ImageView mFacebookView;

    private TextView mUserAgreementView;

    private CheckBox mCheckBox;

    /**
     * Pages for the adapter; index 0 must stay the LoginFragment because onActivityResult casts
     * that entry.
     */
    private List<Fragment> mFragmentList;

    /**
     * Tab titles, matched to mFragmentList by index.
     */
    private List<String> mTitleList;

    /**
     * Set in getIntentData from the boolean extra_data extra; false when the extra is absent.
     */
    public boolean mIsSessionExpired;

    /**
     * Starts true, so the agreement counts as accepted until the checkbox is unchecked.
     */
    private boolean mIsCheckUserAgreement = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_and_register;
    }

    @Override
    protected void initActivity() {
        // The login page goes first and register second, matching the title order below and the
        // index 0 cast in onActivityResult.
        mFragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();
        mFragmentList.add(new LoginFragment());
        mFragmentList.add(new RegisterFragment());
        mTitleList.add(getString(R.string.login_tab));
        mTitleList.add(getString(R.string.register_tab));
        // The pager adapter is built from both lists, so they must be filled before this call.
        setupViewPager();
        getIntentData();
        setThirdLoginViewStatus();
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {
        mTabView = (TabLayout) findViewById(R.id.tab_view);
        mViewPager = (ViewPager) findViewById(R.id.pager_view);
        mWeiboView = (ImageView) findViewById(R.id.weibo_view);
        mWechatView = (ImageView) findViewById(R.id.wechat_view);
        mTwitterView = (ImageView) findViewById(R.id.twitter_view);
        mFacebookView = (ImageView) findViewById(R.id.facebook_view);
        mUserAgreementView = (TextView) findViewById(R.id.user_agreement_tv);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
    }

    @Override
    protected void setViewListener() {
        mWeiboView.setOnClickListener(this);
        mWechatView.setOnClickListener(this);
        mTwitterView.setOnClickListener(this);
        mFacebookView.setOnClickListener(this);
        mUserAgreementView.setOnClickListener(this);
        mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
    }

    @Override
    protected void OnClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.facebook_view:
                thirdLogin(Facebook.NAME);
                break;

            case R.id.twitter_view:
                thirdLogin(Twitter.NAME);
                break;

            case R.id.user_agreement_tv:
                goToWebActivity(getUserAgreementUrl());
                break;

            case R.id.wechat_view:
                thirdLogin(Wechat.NAME);
                break;

            case R.id.weibo_view:
                thirdLogin(SinaWeibo.NAME);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 70 is handled here; every result still reaches
        // the superclass below.
        if (requestCode == 70 && resultCode == RESULT_OK) {
            String userId = data.getStringExtra("user_id");
            String userPwd = data.getStringExtra("user_pwd");
            // Index 0 is the login page added in initActivity; it gets the returned id and
            // password and runs its normal login.
            LoginFragment loginFragment = (LoginFragment) mFragmentList.get(0);
            loginFragment.performLogin(userId, userPwd);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupViewPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LoginAndRegisterAdapter loginAndRegisterAdapter = new LoginAndRegisterAdapter(fragmentManager, mFragmentList, mTitleList);
        mViewPager.setAdapter(loginAndRegisterAdapter);
        // The tabs take their labels from the adapter, so their text comes from mTitleList.
        mTabView.setupWithViewPager(mViewPager);
    }

    private void getIntentData() {
        mIsSessionExpired = getIntent().getBooleanExtra("extra_data", false);
    }

    /** 第三方登录回调 */
    private ThirdLoginApi.OnLoginListener mOnLoginListener = new ThirdLoginApi.OnLoginListener() {
        // Records login way 3 (third party) and stores the returned user data with two empty
        // strings. It then logs into the RalvitraSDK with the zc_username and zc_password from the
        // same result.
        @Override
        public void onCompleteLogin(String resultString, LoginResult loginResult) {
            //登录方式：3-第三方登陆
            SpUtils.put("way_of_login", 3);
            MUtil.saveUserData(loginResult.data, "", "");
            if (loginResult != null && loginResult.data != null){
                String zcUserName = loginResult.data.zc_username;
                String zcPassword = loginResult.data.zc_password;
                RalvitraSDK.getInstance().userLogin(zcUserName, zcPassword, 16);
            }
        }
    };

    private void thirdLogin(String name) {
        // An empty platform name does nothing.
        if (!TextUtils.isEmpty(name)) {
            // A new ThirdLoginApi is built on each tap, but every one reports back to the same
            // mOnLoginListener.
            ThirdLoginApi thirdLoginApi = new ThirdLoginApi(this);
            thirdLoginApi.setPlatform(name);
            thirdLoginApi.setOnLoginListener(mOnLoginListener);
            thirdLoginApi.thirdRequest();
        }
    }

    /** 设置第三方登录隐藏的控件 */
    private void setThirdLoginViewStatus() {
        // Only the language part of the locale is compared, so any Chinese locale such as zh_TW
        // keeps the Weibo and WeChat icons, while an en_US device, for example, hides both.
        String language = getResources().getConfiguration().locale.getLanguage();
        if (!language.equals(Locale.CHINA.getLanguage())) {
            mWeiboView.setVisibility(View.GONE);
            mWechatView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps mIsCheckUserAgreement in step with the checkbox on every toggle.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = (buttonView, isChecked) -> mIsCheckUserAgreement = isChecked;

    private void goToWebActivity(String url) {
        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);
        // The page address travels under the extra_data key.
        intent.putExtra("extra_data", url);
        startActivity(intent);
    }

    private String getUserAgreementUrl() {
        // Uses the same language test as setThirdLoginViewStatus: any non-Chinese language gets
        // the alternate agreement page, and Chinese gets the default one.
        String language = getResources().getConfiguration().locale.getLanguage();
        if (!language.equals(Locale.CHINA.getLanguage())) {
            return "http://web.terms.example/use-terms/index-us.html";
        }
        return "http://web.terms.example/use-terms/index.html";
    }

    public boolean isCheckUserAgreement() {
        return mIsCheckUserAgreement;
    }
}
