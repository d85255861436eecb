/*
 * Expands or collapses a view by moving its bottom margin between zero and minus the view's
 * height, requesting a layout on every frame. The constructor sets the starting margin and makes
 * the view visible, and at the end a collapsed view is set to GONE. Only LinearLayout and
 * FrameLayout layout params are changed.
 */
package com.obnefen.caps.gui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ExpandCollapseAnimation extends Animation {
	public static final int COLLAPSE = 1;
	public static final int EXPAND = 0;

	private View animationView;
	private int endHeight;
	private int type;
	private ViewGroup.LayoutParams layoutParams;

	public ExpandCollapseAnimation(View view, int type) {
		super();

		animationView = view;
		// A height of zero or less means the view has not been laid out yet, so it is measured
		// without constraints below.
		endHeight = view.getHeight();
		layoutParams = view.getLayoutParams();
		if (endHeight <= 0) {
			animationView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			endHeight = animationView.getMeasuredHeight();
		}

		this.type = type;

		// Any type other than EXPAND is treated as a collapse.
		if (type == EXPAND) {
			setBottomMargin(layoutParams, -endHeight);
		} else {
			setBottomMargin(layoutParams, 0);
		}

		view.setVisibility(View.VISIBLE);
	}

	private void setBottomMargin(ViewGroup.LayoutParams layoutParams, int bottomMargin) {
		if (layoutParams instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) layoutParams).bottomMargin = bottomMargin;
		} else if (layoutParams instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) layoutParams).bottomMargin = bottomMargin;
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {

			if (type == EXPAND) {
				// The margin rises from -endHeight to 0, e.g. height 200 at time 0.25 gives -200 +
				// 50 = -150.
				setBottomMargin(layoutParams, -endHeight + (int) (endHeight * interpolatedTime));
			} else {
				// The margin falls from 0 toward -endHeight, e.g. height 200 at time 0.25 gives
				// -50.
				setBottomMargin(layoutParams, -((int) (endHeight * interpolatedTime)));
			}
			animationView.requestLayout();

		} else {
			// The final frame sets the exact end margin, because the int cast on earlier frames
			// can stop short of it.
			if (type == EXPAND) {
				setBottomMargin(layoutParams, 0);
				animationView.requestLayout();
			} else {
				setBottomMargin(layoutParams, -endHeight);
				animationView.setVisibility(View.GONE);
				animationView.requestLayout();
			}
		}
	}
}
