/*
 * Shows the about screen: a fixed version label, a share dialog, a link to the app's market
 * listing, a server version check and a hidden switch between the CN and JP services. Every click,
 * including those inside the share dialog, goes through OnClick, because the activity registers
 * itself as the listener on each view. The version check runs through GetVersionPresenter, which
 * calls back showGetVersionSucceed or showGetVersionFailed. A newer version leads to a
 * confirmation dialog that starts DownloadAPKService with the version kept in mVersion. The
 * service choice is stored under the preference key "is_cn_service" and read back on each start.
 */
package com.obvera.mh.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obvera.mh.R;
import com.obvera.mh.http.ShareApi;
import com.obvera.mh.presenter.impl.GetVersionPresenter;
import com.obvera.mh.presenter.interfaces.IGetVersionPresenter;
import com.obvera.mh.service.DownloadAPKService;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.IGetVersionView;
import com.obvera.mh.util.FileUtils;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class AboutActivity extends BaseActivity implements IGetVersionView {
    private static final String TAG = AboutActivity.class.getSimpleName();

    private TextView mVersionView;
    private View mShareItemView, mScoreItemView, mVersionItemView, mServiceItemView;
    private View mIconView;
    private IGetVersionPresenter mGetVersionPresenter;
    private String mVersion;
    private Dialog mDialog;
    /**
     * Views inside the share dialog; they are looked up again each time showShareDialog builds a
     * new dialog.
     */
    private View mWechatView, mWechatMomentView, mSinaView, mTwitterView, mFacebookView, mCloseView;
    /**
     * True only when the device language is Chinese; it selects the share layout whose WeChat,
     * Moments and Weibo entries get listeners.
     */
    private boolean mIsShowCompleteShareItem;
    /**
     * Counts taps on the app icon; the service switch row appears on the fifth tap.
     */
    private int mIconClickCount;
    private TextView mServiceNameView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_view;
    }

    @Override
    protected void initActivity() {
        // 设置版本V
        mVersionView.setText("V2.3.1");

        // The presenter reports back to this activity through IGetVersionView. The label and
        // service name set here need initView to have bound their views first.
        mGetVersionPresenter = new GetVersionPresenter(this);

        // Must run before the share dialog can be opened, since showShareDialog reads the flag it
        // sets.
        initIsShowCompleteItem();


        // 初始化服务器设置
        setServiceItemView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page and session analytics; each start call here is paired with the end calls in
        // onPause.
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
        return getString(R.string.about_title);
    }

    @Override
    protected void initView() {
        mShareItemView = findViewById(R.id.share_item_view);
        mScoreItemView = findViewById(R.id.score_item_view);
        mVersionItemView = findViewById(R.id.version_check_item_view);
        mVersionView = (TextView) findViewById(R.id.version_view);
        mServiceNameView = (TextView) findViewById(R.id.service_name_view);
        mServiceItemView = findViewById(R.id.service_switch_item_view);
        mIconView = findViewById(R.id.icon_view);
    }

    @Override
    protected void setViewListener() {
        mShareItemView.setOnClickListener(this);
        mScoreItemView.setOnClickListener(this);
        mVersionItemView.setOnClickListener(this);
        mServiceItemView.setOnClickListener(this);
        mIconView.setOnClickListener(this);
    }

    @Override
    protected void OnClick(View v) {
        switch (v.getId()) {
            // 分享给他人
            case R.id.share_item_view:
                showShareDialog();
                break;
            // 为我们评分
            case R.id.score_item_view:
                scoreApp();
                break;
            // 检查新版本
            case R.id.version_check_item_view:
                // The loading dialog stays up until one of the presenter callbacks hides it.
                MUtil.showLoadingDialog(this, null);
                mGetVersionPresenter.getVersionToServer();
                break;
            // 服务器切换
            case R.id.service_switch_item_view:
                // Flips the stored choice. With no stored value, the default false counts as JP,
                // so the first tap switches to CN.
                boolean isCNService = SpUtils.get("is_cn_service", false);
                if (!isCNService) {
                    isCNService = true;
                } else {
                    isCNService = false;
                }
                SpUtils.put("is_cn_service", isCNService);
                mServiceNameView.setText(isCNService ? "Service：CN" : "Service：JP");
                break;
            // 显示服务器切换开关
            case R.id.icon_view:
                mIconClickCount++;
                // The check uses ==, so the row is shown once, on the fifth tap; later taps only
                // keep raising the counter.
                if (mIconClickCount == 5) {
                    mServiceItemView.setVisibility(View.VISIBLE);
                }
                break;
            // 关闭分享
            case R.id.close_view:
                // The close and platform cases only come from views inside mDialog, so mDialog has
                // been set by the time they run.
                mDialog.cancel();
                break;
            // 分享到facebook
            case R.id.facebook_contain_view:
                // Facebook, Twitter and Weibo receive the share text plus the path of a local copy
                // of the launcher icon from getShareIcon; the two WeChat targets get text only.
                ShareApi.shareToThird(Facebook.NAME, this, getString(R.string.share_app_by_google), "", null, getShareIcon());
                mDialog.cancel();
                break;
            // 分享到twitter
            case R.id.twitter_contain_view:
                ShareApi.shareToThird(Twitter.NAME, this, getString(R.string.share_app_by_google), "", null, getShareIcon());
                mDialog.cancel();
                break;
            // 分享到微博
            case R.id.sina_contain_view:
                ShareApi.shareToThird(SinaWeibo.NAME, this, getString(R.string.share_app_by_360), "", null, getShareIcon());
                mDialog.cancel();
                break;
            // 分享到微信
            case R.id.wechat_contain_view:
                ShareApi.shareToThird(Wechat.NAME, this, getString(R.string.share_app_by_360), null, null, null);
                mDialog.cancel();
                break;
            // 分享到微信朋友圈
            case R.id.wecaht_moment_contain_view:
                ShareApi.shareToThird(WechatMoments.NAME, this, getString(R.string.share_app_by_360), null, null, null);
                mDialog.cancel();
                break;
        }
    }

    @Override
    public void showGetVersionSucceed(String versionFromServer) {
        MUtil.hideLoadingDialog();
        // 服务器端版本号变为数值
        int versionFromServerNumber = Integer.parseInt(versionFromServer.replace(".", ""));

        // 当前版本号，截取前面的版本号
        int currentVersionNumber = Integer.parseInt("2.3.1".substring(0, 5).replace(".", ""));

        if (versionFromServerNumber > currentVersionNumber) {
            // Kept for mConfirmUpdateClickListener, which passes it on to the download service.
            mVersion = versionFromServer;
            showFindNewVersionDialog();
        } else {
            MUtil.showToast(this, getString(R.string.about_version_check_already_latest));
        }
    }

    @Override
    public void showGetVersionFailed(String errorMsg) {
        // Closes the loading dialog opened by the version-check click.
        MUtil.hideLoadingDialog();
        MUtil.showLongToast(this, R.string.text_request_fail);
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


    /**
     * 跳转到市场打分
     */
    private void scoreApp() {
        try {
            // Opens the app's own listing through the market: scheme. If no activity handles it,
            // startActivity throws and the catch shows a toast instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception error) {
            MUtil.showToast(this, "error");
        }
    }

    /**
     * Copies the stream into the file in 8192-byte chunks and closes both streams after a full
     * copy. Any exception is printed and not rethrown.
     */
    public static void inputStreamToFile(InputStream ins, File file) {
        try {
            OutputStream os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; only the bytesRead bytes of each chunk are
            // written.
            while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            ins.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the launcher icon from the class path into a file named share_icon, in the directory
     * that FileUtils.getFilePath returns for the argument 4. It overwrites the file on every call
     * and returns the path whatever the copy outcome.
     */
    private String getShareIcon() {
        InputStream ins = getClass().getResourceAsStream("/assets/ic_launcher.png");
        String shareFileName = FileUtils.getFilePath(this, 4) + "share_icon";
        File file = new File(shareFileName);
        inputStreamToFile(ins, file);
        return shareFileName;
    }

    /**
     * 发现新版本
     */
    public void showFindNewVersionDialog() {
        // Called from showGetVersionSucceed after mVersion is set. The cancel button has no
        // listener and only dismisses the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // 1、添加提示框的标题
        dialogBuilder.setTitle(R.string.about_version_check_dialog_title);
        // 2、添加提示框的内容
        dialogBuilder.setMessage(R.string.about_version_check_dialog_message);
        // 3、添加提示框的按钮以及相应的点击事件
        // 3-1、确认升级按钮
        dialogBuilder.setPositiveButton(R.string.text_confirm, mConfirmUpdateClickListener);
        // 3-2、取消升级按钮
        dialogBuilder.setNegativeButton(R.string.text_cancel, null);

        // 4、显示提示框
        dialogBuilder.show();
    }

    private DialogInterface.OnClickListener mConfirmUpdateClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Hands the server version to DownloadAPKService under the key extra_data.
            Intent intent = new Intent(AboutActivity.this, DownloadAPKService.class);
            intent.putExtra("extra_data", mVersion);
            startService(intent);
        }
    };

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

    /**
     * 设置服务器类型
     */
    private void setServiceItemView() {

        // Uses the same key and default as the toggle in OnClick, so the label matches the stored
        // choice when the screen opens.
        boolean isCNService = SpUtils.get("is_cn_service", false);
        mServiceNameView.setText(isCNService ? "Service：CN" : "Service：JP");
    }

}
