package com.drarolin.android.chs.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views instead of strings. The empty-item view fills positions that have no data.
 * Observers let the wheel react to data changes.
 */
public interface WheelViewAdapter {
    // Gets items count
    int getItemsCount();

    // Get a View that displays the data at the specified position in the data set
    View getItem(int index, View convertView, ViewGroup parent);

    // Get a View that displays an empty wheel view
    View getEmptyItem(View convertView, ViewGroup parent);

    //Register an observer that is called when changes happen to the data used by this adapter
    void registerDataSetObserver(DataSetObserver observer);

    //Unregister an observer that has previously been registered with this
    // adapter via registerDataSetObserver(android.database.DataSetObserver)
    void unregisterDataSetObserver(DataSetObserver observer);
}
