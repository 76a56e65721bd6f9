/*
 * A four-page swipe tutorial with a row of four dots marking the current page. The intent flag
 * "is_show_title_bar" selects the mode. When it is false, the window goes fullscreen with no
 * title, and the last page shows a launch button that opens LoginAndRegisterActivity. When it is
 * true, the back view is shown and the launch button stays hidden. onCreate fixes the order: the
 * flag is read before window features are set, and views are found before listeners and the pager
 * are wired.
 */
package com.obvera.mh.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obvera.mh.R;
import com.obvera.mh.util.ActivityCollector;
import com.obvera.mh.view.StateButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity
{

    /**
     * Debug Tag
     */
    private static final String TAG = HelpActivity.class.getSimpleName();
    /**
     * The widget
     */
    private ViewPager mViewPager;
    private View mPointView1;
    private View mPointView2;
    private View mPointView3;
    private View mPointView4;
    private View mBackView;
    private StateButton mLaunchBtn;

    /**
     * Variable
     */
    private LayoutInflater mLayoutInflater;
    private List<View> mPointViewList;
    private List<View> mViewList;
    private Adapter mAdapter;
    private boolean mIsShowTitleBar;

    //===================================================================
    // The methods to be inherited
    //===================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityCollector.add(this);
        // The flag must be read before setFullScreen, which depends on it. setFullScreen must run
        // before setContentView, because Android rejects requestWindowFeature once content has
        // been set.
        getIntentData();
        setFullScreen();
        setContentView(R.layout.activity_help_view);

        // initView runs first because both following steps use the views it finds.
        initView();
        setViewOnClickListener();
        initActivity();
    }

    private void initActivity()
    {
        mLayoutInflater = getLayoutInflater();
        // The lists are created empty here and filled by the steps below. setupViewPager comes
        // last because the adapter reads mViewList.
        mPointViewList = new ArrayList<>();
        mViewList = new ArrayList<>();

        setTitleBar();
        initViewList();
        initPointViewList();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }


    //===================================================================
    // private methods
    //===================================================================

    private void initView()
    {
        mViewPager = (ViewPager) findViewById(R.id.view_page);
        mPointView1 = findViewById(R.id.point_view1);
        mPointView2 = findViewById(R.id.point_view2);
        mPointView3 = findViewById(R.id.point_view3);
        mPointView4 = findViewById(R.id.point_view4);
        mBackView = findViewById(R.id.iv_act_back);
        mLaunchBtn = (StateButton) findViewById(R.id.launch_btn);
    }

    private void setViewOnClickListener()
    {
        mBackView.setOnClickListener(mOnClickListener);
        mLaunchBtn.setOnClickListener(mOnClickListener);
    }

    private void initViewList()
    {
        // Each page is inflated with the pager as parent to get its layout params but is not
        // attached; the adapter attaches it itself.
        View view1 = mLayoutInflater.inflate(R.layout.item_help_view1, mViewPager, false);
        View view2 = mLayoutInflater.inflate(R.layout.item_help_view2, mViewPager, false);
        View view3 = mLayoutInflater.inflate(R.layout.item_help_view3, mViewPager, false);
        View view4 = mLayoutInflater.inflate(R.layout.item_help_view4, mViewPager, false);

        mViewList.add(view1);
        mViewList.add(view2);
        mViewList.add(view3);
        mViewList.add(view4);
    }

    private void initPointViewList()
    {
        // The order matters: dot i marks page i.
        mPointViewList.add(mPointView1);
        mPointViewList.add(mPointView2);
        mPointViewList.add(mPointView3);
        mPointViewList.add(mPointView4);
    }

    private void setupViewPager()
    {
        mAdapter = new Adapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * Resets every dot to light, then darkens the one at position. The position must be within
     * 0..3, the size of the list.
     */
    private void selectPointView(int position)
    {
        for (int i = 0; i < mPointViewList.size(); i++) {
            mPointViewList.get(i).setBackgroundResource(R.drawable.help_point_light_bg);
        }
        mPointViewList.get(position).setBackgroundResource(R.drawable.help_point_dark_bg);
    }

    private void getIntentData()
    {
        // Defaults to false, which means the fullscreen tutorial mode with a launch button.
        mIsShowTitleBar = getIntent().getBooleanExtra("is_show_title_bar", false);
    }

    private void setTitleBar() {
        if (mIsShowTitleBar) {
            mBackView.setVisibility(View.VISIBLE);
        }
    }

    private void setFullScreen()
    {
        if (!mIsShowTitleBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    //===================================================================
    // Events monitor methods
    //===================================================================

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            selectPointView(position);

            // Page 3 is the last of the four. For example, reaching page 3 with the flag false
            // shows the button; any other page, or the flag true, makes it INVISIBLE, which keeps
            // its layout space.
            if (position == 3 && !mIsShowTitleBar) {
                mLaunchBtn.setVisibility(View.VISIBLE);
            } else {
                mLaunchBtn.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.iv_act_back:
                    finish();
                    break;

                case R.id.launch_btn:
                    Intent intent = new Intent();
                    // Opens login or register and finishes, so pressing back does not return to
                    // the tutorial.
                    intent.setClass(HelpActivity.this, LoginAndRegisterActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    //===================================================================
    // The subclass
    //===================================================================

    private class Adapter extends PagerAdapter
    {

        /**
         * Each page's key object is its prebuilt view, which is why isViewFromObject compares
         * identity. instantiateItem re-adds the same view and destroyItem only detaches it, so
         * pages are reused, never re-inflated.
         */
        @Override
        public int getCount()
        {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View itemView = mViewList.get(position);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }
}
