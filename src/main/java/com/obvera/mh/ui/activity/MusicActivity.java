/*
 * Drives a background sound player: four swipeable pages, one per track, a play or pause button,
 * and a seek bar plus a switch for a sleep countdown. The countdown is shown in seconds on screen
 * and kept in milliseconds in the service. Commands reach MusicService as startService intents
 * with action strings, while state is read directly from its static instance(). When that instance
 * does not exist yet, an INIT action is sent and MHandler retries every 100 ms until it appears,
 * then applies the pending timer change. The activity registers as the service's TimerListener so
 * onTick and onFinish can update the controls, and it unregisters in onDestroy.
 */
package com.obvera.mh.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.service.MusicService;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.view.seekbar.SignSeekBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：音乐播放UI
 */

public class MusicActivity extends BaseActivity implements MusicService.TimerListener{

    private ViewPager mViewPager;

    private LayoutInflater mLayoutInflater;

    private Adapter mAdapter;

    private SignSeekBar mSignSeekBar;

    private SwitchCompat mTimerSwitch;

    private TextView mTimerStatusView;

    private List<View> mViewList;

    private List<View> mPointViewList;

    private ImageView mMusicPlayBtn;

    /**
     * Track titles, indexed like the pages; the selected one is shown in rightView.
     */
    private String[] mMusicNames;

    /**
     * Points every service intent explicitly at MusicService.
     */
    private ComponentName mComponentName;

    private MHandler mHandler;

    /**
     * Cleared at most once, in setViewData, so the page change it causes does not send a play
     * request; see onPageSelected.
     */
    private boolean mSelectedFlag = true;

    /**
     * Pending countdown in milliseconds, 30 minutes by default; it is set on seek bar release and
     * read later by MHandler.
     */
    private long mCountDownTime = 1800000L;

    private View mPointView1;

    private View mPointView2;

    private View mPointView3;

    private View mPointView4;

    /**
     * Message codes for MHandler: start a fresh countdown, or push mCountDownTime to the service
     * once it exists.
     */
    private final static int WHAT_START_TIME_DOWN = 0x01;

    private final static int WHAT_SET_COUNTDOWN_TIME = 0x02;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_musice_view;
    }

    @Override
    protected void initActivity() {
        mLayoutInflater = getLayoutInflater();
        mPointViewList = new ArrayList<>();
        mViewList = new ArrayList<>();
        mMusicNames = getResources().getStringArray(R.array.music_array);
        mComponentName = new ComponentName(this, MusicService.class);
        mHandler = new MHandler(this);
        // The page and dot lists must be filled before the adapter and setViewData use them.
        initViewList();
        initPointViewList();
        setupViewPager();
        setViewData();
        // If the service is not running yet, registration happens later, in startTimer or
        // MHandler.
        if (MusicService.instance() != null) {
            MusicService.instance().addTimerListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (MusicService.instance() != null) {
            MusicService.instance().removeTimerListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mSignSeekBar = (SignSeekBar) findViewById(R.id.seek_bar);
        mMusicPlayBtn = (ImageView) findViewById(R.id.play_btn);
        mTimerSwitch = (SwitchCompat) findViewById(R.id.timer_switch_view);
        mTimerStatusView = (TextView) findViewById(R.id.timer_status_view);
        mPointView1 = findViewById(R.id.point_view1);
        mPointView2 = findViewById(R.id.point_view2);
        mPointView3 = findViewById(R.id.point_view3);
        mPointView4 = findViewById(R.id.point_view4);
    }

    @Override
    protected void setViewListener() {
        mMusicPlayBtn.setOnClickListener(this);
        mSignSeekBar.setOnProgressChangedListener(mOnProgressChangedListener);
        mTimerSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    @Override
    protected void OnClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.play_btn:
                if (getMusicPlaying()) {
                    //播放中点击暂停
                    if (MusicService.instance().getTimerRunning()) {
                        // Unchecking the switch fires its listener, which stops the countdown
                        // before the pause is sent.
                        mTimerSwitch.setChecked(false);
                    }
                    Intent intent = new Intent("com.obvera.music.PAUSE_ACTION");
                    intent.setComponent(mComponentName);
                    startService(intent);
                    // The icon shows what the next tap does: play after pausing, pause after
                    // starting.
                    mMusicPlayBtn.setImageResource(R.drawable.music_play_white);
                } else {
                    //暂停中点击播放
                    Intent intent = new Intent("com.obvera.music.PLAY_ACTION");
                    intent.setComponent(mComponentName);
                    startService(intent);
                    mMusicPlayBtn.setImageResource(R.drawable.music_pause_white);
                }
                break;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The service ticks in milliseconds and the bar counts seconds, so 90000 ms left shows as
        // 90.
        mSignSeekBar.setProgress(millisUntilFinished / 1000L);
    }

    @Override
    public void onFinish() {
        // When the countdown ends, the button, switch and bar are reset, and the service gets the
        // 30-minute default again (1800 s on the bar, 1800000 ms in the service).
        mMusicPlayBtn.setImageResource(R.drawable.music_play_white);
        mTimerSwitch.setChecked(false);
        mSignSeekBar.setProgress(1800.0F);
        MusicService.instance().setCountDownTime(1800000L);
    }

    /** 进度条监听回调 */
    private SignSeekBar.OnProgressChangedListener mOnProgressChangedListener = new SignSeekBar.OnProgressChangedListener() {
        @Override
        public void onPress() {
            // Stops the countdown while the user drags, so ticks do not move the thumb under their
            // finger; the release handler decides whether it restarts.
            if (MusicService.instance() != null) {
                MusicService.instance().stopTimer();
            }
        }

        @Override
        public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
            //nothing to do
        }

        @Override
        public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
            // Bar progress is in seconds, so releasing at 600 stores 600000 ms.
            mCountDownTime = progress * 1000;
            if (MusicService.instance() == null) {
                //启动服务
                Intent intent = new Intent("com.obvera.music.INIT_ACTION");
                // The service does not exist yet when INIT is sent, so the new time is handed over
                // by MHandler. It retries every 100 ms until instance() is set, then reads the
                // latest mCountDownTime.
                intent.setComponent(mComponentName);
                startService(intent);
                //设置进度
                mHandler.sendEmptyMessageDelayed(WHAT_SET_COUNTDOWN_TIME, 100);
            } else {
                //设置进度
                MusicService.instance().setTimer(mCountDownTime);
                // If nothing is playing or the timer switch is off, the new time is only stored and
                // the countdown is not started.
                if (MusicService.instance().getPlaying() && mTimerSwitch.isChecked()) {
                    MusicService.instance().startTimer();
                }
            }
        }

        @Override
        public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
            //nothing to do
        }
    };

    /** 定时器开关状态监听回调 */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning the switch on goes through startTimer, which also starts the service if
            // needed.
            if (isChecked) {
                startTimer();
                mTimerStatusView.setText(R.string.text_turn_on);
            } else {
                //关闭定时器
                mHandler.removeMessages(WHAT_START_TIME_DOWN);
                // Pending start messages were removed just above, so a delayed start queued by
                // startTimer cannot turn the countdown back on after the user turned it off.
                if (MusicService.instance() != null) {
                    MusicService.instance().stopTimer();
                }
                mTimerStatusView.setText(R.string.text_turn_off);
            }
        }
    };

    private void initViewList() {
        // Each page is inflated against the pager for its layout params but not attached; the
        // adapter adds and removes them.
        View itemView1 = mLayoutInflater.inflate(R.layout.item_music_rain_view, mViewPager, false);
        View itemView2 = mLayoutInflater.inflate(R.layout.item_music_forest_view, mViewPager, false);
        View itemView3 = mLayoutInflater.inflate(R.layout.item_music_ocean_view, mViewPager, false);
        View itemView4 = mLayoutInflater.inflate(R.layout.item_music_meditation_view, mViewPager, false);
        mViewList.add(itemView1);
        mViewList.add(itemView2);
        mViewList.add(itemView3);
        mViewList.add(itemView4);
    }

    private void initPointViewList() {
        mPointViewList.add(mPointView1);
        mPointViewList.add(mPointView2);
        mPointViewList.add(mPointView3);
        mPointViewList.add(mPointView4);
    }

    private void setupViewPager() {
        mAdapter = new Adapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swallows exactly one selection, the one raised by setViewData, then re-arms the
            // flag.
            if (!mSelectedFlag) {
                mSelectedFlag = true;
            } else {
                // Asks the service to play the track at the newly selected index, passed as
                // extra_data.
                Intent intent = new Intent("com.obvera.music.PREVIOUS_WITH_POSITION_ACTION");
                intent.setComponent(mComponentName);
                intent.putExtra("extra_data", position);
                startService(intent);
                selectPointView(position);
                mViewPager.setCurrentItem(position);
                rightView.setText(mMusicNames[position]);
                // The service was just told to play, so the button switches to the pause icon.
                mMusicPlayBtn.setImageResource(R.drawable.music_pause_white);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void setViewData() {
        // Offset 0 returns the service's current track, or 0 if the service is not running.
        int position = getPlayMusicPosition(0);
        // Clearing the flag makes the onPageSelected raised by setCurrentItem below a no-op, so
        // restoring the current track does not restart it.
        if (position > 0) {
            mSelectedFlag = false;
        }
        rightView.setText(mMusicNames[position]);
        mViewPager.setCurrentItem(position);
        mMusicPlayBtn.setImageResource(getMusicPlaying() ? R.drawable.music_pause_white : R.drawable.music_play_white);
        selectPointView(position);
        // Timer state is restored only when the service exists; otherwise the layout defaults
        // stay.
        if (MusicService.instance() != null) {
            mSignSeekBar.setProgress(MusicService.instance().getCountDownTime() / 1000L);
            mTimerSwitch.setChecked(MusicService.instance().getTimerRunning());
            mTimerStatusView.setText(MusicService.instance().getTimerRunning() ? R.string.text_turn_on : R.string.text_turn_off);
        }
    }

    private void selectPointView(int position) {
        // Clears every dot before marking one, so exactly one ends up selected; position must be
        // within the four dots.
        for (int i = 0; i < mPointViewList.size(); i++) {
            mPointViewList.get(i).setSelected(false);
        }
        mPointViewList.get(position).setSelected(true);
    }

    private boolean getMusicPlaying() {
        MusicService musicService = MusicService.instance();
        // A missing service counts as not playing.
        return musicService == null ? false : musicService.getPlaying();
    }

    /** 获取当前播放音乐的位置 */
    private int getPlayMusicPosition(int postOffset) {
        // postOffset 0, 1 or -1 selects the current, next or previous track, wrapping at both
        // ends. With four titles, next from index 3 gives 4, which wraps to 0, and previous from 0
        // gives -1, which wraps to 3. Without a service the current track is taken as 0, so next
        // is 1 and previous is the last page.
        MusicService musicService = MusicService.instance();
        int position = 0;
        if (musicService == null) {
            if (postOffset == 1) {
                position = 1;
            }
            if (postOffset == -1) {
                position = mViewList.size() - 1;
            }
        } else {
            position = musicService.getPlayPosition() + postOffset;
            if (postOffset == 1 && position == mMusicNames.length) {
                position = 0;
            }
            if (postOffset == -1 && position < 0) {
                position = mMusicNames.length - 1;
            }
        }
        return position;
    }

    /** 开启定时器 */
    private void startTimer() {
        // Without a service, INIT starts it, and once the instance exists MHandler starts a
        // 30-minute countdown and registers this activity.
        if (MusicService.instance() == null) {
            //启动服务
            Intent intent = new Intent("com.obvera.music.INIT_ACTION");
            intent.setComponent(mComponentName);
            startService(intent);
            mHandler.sendEmptyMessageDelayed(WHAT_START_TIME_DOWN, 100);
        } else {
            //开启定时器
            MusicService.instance().startTimer();
            // Registers this activity when the service has no timer listeners, which covers a
            // service that did not exist when initActivity ran.
            if (MusicService.instance().getTimerListenerSize() == 0) {
                MusicService.instance().addTimerListener(this);
            }
        }
    }

    /**
     * Static, with a weak reference, so queued delayed messages do not keep a finished activity
     * alive; a message that arrives after the activity is collected is dropped.
     */
    private static class MHandler extends Handler {

        private final WeakReference<MusicActivity> mActivity;

        public MHandler(MusicActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicActivity activity = mActivity.get();
            if (activity != null) {
                // Re-posts the same message every 100 ms until the service started by INIT_ACTION
                // has an instance.
                if (MusicService.instance() == null) {
                    sendEmptyMessageDelayed(msg.what, 100);
                    return;
                }
                switch (msg.what) {
                    // A start request from the switch begins at 1800000 ms, 30 minutes, and then
                    // subscribes the activity to ticks.
                    case WHAT_START_TIME_DOWN:
                        //开启定时器
                        MusicService.instance().startTimer(1800000L);
                        MusicService.instance().addTimerListener(activity);
                        break;

                    case WHAT_SET_COUNTDOWN_TIME:
                        // Reads mCountDownTime when the message is delivered, so the last release
                        // before the service appears wins.
                        MusicService.instance().setCountDownTime(activity.mCountDownTime);
                        break;
                }
            }
        }
    }

    /**
     * Pages are the prebuilt views in mViewList; each view is its own key object, so
     * isViewFromObject compares identity.
     */
    private class Adapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
