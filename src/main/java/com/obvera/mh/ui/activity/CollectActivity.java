/*
 * Shows the user's collected articles as a paged list. It loads page 1 at start and further pages
 * of 10 when the list scrolls to its end. Tapping an item opens its details for a result, and
 * tapping its collect view asks the server to remove it. Both paths then drop the row at
 * mSelectPosition, the index of the last touched item. An empty-state layout replaces the list
 * once it has no rows, and mChangeFlag records any removal so that leaving through back() returns
 * RESULT_OK.
 */
package com.obvera.mh.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvera.mh.R;
import com.obvera.mh.adapter.CollectAdapter;
import com.obvera.mh.model.ArticleListResult;
import com.obvera.mh.model.ArticleParcelable;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.presenter.impl.CollectPresenter;
import com.obvera.mh.presenter.impl.UncollectPresenter;
import com.obvera.mh.presenter.interfaces.ICollectPresenter;
import com.obvera.mh.presenter.interfaces.IUncollectPresenter;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.ICollectView;
import com.obvera.mh.ui.interfaces.IUncollectView;
import com.obvera.mh.util.MUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 收藏页面
 */
public class CollectActivity extends BaseActivity implements ICollectView, IUncollectView {

    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    private static final String TAG = CollectActivity.class.getSimpleName();
    //请求数据每页数量
    private static final int PAGE_SIZE = 10;
    /**
     * Request code for the details page; onActivityResult acts only on this code together with
     * RESULT_ARTICLE_DELETE.
     */
    private static final int REQUEST_CODE = 1;
    //文章详情页返回的“已删除收藏”结果码
    private static final int RESULT_ARTICLE_DELETE = 9;
    /**
     * 1-based page number; onLoadMore increments it before each request and a failed request
     * decrements it again.
     */
    private int mPage = 1;
    private ICollectPresenter mCollectPresenter;
    private IUncollectPresenter mUncollectPresenter;
    private XRecyclerView mListView;
    private CollectAdapter mCollectAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    //标识文章列表是否要改变
    private boolean mChangeFlag;
    //选择item位置
    private int mSelectPosition;
    private int mId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_view;
    }

    @Override
    protected void initActivity() {
        // Both presenters report back through this activity's ICollectView and IUncollectView
        // callbacks.
        mCollectPresenter = new CollectPresenter(this);
        mUncollectPresenter = new UncollectPresenter(this);
        // The dialog shown here is hidden in the page-1 branch of the success callback or in the
        // failure callback.
        MUtil.showLoadingDialog(this, null);
        mCollectPresenter.getCollectArticleListToServer(mPage);
        setupListView();
        setControlBackView(true);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the loading dialog helper when the page goes away, so a dialog tied to this
        // activity is not kept.
        MUtil.resetLoadingDialog();
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.collect_title);
    }

    @Override
    protected void initView() {
        mListView = (XRecyclerView) findViewById(R.id.list_view);
    }

    @Override
    protected void setViewListener() {

    }

    @Override
    protected void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_act_back://返回按钮
                back();
                break;
            //去看看
            case R.id.confirm_btn:
                // Comes from the empty-state button wired in initEmptyViewStub: posts
                // message_show_article for a subscriber elsewhere and closes this page.
                EventBus.getDefault().post(new MessageEvent("message_show_article"));
                finish();
                break;
            //取消收藏：tag为{文章id, 位置}
            case R.id.collect_view:
                // The tag is {article id, position}: the position is kept so
                // showUncollectArticleSucceed knows which row to drop, and the id is sent to the
                // server.
                mSelectPosition = ((int[]) v.getTag())[1];
                MUtil.showLoadingDialog(this, null);
                mUncollectPresenter.uncollectArticleToServer(((int[]) v.getTag())[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it goes through back(), which reports removals to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showGetCollectArticleListSucceed(ArticleListResult articleListResult) {
        // Page 1 either replaces the list or, when it has no items, shows the empty view instead;
        // later pages are appended.
        if (mPage == 1) {
            MUtil.hideLoadingDialog();
            if (articleListResult.data.size() == 0) {
                initEmptyViewStub();
                mListView.setVisibility(View.GONE);
            } else {
                mCollectAdapter.setDataList(articleListResult.data);
            }
        } else {
            mCollectAdapter.addAll(articleListResult.data);
        }
        // A full page means more may follow: with PAGE_SIZE 10, a page of 10 ends this load and
        // allows another, while a page of 7 or 0 marks the list as finished.
        if (articleListResult.data.size() == PAGE_SIZE) {
            mListView.loadMoreComplete();
        } else {
            mListView.setNoMore(true);
        }
    }

    @Override
    public void showGetCollectArticleListFailed() {
        MUtil.hideLoadingDialog();
        // Gives back the increment from onLoadMore so the next load-more asks for the same page
        // again.
        mPage--;
        mListView.loadMoreComplete();
    }

    @Override
    public void showUncollectArticleSucceed() {
        MUtil.hideLoadingDialog();
        // Drops the row chosen in OnClick; mSelectPosition must still point at that row when the
        // server answers.
        mCollectAdapter.getDataList().remove(mSelectPosition);
        mCollectAdapter.notifyDataSetChanged();
        if (mCollectAdapter.getDataList().size() == 0) {
            initEmptyViewStub();
            mListView.setVisibility(View.GONE);
        }
        // Marks the list as changed so back() reports RESULT_OK.
        mChangeFlag = true;
    }

    @Override
    public void showUncollectArticleFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.collect_delete_fail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The details page reported the article removed from the collection, so the row opened
        // from mItemClickListener is dropped here too.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_ARTICLE_DELETE) {
            mCollectAdapter.getDataList().remove(mSelectPosition);
            mChangeFlag = true;
            // When the last item is gone, the empty view replaces the list.
            if (mCollectAdapter.getDataList().size() == 0) {
                mCollectAdapter.notifyDataSetChanged();
                initEmptyViewStub();
                mListView.setVisibility(View.GONE);
            } else {
                mCollectAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setupListView() {
        mCollectAdapter = new CollectAdapter(this);
        mCollectAdapter.setItemClickListener(mItemClickListener);
        // Collect-view clicks go to OnClick, where their int[] tag is read.
        mCollectAdapter.setCollectClickListener(this);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(mLinearLayoutManager);
        mListView.setAdapter(mCollectAdapter);
        // Only load-more paging is used; pull-to-refresh is off, matching the empty onRefresh.
        mListView.setPullRefreshEnabled(false);
        mListView.setLoadingMoreEnabled(true);
        mListView.setLoadingListener(mLoadingListener);
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item view's tag holds its adapter position as an Integer.
            mSelectPosition = (int) v.getTag();
            ArticleListResult.Data data = mCollectAdapter.getDataList().get(mSelectPosition);
            ArticleParcelable articleParcelable = new ArticleParcelable();
            articleParcelable.setId(data.id);
            // Marks the article as one the user has already collected.
            articleParcelable.setIsMyCollect(1);
            articleParcelable.setTitle(data.title);
            articleParcelable.setImageUrl(data.thumb);
            Intent intent = new Intent();
            intent.setClass(CollectActivity.this, ArticleDetailsActivity.class);
            intent.putExtra("extra_data", articleParcelable);
            intent.putExtra("from_page", 17);
            // Started for a result so RESULT_ARTICLE_DELETE can come back to onActivityResult.
            startActivityForResult(intent, REQUEST_CODE);
        }
    };

    private XRecyclerView.LoadingListener mLoadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // Requests the next page; the answer arrives in showGetCollectArticleListSucceed,
            // which ends the loading-more state.
            mPage++;
            mCollectPresenter.getCollectArticleListToServer(mPage);
        }
    };

    private void initEmptyViewStub() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.empty_view_stub);
        // Inflates the empty-state layout in place of the stub and routes its confirm button to
        // OnClick.
        View view = viewStub.inflate();
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);
    }

    private void back(){
        // RESULT_OK is set only after at least one removal; otherwise the default result is left
        // as it is.
        if (mChangeFlag) {
            setResult(RESULT_OK);
        }
        finish();
    }


}
