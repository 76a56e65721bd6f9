/*
 * Binds sub-user entries into a RecyclerView, each row showing a nickname and a circular avatar
 * loaded through MUtil.loadImage. An entry whose id is -1 is drawn as an add-user tile instead,
 * with a fixed label and a fixed drawable. Each row's data is stored as a tag on the avatar view
 * under R.id.image_tag. One click listener from setItemClickListener is attached to every avatar,
 * so the handler reads that tag to tell which user, or the add tile, was tapped.
 */
package com.obvera.mh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvera.mh.R;
import com.obvera.mh.model.SubUserResult;
import com.obvera.mh.util.GlideCircleTransform;
import com.obvera.mh.util.MUtil;

public class HorizontalSubUserAdapter extends ListBaseAdapter<SubUserResult.Data>{
    private LayoutInflater mLayoutInflater;
    private View.OnClickListener mItemClickListener;

    public HorizontalSubUserAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_device_operation_list_sub_user_view,
                parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubUserResult.Data subUserData = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // An id of -1 marks the add-user tile. A new Data holding only id -1 is tagged in place of
        // the list entry, so the click handler sees id -1 and default values in every other field.
        if (subUserData.id == -1) {
            subUserData = new SubUserResult.Data();
            subUserData.id = -1;
            viewHolder.mHeadView.setTag(R.id.image_tag, subUserData);
            viewHolder.mNameView.setText(R.string.text_add_user);
            Glide.with(mContext)
                    .load(R.drawable.add_user)
                    .into(viewHolder.mHeadView);
        } else {
            viewHolder.mNameView.setText(subUserData.nick);
            viewHolder.mHeadView.setTag(R.id.image_tag, subUserData);
            MUtil.loadImage(viewHolder.mHeadView, subUserData.avatar,
                    R.drawable.ic_default_avatar,
                    new GlideCircleTransform(mContext));
        }
        // This runs after both branches, so every row, the add tile included, gets the same
        // listener. Rows bound before setItemClickListener keep their old listener until they are
        // rebound.
        viewHolder.mHeadView.setOnClickListener(mItemClickListener);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mNameView;
        private ImageView mHeadView;

        public ViewHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.name_view);
            mHeadView = (ImageView) itemView.findViewById(R.id.head_view);
        }
    }
}
