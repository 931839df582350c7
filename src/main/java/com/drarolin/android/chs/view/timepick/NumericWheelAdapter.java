/*
 * Maps index i to the text of minValue + i, so min 1 and max 12 give 12 items, "1" to "12";
 * indices outside that range give null.
 */
package com.drarolin.android.chs.view.timepick;

/**
 * The whole numbers from min to max, as text.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.valueOf(minValue + index);
    }

    @Override
    public int getMaximumLength() {
        // Width of the longer end, e.g. -5..10 gives 2.
        return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
    }
}
