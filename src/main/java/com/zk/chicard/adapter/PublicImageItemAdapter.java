/*
 * Shows a list of PublicImageItemVo as rows, each with an icon taken from a drawable resource id
 * and a title. Rows are inflated once and reused through a holder kept in the view's tag.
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
import com.zk.chicard.adapter.vo.PublicImageItemVo;

import java.util.List;

public class PublicImageItemAdapter extends BaseAdapter {
	
	List<PublicImageItemVo> arraySource;
	private Context context;
	private LayoutInflater factory;

	public PublicImageItemAdapter(Context context, List<PublicImageItemVo> data) {
		this.context = context;
		this.arraySource = data;
		this.factory = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return arraySource.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the vo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder item;

		if (convertView == null) {
			// Inflated without a parent; later binds reuse this view and its holder.
			convertView = factory.inflate(R.layout.listitem_public_imageitem, null);
			item = new ViewHolder();
			item.iconImageView =  (ImageView) convertView.findViewById(R.id.listitem_public_imageitem_iconImageView);
			item.title = (TextView) convertView.findViewById(R.id.listitem_public_imageitem_titleTextView);
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		
		// getIcon is used as a drawable resource id, and both fields are rewritten on each bind so
		// recycled rows show the current item.
		item.iconImageView.setImageResource(arraySource.get(position).getIcon());
		item.title.setText(arraySource.get(position).getTitle());
		return convertView;
	}

	private class ViewHolder {
		ImageView iconImageView;
		TextView title;
	}
}
