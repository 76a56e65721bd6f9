/*
 * Draws a weekly score chart: seven columns, one per item in the list, fill the width left of a
 * right-hand strip that holds the vertical axis. setChartData copies the items and calls
 * computeBasePointList, which turns each score into a base point at the top of its column.
 * drawColumnA draws a gradient bar from the bottom axis up to that point. The point list is also
 * exposed so a parent layout can place child views on the column tops. onSizeChanged recomputes
 * the points for the real size, so they follow the measured view rather than the default size.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.model.EvaluateBean;
import com.obvera.mh.util.ImageUtils;
import com.obvera.mh.util.MUtil;

import java.util.ArrayList;
import java.util.List;

public class EvaluateChatView extends View {

    /**
     * Strip on the right edge; the column slots use only width minus this value.
     */
    private int yAxisWidth;//右侧纵坐标文字区域宽度；
    private int xAxisTextHeight;//横坐标文字行高度；
    private int yAxisTextHeight;//纵坐标文字高度；
    private int columnWidth;//柱子宽度；
    /**
     * Radius of the score ball; column tops are pushed down by its diameter.
     */
    private int layerBallRadius;
    private int xAxisHeight;//横坐标高度；
    private Paint coordinatePaint;
    private Paint columnPaint;
    private Paint layerPaint;
    private TextPaint textPaint;


    private int width;//整个view宽度;
    private int height;//整个view高度;
    private int defaultWidth;
    private int defaultHeight;
    private List<EvaluateBean> beanList;
    private float xItemWidth;
    private float yItemHeight;
    private int bottomY;
    private String[] weekText;
    private int xAxisTextSize;
    private int yAxisTextSize;
    private int workDayColor;
    private int weekendColor;
    private int columnGraTopColor;
    private int columnGraBottomColor;
    private int ballInnerTextColor;
    private int highScoreColor;
    private int midScoreColor;
    private int lowScoreColor;
    private Bitmap bestStar;
    /**
     * Pixel height that the full score range maps onto, measured up from bottomY.
     */
    private int drawHeight;
    private LinearGradient shader;
    /**
     * One entry per chart item, null where the item is null or reports isNull, so indices stay
     * aligned with beanList.
     */
    private List<Point> mBasePointList;

    public EvaluateChatView(Context context) {
        this(context, null);
    }

    public EvaluateChatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvaluateChatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These three values must be read before initView, because initView derives yMaxCoordinate
        // from them.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartModuleAttribute, defStyleAttr, 0);
        yStartCoordinate = typedArray.getInt(R.styleable.ChartModuleAttribute_yStartCoordinate, 0);
        yInterval = typedArray.getInt(R.styleable.ChartModuleAttribute_yInterval, 20);
        yCoordinateNum = typedArray.getInt(R.styleable.ChartModuleAttribute_yCoordinateNum, 5);
        typedArray.recycle();
        initView(context);
        mBasePointList = new ArrayList<>();
    }

    private void initView(Context context) {
        yAxisWidth = MUtil.dp2px(context, 40);
        xAxisTextHeight = MUtil.dp2px(context, 40);
        yAxisTextHeight = MUtil.dp2px(context, 20);
        columnWidth = MUtil.dp2px(context, 2);
        xAxisHeight = MUtil.dp2px(context, 3);
        drawHeight = MUtil.dp2px(context, 150);
        layerBallRadius = MUtil.dp2px(context, 15);
        defaultWidth = MUtil.dp2px(context, 340);
        // Vertical layout from top to bottom: a text row, the plot area, the axis tick height, and
        // a second text row.
        defaultHeight = xAxisTextHeight + drawHeight + xAxisHeight + xAxisTextHeight;
        // With the defaults 0, 20 and 5, the axis tops out at 100.
        yMaxCoordinate = yStartCoordinate + yInterval * yCoordinateNum;
        // Until onSizeChanged runs, point computation uses these default sizes.
        width = defaultWidth;
        height = defaultHeight;
        weekText = getResources().getStringArray(R.array.week_array);
        workDayColor = getResources().getColor(R.color.gray2);
        weekendColor = getResources().getColor(R.color.green2);
        columnGraTopColor = getResources().getColor(R.color.gray2);
        // Same RGB with zero alpha, so the column gradient fades to transparent at the bottom.
        columnGraBottomColor = columnGraTopColor & 0x00ffffff;
        ballInnerTextColor = getResources().getColor(R.color.colorWhite);
        highScoreColor = getResources().getColor(R.color.green1);
        midScoreColor = getResources().getColor(R.color.green3);
        lowScoreColor = getResources().getColor(R.color.gray2);
        bestStar = ImageUtils.getBitmapFromDrawable(context, R.drawable.ic_best_star);
        xAxisTextSize = MUtil.sp2px(context, 14);
        yAxisTextSize = MUtil.sp2px(context, 12);
        coordinatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coordinatePaint.setStyle(Paint.Style.FILL);
        coordinatePaint.setColor(workDayColor);
        columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnPaint.setStyle(Paint.Style.FILL);
        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        layerPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Points computed in setChartData used the old size, so they are rebuilt here.
        if (beanList != null) computeBasePointList();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (beanList == null || beanList.isEmpty()) {
            return;
        }
        // Seven slots share the width left of the axis strip; for example, a width of 1020 with a
        // 120 px strip gives slots of about 128.6 px, and slot 0 is centred at 64.3.
        xItemWidth = (width - yAxisWidth) / 7f;
        yItemHeight = (float) drawHeight / yCoordinateNum;
        bottomY = height - xAxisTextHeight - xAxisHeight;

        drawXAxis(canvas);
        drawYAxis(canvas);
        drawColumnA(canvas);
    }

    private void drawXAxis(Canvas canvas) {
        textPaint.setTextSize(xAxisTextSize);
        for (int i = 0; i < beanList.size(); i++) {
            // Indexes 5 and 6, the last two slots, get the weekend colour.
            textPaint.setColor(i == 5 || i == 6 ? weekendColor : workDayColor);
            // weekText is indexed by position, so it needs at least as many entries as beanList.
            canvas.drawText(weekText[i], i * xItemWidth + xItemWidth / 2f,
                    MUtil.getBaseLine(textPaint, xAxisTextHeight, xAxisTextHeight), textPaint);
            canvas.drawLine(xItemWidth * i + xItemWidth / 2f, bottomY, xItemWidth * i + xItemWidth / 2f,
                    bottomY + xAxisHeight, coordinatePaint);
            // The baseline here uses the full view height, while the weekday text above uses
            // xAxisTextHeight, so the two labels sit at opposite ends of the view.
            canvas.drawText(beanList.get(i).getDay(), i * xItemWidth + xItemWidth / 2f,
                    MUtil.getBaseLine(textPaint, height, xAxisTextHeight), textPaint);
        }
    }

    private void drawYAxis(Canvas canvas) {
        textPaint.setColor(workDayColor);
        textPaint.setTextSize(yAxisTextSize);
        for (int i = 0; i <= yCoordinateNum; i++) {
            // Draws yCoordinateNum + 1 dots up the left edge of the strip, one per yItemHeight
            // step, starting at bottomY.
            canvas.drawCircle(width - yAxisWidth, bottomY - i * yItemHeight, 5, coordinatePaint);
            // The bottom value is left unlabelled; the others read yStartCoordinate + i ×
            // yInterval, centred in the strip.
            if (i != 0) {
                canvas.drawText(String.valueOf(yStartCoordinate + i * yInterval), width - yAxisWidth / 2,
                        MUtil.getBaseLine(textPaint, bottomY - i * yItemHeight + yAxisTextHeight / 2, yAxisTextHeight), textPaint);
            }
        }
    }

    private void drawColumn(Canvas canvas) {
        for (int i = 0; i < beanList.size(); i++) {
            float xItemMidPosition = i * xItemWidth + xItemWidth / 2;
            EvaluateBean bean = beanList.get(i);
            if (bean == null || bean.isNull()) continue;
            // Subtracts the score height from bottomY, then adds one ball diameter so the ball
            // drawn above the top ends at the score level.
            float top = bottomY - getScoreHeight(bean.getScore()) + 2 * layerBallRadius;
            shader = new LinearGradient(0f, bottomY, 0f, top, columnGraBottomColor, columnGraTopColor, Shader.TileMode.CLAMP);
            columnPaint.setShader(shader);
            canvas.drawRect(xItemMidPosition - columnWidth / 2, top, xItemMidPosition + columnWidth / 2, bottomY, columnPaint);

            layerPaint.setColor(getLayerColor(bean.getScore()));
            canvas.drawCircle(xItemMidPosition, top - layerBallRadius, layerBallRadius, layerPaint);
            textPaint.setColor(ballInnerTextColor);
            canvas.drawText(String.valueOf(bean.getScore()), xItemMidPosition, MUtil.getBaseLine(textPaint, top, 2 * layerBallRadius), textPaint);
            // Every item that ties the highest score gets the star.
            if (getBestScore() == bean.getScore()) {
                canvas.drawBitmap(bestStar, xItemMidPosition - layerBallRadius, top - 2 * layerBallRadius, null);
            }
        }
    }

    private void drawColumnA(Canvas canvas) {
        for (int i = 0; i < beanList.size(); i++) {
            EvaluateBean bean = beanList.get(i);
            if (bean == null || bean.isNull()) continue;
            // Points here come from the last computeBasePointList call, so the size and data must
            // not have changed since then.
            Point point = mBasePointList.get(i);
            int baseX = point.x;
            int baseY = point.y;

            // The gradient runs from the transparent colour at bottomY to the opaque colour at
            // this column's top.
            shader = new LinearGradient(0f, bottomY, 0f, baseY, columnGraBottomColor, columnGraTopColor, Shader.TileMode.CLAMP);
            columnPaint.setShader(shader);
            canvas.drawRect(baseX - columnWidth / 2, baseY, baseX + columnWidth / 2, bottomY, columnPaint);
        }
    }


    private float getScoreHeight(int score) {
        // The product and division are integer math before widening to float; for example, with a
        // range of 0 to 100 and drawHeight 450, a score of 80 maps to 80 × 450 / 100 = 360.
        return (score - yStartCoordinate) * drawHeight / (yMaxCoordinate - yStartCoordinate);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredLength(widthMeasureSpec, true),
                getMeasuredLength(heightMeasureSpec, false));
    }

    /**
     * For EXACTLY the spec size is used, for UNSPECIFIED the default size without padding, and for
     * AT_MOST the default plus padding, capped at the spec size.
     */
    private int getMeasuredLength(int length, boolean isWidth) {
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);
        int padding;
        int size = 0;
        if (isWidth) {
            padding = getPaddingLeft() + getPaddingRight();
        } else {
            padding = getPaddingTop() + getPaddingBottom();
        }
        if (specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else {
            if (specMode == MeasureSpec.UNSPECIFIED) {
                if (isWidth) {
                    size = defaultWidth;
                } else {
                    size = defaultHeight;
                }
            } else {
                if (isWidth) {
                    size = padding + defaultWidth;
                } else {
                    size = padding + defaultHeight;
                }

                if (specMode == MeasureSpec.AT_MOST) {
                    size = Math.min(size, specSize);
                }
            }
        }
        return size;
    }

    /**
     * 圆点颜色区分
     */
    public int getLayerColor(int score) {
        int layerColor;
        // Scores above 85 are high and scores below 70 are low; 70 through 85 inclusive counts as
        // mid.
        if (score > 85) {
            layerColor = highScoreColor;
        } else if (score < 70) {
            layerColor = lowScoreColor;
        } else {
            layerColor = midScoreColor;
        }
        return layerColor;
    }

    /**
     * 获取最高分
     */
    private int getBestScore() {
        // Returns -1 for an empty list; otherwise the search starts at 0, so a list whose scores
        // are all 0 or below yields 0.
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

    private int yStartCoordinate;
    private int yInterval;
    private int yCoordinateNum;
    private int yMaxCoordinate;

    /**
     * Recomputes the slot width and bottomY from the current width and height, so the result
     * depends on whether onSizeChanged has run.
     */
    private void computeBasePointList() {
        mBasePointList.clear();
        for (int i = 0; i < beanList.size(); i++) {
            xItemWidth = (width - yAxisWidth) / 7f;
            bottomY = height - xAxisTextHeight - xAxisHeight;

            float xItemMidPosition = i * xItemWidth + xItemWidth / 2;
            EvaluateBean bean = beanList.get(i);
            if (bean == null || bean.isNull()) {
                mBasePointList.add(null);
            } else {
                // Same top formula as drawColumn: the score height below bottomY, shifted down by
                // one ball diameter.
                float top = bottomY - getScoreHeight(bean.getScore()) + 2 * layerBallRadius;
                // The coordinates are truncated to int for Point, so they can be up to a pixel
                // left of or above the float position.
                Point point = new Point((int) xItemMidPosition, (int) top);
                mBasePointList.add(point);
            }
        }
    }

    /**
     * Returns the live list, which the next data or size change clears and refills in place.
     */
    public List<Point> getBasePointList() {
        return mBasePointList;
    }

    /**
     * A null or empty argument leaves an empty list, and onDraw then draws nothing.
     */
    public void setChartData(List<EvaluateBean> data) {
        if (beanList == null) {
            beanList = new ArrayList<>();
        }
        beanList.clear();
        if (data != null && !data.isEmpty()) {
            beanList.addAll(data);
        }
        computeBasePointList();
        invalidate();
    }
}
