/*
 * Draws a battery icon on every onDraw in three passes: a gray cap strip, a gray stroked body
 * below it, then a fill whose height follows level. The setters only store state and call
 * invalidate, so each change shows on the next frame.
 */
package com.belvorio.hub.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Upright battery: an outline with a cap on top, filled from the bottom to the level (0-100); the
 * fill turns red for a low battery.
 */
public class PowerConsumptionRankingsBatteryView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Percentage of the body to fill; it starts at 0, which draws a zero-height fill until
     * setLevel is called.
     */
    private int level;
    private int fillColor = Color.GREEN;

    public PowerConsumptionRankingsBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        this.level = level;
        invalidate();
    }

    public void showLowBattery() {
        fillColor = Color.RED;
        invalidate();
    }

    public void showNormalBattery() {
        fillColor = Color.GREEN;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float cap = h / 10;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        // The cap spans the middle third of the width and the top tenth of the height.
        canvas.drawRect(w / 3, 0, w * 2 / 3, cap, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // The body is inset by 1 px so the 2 px stroke, centred on the edge, stays inside the
        // view; the paint is still gray here.
        canvas.drawRect(1, cap, w - 1, h - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        // The fill sits 3 px inside the outline, so its full height is h - cap - 6. For h = 110,
        // cap = 11 and level 50, the top is 107 - 93 * 0.5 = 60.5. Callers keep level within
        // 0-100.
        canvas.drawRect(3, h - 3 - (h - cap - 6) * level / 100f, w - 3, h - 3, paint);
    }
}
