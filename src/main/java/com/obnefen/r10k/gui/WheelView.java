/*
 * Builds a vertical picker. inflateInto inflates a fragment into a parent, fills its inner frame
 * with one text row per adapter entry, pads three blank rows before and after, and gives the frame
 * to a WheelScrollView that snaps to rows. An adapter must be set before inflateInto, because the
 * row loop reads its count and display names. setSelectedItem, getSelectedItemIndex and
 * setVisbility use fields that inflateInto sets, so they need it to have run first. Because of the
 * padding, row positions in the inner frame are three higher than adapter indices. A quick second
 * touch on the highlighted overlay runs the handler given to setSetHandler.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gsc.PropertyInfo;
import com.obnefen.r10k.ldm.LdmOptionValue;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class WheelView {

	private String displayName;

	private TextView text;

	private ViewGroup inner;

	private Runnable setHandler;

	/**
	 * Height in dp, turned into pixels with the display density when the fragment is inflated.
	 */
	private int heightDP = 208;

	private WheelViewAdapter<?> adapter;

	private ViewGroup root;

	private WheelScrollView scrollview;

	/**
	 * When true, setCheckmarkOn always marks child 3, the first real row, whatever index it is
	 * given.
	 */
	private boolean sensor2 = false;

	/**
	 * Stays null with the no-argument constructor; setCheckmark then skips rebuilding the row
	 * text.
	 */
	private String name;

	Context context;
	
	public WheelView(String key) {
		name = key;
	}
	
	public WheelView() {
		
	}
	
	/**
	 * A factory is needed because StringTranslatedWheelWidgetAdapter is a non-static inner class
	 * and must be created from a WheelView instance.
	 */
	public WheelViewAdapter<String> createStringTranslatedWheelWidgetAdapter(Context context, Resources res, List<String> l, String key) {
		return new StringTranslatedWheelWidgetAdapter(context,res,l,key);
	}

	public void setAdapter(WheelViewAdapter<?> adapter) {
		this.adapter = adapter;
	}

	public void setAdapter(WheelViewAdapter<?> adapter, boolean sensor2) {
		this.adapter = adapter;
		this.sensor2 = sensor2;
	}

	public WheelViewAdapter<?> getAdapter() {
		return adapter;
	}

	public void inflateInto(ViewGroup root, int width) {
		inflateInto(root, width, 1);
	}

	/**
	 * Uses root, which only inflateInto assigns.
	 */
	public void setVisbility(int visibility) {
		root.setVisibility(visibility);
	}

	/**
	 * width is in dp unless it is MATCH_PARENT. At density 2, a width of 100 gives 200 px.
	 * oneOfValues above 1 means the parent's width is shared by that many wheels.
	 */
	@SuppressWarnings("deprecation")
	public FrameLayout inflateInto(ViewGroup root, int width, int oneOfValues) {

		this.root = root;

		FrameLayout fragmentRoot = (FrameLayout) GuiWidget.inflateViewGroup(R.layout.wheel_fragment, root);

		float scale = root.getResources().getDisplayMetrics().density;

		int wh = width == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.MATCH_PARENT : ((int) (width * scale));

		int wh2 = 0;
		if (oneOfValues > 1) {
            
            // Example: a 600 px parent shared by 3 wheels gives 200, so a MATCH_PARENT wheel
            // becomes 180 px wide.
            int virtualParentWidth = root.getWidth()/oneOfValues;

            if (wh == ViewGroup.LayoutParams.MATCH_PARENT) {
                wh = virtualParentWidth - 20;
            }

            // A 10 dp left margin separates this wheel from wheels already in the parent. With
            // oneOfValues of 1 or less, the margin stays 0.
            if (root.getChildCount() != 1) {
		        wh2 = (int) (10f * scale); // 10 dp
            } else {
                wh2 = 0;
            }
        }

		// The cast assumes the inflated fragment's layout params support margins.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fragmentRoot.getLayoutParams();
		params.height = (int) (heightDP * scale);
		params.width = wh;
		params.setMargins(wh2,0,0,0);
		Log.w("wheelview", "setting left margin to: " + wh2);
		fragmentRoot.setLayoutParams(params);
		

		inner = (ViewGroup) fragmentRoot.findViewById(R.id.wheel_fragment_inner_frame);

		// Add three empty items to enable scrolling before and after first/last element
		addThreEmptyEntries(inner);

		// Add all values
		for (int eachValue = 0; eachValue < adapter.getCount(); eachValue++) {

			makeEntry(inner);

            // The row just made is always the last child, so its text view is found by the last
            // index.
            int innerChild = inner.getChildCount() - 1;
			ViewGroup lastGroup = (ViewGroup) inner.getChildAt(innerChild);
			text = (TextView) lastGroup.findViewById(R.id.wheel_item_text);
			displayName = adapter.getDisplayName(eachValue);

			if (!TextUtils.isEmpty(name)) {

				// Only this name gets row text built by getSpannableString, which appends two
				// spaces with a placeholder span and no icon.
				if (name.equals("Multi pump profile selection")) {

					text.setText(getSpannableString(root.getContext(), 0, displayName));
				} else {
					text.setText(displayName);
				}
			} else {
				text.setText(displayName);
			}

			text.setSelected(true);

		}

		// Add three empty items to enable scrolling before and after first/last element
		addThreEmptyEntries(inner);

		scrollview = (WheelScrollView) fragmentRoot.findViewById(R.id.wheel_fragment_scrollview);
		scrollview.setOffset(-13);
		scrollview.setSnapTo();

		View overlay = fragmentRoot.findViewById(R.id.wheel_fragment_highlighted_overlay_transp);
		// The listener returns false, so touches also reach the views under the overlay.
		overlay.setOnTouchListener(doubleClickListener);

		return fragmentRoot;
	}

    //Ensures that the item text centering is working
	private void setCheckmark(View v, boolean enable) {

		// Text is trimmed before it is rebuilt, so repeated calls do not pile up trailing spaces.
		if (name != null) {
			TextView tx = (TextView) v.findViewById(R.id.wheel_item_text);
			String temp = tx.getText().toString().trim();

			int length = temp.length();

			// Example: a 30-character label being marked gets the checkmark icon at the end of its
			// text, and enable is cleared so the separate checkmark view is hidden. Shorter labels
			// keep the plain trailing spaces and use that view.
			if (enable && (length > 25)) // Long texts show the checkmark inside the text
			{
				tx.setText(getSpannableString(root.getContext(), R.drawable.icons_checkmark_icon, tx.getText().toString().trim()));
				enable = false;
			} else {
				tx.setText(getSpannableString(root.getContext(), 0, tx.getText().toString().trim()));
			}

			tx.setGravity( Gravity.CENTER );
			tx.setEnabled(true);

		}

		if (v != null) {
			View base = v.findViewById(R.id.wheel_item_checkmark);
			base.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * These blank rows shift every real row's child index by three, which setCheckmarkOn relies
	 * on.
	 */
	protected void addThreEmptyEntries(ViewGroup inner) {
		makeEntry(inner);
		makeEntry(inner);
		makeEntry(inner);
	}

	protected void makeEntry(ViewGroup inner) {
		// Each new row starts with its checkmark cleared.
		View v = GuiWidget.inflateView(R.layout.wheel_textview, inner);
		setCheckmark(v, false);
	}

	public int getSelectedItemIndex() {
		return scrollview.getSelectedItemIndex();
	}

	private void setCheckmarkOn(int element, boolean on) {
		if (sensor2) {
			setCheckmark((ViewGroup) inner.getChildAt(3), on);
		} else {
			// Adapter index 0 maps to child 3, the first row after the leading blanks.
			setCheckmark((ViewGroup) inner.getChildAt(element + 3), on);
		}
	}

	/**
	 * All rows are cleared first, including the blank ones, so only one checkmark remains after
	 * the call.
	 */
	public void setSelectedItem(int index) {
		for (int e = 0; e < inner.getChildCount(); e++) {
			setCheckmark(inner.getChildAt(e), false);
		}
		setCheckmarkOn(index, true);
		scrollview.setSelectedItem(index);
	}

	public static class ParameterValueWheelViewAdapter extends WheelViewAdapter<PropertyInfo> {

		public ParameterValueWheelViewAdapter(Context context, List<PropertyInfo> selected) {
			super(context,selected);
		}

		@Override
		protected String getDisplayName(PropertyInfo value) {
			return value.PropertieValue;
		};
	}

	public static class LdmOptionValueWheelViewAdapter extends WheelViewAdapter<LdmOptionValue> {

		public LdmOptionValueWheelViewAdapter(Context context, List<LdmOptionValue> selected) {
			super(context,selected);
		}

		@Override
		protected String getDisplayName(LdmOptionValue value) {
			// The option's name goes through GuiWidget's option-value mapping, not the raw name.
			return GuiWidget.mapOptionValueToString(context, value.getName());
		};
	}

	protected class StringTranslatedWheelWidgetAdapter extends WheelViewAdapter<String> {

		private final String key;
		private Locale locale;


		public StringTranslatedWheelWidgetAdapter(Context context, Resources res, List<String> values, String key) {
			super(context,values);
			this.key = key;
			Configuration configuration = res.getConfiguration();
			locale = configuration.locale;
		}

		@Override
		protected String getDisplayName(String value) {


			// The lookup key is the adapter's key prefix joined directly to the value.
			String string = GuiWidget.mapStringKeyToString(context,key + value);

			if (string != null && string.length() != 0) {
				// Only the first character is uppercased, using the resource configuration's
				// locale. A looked-up "pump" shows as "Pump".
				string = string.substring(0, 1).toUpperCase(locale) + string.substring(1);
			}

			return string;
		}
	}

	public static class IntegerWheelWidgetAdapter extends WheelViewAdapter<Integer> {

		private DecimalFormat df;

		public IntegerWheelWidgetAdapter(Context context, List<Integer> values, int minIntegerDigits) {
			super(context, values);
			this.df = new DecimalFormat();
			df.setMaximumFractionDigits(0);
			// Values shorter than the minimum are zero-padded: 5 with a minimum of 2 shows as
			// "05".
			df.setMinimumIntegerDigits(minIntegerDigits);
		}

		@Override
		protected String getDisplayName(Integer value) {
			return df.format(value.longValue());
		}
	}

	public static class StringUntranslatedWheelWidgetAdapter extends WheelViewAdapter<String> {

		public StringUntranslatedWheelWidgetAdapter(Context context, List<String> values) {
			super(context, values);
		}

		@Override
		protected String getDisplayName(String value) {

			return value;
		}
	}

	public static class StringResourseWheelWidgetAdapter extends WheelViewAdapter<Integer> {

		public StringResourseWheelWidgetAdapter(Context context, List<Integer> entries) {
			super(context,entries);
		}

		@Override
		protected String getDisplayName(Integer value) {

			// Each entry is a string resource id, resolved in the adapter's context.
			String string = context.getResources().getString(value);

			return string;
		}
	}

	public void setSetHandler(Runnable onSet) {
		setHandler = onSet;
	}

	/**
	 * Does nothing until setSetHandler has supplied a handler.
	 */
	protected void handleSetClicked() {

		if (setHandler != null) {
			setHandler.run();
		}
	}

	private View.OnTouchListener doubleClickListener = new View.OnTouchListener() {

		private long latestClickAt;

		// Two ACTION_DOWN events less than 300 ms apart trigger the handler. latestClickAt only
		// moves on a tap that does not trigger, so the window is counted from that earlier tap.
		public void onClick() {

			long now = SystemClock.uptimeMillis();
			if ((now - latestClickAt) < 300) {
					handleSetClicked();
			} else {
				latestClickAt = now;
			}
		}

		public boolean onTouch(View v, MotionEvent evt) {
			if (evt.getAction() == MotionEvent.ACTION_DOWN) {
				onClick();
			}
			return false;
		}
	};
	
	/**
	 * Appends two spaces to the text and puts a span on the last space: a plain placeholder when
	 * resources is 0, otherwise an ImageSpan of that drawable. For "Off", the text becomes "Off  "
	 * and the span covers index 4 to 5.
	 */
	private SpannableStringBuilder getSpannableString(Context context, int resources, String buttontext) {

		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

		String partOneOfText = buttontext + "  ";

		spanBuilder.append(partOneOfText);

		if (resources == 0) {

			spanBuilder.setSpan("", partOneOfText.length() - 1, partOneOfText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);



		} else {

			Drawable drawable = ContextCompat.getDrawable(context, resources);

			// The intrinsic width is used for both bounds, so the icon is drawn square.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicWidth());
			ImageSpan image = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);

			spanBuilder.setSpan(image, partOneOfText.length() - 1, partOneOfText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		}

		return spanBuilder;
	}

	/**
	 * Subclasses only decide how one entry turns into row text. Count, lookup and index search
	 * work on the list passed in, which is kept as given, not copied.
	 */
	public static abstract class WheelViewAdapter<T> {
		protected final List<T> entries;
		protected final Context context;
		public WheelViewAdapter(Context context, List<T> entries) {
			this.entries = entries;
			this.context = context;
		}

		protected abstract String getDisplayName(T value);

		public String getDisplayName(int index) {
			return getDisplayName(entries.get(index));
		}

		public T getEntry(int index) {
			// An index at or past the end returns null instead of throwing. A negative index still
			// goes to entries.get.
			if (entries.size() > index) {
				return entries.get(index);
			}
			return null;
		}

		public int getCount() {
			return entries.size();
		}

		public int getIndex(T value) {
			for (int i = 0; i < entries.size(); i++) {
				// This matches with equals(); a missing value returns 0, the same as
				// the first entry.
				if (value == null ? entries.get(i) == null : value.equals(entries.get(i))) {
					return i;
				}
			}
			return 0;
		}
	}
}
