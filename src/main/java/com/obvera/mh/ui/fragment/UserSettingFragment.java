/*
 * Shows the user settings screen: a horizontal row of sub-users fetched from the server, menu
 * entries that open other screens, a logout button and a seek bar that sets the shock level of the
 * connected Bluetooth device. Sub-user loading and server logout go through two presenters, which
 * report back through the IGetSubUserView and ILogoutView methods here. Logout is a chain: the
 * button calls the SDK's logout, MSDKListener receives its result, and only a success status goes
 * on to the server logout whose outcome ends on the login screen or in a failure toast. The host
 * TabsActivity is called for drawer, device, article and user-info actions.
 */
package com.obvera.mh.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.Result;
import com.obvera.mh.R;
import com.obvera.mh.adapter.HorizontalSubUserAdapter;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.model.SubUserListResult;
import com.obvera.mh.model.SubUserParcelable;
import com.obvera.mh.model.SubUserResult;
import com.obvera.mh.presenter.impl.GetSubUserPresenter;
import com.obvera.mh.presenter.impl.LogoutPresenter;
import com.obvera.mh.presenter.interfaces.IGetSubUserPresenter;
import com.obvera.mh.presenter.interfaces.ILogoutPresenter;
import com.obvera.mh.service.MusicService;
import com.obvera.mh.ui.activity.AboutActivity;
import com.obvera.mh.ui.activity.CollectActivity;
import com.obvera.mh.ui.activity.GuideActivity;
import com.obvera.mh.ui.activity.HelpActivity;
import com.obvera.mh.ui.activity.LoginAndRegisterActivity;
import com.obvera.mh.ui.activity.TabsActivity;
import com.obvera.mh.ui.activity.UserInfoActivity;
import com.obvera.mh.ui.activity.WebActivity;
import com.obvera.mh.ui.base.BaseFragment;
import com.obvera.mh.ui.interfaces.IGetSubUserView;
import com.obvera.mh.ui.interfaces.ILogoutView;
import com.obvera.mh.util.KLog;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.mh.view.StateButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserSettingFragment extends BaseFragment
        implements IGetSubUserView
        ,ILogoutView{

    /**
     * Host activity, cast in initFragment, so this fragment must be hosted by TabsActivity; it is
     * called for drawer toggling, article refresh, device navigation and user-info updates.
     */
    private TabsActivity mTabsActivity;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Holds the server's sub-users followed by one placeholder entry with id -1, and is the list
     * handed to the adapter.
     */
    private List<SubUserResult.Data> mUserList;
    private HorizontalSubUserAdapter mSubUserAdapter;

    // view
    private View mAboutItemView;
    private View mFeedbackItemView;
    private View mFavoriteItemView;
    private View mHelpItemView;
    private View mGuideItemView;
    private View mShockControlContainView;

    private StateButton mLogoutBtn;
    private ImageView mDrawerStatusView;
    private ImageView mMenuView;
    private RecyclerView mListView;
    private SeekBar mShockSeekBar;

    private ILogoutPresenter mLogoutPresenter;
    private IGetSubUserPresenter mGetSubUserPresenter;
    private MSDKListener mMSDKListener;

    /**
     * Set from outside through setForcedExit; while true, the SDK logout callback returns at once
     * and no server logout is started.
     */
    private boolean mIsForcedExit;
    /**
     * Last progress reported by the seek bar; it is sent to the device only when the user releases
     * the thumb.
     */
    private int mAdjustShockValue;

    /**
     * Presenters, the SDK listener and the list are created before setupListView and the first
     * fetch, which use them; setupListView also reads mListView, which initView assigns.
     */
    @Override
    protected void initFragment() {
        mLogoutPresenter = new LogoutPresenter(this);
        mGetSubUserPresenter = new GetSubUserPresenter(this);
        mMSDKListener = new MSDKListener();
        mUserList = new ArrayList<>();
        mTabsActivity = (TabsActivity) getActivity();

        // The listener is registered on the SDK singleton here and removed in onDestroy, so SDK
        // callbacks reach this fragment only while it exists.
        RalvitraSDK.getInstance().setContext(getActivity());
        RalvitraSDK.getInstance().setSdkListener(mMSDKListener);

        setupListView();

        // The result arrives later in showGetSubUserSucceed or showGetSubUserFailed.
        mGetSubUserPresenter.getSubUserToServer();
    }

    @Override
    protected void normalOnResume() {
        super.normalOnResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RalvitraSDK.getInstance().removeSdkListener(mMSDKListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_setting_view;
    }

    @Override
    protected void initView() {
        mAboutItemView = rootView.findViewById(R.id.about_itme_view);
        mFeedbackItemView = rootView.findViewById(R.id.feedback_item_view);
        mFavoriteItemView = rootView.findViewById(R.id.collect_item_view);
        mHelpItemView = rootView.findViewById(R.id.help_item_view);
        mGuideItemView = rootView.findViewById(R.id.guide_item_view);

        mLogoutBtn = (StateButton) rootView.findViewById(R.id.logout_btn);
        mListView = (RecyclerView) rootView.findViewById(R.id.list_view);
        mDrawerStatusView = (ImageView) rootView.findViewById(R.id.drawer_status_view);
        mMenuView = (ImageView) rootView.findViewById(R.id.menu_view);

        mShockSeekBar = (SeekBar) rootView.findViewById(R.id.ble_device_shock_seekbar);
        mShockControlContainView = rootView.findViewById(R.id.ll_shock_control_contain);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Same request code that OnClick uses to open CollectActivity; only RESULT_OK makes
            // the host reload its articles.
            case 35:
                //收藏
                if (resultCode == Activity.RESULT_OK) {
                    mTabsActivity.refreshArticle();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onUserVisibleHintResume() {

        // After any successful fetch the list holds at least the placeholder, so an empty list
        // means no data has arrived yet and there is nothing to redraw.
        if (mUserList.size() > 0) {
            mSubUserAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs on the main thread, so it may touch the host's views; every message other than the
     * user-info update is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        String action = event.getMessage();
        switch (action) {
        case "message_user_info_update":
            mTabsActivity.updateWithUserInfo();
            break;
        default:
            break;
        }

    }

    @Override
    protected void setViewListener() {
        mMenuView.setOnClickListener(this);
        mDrawerStatusView.setOnClickListener(this);

        mAboutItemView.setOnClickListener(this);
        mFeedbackItemView.setOnClickListener(this);
        mFavoriteItemView.setOnClickListener(this);
        mHelpItemView.setOnClickListener(this);
        mGuideItemView.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        // The seek bar uses its own listener, because progress changes are not clicks and do not
        // pass through OnClick.
        mShockSeekBar.setOnSeekBarChangeListener(mShockSeekBarChangeListener);
    }

    @Override
    protected void OnClick(View v) {

        switch (v.getId()) {
            case R.id.logout_btn:
                //等待图标
                mTabsActivity.userLoginOutCallbackEnable = false;
                MUtil.showLoadingDialog(getActivity(), "");
                // The SDK logout does not return a result here; it comes back in
                // MSDKListener.onUserLoginOut.
                RalvitraSDK.getInstance().userLogout();

                // Music is paused and every Bluetooth device is disconnected at once, whatever the
                // later logout outcome is.
                stopMusic();
                BleManager.getInstance().disconnectAll();

                break;
            case R.id.menu_view:
                mTabsActivity.goToDeviceActivity();
                break;
            case R.id.about_itme_view:
                Intent intent = new Intent();
                intent.setClass(getContext(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.collect_item_view:
                Intent collectIntent = new Intent();
                collectIntent.setClass(getContext(), CollectActivity.class);
                startActivityForResult(collectIntent, 35);
                break;
            case R.id.drawer_status_view:
                mTabsActivity.toggleDrawer();
                break;
            case R.id.feedback_item_view:
                Intent feedBackIntent = new Intent();
                feedBackIntent.setClass(getContext(), WebActivity.class);
                feedBackIntent.putExtra("extra_data", getFeedbackUrl());
                feedBackIntent.putExtra("is_show_title_bar", true);
                startActivity(feedBackIntent);
                break;
            case R.id.help_item_view:
                Intent helpIntent = new Intent();
                helpIntent.setClass(getContext(), HelpActivity.class);
                helpIntent.putExtra("is_show_title_bar", true);
                startActivity(helpIntent);
                break;
            case R.id.guide_item_view:
                Intent guideIntent = new Intent();
                guideIntent.setClass(getContext(), GuideActivity.class);
                guideIntent.putExtra("extra_data", getGuideUrl());
                startActivity(guideIntent);
                break;
            case R.id.head_view:
                SubUserResult.Data data = (SubUserResult.Data) v.getTag(R.id.image_tag);
                // The trailing placeholder added by addLastItem has id -1 and opens
                // UserInfoActivity with its own enter flag; real sub-users go through
                // goToUserInfoActivity, which reads the same tag.
                if (data.id == -1) {
                    Intent helpIntent2 = new Intent();
                    helpIntent2.setClass(getContext(), UserInfoActivity.class);
                    helpIntent2.putExtra("enter_flag", 71);
                    startActivityForResult(helpIntent2, 55);
                } else {
                    goToUserInfoActivity(v);
                }
                break;
            default:
                break;
        }
    }

    //*******************回调处理****************//
    @Override
    public void showGetSubUserSucceed(SubUserListResult subUserListResult) {
        // The list is cleared and refilled rather than appended to, so repeated refreshes do not
        // duplicate entries; for example, two sub-users from the server give a list of three whose
        // last item has id -1.
        mUserList.clear();
        mUserList.addAll(subUserListResult.data);
        addLastItem();
        mSubUserAdapter.setDataList(mUserList);
    }

    @Override
    public void showGetSubUserFailed() {
        // Failure is only logged; the list and adapter keep whatever they showed before.
        KLog.e("showGetSubUserFailed");
    }

    @Override
    public void showLogoutSucceed() {
        //关闭等待图标
        MUtil.hideLoadingDialog();

        // Local preferences and the global device id and init flag are reset before the login
        // screen opens, and the host is finished so Back cannot return to the logged-in screens.
        SpUtils.clearLocalSharedPreferences();

        MGlobal.instance().setDeviceId("");
        MGlobal.instance().setIsInitUser(false);

        Intent loginIntent = new Intent();
        loginIntent.setClass(getContext(), LoginAndRegisterActivity.class);
        startActivity(loginIntent);
        getActivity().finish();

    }

    @Override
    public void showLogoutFailed() {
        //关闭等待图标
        MUtil.hideLoadingDialog();

        MUtil.showLongToast(getContext(), R.string.user_setting_logout_fail);
    }

    /**
     * Receives the SDK's logout result and decides whether the server logout runs.
     */
    private class MSDKListener extends RalvitraSDKListener {
        @Override
        public void onUserLoginOut(Result result) {
            super.onUserLoginOut(result);
            if (mIsForcedExit) {
                return;
            }
            // 0 means success; a missing result counts as failure
            int status = 1;
            if (result != null) {
                status = result.getSuccess();
            }

            if (status == 0) {
                // The server outcome is reported back through showLogoutSucceed or
                // showLogoutFailed, which end the dialog.
                mLogoutPresenter.logoutToServer();
            } else {
                //关闭等待图标
                MUtil.hideLoadingDialog();
                MUtil.showLongToast(UserSettingFragment.this.getContext(), R.string.user_setting_logout_fail);
            }
        }

    }

    //********************方法*******************
    private void setupListView() {
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        // Sub-users scroll in one horizontal row; the fragment is set as the adapter's item click
        // listener, and the head_view case in OnClick handles those item clicks.
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSubUserAdapter = new HorizontalSubUserAdapter(getContext());
        mSubUserAdapter.setItemClickListener(this);

        mListView.setLayoutManager(mLinearLayoutManager);
        mListView.setAdapter(mSubUserAdapter);
    }

    /**
     * Only id is set, so the other fields keep their defaults; OnClick tells this entry apart by
     * id == -1, which keeps it away from goToUserInfoActivity.
     */
    private void addLastItem() {
        SubUserResult.Data data = new SubUserResult.Data();
        data.id = -1;
        mUserList.add(data);
    }

    public void setDrawerStatus(boolean isOpen) {
        // An open drawer shows the down arrow and a closed one shows the up arrow.
        mDrawerStatusView.setImageResource(isOpen ? R.drawable.drawer_down : R.drawable.drawer_up);
    }

    private void goToUserInfoActivity(View v) {

        SubUserResult.Data data = (SubUserResult.Data) v.getTag(R.id.image_tag);

        SubUserParcelable subUserParcelable = new SubUserParcelable();
        subUserParcelable.setId(data.id);
        // parent_id is stored as a string and must hold a decimal integer, or Integer.parseInt
        // throws NumberFormatException.
        subUserParcelable.setParent_id(Integer.parseInt(data.parent_id));
        subUserParcelable.setNick(data.nick);
        subUserParcelable.setAvatar(data.avatar);
        subUserParcelable.setSex(data.sex);
        subUserParcelable.setHeight(data.height);
        subUserParcelable.setHeight_unit(data.height_unit);
        subUserParcelable.setWeight(data.weight);
        subUserParcelable.setWeight_unit(data.weight_unit);
        subUserParcelable.setBirthday(data.birthday);

        Intent user_intent = new Intent();

        user_intent.setClass(getContext(), UserInfoActivity.class);
        user_intent.putExtra("enter_flag", 3);
        user_intent.putExtra("sub_user", subUserParcelable);
        // Started through the host activity, so the result goes to the activity's onActivityResult
        // and not to this fragment's.
        mTabsActivity.startActivityForResult(user_intent, 55);
    }

    public void setForcedExit(boolean isForcedExit) {
        mIsForcedExit = isForcedExit;
    }

    public void refreshSubUser() {
        // The null check lets the host call this before initFragment has created the presenter.
        if (mGetSubUserPresenter != null) {
            mGetSubUserPresenter.getSubUserToServer();
        }
    }

    private void stopMusic() {
        // Nothing is sent when the service has no instance or is not playing; otherwise a pause
        // intent is sent to MusicService explicitly by component, and its timer is stopped.
        if (getMusicPlaying()) {
            Intent intent = new Intent("com.obvera.music.PAUSE_ACTION");
            ComponentName comp=new ComponentName(getContext(), MusicService.class);
            intent.setComponent(comp);
            getContext().startService(intent);

            MusicService.instance().stopTimer();
        }
    }

    private boolean getMusicPlaying() {
        MusicService service = MusicService.instance();
        // A missing service instance counts as not playing.
        if (service == null) {
            return false;
        }

        return service.getPlaying();
    }
    /**
     * Only the language of the configuration locale is compared, so any Chinese locale, whatever
     * its region, gets the lan=cn query parameter and every other language gets the bare URL.
     */
    private String getFeedbackUrl() {
        String url = "http://web.vendor.example/feedback/index.html";
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String lan = locale.getLanguage();
        if (lan.equals(Locale.CHINESE.getLanguage())) {
            url += "?lan=cn";
        }
        return url;
    }

    /**
     * Builds the guide URL by the same language rule as getFeedbackUrl.
     */
    private String getGuideUrl() {
        String url = "http://web.vendor.example/instructions/index.html";
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String lan = locale.getLanguage();
        if (lan.equals(Locale.CHINESE.getLanguage())) {
            url += "?lan=cn";
        }
        return url;
    }

    private SeekBar.OnSeekBarChangeListener mShockSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // SeekBar进度改变事件
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Records every change, including ones not made by the user; nothing is sent to the
            // device while the thumb is still moving.
            mAdjustShockValue = progress;
        }

        // SeekBar开始拖动
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // SeekBar停止拖动
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            BleManager bleManager = BleManager.getInstance();
            // While no device is online the chosen level is dropped, not queued, so it must be set
            // again after a device connects.
            if (!bleManager.deviceIsOnline()) {
                return;
            }

            bleManager.sendSetShockLevelCommand(mAdjustShockValue);
        }
    };

    public void setShockControlViewVisibility(boolean isVisibility) {
        // The null check lets the host call this before initView has bound the views, in which
        // case the call does nothing.
        if (mShockControlContainView != null)
            mShockControlContainView.setVisibility(isVisibility?View.VISIBLE:View.GONE);
    }

    public void setDrawerStatusViewVisibility(boolean isVisibility) {
        // Same guard as above, for the drawer status icon.
        if (mDrawerStatusView != null)
            mDrawerStatusView.setVisibility(isVisibility?View.VISIBLE:View.GONE);
    }

}
