/*
 * Plays one of four bundled ambient tracks on repeat and provides a sleep timer that pauses
 * playback when it runs out. Playback is controlled by start intents whose action is one of the
 * public action strings; the timer and status getters are called directly on the static instance
 * returned by instance(). One MediaPlayer is kept and swapped for a new one whenever the track
 * changes. The timer counts down in one-second ticks from mCountDownTime, which defaults to 30
 * minutes. Each tick is fanned out to registered TimerListeners, and pause is called when the
 * countdown finishes. Pausing also stops a running timer.
 */
package com.obvera.mh.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.obvera.mh.R;

import java.util.ArrayList;
import java.util.List;

public class MusicService extends Service {
    public static final String PLAY_ACTION = "com.obvera.music.PLAY_ACTION";
    public static final String PAUSE_ACTION = "com.obvera.music.PAUSE_ACTION";
    public static final String PREVIOUS_ACTION = "com.obvera.music.PREVIOUS_ACTION";
    public static final String NEXT_ACTION = "com.obvera.music.NEXT_ACTION";
    public static final String PLAY_WITH_POSITION_ACTION = "com.obvera.music.PREVIOUS_WITH_POSITION_ACTION";
    public static final String INIT_ACTION = "com.obvera.music.INIT_ACTION";

    /**
     * mPlayPosition indexes this array, so valid positions are 0 to 3; previous and next wrap
     * within this range when a player exists.
     */
    private static final int[] RES_IDS = new int[]{R.raw.rain, R.raw.forest, R.raw.ocean, R.raw.meditation};

    /**
     * Set in onCreate and cleared in onDestroy, so instance() is null unless the service is alive.
     */
    private static MusicService sMusicServiceHolder;
    private int mPlayPosition;
    /**
     * Starts true, so getPlaying reports false until a track actually starts.
     */
    private boolean mIsMusicPause = true;
    private MediaPlayer mMediaPlayer;
    private List<TimerListener> mTimerListenerList;
    private CountDownTimer mCountDownTimer;
    /**
     * 1800000 ms is 30 minutes. Every tick overwrites it with the remaining time, so startTimer()
     * after a stop resumes from where the countdown left off.
     */
    private long mCountDownTime = 1800000;
    private boolean mIsTimerRunning;

    public interface TimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public static MusicService instance() {
        return sMusicServiceHolder;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sMusicServiceHolder = this;
        mTimerListenerList = new ArrayList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default START_STICKY behaviour lets the system restart the service with a null
        // intent, which this line skips.
        if (intent == null) return super.onStartCommand(null, flags, startId);
        String action = intent.getAction();
        // Actions not listed fall through and do nothing.
        switch (action) {
            case PLAY_ACTION:
                play();
                break;
            case PAUSE_ACTION:
                pause();
                break;
            case PREVIOUS_ACTION:
                previous();
                break;
            case NEXT_ACTION:
                next();
                break;
            case PLAY_WITH_POSITION_ACTION:
                // A missing extra selects track 0.
                int position = intent.getIntExtra("extra_data", 0);
                playWithPosition(position);
                break;
            // Needs no work: starting the service runs onCreate, which is what makes instance()
            // non-null.
            case INIT_ACTION:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer first keeps its onFinish from calling pause on a player that is
        // about to be released.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        sMusicServiceHolder = null;
        super.onDestroy();
    }

    private void play() {
        // init either creates a player for the current position or resumes the paused one.
        init();
    }

    /**
     * position must be 0 to 3; any other value makes the RES_IDS lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    private void playWithPosition(int position) {
        mPlayPosition = position;
        if (mMediaPlayer == null) {
            init();
        } else {
            // The old player is released before a new one is created for the chosen resource,
            // because a MediaPlayer cannot switch to another raw resource.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(this, RES_IDS[mPlayPosition]);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.start();
            mIsMusicPause = false;
        }
    }

    // Loops the current track
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Restarting on completion makes every track loop until paused or replaced.
            mMediaPlayer.start();
        }
    };

    private void pause() {
        // Makes pause a no-op when no player exists, nothing is playing, or the flag already says
        // paused.
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying() || mIsMusicPause) return;
        mMediaPlayer.pause();
        mIsMusicPause = true;

        // When the timer's own onFinish calls pause, mIsTimerRunning is already false, so
        // stopTimer is skipped.
        if (getTimerRunning())
            stopTimer();
    }

    private void previous() {
        if (mMediaPlayer == null) {
            // With no player yet, previous starts the last track, index 3.
            mPlayPosition = RES_IDS.length - 1;
            init();
        } else {
            mMediaPlayer.reset();
            // Wraps backwards: position 0 becomes 3 and 2 becomes 1.
            mPlayPosition = mPlayPosition - 1 < 0 ? RES_IDS.length - 1 : mPlayPosition - 1;
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(this, RES_IDS[mPlayPosition]);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.start();
        }
        mIsMusicPause = false;
    }

    private void next() {
        if (mMediaPlayer == null) {
            // This increment does not wrap, unlike the branch below: from the initial 0 the first
            // track played is index 1.
            mPlayPosition++;
            init();
        } else {
            mMediaPlayer.reset();
            // Wraps forwards: position 3 becomes 0 and 1 becomes 2.
            mPlayPosition = mPlayPosition + 1 == RES_IDS.length ? 0 : mPlayPosition + 1;
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(this, RES_IDS[mPlayPosition]);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.start();
        }
        mIsMusicPause = false;
    }

    public void init() {
        if (mMediaPlayer == null) {
            // Builds the player for the current position only when none exists; otherwise the
            // existing player resumes.
            mMediaPlayer = MediaPlayer.create(this, RES_IDS[mPlayPosition]);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            try {
                mMediaPlayer.start();
                mIsMusicPause = false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            mMediaPlayer.start();
            mIsMusicPause = false;
        }
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public boolean getPlaying() {
        return !mIsMusicPause;
    }

    public void addTimerListener(TimerListener timerListener) {
        // contains uses equals, so registering the same listener twice has no effect.
        if (!mTimerListenerList.contains(timerListener))
            mTimerListenerList.add(timerListener);
    }

    public void removeTimerListener(TimerListener timerListener) {
        mTimerListenerList.remove(timerListener);
    }

    public int getTimerListenerSize() {
        return mTimerListenerList.size();
    }

    /**
     * Only stores the duration; the countdown starts with startTimer().
     */
    public void setTimer(long time) {
        mCountDownTime = time;
    }

    public void startTimer(long time) {
        mCountDownTime = time;
        startTimer();
    }

    public void startTimer() {
        // Cancels any running countdown first, so only one timer ever ticks.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Counts from the stored remaining time with 1000 ms ticks; a 30-minute value gives about
        // 1800 ticks.
        mCountDownTimer = new CountDownTimer(mCountDownTime, 1000) {
            @Override
            public void onTick(long l) {
                mCountDownTime = l;
                for (TimerListener timerListener : mTimerListenerList) {
                    timerListener.onTick(l);
                }
            }

            @Override
            public void onFinish() {
                // The flag is cleared before listeners and pause run, so they see the timer as
                // already stopped.
                mIsTimerRunning = false;
                for (TimerListener timerListener : mTimerListenerList) {
                    timerListener.onFinish();
                }
                pause();
            }
        };
        mCountDownTimer.start();
        mIsTimerRunning = true;
    }


    public void stopTimer() {
        // While mIsTimerRunning is true, mCountDownTimer was set by startTimer, so cancel always
        // has a timer to act on.
        if (!mIsTimerRunning) return;
        mCountDownTimer.cancel();
        mIsTimerRunning = false;
    }

    public long getCountDownTime() {
        return mCountDownTime;
    }

    public void setCountDownTime(long countDownTime) {
        this.mCountDownTime = countDownTime;
    }


    public boolean getTimerRunning() {
        return mIsTimerRunning;
    }
}
