/*
 * Compound row view that inflates a layout with a title, content text and arrow into itself and
 * fills them from XML attributes. Index 0 gives the title, index 1 the content, and index 2 the
 * arrow visibility. In the layout editor the constructor returns right after adding the view, so
 * the public fields stay null there.
 */
package com.zk.chicard.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zk.chicard.R;

@SuppressLint("InflateParams")
public class PublicItemLayout extends RelativeLayout {

	public TextView title, content;
	public ImageView arrow;

	public PublicItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(
				R.layout.public_item_layout, this, false);
		this.addView(view);
		if (view.isInEditMode()) {
			return;
		}
		title = (TextView) view.findViewById(R.id.public_item_layout_title);
		content = (TextView) view.findViewById(R.id.public_item_layout_content);
		arrow = (ImageView) view.findViewById(R.id.public_item_layout_arrow);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PublicItemLayout);
		String titleVal = typedArray.getString(0);
		String contentVal = typedArray.getString(1);
		// Defaults to 1, so the arrow stays visible unless the attribute is set to exactly 0,
		// which hides it but keeps its space.
		Integer arrowVisibility = typedArray.getInteger(2, 1);
		typedArray.recycle();

		if (title != null) {
			title.setText(titleVal);
		}
		if (content != null) {
			content.setText(contentVal);
		}
		if (arrowVisibility != null && arrowVisibility == 0) {
			arrow.setVisibility(View.INVISIBLE);
		}
	}
}
