/*
 * Backs a ListView of activities from a list of ActivityVo, binding the name, status icon, status
 * text, enterprise name and begin time to each row. Rows are recycled: a ViewHolder caches a row's
 * child views when it is first inflated and is found again through the view tag.
 */
package com.zk.chicard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zk.chicard.R;
import com.zk.chicard.adapter.vo.ActivityVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表：名称、状态图标和文字、企业名称、开始时间
 */
public class ActivityAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Starts as an empty list so getCount works before setData. setData stores the caller's list
	 * itself, not a copy, and getData returns that same live list.
	 */
	private List<ActivityVo> data = new ArrayList<ActivityVo>();

	public ActivityAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public List<ActivityVo> getData() {
		return data;
	}

	public void setData(List<ActivityVo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false because the ListView attaches the row itself.
			convertView = layoutInflater.inflate(R.layout.listitem_activity, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.statusIv = (ImageView) convertView.findViewById(R.id.status_iv);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.enterpriseName = (TextView) convertView.findViewById(R.id.enterprise_name_text);
			holder.time = (TextView) convertView.findViewById(R.id.time_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set again on each call, because a recycled row still shows its previous
		// item.
		ActivityVo vo = data.get(position);
		holder.name.setText(vo.getName());
		holder.statusIv.setImageResource(vo.getStatusIvResId());
		holder.status.setText(vo.getStatus());
		holder.enterpriseName.setText(vo.getEnterpriseName());
		holder.time.setText(vo.getBeginTime());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView statusIv;
		TextView status;
		TextView enterpriseName;
		TextView time;
	}
}
