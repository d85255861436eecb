/*
 * A LinearLayout that inserts a separator image before every child added through addView(View)
 * except the first.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldarel.go.R;

/**
 * Container that places a static separator between
 * each view added.
 */
public class R10kListContainer extends LinearLayout {

	public R10kListContainer(Context context) {
		super(context);
	}

	public R10kListContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child) {
		// getChildCount also counts separators, but it is zero only before the first child. So
		// adding three children yields child, separator, child, separator, child.
		if (getChildCount() > 0) {
			ImageView sep = new ImageView(getContext());
			sep.setImageResource(R.drawable.general_list_seperator);
			LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			sep.setScaleType(ImageView.ScaleType.FIT_XY);
			sep.setLayoutParams(params);
			super.addView(sep);
		}
		super.addView(child);
	}
}
