/*
 * Keeps a current index and a pixel offset. onDraw lays out item views from around currentItem,
 * shifted by the offset, then draws a band over the centre row. Touch moves feed scrollBy, which
 * turns each half item crossed into a currentItem step, firing change listeners through
 * setCurrentItem, and keeps the rest as offset; release zeroes the offset. Item views are cached
 * in itemViews between draws, and the cache and item height are dropped when the adapter, its
 * data, cyclic mode or size changes.
 */
package com.drarolin.android.chs.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.drarolin.android.chs.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker that draws the adapter's item views around a highlighted centre item. A drag
 * scrolls item by item and snaps on release.
 */
public class WheelView extends View {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint centrePaint = new Paint();
    private final int touchSlop;

    private WheelViewAdapter adapter;
    /**
     * Keyed by position, which may be negative or past the end for cyclic or empty rows; rebuilt
     * on each draw with only the rows drawn.
     */
    private SparseArray<View> itemViews = new SparseArray<>();
    private int visibleItems = 5;
    private int currentItem;
    private boolean cyclic;
    /**
     * 0 means not measured yet; getItemHeight fills it lazily.
     */
    private int itemHeight;
    /**
     * Positive moves the rows down, toward the previous item.
     */
    private float offset;      // drag offset of the centre item, in pixels
    private boolean scrolling;
    private float downY;
    private float lastY;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        centrePaint.setColor(0x14000000);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The old adapter is detached so its changes stop resetting this wheel.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        resetItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /** Wrapped when cyclic, otherwise ignored when out of range. */
    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        resetItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Ignored on an empty adapter, and for out-of-range indices unless cyclic.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps negatives too: with 12 items, -1 becomes 11 and 13 becomes 1.
            index = (index % count + count) % count;
        }
        // The offset is cleared even when the index is unchanged; stepTo restores it during drags.
        offset = 0;
        invalidate();
        // Listeners hear only real changes, with old and new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        if (!changingListeners.contains(listener)) {
            changingListeners.add(listener);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * The next measure and draw rebuild the views and height from the adapter.
     */
    private void resetItems() {
        itemViews = new SparseArray<>();
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    // Item view for a position; empty positions (outside the data) get the adapter's empty item.
    private View createItem(int position, int width) {
        int count = itemsCount();
        // When not cyclic, positions pass through unchanged, so those outside the data get the
        // empty item.
        int index = cyclic && count > 0 ? (position % count + count) % count : position;
        // No view is offered for reuse, so the adapter supplies a view on each call.
        View view = index >= 0 && index < count ? adapter.getItem(index, null, null) : null;
        if (view == null) {
            view = adapter.getEmptyItem(null, null);
        }
        if (view != null) {
            // Width 0 measures unconstrained, used when only the height is wanted.
            view.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return view;
    }

    private int getItemHeight() {
        if (itemHeight == 0) {
            // Height comes from item 0; 40dp is used with no adapter or a zero measured height.
            View view = adapter == null ? null : createItem(0, 0);
            itemHeight = view != null && view.getMeasuredHeight() > 0 ? view.getMeasuredHeight()
                    : Math.round(40 * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        // E.g. item height 80, five rows and no padding asks for 400, then resolveSize fits it to
        // the parent's spec.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached views were laid out at the old width.
        itemViews = new SparseArray<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemH = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // E.g. height 400 and item height 80 put the centre row at 160.
        float centreTop = (getHeight() - itemH) / 2f;
        if (adapter != null) {
            // One extra row each side fills rows that a drag pulls partly into view; five rows
            // give half 3, so positions current-3 to current+3 are drawn.
            int half = visibleItems / 2 + 1;
            SparseArray<View> shown = new SparseArray<>();
            for (int i = currentItem - half; i <= currentItem + half; i++) {
                View view = itemViews.get(i);
                if (view == null) {
                    view = createItem(i, width);
                }
                if (view == null) {
                    continue;
                }
                shown.put(i, view);
                view.layout(0, 0, width, itemH);
                canvas.save();
                // Row i sits (i - currentItem) item heights from the centre row, plus the drag
                // offset.
                canvas.translate(getPaddingLeft(), centreTop + (i - currentItem) * itemH + offset);
                view.draw(canvas);
                canvas.restore();
            }
            itemViews = shown;
        }
        // Drawn after the items, so the band lies over the centre row.
        canvas.drawRect(0, centreTop, getWidth(), centreTop + itemH, centrePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                if (getParent() != null) {
                    // Keeps scrolling parents from taking the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(y - downY) > touchSlop) {
                    scrolling = true;
                    // Scrolling starts from here, so the slop distance itself does not move the
                    // rows.
                    lastY = y;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    scrollBy(y - lastY);
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    offset = 0; // snap: the centre item is already the nearest one
                    invalidate();
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A cancel without a scroll does nothing; an up without one counts as a click.
                    performClick();
                }
                break;
        }
        return true;
    }

    // Moves by dy pixels; each half item crossed makes the neighbour the current item.
    private void scrollBy(float dy) {
        // E.g. item height 80, offset 0, dy +50: offset 50 passes 40, becomes -30, and the
        // previous item becomes current.
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int itemH = getItemHeight();
        offset += dy;
        while (offset > itemH / 2f && (cyclic || currentItem > 0)) {
            offset -= itemH;
            stepTo(currentItem - 1);
        }
        while (offset < -itemH / 2f && (cyclic || currentItem < count - 1)) {
            offset += itemH;
            stepTo(currentItem + 1);
        }
        // Without cycling, the first and last items stop at the centre instead of being dragged
        // past it.
        if (!cyclic && (currentItem <= 0 && offset > 0 || currentItem >= count - 1 && offset < 0)) {
            offset = 0;
        }
        invalidate();
    }

    private void stepTo(int index) {
        // setCurrentItem zeroes the offset; restoring it keeps the leftover drag.
        float keep = offset;
        setCurrentItem(index);
        offset = keep;
    }
}
