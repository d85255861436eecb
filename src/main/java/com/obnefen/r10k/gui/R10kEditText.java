/*
 * A numeric entry view that inflates a text field, a unit label and a cursor image, styles the
 * text from XML attributes and sizes the cursor from the resulting text size. Callers then
 * configure it through setters. Length limits add an InputFilter or a truncating watcher,
 * setTextFieldGravity swaps the cursor for start-aligned text, and addTextChange installs a
 * watcher whose behaviour depends on isFromIpScreen. The watcher reads that flag on every change,
 * so callers can switch it at any time.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;

/**
 * Frame holding a text field, a unit label and a cursor image. Every constructor runs init(), so
 * the child views are set up before any setter below is called.
 */
public class R10kEditText extends FrameLayout {

    private ImageView cursor;
    private TextView textField, textUnit;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Text written back by the addTextChange watcher when not in IP mode and the field grows
     * beyond two characters.
     */
    private String mMaxValue = "90";
    private boolean isFromIpScreen = false;
    /**
     * Kept in a field so the watcher can detach itself while it rewrites the text in
     * onTextChanged.
     */
    TextWatcher tt = null;

    public R10kEditText(Context context) {
        super(context);
        init(context, null);
    }



    public R10kEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public R10kEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public boolean isFromIpScreen() {
        return isFromIpScreen;
    }

    public void setFromIpScreen(boolean fromIpScreen) {
        isFromIpScreen = fromIpScreen;
    }

    private void init(Context ctx, AttributeSet attrs) {
        inflate(ctx, R.layout.r10k_edittext, this);
        textField = (TextView) findViewById(R.id.r10k_edittext_textfield);
        textUnit = (TextView) findViewById(R.id.r10k_text_last_unit);

        // Styled attributes are skipped in the layout editor preview. Attribute index 0 is the
        // text size, which defaults to the inflated size. Index 1 is the colour, which defaults to
        // 0. Both apply to the field and the unit label alike.
        if (!isInEditMode()) {
            TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.r10kEditText);
            int size = a.getDimensionPixelSize(0, (int) textField.getTextSize());
            int color = a.getInt(1, 0);

            textField.setTextColor(color);
            textField.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            textUnit.setTextColor(color);
            textUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            a.recycle();
        }
        cursor = (ImageView) findViewById(R.id.numbers_value_cursor);
        // Read after styling, so the cursor follows the attribute size. Example: 48 px text gives
        // a cursor 57 px high (48 × 1.2 = 57.6, truncated) and, at density 2, a bottom margin of
        // 48 / 12 × 2 = 8 px. The width comes from the inflated layout.
        int requriedWidth = (int) textField.getTextSize();
        int width = cursor.getLayoutParams().width;
        layoutParams = new LinearLayout.LayoutParams(width,(int)(requriedWidth*1.2));
        layoutParams.bottomMargin = (int) (((double) requriedWidth / 12) * getResources().getDisplayMetrics().density);
        cursor.setScaleType(ImageView.ScaleType.FIT_XY);
        cursor.setLayoutParams(layoutParams);
    }

    public TextView getTextView() {
        return textField;
    }

    public void setText(String setting) {
        textField.setText(setting);
    }

    public void setHint(int id) {
        textField.setHint(id);
    }

    public void setLastUnitText(String unit) {
        textUnit.setVisibility(View.VISIBLE);
        textUnit.setText(unit);
    }

    public void maxLength(int maxLengthValue) {
        textField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthValue)});
    }

    /**
     * Hides the cursor image and aligns text to the start. It also tells the given keyboard to
     * stop drawing its own cursor.
     */
    public void setTextFieldGravity(KeyboardNumericView mKeyboardView) {
        cursor.setVisibility(View.GONE);
        textField.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mKeyboardView.setDisableCursor(true);
    }

    public void limitTextCount(final int textCount) {
        textField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the length of the newly inserted run, so the text is cut back to its
                // first textCount characters when one change inserts more than that.
                if (count > textCount)
                    textField
                            .setText(s.subSequence(0, textCount));
            }

            @Override
            public void afterTextChanged(Editable value) {

            }
        });
    }

    public void addTextChange() {
        tt = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Commas become dots. The watcher is removed around setText so the rewrite does
                // not fire this method again.
                if (isFromIpScreen) {
                    textField.removeTextChangedListener(tt);
                    textField.setText(textField.getText().toString().replace(",", "."));
                    textField.addTextChangedListener(tt);
                }
            }

            @Override
            public void afterTextChanged(Editable value) {
                if (!isFromIpScreen) {
                    // Any text longer than two characters is replaced by mMaxValue, whose two
                    // characters do not trigger the reset again.
                    if (value != null && value.length() > 2) {
                        textField.setText(mMaxValue);
                    }
                }
            }
        };
        textField.addTextChangedListener(tt);
    }

}
