/*
 * Adapter for the invoice record list. Each row shows a FapiaoRecordBean.Data entry's amount,
 * contact name, creation time and a status label. Rows are recycled through a ViewHolder kept in
 * the view tag. setNewData replaces the list and tells the ListView to redraw.
 */
package com.drarolin.android.chs.view.pullableview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.bean.FapiaoRecordBean;

import java.util.List;

public class MyFapiaoRecordAdapter extends BaseAdapter {
	Context context;

	/**
	 * Must not be null, since getCount calls size on it. MyFapiaoReacordListener passes its
	 * adapterDatas in here through setNewData.
	 */
	List<FapiaoRecordBean.Data> items;


	public MyFapiaoRecordAdapter(Context context, List<FapiaoRecordBean.Data> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up its child views once and keeps them in the tag. A recycled row reads
		// them back from the tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView=View.inflate(context, R.layout.item_fapiao_record,null);

			holder.tv_item_record_jine = (TextView) convertView.findViewById(R.id.tv_item_record_jine);
			holder.tv_item_record_name = (TextView) convertView.findViewById(R.id.tv_item_record_name);
			holder.tv_item_recordt_status = (TextView) convertView.findViewById(R.id.tv_item_recordt_status);
			holder.tv_item_record_time = (TextView) convertView.findViewById(R.id.tv_item_record_time);
			holder.tv_item_record_line = (TextView) convertView.findViewById(R.id.tv_item_record_line);


			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		FapiaoRecordBean.Data data = items.get(position);
		holder.tv_item_record_jine.setText(data.invoicePrice);
		holder.tv_item_record_name.setText(data.contactName);
		holder.tv_item_record_time.setText(data.createTime);
		String invoiceStatus = data.invoiceStatus;
		// Only WAITING shows as pending in black1. Any other value, null included, shows as sent
		// in green. Both branches set the text and the colour, so a recycled row never keeps the
		// previous row's label.
		if (TextUtils.equals("WAITING",invoiceStatus)){
			holder.tv_item_recordt_status.setText("待处理");
			holder.tv_item_recordt_status.setTextColor(context.getResources().getColor(R.color.black1));
		}else {
			holder.tv_item_recordt_status.setText("已发出");
			holder.tv_item_recordt_status.setTextColor(context.getResources().getColor(R.color.lvse));
		}


		// Only the last item hides its divider. With 4 records, only position 3 has none. Both
		// branches set the visibility for recycled rows.
		if (position==items.size()-1){
			holder.tv_item_record_line.setVisibility(View.GONE);
		}else {
			holder.tv_item_record_line.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public void setNewData(List<FapiaoRecordBean.Data> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	private class ViewHolder{
		private TextView tv_item_record_jine;
		private TextView tv_item_record_name;
		private TextView tv_item_recordt_status;
		private TextView tv_item_record_time;
		private TextView tv_item_record_line;
	}
}
