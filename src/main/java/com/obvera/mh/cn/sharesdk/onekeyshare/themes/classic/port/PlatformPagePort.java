/*
 * Portrait variant of the classic share platform page. It asks for portrait orientation before the
 * base page runs its own onCreate, and it supplies a portrait adapter for the platform cells.
 */
package com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.port;

import com.obvera.mh.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

    public PlatformPagePort(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    @Override
    public void onCreate() {
        // Requested before super.onCreate, so the page is built for portrait from the start.
        requestPortraitOrientation();
        super.onCreate();
    }

    @Override
    protected PlatformPageAdapter newAdapter(
            ArrayList<Object> platformCells) {
        // Wraps the given platform cells in the portrait adapter.
        return new PlatformPageAdapterPort(this, platformCells);
    }

}
