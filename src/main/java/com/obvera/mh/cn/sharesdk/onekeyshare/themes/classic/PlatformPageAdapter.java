/*
 * Feeds a GridView with one centred TextView per cell. Each cell is labelled with the platform
 * name or, for any other object, its String.valueOf text. Positions double as item ids, and
 * subclasses only choose how many cells fit on a row.
 */
package com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;

/**
 * 平台格子，每格显示平台名称
 */
public abstract class PlatformPageAdapter extends BaseAdapter {
    /**
     * Used only for its context when new cell views are created.
     */
    private PlatformPage mPage;
    private ArrayList<Object> mCells;

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> cells) {
        mPage = page;
        mCells = cells;
    }

    /** 每行格数 */
    public abstract int getColumnCount();

    @Override
    public int getCount() {
        return mCells.size();
    }

    @Override
    public Object getItem(int position) {
        return mCells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are the TextViews created below, so the cast holds for views this adapter
        // made.
        TextView cellView = (TextView) convertView;
        if (cellView == null) {
            cellView = new TextView(mPage.getContext());
            cellView.setGravity(Gravity.CENTER);
            // Converts 16dp to pixels; at density 2.0 that is 32 px on each side.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            cellView.setPadding(padding, padding, padding, padding);
        }
        Object cell = mCells.get(position);
        // A null cell shows the text null.
        cellView.setText(cell instanceof Platform ? ((Platform) cell).getName() : String.valueOf(cell));
        return cellView;
    }
}
