/*
 * Builds a collapsible group for the fly-in menu: a header with title, icon and drill-down arrow,
 * above a container holding the views of the added child items. getView inflates the header,
 * appends each child's view, then shows or hides the container and sets the up or down arrow from
 * the expanded flag. Tapping the arrow's touch area flips the flag and animates both the container
 * and the arrow. The state captured at build time in initExpanded picks which arrow animation
 * resource plays, because the arrow drawable is not swapped after building.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.ExpandCollapseAnimation;
import com.obnefen.r10k.gui.GuiWidget;

import java.util.ArrayList;
import java.util.List;

public class R10kFlyInContainer extends R10kAbstractFlyInMenuItem {
	private static final int COLLAPSE = 1;
	private static final int EXPAND = 0;
	private List<R10kFlyInMenuItem> items = new ArrayList<R10kFlyInMenuItem>();
	private int titleId;
	private boolean expanded;
	private int iconId;

	public R10kFlyInContainer(Context ctx, int titleId, int iconId) {
		// The group passes zero resources and no click action to the base; its own title and icon
		// are kept in the fields below.
		super(0, 0, null);
		this.titleId = titleId;
		// Groups start expanded, so the first getView shows the children.
		this.expanded = true;
		this.iconId = iconId;
	}

	private LinearLayout createContainerLayout(Context ctx) {
		LinearLayout rootLayout = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.flyin_exp_layout, null);
		TextView containerTitle = (TextView) rootLayout.findViewById(R.id.fly_in_container_title);
		GuiWidget.updateText(containerTitle, titleId);
		ImageView containerIcon = (ImageView) rootLayout.findViewById(R.id.fly_in_container_icon);
		containerIcon.setImageResource(iconId);
		final ViewGroup groupContainer = rootLayout.findViewById(R.id.fly_in_expandable_list_container);
		final ImageView groupIcon = rootLayout.findViewById(R.id.list_item_drill_down_arrow);
		final View groupIconTouchArea = rootLayout.findViewById(R.id.list_item_drill_down_arrow_touch_area);

		final View.OnClickListener listener = v -> {
			Log.d("Archive", " expanded on click");
			expanded = !expanded;

			groupIcon.setAnimation(null);
			// The target comes from the container's current visibility, not from the flag: a
			// container built VISIBLE collapses on the first tap.
			int targetState = groupContainer.getVisibility() == View.VISIBLE ? COLLAPSE : EXPAND;
			animateGroupIcon(groupIcon, targetState);

			animateView(groupContainer, targetState);
			groupContainer.invalidate();
		};
		// Only the arrow's touch area gets the toggle listener.
		groupIconTouchArea.setOnClickListener(v -> {
			Log.d("Archive", " animationListener on click");
			listener.onClick(v);
		});
		return rootLayout;
	}

	private boolean initExpanded;

	private void animateView(final View view, final int targetState) {
		Animation animation = new ExpandCollapseAnimation(view, targetState);
		animation.setDuration(330);
		view.startAnimation(animation);
	}

	private void animateGroupIcon(final ImageView groupIcon, final int targetState) {
		groupIcon.setAnimation(null);
		Animation animation;
		// The arrow image set in getView stays fixed, so when the group was built collapsed (down
		// arrow) the two animation resources are used the other way round.
		if (!initExpanded) {
			if (targetState == EXPAND) {
				animation = AnimationUtils.loadAnimation(groupIcon.getContext(), R.anim.expandable_list_group_icon_collapse);
			} else {
				animation = AnimationUtils.loadAnimation(groupIcon.getContext(), R.anim.expandable_list_group_icon_expand);
			}
		} else {
			if (targetState == EXPAND) {
				animation = AnimationUtils.loadAnimation(groupIcon.getContext(), R.anim.expandable_list_group_icon_expand);
			} else {
				animation = AnimationUtils.loadAnimation(groupIcon.getContext(), R.anim.expandable_list_group_icon_collapse);
			}
		}
		groupIcon.startAnimation(animation);
	}

	@Override
	protected View getView(Context ctx) {
		LinearLayout containerLayout = createContainerLayout(ctx);
		final ViewGroup groupContainer = containerLayout.findViewById(R.id.fly_in_expandable_list_container);
		// Child views are created anew on each call; items added later appear only on the next
		// getView.
		for (R10kFlyInMenuItem item : items) {
			groupContainer.addView(item.getView(ctx));
		}
		final ImageView groupIcon = containerLayout.findViewById(R.id.list_item_drill_down_arrow);
		initExpanded = expanded;
		if (expanded) {
			groupContainer.setVisibility(View.VISIBLE);
			groupIcon.setImageResource(R.drawable.list_up_arrow);
		} else {
			groupContainer.setVisibility(View.GONE);
			groupIcon.setImageResource(R.drawable.list_down_arrow);
		}
		return containerLayout;
	}

	public void add(R10kFlyInMenuItem item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
	}
}
