/*
 * A text field that turns off suggestions and uses the visible-password variation whatever input
 * type is set, and reports delete key presses to an optional OnKeyEvent listener. Its input
 * connection wraps the keyboard's connection so that both raw delete key events and
 * single-character deletions from soft keyboards reach that listener.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class EditTextCustomFont extends EditText {
    public static final String TAG = EditTextCustomFont.class.getCanonicalName();
    /**
     * Listener told of delete presses; null means none.
     */
    OnKeyEvent keyEvent = null;


    public EditTextCustomFont(Context context) {
        super(context);
        super.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    public EditTextCustomFont(Context context, AttributeSet attrs) {
        // The view is built on the application context, and setFont gets the same context.
        super(context.getApplicationContext(), attrs);
        super.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        setFont(context.getApplicationContext(), attrs);
    }

    public EditTextCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        super.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        setFont(context.getApplicationContext(), attrs);
    }

    @Override
    public void setInputType(int type) {
        Log.d(TAG, "setInputType: " + type);
        // The requested type keeps its own bits, but the two flags are always OR-ed in, so callers
        // cannot turn suggestions back on.
        super.setInputType(type | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Passes mutable true so the wrapped target connection can later be replaced through
        // setTarget.
        return new EditTextCustomFontInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setKeyEvent(OnKeyEvent keyEvent) {
        this.keyEvent = keyEvent;


    }
    private class EditTextCustomFontInputConnection extends InputConnectionWrapper {
        public EditTextCustomFontInputConnection(InputConnection target,
                                                 boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only ACTION_DOWN of KEYCODE_DEL triggers the callback, so one press gives one call,
            // and the event is still passed on.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (keyEvent != null) {
                    keyEvent.OnBackKey();
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Soft keyboards often delete the character before the cursor this way instead of
            // sending a key. The call is turned into a DEL down and up pair so the callback above
            // fires. Example: deleteSurroundingText(1, 0) gives one OnBackKey call, while (2, 0)
            // goes straight through without one.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

    }

    private void setFont(Context ctx, AttributeSet attrset){
    }

}
