/*
 * Adapter for a report list. Each row shows a ReportBean.Data entry's name, position and creation
 * time, and turns the reportStatus code into a coloured status label. An unread marker appears
 * only on passed reports that are not yet read. Rows are recycled through a ViewHolder kept in the
 * view tag, so getView sets every field a row can show on each call. setNewData swaps in another
 * list and tells the ListView to redraw.
 */
package com.drarolin.android.chs.view.pullableview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.bean.ReportBean;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	Context context;

	/**
	 * Must not be null, since getCount calls size on it. The list is held by reference, so changes
	 * the caller makes show up after the next notifyDataSetChanged.
	 */
	List<ReportBean.Data> items;


	public MyAdapter(Context context, List<ReportBean.Data> items) {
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
		// When a row is first built, its child views are looked up once and stored in the tag. A
		// recycled row takes them back from the tag instead of searching again.
		if(convertView==null){
			holder = new ViewHolder();
			convertView=View.inflate(context, R.layout.item_report,null);

			holder.tv_item_report_name = (TextView) convertView.findViewById(R.id.tv_item_report_name);
			holder.tv_item_report_zhiwei = (TextView) convertView.findViewById(R.id.tv_item_report_zhiwei);
			holder.tv_item_report_time = (TextView) convertView.findViewById(R.id.tv_item_report_time);
			holder.tv_item_report_status = (TextView) convertView.findViewById(R.id.tv_item_report_status);
			holder.tv_item_report_line = (TextView) convertView.findViewById(R.id.tv_item_report_line);
			holder.iv_itme_report_read = (ImageView) convertView.findViewById(R.id.iv_itme_report_read);


			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ReportBean.Data data = items.get(position);
		holder.tv_item_report_name.setText(data.name);
		holder.tv_item_report_zhiwei.setText(data.position);
		holder.tv_item_report_time.setText(data.createTime);
		String isRead = data.isRead;
		String reportStatus = data.reportStatus;
		// REVIEW, NOPASS and UNCOMMITTED all show red. Any other value, including null, counts as
		// passed and shows green.
		// The unread marker is hidden here, so that a recycled row keeps none, and shown again only
		// in the passed branch.
		holder.iv_itme_report_read.setVisibility(View.GONE);
		if(TextUtils.equals("REVIEW",reportStatus)){
			holder.tv_item_report_status.setText("审核中");
			holder.tv_item_report_status.setTextColor(context.getResources().getColor(R.color.hongse));
		}else if(TextUtils.equals("NOPASS",reportStatus)){
			holder.tv_item_report_status.setText("未通过");
			holder.tv_item_report_status.setTextColor(context.getResources().getColor(R.color.hongse));
		}else if(TextUtils.equals("UNCOMMITTED",reportStatus)){
			holder.tv_item_report_status.setText("未提交");
			holder.tv_item_report_status.setTextColor(context.getResources().getColor(R.color.hongse));
		}else {
			holder.tv_item_report_status.setText("已通过");
			holder.tv_item_report_status.setTextColor(context.getResources().getColor(R.color.lvse));

			// isRead "1" or "1.00" hides the unread marker.
			if(TextUtils.equals("1",isRead)||TextUtils.equals("1.00",isRead)){
				holder.iv_itme_report_read.setVisibility(View.GONE);
			}else {
				holder.iv_itme_report_read.setVisibility(View.VISIBLE);
			}

		}


		// Only the last row hides its divider. With 3 items, position 2 hides it and positions 0
		// and 1 show it. Both branches set the visibility, so a recycled row does not keep the
		// state of the row it showed before.
		if (position==items.size()-1){
			holder.tv_item_report_line.setVisibility(View.GONE);
		}else {
			holder.tv_item_report_line.setVisibility(View.VISIBLE);
		}



		return convertView;
	}

	/**
	 * The given list replaces the old one rather than being merged into it.
	 */
	public void setNewData(List<ReportBean.Data> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	private class ViewHolder{
		private TextView tv_item_report_name;
		private TextView tv_item_report_zhiwei;
		private TextView tv_item_report_time;
		private TextView tv_item_report_status;
		private TextView tv_item_report_line;
		private ImageView iv_itme_report_read;
	}
}
