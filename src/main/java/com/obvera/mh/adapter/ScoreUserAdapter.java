/*
 * Binds per-user sleep score cards into a RecyclerView. Each card shows an avatar, a nickname, a
 * score, a label for the score period, an evaluation badge and a body-movement range. The period
 * type is passed in with the data through setDataList(list, type) and read during binding by
 * getScoreTypeStr. Each bind calls setViewStatus to apply the selected or plain colour scheme, and
 * setViewSyncStatus to show either the report fields or the sync prompt. One click listener is
 * shared by the card, its sync button and its question icon, and only the card carries its
 * position as a tag.
 */
package com.obvera.mh.adapter;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.model.ScoreUserResult;
import com.obvera.mh.util.GlideCircleTransform;
import com.obvera.mh.util.MUtil;

import java.util.Collection;

public class ScoreUserAdapter extends ListBaseAdapter<ScoreUserResult.Data> {
    private LayoutInflater mLayoutInflater;
    private View.OnClickListener mItemClickListener;
    /**
     * Any value other than 0, 1 or 2 gets the day label in getScoreTypeStr.
     */
    private int mType = 0;      //睡眠评分类型   0:天  1:周  2:月

    public ScoreUserAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_score_user_view,
                parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScoreUserResult.Data scoreUserData = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // 头像
        MUtil.loadImage(viewHolder.mHeadView, scoreUserData.avatar,
                R.drawable.ic_default_avatar,
                new GlideCircleTransform(mContext));
        // 姓名
        viewHolder.mNameView.setText(scoreUserData.nick);
        // 睡眠评分
        viewHolder.mScoreView.setText(scoreUserData.score == -1 ? mContext.getString(R.string.text_empty) :String.valueOf(scoreUserData.score));
        // The label comes from mType, which is the same for every row. Changing the period means
        // calling setDataList(list, type) again rather than setting a per-item value.
        viewHolder.mScoreSubView.setText(getScoreTypeStr());
        // 睡眠评价
        setEvaluateView(viewHolder.mEvaluateView, scoreUserData.score_evaluation);
        // 是否选择状态
        setViewStatus(viewHolder, scoreUserData.isSelect);
        // 设置同步报告
        setViewSyncStatus(viewHolder, scoreUserData.is_sync, scoreUserData.score_evaluation);
        // 点击事件
        viewHolder.itemView.setTag(position);
        // The card's tag is its adapter position at bind time. The sync button and the question
        // icon get no tag here, so the shared listener has to tell the three apart from the
        // clicked view itself.
        viewHolder.itemView.setOnClickListener(mItemClickListener);
        viewHolder.mSyncBtn.setOnClickListener(mItemClickListener);
        viewHolder.mQuestionView.setOnClickListener(mItemClickListener);
        // 睡眠体动范围
        if (scoreUserData.all_body_move == -1) {
            // An all_body_move of -1 shows the empty-range text. Otherwise
            // MUtil.getMovementRangeStr turns the move and revolve values into one string, which
            // is then formatted into the range template.
            viewHolder.mBodyMovementView.setText(R.string.text_body_movement_range_empty);
        } else {
            viewHolder.mBodyMovementView.setText(String.format(mContext.getString(R.string.text_body_movement_range),
                    MUtil.getMovementRangeStr(scoreUserData.all_body_move,
                            scoreUserData.all_body_revolve,
                            mContext)));
        }

    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * 0:天  1:周  2:月
     */
    public void setDataList(Collection<ScoreUserResult.Data> list, int type) {
        // mType is stored before the list reaches the base class, so rows bound after this call
        // use the new period label.
        this.mType = type;
        super.setDataList(list);
    }

    /**
     * Both branches set the same background, the same five text colours and the badge style, so a
     * recycled holder never keeps colours from the other state. Selected cards get white text on
     * green; other cards get dark text on white.
     */
    private void setViewStatus(ViewHolder viewHolder, boolean isSelect) {
        if (isSelect) {
            viewHolder.itemView.setBackgroundResource(R.drawable.green1_round_angle_bg);
            viewHolder.mNameView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            viewHolder.mScoreView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            viewHolder.mScoreSubView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            viewHolder.mBodyMovementView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            viewHolder.mSyncHintView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            viewHolder.mEvaluateView.setBackgroundResource(R.drawable.white_all_round_angle_bg);
            viewHolder.mEvaluateView.setTextColor(mContext.getResources().getColor(R.color.green2));
        } else {
            viewHolder.itemView.setBackgroundResource(R.drawable.white_round_angle_bg);
            viewHolder.mNameView.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            viewHolder.mScoreView.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            viewHolder.mScoreSubView.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            viewHolder.mBodyMovementView.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            viewHolder.mSyncHintView.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            viewHolder.mEvaluateView.setBackgroundResource(R.drawable.green_all_round_angle_bg);
            viewHolder.mEvaluateView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Sync state swaps two groups of views. Synced rows show the badge, score, label and movement
     * range and hide the sync button, title and hint; unsynced rows do the opposite. Every view is
     * set in both branches, so recycled rows carry no leftover visibility.
     */
    private void setViewSyncStatus(ViewHolder viewHolder, boolean isSync, String evaluation) {
        if (isSync) { // 已同步
            viewHolder.mSyncBtn.setVisibility(View.GONE);
            viewHolder.mSyncTitleView.setVisibility(View.GONE);
            viewHolder.mSyncHintView.setVisibility(View.GONE);
            viewHolder.mEvaluateView.setVisibility(View.VISIBLE);
            viewHolder.mScoreView.setVisibility(View.VISIBLE);
            viewHolder.mScoreSubView.setVisibility(View.VISIBLE);
            viewHolder.mBodyMovementView.setVisibility(View.VISIBLE);
        } else { // 未同步
            viewHolder.mSyncBtn.setVisibility(View.VISIBLE);
            viewHolder.mSyncTitleView.setVisibility(View.VISIBLE);
            viewHolder.mSyncHintView.setVisibility(View.VISIBLE);
            viewHolder.mEvaluateView.setVisibility(View.GONE);
            viewHolder.mScoreView.setVisibility(View.GONE);
            viewHolder.mScoreSubView.setVisibility(View.GONE);
            viewHolder.mBodyMovementView.setVisibility(View.GONE);
        }
    }

    private void setEvaluateView(TextView evaluateView, String evaluate) {
        // A switch on a String throws NullPointerException when the evaluation is null. An empty
        // string shows the no-data text, and any value outside the four cases sets no text.
        switch (evaluate) {
            case "great":
                evaluateView.setText(R.string.text_great);
                break;
            case "good":
                evaluateView.setText(R.string.text_good);
                break;
            case "not_good":
                evaluateView.setText(R.string.text_not_good);
                break;
            case "":
                evaluateView.setText(R.string.text_no_data);
                break;
        }
    }

    /**
     * 0:天  1:周  2:月
     */
    private @StringRes int getScoreTypeStr() {
        // For example, mType 1 gives the week label, while mType 5 matches no case and falls
        // through to the day label below.
        switch (mType) {
            case 0:
                return R.string.text_sleep_score_day;
            case 1:
                return R.string.text_sleep_score_week;
            case 2:
                return R.string.text_sleep_score_month;
        }
        return R.string.text_sleep_score_day;
    }

    /**
     * All ten child views are found once per inflated card, so binding does no view lookups.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private View mQuestionView;
        private ImageView mHeadView;
        private TextView mNameView;
        private TextView mScoreView;
        private TextView mScoreSubView;
        private TextView mEvaluateView;
        private TextView mBodyMovementView;
        private ImageView mSyncBtn;
        private TextView mSyncTitleView;
        private TextView mSyncHintView;


        public ViewHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.user_name_view);
            mHeadView = (ImageView) itemView.findViewById(R.id.user_head_view);
            mScoreView = (TextView) itemView.findViewById(R.id.evaluate_score_view);
            mScoreSubView = (TextView) itemView.findViewById(R.id.score_sub_view);
            mEvaluateView = (TextView) itemView.findViewById(R.id.user_evaluate_view);
            mBodyMovementView = (TextView) itemView.findViewById(R.id.body_movement_range_view);
            mSyncBtn = (ImageView) itemView.findViewById(R.id.btn_sync_report);
            mSyncTitleView = (TextView) itemView.findViewById(R.id.tv_sync_report_title);
            mSyncHintView = (TextView) itemView.findViewById(R.id.tv_sync_report_hint);
            mQuestionView = itemView.findViewById(R.id.aiv_question);
        }
    }
}
