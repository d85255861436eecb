/*
 * Static helpers for the CAPS screens. They pick a rounded list-item background from an item's
 * position, the item count and whether a header sits above the list. They also give radio buttons
 * horizontal padding in density-independent units. They inflate the missing-products layout into a
 * container and fill its image, title and message, taking the text either from string resource ids
 * or as plain strings.
 */
package com.obnefen.caps;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiWidget;

/**
 * Helpers for list item backgrounds and other views of the CAPS screens.
 *
 */
public class CapsUIHelper {
	
	public static <T> void setCorrectBackgroundForRoundListItem(
			View convertView, int position, ArrayAdapter<T> adapter) {
		// Takes the total from the adapter's count and forwards it, so the item is treated as
		// having no header.
		setCorrectBackgroundForRoundListItem(convertView, position, adapter.getCount());
	}
	
	public static void setCorrectBackgroundForRoundListItem(
			View convertView, int position, int totalItems) {
		setCorrectBackgroundForRoundListItem(convertView, position, totalItems, false);
	}

	/**
	 * Based on count, the background gets set.
	 */	
	public static void setCorrectBackgroundForRoundListItem(
			View convertView, int position, int totalItems, boolean hasHeader) {
		// A lone item under a header gets the bottom shape, because the header supplies the top
		// edge. Without a header, a lone item gets the single shape on the next branch.
		if(totalItems == 1 && hasHeader) {
			convertView.setBackgroundResource(R.drawable.go_merge_default_elem_bottom);
		} else if(totalItems == 1 && !hasHeader) {
			convertView.setBackgroundResource(R.drawable.go_merge_default_elem_single);
		} else if(position == 0 && hasHeader) {
			// With a header above the list, the header forms the top edge, so the first item is
			// drawn as a middle one.
			convertView.setBackgroundResource(R.drawable.go_merge_default_elem_middle);
		} else if(position == 0 && !hasHeader) {
			convertView.setBackgroundResource(R.drawable.go_merge_default_elem_top);
		} else {
			// Reached only for positions after 0. For example, with 3 items and no header,
			// position 0 is the top, 1 is a middle and 2 is the bottom.
			if(position == totalItems -1) {
				convertView.setBackgroundResource(R.drawable.go_merge_default_elem_bottom);
			} else {
				convertView.setBackgroundResource(R.drawable.go_merge_default_elem_middle);
			}
		}
	}

	public static void setLoadingAnimation(final ImageView imageView) {
		imageView.setBackgroundResource(R.drawable.loading_anim);
	}

	/**
	 * Adds padding to each radio button.
	 */	
	public static void updatePaddingForRadioButtons(RadioGroup radioGroup) {
		float scale = radioGroup.getResources().getDisplayMetrics().density;
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			View child = radioGroup.getChildAt(i);
			// Converts 8 dp to pixels and rounds half up. At density 1.5 this gives 8 * 1.5 + 0.5
			// = 12.5, which truncates to 12 px. Top and bottom padding are reset to 0.
			int padding = (int) (8 * scale + 0.5);
			child.setPadding(padding, 0, padding, 0);
		}
	}

	/**
	 * Sets image of the missing products screen to invisible.
	 */		
	public static void displayMissingScreenInBrowser(LayoutInflater inflater, ViewGroup viewGroup, int titleRId, int messageRId) {
		// Inflating with a non-null root attaches the layout to viewGroup and returns viewGroup,
		// so the following lookups search the whole container.
		View view = inflater.inflate(R.layout.caps_missing_products_layout, viewGroup);

		ImageView imageView = (ImageView) view.findViewById(R.id.caps_missing_products_img);
		TextView titleView = (TextView) view.findViewById(R.id.caps_missing_products_title);
		TextView subTextView = (TextView) view.findViewById(R.id.caps_missing_products_subText);

		// INVISIBLE hides the image but keeps its space in the layout, so the text stays where it
		// would be with an image shown.
		imageView.setVisibility(View.INVISIBLE);

		Resources res = viewGroup.getResources();

		// An id of 0 means no text, so null is passed instead of calling getString, which would
		// fail for id 0.
		if (titleRId != 0) {
			GuiWidget.setFormattedText(titleView, res.getString(titleRId));
		}
		else {
			GuiWidget.setFormattedText(titleView, null);
		}
		if (messageRId != 0) {
			GuiWidget.setFormattedText(subTextView, res.getString(messageRId));
		}
		else {
			GuiWidget.setFormattedText(subTextView, null);
		}
	}	
	
	/**
	 * Displays missing product screen
	 */	
	public static void displayMissingScreenIn(LayoutInflater inflater, ViewGroup viewGroup, int imgId, int titleId, int messageId) {
		View view = inflater.inflate(R.layout.caps_missing_products_layout, viewGroup);

		ImageView imageView = (ImageView) view.findViewById(R.id.caps_missing_products_img);
		TextView titleView = (TextView) view.findViewById(R.id.caps_missing_products_title);
		TextView subTextView = (TextView) view.findViewById(R.id.caps_missing_products_subText);

		imageView.setImageResource(imgId);

		Resources res = viewGroup.getResources();

		if (titleId != 0) {
			GuiWidget.setFormattedText(titleView, res.getString(titleId));
		}
		else {
			GuiWidget.setFormattedText(titleView, null);
		}
		if (messageId != 0) {
			GuiWidget.setFormattedText(subTextView, res.getString(messageId));
		}
		else {
			GuiWidget.setFormattedText(subTextView, null);
		}
	}
	
	
	/**
	 * Displays missing product screen
	 */	
	public static void displayMissingScreenIn(LayoutInflater inflater, ViewGroup viewGroup, int imgId, String title, String message) {
		View view = inflater.inflate(R.layout.caps_missing_products_layout, viewGroup);

		ImageView imageView = (ImageView) view.findViewById(R.id.caps_missing_products_img);
		TextView titleView = (TextView) view.findViewById(R.id.caps_missing_products_title);
		TextView subTextView = (TextView) view.findViewById(R.id.caps_missing_products_subText);

		imageView.setImageResource(imgId);

		// These strings are set directly, without the GuiWidget formatting that the resource-id
		// overloads apply.
		titleView.setText(title);
		subTextView.setText(message);
	}	
	
}
