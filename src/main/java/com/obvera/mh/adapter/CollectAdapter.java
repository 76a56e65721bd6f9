/*
 * Shows collected articles in the same item_article_view row as the article list, with title,
 * collect count and cover image. Two shared listeners serve every row. The item listener reads the
 * row position from the clickable view's tag. The collect listener reads an int pair from the
 * collect view's tag. Both setters must run before rows bind, since each bind copies the current
 * listener onto the views.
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

public class CollectAdapter extends ListBaseAdapter<ArticleListResult.Data>
{
    private LayoutInflater mLayoutInflater;

    private View.OnClickListener mItemClickListener;

    private View.OnClickListener mCollectClickListener;

    public CollectAdapter(Context context)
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
        ArticleListResult.Data data = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.mTitleView.setText(data.title);
        viewHolder.mCollectCountView.setText(String.valueOf(data.collect_count));

        // Rewritten on every bind because recycled views keep the tag of the row they showed
        // before.
        viewHolder.mClickableView.setTag(position);
        viewHolder.mClickableView.setOnClickListener(mItemClickListener);

        // Gives the collect listener both the article id and the row position, so it can act on
        // the article and find its row. For example, article 57 in row 2 gives {57, 2}.
        int tag[] = new int[]{data.id, position};
        viewHolder.mCollectView.setTag(tag);
        viewHolder.mCollectView.setOnClickListener(mCollectClickListener);

        MUtil.loadImage(viewHolder.mCoverView, data.thumb, R.drawable.bg_cover);
    }

    public void setItemClickListener(View.OnClickListener listener)
    {
        mItemClickListener = listener;
    }

    public void setCollectClickListener(View.OnClickListener listener)
    {
        mCollectClickListener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mTitleView;
        private TextView mCollectCountView;
        private ImageView mCoverView;
        private View mCollectView;
        private View mClickableView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            mTitleView = (TextView)itemView.findViewById(R.id.title_view);
            mCollectCountView = (TextView)itemView.findViewById(R.id.collect_count_view);
            mCoverView = (ImageView)itemView.findViewById(R.id.cover_view);
            mCollectView = itemView.findViewById(R.id.collect_view);
            mClickableView = itemView.findViewById(R.id.clickable_view);
        }
    }
}
