/*
 * Drives the article screens from the signed-in main screen. Before each test it waits for the
 * home list to load; each test then opens the first article by tapping it, builds the article
 * screen from the intent that tap started, and checks the page it loads. The tests cover
 * collecting and uncollecting an article and seeing the count come back to the list, leaving an
 * article without a change, and sharing it. The main screen's controller is kept in a field so the
 * after-method can tear it down.
 */
package com.obvera.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.obvera.mh.R;
import com.obvera.mh.SignedIn;
import com.obvera.mh.model.MessageEvent;
import com.obvera.stand.api.ApiServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailsActivityTest {
    /**
     * The page the first article opens, checked in openFirstArticle; its article_id of 23 also
     * names the image the share test expects.
     */
    private static final String PAGE = "http://web.cn.sleepapp.example/article/index.html?article_id=23";

    private TabsActivity mTabs;
    private RecyclerView mList;
    /**
     * The intent the list's tap started, kept so the article's result can be handed back to the
     * main screen against it.
     */
    private Intent mOpened;
    /**
     * Holds the message of each MessageEvent this test object receives while it is registered on
     * the default EventBus.
     */
    private final List<String> mEvents = new ArrayList<>();

    private ActivityController<TabsActivity> mMain;

    @After
    public void closeMainScreen() {
        // left resumed, the main screen would end the run on a later test's logout
        mMain.pause().stop().destroy();
    }

    @Before
    public void showArticleList() throws Exception {
        SignedIn.user();
        mMain = Robolectric.buildActivity(TabsActivity.class).setup();
        mTabs = mMain.get();
        mList = (RecyclerView) mTabs.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
        // The wait ends only once the home list's adapter holds 13 items; before that, position 2
        // may not exist yet.
        SignedIn.await(() -> mList.getAdapter().getItemCount() == 2 + 10 + 1);
    }

    /** Taps the first article of the home list. */
    private ArticleDetailsActivity openFirstArticle() {
        // Scrolling, then idling the main looper, binds the row at position 2 so it has a view
        // holder; without this, findViewHolderForAdapterPosition can return null.
        mList.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        mList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.clickable_view).performClick();
        mOpened = shadowOf(mTabs).getNextStartedActivity();
        // The article screen is built from the very intent the tap started, so it gets whatever
        // the list put in it.
        ArticleDetailsActivity details = Robolectric.buildActivity(ArticleDetailsActivity.class, mOpened).setup().get();
        assertEquals(PAGE, shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl());
        return details;
    }

    @Test
    public void collectAndUncollectOnTheArticlePageShowInTheList() throws Exception {
        // Runs twice. With collected at 1 the tap collects the article, and the test expects the
        // selected icon and a collect_count of 1 in the server's list. With collected at 0 the
        // same tap uncollects it, and the test expects the normal icon and 0.
        for (int collected = 1; collected >= 0; collected--) {
            ArticleDetailsActivity details = openFirstArticle();
            ImageView collect = (ImageView) details.findViewById(R.id.collect_btn);
            collect.performClick();
            int flag = collected == 1 ? R.drawable.btn_collect_select : R.drawable.btn_collect_normal;
            SignedIn.await(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == flag);
            assertEquals(collected, SignedIn.post(ApiServer.start() + "article/get-list", "page=1&language=en")
                    .getJSONArray("data").getJSONObject(0).getIntValue("collect_count"));

            details.findViewById(R.id.back_btn).performClick();
            assertTrue(details.isFinishing());
            // Hands the article's result code back to the main screen as the answer to mOpened;
            // only after that must the row's count match the server's value.
            shadowOf(mTabs).receiveResult(mOpened, shadowOf(details).getResultCode(), null);
            assertEquals(String.valueOf(collected), SignedIn.text(mList, 2, R.id.collect_count_view));
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        mEvents.add(event.getMessage());
    }

    @Test
    public void leavingAnArticleUnchangedAsksNoReloadOfTheList() {
        ArticleDetailsActivity details = openFirstArticle();
        // Registered only around the back tap, so events sent while the article was opening are
        // not counted.
        EventBus.getDefault().register(this);
        details.findViewById(R.id.back_btn).performClick();
        EventBus.getDefault().unregister(this);
        assertEquals(Collections.emptyList(), mEvents);
    }

    @Test
    public void anArticleIsSharedThroughOnekeyShare() throws Exception {
        ArticleDetailsActivity details = openFirstArticle();
        details.findViewById(R.id.share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.twitter_contain_view).performClick();

        // The last entry of ShareSDK's shared list is the one the Twitter tap produced.
        List<Platform.ShareParams> shared = ShareSDK.getSharedList();
        Platform.ShareParams last = shared.get(shared.size() - 1);
        assertEquals("Twitter", last.getPlatform());
        assertEquals("Heart rate during sleep " + PAGE, last.getText());
        // The image URL is the API base with its "2.1/" part replaced by the article's image path;
        // 23 is the article_id in PAGE.
        assertEquals(ApiServer.start().replace("2.1/", "files/article/23.png"), last.getImageUrl());
    }
}
