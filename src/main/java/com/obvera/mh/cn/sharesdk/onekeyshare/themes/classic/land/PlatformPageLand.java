/*
 * Landscape variant of the classic share platform page. It asks for landscape orientation before
 * the base page runs its own onCreate, and it supplies a landscape adapter for the platform cells.
 */
package com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.land;

import com.obvera.mh.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

    public PlatformPageLand(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    @Override
    public void onCreate() {
        // Requested before super.onCreate, so the page is built for landscape from the start.
        requestLandscapeOrientation();
        super.onCreate();
    }

    @Override
    protected PlatformPageAdapter newAdapter(
            ArrayList<Object> platformCells) {
        // Wraps the given platform cells in the landscape adapter.
        return new PlatformPageAdapterLand(this, platformCells);
    }

}
