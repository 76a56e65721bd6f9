/*
 * Lays out the portrait platform chooser with three cells per row; twelve platforms fill four full
 * rows.
 */
package com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.port;

import com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * 竖屏：一行三格
 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> cells) {
        super(page, cells);
    }

    @Override
    public int getColumnCount() {
        return 3;
    }
}
