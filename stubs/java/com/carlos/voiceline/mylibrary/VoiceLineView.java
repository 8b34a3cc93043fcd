/*
 * Draws two sine periods across the width; volume 50 on a 200-pixel-high view peaks 50 pixels from
 * the middle.
 */
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for the VoiceLineView library (not served by any registry): a wave line across the view
 * whose height follows setVolume (0..100).
 */
public class VoiceLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        float amplitude = mid * volume / 100f;
        path.reset();
        path.moveTo(0, mid);
        for (int x = 1; x <= getWidth(); x++) {
            path.lineTo(x, mid - amplitude * (float) Math.sin(x * 4 * Math.PI / getWidth()));
        }
        canvas.drawPath(path, paint);
    }
}
