package com.obvera.mh.ui.activity;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvera.mh.R;
import com.obvera.mh.adapter.HorizontalSubUserAdapter;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.model.UserDevice;
import com.obvera.mh.ui.fragment.LoginFragment;
import com.obvera.mh.ui.fragment.UserSettingFragment;
import com.obvera.mh.util.ActivityCollector;
import com.obvera.mh.util.FileUtils;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.mh.view.WheelPicker.WheelView;
import com.obvera.stand.api.ApiServer;
import com.obvera.stand.iot.IotCloud;
import com.obvera.stand.iot.WifiMattress;
import com.ralvitra.sdk.connect.RalvitraSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowLooper;

/** The profile and family jobs, from the main screen's settings tab, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    private static int sNext;
    private Application mApp;
    private String mApi;
    private String mSession;
    private final List<ActivityController<?>> mScreens = new ArrayList<>();
    private IotCloud mCloud;
    private WifiMattress mMattress;
    private boolean mSdkStarted;

    @Before
    public void startStandIn() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mApi = ApiServer.start();
    }

    @After
    public void closeScreens() throws Exception {
        // the main screen ends the process on an SDK logout it hears
        for (ActivityController<?> c : mScreens) {
            c.pause().stop().destroy();
        }
        MUtil.resetLoadingDialog();
        ActivityCollector.finishAll();
        if (mSdkStarted) {
            RalvitraSDK.getInstance().userLogout();
        }
        if (mCloud != null) {
            mCloud.stop();
        }
        if (mMattress != null) {
            mMattress.stop();
        }
    }

    @Test
    public void aMemberIsAddedFromTheStripEditedAndRemoved() throws Exception {
        account("Sam");
        RecyclerView strip = settings();
        waitFor(() -> strip.getChildCount() == 2);
        // the last head of the strip adds a member
        strip.getChildAt(1).findViewById(R.id.head_view).performClick();
        UserInfoActivity add = (UserInfoActivity) next(UserInfoActivity.class);
        ((EditText) add.findViewById(R.id.name_view)).setText("Kim");
        add.findViewById(R.id.weight_contain_view).performClick();
        pick(R.id.weight_choose_confirm_view, "62");
        add.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> strip.getChildCount() == 3);
        assertEquals("Kim", ((TextView) strip.getChildAt(1).findViewById(R.id.name_view)).getText().toString());

        // edit: a new name; the weight opened and confirmed as shown stays what it was
        strip.getChildAt(1).findViewById(R.id.head_view).performClick();
        UserInfoActivity edit = (UserInfoActivity) next(UserInfoActivity.class);
        assertEquals("62kg", ((TextView) edit.findViewById(R.id.weight_view)).getText().toString());
        ((EditText) edit.findViewById(R.id.name_view)).setText("Kim Park");
        edit.findViewById(R.id.weight_contain_view).performClick();
        pick(R.id.weight_choose_confirm_view);
        edit.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> "Kim Park".equals(((TextView) strip.getChildAt(1).findViewById(R.id.name_view)).getText().toString()));
        assertEquals("62.00 0", members().getJSONObject(1).getString("weight") + " " + members().getJSONObject(1).getString("weight_unit"));

        // remove: the edit screen's right button
        strip.getChildAt(1).findViewById(R.id.head_view).performClick();
        UserInfoActivity remove = (UserInfoActivity) next(UserInfoActivity.class);
        remove.findViewById(R.id.tv_act_right).performClick();
        waitFor(() -> strip.getChildCount() == 2);
        assertEquals(1, members().size());
    }

    @Test
    public void ownProfileAndAvatarAreSavedAndTheAvatarIsServedBack() throws Exception {
        account("Sam");
        RecyclerView strip = settings();
        waitFor(() -> strip.getChildCount() == 2);
        strip.getChildAt(0).findViewById(R.id.head_view).performClick();
        UserInfoActivity me = (UserInfoActivity) next(UserInfoActivity.class);
        ((EditText) me.findViewById(R.id.name_view)).setText("Sam Lee");
        me.findViewById(R.id.sex_contain_view).performClick();
        pick(R.id.sex_choose_female_view, R.id.sex_choose_confirm_view);
        me.findViewById(R.id.birthday_contain_view).performClick();
        pick(R.id.birthday_choose_confirm_view, "1985", "07", "15");
        me.findViewById(R.id.height_contain_view).performClick();
        pick(R.id.height_choose_confirm_view, null, null, "ft in", "5", "9");
        me.findViewById(R.id.weight_contain_view).performClick();
        pick(R.id.weight_choose_confirm_view, null, "ibs", "150");
        assertEquals("5'9\"", ((TextView) me.findViewById(R.id.height_view)).getText().toString());
        assertEquals("150ibs", ((TextView) me.findViewById(R.id.weight_view)).getText().toString());

        // the avatar: a gallery picture, then the crop screen's square of it
        me.findViewById(R.id.user_head_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn).performClick();
        File picture = new File(mApp.getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent gallery = shadowOf(me).getNextStartedActivity();
        shadowOf(me).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(me).getNextStartedActivity();
        assertEquals(Uri.fromFile(picture), crop.getData());
        // the crop screen writes to the file behind its output address
        assertEquals("crop_photo", ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        Files.copy(picture.toPath(), new File(FileUtils.getFilePath(mApp, 1), "crop_photo").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(me).receiveResult(crop, Activity.RESULT_OK, null);

        me.findViewById(R.id.confirm_btn).performClick();
        waitFor(me::isFinishing);
        JSONObject saved = members().getJSONObject(0);
        assertEquals("Sam Lee 1 69.00 1 150.00 1 1985-07-15", saved.getString("nick") + " " + saved.getString("sex") + " "
                + saved.getString("height") + " " + saved.getString("height_unit") + " " + saved.getString("weight") + " "
                + saved.getString("weight_unit") + " " + saved.getString("birthday"));
        // the strip is reloaded and given the uploaded picture's URL, whose bytes the stand-in serves
        HorizontalSubUserAdapter adapter = (HorizontalSubUserAdapter) strip.getAdapter();
        waitFor(() -> saved.getString("avatar").equals(adapter.getDataList().get(0).avatar));
        Bitmap served = BitmapFactory.decodeStream(new URL(saved.getString("avatar")).openStream());
        int pixel = served.getPixel(10, 10);
        assertTrue(Math.abs(Color.red(pixel) - 200) + Math.abs(Color.green(pixel) - 40) + Math.abs(Color.blue(pixel) - 40) < 12);
    }

    @Test
    public void aMembersReportSourceIsChosenWhenItDiffersFromTheDevice() throws Exception {
        account("Sam");
        int kim = call("sub-user/create", "nick=Kim&sex=1").getJSONObject("data").getIntValue("id");
        // Kim sleeps on the pillow; the mattress is bound, online and empty
        call("device/bind", "type=2&device_id=C8:FD:19:00:00:01");
        call("device/set-side", "device_id=C8:FD:19:00:00:01&user_id=" + kim + "&side=left");
        call("device/bind", "type=1&device_id=MH000042");
        mCloud = new IotCloud().start();
        ApiServer.linkIot(mCloud::addUser);
        mCloud.bind(SpUtils.get("zc_username", ""), "MH000042");
        mMattress = new WifiMattress(mCloud, "MH000042").start(true);

        startApp();
        TabsActivity tabs = (TabsActivity) next(TabsActivity.class);
        tabs.findViewById(R.id.dock_user_view).performClick();
        settingsTab(tabs).getView().findViewById(R.id.menu_view).performClick();
        Activity devices = next(DeviceActivity.class);
        // the mattress's row opens its page once the cloud reports it online
        Intent[] detail = new Intent[1];
        waitFor(() -> tap(row(devices, "MH000042")) && (detail[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        Activity mattress = open(DeviceDetailSingleActivity.class, detail[0]);
        waitFor(() -> mattress.findViewById(R.id.left_avatar_view).getTag(R.id.image_tag) != null);
        mattress.findViewById(R.id.left_avatar_view).performClick();
        SubUserListActivity list = (SubUserListActivity) next(SubUserListActivity.class);
        RecyclerView users = list.findViewById(R.id.list_view);
        waitFor(() -> users.getChildCount() == 2);
        users.getChildAt(1).findViewById(R.id.head_view).performClick();
        // placed on the mattress; a pillow sleeper is asked which device makes her reports
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_pillow) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pillow).performClick();
        waitFor(list::isFinishing);
        assertEquals(2, ApiServer.reportType(kim));
        assertEquals(String.valueOf(kim), call("device/get-single-device-info", "device_id=MH000042")
                .getJSONObject("data").getJSONObject("left").getString("user_id"));
    }

    @Test
    public void aNewUserSetsUpTheProfileAfterLogInAndGoesOnToTheMainScreen() throws Exception {
        String mobile = register();
        mCloud = new IotCloud().start();
        ApiServer.linkIot(mCloud::addUser);
        SpUtils.put("is_not_first_launch", true);
        startApp();
        LoginAndRegisterActivity login = (LoginAndRegisterActivity) next(LoginAndRegisterActivity.class);
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) {
                ((LoginFragment) f).performLogin(mobile, "secret12");
            }
        }
        UserInfoActivity setUp = (UserInfoActivity) next(UserInfoActivity.class);
        // no way back: the profile must be saved
        assertEquals(View.GONE, setUp.findViewById(R.id.iv_act_back).getVisibility());
        ((EditText) setUp.findViewById(R.id.name_view)).setText("Ana");
        setUp.findViewById(R.id.sex_contain_view).performClick();
        pick(R.id.sex_choose_male_view, R.id.sex_choose_confirm_view);
        setUp.findViewById(R.id.height_contain_view).performClick();
        pick(R.id.height_choose_confirm_view, "182");
        setUp.findViewById(R.id.confirm_btn).performClick();
        TabsActivity tabs = (TabsActivity) next(TabsActivity.class);
        assertEquals(68, tabs.getIntent().getIntExtra("enter_flag", 0));
        JSONObject saved = members().getJSONObject(0);
        assertEquals("Ana 0 182.00 0", saved.getString("nick") + " " + saved.getString("sex") + " "
                + saved.getString("height") + " " + saved.getString("height_unit"));
    }

    /** Opens the launcher screen with the permissions it asks for granted. */
    private void startApp() throws Exception {
        shadowOf(mApp).grantPermissions(mApp.getPackageManager()
                .getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        open(StartPageActivity.class, null);
        mSdkStarted = true;
    }

    private static View row(Activity devices, String deviceId) {
        ViewGroup rows = devices.findViewById(R.id.list_contain_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View menu = rows.getChildAt(i).findViewById(R.id.device_normal_contain_view);
            if (menu != null && menu.getTag() instanceof UserDevice && deviceId.equals(((UserDevice) menu.getTag()).deviceId)) {
                return menu;
            }
        }
        return null;
    }

    private static boolean tap(View view) {
        if (view != null) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        return view != null;
    }

    /** Picks in the open bottom dialog: a tap, or wheel items in order (null leaves a wheel), then confirm. */
    private static void pick(int confirm, Object... choices) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (choices.length == 1 && choices[0] instanceof Integer) {
            dialog.findViewById((Integer) choices[0]).performClick();
        } else {
            List<WheelView> wheels = new ArrayList<>();
            wheels(dialog.getWindow().getDecorView(), wheels);
            for (int i = 0; i < choices.length; i++) {
                if (choices[i] != null) {
                    wheels.get(i % wheels.size()).setSelectedItem((String) choices[i]);
                }
            }
        }
        dialog.findViewById(confirm).performClick();
    }

    private static void wheels(View view, List<WheelView> out) {
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Opens the main screen and its settings tab, and returns the tab's member strip. */
    private RecyclerView settings() {
        TabsActivity tabs = (TabsActivity) open(TabsActivity.class, null);
        tabs.findViewById(R.id.dock_user_view).performClick();
        return settingsTab(tabs).getView().findViewById(R.id.list_view);
    }

    private static Fragment settingsTab(TabsActivity tabs) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserSettingFragment) {
                return f;
            }
        }
        throw new AssertionError("no settings tab");
    }

    /** Opens a screen; the screens that finished are destroyed first, as the system does. */
    private Activity open(Class<? extends Activity> cls, Intent intent) {
        for (ActivityController<?> done : new ArrayList<>(mScreens)) {
            if (done.get().isFinishing()) {
                done.pause().stop().destroy();
                mScreens.remove(done);
            }
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        mScreens.add(c);
        return c.get();
    }

    /** Waits up to 5 s for the next screen the app starts, and opens it. */
    private Activity next(Class<? extends Activity> cls) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(mApp).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(cls.getName()));
        return open(cls, started[0]);
    }

    /** Runs the main looper, its clock in step, until the condition holds; at most 5 s (HTTP calls run on other threads). */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A new account on the stand-in, its profile set, stored on the phone as the app's login stores it. */
    private void account(String nick) throws Exception {
        String mobile = register();
        LoginResult.Data data = JSON.parseObject(call("user/login", "loginname=" + mobile + "&password=secret12")
                .getString("data"), LoginResult.Data.class);
        mSession = data.session_id;
        call("user/edit", "nick=" + nick + "&sex=0&height=170&height_unit=0&weight=70&weight_unit=0&birthday=1990-05-06");
        SpUtils.put("is_not_first_launch", true);
        SpUtils.put("session_ID", data.session_id);
        data.is_inited = true;
        MUtil.saveUserData(data, mobile, "secret12");
        MGlobal.instance().setIsInitUser(true);
    }

    /** Registers a new mobile account on the stand-in with the code it sends; returns the number. */
    private String register() throws Exception {
        String mobile = "137" + String.format("%08d", sNext++);
        call("user/send-mobile-code", "mobile=" + mobile + "&type=regist");
        String code = ApiServer.lastMessage(mobile).replaceAll("\\D+", " ").trim().split(" ")[0];
        mSession = call("user/regist-mobile", "mobile=" + mobile + "&password=secret12&code=" + code)
                .getJSONObject("data").getString("session_id");
        return mobile;
    }

    /** The account's users as the stand-in holds them, itself first. */
    private JSONArray members() throws Exception {
        return call("sub-user/get-list-include-self", "").getJSONArray("data");
    }

    private JSONObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(mApi + path).openConnection();
        c.setDoOutput(true);
        if (mSession != null) {
            c.setRequestProperty("Cookie", "session_id=" + mSession);
        }
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
    }
}
