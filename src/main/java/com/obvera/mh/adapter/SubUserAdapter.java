/*
 * Binds sub-users into a RecyclerView list, each row showing a nickname, a circular avatar and up
 * to two alert dots chosen by the entry's type. The Data entry is stored as a tag on the avatar
 * under R.id.image_tag. The avatar gets the listener from setItemClickListener, so a click handler
 * can read back which user was tapped.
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
import com.obvera.mh.model.SubUserResult;
import com.obvera.mh.util.GlideCircleTransform;
import com.obvera.mh.util.MUtil;

public class SubUserAdapter extends ListBaseAdapter<SubUserResult.Data>{
    private LayoutInflater mLayoutInflater;
    private View.OnClickListener mItemClickListener;

    public SubUserAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_list_sub_user_view,
                parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubUserResult.Data subUserData = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // 姓名
        viewHolder.mNameView.setText(subUserData.nick);
        // 头像
        viewHolder.mHeadView.setTag(R.id.image_tag, subUserData);
        // The listener field is read at bind time, so set it before rows are bound. Rows bound
        // earlier keep the old listener until they are rebound.
        viewHolder.mHeadView.setOnClickListener(mItemClickListener);
        MUtil.loadImage(viewHolder.mHeadView, subUserData.avatar,
                R.drawable.ic_default_avatar,
                new GlideCircleTransform(mContext));
        // 小红点
        if (subUserData.type == 0) {//0无  1 体动    2心率    3心率+体动
            viewHolder.mPointView.setVisibility(View.GONE);
            viewHolder.mPoint2View.setVisibility(View.GONE);
        } else if (subUserData.type == 1) {
            viewHolder.mPointView.setBackgroundResource(R.drawable.red_round_angle_bg);
            viewHolder.mPointView.setVisibility(View.VISIBLE);
            viewHolder.mPoint2View.setVisibility(View.GONE);
        } else if (subUserData.type == 2) {
            viewHolder.mPointView.setBackgroundResource(R.drawable.green2_round_angle_bg);
            viewHolder.mPointView.setVisibility(View.VISIBLE);
            viewHolder.mPoint2View.setVisibility(View.GONE);
        } else if (subUserData.type == 3) {
            viewHolder.mPointView.setBackgroundResource(R.drawable.red_round_angle_bg);
            viewHolder.mPointView.setVisibility(View.VISIBLE);
            viewHolder.mPoint2View.setVisibility(View.VISIBLE);
        }
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mNameView;
        private ImageView mHeadView;
        private View mPointView;
        private View mPoint2View;

        /**
         * The four child views are found once per inflated row, so binding does no view lookups.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.name_view);
            mHeadView = (ImageView) itemView.findViewById(R.id.head_view);
            mPointView = itemView.findViewById(R.id.point_view);
            mPoint2View = itemView.findViewById(R.id.point2_view);
        }
    }
}
