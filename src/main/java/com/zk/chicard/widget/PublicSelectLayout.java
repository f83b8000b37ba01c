/*
 * Compound row view pairing a title with a checkbox, inflated into itself and initialised from XML
 * attributes: index 0 supplies the title text and index 1 the checked state.
 */
package com.zk.chicard.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zk.chicard.R;

@SuppressLint("InflateParams")
public class PublicSelectLayout extends RelativeLayout {

	public TextView title;
	public CheckBox checkBox;

	public PublicSelectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(
				R.layout.public_select_layout, this, false);
		this.addView(view);
		// In the layout editor the constructor stops here, leaving title and checkBox null for
		// callers.
		if (view.isInEditMode()) {
			return;
		}
		title = (TextView) view.findViewById(R.id.public_select_layout_title);
		checkBox = (CheckBox) view.findViewById(R.id.public_select_layout_chb);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PublicSelectLayout);
		String titleVal = typedArray.getString(0);
		// An absent attribute leaves the box unchecked.
		boolean checked = typedArray.getBoolean(1, false);
		typedArray.recycle();

		if (title != null) {
			title.setText(titleVal);
		}
		checkBox.setChecked(checked);
	}
}
