/*
 * Binds DoubleCheckBoxVo rows to list items, each showing a left checkbox with its title and an
 * optional right one. Clicks on a checkbox or on its surrounding layout write the new state back
 * into that row's vo. The list given to the constructor, also returned by getData, therefore holds
 * the user's current choices.
 */
package com.zk.chicard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zk.chicard.R;
import com.zk.chicard.adapter.vo.DoubleCheckBoxVo;

import java.util.List;

public class DoubleCheckBoxAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater factory;
	
	private List<DoubleCheckBoxVo> data;
	
	public DoubleCheckBoxAdapter(Context context, List<DoubleCheckBoxVo> data) {
		this.context = context;
		this.data = data;
		this.factory = LayoutInflater.from(this.context);
	}
	
	public List<DoubleCheckBoxVo> getData() {
		return data;
	}

	public void setData(List<DoubleCheckBoxVo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the vo; callers read rows through getData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder item = null;
		
		// Recycled views reuse the holder kept in the view's tag, so views are looked up only on
		// first inflation.
		if (convertView == null) {
			convertView = factory.inflate(R.layout.double_checkbox, parent, false);
			
			item = new ViewHolder();
			item.leftTitle = (TextView) convertView.findViewById(R.id.left_title);
			item.rightTitle = (TextView) convertView.findViewById(R.id.right_title);
			item.leftChb = (CheckBox) convertView.findViewById(R.id.left_chb);
			item.rightChb = (CheckBox) convertView.findViewById(R.id.right_chb);
			item.left = (RelativeLayout) convertView.findViewById(R.id.left);
			item.right = (RelativeLayout) convertView.findViewById(R.id.right);
			
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		
		final DoubleCheckBoxVo vo = data.get(position);
        String leftTitle = vo.getLeftTitle();
        String rightTitle = vo.getRightTitle();
        
        // Visibility and texts are reset on every bind because a recycled view may carry state
        // from another row. INVISIBLE keeps the right column's space when a row has only a left
        // item.
        item.left.setVisibility(View.VISIBLE);
        item.leftTitle.setText(leftTitle);
        item.leftChb.setChecked(vo.isLeftChecked());
        if (rightTitle != null) {
        	item.right.setVisibility(View.VISIBLE);
	        item.rightTitle.setText(rightTitle);
	        item.rightChb.setChecked(vo.isRightChecked());
        } else {
        	item.right.setVisibility(View.INVISIBLE);
        }
        
        // 以下事件要记录勾选状态
        item.leftChb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vo.setLeftChecked(((CheckBox)v).isChecked());
			}
		});
        item.rightChb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vo.setRightChecked(((CheckBox)v).isChecked());
			}
		});
        // A click on the layout area toggles the box. It reads the checkbox found among the
        // layout's descendants, inverts its state, and stores the result in both the vo and the
        // box.
        item.left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox)v.findViewById(R.id.left_chb)).isChecked() ? false : true;
				vo.setLeftChecked(checked);
				((CheckBox)v.findViewById(R.id.left_chb)).setChecked(checked);
			}
		});
        item.right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox)v.findViewById(R.id.right_chb)).isChecked() ? false : true;
				vo.setRightChecked(checked);
				((CheckBox)v.findViewById(R.id.right_chb)).setChecked(checked);
			}
		});
        
		return convertView;
	}
	
	/**
	 * Caches the six child views of one inflated row.
	 */
	private class ViewHolder {
		TextView leftTitle;
		TextView rightTitle;
		CheckBox leftChb;
		CheckBox rightChb;
		RelativeLayout left;
		RelativeLayout right;
	}
}
