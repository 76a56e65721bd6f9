/*
 * Wraps an EvaluateChatView and places one clickable ScoreTextView on top of each column.
 * setChartData passes the data to the inner chart, which computes the column base points, then
 * replaces the score views with one per item, or null where the item is null or isNull. onMeasure
 * sizes everything from the inner chart, and onLayout reads the chart's base points to place each
 * score view. The score view list and the chart's point list are matched by index, so both must
 * have one entry per item.
 */
package com.obvera.mh.view.chartView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obvera.mh.model.EvaluateBean;
import com.obvera.mh.model.ScoreBean;
import com.obvera.mh.view.AbsViewGroup;

import java.util.ArrayList;
import java.util.List;

public class EvaluateChatView_A extends AbsViewGroup {

    private AttributeSet attrs;
    private int defStyleAttr;
    private EvaluateChatView mEvaluateChatView;
    private List<ScoreTextView> mScoreTextViewList;
    private Context context;
    private View.OnClickListener mItemOnClickListener;

    public EvaluateChatView_A(Context context) {
        super(context);
    }

    public EvaluateChatView_A(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public EvaluateChatView_A(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        this.defStyleAttr = defStyleAttr;
        mScoreTextViewList = new ArrayList<>();
    }

    @Override
    public void initView(Context context) {
        // Builds the chart from the stored attrs and defStyleAttr fields and adds it as a child.
        mEvaluateChatView = new EvaluateChatView(context, attrs, defStyleAttr);
        addView(mEvaluateChatView);
    }

    @Override
    public void initSize(Context context) {

    }

    @Override
    public void initPadding(Context context) {

    }

    @Override
    public void initRect(Context context) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only the first measure pass with a zero cached size measures the chart; later passes
        // reuse mViewWidth and mViewHeight even if the parent's spec changes.
        if (mViewHeight == 0 || mViewWidth == 0) {
            // The exact width fixes the chart's slot width, and the unspecified height makes it
            // report its default height.
            mEvaluateChatView.measure(MeasureSpec.makeMeasureSpec(specWidthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(specHeightSize, MeasureSpec.UNSPECIFIED));
            mViewHeight = mEvaluateChatView.getMeasuredHeight();
            mViewWidth = mEvaluateChatView.getMeasuredWidth();
        }
        for (ScoreTextView scoreTextView : mScoreTextViewList) {
            if (scoreTextView == null) continue;
            // Unspecified specs let each score view choose its own size; onLayout then uses only
            // the measured width.
            scoreTextView.measure(MeasureSpec.makeMeasureSpec(mViewWidth, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int leftBound, int topBound, int rightBound, int bottomBound) {
        // The chart fills the cached size from the origin, which triggers its onSizeChanged and
        // point recomputation before the points are read below.
        mEvaluateChatView.layout(0, 0, mViewWidth, mViewHeight);
        List<Point> pointList = mEvaluateChatView.getBasePointList();
        for (int j = 0; j < mScoreTextViewList.size(); j++) {
            ScoreTextView scoreTextView = mScoreTextViewList.get(j);
            if (scoreTextView == null) continue;
            Point point = pointList.get(j);
            int width = scoreTextView.getMeasuredWidth();
            // Places a square as wide as the view, centred on the column top with its bottom edge
            // on it; for example, the point (64, 300) with width 90 gives the bounds 19, 210, 109,
            // 300.
            int l = point.x - width / 2;
            int t = point.y - width;
            int r = l + width;
            int b = point.y;
            scoreTextView.layout(l, t, r, b);

        }
    }

    /**
     * 获取最高分
     */
    private int getBestScore(List<EvaluateBean> beanList) {
        int bestScore;
        if (beanList == null || beanList.isEmpty()) {
            bestScore = -1;
        } else {
            bestScore = 0;
            for (EvaluateBean eb : beanList) {
                if (eb.getScore() > bestScore) {
                    bestScore = eb.getScore();
                }
            }
        }
        return bestScore;
    }

    /**
     * Sets a borderless ripple background resolved from the current theme.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void setItemBackground(View view) {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
        view.setBackgroundResource(typedValue.resourceId);
    }

    public void setChartData(List<EvaluateBean> data) {
        // The chart must get the data first, so its base points exist before the new score views
        // are laid out.
        mEvaluateChatView.setChartData(data);
        for (ScoreTextView scoreTextView : mScoreTextViewList) {
            if (scoreTextView == null) continue;
            removeView(scoreTextView);
        }
        mScoreTextViewList.clear();
        if (data == null) {
            return;
        }
        // Ties are all marked as best because each score is compared for equality.
        int bestScore = getBestScore(data);
        for (EvaluateBean evaluateBean : data) {
            if (evaluateBean == null || evaluateBean.isNull()) {
                mScoreTextViewList.add(null);
            } else {
                ScoreTextView scoreTextView = new ScoreTextView(context, attrs, defStyleAttr);
                ScoreBean scoreBean = new ScoreBean();
                scoreBean.setScore(evaluateBean.getScore());
                scoreBean.setBestScore(evaluateBean.getScore() == bestScore);
                scoreBean.setDate(evaluateBean.getDate());
                scoreTextView.setScore(scoreBean);
                // The listener is captured when the view is created, so setItemOnClickListener
                // must be called before setChartData to affect these views.
                scoreTextView.setOnClickListener(mItemOnClickListener);
                setItemBackground(scoreTextView);
                addView(scoreTextView);
                mScoreTextViewList.add(scoreTextView);
            }
        }
    }

    public void setItemOnClickListener(View.OnClickListener onClickListener) {
        mItemOnClickListener = onClickListener;
    }
}
