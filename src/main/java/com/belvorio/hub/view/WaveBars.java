/*
 * Custom view that draws a level meter. A row of short grey ticks spans the full width, and barNum
 * filled bars are centred on it, with heights that follow curPercent. XML attributes set the
 * fields once in the constructor, which also copies colour and stroke width into the two paints.
 * Callers drive the animation through setCurPercent, which triggers a redraw. Each redraw picks
 * new random heights for the side bars, so the bars move even when the level is unchanged.
 */
package com.belvorio.hub.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.jetvox.trusonus.R;

import java.util.Random;

public class WaveBars extends View {

    /**
     * 灰色条的宽度
     */
    private int barWidth = 20;

    /**
     * 灰色条的颜色
     */
    private int emptyColor;

    /**
     * 填充色
     */
    private int fillColor;

    /**
     * Colour and stroke width are copied from the fields when the constructor runs; setFillColor,
     * setEmptyColor and setBarWidth later change only the fields, not the paints.
     */
    private Paint fillPaint;
    private Paint emptyPaint;

    /**
     * 动画跳动范围0-1
     */
    private float curPercent;

    /**
     * 跳动条的数量
     */
    private int barNum;

    public WaveBars(Context context) {
        this(context, null);
    }

    public int getBarNum() {
        return barNum;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public float getCurPercent() {
        return curPercent;
    }

    public int getEmptyColor() {
        return emptyColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bar and each gap is barWidth wide, so one slot is 2 * barWidth; a 400 px canvas
        // with barWidth 20 fits 10 ticks.
        int barCountOfCanvas = canvas.getWidth() / (barWidth * 2);
        int y = canvas.getHeight() / 2;
        for (int i = 0; i < barCountOfCanvas; i++) {
            int x = i * 2 * barWidth;
            // Each tick is a 10 px line centred vertically; its thickness comes from the paint's
            // stroke width.
            canvas.drawLine(x, y - 5, x, y + 5, emptyPaint);
        }

        Random random = new Random();
        int center = barNum / 2;
        float[] heights = new float[barNum];
        // Full bar height is curPercent times twice the view height, so curPercent 0.5 on a 100 px
        // view gives 100 px, and larger values run past the edges.
        float overallHeight = curPercent * getHeight() * 2;
        for (int i = 0; i < heights.length; i++) {
            // Side bars get a random share of that height; only the centre bar, at index barNum /
            // 2, gets the full value.
            heights[i] = random.nextFloat() * overallHeight;
            if (i == center){
                heights[i] = overallHeight;
            }
        }

        // Centres the filled bars on the tick row. With 10 ticks, barNum 7 and barWidth 20, startX
        // = (5 - 3) * 40 = 80, so the bars sit on ticks at x = 80 through 320.
        int startX = (barCountOfCanvas / 2 - barNum / 2) * 2 * barWidth;
        for (int i = 0; i < heights.length; i++) {
            int x = startX + i * 2 * barWidth;
            canvas.drawLine(x, y - heights[i] / 2, x, y + heights[i] / 2, fillPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int realWidth, realHeight;
        // Only an exact size is used; any other measure mode gives 0, so the layout must give this
        // view an exact size.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            realWidth = widthSpecSize;
        } else {
            realWidth = 0;
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            realHeight = heightSpecSize;
        } else {
            realHeight = 0;
        }
        setMeasuredDimension(realWidth, realHeight);
    }

    public void setBarNum(int barNum) {
        this.barNum = barNum;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * This is the only setter that calls invalidate; the others take effect on the next redraw.
     */
    public void setCurPercent(float curPercent) {
        this.curPercent = curPercent;
        invalidate();
    }

    public void setEmptyColor(int emptyColor) {
        this.emptyColor = emptyColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public WaveBars(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveBars(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WaveBars, defStyleAttr, 0);
        // Only attributes set in XML are visited; any attribute not given leaves its field at 0,
        // barWidth at 20.
        int n = array.getIndexCount();

        for (int i = 0; i < n; i++) {
            int index = array.getIndex(i);
            switch (index) {
                case R.styleable.WaveBars_bar_num:
                    barNum = array.getInt(index, 7);
                    break;
                case R.styleable.WaveBars_bar_width:
                    barWidth = array.getInt(index, 20);
                    break;
                case R.styleable.WaveBars_cur_percent:
                    curPercent = array.getFloat(index, 0);
                    break;
                case R.styleable.WaveBars_empty_color:
                    emptyColor = array.getColor(index, getResources().getColor(R.color.silver));
                    break;
                case R.styleable.WaveBars_fill_color:
                    fillColor = array.getColor(index, getResources().getColor(R.color.colorAccent));
                    break;
            }
        }

        // The array is released after all values are read and must not be used after this point.
        array.recycle();

        emptyPaint = new Paint();
        emptyPaint.setAntiAlias(true);
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(emptyColor);
        emptyPaint.setStrokeWidth(barWidth);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeWidth(barWidth);
    }

}
