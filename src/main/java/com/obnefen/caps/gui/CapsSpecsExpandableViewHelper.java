/*
 * Fills a container with one collapsible group per specification category, each holding a row for
 * every name/value pair, and toggles groups open and closed with an animated icon. Groups start
 * hidden. A one-shot pre-draw listener waits until each child container has been laid out, sets
 * its bottom margin to its negative height and sets it to GONE. Tapping a group then runs the icon
 * animation and an ExpandCollapseAnimation, both chosen by whether the children are currently
 * visible.
 */
package com.obnefen.caps.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.model.ProductSpecs;
import com.obnefen.caps.model.SpecsCategory;
import com.obnefen.caps.responses.NameValuePair;
import com.obnefen.r10k.gui.GuiWidget;

import java.util.List;

public class CapsSpecsExpandableViewHelper {

	public static void populateContainer(final ViewGroup containerLayout, ProductSpecs specList) {

		if (containerLayout != null) {
			LayoutInflater inflater = LayoutInflater.from(containerLayout.getContext());
			int index = 0;
			for (SpecsCategory category : specList.getCategories()) {
				final String name = category.getName();

				ViewGroup maingroup = (ViewGroup) inflater.inflate(R.layout.caps_specs_expandable_list_group, containerLayout, false);

				// The index and total let the helper choose the right background for the first,
				// middle and last headers.
				CapsUIHelper.setCorrectBackgroundForRoundListItem(maingroup.findViewById(R.id.caps_specs_expandable_group_header), index, specList.getCategories().size());

				if (index == 0) {// Show top divider(static) for first-level categories except for the first category(General). 
					maingroup.findViewById(R.id.divider).setVisibility(View.GONE);
				}

				TextView groupTitle = (TextView) maingroup.findViewById(R.id.caps_specs_expandable_group_title);
				ViewGroup containerChildren = (ViewGroup) maingroup.findViewById(R.id.caps_expandable_list_container);

				// A category whose id is "acc" is titled with the localized General string instead
				// of its own name.
				if ("acc".equals(category.getId())) { // replace Accessories category with General
					GuiWidget.setFormattedText(groupTitle, containerLayout.getContext().getResources().getString(R.string.caps_productView_specifications_general));
				} else {
					GuiWidget.setFormattedText(groupTitle, name);
				}

				View clickableLayoutAndIcon = maingroup.findViewById(R.id.caps_specs_expandable_group_icon);

				// Children are added before the pre-draw listener is registered, so the height
				// later read in setHeightAndHideView covers every row.
				addChildren(containerChildren, category.getDataPairs(), inflater);
				addTreeObserver(containerChildren);
				addClickListenerAndAnimation(containerChildren, clickableLayoutAndIcon, maingroup);
				containerLayout.addView(maingroup);
				index++;
			}
		}
	}

	public static void addTreeObserver(final View expandableView) {
		expandableView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself on its first call, so the hide runs only once.
				// Returning false skips that frame, so the open state is not drawn before the
				// group is hidden.
				expandableView.getViewTreeObserver().removeOnPreDrawListener(this);
				CapsSpecsExpandableViewHelper.setHeightAndHideView(expandableView);
				return false;
			}
		});

	}

	public static void addClickListenerAndAnimation(final View childContainer, final View rotatableIcon, final View rotateTouchArea) {
		rotateTouchArea.setOnClickListener(CapsSpecsExpandableViewHelper.getClickListenerAndAnimation(childContainer, rotatableIcon, rotateTouchArea));
	}

	public static View.OnClickListener getClickListenerAndAnimation(final View childContainer, final View rotatableIcon, final View rotateTouchArea) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotatableIcon.setAnimation(null);
				// 1 when the group is currently expanded, 0 otherwise
				int visible = (childContainer.getVisibility() == View.VISIBLE) ? 1 : 0;
				// The icon and the container receive the same flag. With 1 (open) the icon loads
				// the expand animation resource, and with 0 it loads the collapse one.
				CapsSpecsExpandableViewHelper.animateGroupIcon(rotatableIcon, visible);
				CapsSpecsExpandableViewHelper.animateView(childContainer, visible);
				childContainer.invalidate();
			}
		};
	}

	private static void addChildren(ViewGroup rootLayout, List<NameValuePair> data, LayoutInflater inflater) {

		for (NameValuePair pair : data) {
			View child = inflater.inflate(R.layout.caps_specs_expandable_list_item, rootLayout, false);

			TextView titleTextview = (TextView) child.findViewById(R.id.caps_specs_list_item_title);
			TextView valueTextview = (TextView) child.findViewById(R.id.caps_specs_list_item_value);
			GuiWidget.setFormattedText(titleTextview, pair.getName());
			GuiWidget.setFormattedText(valueTextview, pair.getValue());
			rootLayout.addView(child);
		}

	}

	private static void animateGroupIcon(View group_icon, final int type) {
		group_icon.setAnimation(null);
		Animation anim;
		if (type == 0) {
			anim = AnimationUtils.loadAnimation(group_icon.getContext(), R.anim.expandable_list_group_icon_collapse);
		} else {
			anim = AnimationUtils.loadAnimation(group_icon.getContext(), R.anim.expandable_list_group_icon_expand);
		}
		group_icon.startAnimation(anim);

	}

	private static void setHeightAndHideView(View target) {
		// The cast requires the container's layout params to be LinearLayout params; any other
		// type throws ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target.getLayoutParams();
		target.setVisibility(View.GONE);
		// Uses the laid-out height, so a 240px group gets bottomMargin -240.
		int bottomMargin = -target.getHeight();
		params.bottomMargin = bottomMargin;
	}

	private static void animateView(final View target, final int visibility) {
		Animation animation = new ExpandCollapseAnimation(target, visibility);

		// Both directions use the same 330 ms duration.
		animation.setDuration(330);
		target.startAnimation(animation);
	}

}
