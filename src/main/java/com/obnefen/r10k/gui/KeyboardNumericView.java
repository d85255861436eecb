/*
 * Runs an on-screen numeric keypad whose key views live in one frame and which types into one
 * attached TextView at a time. The constructor wires every key listener through enableKeys, and
 * attachToTextView picks the target field, moves the blinking cursor, toggles its highlight and
 * refreshes key states. Each key press goes through appendToFieldIfPermissible or a button
 * handler, and then contentChanged enables or disables the OK and undo keys. originalMeasure must
 * register a field's starting text and integer-only flag; undo restores that text and the point
 * key reads that flag. Static flags in R10KApplication (selection) and ProductDataManualWidget
 * (length limits) are shared with other screens.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.product_data.ProductDataManualWidget;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class KeyboardNumericView {
	/**
	 * Only the two-argument attachToTextView sets this; the OK handler uses it to hide the
	 * keyboard when the field is empty.
	 */
	private KeyboardManager keyboardManager;
	
    private TextView pointButton;
    private View resetButton;
    private View signButton;
    /**
     * Its clickable state, set by contentChanged, gates performOkayClick.
     */
    public View okButton;
    protected TextView editText;
    /**
     * Cached from the integerOnly map for the current field; when true the point key is disabled.
     */
    private boolean integerOnlyFlag;
    
    protected final Context context;
    
    /**
     * General bounds for isNumberValid when the field's tag is neither "TP" nor "KP"; the infinite
     * defaults accept any parseable number.
     */
    public double min = Double.NEGATIVE_INFINITY;
    public double max = Double.POSITIVE_INFINITY;
    /**
     * Fixed ranges that replace min and max for fields tagged "TP" (0 to 3600) or "KP" (0.1 to
     * 20).
     */
    public final double tpMin = 0;
	public final double tpMax = 3600;
	public final double kpMin = 0.1;
	public final double kpMax = 20;
    
    private Map<TextView, Boolean> integerOnly = new HashMap<TextView, Boolean>(); 
    /**
     * First text registered per field by originalMeasure; undo restores it and contentChanged
     * compares against it to enable undo.
     */
    private Map<TextView, String> originalValue = new HashMap<TextView, String>();
    
    /**
     * Text colours that setEnabledCustom applies to a key's TextViews for the disabled and enabled
     * states.
     */
    private static final int DISABLED_COLOR = 0xffff3434;
    private static final int ENABLED_COLOR = 0xff343434;

    private boolean disableCursor = false;
    /**
     * onOkay runs from performOkayClick; onCancel, when set, replaces the default undo behaviour
     * of the reset key.
     */
    private Runnable onOkay, onCancel;

    /**
     * The cursor image that is currently animating, or null when no field is active or cursors are
     * disabled.
     */
    protected ImageView currentCursor = null;
    /**
     * The last field passed to startCursorAnim; comparing against it tells a switch to another
     * field from a second tap on the same one.
     */
    protected TextView currentViewText = null;

    protected ViewGroup frame;

    /**
     * Uses the default locale; it parses every input and supplies the decimal separator shown on
     * the point key.
     */
    protected DecimalFormat decimalFormat = new DecimalFormat();
    ProductDataManualWidget productDataManualWidget;

    /**
     * The frame must contain every keyboard id used in enableKeys, because each lookup result is
     * dereferenced without a null check.
     */
    public KeyboardNumericView(Context context, ViewGroup frame) {
        this.context = context;
        this.frame = frame;

        enableKeys(frame);
    }

    /**
     * editText is assigned before textFieldChanged so that the integer-only flag and the OK/undo
     * states are read for the new field.
     */
    public void attachToTextView(TextView editText, KeyboardManager keyboardManager) {
    	this.keyboardManager = keyboardManager;
        this.editText = editText;
        startCursorAnim(editText);
        textFieldChanged();
    }
   
    /**
     * Leaves any keyboardManager stored by an earlier call in place.
     */
    public void attachToTextView(TextView editText) {
    	 this.editText = editText;

    	 startCursorAnim(editText);
         textFieldChanged();
    }
    
    /**
     * Changes the target only; the cursor, highlight and key states are not refreshed.
     */
    public void setEditText(TextView textView){
    	 this.editText = textView;
    }

    /*
     * Selecting and deselecting views in R10K mobile
     */

    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Rewraps the whole current text in a gray background span and sets it back at once.
     */
    private void highlightView(TextView view) {
        SpannableString spanString = new SpannableString(view.getText());

        BackgroundColorSpan bcs = new BackgroundColorSpan(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));

        spanString.setSpan(bcs, 0, view.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(spanString);
    }

    /**
     * Posted rather than applied directly, so the text is read again when the runnable runs; the
     * transparent span then replaces the visible highlight.
     */
    public void unHighlightView(final TextView view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    SpannableString spanString = new SpannableString(view.getText());
                    BackgroundColorSpan bcs = new BackgroundColorSpan(ContextCompat.getColor(view.getContext(), android.R.color.transparent));
                    spanString.setSpan(bcs, 0, view.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    view.setText(spanString);
                }
            }
        });
    }

    /**
     * Stops the cursor animation; currentViewText and the static selection flag are left as they
     * are.
     */
    public void detach() {
        hideOldCursor();
        editText = null;
    }
    
    protected void hideOldCursor() {
        if (currentCursor != null) {
            currentCursor.clearAnimation();
            currentCursor = null;
        }
    }

    /**
     * The field's parent must be a ViewGroup that contains a numbers_value_cursor image.
     */
    protected void startCursorAnim(TextView textView) {
        ViewGroup row = (ViewGroup) textView.getParent();
        ImageView cursor = (ImageView) row.findViewById(R.id.numbers_value_cursor);

        // Selection logic
        if(currentViewText != null && currentViewText != textView) {
            unHighlightView(currentViewText);
            highlightView(textView);
            R10KApplication.isViewSelected = true;
        } else if(R10KApplication.isViewSelected) {
            R10KApplication.isViewSelected = false;
            unHighlightView(textView);
        } else {
            R10KApplication.isViewSelected = true;
            highlightView(textView);
        }
        // Fields in the same row share one cursor, so an animation that is already running is not
        // restarted.
        if (currentCursor != cursor) {
            // If we're changing cursor, we're changing field
            hideOldCursor();

            if (disableCursor) {
                cursor.setVisibility(View.GONE);
                currentCursor = null;
            } else {
                cursor.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(textView.getContext(), R.anim.cursor_fade_inout);
                animation.setAnimationListener(new AnimationListenerAdaptor.InvisibleOnAnimationEnd(cursor));

                cursor.startAnimation(animation);
                currentCursor = cursor;
            }
        }
        currentViewText = textView;
    }

    /**
     * With no field attached, the last flag is kept; the point key follows the flag and the
     * OK/undo states are refreshed.
     */
    public void textFieldChanged() {
        if (editText != null) {
            integerOnlyFlag = Boolean.TRUE.equals(integerOnly.get(editText));
        }
        setEnabledCustom(pointButton, !integerOnlyFlag);
        contentChanged();
    }

    /**
     * Set only through pointStatusForIP; when true, typing skips the parse check and allows 15
     * characters, and the point key ignores any separator already present.
     */
    private boolean mPointStatus = false;

    /**
     * An empty string, "." or a lone separator is accepted so that a fraction can be started.
     * Otherwise DecimalFormat.parse only needs a parseable prefix, so "1.2." passes, while "-"
     * alone throws and is rejected.
     */
    protected boolean isTextPermissibleForField(String str) {
        boolean result;

        if ("".equals(str) || str.equals(".") || str.equals(String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()))) {
            result = true;
        } else {
            try {
                decimalFormat.parse(str);
                result = true;
            } catch (ParseException e) {
                result = false;
            }
        }
        return result;
    }

    String next;
    protected void appendToFieldIfPermissible(char c) {
        if (editText != null) {
            String str = editText.getText().toString();
            // Selection logic: a selected field is replaced instead of appended to
            if(R10KApplication.isViewSelected){
                R10KApplication.isViewSelected = false;
                next = "" + c;
            }else{
                next = str + c;
            }

            // Length caps: 15 when point status is on, 8 for product number, serial or GSC, 4 for
            // product code, and 10 otherwise. For example, a product code "1234" followed by 5
            // gives length 5, which is ignored.
            if (mPointStatus) {
                if (next.length() <= 15) {
                    editText.setText(next);
                    contentChanged();
                }
            }  else if(ProductDataManualWidget.isItProductNumber || ProductDataManualWidget.isItProductSerial || ProductDataManualWidget.isItProductGSC){
                if (next.length() <= 8 && isTextPermissibleForField(next)) {
                    editText.setText(next);
                    contentChanged();
                }
            } else if(ProductDataManualWidget.isItProductCode){
                if (next.length() <= 4 && isTextPermissibleForField(next)) {
                    editText.setText(next);
                    contentChanged();
                }
            } else {
                if (next.length() <= 10 && isTextPermissibleForField(next)) {
                    editText.setText(next);
                    contentChanged();
                }
            }
        }
    }

    /**
     * Undo is enabled whenever the text differs from the stored original, including for a field
     * that has no original, since equals(null) is false.
     */
    protected void contentChanged() {
        if (editText != null) {
            String str = editText.getText().toString();
            setEnabledCustom(okButton, isNumberValid(str));

            setEnabledCustom(resetButton, !str.equals(originalValue.get(editText)));
        } else {
            setEnabledCustom(okButton, false);
            setEnabledCustom(resetButton, false);
        }
    }
    
    /**
     * Sets clickability on the view itself but sets the colour on every TextView child of its
     * parent, so a key and its sibling labels change colour together.
     */
    private void setEnabledCustom(View alwaysOn, boolean enabled) {
    	View v = alwaysOn;
       	v.setClickable(enabled);   
        int color = (enabled ? ENABLED_COLOR : DISABLED_COLOR);
        ViewParent viewParent = v.getParent();
        if (viewParent instanceof ViewGroup) {
           	ViewGroup vg = (ViewGroup)viewParent;
           	int loop=0;
           	int limit=vg.getChildCount();
           	for (loop=0; loop < limit; loop++) {
           		View child = vg.getChildAt(loop);
           		if (child instanceof TextView) {
           			((TextView)child).setTextColor(color);
       			}
       		}
       	} 	        
    }

    /**
     * An empty field or "." counts as valid, so OK stays enabled and the OK handler then writes
     * "0". For example, a "KP" field holding 25 fails because 25 is above 20.
     */
    protected boolean isNumberValid(String str) {
        try {
            if (!TextUtils.isEmpty(str) && !str.equals(".")) {
                double value = decimalFormat.parse(str).doubleValue();
                if (editText != null && editText.getTag() != null && editText.getTag().equals("TP")) {
                    return (value >= tpMin && value <= tpMax);
                } else if (editText != null && editText.getTag() != null && editText.getTag().equals("KP")) {
                    return (value >= kpMin && value <= kpMax);
                } else {
                    return value >= min && value <= max;
                }
            } else {
                return true;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Unlike the one-argument form, empty text is not special-cased: it fails to parse and gives
     * false.
     */
    public boolean isNumberValid(String str, double min, double max) {
        try {
                double value = decimalFormat.parse(str).doubleValue();
                return (value >= min && value <= max);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Rewires every listener, for example after disableKeys.
     */
    public void enableKeys() {
        enableKeys(frame);
    }

    /**
     * Digit keys are looked up through the frame field by handleKey, the rest through this
     * parameter; the only caller passes that same field.
     */
    private void enableKeys(ViewGroup frame) {
        handleKey(R.id.keyboard_number_0, '0');
        handleKey(R.id.keyboard_number_1, '1');
        handleKey(R.id.keyboard_number_2, '2');
        handleKey(R.id.keyboard_number_3, '3');
        handleKey(R.id.keyboard_number_4, '4');
        handleKey(R.id.keyboard_number_5, '5');
        handleKey(R.id.keyboard_number_6, '6');
        handleKey(R.id.keyboard_number_7, '7');
        handleKey(R.id.keyboard_number_8, '8');
        handleKey(R.id.keyboard_number_9, '9');

        char decimalSeparator = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();

        pointButton = (TextView)frame.findViewById(R.id.keyboard_number_point_text);
        pointButton.setText(decimalSeparator + "");
        frame.findViewById(R.id.keyboard_number_point_text).setVisibility(View.VISIBLE);
        pointButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPointButton();
            }});

        frame.findViewById(R.id.keyboard_number_backspace).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackspaceButton();
            }});
        
        // An empty field gets "0" and the keyboard is hidden without running onOkay; otherwise
        // performOkayClick runs onOkay only if OK is clickable.
        okButton = frame.findViewById(R.id.keyboard_number_ok);
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    R10KApplication.isViewSelected = false;
                    if(KeyboardNumericView.this.editText != null) {
                        if (!TextUtils.isEmpty(KeyboardNumericView.this.editText.getText().toString())) {
                            performOkayClick();
                        } else {
                            KeyboardNumericView.this.editText.setText("0");
                            if (keyboardManager != null) {
                                keyboardManager.hideKeyboard();
                            }
                        }
                    }
                }});

        signButton = frame.findViewById(R.id.keyboard_number_sign);
        frame.findViewById(R.id.keyboard_number_sign_image).setVisibility(View.VISIBLE);
        // Toggles a leading minus only when the result still passes isNumberValid; for example,
        // with min 0, "5" stays "5".
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAttached()) {
                    String str = editText.getText().toString();
                    if (str.length() > 0) {
                        String alternativeSign;
                        if (str.startsWith("-")) {
                            alternativeSign = str.substring(1);
                        } else {
                            alternativeSign = "-" + str;
                        }
                        if (isNumberValid(alternativeSign)) {
                            editText.setText(alternativeSign);
                        }

                        contentChanged();
                    }
                }
            }
        });

        // Relabelled with the localized "keyboard.undo" string.
        resetButton = frame.findViewById(R.id.keyboard_number_cancel);

        // Change name of button
        ((TextView)resetButton).setText(GuiWidget.mapStringKeyToString(context, "keyboard.undo"));
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The default undo restores the registered original text for the current field and
                // recomputes the key states.
                if (onCancel != null) {
                    onCancel.run();
                } else {
                    updateText(editText, originalValue.get(editText));
                    contentChanged();
                }
            }});
    }    

    public void disableKeys() {
        disableKeys(frame);
    }

    /**
     * Removes listeners and clickability but does not recolour keys; the button fields are
     * re-fetched from the same ids.
     */
    private void disableKeys(ViewGroup frame) {
        disableKey(R.id.keyboard_number_0);
        disableKey(R.id.keyboard_number_1);
        disableKey(R.id.keyboard_number_2);
        disableKey(R.id.keyboard_number_3);
        disableKey(R.id.keyboard_number_4);
        disableKey(R.id.keyboard_number_5);
        disableKey(R.id.keyboard_number_6);
        disableKey(R.id.keyboard_number_7);
        disableKey(R.id.keyboard_number_8);
        disableKey(R.id.keyboard_number_9);

        pointButton = (TextView) frame.findViewById(R.id.keyboard_number_point_text);
        disableKey(pointButton);
        disableKey(frame.findViewById(R.id.keyboard_number_backspace));
        okButton = frame.findViewById(R.id.keyboard_number_ok);
        disableKey(okButton);
        signButton = frame.findViewById(R.id.keyboard_number_sign);
        disableKey(signButton);
        resetButton = frame.findViewById(R.id.keyboard_number_cancel);
        disableKey(resetButton);
    }

    /**
     * While the field is selected, the whole text is cleared, but the selection flag stays set, so
     * the next digit still replaces the text.
     */
    protected void onBackspaceButton() {
        if (isAttached()) {
            String str = editText.getText().toString();
            if (str.length() > 0) {
                if(!R10KApplication.isViewSelected){
                    editText.setText(str.substring(0, str.length() - 1));
                    contentChanged();
                }else {
                   editText.setText("");
                    contentChanged();
                }

            }
        }
    }

    /**
     * Appends a separator only if none is present yet, unless the field is selected (the separator
     * then replaces the text) or point status is on.
     */
    protected void onPointButton() {
        if (isAttached() ) {
            char decimalSeparator = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
            String str = editText.getText().toString();
            if(mPointStatus){
                appendToFieldIfPermissible(decimalSeparator);
            } else if ((R10KApplication.isViewSelected) || TextUtils.isEmpty(str) || str.indexOf(decimalSeparator) == -1) {
                appendToFieldIfPermissible(decimalSeparator);
            }
        }
    }
    /**
     * One listener instance per digit key, each carrying its own character.
     */
    private class KeyClick implements View.OnClickListener {
        private final char c;
        
        public KeyClick(char c) {
            this.c = c;
        }

        @Override
        public void onClick(View v) {
            appendToFieldIfPermissible(c);
        }
        
    }

    protected void handleKey(int keyId, char c) {
          frame.findViewById(keyId).setOnClickListener(new KeyClick(c));
    }

    protected void disableKey(int keyId) {
        disableKey(frame.findViewById(keyId));
    }
    
    /**
     * Clears the listener and clickability only; the key's look is unchanged.
     */
    protected void disableKey(View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    public void disablePointAndSignKey(){
        disableKey(R.id.keyboard_number_point_text);
        disableKey(R.id.keyboard_number_sign);
    }
    
    /**
     * Hiding the sign key also blanks its text through a TextView cast; hiding the point key makes
     * it invisible; every id passed is then disabled.
     */
    public void hideKey(int keyId) {
        View view = frame.findViewById(keyId);
        if (R.id.keyboard_number_sign == keyId) {
            frame.findViewById(R.id.keyboard_number_sign_image).setVisibility(View.INVISIBLE);
            updateText(((TextView)view), "");
        } else if (R.id.keyboard_number_point_text == keyId) {
            frame.findViewById(R.id.keyboard_number_point_text).setVisibility(View.INVISIBLE);
        }
        disableKey(view);
    }

    /**
     * Takes effect at the next field switch in startCursorAnim.
     */
    public void setDisableCursor(boolean disableCursor) {
        this.disableCursor = disableCursor;
    }
    
    public void setOnOkay(Runnable onOkay) {
        this.onOkay = onOkay;
    }

    public void setOnCancel(Runnable onOkay) {
        this.onCancel = onOkay;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setMax(double max) {
        this.max = max;
    }

    /**
     * Delegates formatting to GuiWidget.setFormattedText.
     */
    protected void updateText(TextView editText, String text) {
        GuiWidget.setFormattedText(editText, text);
    }

    public void originalMeasure(TextView editText, DisplayMeasurement measurement,
    		boolean integerOnly) {
    	originalMeasure(editText, measurement.displayValue(), integerOnly);
    }

    /**
     * HashMap.put returns the previous value, so only the first registration updates the field
     * text and integer flag. A later call still overwrites the stored original, for example "12"
     * then "15" leaves undo restoring "15" while the text is not updated.
     */
    public void originalMeasure(TextView editText, String text, boolean integerOnly) {
        if (originalValue.put(editText, text) == null) {
            updateText(editText, text);
            this.integerOnly.put(editText, integerOnly);

            textFieldChanged();
        }
    }

    public boolean isAttached() {
        return editText != null;
    }
    
    public DecimalFormat getDecimalFormat() {
        return decimalFormat;
    }

    /**
     * Needs okButton, which enableKeys assigns.
     */
    public void performOkayClick() {
        if (okButton.isClickable() && onOkay != null) {
            onOkay.run();
        }
    }

    /**
     * Returns the value just stored.
     */
    public boolean pointStatusForIP(boolean status){
        mPointStatus = status;
        return mPointStatus;
    }

}
