/*
 * Shows a list of articles, filling each item_article_view row with the title, collect count,
 * relative age, collect icon and cover image of one ArticleListResult.Data entry.
 * onCreateViewHolder inflates a row, and ViewHolder looks up its child views once.
 * onBindViewHolder then fills those views from mDataList, which the base class holds, on every
 * bind. Taps on every row go to one shared listener, which reads the row position from the
 * clickable view's tag. setItemClickListener must therefore be called before rows are bound.
 */
package com.obvera.mh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.model.ArticleListResult;
import com.obvera.mh.util.MUtil;

import java.util.concurrent.TimeUnit;

public class ArticleAdapter extends ListBaseAdapter<ArticleListResult.Data>
{
    /**
     * Built once from the constructor's context, so every row inflates against that context.
     */
    private LayoutInflater mLayoutInflater;

    private View.OnClickListener mItemClickListener;

    public ArticleAdapter(Context context)
    {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(mLayoutInflater
            .inflate(R.layout.item_article_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ViewHolder viewHolder = (ViewHolder)holder;
        ArticleListResult.Data data = mDataList.get(position);
        viewHolder.mTitleView.setText(data.title);
        viewHolder.mCollectCountView.setText(String.valueOf(data.collect_count));
        viewHolder.mDifferentView.setText(getTimeAgo(data.time_created));
        setCollectView(viewHolder.mCollectView, data.is_my_collect);

        // The position tag lets the single shared listener tell which row was tapped. It is
        // rewritten on each bind because a recycled view still carries its previous row's tag.
        viewHolder.mClickableView.setTag(position);
        viewHolder.mClickableView.setOnClickListener(mItemClickListener);

        MUtil.loadImage(viewHolder.mCoverView, data.thumb, R.drawable.bg_cover);
    }

    public void setItemClickListener(View.OnClickListener listener)
    {
        mItemClickListener = listener;
    }

    /**
     * A value of 1 means the article is collected; any other value, including 0, shows the
     * uncollected icon.
     */
    private void setCollectView(ImageView view, int collected)
    {
        if (collected == 1)
        {
            view.setImageResource(R.drawable.collect_white);
        }
        else
        {
            view.setImageResource(R.drawable.uncollect_white);
        }
    }

    /**
     * Takes the creation time in epoch seconds and reports the age in the largest unit it has
     * reached, counting a month as 30 days and a year as 360 days. Integer division truncates: an
     * age of 90000 seconds is not below 86400, so it is formatted with a count of 1 day.
     */
    private String getTimeAgo(int createdTime)
    {
        String ret = "";
        // Milliseconds divided by 1000 give seconds, the same unit as createdTime.
        long currentTime = System.currentTimeMillis() / TimeUnit.SECONDS.toMillis(1);
        long deltaTime = currentTime - createdTime;
        long hour = TimeUnit.HOURS.toSeconds(1);
        long day = hour * 24;
        long month = day * 30;
        long year = month * 12;
        if (deltaTime < day)
        {
            ret = mContext.getString(R.string.sleep_info_hour_ago, deltaTime / hour);
        }
        else if (deltaTime < month)
        {
            ret = mContext.getString(R.string.sleep_info_day_ago, deltaTime / day);
        }
        else if (deltaTime < year)
        {
            ret = mContext.getString(R.string.sleep_info_month_ago, deltaTime / month);
        }
        else if (deltaTime >= year)
        {
            ret = mContext.getString(R.string.sleep_info_year_ago, deltaTime / year);
        }
        return ret;
    }

    private class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mTitleView;
        private TextView mDifferentView;
        private ImageView mCoverView;
        private ImageView mCollectView;
        private TextView mCollectCountView;
        private View mClickableView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            mTitleView = (TextView)itemView.findViewById(R.id.title_view);
            mCollectCountView = (TextView)itemView.findViewById(R.id.collect_count_view);
            mDifferentView = (TextView)itemView.findViewById(R.id.different_view);
            mCoverView = (ImageView)itemView.findViewById(R.id.cover_view);
            mCollectView = (ImageView)itemView.findViewById(R.id.collect_view);
            mClickableView = itemView.findViewById(R.id.clickable_view);
        }
    }
}
