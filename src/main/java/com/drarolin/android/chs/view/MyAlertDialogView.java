/*
 * A list dialog body built as a RelativeLayout. Building it inflates a layout holding a title
 * TextView and a ListView. setData binds a list of strings through an inner adapter, and item
 * clicks go to the registered listener with the row's position and text. The adapter is created on
 * the first non-empty setData and only refreshed after that. It reads mDatas when it draws, so the
 * rows show whatever list setData last stored. Callers set the title text through the getter for
 * the title view.
 */
package com.drarolin.android.chs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolin.android.chs.R;

import java.util.List;

public class MyAlertDialogView extends RelativeLayout {

    private Context mContext;
    private TextView mydialog_title;
    private ListView mydialog_listview;
    private List<String> mDatas;
    private MyAlertDialogAdapter myAlertDialogAdapter;
    private MyAlertDialogItemClickListener mListener;
    /**
     * Every constructor calls init, so a view inflated from a layout has its title and list too.
     */
    public MyAlertDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MyAlertDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public MyAlertDialogView(Context context) {
        super(context);
        mContext = context;

        init();
    }

    private void init() {
        // The inflated layout is added as the only child, so the two lookups below find the title
        // and the list inside it.
        View view = View.inflate(mContext, R.layout.mydialog_layout, null);
        addView(view);
        mydialog_title = (TextView) view.findViewById(R.id.mydialog_title);
        mydialog_listview = (ListView) view.findViewById(R.id.mydialog_listview);
    }

    public void setData(List<String> datas) {
        // A null or empty list is ignored, and the rows shown before stay as they were.
        if (datas != null && datas.size() > 0) {
            mDatas = datas;
            if (myAlertDialogAdapter == null) {
                myAlertDialogAdapter = new MyAlertDialogAdapter();
                mydialog_listview.setAdapter(myAlertDialogAdapter);
            } else {
                myAlertDialogAdapter.notifyDataSetChanged();
            }
            // Every accepted call replaces the item listener. It reads mListener and mDatas when
            // the click happens, so a listener set after setData still gets the clicks.
            mydialog_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mListener != null) {
                        mListener.onItemClickListener(position, mDatas.get(position));
                    }
                }
            });
        }

    }

    /**
     * 设置点击事件监听
     *
     * @param listener
     */
    public void setOnMyAlertDialogClickListener(MyAlertDialogItemClickListener listener) {
        this.mListener = listener;
    }

    public TextView getMyDaialogTitleTextView() {
        return this.mydialog_title;
    }

    public ListView getMyDaialogContentListView() {
        return this.mydialog_listview;
    }

    /**
     * Row count, items and text all come from the outer mDatas, so this adapter is attached only
     * once mDatas holds a non-empty list.
     */
    private class MyAlertDialogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already has the item layout, so only its text is set again.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_mymlertdialog, null);
            }
            TextView mydialog_item_content = (TextView) convertView.findViewById(R.id.mydialog_item_content);
            String content = mDatas.get(position);
            mydialog_item_content.setText(content);
            return convertView;
        }
    }

    public interface MyAlertDialogItemClickListener {
        public void onItemClickListener(int position, String data);
    }
}
