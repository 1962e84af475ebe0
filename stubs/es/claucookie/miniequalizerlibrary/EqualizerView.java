/*
 * Stand-in for the unserved es.claucookie.miniequalizerlibrary library: a small equalizer view
 * with only what the app calls (animateBars, stopBars), written from its callers.
 */
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three vertical bars standing on the bottom edge. animateBars() sets them rising and falling,
 * each at its own pace; stopBars() stills them, low.
 */
public class EqualizerView extends View {
    private static final int BAR_COUNT = 3;
    private static final long FRAME_MS = 50;
    private static final float STILL_LEVEL = 0.25f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public EqualizerView(Context context) {
        super(context);
        init();
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.DKGRAY);
    }

    public void animateBars() {
        if (animating) {
            return;
        }
        animating = true;
        post(frame);
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(frame);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - left - getPaddingRight();
        float height = bottom - getPaddingTop();
        float slot = width / BAR_COUNT;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < BAR_COUNT; i++) {
            float level = STILL_LEVEL;
            if (animating) {
                // A different period per bar keeps them out of step.
                double phase = 2 * Math.PI * now / (400 + 130 * i);
                level = 0.2f + 0.8f * (float) (0.5 + 0.5 * Math.sin(phase + i));
            }
            float barLeft = left + slot * i + slot * 0.15f;
            canvas.drawRect(barLeft, bottom - height * level, barLeft + slot * 0.7f, bottom, paint);
        }
    }
}
