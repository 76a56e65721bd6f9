/*
 * Control runs in one pass through start: the ApiServer and an IotCloud are started and linked,
 * every permission the app's manifest requests is granted, and the launcher activity is built.
 * Then the main looper is idled one second at a time for five seconds, and every activity the app
 * starts in between is built. The last activity built is the one inspected: printTexts walks its
 * view tree depth-first, and its decor view is drawn into a bitmap. launch and printTexts are
 * private helpers used only by start.
 */
package com.obvera.mh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import com.obvera.stand.api.ApiServer;
import com.obvera.stand.iot.IotCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app as a user would start it: `mvn -q -B test -Dtest=StartApp`. It starts the host
 * stand-ins, points the app's addresses at them, opens the launcher screen with every permission
 * the manifest asks for granted, follows the screens the app opens for a few seconds, then prints
 * the last screen's visible texts and saves it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host stand-ins; each points the app's address settings at itself.
        System.out.println("API stand-in: " + ApiServer.start());
        IotCloud cloud = new IotCloud().start();
        // The API server gets the cloud's addUser as a callback before any screen runs, so it has
        // a target from the first request the app makes.
        ApiServer.linkIot(cloud::addUser);
        System.out.println("IoT cloud stand-in: " + System.getProperty("obvera.sdk.push"));

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // requestedPermissions comes from the PackageInfo fetched with GET_PERMISSIONS; granting
        // them before launch means the screens' permission checks find them already held.
        shadowOf(app).grantPermissions(info.requestedPermissions);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        // Each pass drains every intent started so far. An activity whose setup starts another is
        // followed in the same pass, so activity always ends as the most recently built screen.
        for (int second = 0; second < 5; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                activity = launch(next);
            }
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View decorView = activity.getWindow().getDecorView();
        printTexts(decorView);
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist there.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, or getComponent returns null; asSubclass
        // throws if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible, so the returned
        // activity already has a laid-out window.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    private static void printTexts(View view) {
        // A view that is not shown or has an empty on-screen rectangle is skipped with its whole
        // subtree, since its children cannot be visible either.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // TextViews with empty text are left out of the printed list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
