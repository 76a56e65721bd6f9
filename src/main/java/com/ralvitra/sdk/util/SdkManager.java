/*
 * Process-wide holder of SDK state: the Android context, session key, flags, current user
 * credentials and the listener list. Results from elsewhere in the SDK come in through dispatch,
 * which passes an event number and its arguments to dispatchEvent. If the stored context is an
 * Activity, that call is posted to the UI thread through DispatchTask; otherwise it runs directly.
 * dispatchEvent forwards the listener list and the arguments to the matching CallbackDispatcher
 * method. setContext must run before getLocale and before the file helpers that read resources.
 */
package com.ralvitra.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.User;

import java.util.List;
import java.util.Locale;

public class SdkManager {

    /**
     * Created lazily on the first getInstance call and kept for the rest of the process.
     */
    private static SdkManager instance = null;
    /**
     * Set by setContext; whether it is an Activity decides if dispatch posts to the UI thread.
     */
    private Context context = null;
    /**
     * Refreshed from the context on every getLocale call and never set directly.
     */
    private Locale locale = null;
    private String sessionKey = null;
    private boolean initialized = false;
    private boolean debugMode = false;
    private boolean autoConnect = false;
    private boolean keepAlive = false;
    private User user = new User();
    /**
     * Holds the caller's own list reference, not a copy, so later changes to that list reach
     * dispatchEvent; it stays null until setListeners is called.
     */
    private List<RalvitraSDKListener> listeners;
    /**
     * A static counter shared by all callers of nextId.
     */
    private static int nextId = 0;

    private SdkManager() {

    }

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }

        return instance;
    }

    /**
     * Maps each event number to one CallbackDispatcher notify method, passing the listener list
     * and the arguments unchanged; for example, 0 goes to notifyUserLogin and 60 to
     * notifyDeviceTimerTaskDetail. Numbers with no case, such as 52, 53, negatives or anything
     * above 60, do nothing. This runs on whichever thread calls it, so delivery on the UI thread
     * is left to dispatch.
     */
    void dispatchEvent(int event, Object... args) {
        switch (event) {
            case 0:
                CallbackDispatcher.notifyUserLogin(listeners, args);
                break;
            case 1:
                CallbackDispatcher.notifyUserRegistered(listeners, args);
                break;
            case 2:
                CallbackDispatcher.notifyUserRegistrationChecked(listeners, args);
                break;
            case 3:
                CallbackDispatcher.notifyValcodeSent(listeners, args);
                break;
            case 4:
                CallbackDispatcher.notifyDeviceListQueried(listeners, args);
                break;
            case 5:
                CallbackDispatcher.notifyDeviceStatusQueried(listeners, args);
                break;
            case 6:
                CallbackDispatcher.notifyDeviceAttribute(listeners, args);
                break;
            case 7:
                CallbackDispatcher.notifyDeviceMessageReceived(listeners, args);
                break;
            case 8:
                CallbackDispatcher.notifyUserInfo(listeners, args);
                break;
            case 9:
                CallbackDispatcher.notifyUserInfoEdited(listeners, args);
                break;
            case 10:
                CallbackDispatcher.notifyUserPasswordModified(listeners, args);
                break;
            case 11:
                CallbackDispatcher.notifyDeviceWiFiSet(listeners, args);
                break;
            case 12:
                CallbackDispatcher.notifyDeviceBound(listeners, args);
                break;
            case 13:
                CallbackDispatcher.notifyDeviceUnbound(listeners, args);
                break;
            case 14:
                CallbackDispatcher.notifyLanDeviceSearched(listeners, args);
                break;
            case 15:
                CallbackDispatcher.notifyLanDeviceConnected(listeners, args);
                break;
            case 16:
                CallbackDispatcher.notifyDeviceOnOffline(listeners, args);
                break;
            case 17:
                CallbackDispatcher.notifyServerConnectStatusChanged(listeners, args);
                break;
            case 18:
                CallbackDispatcher.notifyUserLoginOut(listeners, args);
                break;
            case 19:
                CallbackDispatcher.notifyProductCatalogInfoDownloaded(listeners, args);
                break;
            case 20:
                CallbackDispatcher.notifyOfflineMessagesQueried(listeners, args);
                break;
            case 21:
                CallbackDispatcher.notifyDeviceUsersInfoQueried(listeners, args);
                break;
            case 22:
                CallbackDispatcher.notifyDevicePermissionChanged(listeners, args);
                break;
            case 23:
                CallbackDispatcher.notifyDeviceHostTransferred(listeners, args);
                break;
            case 24:
                CallbackDispatcher.notifyOfficialMessageReceived(listeners, args);
                break;
            case 25:
                CallbackDispatcher.notifyDeviceGroupOperated(listeners, args);
                break;
            case 26:
                CallbackDispatcher.notifyQueryAllDevicesModuleVersion(listeners, args);
                break;
            case 27:
                CallbackDispatcher.notifyModuleUpdateMessage(listeners, args);
                break;
            case 28:
                CallbackDispatcher.notifyModuleUpdateProgress(listeners, args);
                break;
            case 29:
                CallbackDispatcher.notifyDeviceNameModified(listeners, args);
                break;
            case 30:
                CallbackDispatcher.notifyUserPasswordReset(listeners, args);
                break;
            case 31:
                CallbackDispatcher.notifyAppLatestVersionInfo(listeners, args);
                break;
            case 32:
                CallbackDispatcher.notifyDeviceGuideInfo(listeners, args);
                break;
            case 33:
                CallbackDispatcher.notifyDeviceGuidePicture(listeners, args);
                break;
            case 34:
                CallbackDispatcher.notifyDeviceShareCode(listeners, args);
                break;
            case 35:
                CallbackDispatcher.notifyFeedbackCommitted(listeners, args);
                break;
            case 36:
                CallbackDispatcher.notifyAppStartPage(listeners, args);
                break;
            case 37:
                CallbackDispatcher.notifyOfficialMessageDetail(listeners, args);
                break;
            case 38:
                CallbackDispatcher.notifyOfficialMessageSubscribed(listeners, args);
                break;
            case 39:
                CallbackDispatcher.notifyDeviceModuleVersionQueried(listeners, args);
                break;
            case 40:
                CallbackDispatcher.notifyDeviceHistoryDataQueried(listeners, args);
                break;
            case 41:
                CallbackDispatcher.notifyDeviceReordered(listeners, args);
                break;
            case 42:
                CallbackDispatcher.notifyWeatherInfo(listeners, args);
                break;
            case 43:
                CallbackDispatcher.notifyDeviceModuleUpgradeRequested(listeners, args);
                break;
            case 44:
                CallbackDispatcher.notifyUserAvatarUploaded(listeners, args);
                break;
            case 45:
                CallbackDispatcher.notifyUserTelephoneChanged(listeners, args);
                break;
            case 46:
                CallbackDispatcher.notifyUserEmailChanged(listeners, args);
                break;
            case 47:
                CallbackDispatcher.notifyDeviceFactorySettingsRestored(listeners, args);
                break;
            case 48:
                CallbackDispatcher.notifyAlarmMsgReceived(listeners, args);
                break;
            case 49:
                CallbackDispatcher.notifyDeviceFaultsReceived(listeners, args);
                break;
            case 50:
                CallbackDispatcher.notifyUserAvatar(listeners, args);
                break;
            case 51:
                CallbackDispatcher.notifyAppLatestVersion(listeners, args);
                break;
            case 54:
                CallbackDispatcher.notifyDeviceAdded(listeners, args);
                break;
            case 55:
                CallbackDispatcher.notifyDeviceAidStatisticData(listeners, args);
                break;
            case 56:
                CallbackDispatcher.notifyDeviceTimerTaskAdded(listeners, args);
                break;
            case 57:
                CallbackDispatcher.notifyDeviceTimerTaskModified(listeners, args);
                break;
            case 58:
                CallbackDispatcher.notifyDeviceTimerTaskRemoved(listeners, args);
                break;
            case 59:
                CallbackDispatcher.notifyDeviceTimerTaskList(listeners, args);
                break;
            case 60:
                // Control then runs on into default, which only breaks, so the result is the same
                // as an explicit break.
                CallbackDispatcher.notifyDeviceTimerTaskDetail(listeners, args);
            default:
                break;
        }
    }

    /**
     * Pre-increment makes the first id "1", then "2", and so on, each returned as a decimal
     * string.
     */
    public static String nextId() {
        return String.valueOf(++nextId);
    }

    /**
     * With an Activity context, the event is queued on that Activity's UI thread through a
     * DispatchTask and this call returns at once. With any other context, or none, listeners run
     * synchronously on the calling thread. The args array is passed as is, so changes made to it
     * before the task runs are seen by listeners.
     */
    public void dispatch(int event, Object... args) {
        if (SdkManager.getInstance().getContext() instanceof Activity) {

            ((Activity) SdkManager.getInstance().getContext()).runOnUiThread(new DispatchTask(this, event, args));

        } else {

            dispatchEvent(event, args);

        }
    }

    /**
     * Any Context is accepted, and passing an Activity switches dispatch to delivery on the UI
     * thread.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Credentials are stored on the current User object, where isLoggedIn reads them back.
     */
    public void setCredentials(String username, String password) {
        user.setUsername(username);
        user.setPassword(password);
    }

    public void setListeners(List<RalvitraSDKListener> listeners) {
        this.listeners = listeners;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Throws NullPointerException if setContext has not supplied a context.
     */
    public Locale getLocale() {
        this.locale = this.context.getResources().getConfiguration().locale;
        return this.locale;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public Context getContext() {
        return this.context;

    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public User getUser() {
        return user;
    }

    /**
     * Replaces the user with a new User instance, so credentials set on the old object go with it;
     * callers still holding an earlier getUser result keep the old object.
     */
    public void resetUser() {
        user = new User();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    /**
     * True only when both username and password are non-empty; TextUtils.isEmpty treats null and
     * "" alike, so either field missing means logged out.
     */
    public boolean isLoggedIn() {
        return !(TextUtils.isEmpty(user.getUsername()) || TextUtils.isEmpty(user.getPassword()));
    }
}
