/*
 * Shows one article in a WebView with back, share and collect buttons. When opened with from_page
 * 32, it instead shows a bare page for a URL passed in the intent. initActivity reads the intent,
 * loads the page and sets up the buttons in that order, since setData and setView depend on the
 * mFromPage, mUrl and article values read first. Collect clicks go to ArticleDetailPresenter or
 * UncollectPresenter according to the article's collect flag. Their callbacks update the flag, the
 * icon, mIsUncollect and a pending result code. On leaving, back() turns these into an activity
 * result for pages 16 and 17 and posts a refresh event when the collect state changed.
 */
package com.obvera.mh.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obvera.mh.R;
import com.obvera.mh.http.ShareApi;
import com.obvera.mh.model.ArticleParcelable;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.presenter.impl.ArticleDetailPresenter;
import com.obvera.mh.presenter.impl.UncollectPresenter;
import com.obvera.mh.presenter.interfaces.IArticleDetailPresenter;
import com.obvera.mh.presenter.interfaces.IUncollectPresenter;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.IArticleDetailView;
import com.obvera.mh.ui.interfaces.IUncollectView;
import com.obvera.mh.util.MUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ArticleDetailsActivity extends BaseActivity implements IArticleDetailView, IUncollectView {
    private static final String TAG = ArticleDetailsActivity.class.getSimpleName();

    private WebView mWebView;
    private WebSettings mWebSettings;
    /**
     * Every certificate error shows a dialog whose two buttons both call handler.cancel, so that
     * page does not load whichever button is pressed.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ArticleDetailsActivity.this);

            builder.setMessage("error ssl cert invalid");
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    };
    private IArticleDetailPresenter mArticleDetailPresenter;
    private IUncollectPresenter mUncollectPresenter;
    private ArticleParcelable mArticleParcelable;

    private ImageView mBackBtn, mShareBtn, mCollectBtn;
    // 当前是否是未收藏状态
    private boolean mIsUncollect, mOriginIsUncollect;
    // 当前ArticleActivity是通过哪个页面进入的
    private int mFromPage;
    // ResultCode
    private int mResultCode;
    // 分享dialog相关
    private View mWechatView, mWechatMomentView, mSinaView, mTwitterView, mFacebookView, mCloseView;
    private Dialog mDialog;
    /**
     * The page address: taken from the intent for page 32, otherwise built in setData from the
     * article id.
     */
    private String mUrl;
    /**
     * True only for a Chinese device language; it selects the share layout whose WeChat, Moments
     * and Weibo entries get listeners.
     */
    private boolean mIsShowCompleteShareItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_details_view;
    }

    @Override
    protected void initActivity() {
        // Both presenters call back into this activity through IArticleDetailView and
        // IUncollectView.
        mArticleDetailPresenter = new ArticleDetailPresenter(this);
        mUncollectPresenter = new UncollectPresenter(this);

        // Order matters: setData needs mFromPage and mUrl, and setView needs the article read
        // here.
        getIntentData();
        setData();
        setView();


        initIsShowCompleteItem();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page and session analytics, paired with the end calls in onPause.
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
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mShareBtn = (ImageView) findViewById(R.id.share_btn);
        mCollectBtn = (ImageView) findViewById(R.id.collect_btn);

        mWebView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void setViewListener() {
        mBackBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);

        // The custom client handles SSL errors for every page loaded in this WebView.
        mWebView.setWebViewClient(mWebViewClient);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_btn:
                // Page 32 hides this button in setView, so mArticleParcelable, which is null
                // there, is never read on this path.
                MUtil.showLoadingDialog(this, null);
                // An IsMyCollect of 0 means not collected, so a click collects; any other value
                // uncollects.
                if (mArticleParcelable.getIsMyCollect() == 0) {
                    mArticleDetailPresenter.collectArticleToServer(mArticleParcelable.getId());
                } else {
                    mUncollectPresenter.uncollectArticleToServer(mArticleParcelable.getId());
                }
                break;
            case R.id.back_btn:
                back();
                break;
            case R.id.share_btn:
                showShareDialog();
                break;
            case R.id.close_view:
                mDialog.cancel();
                break;
            // 分享到facebook
            case R.id.facebook_contain_view:
                // Every platform gets the title, the page address and the remote image URL; no
                // local image path is passed.
                ShareApi.shareToThird(Facebook.NAME, this, mArticleParcelable.getTitle(), mUrl, mArticleParcelable.getImageUrl(), null);
                mDialog.cancel();
                break;
            // 分享到twitter
            case R.id.twitter_contain_view:
                ShareApi.shareToThird(Twitter.NAME, this, mArticleParcelable.getTitle(), mUrl, mArticleParcelable.getImageUrl(), null);
                mDialog.cancel();
                break;
            // 分享到微博
            case R.id.sina_contain_view:
                ShareApi.shareToThird(SinaWeibo.NAME, this, mArticleParcelable.getTitle(), mUrl, mArticleParcelable.getImageUrl(), null);
                mDialog.cancel();
                break;
            // 分享到微信
            case R.id.wechat_contain_view:
                ShareApi.shareToThird(Wechat.NAME, this, mArticleParcelable.getTitle(), mUrl, mArticleParcelable.getImageUrl(), null);
                mDialog.cancel();
                break;
            // 分享到微信朋友圈
            case R.id.wecaht_moment_contain_view:
                ShareApi.shareToThird(WechatMoments.NAME, this, mArticleParcelable.getTitle(), mUrl, mArticleParcelable.getImageUrl(), null);
                mDialog.cancel();
                break;
            default:
                break;
        }
    }

    @Override
    public void showCollectArticleSucceed() {
        MUtil.hideLoadingDialog();
        // 18 marks a collect and 19 an uncollect; back() hands the latest one to a caller from
        // page 16.
        mResultCode = 18;
        // Keeping the parcelable's flag in step means the next click sends the opposite request.
        mArticleParcelable.setIsMyCollect(1);
        MUtil.showToast(this, R.string.sleep_info_details_collect_success);
        mCollectBtn.setImageResource(R.drawable.btn_collect_select);
        mIsUncollect = false;
    }

    @Override
    public void showCollectArticleFailed() {
        MUtil.hideLoadingDialog();
        // On failure the flag, the icon and mIsUncollect stay unchanged.
        MUtil.showToast(this, R.string.sleep_info_details_collect_fail);
    }

    @Override
    public void showUncollectArticleSucceed() {
        MUtil.hideLoadingDialog();
        mResultCode = 19;
        mArticleParcelable.setIsMyCollect(0);
        MUtil.showToast(this, R.string.sleep_info_details_uncollect_success);
        mCollectBtn.setImageResource(R.drawable.btn_collect_normal);
        mIsUncollect = true;
    }

    @Override
    public void showUncollectArticleFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.sleep_info_details_uncollect_fail);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it goes through back() and its result logic instead of the
        // default finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setData() {
        mWebSettings = mWebView.getSettings();
        // JavaScript is on and caching is off, so each open fetches the article page fresh.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 页面32直接使用传入的url
        if (mFromPage != 32) {
            // Every other page builds the address from the article id; page 32 already set mUrl in
            // getIntentData.
            mUrl = "http://web.cn.sleepapp.example/article/index.html?article_id=" + mArticleParcelable.getId();
        }

        mWebView.loadUrl(mUrl);
    }

    /**
     * 显示分享框Dialog
     */
    private void showShareDialog() {
        // A new dialog is built on each call and replaces mDialog, so the close and share cases
        // act on the latest one.
        mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
        mDialog.setContentView(mIsShowCompleteShareItem ? R.layout.dialog_share : R.layout.dialog_share_en);
        mDialog.setCanceledOnTouchOutside(false);

        mWechatView = mDialog.findViewById(R.id.wechat_contain_view);
        mWechatMomentView = mDialog.findViewById(R.id.wecaht_moment_contain_view);
        mSinaView = mDialog.findViewById(R.id.sina_contain_view);
        mTwitterView = mDialog.findViewById(R.id.twitter_contain_view);
        mFacebookView = mDialog.findViewById(R.id.facebook_contain_view);
        mCloseView = mDialog.findViewById(R.id.close_view);

        if (mIsShowCompleteShareItem) {// 完整的中文
            mWechatView.setOnClickListener(this);
            mWechatMomentView.setOnClickListener(this);
            mSinaView.setOnClickListener(this);
        }

        // 包括中文和英文都拥有的Twitter,Fackbook
        mTwitterView.setOnClickListener(this);
        mFacebookView.setOnClickListener(this);

        mCloseView.setOnClickListener(this);

        mDialog.show();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which takes the article branch.
        mFromPage = intent.getIntExtra("from_page", 0);
        if (mFromPage == 32) {
            mUrl = intent.getStringExtra("extra_data");
        } else {
            // Every page but 32 must pass the article here, since its collect flag is read right
            // away.
            mArticleParcelable = intent.getParcelableExtra("extra_data");
            // 初始化originIsUncollect
            mIsUncollect = mOriginIsUncollect = mArticleParcelable.getIsMyCollect() == 0 ? true : false;
        }
    }

    private void setView() {
        // Null only for page 32, where the icon does not matter because the button is hidden
        // below.
        if (mArticleParcelable != null) {
            if (mArticleParcelable.getIsMyCollect() == 0) {
                mCollectBtn.setImageResource(R.drawable.btn_collect_normal);
            } else {
                mCollectBtn.setImageResource(R.drawable.btn_collect_select);
            }
        }

        if (mFromPage == 32) {
            mBackBtn.setVisibility(View.GONE);
            mShareBtn.setVisibility(View.GONE);
            mCollectBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 点击Back键时回传一个resultCode
     */
    private void back() {
        // From page 16, a result is sent only if the state ends different from the start and a
        // request succeeded. For example, collecting and then uncollecting restores the start
        // state and sends no result.
        if (mFromPage == 16) {
            if (mOriginIsUncollect != mIsUncollect && mResultCode > 0) {
                setResult(mResultCode);
            }
        } else if (mFromPage == 17) {
            if (mIsUncollect) {// 当且仅当当前为未收藏状态时，返回resultCode
                // 9 is sent whenever the article ends uncollected, whatever its starting state.
                setResult(9);
            }
        }

        // Page 32 never changes either flag, which both stay false, so it posts nothing; other
        // pages post only when the collect state changed.
        if (mOriginIsUncollect != mIsUncollect) {
            EventBus.getDefault().post(new MessageEvent("message_refresh_article"));
        }

        finish();
    }

    /**
     * 初始化微信分享是否显示完整（即是否显示微信分享）
     */
    private void initIsShowCompleteItem() {
        // Locale.CHINA's language is zh, so any Chinese locale enables the full share layout;
        // every other language keeps the false default.
        String lang = getResources().getConfiguration().locale.getLanguage();
        if (lang.equals(Locale.CHINA.getLanguage())) {
            mIsShowCompleteShareItem = true;
        }
    }

}
