/*
 * Drives the app's secondary screens through Robolectric against a test API server: the About page
 * and its update check, the update offered at start and the APK download service, the help, guide,
 * feedback and agreement pages, the feedback form, and the location report sent from the main
 * screen. Robolectric records a screen start as an intent rather than opening the screen. Each
 * step therefore takes that intent with next, which also checks its class, and builds the screen
 * from it by hand. Each test begins signed in, with the server's newest version equal to the app's
 * own. Global state a test changes is put back after it.
 */
package com.obvera.mh.ui.activity;

import static com.obvera.mh.SignedIn.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvera.mh.SignedIn;
import com.obvera.mh.R;
import com.obvera.mh.service.DownloadAPKService;
import com.obvera.mh.util.ActivityCollector;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.stand.api.ApiServer;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** About, the update at start, help and web pages, feedback and the location upload, each from where a user begins it. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * The application, kept so tests can read its strings and the activity and service starts it
     * recorded.
     */
    private Application mApp;
    private int mUserId;
    /**
     * Set only when a test opens the main screen, so teardown destroys it just then.
     */
    private ActivityController<TabsActivity> mTabs;

    @Before
    public void signIn() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The signed-in user's id, which the feedback and location tests expect the server to have
        // recorded against.
        mUserId = SignedIn.user();
        // With the server's newest version equal to the app's 2.3.1, an update check finds nothing
        // new; tests that need an update raise it to 2.4.0 first.
        ApiServer.setVersion("android", "2.3.1");
    }

    @After
    public void closeScreens() {
        // the main screen ends the process on a logout it hears
        if (mTabs != null) {
            // Only a main screen this test built is torn down, through pause, stop and destroy in
            // the order the system uses.
            mTabs.pause().stop().destroy();
        }
        ActivityCollector.finishAll();
        MUtil.resetLoadingDialog();
        // These two properties supply the location fix in the location test; clearing them keeps
        // later tests from reading it.
        System.clearProperty("obvera.location.lat");
        System.clearProperty("obvera.location.lon");
        // Passing null restores the JVM's own default zone, undoing the Tokyo zone one test sets.
        TimeZone.setDefault(null);
    }

    private TabsActivity mainScreen() {
        // setup runs create, start, resume and the first layout, so the returned screen is ready
        // to be clicked.
        mTabs = Robolectric.buildActivity(TabsActivity.class).setup();
        return mTabs.get();
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndFiveTapsOnTheIconShowTheServerSwitch() throws Exception {
        mainScreen().findViewById(R.id.about_itme_view).performClick();
        // The click only recorded a start request; the About screen is built here from that
        // intent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
        assertEquals("V2.3.1", ((TextView) about.findViewById(R.id.version_view)).getText().toString());
        // The user agent carries the same version the About screen shows.
        assertTrue(MUtil.getUserAgent().startsWith("ObveraMH/2.3.1 "));

        about.findViewById(R.id.version_check_item_view).performClick();
        String latest = mApp.getString(R.string.about_version_check_already_latest);
        // The check answers asynchronously, so the test waits for the already-latest toast rather
        // than reading it at once.
        await(() -> latest.equals(ShadowToast.getTextOfLatestToast()));

        ApiServer.setVersion("android", "2.4.0");
        about.findViewById(R.id.version_check_item_view).performClick();
        // With the server's version raised, the second check offers an update in a dialog whose
        // positive button asks for the download.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the click start the download service before
        // its intent is read.
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(mApp).getNextStartedService();
        assertEquals(DownloadAPKService.class.getName(), download.getComponent().getClassName());
        // The service is told which version to fetch through the extra_data string.
        assertEquals("2.4.0", download.getStringExtra("extra_data"));

        View icon = about.findViewById(R.id.icon_view);
        View serviceSwitch = about.findViewById(R.id.service_switch_item_view);
        // Four taps on the icon are not enough: the server switch stays hidden until the fifth.
        for (int i = 0; i < 4; i++) {
            icon.performClick();
        }
        assertEquals(View.GONE, serviceSwitch.getVisibility());
        icon.performClick();
        assertEquals(View.VISIBLE, serviceSwitch.getVisibility());
        serviceSwitch.performClick();
        assertEquals("Service：CN", ((TextView) about.findViewById(R.id.service_name_view)).getText().toString());
        // Choosing the switch both relabels the screen and stores the choice under is_cn_service.
        assertTrue(SpUtils.get("is_cn_service", false));
    }

    @Test
    public void aNewerVersionAtStartOffersTheUpdateAndTheServiceDownloadsTheApkWithItsNotification() throws Exception {
        ApiServer.setVersion("android", "2.4.0");
        mainScreen();
        // the version check is due 5 s after the main screen starts
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.about_version_check_dialog_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals("2.4.0", intent.getStringExtra("extra_data"));
        // The service is created and handed the captured intent directly, with flags 0 and start
        // id 1; its progress is then read from notification id 1.
        Robolectric.buildService(DownloadAPKService.class, intent).create().startCommand(0, 1);
        NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        String failed = mApp.getString(R.string.about_download_fail);
        // The wait needs the failure title as well as the notification, so a notification at id 1
        // with another title does not end it.
        await(() -> shadowOf(nm).getNotification(1) != null
                && failed.equals(shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TITLE)));
        Notification n = shadowOf(nm).getNotification(1);
        // the whole file came; the stand-in's APK is not this app signed as installed, so it is refused
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void helpFromSettingsHasABackArrowAndTheGuideFeedbackAndAgreementPagesAskForTheirAddresses() throws Exception {
        TabsActivity tabs = mainScreen();
        tabs.findViewById(R.id.help_item_view).performClick();
        // Page index 3 is the fourth and last help page.
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class, next(HelpActivity.class)).setup();
        ((ViewPager) help.get().findViewById(R.id.view_page)).setCurrentItem(3);
        // the last page's start button is for the first run only
        assertEquals(View.INVISIBLE, help.get().findViewById(R.id.launch_btn).getVisibility());
        View back = help.get().findViewById(R.id.iv_act_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // The back arrow finishes the help screen.
        assertTrue(help.get().isFinishing());

        tabs.findViewById(R.id.guide_item_view).performClick();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next(GuideActivity.class)).setup().get();
        // The guide and feedback pages are WebViews; loaded reads the address each was last told
        // to load.
        assertEquals("http://web.vendor.example/instructions/index.html", loaded(guide));

        tabs.findViewById(R.id.feedback_item_view).performClick();
        WebActivity feedback = Robolectric.buildActivity(WebActivity.class, next(WebActivity.class)).setup().get();
        assertEquals("http://web.vendor.example/feedback/index.html", loaded(feedback));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.iv_act_back).getVisibility());

        // The agreement link is reached from the login screen, not from settings, so that screen
        // is built directly.
        ActivityController<LoginAndRegisterActivity> login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup();
        login.get().findViewById(R.id.user_agreement_tv).performClick();
        WebActivity agreement = Robolectric.buildActivity(WebActivity.class, next(WebActivity.class)).setup().get();
        assertEquals("http://web.terms.example/use-terms/index-us.html", loaded(agreement));
        // its SDK listener goes with it
        login.pause().stop().destroy();
    }

    private static String loaded(Activity page) {
        // Reads the URL that Robolectric's WebView shadow kept from the last loadUrl call.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void feedbackSendsContentAndContactAndAnEmptyFieldShowsTheMessage() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edit_content_view)).setText("The alarm is too quiet");
        // Only the content is filled in, so submitting shows the empty-field toast.
        feedback.findViewById(R.id.submit_btn).performClick();
        assertEquals(mApp.getString(R.string.feedback_content_empty_toast), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.edit_contact_view)).setText("sam@example.com");
        feedback.findViewById(R.id.submit_btn).performClick();
        // With both fields set the form is sent; the test waits for the screen to finish before
        // reading the success toast and the server's record.
        await(feedback::isFinishing);
        assertEquals(mApp.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
        // The server keeps the feedback as user id, content and contact, in that order.
        assertArrayEquals(new String[]{String.valueOf(mUserId), "The alarm is too quiet", "sam@example.com"},
                ApiServer.lastFeedback());
    }

    @Test
    public void theMainScreenSendsTheLocationFixTheLanguageAndTheTimeZone() throws Exception {
        // Fine location is granted so the main screen may read the fix from the two properties
        // below.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        System.setProperty("obvera.location.lat", "31.2304");
        System.setProperty("obvera.location.lon", "121.4737");
        // Tokyo is nine hours ahead of UTC, which is the 9 expected in the second column.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        mainScreen();
        // The wait keys on the longitude column; after it the whole row is checked: language, zone
        // offset, longitude, then latitude.
        await(() -> "121.4737".equals(ApiServer.extraColumns(mUserId)[2]));
        // the locale is en_US
        assertArrayEquals(new String[]{"en", "9", "121.4737", "31.2304"}, ApiServer.extraColumns(mUserId));
    }

    /** The next screen the app asked for, which must be of this class. */
    private static Intent next(Class<?> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A start of any other screen fails here, before the test acts on the wrong page.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
