/*
 * Inflates one fly-in menu row with an icon and a title and wires a tap to the item's Runnable.
 * The title comes from the override string if set, else from the title resource, else the
 * placeholder text when the resource is zero.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;

public class R10kFlyInMenuItem extends R10kAbstractFlyInMenuItem {
	private String overrideTitleString;

	public R10kFlyInMenuItem(int titleresource, int iconResource, Runnable onClick) {
		super(titleresource, iconResource, onClick);
	}

	public R10kFlyInMenuItem(int titleresource, int iconResource) {
		this(titleresource, iconResource, null);
	}

	public View getView(Context ctx) {
		View rootView = LayoutInflater.from(ctx).inflate(R.layout.fly_in_menu_item, null);
		ImageView imageView = (ImageView) rootView.findViewById(R.id.fly_in_menu_item_icon);
		TextView titleView = (TextView) rootView.findViewById(R.id.fly_in_menu_item_text);
		imageView.setImageResource(getIconResource());
		if (overrideTitleString != null) {
			titleView.setText(overrideTitleString);
			titleView.setText(overrideTitleString);
		} else {
			if (getTitleResource() != 0) {
				titleView.setText(getTitleResource());
			} else {
				titleView.setText("----");
			}
		}
		rootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The action is read at tap time; a null action makes the tap do nothing.
				Runnable onClick = getOnClick();
				if (onClick != null) {
					onClick.run();
				}
			}
		});
		return rootView;
	}

	/**
	 * Affects only views built by later getView calls.
	 */
	public void setTitleString(String newTitleString) {
		overrideTitleString = newTitleString;
	}
}
