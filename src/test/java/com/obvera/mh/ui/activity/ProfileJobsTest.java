/*
 * Runs the profile and family jobs end to end against the test API server and IoT cloud. They
 * cover adding, editing and removing a member from the settings tab's strip of heads, saving one's
 * own profile and avatar, choosing which device reports for a member, and a new account's first
 * profile. Each test gets a fresh MainScreen harness that opens screens from the app's start;
 * follow and open build the screens the app asks for, and until waits on a condition. Assertions
 * read both the UI and the server's own records through members and api. Helpers find views, tap
 * them with real touch events and set the wheels of the bottom dialogs.
 */
package com.obvera.mh.ui.activity;

import static com.obvera.mh.ui.activity.MainScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvera.mh.R;
import com.obvera.mh.adapter.HorizontalSubUserAdapter;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.model.UserDevice;
import com.obvera.mh.ui.fragment.LoginFragment;
import com.obvera.mh.ui.fragment.UserSettingFragment;
import com.obvera.mh.util.FileUtils;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.mh.view.WheelPicker.WheelView;
import com.obvera.stand.api.ApiServer;
import com.obvera.stand.iot.WifiMattress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The profile and family jobs, each from the app's start with the API and IoT cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    /**
     * Fetched when JUnit constructs the test object, which it does once per test.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainScreen mRun;
    /**
     * The account under test; members and the api calls authenticate with it, so a test sets it
     * before using them.
     */
    private LoginResult.Data mLogin;
    /**
     * Only the report-source test starts a mattress, so teardown stops it just when set.
     */
    private WifiMattress mMattress;

    @Before
    public void setUp() throws Exception {
        mRun = new MainScreen();
    }

    @After
    public void tearDown() throws Exception {
        mRun.stop();
        MUtil.resetLoadingDialog();
        if (mMattress != null) {
            mMattress.stop();
        }
    }

    @Test
    public void aMemberIsAddedFromTheStripEditedAndRemoved() throws Exception {
        // strip returns once the strip holds two heads: the account's own at index 0 and the add
        // head at index 1.
        RecyclerView strip = strip(mRun.start(mLogin = mRun.account("Sam")));
        // the last head of the strip adds a member
        strip.getChildAt(1).findViewById(R.id.head_view).performClick();
        // follow returns the user screen the click asked for.
        UserInfoActivity add = mRun.follow(UserInfoActivity.class);
        ((EditText) add.findViewById(R.id.name_view)).setText("Kim");
        add.findViewById(R.id.weight_contain_view).performClick();
        // The weight wheel is set to 62; no unit is chosen, and the unit saved stays 0, shown as
        // kg.
        pick(R.id.weight_choose_confirm_view, "62");
        // Confirming saves the new member; the app then asks for the device list, which started
        // checks without opening.
        add.findViewById(R.id.confirm_btn).performClick();
        // then the device list, to place her on a device
        started(DeviceActivity.class);
        // The new member is inserted before the add head, so the strip grows to three heads with
        // her at index 1.
        until(() -> strip.getChildCount() == 3);
        assertEquals("Kim", name(strip, 1));

        // edit: a new name; the weight opened and confirmed as shown stays what it was, and so
        // does the sex, tapped in its dialog and closed without confirming
        strip.getChildAt(1).findViewById(R.id.head_view).performClick();
        UserInfoActivity edit = mRun.follow(UserInfoActivity.class);
        assertEquals("62kg", ((TextView) edit.findViewById(R.id.weight_view)).getText().toString());
        ((EditText) edit.findViewById(R.id.name_view)).setText("Kim Park");
        edit.findViewById(R.id.weight_contain_view).performClick();
        // Confirming with no choices keeps the wheel's current value, the stored 62.
        pick(R.id.weight_choose_confirm_view);
        edit.findViewById(R.id.sex_contain_view).performClick();
        // Tapping female and then the empty area closes the dialog without its confirm button, so
        // the sex is not changed.
        pick(R.id.empty_view, R.id.sex_choose_female_view);
        edit.findViewById(R.id.confirm_btn).performClick();
        until(() -> "Kim Park".equals(name(strip, 1)));
        assertEquals("Kim Park", name(strip, 1));
        JSONObject kim = members().getJSONObject(1);
        // The server still holds weight 62.00 with unit 0 and sex 0, so only the name changed.
        assertEquals("62.00 0 0", kim.getString("weight") + " " + kim.getString("weight_unit") + " " + kim.getString("sex"));

        // remove: the edit screen's right button
        strip.getChildAt(1).findViewById(R.id.head_view).performClick();
        // The edit screen's right title button removes the member.
        mRun.follow(UserInfoActivity.class).findViewById(R.id.tv_act_right).performClick();
        until(() -> strip.getChildCount() == 2);
        assertEquals(2, strip.getChildCount());
        // The server's list now holds only the account's own user.
        assertEquals(1, members().size());
    }

    @Test
    public void ownProfileAndAvatarAreSavedAndTheAvatarIsServedBack() throws Exception {
        RecyclerView strip = strip(mRun.start(mLogin = mRun.account("Sam")));
        // Index 0 is the account's own head.
        strip.getChildAt(0).findViewById(R.id.head_view).performClick();
        UserInfoActivity me = mRun.follow(UserInfoActivity.class);
        ((EditText) me.findViewById(R.id.name_view)).setText("Sam Lee");
        // the sex, not set yet, confirmed as the dialog shows it (male first)
        me.findViewById(R.id.sex_contain_view).performClick();
        // Confirming without a tap takes the first option, male.
        pick(R.id.sex_choose_confirm_view);
        assertEquals(mApp.getString(R.string.text_male), ((TextView) me.findViewById(R.id.sex_view)).getText().toString());
        me.findViewById(R.id.birthday_contain_view).performClick();
        // Year, month and day, one per wheel in order.
        pick(R.id.birthday_choose_confirm_view, "1985", "07", "15");
        me.findViewById(R.id.height_contain_view).performClick();
        // The two nulls leave the first two wheels alone; the unit and the two numbers go to the
        // wheels that pick maps indexes 2 to 4 onto.
        pick(R.id.height_choose_confirm_view, null, null, "ft in", "5", "9");
        me.findViewById(R.id.weight_contain_view).performClick();
        pick(R.id.weight_choose_confirm_view, null, "ibs", "150");
        // 5 ft 9 in is shown as 5'9" and stored as 5 × 12 + 9 = 69 inches, seen below as height
        // 69.00.
        assertEquals("5'9\"", ((TextView) me.findViewById(R.id.height_view)).getText().toString());
        assertEquals("150ibs", ((TextView) me.findViewById(R.id.weight_view)).getText().toString());

        // the avatar: a gallery picture, then the crop screen's square of it
        me.findViewById(R.id.user_head_view).performClick();
        // The photo button of the picture dialog asks for a gallery pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn).performClick();
        File picture = new File(mApp.getCacheDir(), "gallery.png");
        // A solid 64 by 64 picture of red 200, green 40, blue 40, so the picture served back can
        // be checked by one pixel.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent gallery = shadowOf(me).getNextStartedActivity();
        // The gallery's answer is given by handing the PNG's file URI back as the result.
        shadowOf(me).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(me).getNextStartedActivity();
        // The app passes the picked file on to a crop screen and names, in EXTRA_OUTPUT, the file
        // it wants the crop written to.
        assertEquals(Uri.fromFile(picture), crop.getData());
        // the crop screen writes to the file behind its output address
        assertEquals("crop_photo", ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        // No crop screen runs here, so the test writes its output itself, copying the picture to
        // crop_photo in the directory FileUtils.getFilePath gives for 1.
        Files.copy(picture.toPath(), new File(FileUtils.getFilePath(mApp, 1), "crop_photo").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // An OK result with no data tells the app the crop file is ready.
        shadowOf(me).receiveResult(crop, Activity.RESULT_OK, null);

        me.findViewById(R.id.confirm_btn).performClick();
        // The save is complete once the profile screen finishes.
        until(me::isFinishing);
        JSONObject saved = members().getJSONObject(0);
        // Sex 0 is male, 69.00 with unit 1 is the inches, 150.00 with unit 1 the pounds, and the
        // birthday is stored as year-month-day.
        assertEquals("Sam Lee 0 69.00 1 150.00 1 1985-07-15", saved.getString("nick") + " " + saved.getString("sex") + " "
                + saved.getString("height") + " " + saved.getString("height_unit") + " " + saved.getString("weight") + " "
                + saved.getString("weight_unit") + " " + saved.getString("birthday"));
        // the strip is reloaded and given the uploaded picture's URL, whose bytes the stand-in serves
        HorizontalSubUserAdapter adapter = (HorizontalSubUserAdapter) strip.getAdapter();
        // The strip's adapter is refreshed asynchronously, so the test waits until its first entry
        // carries the saved avatar URL.
        until(() -> saved.getString("avatar").equals(adapter.getDataList().get(0).avatar));
        assertEquals(saved.getString("avatar"), adapter.getDataList().get(0).avatar);
        // The URL is fetched from the test server and decoded, to check it holds the uploaded
        // picture.
        Bitmap served = BitmapFactory.decodeStream(new URL(saved.getString("avatar")).openStream());
        int pixel = served.getPixel(10, 10);
        // The three channel differences must sum to under 12, so small drift from re-encoding is
        // allowed: a pixel of 197, 42, 38 gives 3 + 2 + 2 = 7 and passes.
        assertTrue(Math.abs(Color.red(pixel) - 200) + Math.abs(Color.green(pixel) - 40) + Math.abs(Color.blue(pixel) - 40) < 12);
        // opened again, the stored inches and pounds read back in the units chosen
        strip.getChildAt(0).findViewById(R.id.head_view).performClick();
        UserInfoActivity again = mRun.follow(UserInfoActivity.class);
        // Read back, the height uses the prime and double-prime characters rather than the
        // apostrophe and quote shown while editing.
        assertEquals("5\u20329\u2033 150ibs", ((TextView) again.findViewById(R.id.height_view)).getText() + " "
                + ((TextView) again.findViewById(R.id.weight_view)).getText());
    }

    @Test
    public void aMembersReportSourceIsChosenWhenItDiffersFromTheDevice() throws Exception {
        mLogin = mRun.account("Sam");
        // The member is created straight through the API, and its id kept for the checks at the
        // end.
        int kim = mRun.api("sub-user/create?nick=Kim&sex=1", mLogin).getJSONObject("data").getIntValue("id");
        // Kim sleeps on the pillow; the mattress is bound, online and empty
        mRun.api("device/bind?type=2&device_id=C8:FD:19:00:00:01", mLogin);
        // With the first bind, this call puts the member on the pillow's left side; the mattress
        // is then bound on the API server and, under the account's cloud user, in the IoT cloud.
        mRun.api("device/set-side?device_id=C8:FD:19:00:00:01&side=left&user_id=" + kim, mLogin);
        mRun.api("device/bind?type=1&device_id=MH000042", mLogin);
        mRun.mCloud.bind(mLogin.zc_username, "MH000042");
        // The simulated mattress is started here and stopped in teardown.
        mMattress = new WifiMattress(mRun.mCloud, "MH000042").start(true);

        mRun.start(mLogin).findViewById(R.id.menu_view).performClick();
        DeviceActivity devices = mRun.follow(DeviceActivity.class);
        // the mattress's row opens its page once the cloud reports it online
        Intent[] detail = new Intent[1];
        // The row may not exist until the list loads, so each try taps it when found and then
        // looks for the start request; the one-slot array carries the intent out, since a lambda
        // cannot assign a local.
        until(() -> tap(row(devices, "MH000042")) && (detail[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        // open builds the mattress page from the intent captured above.
        Activity mattress = mRun.open(DeviceDetailSingleActivity.class, detail[0]);
        until(() -> mattress.findViewById(R.id.left_avatar_view).getTag(R.id.image_tag) != null);
        mattress.findViewById(R.id.left_avatar_view).performClick();
        SubUserListActivity list = mRun.follow(SubUserListActivity.class);
        RecyclerView users = list.findViewById(R.id.list_view);
        // Two rows: the account's own user and the member created above.
        until(() -> users.getChildCount() == 2);
        users.getChildAt(1).findViewById(R.id.head_view).performClick();
        // placed on the mattress; a pillow sleeper is asked which device makes her reports
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_pillow) != null);
        // Choosing the pillow makes it the member's report source, which the server records as
        // report type 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pillow).performClick();
        until(list::isFinishing);
        assertEquals(2, ApiServer.reportType(kim));
        // The member is also placed on the mattress's left side.
        assertEquals(String.valueOf(kim), mRun.api("device/get-single-device-info?device_id=MH000042", mLogin)
                .getJSONObject("data").getJSONObject("left").getString("user_id"));
    }

    @Test
    public void aNewUserSetsUpTheProfileAfterLogInAndGoesOnToTheMainScreen() throws Exception {
        String mobile = "13700000042";
        mRun.api("user/send-mobile-code?type=regist&mobile=" + mobile, null);
        // The code is the message's first run of digits: non-digits become spaces, so a message
        // such as "code 4821, 5 min" becomes "4821 5" and the first word, 4821, is taken.
        String code = ApiServer.lastMessage(mobile).replaceAll("\\D+", " ").trim().split(" ")[0];
        mLogin = mRun.api("user/regist-mobile?password=secret12&mobile=" + mobile + "&code=" + code, null)
                .getObject("data", LoginResult.Data.class);

        // Marked as launched before, so the start page goes on to login rather than to the help
        // pages.
        SpUtils.put("is_not_first_launch", true);
        // Every permission the app's manifest requests is granted before the start page opens.
        shadowOf(mApp).grantPermissions(mApp.getPackageManager()
                .getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ActivityController<StartPageActivity> launch = Robolectric.buildActivity(StartPageActivity.class).setup();
        LoginAndRegisterActivity login = mRun.follow(LoginAndRegisterActivity.class);
        // the finished start page is destroyed, as the system does, and stops listening to the SDK
        launch.pause().stop().destroy();
        // The login form lives in a fragment of the login screen; the test signs in through
        // LoginFragment's performLogin rather than by typing.
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) {
                ((LoginFragment) f).performLogin(mobile, "secret12");
            }
        }
        // A new account's first stop after login is the profile screen.
        UserInfoActivity setUp = mRun.follow(UserInfoActivity.class);
        // no way back: the profile must be saved
        assertEquals(View.GONE, setUp.findViewById(R.id.iv_act_back).getVisibility());
        ((EditText) setUp.findViewById(R.id.name_view)).setText("Ana");
        setUp.findViewById(R.id.sex_contain_view).performClick();
        // The male option is tapped, then confirmed.
        pick(R.id.sex_choose_confirm_view, R.id.sex_choose_male_view);
        setUp.findViewById(R.id.height_contain_view).performClick();
        // One wheel value, 182, with the unit left as it is, which is saved as unit 0.
        pick(R.id.height_choose_confirm_view, "182");
        setUp.findViewById(R.id.confirm_btn).performClick();
        TabsActivity tabs = mRun.follow(TabsActivity.class);
        // On this path the main screen is opened with enter_flag 68.
        assertEquals(68, tabs.getIntent().getIntExtra("enter_flag", 0));
        JSONObject saved = members().getJSONObject(0);
        // Male is stored as 0, and the height as 182.00 in unit 0.
        assertEquals("Ana 0 182.00 0", saved.getString("nick") + " " + saved.getString("sex") + " "
                + saved.getString("height") + " " + saved.getString("height_unit"));
    }

    /** The settings tab's member strip, once it shows the account's users and the add head. */
    private RecyclerView strip(TabsActivity tabs) throws Exception {
        // The user dock button shows the settings tab.
        tabs.findViewById(R.id.dock_user_view).performClick();
        RecyclerView strip = settingsList(tabs);
        // with no device yet, the main screen first sends the user to the device list
        started(DeviceActivity.class);
        until(() -> strip.getChildCount() == 2);
        assertEquals(2, strip.getChildCount());
        // Two heads: the account's own and the add head.
        return strip;
    }

    private static RecyclerView settingsList(TabsActivity tabs) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserSettingFragment) {
                // The member strip is the list_view inside the fragment's own view.
                return f.getView().findViewById(R.id.list_view);
            }
        }
        // No settings fragment means the tab was never shown, and the test fails here.
        throw new AssertionError("no settings tab");
    }

    /** The next screen the app starts is of this class (and is not opened here). */
    private void started(Class<? extends Activity> cls) throws Exception {
        Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda, which cannot assign a local; each read
        // takes one recorded start off the queue.
        until(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
    }

    private static String name(RecyclerView strip, int position) {
        // Reads the name under the head at that child index of the strip.
        return ((TextView) strip.getChildAt(position).findViewById(R.id.name_view)).getText().toString();
    }

    /** The account's users as the stand-in holds them, itself first. */
    private JSONArray members() throws Exception {
        // Its first entry is the account's own user.
        return mRun.api("sub-user/get-list-include-self", mLogin).getJSONArray("data");
    }

    private static View row(Activity devices, String deviceId) {
        ViewGroup rows = devices.findViewById(R.id.list_contain_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View menu = rows.getChildAt(i).findViewById(R.id.device_normal_contain_view);
            // Rows are matched by the UserDevice tag on their inner view; rows without that view
            // or tag are passed over, and null comes back when no row has the id.
            if (menu != null && menu.getTag() instanceof UserDevice && deviceId.equals(((UserDevice) menu.getTag()).deviceId)) {
                return menu;
            }
        }
        return null;
    }

    private static boolean tap(View view) {
        if (view != null) {
            // A down at time 0 and an up at 10 ms, both at point (1, 1), make a real touch, which
            // reaches touch listeners that performClick would pass by.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        // Returning whether the view existed lets a wait retry the tap until the row appears.
        return view != null;
    }

    /** In the open bottom dialog: a tap, or wheel items in order (null leaves a wheel as it is); then confirm. */
    private static void pick(int confirm, Object... choices) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<WheelView> wheels = new ArrayList<>();
        // Every wheel in the dialog's view tree is gathered, depth first in layout order.
        wheels(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < choices.length; i++) {
            // Integers are view ids to click; they still take up an index, which shifts the wheel
            // that later strings go to.
            if (choices[i] instanceof Integer) {
                dialog.findViewById((Integer) choices[i]).performClick();
            } else if (choices[i] != null) {
                // Index i goes to wheel i modulo the wheel count: with three wheels, choices 3 and
                // 4 set the first and second wheels again, after the third.
                wheels.get(i % wheels.size()).setSelectedItem((String) choices[i]);
            }
        }
        // The confirm view is clicked last, after every choice.
        dialog.findViewById(confirm).performClick();
    }

    private static void wheels(View view, List<WheelView> out) {
        // A wheel is collected without looking inside it; other view groups are searched child by
        // child.
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
