/*
 * Checks the favourites screen end to end. Two articles are collected through the API before the
 * main screen starts, the user tab's collect item opens the list, and tapping a row's collect icon
 * removes that article from both the list and the server. Removing the first leaves one row and a
 * count of 1 on the home list. Removing the last swaps the list for the empty view, and once the
 * screen's result reaches the main screen the home row's count drops back to 0.
 */
package com.obvera.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.obvera.mh.R;
import com.obvera.mh.SignedIn;
import com.obvera.stand.api.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

    /**
     * Kept so the after-method can destroy the main screen however the test ended.
     */
    private ActivityController<TabsActivity> mMain;

    @After
    public void closeMainScreen() {
        // left resumed, the main screen would end the run on a later test's logout
        mMain.pause().stop().destroy();
    }

    @Test
    public void favouritesListTheCollectedArticlesAndTheRowIconUncollectsOne() throws Exception {
        SignedIn.user();
        String api = ApiServer.start();
        // Articles 21 and 23 are collected on the server first, so the favourites list starts with
        // two rows.
        SignedIn.post(api + "article/collect", "article_id=21");
        SignedIn.post(api + "article/collect", "article_id=23");
        mMain = Robolectric.buildActivity(TabsActivity.class).setup();
        TabsActivity tabs = mMain.get();
        tabs.findViewById(R.id.dock_user_view).performClick();
        // After the user dock item is tapped, the collect item in fragment 3's view starts the
        // favourites screen, which is built below from that same intent.
        tabs.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.collect_item_view).performClick();
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        CollectActivity favourites = Robolectric.buildActivity(CollectActivity.class, opened).setup().get();
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.list_view);
        // refresh header, rows, footer
        SignedIn.await(() -> list.getAdapter().getItemCount() == 1 + 2 + 1);
        assertEquals("Heart rate during sleep", SignedIn.text(list, 1, R.id.title_view));

        // Idling the main looper binds the row's view holder before
        // findViewHolderForAdapterPosition reads it.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.collect_view).performClick();
        SignedIn.await(() -> list.getAdapter().getItemCount() == 1 + 1 + 1);
        // Row 1 now holds the article that is still collected, and the server lists exactly one
        // collected article.
        assertEquals("Breathing pauses at night", SignedIn.text(list, 1, R.id.title_view));
        assertEquals(1, SignedIn.post(api + "article/get-list-collected", "page=1").getJSONArray("data").size());

        // back on the main screen the home list is loaded again
        RecyclerView home = (RecyclerView) tabs.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
        SignedIn.await(() -> home.getAdapter().getItemCount() == 2 + 10 + 1);
        assertEquals("1", SignedIn.text(home, 2, R.id.collect_count_view));
        // the last one uncollected, the empty view takes the list's place
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.collect_view).performClick();
        // The confirm button is looked for as the sign that the empty view has come, so waiting
        // for it marks the last removal as done.
        SignedIn.await(() -> favourites.findViewById(R.id.confirm_btn) != null);
        assertEquals(View.GONE, list.getVisibility());
        favourites.findViewById(R.id.iv_act_back).performClick();
        // The favourites result reaches the main screen against the intent that opened it; only
        // then is the home row expected to drop to 0.
        shadowOf(tabs).receiveResult(opened, shadowOf(favourites).getResultCode(), null);
        SignedIn.await(() -> "0".equals(SignedIn.text(home, 2, R.id.collect_count_view)));
    }
}
