/*
 * Shows a dialog whose grid lists the platforms ShareSDK reports. Tapping a platform cell closes
 * the dialog and asks OnekeyShareThemeImpl to share to that platform by name. show must run first,
 * because it stores the context that onCreate, the orientation helpers and the adapter's
 * getContext use. Subclasses supply the adapter, and its column count sets the grid width. An
 * orientation saved by the request helpers is put back when the dialog is dismissed, however it
 * closes.
 */
package com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.obvera.mh.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 平台选择页：以九宫格列出平台，点击后分享到该平台
 */
public abstract class PlatformPage {
    private OnekeyShareThemeImpl mImpl;
    private Context mContext;
    private Dialog mDialog;
    /**
     * Holds the orientation saved by requestOrientation. Until one is requested it stays
     * SCREEN_ORIENTATION_UNSPECIFIED, and that is the value dismissing applies.
     */
    private int mOldOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        mImpl = impl;
    }

    public void show(Context context) {
        mContext = context;
        onCreate();
    }

    public Context getContext() {
        return mContext;
    }

    public void onCreate() {
        ArrayList<Object> cells = new ArrayList<>();
        // Cells are typed Object, so an adapter may hold entries other than platforms; the click
        // handler ignores those for sharing.
        Collections.addAll(cells, ShareSDK.getPlatformList());
        PlatformPageAdapter adapter = newAdapter(cells);

        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(adapter.getColumnCount());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object cell = parent.getItemAtPosition(position);
                // The dialog closes on every tap, even on a cell that is not a Platform.
                mDialog.dismiss();
                if (cell instanceof Platform) {
                    mImpl.shareTo(((Platform) cell).getName());
                }
            }
        });

        mDialog = new Dialog(mContext);
        mDialog.setContentView(gridView);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only an Activity context can have its orientation set; any other context skips
                // both the save and the restore.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).setRequestedOrientation(mOldOrientation);
                }
            }
        });
        mDialog.show();
    }

    /**
     * Called once per onCreate with the freshly built list of platform cells.
     */
    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platformCells);

    protected void requestLandscapeOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    protected void requestPortraitOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /** 选择页显示期间固定方向，关闭后恢复 */
    private void requestOrientation(int orientation) {
        // Saves the current requested orientation before overriding it, so the dismiss listener
        // can put it back. A second call replaces the saved value with the one set by the first
        // call.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            mOldOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(orientation);
        }
    }
}
