/*
 * Checks the music screen and the home mini player with MusicService driven by hand. Robolectric
 * records the intents the app starts the service with, and runService hands each one to a single
 * service controller, as the system would, before running the main looper. A signed-in user and a
 * new TabsActivity are set up before each test, and every media source is given a one-minute
 * length so the shadow players can play. The assertions read the service's play flag and position,
 * and its MediaPlayer taken by reflection.
 */
package com.obvera.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvera.mh.SignedIn;
import com.obvera.mh.R;
import com.obvera.mh.service.MusicService;
import com.obvera.mh.util.ActivityCollector;
import com.obvera.mh.util.MUtil;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The music player screen and the home mini player, with MusicService run as the system runs it. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {

    private Application mApp;
    private ActivityController<TabsActivity> mTabs;
    private ServiceController<MusicService> mMusic;
    /**
     * The start id given to each startCommand, counted up from 1 through the test.
     */
    private int mStarts;

    @Before
    public void mainScreen() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // each bundled sound lasts a minute
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Stores a signed-in user before the main screen is built.
        SignedIn.user();
        mTabs = Robolectric.buildActivity(TabsActivity.class).setup();
    }

    @After
    public void closeScreens() {
        // the main screen ends the process on a logout it hears
        mTabs.pause().stop().destroy();
        if (mMusic != null) {
            // Set only once a test has run the service.
            mMusic.destroy();
        }
        // Finishes the screens the app tracks itself, such as the music screen built in the test.
        ActivityCollector.finishAll();
        MUtil.resetLoadingDialog();
    }

    @Test
    public void theMusicScreenPlaysSwitchesAndPausesTracksAndTheSleepTimerPausesWhenItRunsOut() throws Exception {
        mTabs.get().findViewById(R.id.head_clickable_view).performClick();
        // The head tap asks for MusicActivity, which is then built from that very intent.
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, next(MusicActivity.class)).setup().get();
        TextView name = music.findViewById(R.id.tv_act_right);
        assertEquals("Rain", name.getText().toString());

        tap(music, R.id.play_btn);
        assertPlaying(0);
        ((ViewPager) music.findViewById(R.id.view_pager)).setCurrentItem(2);
        runService();
        assertPlaying(2);
        assertEquals("Ocean", name.getText().toString());
        tap(music, R.id.play_btn);
        assertFalse(MusicService.instance().getPlaying());
        assertFalse(player().isPlaying());

        // Resumes track 2 before the timer is switched on.
        tap(music, R.id.play_btn);
        SwitchCompat timer = music.findViewById(R.id.timer_switch_view);
        timer.setChecked(true);
        SeekBar bar = music.findViewById(R.id.seek_bar);
        // Ten minutes into the 30-minute timer: 1800 - 600 = 1200 s left, with one second of
        // leeway.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        // the bar counts down the seconds left of the 30 minutes
        assertEquals(1200, bar.getProgress(), 1);
        assertPlaying(2);
        // Another 20 minutes make the full 30: playback pauses, the switch turns off and the bar
        // is back at 1800.
        ShadowLooper.idleMainLooper(20, TimeUnit.MINUTES);
        assertFalse(MusicService.instance().getPlaying());
        assertFalse(player().isPlaying());
        assertFalse(timer.isChecked());
        assertEquals(1800, bar.getProgress());
    }

    @Test
    public void theHomeMiniPlayerPlaysSkipsAndPauses() throws Exception {
        TabsActivity tabs = mTabs.get();
        TextView name = tabs.findViewById(R.id.play_music_name);
        tap(tabs, R.id.play_btn);
        assertPlaying(0);
        tap(tabs, R.id.play_next_btn);
        assertPlaying(1);
        assertEquals("Forest", name.getText().toString());
        tap(tabs, R.id.play_previous_btn);
        tap(tabs, R.id.play_previous_btn);
        // From track 1 one step back reaches 0, and a second step lands on track 3.
        assertPlaying(3);
        assertEquals("Meditation", name.getText().toString());
        tap(tabs, R.id.play_btn);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.music_play_green, shadowOf(((ImageView) tabs.findViewById(R.id.play_btn)).getDrawable()).getCreatedFromResId());
    }

    private void tap(android.app.Activity screen, int id) {
        // performClick returns true only when a click listener ran, so a dead button fails here.
        assertTrue(screen.findViewById(id).performClick());
        runService();
    }

    /** Runs the intents the app sent to MusicService, as the system would. */
    private void runService() {
        // Drains every intent sent since the last call; the service is created once, with the
        // first of them.
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; ) {
            if (mMusic == null) {
                mMusic = Robolectric.buildService(MusicService.class, intent).create();
            }
            mMusic.withIntent(intent).startCommand(0, ++mStarts);
        }
        // Runs what the service and the screens posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private static MediaPlayer player() {
        // The service's player, read from its field by reflection.
        return ReflectionHelpers.getField(MusicService.instance(), "mMediaPlayer");
    }

    private static void assertPlaying(int track) {
        assertTrue(MusicService.instance().getPlaying());
        assertTrue(player().isPlaying());
        assertEquals(track, MusicService.instance().getPlayPosition());
    }

    /** The next screen the app asked for, which must be of this class. */
    private static Intent next(Class<?> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
