package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldarel.go.R;

/**
 * A simple on/off toggle control. To the left of the toggle there is a text,
 * that will explain the meaning of the toggle.
 * <p>
 * The on/off texts are taken from the custom XML attributes on and off, and
 * can be changed later if needed.
 * <p>
 * An example setting both on and off label:
 * 
 * <pre>
 * <code>
 * {@literal <}com.obnefen.r10k.gui.R10kToggleLeftText
 * 		android:id=&quot;@+id/eco_guard_info_toggle&quot;
 * 		android:layout_width=&quot;wrap_content&quot;
 * 		android:layout_height=&quot;wrap_content&quot;
 * 		android:layout_marginLeft=&quot;24dp&quot;
 * 		android:layout_marginTop=&quot;12dp&quot;
 * 		r10k:on=&quot;Yep&quot;
 * 		r10k:off=&quot;Nope&quot; /{@literal >}
 * </code>
 * </pre>
 * 
 * A callback can also be registered when the toggle value has been modified. An
 * example:
 * 
 * <pre>
 * <code>
 * {@literal @}Override
 * protected void onCreate(Bundle savedInstanceState)
 * {
 * 	Log.d(TAG, &quot;onCreate()&quot;);
 * 
 * 	...
 * 	R10kToggleLeftText manualToggle = (R10kToggleLeftText)findViewById(R.id.menu_common_manual_toggle);
 * 	manualToggle.setOnCheckedChangeListener(new R10kToggleCheckedListener()
 * 	{
 * 		public void onCheckedChanged(boolean isChecked) {
 * 			Log.d(TAG, &quot;Checked: &quot; + isChecked);
 * 		}
 * 	});
 * }
 * </code>
 * </pre>
 */
public class R10kToggleLeftText extends FrameLayout {

	/**
	 * This control has one callback. This callback will be executed when the
	 * control have changed the checked state i.e. from off to on.
	 */
	public interface R10kToggleCheckedListener {
		/**
		 * Called after the control has changed checked state.
		 * 
		 * @param isChecked
		 *            Current state of the control.
		 */
		public void onCheckedChanged(boolean isChecked);
	}

	private TextView toggleOnLabel, toggleOffLabel;
	private TextView buttonText;
	private View buttonFrame;
	private boolean isChecked;
	private boolean gravityLeft = false;
	private boolean gravityRight = false;

	private R10kToggleCheckedListener listener;
	private String offLabel;
	private String onLabel;
	private String toggleText;

	/**
	 * Without attributes the labels and the toggle text stay null until the setters are called, so
	 * the left text starts hidden.
	 */
	public R10kToggleLeftText(Context context) {
		super(context);
		init(context);
	}

	public R10kToggleLeftText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initAttr must run before init, because init ends in update(), which copies onLabel,
		// offLabel and toggleText into the views.
		initAttr(context, attrs);
		init(context);

	}

	public R10kToggleLeftText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttr(context, attrs);
		init(context);
	}

	private void initAttr(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.r10kToggle);
		// Attributes are read by index, so these numbers must follow the attribute order of
		// R.styleable.r10kToggle.
		onLabel = a.getString(4);
		offLabel = a.getString(3);

		gravityLeft = a.getBoolean(0, false);
		gravityRight = a.getBoolean(1, false);

		// Setting both gravity flags cancels both, so at most one of them is ever true.
		if (gravityLeft && gravityRight) {
			gravityLeft = false;
			gravityRight = false;
		}

		toggleText = a.getString(2);
		a.recycle();

	}

	/**
	 * Set a callback for the control when the toggle value has changed.
	 * <p>
	 * By default there is no callback.
	 * 
	 * @param listener
	 *            Listener to be registered.
	 */
	public void setOnCheckedChangeListener(R10kToggleCheckedListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the state of the toggle control.
	 * <p>
	 * By default the toggle is "off".
	 * 
	 * @param checked
	 *            The state of the control to be set.
	 */
	public void setChecked(boolean checked) {
		// Only a click on the frame notifies the listener; setting the state from code does not.
		isChecked = checked;

		update();
	}

	/**
	 * Changes just the underline bit and keeps every other paint flag of the view.
	 */
	private void setUnderLine(TextView tv, boolean isUnderline) {
		if (isUnderline) {
			tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {

			tv.setPaintFlags(tv.getPaintFlags()
					& (~Paint.UNDERLINE_TEXT_FLAG));
		}

	}

	/**
	 * Reapplies the whole state each time: the active label is selected, underlined and gets the
	 * "on" style, and the other label gets the "off" style.
	 */
	private void update() {
		final Context context = toggleOnLabel.getContext();

		if (isChecked) {
			toggleOnLabel.setSelected(true);
			toggleOffLabel.setSelected(false);
			setUnderLine(toggleOnLabel, true);
			setUnderLine(toggleOffLabel, false);

			toggleOnLabel.setTextAppearance(context,
					R.style.go_merge_toggle_button_on);
			toggleOffLabel.setTextAppearance(context,
					R.style.go_merge_toggle_button_off);

		} else {
			toggleOnLabel.setSelected(false);
			toggleOffLabel.setSelected(true);

			setUnderLine(toggleOnLabel, false);
			setUnderLine(toggleOffLabel, true);

			toggleOnLabel.setTextAppearance(context,
					R.style.go_merge_toggle_button_off);
			toggleOffLabel.setTextAppearance(context,
					R.style.go_merge_toggle_button_on);

		}

		// A null or empty text removes the left text with GONE, so it takes no space.
		if (toggleText != null && !"".equals(toggleText)) {
			buttonText.setVisibility(View.VISIBLE);
			buttonText.setText(toggleText);
		} else {
			buttonText.setVisibility(View.GONE);
		}

		toggleOnLabel.setText(onLabel);
		toggleOffLabel.setText(offLabel);

	}

	private void init(Context ctx) {

		inflate(ctx, R.layout.r10k_toggle_button_left_text, this);

		buttonText = (TextView) findViewById(R.id.internal_r10k_toggle_text);
		toggleOnLabel = (TextView) findViewById(R.id.internal_r10k_toggle_on_text);
		toggleOffLabel = (TextView) findViewById(R.id.internal_r10k_toggle_off_text);
		buttonFrame = findViewById(R.id.internal_r10k_toggle_frame);

		buttonFrame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The state is flipped and redrawn before the listener runs, so isChecked()
				// already returns the new value inside the callback.
				isChecked = !isChecked;
				update();

				if (listener != null) {
					listener.onCheckedChanged(isChecked);
				}

			}
		});
		// First draw with the default state, which is off because isChecked starts false.
		update();

	}

	/**
	 * Return the current status of the toggle control.
	 * 
	 * @return true if the toggle is on.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	public void setToggleText(String text) {
		toggleText = text;
		update();
	}

	public void setOnLabel(String text) {
		onLabel = text;
		update();
	}

	public void setOffLabel(String text) {
		offLabel = text;
		update();
	}
}
