package studio.evrovik.mp3musicdownload.view.fastscrollrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

/**
 * A RecyclerView with a letter index down its right edge. The letters are the adapter's
 * sections when the adapter is a SectionIndexer, read again whenever the adapter's data changes.
 * Touching or dragging along the index scrolls the list so that the row at
 * getPositionForSection(index) comes to the top. With no sections it is a plain list.
 */
public class AlphabetIndexFastScrollRecyclerView extends RecyclerView {
    private static final float INDEX_WIDTH_DP = 24f;
    private static final float INDEX_MARGIN_DP = 4f;
    private static final float TEXT_SIZE_SP = 12f;
    private static final int TEXT_COLOR = 0xFF9E9E9E;
    private static final int SELECTED_TEXT_COLOR = Color.WHITE;
    private static final int TOUCHED_BAR_COLOR = 0x66000000;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indexBar = new RectF();
    private float density;
    private float textSize;
    private Object[] sections;
    private int currentSection = -1;
    private boolean touchingIndex;

    /**
     * Reads the sections again on every change, since the adapters rebuild them from their list.
     */
    private final AdapterDataObserver sectionObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateSections();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateSections();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateSections();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateSections();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            updateSections();
        }
    };

    public AlphabetIndexFastScrollRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public AlphabetIndexFastScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlphabetIndexFastScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        textSize = TEXT_SIZE_SP * metrics.scaledDensity;
        textPaint.setTextAlign(Paint.Align.CENTER);
        barPaint.setColor(TOUCHED_BAR_COLOR);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(sectionObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(sectionObserver);
        }
        updateSections();
    }

    private void updateSections() {
        Adapter adapter = getAdapter();
        sections = adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
        currentSection = -1;
        invalidate();
    }

    private boolean hasSections() {
        return sections != null && sections.length > 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = INDEX_MARGIN_DP * density;
        float right = w - getPaddingRight() - margin;
        indexBar.set(right - INDEX_WIDTH_DP * density, getPaddingTop() + margin,
                right, h - getPaddingBottom() - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!hasSections()) {
            return;
        }
        if (touchingIndex) {
            float corner = indexBar.width() / 2f;
            canvas.drawRoundRect(indexBar, corner, corner, barPaint);
        }
        float sectionHeight = indexBar.height() / sections.length;
        textPaint.setTextSize(Math.min(textSize, sectionHeight));
        // Moves the baseline so each letter is centred in its slot.
        float baselineOffset = -(textPaint.ascent() + textPaint.descent()) / 2f;
        for (int i = 0; i < sections.length; i++) {
            textPaint.setColor(touchingIndex && i == currentSection ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            float y = indexBar.top + sectionHeight * (i + 0.5f) + baselineOffset;
            canvas.drawText(String.valueOf(sections[i]), indexBar.centerX(), y, textPaint);
        }
    }

    private boolean isOnIndex(float x, float y) {
        return hasSections() && indexBar.contains(x, y);
    }

    /**
     * A touch that starts on the index is taken from the rows below it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && isOnIndex(e.getX(), e.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && isOnIndex(e.getX(), e.getY())) {
            touchingIndex = true;
            stopScroll();
            // Keeps a parent pager from taking the drag along the index.
            getParent().requestDisallowInterceptTouchEvent(true);
            scrollToSectionAt(e.getY());
            return true;
        }
        if (touchingIndex) {
            if (action == MotionEvent.ACTION_MOVE) {
                scrollToSectionAt(e.getY());
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchingIndex = false;
                currentSection = -1;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
            }
            return true;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Picks the letter under y (clamped to the first and last) and scrolls to its first row.
     */
    private void scrollToSectionAt(float y) {
        int section = (int) ((y - indexBar.top) / indexBar.height() * sections.length);
        section = Math.max(0, Math.min(sections.length - 1, section));
        if (section == currentSection) {
            return;
        }
        currentSection = section;
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // Puts the section's first row at the top, not just somewhere on screen.
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        invalidate();
    }
}
