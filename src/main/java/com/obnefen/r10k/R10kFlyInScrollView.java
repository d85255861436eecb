/*
 * Scrollable fly-in menu that lays out a logo header followed by one view per adapter item in a
 * single vertical column. The adapter serves only as an ordered list: its own getView is not
 * called, and its contents are read only when setAdapter runs.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.soldarel.go.R;

public class R10kFlyInScrollView extends ScrollView {
	private ArrayAdapter<R10kAbstractFlyInMenuItem> adapter;
	private ViewGroup container;

	public R10kFlyInScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public R10kFlyInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public R10kFlyInScrollView(Context context) {
		super(context);
		init();
	}

	private void init() {
		container = createContainerLayout();
		// A ScrollView accepts a single direct child, so all rows go into this column.
		addView(container);
	}

	public void setAdapter(ArrayAdapter<R10kAbstractFlyInMenuItem> adapter) {
		this.adapter = adapter;
		rebuild();
	}

	private void rebuild() {
		// Clearing first keeps repeated setAdapter calls from duplicating rows; the adapter must
		// be non-null here.
		container.removeAllViews();
		View topLogo = createTopLogoView();
		container.addView(topLogo);
		for (int i = 0; i < adapter.getCount(); i++) {
			R10kAbstractFlyInMenuItem item = adapter.getItem(i);
			container.addView(item.getView(getContext()));
		}
	}

	private View createTopLogoView() {
		View rootContainer = LayoutInflater.from(getContext()).inflate(R.layout.fly_in_top_logo_item, null);
		return rootContainer;
	}

	private ViewGroup createContainerLayout() {
		ViewGroup rootContainer = new LinearLayout(getContext());
		((LinearLayout) rootContainer).setOrientation(LinearLayout.VERTICAL);
		rootContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return rootContainer;
	}
}
