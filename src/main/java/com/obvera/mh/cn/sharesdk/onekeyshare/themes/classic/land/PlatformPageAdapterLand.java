/*
 * Lays out the landscape platform chooser with five cells per row; twelve platforms fill three
 * rows, and the last row holds two.
 */
package com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.land;

import com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * 横屏：一行五格
 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> cells) {
        super(page, cells);
    }

    @Override
    public int getColumnCount() {
        return 5;
    }
}
