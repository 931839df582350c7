package com.drarolin.android.chs.view.timepick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Text picker: draws the adapter's texts around a highlighted centre item, with an optional
 * label beside it. A drag scrolls item by item and snaps on release.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final int itemHeight;
    private final int touchSlop;

    private WheelAdapter adapter;
    private String label;
    private boolean cyclic;
    private int currentItem;
    private float offset;      // drag offset of the centre item, in pixels
    private boolean scrolling;
    private float downY;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        itemPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, metrics));
        itemPaint.setColor(0xFF999999);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        centrePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, metrics));
        centrePaint.setColor(0xFF222222);
        centrePaint.setTextAlign(Paint.Align.CENTER);
        bandPaint.setColor(0x14000000);
        itemHeight = Math.round(40 * metrics.density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Wrapped when cyclic, otherwise ignored when out of range. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        offset = 0;
        invalidate();
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private String textAt(int position) {
        int count = itemsCount();
        if (count == 0) {
            return null;
        }
        if (cyclic) {
            position = (position % count + count) % count;
        }
        return adapter.getItem(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = adapter == null || adapter.getMaximumLength() < 0 ? 6 : adapter.getMaximumLength();
        float width = centrePaint.measureText("0") * (length + 2);
        if (label != null) {
            width += centrePaint.measureText(label) * 2;
        }
        int desired = Math.round(width) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desired, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float centreTop = (getHeight() - itemHeight) / 2f;
        canvas.drawRect(0, centreTop, getWidth(), centreTop + itemHeight, bandPaint);
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            String text = textAt(i);
            if (text == null) {
                continue;
            }
            Paint paint = i == currentItem ? centrePaint : itemPaint;
            float top = centreTop + (i - currentItem) * itemHeight + offset;
            float baseline = top + (itemHeight - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(text, centreX, baseline, paint);
            if (i == currentItem && label != null) {
                float x = centreX + paint.measureText(text) / 2f + paint.measureText(label) / 2f + 4;
                canvas.drawText(label, x, baseline, paint);
            }
        }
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
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(y - downY) > touchSlop) {
                    scrolling = true;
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
                    performClick();
                }
                break;
        }
        return true;
    }

    // Moves by dy pixels; each half item crossed makes the neighbour the current item.
    private void scrollBy(float dy) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        offset += dy;
        while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
            offset -= itemHeight;
            stepTo(currentItem - 1);
        }
        while (offset < -itemHeight / 2f && (cyclic || currentItem < count - 1)) {
            offset += itemHeight;
            stepTo(currentItem + 1);
        }
        if (!cyclic && (currentItem <= 0 && offset > 0 || currentItem >= count - 1 && offset < 0)) {
            offset = 0;
        }
        invalidate();
    }

    private void stepTo(int index) {
        float keep = offset;
        setCurrentItem(index);
        offset = keep;
    }
}
