/*
 * Specializes the numeric keyboard so that the value 231 is displayed as a localized undefined
 * marker, and a backspace on that marker clears it in one step.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;

public class KeyboardAddressView extends KeyboardNumericView
{
	protected final String outOfRangeMarker231;
	
	public KeyboardAddressView(Context context, ViewGroup keyboardFrame) {
		super(context, keyboardFrame);
		outOfRangeMarker231 = context.getString(R.string.general_number_undefined);
	}
	
	@Override
	protected void onBackspaceButton() {
		// Falls back to an empty string when no field is attached.
		String value = (editText != null && editText.getText().toString() != null ? editText.getText().toString() : "");
		if (editText != null && outOfRangeMarker231.equals(value)) {
			// A backspace on the undefined marker clears the whole marker.
			editText.setText("");
			contentChanged();
		} else if (value.length() > 0) {
			super.onBackspaceButton();
		}
	}

	@Override
	protected void updateText(TextView field, String value) {
		// Only the exact string "231" is replaced; text such as "231.0" is shown as given.
		if ("231".equals(value)) {
			super.updateText(field, outOfRangeMarker231);
		} else {
			super.updateText(field, value);
		}
	}
}
