/*
 * Adapts this package's adapter and scroll listeners onto the wheel package's view. setAdapter
 * copies every item's text into an ArrayWheelAdapter once, so later changes in the source adapter
 * show only after another setAdapter call. One listener registered on the parent forwards its
 * start and finish events to the listeners added here, passing this view.
 */
package com.drarolin.android.chs.view.timepick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.drarolin.android.chs.view.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Text picker on the wheel package's WheelView: shows the adapter's texts, with an optional label
 * beside the centre item, and reports scrolling to this package's listeners.
 */
public class WheelView extends com.drarolin.android.chs.view.wheel.WheelView {

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null draws no label.
     */
    private String label;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        labelPaint.setColor(0xFF333333);
        // This bridge is the only link between the parent's listener list and scrollingListeners,
        // since addScrollingListener here takes a different type and so overloads the parent's
        // method instead of replacing it.
        super.addScrollingListener(new com.drarolin.android.chs.view.wheel.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(com.drarolin.android.chs.view.wheel.WheelView wheel) {
                // Iterating a copy lets a listener add listeners during the callback.
                for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingStarted(WheelView.this);
                }
            }

            @Override
            public void onScrollingFinished(com.drarolin.android.chs.view.wheel.WheelView wheel) {
                for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        String[] texts = new String[adapter.getItemsCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = adapter.getItem(i);
        }
        setViewAdapter(new ArrayWheelAdapter<>(getContext(), texts));
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (label != null) {
            // Drawn at three quarters of the width, baseline at half the height plus half the text
            // size; e.g. height 200, size 32 gives 116.
            canvas.drawText(label, getWidth() * 3 / 4f, (getHeight() + labelPaint.getTextSize()) / 2f, labelPaint);
        }
    }
}
