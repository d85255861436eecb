/*
 * A two-label on/off toggle whose state flips when its frame is tapped. XML attributes supply the
 * on and off labels, an optional caption and left or right alignment; only the constructors that
 * receive an AttributeSet read them. init inflates the views and applies these settings. Every
 * state or text change runs update, which restyles both labels from isChecked and refreshes all
 * texts.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;

public class R10kToggle extends FrameLayout {

	public interface R10kToggleCheckedListener {
		public void onCheckedChanged(boolean checked);
	}

	private boolean isChecked;
	private boolean gravityLeft = false;
	private boolean gravityRight = false;
	private TextView buttonText;
	private TextView toggleOnLabel;
	private TextView toggleOffLabel;
	private View buttonFrame;
	private String toggleText;
	private String onLabel;
	private String offLabel;
	private R10kToggleCheckedListener listener;

	public R10kToggle(Context context) {
		super(context);
		init(context);
	}

	public R10kToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initAttr runs before init because init reads the gravity flags and update shows the
		// labels. The one-argument constructor skips it, leaving the labels and caption null.
		initAttr(context, attrs);
		init(context);
	}

	public R10kToggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttr(context, attrs);
		init(context);
	}
	private void initAttr(Context ctx, AttributeSet attrs) {
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.r10kToggle);
		onLabel = a.getString(4);
		offLabel = a.getString(3);
		gravityLeft = a.getBoolean(0, false);
		gravityRight = a.getBoolean(1, false);
		// When both alignments are requested, neither is applied, leaving the layout's own
		// gravity.
		if (gravityLeft && gravityRight) {
			// disabled both, cant be both left and right
			gravityLeft = false;
			gravityRight = false;
		}
		toggleText = a.getString(2);
		a.recycle();
	}

	public void setOnCheckedChangeListener(R10kToggleCheckedListener l) {
		listener = l;
	}

	/**
	 * Changes the state without calling the listener; only taps notify it.
	 */
	public void setChecked(boolean checked) {
		this.isChecked = checked;
		update();
	}

	private void setUnderLine(TextView tv, boolean underline) {
		if (underline) {
			tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			tv.setPaintFlags(tv.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
		}
	}

	private void update() {
		Context ctx = toggleOnLabel.getContext();
		// The active label gets the selected state, an underline and the on style, and the other
		// label gets the opposite. For example, when unchecked the off label is the underlined
		// one.
		if (isChecked) {
			toggleOnLabel.setSelected(true);
			toggleOffLabel.setSelected(false);
			setUnderLine(toggleOnLabel, true);
			setUnderLine(toggleOffLabel, false);
			toggleOnLabel.setTextAppearance(ctx, R.style.go_merge_toggle_button_on);
			toggleOffLabel.setTextAppearance(ctx, R.style.go_merge_toggle_button_off);
		} else {
			toggleOnLabel.setSelected(false);
			toggleOffLabel.setSelected(true);
			setUnderLine(toggleOnLabel, false);
			setUnderLine(toggleOffLabel, true);
			toggleOnLabel.setTextAppearance(ctx, R.style.go_merge_toggle_button_off);
			toggleOffLabel.setTextAppearance(ctx, R.style.go_merge_toggle_button_on);
		}

		// A null or empty caption hides the caption view.
		if (toggleText == null || "".equals(toggleText)) {
			buttonText.setVisibility(GONE);
		} else {
			buttonText.setVisibility(VISIBLE);
			buttonText.setText(toggleText);
		}

		toggleOnLabel.setText(onLabel);
		toggleOffLabel.setText(offLabel);
	}

	private void init(Context ctx) {
		inflate(ctx, R.layout.r10k_toggle_button, this);
		buttonText = (TextView) findViewById(R.id.internal_r10k_toggle_text);
		toggleOnLabel = (TextView) findViewById(R.id.internal_r10k_toggle_on_text);
		toggleOffLabel = (TextView) findViewById(R.id.internal_r10k_toggle_off_text);
		buttonFrame = findViewById(R.id.internal_r10k_toggle_frame);

		buttonFrame.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is flipped and redrawn before the listener runs, so the listener's
				// argument and isChecked() already agree.
				isChecked = !isChecked;
				update();
				if (listener != null) {
					listener.onCheckedChanged(isChecked);
				}
			}
		});
		if (gravityLeft) {
			((LinearLayout) findViewById(R.id.internal_r10k_toggle_outer_frame)).setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
		}
		if (gravityRight) {
			((LinearLayout) findViewById(R.id.internal_r10k_toggle_outer_frame)).setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
		}
		update();
	}

	public boolean isChecked() {
		return isChecked;
	}
	public void setToggleText(String setting) {
		toggleText = setting;
		update();
	}

	public void setOnLabel(String onLabel) {
		this.onLabel = onLabel;
		update();
	}

	public void setOffLabel(String offLabel) {
		this.offLabel = offLabel;
		update();
	}
}
