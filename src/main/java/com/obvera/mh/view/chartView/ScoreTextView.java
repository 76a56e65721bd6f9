/*
 * Draws one score as a filled circle, coloured by score band, with the score centred in white. A
 * star sits at the top-left corner when the score is the best one. setScore copies the score, the
 * best flag and the date tag from a ScoreBean, then asks for a redraw. onMeasure wants a 30dp
 * square. onDraw fits the circle to whatever size the parent finally grants.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.model.ScoreBean;

/**
 * 周评分图上的分数球：按分数着色的圆，中间写分数，最高分带星星。
 * The view carries the id week_evaluate_item and its date as a String tag, which the click
 * handler reads.
 */
public class ScoreTextView extends View {

    private int mScore;
    private boolean mIsBestScore;
    private int mLayerRadius;
    private int mHighScoreColor;
    private int mMidScoreColor;
    private int mLowScoreColor;
    private Drawable mBestStar;
    private Paint mLayerPaint;
    private TextPaint mTextPaint;

    public ScoreTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setId(R.id.week_evaluate_item);
        // 15dp converted to pixels for this screen. onMeasure asks for twice this value on each
        // side.
        mLayerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        mHighScoreColor = getResources().getColor(R.color.green1);
        mMidScoreColor = getResources().getColor(R.color.green3);
        mLowScoreColor = getResources().getColor(R.color.gray2);
        mBestStar = getResources().getDrawable(R.drawable.ic_best_star);
        mLayerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLayerPaint.setStyle(Paint.Style.FILL);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(getResources().getColor(R.color.colorWhite));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * Size does not depend on the score, so invalidate() is enough and no requestLayout is needed.
     * The date tag is replaced on every call.
     */
    public void setScore(ScoreBean scoreBean) {
        mScore = scoreBean.getScore();
        mIsBestScore = scoreBean.isBestScore();
        setTag(scoreBean.getDate());
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize returns the wanted size unless the spec limits it. For example, a 15dp
        // radius at density 2 is 30px, so 60px is wanted. An EXACTLY spec of 80 gives 80, and an
        // AT_MOST spec of 40 gives 40.
        setMeasuredDimension(resolveSize(2 * mLayerRadius, widthMeasureSpec),
                resolveSize(2 * mLayerRadius, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the smaller side, so the circle always fits the view. It can differ from
        // mLayerRadius when the parent forces another size.
        float radius = Math.min(cx, cy);
        // 分数段颜色与 EvaluateChatView.getLayerColor 相同
        mLayerPaint.setColor(mScore > 85 ? mHighScoreColor : mScore < 70 ? mLowScoreColor : mMidScoreColor);
        canvas.drawCircle(cx, cy, radius, mLayerPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting half their sum centres the glyph
        // box on cy. For example, ascent -11 and descent 3 put the baseline at cy + 4.
        canvas.drawText(String.valueOf(mScore), cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
        if (mIsBestScore) {
            // The star is drawn at its intrinsic size, anchored to the top-left of the circle's
            // bounding square, so it does not scale with the radius.
            mBestStar.setBounds((int) (cx - radius), (int) (cy - radius),
                    (int) (cx - radius) + mBestStar.getIntrinsicWidth(), (int) (cy - radius) + mBestStar.getIntrinsicHeight());
            mBestStar.draw(canvas);
        }
    }
}
