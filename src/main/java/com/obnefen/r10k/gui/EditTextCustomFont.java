/*
 * EditText that always adds the no-suggestions flag to its input type and wraps the keyboard input
 * connection. The constructors that take attributes build on the application context, and every
 * constructor sets the flag. onCreateInputConnection returns a wrapper whose deleteSurroundingText
 * turns a one-character backspace into DEL key-down and key-up events, while other deletions go to
 * the wrapped connection.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class EditTextCustomFont extends EditText {
	public static final String TAG = EditTextCustomFont.class.getCanonicalName();

	public EditTextCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
		super.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	public EditTextCustomFont(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
		super.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	public EditTextCustomFont(Context context) {
		super(context);
		super.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

    @Override
    public void setInputType(int type) {   
        // ORing keeps the caller's input class and flags while forcing the no-suggestions flag on.
        super.setInputType(type|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		final InputConnection inputConnection = super.onCreateInputConnection(outAttrs);

		// The wrapper is mutable and delegates to the connection EditText itself creates.
		return new EditTextCustomFontInputConnection(inputConnection, true);
	}



	private class EditTextCustomFontInputConnection extends InputConnectionWrapper {

		public EditTextCustomFontInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);


		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				// Enter key is passed on unchanged.
			}
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// A single backspace is sent as DEL key events instead
			if (beforeLength == 1 && afterLength == 0) {
				// Returns true only when both events are accepted; if the down event fails, the up
				// event is not sent.
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}

			return super.deleteSurroundingText(beforeLength, afterLength);
		}

	}
}
