/*
 * Drives the home tab: a paged, pull-to-refresh article list whose header item holds yesterday's
 * sleep summary, a music bar, light controls for a WiFi or BLE device, and a report-sync button.
 * initFragment builds the list and header, then asks the article presenter for page 1. The
 * presenters answer through showGetArticleList* and showGetSummary*, and the host TabsActivity and
 * EventBus messages push device, summary and light state in through the public setters. mPage is
 * shared by the loading listener, refreshArticle and both article callbacks, so a failed request
 * must roll it back. initFragment relies on initView having already set mListView.
 */
package com.obvera.mh.ui.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.domain.AidStatus;
import com.obvera.mh.R;
import com.obvera.mh.adapter.ArticleAdapter;
import com.obvera.mh.logic.ble.BleLightStatusListener;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.model.ArticleListResult;
import com.obvera.mh.model.ArticleParcelable;
import com.obvera.mh.model.DaySummaryResult;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.model.ScoreUserResult;
import com.obvera.mh.presenter.impl.GetArticleListPresenter;
import com.obvera.mh.presenter.impl.GetDaySummaryPresenter;
import com.obvera.mh.presenter.interfaces.IGetArticleListPresenter;
import com.obvera.mh.presenter.interfaces.IGetDaySummaryPresenter;
import com.obvera.mh.service.MusicService;
import com.obvera.mh.ui.activity.ArticleDetailsActivity;
import com.obvera.mh.ui.activity.LoginAndRegisterActivity;
import com.obvera.mh.ui.activity.MusicActivity;
import com.obvera.mh.ui.activity.TabsActivity;
import com.obvera.mh.ui.base.BaseFragment;
import com.obvera.mh.ui.interfaces.IGetArticleListView;
import com.obvera.mh.ui.interfaces.IGetDaySummaryView;
import com.obvera.mh.util.ConvertUtils;
import com.obvera.mh.util.KLog;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.view.LightSeekBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 介绍睡眠小知识，首页Fragment
 */

public class SleepInfoFragment extends BaseFragment implements IGetArticleListView, IGetDaySummaryView,
        MusicService.TimerListener, BleLightStatusListener
{
    /**
     * Request code for opening an article's details; onActivityResult reads result 18 as
     * "collected" and 19 as "uncollected" only under this code.
     */
    private final static int REQUEST_CODE = 1;
    /**
     * Compared with the returned item count to detect the last page, and gives the pages a list
     * holds after a failed refresh; the request itself carries just the page number and language.
     */
    private final static int PAGE_SIZE = 10;

    private TabsActivity mTabsActivity;
    private XRecyclerView mListView;
    private LinearLayoutManager mLinearLayoutManager;

    private ImageView mDrawerStatusView;
    private ImageView mMenuView;

    private ArticleAdapter mArticleAdapter;
    /**
     * Index into the adapter's data list of the article last opened, set by the item click
     * listener and read back in onActivityResult.
     */
    private int mSelectPosition;

    private IGetArticleListPresenter mGetArticleListPresenter;
    /**
     * One-based page of the article request in flight or last loaded; load-more pre-increments it,
     * refresh resets it to 1, and showGetArticleListFailed winds it back.
     */
    private int mPage = 1;
    /**
     * Language sent with every article request; getLanguage switches it to "en" before the first
     * request.
     */
    private String mLanguage = "chinese";
    private IGetDaySummaryPresenter mGetDaySummaryPresenter;

    private TextView mSleepDurationView;
    private TextView mSleepDurationTitleView;
    private TextView mSleepRangeView;
    private TextView mSleepEvaluateView;
    private TextView mSleepScoreView;
    private TextView mSleepMovementRangeView;
    private TextView mSleepMovementRangeValueView;
    private TextView mSleepTipView;
    private TextView mHeadTitleView;
    private TextView mHeadScoreView;
    /**
     * Despite the name, holds the date one day before initFragment ran, as yyyy-MM-dd; set once by
     * initToday and reused by every day-summary request.
     */
    private String mToday;
    /**
     * User whose day summary is fetched; stays 0 until a "message_get_day_summary" event supplies
     * one.
     */
    private int mUserId;
    private View mHeadItemView;
    private View mSyncReportBtn;
    private View mSyncTitleView;
    private View mSyncHintView;
    private View mSyncReportFloatingBtn;

    private ImageView mMusicPlayBtn;
    private ImageView mMusicPreviousBtn;
    private ImageView mMusicNextBtn;
    private TextView mMusicNameView;
    /**
     * Track names from the music_array resource, indexed by the music service's play position.
     */
    private String[] mMusicNames;
    /**
     * Explicit target for every play, pause, previous and next intent sent to MusicService.
     */
    private ComponentName mComponentName;

    private View mLightControlContainView;

    private LightSeekBar mWiFiDeviceLightSeekBar;
    private SeekBar mBleDeviceLightSeekBar;
    private ImageView mWiFiDeviceLightSwitchView;
    private ImageView mBleDeviceLightSwitchView;
    private ImageView mWiFiDeviceLightStatusView;
    private ImageView mBleDeviceLightStatusView;
    /**
     * Last WiFi light on/off state reported through setLightStatus; switchDeviceLight sends its
     * opposite.
     */
    private boolean mWifiDeviceLightIsOpen;
    /**
     * Last BLE light state reported by onLightStatusChange; switchDeviceLight asks BleManager for
     * its opposite.
     */
    private boolean mBleDeviceLightIsOpen;
    private BleManager mBleManager;
    /**
     * Latest BLE seek bar progress, held until the finger lifts so only the final value is
     * converted and sent.
     */
    private int mAdjustLightValue;

    @Override
    protected void initFragment()
    {
        // The cast ties this fragment to TabsActivity as host; any other activity throws
        // ClassCastException here.
        mTabsActivity = (TabsActivity) getActivity();
        setupListView();
        mGetArticleListPresenter = new GetArticleListPresenter(this);
        mGetDaySummaryPresenter = new GetDaySummaryPresenter(this);

        mBleManager = BleManager.getInstance();
        mBleManager.setBleLightStatusListener(this);
        // Runs before the first request so page 1 already carries the locale-based language.
        getLanguage();

        mGetArticleListPresenter.getArticleListToServer(mPage, mLanguage);

        mComponentName = new ComponentName(getContext(), MusicService.class);
        mMusicNames = getResources().getStringArray(R.array.music_array);
        // Shows the first track name until a play-state change or a return from MusicActivity
        // reports the real position; an empty music_array would throw here.
        mMusicNameView.setText(mMusicNames[0]);

        //注册EventBus
        EventBus.getDefault().register(this);

        // mToday must be set before any day-summary request, which may arrive through EventBus as
        // soon as this fragment is registered.
        initToday();

        // The summary views start hidden; only setSummaryReport with a synced result makes them
        // visible.
        showSummaryReportView(false);
    }

    @Override
    public void onDestroy()
    {
        //反注册EventBus
        EventBus.getDefault().unregister(this);
        // BleManager is a shared instance, so the listener is cleared to stop status callbacks
        // reaching this destroyed fragment.
        if (mBleManager != null)
        {
            mBleManager.setBleLightStatusListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_article_view;
    }

    @Override
    protected void initView()
    {
        mListView = (XRecyclerView)rootView.findViewById(R.id.list_view);

        mDrawerStatusView = (ImageView)rootView.findViewById(R.id.drawer_status_view);
        mMenuView = (ImageView)rootView.findViewById(R.id.menu_view);

        mSyncReportFloatingBtn = rootView.findViewById(R.id.btn_sync_report);
    }

    @Override
    protected void onIsVisibleResume() {
        // The timer listener is only added if the music service exists at this moment; otherwise
        // this fragment gets no onFinish until it becomes visible again with the service running.
        if (MusicService.instance() != null) {
            MusicService.instance().addTimerListener(this);
        }
    }

    @Override
    protected void setViewListener()
    {
        mMenuView.setOnClickListener(this);
        mDrawerStatusView.setOnClickListener(this);

        mSyncReportFloatingBtn.setOnClickListener(this);
    }

    @Override
    protected void OnClick(View v)
    {
        // The header's sync button and the floating one share the id btn_sync_report, so both go
        // through syncReport.
        switch (v.getId())
        {
            case R.id.menu_view:
                mTabsActivity.goToDeviceActivity();
                break;
            case R.id.drawer_status_view:
                mTabsActivity.toggleDrawer();
                break;
            case R.id.head_clickable_view:
                Intent playMusicIntent = new Intent("com.obvera.music.PREVIOUS_ACTION");
                playMusicIntent.setClass(getContext(), MusicActivity.class);
                // Request code 56 makes onActivityResult re-read the play state and track once
                // MusicActivity closes, whatever result it returns.
                startActivityForResult(playMusicIntent, 56);
                break;
            case R.id.play_btn:
                switchPlayMusic();
                break;
            case R.id.play_previous_btn:
                changePlayMusic(false);
                break;
            case R.id.play_next_btn:
                changePlayMusic(true);
                break;
            case R.id.wifi_device_light_switch_view:
            case R.id.ble_device_light_switch_view:
                switchDeviceLight();
                break;
            case R.id.btn_sync_report:
                syncReport();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == 18)
        {
            // The bound check keeps a stale index from throwing if the list got shorter while the
            // details screen was open.
            if (mSelectPosition < mArticleAdapter.getDataList().size())
            {
                mArticleAdapter.getDataList().get(mSelectPosition).is_my_collect = 1;
                // The local count is adjusted by one and redrawn instead of reloading the page
                // from the server.
                mArticleAdapter.getDataList().get(mSelectPosition).collect_count++;
                mArticleAdapter.notifyDataSetChanged();
            }
        }
        else if (requestCode == REQUEST_CODE && resultCode == 19)
        {
            if (mSelectPosition < mArticleAdapter.getDataList().size())
            {
                mArticleAdapter.getDataList().get(mSelectPosition).is_my_collect = 0;
                mArticleAdapter.getDataList().get(mSelectPosition).collect_count--;
                mArticleAdapter.notifyDataSetChanged();
            }
        }
        else if (requestCode == 56) {
            // If the service is not running, the play button and track name keep whatever they
            // showed before.
            if (MusicService.instance() != null) {
                mMusicPlayBtn.setImageResource(MusicService.instance().getPlaying() ? R.drawable.music_pause_green : R.drawable.music_play_green);
                mMusicNameView.setText(mMusicNames[MusicService.instance().getPlayPosition()]);
            }
        }
    }

    /**
     * 事件响应方法
     * 接收消息
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent)
    {
        // Messages not matched below are ignored; the day-summary case casts its extra to int and
        // throws if the extra is not an Integer.
        String message = messageEvent.getMessage();
        switch (message)
        {
            case "message_show_article":
                mTabsActivity.selectPageWithPosition(TabsActivity.PAGE_POSITION_INFO, false);
                // Jumps the list to adapter position 2 after switching to the info page, so the
                // articles come into view past the header.
                MUtil.moveToPosition(mLinearLayoutManager, 2);
                break;
            case "message_refresh_article":
                refreshArticle();
                break;
            case "message_get_day_summary":
                mUserId = (int)messageEvent.getExtra();
                // Stores the user first so later refreshDaySummary calls reuse the same user.
                mGetDaySummaryPresenter.getDaySummary(mToday, mUserId);
                break;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish()
    {
        // The music timer ran out, so the button is reset to the play icon.
        mMusicPlayBtn.setImageResource(R.drawable.music_play_green);
    }

    @Override
    public void onLightStatusChange(boolean isOpen)
    {
        // Called by BleManager with the device's real light state; the switch and icon follow the
        // report, not the tap that asked for it.
        mBleDeviceLightIsOpen = isOpen;
        mBleDeviceLightSwitchView.setSelected(isOpen);
        mBleDeviceLightStatusView.setImageResource(isOpen ? R.drawable.ic_light_heigh : R.drawable.ic_light_close);
    }

    // 文章列表响应
    @Override
    public void showGetArticleListSucceed(ArticleListResult articleListResult)
    {
        // Page 1 replaces the list and closes the pull-to-refresh header; later pages append. With
        // PAGE_SIZE 10, a page 3 reply of 4 items appends them and then calls setNoMore, while a
        // full reply of 10 only ends the load-more footer.
        if (mPage == 1)
        {
            mListView.refreshComplete();
            mArticleAdapter.setDataList(articleListResult.data);
        }
        else
        {
            mArticleAdapter.addAll(articleListResult.data);
        }

        if (articleListResult.data.size() < PAGE_SIZE) // 已经到最后一页了
        {
            mListView.setNoMore(true);
        }
        else // 加载更多
        {
            mListView.loadMoreComplete();
        }
    }

    @Override
    public void showGetArticleListFailed(String error)
    {
        // "permission_denied" opens the login screen with extra_data true and finishes the host
        // activity instead of touching mPage.
        if (error.equals("permission_denied")) // 无权限时返回登录页
        {
            Intent intent = new Intent();
            intent.setClass(getContext(), LoginAndRegisterActivity.class);
            intent.putExtra("extra_data", true);
            startActivity(intent);
            getActivity().finish();
        }
        else
        {
            if (mPage == 1)
            {
                // A failed first load or refresh keeps what the list shows; the next load-more
                // asks for the page after it.
                mPage = (mArticleAdapter.getDataList().size() + PAGE_SIZE - 1) / PAGE_SIZE;
                mListView.refreshComplete();
            }
            else
            {
                // Undoes the pre-increment from onLoadMore so the next load-more retries the same
                // page.
                mPage--;
                mListView.loadMoreComplete();
            }
        }
    }

    // 日汇总响应
    @Override
    public void showGetSummarySucceed(DaySummaryResult daySummaryResult) {
        // isAdded guards the getString calls, which need an attached context because the reply may
        // arrive after the fragment is detached.
        DaySummaryResult.Data data = daySummaryResult.data;
        if (isAdded())
        {
            if (data.sleep_duration_minute == -1) // 没有睡眠数据
            {
                mSleepDurationView.setText(R.string.text_empty);
                mSleepScoreView.setText(R.string.text_empty);
                mSleepEvaluateView.setText(R.string.text_no_data);
                mSleepRangeView.setText(R.string.text_empty);
                mSleepMovementRangeValueView.setText(R.string.text_empty);
            }
            else // 显示睡眠数据
            {
                // For example, 437 minutes become 7 hours and 17 minutes for the duration format
                // string.
                int hours = data.sleep_duration_minute / 60;
                int min = data.sleep_duration_minute % 60;
                mSleepDurationView.setText(String.format(getString(R.string.sleep_report_sleep_duration_time), hours, min));
                mSleepScoreView.setText(String.valueOf(data.score));
                mSleepEvaluateView.setText(getEvaluate(data.score));
                mSleepRangeView.setText(String.format(getString(R.string.text_time_duration),
                        data.sleep_time, data.sleep_time_end));
                // Only this callback fills the body-movement value; setMorningReport leaves it
                // unchanged when data exists.
                mSleepMovementRangeValueView.setText(MUtil.getMovementRangeStr(data.all_body_move, data.all_body_revolve, getContext()));
            }
        }
    }

    @Override
    public void showGetSummaryFailed(String error)
    {
        // Only logs, so the header keeps whatever summary it showed before.
        KLog.e("home showGetSummaryFailed");
    }

    // 初始化
    private void setupListView()
    {
        // Adapter and layout manager are set before the header is added; mLinearLayoutManager is
        // later used to scroll for "message_show_article".
        mArticleAdapter = new ArticleAdapter(getContext());
        mArticleAdapter.setItemClickListener(mOnItemClickListener);

        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mLinearLayoutManager);
        mListView.setAdapter(mArticleAdapter);
        mListView.setPullRefreshEnabled(true);
        mListView.setLoadingMoreEnabled(true);
        // Pull-to-refresh and load-more both go to mLoadingListener, which sets mPage before each
        // request.
        mListView.setLoadingListener(mLoadingListener);

        addHeadView();
    }

    private void addHeadView()
    {
        // Inflated against mListView for layout params without attaching; addHeaderView then hands
        // it to the list.
        mHeadItemView = mInflater.inflate(R.layout.item_sleep_info_head_view, mListView, false);
        // The header's clickable area and its buttons below use this fragment as listener, so they
        // are handled in OnClick by view id.
        mHeadItemView.findViewById(R.id.head_clickable_view).setOnClickListener(this);
        mListView.addHeaderView(mHeadItemView);

        mSleepDurationView = (TextView) mHeadItemView.findViewById(R.id.sleep_duration_view);
        mSleepDurationTitleView = (TextView) mHeadItemView.findViewById(R.id.sleep_duration_title_view);
        mSleepScoreView = (TextView) mHeadItemView.findViewById(R.id.score_view);
        mSleepRangeView = (TextView) mHeadItemView.findViewById(R.id.sleep_range_view);
        mSleepEvaluateView = (TextView) mHeadItemView.findViewById(R.id.evaluate_view);
        mSleepMovementRangeView = (TextView) mHeadItemView.findViewById(R.id.body_movement_range_view);
        mSleepMovementRangeValueView = (TextView) mHeadItemView.findViewById(R.id.body_movement_range_value_view);
        mSleepTipView = (TextView) mHeadItemView.findViewById(R.id.tip_view);
        mHeadTitleView = (TextView) mHeadItemView.findViewById(R.id.title_view);
        mHeadScoreView = (TextView) mHeadItemView.findViewById(R.id.score_text_view);

        mMusicPlayBtn = (ImageView) mHeadItemView.findViewById(R.id.play_btn);
        mMusicPreviousBtn = (ImageView) mHeadItemView.findViewById(R.id.play_previous_btn);
        mMusicNextBtn = (ImageView) mHeadItemView.findViewById(R.id.play_next_btn);
        mMusicNameView = (TextView) mHeadItemView.findViewById(R.id.play_music_name);

        mSyncReportBtn = mHeadItemView.findViewById(R.id.btn_sync_report);
        mSyncTitleView = mHeadItemView.findViewById(R.id.tv_sync_report_title);
        mSyncHintView = mHeadItemView.findViewById(R.id.tv_sync_report_hint);

        mLightControlContainView = mHeadItemView.findViewById(R.id.ll_light_control_contain);
        mWiFiDeviceLightSeekBar = (LightSeekBar) mHeadItemView.findViewById(R.id.wifi_device_light_seekbar);
        mBleDeviceLightSeekBar = (SeekBar) mHeadItemView.findViewById(R.id.ble_device_light_seekbar);
        mWiFiDeviceLightSwitchView = (ImageView) mHeadItemView.findViewById(R.id.wifi_device_light_switch_view);
        mBleDeviceLightSwitchView = (ImageView) mHeadItemView.findViewById(R.id.ble_device_light_switch_view);
        mWiFiDeviceLightStatusView = (ImageView) mHeadItemView.findViewById(R.id.wifi_device_light_status_view);
        mBleDeviceLightStatusView = (ImageView) mHeadItemView.findViewById(R.id.ble_device_light_status_view);
        mWiFiDeviceLightStatusView = (ImageView) mHeadItemView.findViewById(R.id.wifi_device_light_status_view);

        // The WiFi bar reports discrete levels through its own listener; the BLE bar uses the
        // platform seek bar callbacks.
        mMusicPlayBtn.setOnClickListener(this);
        mMusicPreviousBtn.setOnClickListener(this);
        mMusicNextBtn.setOnClickListener(this);
        mWiFiDeviceLightSwitchView.setOnClickListener(this);
        mBleDeviceLightSwitchView.setOnClickListener(this);
        mWiFiDeviceLightSeekBar.setOnLevelChangeListener(mLevelChangeListener);
        mBleDeviceLightSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        mSyncReportBtn.setOnClickListener(this);
    }

    private View.OnClickListener mOnItemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The row's tag holds its index in the adapter's data list; the same index is kept for
            // onActivityResult.
            mSelectPosition = (int)v.getTag();

            ArticleListResult.Data data = mArticleAdapter.getDataList().get(mSelectPosition);

            ArticleParcelable articleParcelable = new ArticleParcelable();
            articleParcelable.setId(data.id);
            articleParcelable.setIsMyCollect(data.is_my_collect);
            articleParcelable.setTitle(data.title);
            articleParcelable.setImageUrl(data.thumb);
            Intent intent = new Intent();
            intent.setClass(getContext(), ArticleDetailsActivity.class);
            intent.putExtra("extra_data", articleParcelable);
            // 来源
            intent.putExtra("from_page", 16);
            // from_page 16 marks this screen as the source; the details result comes back under
            // REQUEST_CODE.
            startActivityForResult(intent, REQUEST_CODE);
        }
    };

    private XRecyclerView.LoadingListener mLoadingListener = new XRecyclerView.LoadingListener()
    {
        @Override
        public void onRefresh()
        {
            // Reset to 1 so showGetArticleListSucceed replaces the list instead of appending.
            mPage = 1;
            mGetArticleListPresenter.getArticleListToServer(mPage, mLanguage);
        }

        @Override
        public void onLoadMore()
        {
            // Pre-increments, so on failure showGetArticleListFailed must decrement to stay in
            // step.
            mGetArticleListPresenter.getArticleListToServer(++mPage, mLanguage);
        }
    };

    private void getLanguage()
    {
        Configuration config = getResources().getConfiguration(); // 获取设置的配置信息
        Locale appLocale = config.locale;
        // Locale.equals compares language and country, so only plain English, en_US and en_GB
        // switch to "en"; en_AU or en_CA keep "chinese".
        if(appLocale.equals(Locale.ENGLISH) || appLocale.equals(Locale.US) || appLocale.equals(Locale.UK))
        {
            mLanguage = "en";
        }
    }

    private boolean getMusicPlaying()
    {
        MusicService service = MusicService.instance();
        // A service that is not running counts as not playing, so a tap then sends the play
        // intent.
        return service == null ? false : service.getPlaying();
    }

    private int getPlayMusicPosition(int offset)
    {
        // Predicts the index the service will move to, read before it handles the intent just
        // sent, since startService is delivered later on the main thread.
        MusicService service = MusicService.instance();
        int position = 0;
        if (service == null)
        {
            // With no service, next shows track 1 and previous shows the last track; any other
            // offset shows track 0.
            if (offset == 1)
            {
                position = 1;
            }

            if (offset == -1)
            {
                position = mMusicNames.length - 1;
            }
        }
        else
        {
            // Wraps at both ends: with 5 names, position 4 plus 1 gives 5, which becomes 0;
            // position 0 minus 1 gives -1, which becomes 4.
            position = service.getPlayPosition() + offset;
            if (offset == 1 && position == mMusicNames.length)
            {
                position = 0;
            }

            if (offset == -1 && position < 0)
            {
                position = mMusicNames.length - 1;
            }
        }

        return position;
    }

    private String getDurationTime(int minutes)
    {
        int hour = minutes / 60;
        int min = minutes % 60;

        String duration;
        if (hour > 0)
        {
            duration = hour + "h" + min + "m";
        }
        else
        {
            duration = min + "m";
        }

        return duration;
    }

    private String getEvaluate(int score)
    {
        // -1 is the server's no-data marker, handled before the score bands.
        if (score == -1) // 没有睡眠数据
        {
            return getString(R.string.text_empty);
        }
        else
        {
            // Scores of 90 and up are great, 71 to 89 good, 70 and below not good; 85 gives good,
            // 70 gives not good.
            return score > 89 ? getString(R.string.text_great) : score > 70 ? getString(R.string.text_good) : getString(R.string.text_not_good);
        }
    }

    private void showSummaryReportView(boolean isShow)
    {
        // Null before addHeadView has run; all ten views are assigned together there, so checking
        // one is enough.
        if (mSleepDurationView != null)
        {
            // All summary views are hidden or shown together, as the opposite of the sync prompt
            // in setSummaryReport.
            mSleepDurationView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mSleepDurationTitleView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mSleepScoreView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mSleepRangeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mSleepEvaluateView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mSleepMovementRangeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mSleepMovementRangeValueView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mSleepTipView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mHeadTitleView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mHeadScoreView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private void showSummarySyncView(boolean isShow)
    {
        // Same guard as the summary views: the three sync views are assigned together in
        // addHeadView.
        if (mSyncReportBtn != null)
        {
            mSyncReportBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mSyncTitleView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mSyncHintView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private void switchPlayMusic()
    {
        // The icon changes at once from the state read here, without waiting for the service.
        if (getMusicPlaying())
        {
            Intent intent = new Intent("com.obvera.music.PAUSE_ACTION");
            intent.setComponent(mComponentName);
            getContext().startService(intent);
            mMusicPlayBtn.setImageResource(R.drawable.music_play_green);
        }
        else
        {
            Intent intent = new Intent("com.obvera.music.PLAY_ACTION");
            intent.setComponent(mComponentName);
            getContext().startService(intent);
            mMusicPlayBtn.setImageResource(R.drawable.music_pause_green);
        }
    }

    private void changePlayMusic(boolean isPlayNext)
    {
        String action;
        int offset;
        if (isPlayNext)
        {
            action = "com.obvera.music.NEXT_ACTION";
            offset = 1;
        }
        else
        {
            action = "com.obvera.music.PREVIOUS_ACTION";
            offset = -1;
        }
        Intent intent = new Intent(action);
        intent.setComponent(mComponentName);
        // The service handles the track change; the icon and name below are set right away from
        // the predicted position.
        getContext().startService(intent);

        mMusicPlayBtn.setImageResource(R.drawable.music_pause_green);
        mMusicNameView.setText(mMusicNames[getPlayMusicPosition(offset)]);
    }

    private void switchDeviceLight()
    {
        // Offline devices get a toast and no command for either device type.
        if (!MGlobal.instance().isDeviceIsOnline())
        {
            MUtil.showToast(getContext(), R.string.text_device_not_online);
            return;
        }

        if (MGlobal.instance().getDeviceType() == 2) // 蓝牙设备
        {
            // The BLE switch view is not touched here; onLightStatusChange updates it when the
            // device reports.
            mBleManager.sendSwitchLightCommand(!mBleDeviceLightIsOpen);
        }
        else if (MGlobal.instance().getDeviceType() == 1) // WiFi设备
        {
            String lightOpen = "1";
            String lightClose = "0";
            // The switch flips at once, but mWifiDeviceLightIsOpen only changes when
            // setLightStatus reports the new state.
            mWiFiDeviceLightSwitchView.setSelected(!mWifiDeviceLightIsOpen);
            // Attribute "106" carries on/off, "0" closes and "1" opens, chosen from the last
            // reported state.
            RalvitraSDK.getInstance().operateDevice(MGlobal.instance().getDeviceId(), new String[]{"106"}, new String[]{mWifiDeviceLightIsOpen ? lightClose : lightOpen});
            if (mWifiDeviceLightIsOpen)
            {
                // When turning the light off, the WiFi bar drops back to level 1.
                mWiFiDeviceLightSeekBar.seekLevel(1);
            }
        }
    }

    private void syncReport()
    {
        // Checks run in order and the first failure shows its own message: Bluetooth off, device
        // offline, device data incomplete, user not on the device.
        if (!MUtil.getBluetoothEnable())
        {
            mTabsActivity.showBluetoothDisable();
        }
        else if (!mBleManager.deviceIsOnline())
        {
            MUtil.showToast(getContext(), R.string.text_device_not_online);
        }
        else if (!mTabsActivity.checkUserDeviceDataComplete())
        {
            MUtil.showToast(getContext(), R.string.device_loading_failed);
        }
        else if (!mTabsActivity.checkUserOnDevice())
        {
            MUtil.showToast(getContext(), R.string.text_select_right_device_and_sync_report);
        }
        else
        {
            mTabsActivity.showSyncReportDialog();
            mTabsActivity.syncReport();
            // The host activity gets the pulled report, so it receives report callbacks from
            // BleManager.
            mBleManager.setBlePullReportListener(mTabsActivity);
        }
    }

    private void initToday()
    {
        // Locale.US keeps the digits and separators fixed whatever the device language.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Subtracts 86,400,000 ms, so at 08:00 on a given day this yields the previous calendar
        // date.
        Date today = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        mToday = formatter.format(today);
    }

    public void setMorningReport(ScoreUserResult.Data data)
    {
        // Same display as showGetSummarySucceed for a score result, but the body-movement value is
        // only cleared, never filled.
        if (isAdded())
        {
            if (data.sleep_duration_minute == -1) // 没有睡眠数据
            {
                mSleepDurationView.setText(R.string.text_empty);
                mSleepScoreView.setText(R.string.text_empty);
                mSleepEvaluateView.setText(R.string.text_no_data);
                mSleepRangeView.setText(R.string.text_empty);
                mSleepMovementRangeValueView.setText(R.string.text_empty);
            }
            else // 显示睡眠数据
            {
                int hours = data.sleep_duration_minute / 60;
                int min = data.sleep_duration_minute % 60;
                mSleepDurationView.setText(String.format(getString(R.string.sleep_report_sleep_duration_time), hours, min));
                mSleepScoreView.setText(String.valueOf(data.score));
                mSleepEvaluateView.setText(getEvaluate(data.score));
                mSleepRangeView.setText(String.format(getString(R.string.text_time_duration),
                        data.sleep_time, data.sleep_time_end));
            }
        }
    }

    public void refreshArticle()
    {
        // Also used by the "message_refresh_article" event; the page 1 reply closes the refresh
        // header whether or not it was pulled.
        mPage = 1;
        mGetArticleListPresenter.getArticleListToServer(mPage, mLanguage);
    }

    public void setDrawerStatus(boolean isOpen)
    {
        // The down arrow shows while the drawer is open, the up arrow while closed.
        mDrawerStatusView.setImageResource(isOpen ? R.drawable.btn_white_drawer_down : R.drawable.btn_white_drawer_up);
    }

    public void setSummaryReport(ScoreUserResult.Data data)
    {
        // Exactly one group is visible afterwards: the synced summary, or the prompt to sync the
        // report.
        boolean isSync = data.is_sync;
        if (isSync)
        {
            showSummaryReportView(true);
            showSummarySyncView(false);
        }
        else
        {
            showSummaryReportView(false);
            showSummarySyncView(true);
        }
    }

    public void setLightStatus(List<AidStatus> aidStatusList)
    {
        // Each entry is matched by attribute id; ids other than "106" and "105" are skipped.
        for (int i = 0; i < aidStatusList.size(); i++)
        {
            AidStatus aidStatus = aidStatusList.get(i);
            switch (aidStatus.getAid())
            {
                case "106": // 灯开关
                    // Only "1" counts as on; the seek bar is disabled while the light is off.
                    mWifiDeviceLightIsOpen = aidStatus.getValue().equals("1");
                    mWiFiDeviceLightSwitchView.setSelected(mWifiDeviceLightIsOpen);
                    mWiFiDeviceLightSeekBar.setEnabled(mWifiDeviceLightIsOpen);
                    if (!mWifiDeviceLightIsOpen)
                    {
                        // Only the off icon is set here; the on icon comes from the "105"
                        // brightness entry.
                        mWiFiDeviceLightStatusView.setImageResource(R.drawable.ic_light_close);
                    }
                    break;
                case "105": // 灯亮度
                    String lightLevel = aidStatus.getValue();
                    // "1" maps to level 1 and the low icon, "2" to level 2 and middle, and any
                    // other value to level 3 and the high icon.
                    if (lightLevel.equals("1"))
                    {
                        mWiFiDeviceLightSeekBar.seekLevel(1);
                        mWiFiDeviceLightStatusView.setImageResource(R.drawable.ic_light_low);
                    }
                    else if (lightLevel.equals("2"))
                    {
                        mWiFiDeviceLightSeekBar.seekLevel(2);
                        mWiFiDeviceLightStatusView.setImageResource(R.drawable.ic_light_middle);
                    }
                    else
                    {
                        mWiFiDeviceLightSeekBar.seekLevel(3);
                        mWiFiDeviceLightStatusView.setImageResource(R.drawable.ic_light_heigh);
                    }
                    break;
            }
        }
    }

    public void setLightControlViewType(int type)
    {
        // Type 2 shows the BLE controls and the floating sync button; any other value shows the
        // WiFi controls and hides it.
        if (type == 2)
        {
            mWiFiDeviceLightSeekBar.setVisibility(View.GONE);
            mWiFiDeviceLightSwitchView.setVisibility(View.GONE);
            // INVISIBLE instead of GONE keeps the hidden status icon's space, so the row layout
            // does not shift between device types.
            mWiFiDeviceLightStatusView.setVisibility(View.INVISIBLE);

            mBleDeviceLightSeekBar.setVisibility(View.VISIBLE);
            mBleDeviceLightSwitchView.setVisibility(View.VISIBLE);
            mBleDeviceLightStatusView.setVisibility(View.VISIBLE);

            mSyncReportFloatingBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            mWiFiDeviceLightSeekBar.setVisibility(View.VISIBLE);
            mWiFiDeviceLightSwitchView.setVisibility(View.VISIBLE);
            mWiFiDeviceLightStatusView.setVisibility(View.VISIBLE);

            mBleDeviceLightSeekBar.setVisibility(View.GONE);
            mBleDeviceLightSwitchView.setVisibility(View.GONE);
            mBleDeviceLightStatusView.setVisibility(View.INVISIBLE);

            mSyncReportFloatingBtn.setVisibility(View.GONE);
        }
    }

    public void setLightControlViewVisibility(boolean visibility)
    {
        // The header is 490 dp tall with the light controls and 330 dp without; the height is set
        // on its RecyclerView layout params.
        if (mHeadItemView != null)
        {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mHeadItemView.getLayoutParams();
            if (visibility)
            {
                mLightControlContainView.setVisibility(View.VISIBLE);
                layoutParams.height = ConvertUtils.dp2px(getContext(), 490);
            }
            else
            {
                mLightControlContainView.setVisibility(View.GONE);
                layoutParams.height = ConvertUtils.dp2px(getContext(), 330);
            }
        }
    }

    public void setDrawerStatusViewVisibility(boolean visibility)
    {
        // The null check lets the host call this before initView has found the view.
        if(mDrawerStatusView != null)
        {
            mDrawerStatusView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    public void setSyncBtnVisibility(boolean visibility)
    {
        // Guarded the same way, so the host can call it before initView.
        if(mSyncReportFloatingBtn != null)
        {
            mSyncReportFloatingBtn.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshDaySummary()
    {
        // Reuses the stored date and user; before any "message_get_day_summary" event the user id
        // is still 0.
        mGetDaySummaryPresenter.getDaySummary(mToday, mUserId);
    }

    private LightSeekBar.LevelChangeListener mLevelChangeListener = new LightSeekBar.LevelChangeListener()
    {
        @Override
        public void onLevelChange(int level)
        {
            // Each discrete level from the WiFi bar is sent at once as attribute "105".
            RalvitraSDK.getInstance().operateDevice(MGlobal.instance().getDeviceId(), new String[]{"105"}, new String[]{String.valueOf(level)});
        }
    };

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Only stored; nothing is sent while the finger is still moving.
            mAdjustLightValue = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // If the BLE device is offline, the release is dropped without any message.
            if (mBleManager.deviceIsOnline())
            {
                // 进度0~100映射为亮度20~200
                int value = 20 + (int)(180f * mAdjustLightValue / 100f);
                // Progress 50 gives 20 + (int)(180 × 50 / 100) = 110; progress 33 gives 20 +
                // (int)59.4 = 79.
                mBleManager.sendSetLightLevelCommand(value);
            }
        }
    };
}
