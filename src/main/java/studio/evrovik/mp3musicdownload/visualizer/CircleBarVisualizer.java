package studio.evrovik.mp3musicdownload.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws bars standing out from a circle, one every few degrees, each as long as the loudness of
 * the audio session's waveform at that point. setPlayer attaches an
 * android.media.audiofx.Visualizer to the session; release() frees it.
 */
public class CircleBarVisualizer extends View {
    private static final int BAR_COUNT = 60;
    /**
     * The circle's radius as a share of the view's shorter side. The album art in the middle is
     * 1/1.58 of its frame, so its radius is about 0.32 of it; the bars start just outside.
     */
    private static final float INNER_RADIUS = 0.33f;
    /**
     * Share of the free length that a bar keeps in silence, so the circle stays visible.
     */
    private static final float MIN_LEVEL = 0.05f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer visualizer;
    private byte[] waveform;

    public CircleBarVisualizer(Context context) {
        super(context);
        init();
    }

    public CircleBarVisualizer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleBarVisualizer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Starts capturing the waveform of the given audio session. A device refuses the capture with
     * a RuntimeException, e.g. without the RECORD_AUDIO permission; the circle then stays still.
     */
    public void setPlayer(int audioSessionId) {
        release();
        try {
            visualizer = new Visualizer(audioSessionId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                waveform = bytes;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        waveform = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = size * INNER_RADIUS;
        float strokeWidth = (float) (2 * Math.PI * radius / BAR_COUNT * 0.6);
        paint.setStrokeWidth(strokeWidth);
        // The round caps reach half a stroke past each end.
        float maxLength = size / 2f - radius - strokeWidth;
        if (maxLength <= 0) {
            return;
        }
        for (int i = 0; i < BAR_COUNT; i++) {
            float level = MIN_LEVEL;
            if (waveform != null && waveform.length > 0) {
                // The waveform is unsigned 8-bit PCM: 128 is silence.
                int sample = waveform[i * waveform.length / BAR_COUNT] & 0xFF;
                level = Math.max(MIN_LEVEL, Math.abs(sample - 128) / 128f);
            }
            double angle = 2 * Math.PI * i / BAR_COUNT;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float startX = centerX + cos * (radius + strokeWidth / 2f);
            float startY = centerY + sin * (radius + strokeWidth / 2f);
            float length = maxLength * level;
            canvas.drawLine(startX, startY, startX + cos * length, startY + sin * length, paint);
        }
    }
}
