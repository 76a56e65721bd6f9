/*
 * Static helpers shared by the screens: unit conversion, toasts, one app-wide loading dialog, byte
 * and hex conversion, HTTP header values, date parsing, Glide image loading, stored login data and
 * file paths for sleep reports and firmware. Two pieces of static state are kept. sLoadingDialog
 * is the dialog currently shown, and sReportFileCount keeps report file names distinct.
 * showLoadingDialog is paired with hideLoadingDialog or resetLoadingDialog. The date helpers
 * return zeros rather than throwing when text does not parse.
 */
package com.obvera.mh.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.obvera.mh.R;
import com.obvera.mh.app.AppContext;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.view.LoadingImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared helpers: units, toasts, the loading dialog, bytes, request headers, dates, images and
 * the stored login.
 */
public class MUtil {

    /**
     * The only loading dialog. showLoadingDialog replaces it and resetLoadingDialog clears it, so
     * until then it holds the context it was shown in.
     */
    private static Dialog sLoadingDialog;
    /**
     * Counts the report paths handed out in this process; it is atomic so two threads never get
     * the same suffix.
     */
    private static final AtomicInteger sReportFileCount = new AtomicInteger();

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // The same rounding, with scaledDensity, which also follows the user's font size setting.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * One loading dialog at a time; a new one replaces the old. msg null or "" shows no text.
     */
    public static void showLoadingDialog(Context context, String msg) {
        // A finishing activity cannot host a new dialog window, so the call does nothing then.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Dismisses and drops any earlier dialog first, so at most one is referenced.
        resetLoadingDialog();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(android.view.Gravity.CENTER);
        layout.addView(new LoadingImageView(context));
        if (!TextUtils.isEmpty(msg)) {
            TextView textView = new TextView(context);
            textView.setText(msg);
            layout.addView(textView);
        }
        sLoadingDialog = new Dialog(context, R.style.NoAnimDialogStyle);
        sLoadingDialog.setContentView(layout);
        // Touching outside does not close it, but back still can, since setCancelable is left at
        // its default of true.
        sLoadingDialog.setCanceledOnTouchOutside(false);
        sLoadingDialog.show();
    }

    public static void hideLoadingDialog() {
        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
            // dismiss throws IllegalArgumentException when the dialog's window is no longer
            // attached, for example after its activity was destroyed; that case is ignored.
            try {
                sLoadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 页面已经关闭
            }
        }
    }

    public static void resetLoadingDialog() {
        // Unlike hideLoadingDialog, this also drops the reference so that the dialog and its
        // context are not kept.
        hideLoadingDialog();
        sLoadingDialog = null;
    }

    public static byte intToByte(int value) {
        // Keeps only the low 8 bits: 200 becomes -56 and 256 becomes 0.
        return (byte) value;
    }

    /**
     * Unsigned: 0..255.
     */
    public static int byteToInt(byte b) {
        // Masking undoes sign extension, so (byte) -56 gives 200.
        return b & 0xff;
    }

    /**
     * Big-endian: bytes[0] is the most significant.
     */
    public static int byteArrayToInt(byte[] bytes) {
        // Only the last four bytes survive the shifts. {0x01, 0x02} gives 0x0102 = 258, and an
        // empty array gives 0.
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two lower-case digits per byte, so 0x0a prints as 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * ASCII only, as HTTP headers require.
     */
    public static String getUserAgent() {
        String version = "";
        Context context = AppContext.instance();
        if (context != null) {
            try {
                // If the package is not found, version stays empty and the agent reads ObveraMH/
                // with no number.
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        String ua = "ObveraMH/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        // Drops every character outside printable ASCII 0x20-0x7e, such as a non-Latin model name,
        // so that only header-safe characters remain.
        return ua.replaceAll("[^\\x20-\\x7e]", "");
    }

    /**
     * The Cookie header carrying the stored session, or null (no header) when not logged in.
     */
    public static String getSession() {
        // An empty stored value gives null. Otherwise a stored abc becomes session_id=abc.
        String session = SpUtils.get("session_ID", "");
        return session.isEmpty() ? null : "session_id=" + session;
    }

    /**
     * UTF-8 URL encoding; null gives "".
     */
    public static String getURLEncode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback to the unencoded text is not expected
            // to be reached.
            return str;
        }
    }

    /**
     * The server's language code: "cn", "jp" or "en".
     */
    public static String getLanguage() {
        // Only the language part is compared, so zh-TW and zh-CN both map to cn, and every other
        // language gets en.
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            return "cn";
        } else if ("ja".equals(language)) {
            return "jp";
        }
        return "en";
    }

    /**
     * The phone's IMEI when readable, else ANDROID_ID, else an id made once and stored.
     */
    public static String getPhoneDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId can return null, or throw SecurityException without the phone-state
                // permission; both lead to the next fallback.
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            // 没有权限或系统不再允许读取
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = SpUtils.get("phone_device_id", "");
            if (id.isEmpty()) {
                // A random UUID without its dashes, 32 hex characters, is saved so that later
                // calls return the same id.
                id = UUID.randomUUID().toString().replace("-", "");
                SpUtils.put("phone_device_id", id);
            }
        }
        return id;
    }

    /**
     * Baseline that centres text in a box rectHeight tall whose bottom edge is at bottom.
     */
    public static float getBaseLine(TextPaint textPaint, float bottom, float rectHeight) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // fm.top is negative and fm.bottom positive relative to the baseline. The text height
        // (bottom - top) is centred in the box, then fm.bottom is subtracted to step from the
        // text's bottom up to its baseline. With bottom 100, rectHeight 40, top -30 and fm.bottom
        // 8: 100 - (40 - 38) / 2 - 8 = 91.
        return bottom - (rectHeight - (fm.bottom - fm.top)) / 2 - fm.bottom;
    }

    /**
     * {hour, minute}; {0, 0} when the time cannot be parsed.
     */
    public static int[] getHourAndMinute(String time, String pattern) {
        Calendar cal = parse(time, pattern);
        if (cal == null) {
            return new int[]{0, 0};
        }
        // HOUR_OF_DAY runs 0-23, so 9 PM reads as 21.
        return new int[]{cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)};
    }

    /**
     * Seconds from startHour:00 to time; an hour below startHour falls on the next day. 0 when the
     * time cannot be parsed.
     */
    public static int getTimeDuration(int startHour, String time, String pattern) {
        Calendar cal = parse(time, pattern);
        if (cal == null) {
            return 0;
        }
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Times after midnight count from the previous evening's start: startHour 20 and 02:30:00
        // give (26 - 20) * 3600 + 30 * 60 = 23400 seconds.
        if (hour < startHour) {
            hour += 24;
        }
        return (hour - startHour) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
    }

    /**
     * {year, month (1-12), day} of a yyyy-MM-dd date; {0, 0, 0} when it cannot be parsed.
     */
    public static int[] getYearMonthDay(String date) {
        Calendar cal = parse(date, "yyyy-MM-dd");
        if (cal == null) {
            return new int[]{0, 0, 0};
        }
        // Calendar months start at 0, hence the + 1.
        return new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)};
    }

    private static Calendar parse(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            // Null or empty text is treated as unparseable rather than passed to the parser.
            return null;
        }
        try {
            // Only the fields in the pattern are set; the rest take SimpleDateFormat's defaults
            // (1970-01-01 for a time-only pattern) in the default time zone.
            Calendar cal = Calendar.getInstance();
            // Locale.US keeps digits and month names fixed whatever the device language.
            cal.setTime(new SimpleDateFormat(pattern, Locale.US).parse(text));
            return cal;
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getStringFormatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * @param month 1-12
     */
    public static int getDaysOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // clear resets every field so that only the given year and month matter; a leap-year
        // February gives 29.
        cal.clear();
        // month - 1 converts 1-12 to Calendar's 0-11.
        cal.set(year, month - 1, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static float C2F(float celsius) {
        // For example, 37 °C gives 37 * 9 / 5 + 32 = 98.6 °F; float arithmetic keeps the fraction.
        return celsius * 9 / 5 + 32;
    }

    public static boolean isDaylight() {
        // True when daylight saving time is in effect right now in the device's default time zone.
        return TimeZone.getDefault().inDaylightTime(new Date());
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    public static boolean isMobileNO(String str) {
        // Accepts 7 to 15 digits with an optional leading +, with no spaces or dashes.
        return str != null && str.matches("^\\+?\\d{7,15}$");
    }

    public static void loadImage(ImageView imageView, String url, int placeholder) {
        // The placeholder also serves as the error image, and dontAnimate shows the loaded image
        // without a fade.
        Glide.with(imageView.getContext()).load(url).placeholder(placeholder).error(placeholder)
                .dontAnimate().into(imageView);
    }

    public static void loadImage(ImageView imageView, String url, int placeholder, BitmapTransformation transformation) {
        // The same load, with a transformation such as GlideCircleTransform applied to the loaded
        // bitmap.
        Glide.with(imageView.getContext()).load(url).placeholder(placeholder).error(placeholder)
                .transform(transformation).dontAnimate().into(imageView);
    }

    /**
     * 保存登录的用户信息: the keys StartPageActivity and LoginFragment read back.
     */
    public static void saveUserData(LoginResult.Data data, String username, String password) {
        if (data == null) {
            return;
        }
        // apply writes in the background, and the user id is stored as a string.
        SpUtils.sp.edit()
                .putString("main_user_id", String.valueOf(data.user_id))
                .putBoolean("is_has_init_user", data.is_inited)
                .putString("username", username)
                .putString("password", password)
                .putString("zc_username", data.zc_username)
                .putString("zc_password", data.zc_password)
                .apply();
    }

    /**
     * The title string of a report page's question icon.
     */
    public static int getExplainTitle(int viewId) {
        return getExplain(viewId)[0];
    }

    /**
     * The explanation string of a report page's question icon.
     */
    public static int getExplainContent(int viewId) {
        return getExplain(viewId)[1];
    }

    /**
     * The title and explanation strings of a report page's question icon.
     */
    private static int[] getExplain(int viewId) {
        switch (viewId) {
            case R.id.aiv_leave_bed_help:
                return new int[]{R.string.explain_title_leave_bed, R.string.explain_content_leave_bed};
            case R.id.aiv_breath_stop_help:
                return new int[]{R.string.explain_title_breath_stop, R.string.explain_content_breath_stop};
            case R.id.aiv_week_sleep_evaluate_question:
            case R.id.aiv_month_sleep_evaluate_question:
                return new int[]{R.string.explain_title_sleep_evaluate, R.string.explain_content_sleep_evaluate};
            case R.id.aiv_week_sleep_time_question:
            case R.id.aiv_month_sleep_time_question:
                return new int[]{R.string.explain_title_sleep_time, R.string.explain_content_sleep_time};
            case R.id.aiv_day_sleep_cycle_question:
            case R.id.aiv_week_sleep_cycle_question:
            case R.id.aiv_month_sleep_cycle_question:
                return new int[]{R.string.explain_title_sleep_cycle, R.string.explain_content_sleep_cycle};
            case R.id.aiv_day_snore_question:
            case R.id.aiv_week_snore_question:
            case R.id.aiv_month_snore_question:
                return new int[]{R.string.explain_title_snore, R.string.explain_content_snore};
            case R.id.aiv_day_heart_rate_question:
            case R.id.aiv_week_heart_rate_question:
            case R.id.aiv_month_heart_rate_question:
                return new int[]{R.string.explain_title_heart_rate, R.string.explain_content_heart_rate};
            case R.id.aiv_day_breath_rate_question:
            case R.id.aiv_week_breath_rate_question:
            case R.id.aiv_month_breath_rate_question:
                return new int[]{R.string.explain_title_breath_rate, R.string.explain_content_breath_rate};
            case R.id.aiv_day_body_move_question:
            case R.id.aiv_week_body_move_question:
            case R.id.aiv_month_body_move_question:
                return new int[]{R.string.explain_title_body_move, R.string.explain_content_body_move};
            default:
                // Unknown ids give text_empty for both title and content.
                return new int[]{R.string.text_empty, R.string.text_empty};
        }
    }

    /**
     * The night's body movements and turns as one text.
     */
    public static String getMovementRangeStr(int allBodyMove, int allBodyRevolve, Context context) {
        // The string resource takes the two counts as format arguments, movements first.
        return context.getString(R.string.text_movement_range_value, allBodyMove, allBodyRevolve);
    }

    /**
     * The one file the pillow firmware is downloaded to and read back from.
     */
    public static String getBleFirmwarePath(Context context) {
        return FileUtils.getFilePath(context, 3) + "firmware.bin";
    }

    /**
     * A new file path on every call: one report file per night.
     */
    public static String getBleReportPath(Context context) {
        // The time plus the counter keep paths distinct even for two calls in the same
        // millisecond.
        return FileUtils.getFilePath(context, 2) + "report_" + System.currentTimeMillis()
                + "_" + sReportFileCount.incrementAndGet() + ".json";
    }

    public static boolean getBluetoothEnable() {
        // The adapter is null on devices without Bluetooth, and that counts as disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token picks the window whose keyboard is closed; flags 0 asks for
            // no special behaviour.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Stretches a shown dialog's window over the whole screen.
     */
    public static void setDialogFullScreen(Activity activity, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Edits the existing attributes and reapplies them, so gravity and the other values stay
        // as they were.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * A required permission was refused: offer the app's settings page; the screen closes either
     * way.
     */
    public static void showGoSettingDialog(final Activity activity, String permissionName) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.text_go_setting_message, permissionName))
                .setCancelable(false)
                .setPositiveButton(R.string.text_go_setting, (dialog, which) -> {
                    // Opens this app's details page in system settings, where the permission can
                    // be granted.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                    activity.finish();
                })
                .setNegativeButton(R.string.text_cancel, (dialog, which) -> activity.finish())
                .show();
    }

    public static void moveToPosition(LinearLayoutManager manager, int position) {
        // Offset 0 puts the item at the top edge, unlike scrollToPosition, which only brings it
        // into view.
        manager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Opens the camera, first asking for the camera permission if it is not granted yet.
     */
    public static void intentToCamera(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ImageUtils.selectPicFromCamera(activity);
        } else {
            // The activity gets the answer with request code 5; the camera is not opened here.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 5);
        }
    }
}
