/*
 * Shows the nominal motor current page with one numeric entry row per available pump: two labeled
 * rows when both pumps are available, one generic row when only one is, and none otherwise. Each
 * row is prefilled from the controller's reconfig nominal measure, or with 0.1 A when that measure
 * is missing. Edits go through the shared numeric keyboard, and KeyBoardDataUpdate reformats every
 * field and copies in-range values into the delegate's motor map, keyed by the write uri.
 * doValidation runs one validator per row against 0.1 and the controller's nominal max, which is
 * 12 when that measure is absent. A single static DecimalFormat serves all rows, and its digit
 * settings come from whichever row was inflated last.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitialSetupScreen2UI extends GuiWidget implements IOEnumValues {

    /**
     * Keyed by write uri strings, the same keys used in the delegate's motor map.
     */
    private HashMap<String, R10kEditText> mTextView = new HashMap<>();
    private Context mCtx;
    /**
     * Because this is static, its fraction-digit settings are shared by every instance and every
     * row.
     */
    private static DecimalFormat df = new DecimalFormat();
    private NextDisability INextDisable;
    private InitialSetupGuiContextDelegate gcd;

    /**
     * One validator is appended per inflateIOCategory call, in row order. Each further
     * showAsRootWidget on the same instance appends more.
     */
    private List<InitialSetupScreen2Validator> validators = new ArrayList<>();

    public InitialSetupScreen2UI(GuiContext gc, String name, int id, NextDisability mINextDisable) {
        super(gc, name, id);
        this.INextDisable = mINextDisable;

        gcd = InitialSetupGuiContextDelegate.getCurrentDelegate(gc);

        TrackerUtils.getTrackerInstance().trackPage("nominalMotorCurrentFromProductNamePlateNavigated");
        Log.d("GuiWidget", "InitialSetupScreen2UI: " + "nominalMotorCurrentFromProductNamePlateNavigated");
    }


    @Override
    public void showAsRootWidget(ViewGroup mIoRootView) {
        super.showAsRootWidget(mIoRootView);
        mCtx = mIoRootView.getContext();

        // Next is enabled from the start here. Values are checked only when the wrapper calls
        // doValidation.
        INextDisable.setNextDisability(true);

        // A keyboard must exist before the rows are built, because inflateIOCategory calls
        // getKeyboard and sets its callbacks without a null check.
        if (gc.getKeyboardManager().getKeyboard() == null) {
            gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        }

        ViewGroup mIoScrollView = gc.getKeyboardManager().getScrollableListContainer(mIoRootView);

        ViewGroup layout = inflateViewGroup(R.layout.initialsetup_widget, mIoScrollView);
        ImageView image = layout.findViewById(R.id.r10k_image_1);

        image.setImageResource(R.drawable.lclcd_nominal_current);

        final boolean p1Available = AbstractInitialSetupWidget.isPump1Available(gc);
        final boolean p2Available = AbstractInitialSetupWidget.isPump2Available(gc);

        if (p1Available && p2Available) {
            // show preferences for dual pumps
            inflateIOCategory(mIoScrollView, mCtx, "lclcd_motor_current1", LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_NOMINAL, LdmUris.LCLCD_MOTOR_PROTECTION1_NOMINALCURRENT, true);
            inflateIOCategory(mIoScrollView, mCtx, "lclcd_motor_current2", LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_NOMINAL, LdmUris.LCLCD_MOTOR_PROTECTION2_NOMINALCURRENT, true);

        } else if (p1Available) {
            // show preferences for pump 1
            inflateIOCategory(mIoScrollView, mCtx, "nominal_motor_current", LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_NOMINAL, LdmUris.LCLCD_MOTOR_PROTECTION1_NOMINALCURRENT, false);

        } else if (p2Available) {
            // show preferences for pump 2
            inflateIOCategory(mIoScrollView, mCtx, "nominal_motor_current", LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_NOMINAL, LdmUris.LCLCD_MOTOR_PROTECTION2_NOMINALCURRENT, false);
        }

        // When the manager supplies this view, it is added after the rows, at the end of the
        // scroll content.
        if (gc.getKeyboardManager().getKeyboardSizedView() != null)
            mIoScrollView.addView(gc.getKeyboardManager().getKeyboardSizedView());

        // Running the update once right away normalizes the prefilled texts with df and seeds the
        // delegate with them before any key is pressed.
        new KeyBoardDataUpdate().run();
    }

    public void inflateIOCategory(final ViewGroup rootLayout, final Context context,
                                  final String key, final LdmUri uriRead, final LdmUri uriWrite, final boolean isTwoPumpAvailable) {

        final ViewGroup ll = inflateViewGroup(R.layout.r10k_text_number_unit, rootLayout);
        final TextView meatureNameView = ll.findViewById(R.id.r10k_text);
        meatureNameView.setText(mapStringKeyToString(context, key));
        final R10kEditText nv = ll.findViewById(R.id.r10k_edit_text);
        mTextView.put(uriWrite.getUri(), nv);

        // Parses the field, rewrites it in df format and checks the inclusive range. For example,
        // with max 12, an entry of 15 shows the error text filled with 0.1 and 12 and returns
        // false. An entry of 12 hides the error and returns true.
        validators.add((min, max) -> {
            TextView v = nv.getTextView();
            TextView errorTextView = ll.findViewById(R.id.level_sensor_error);
            float f1 = parseDecimalValue(v.getText().toString(), df);
            v.setText(df.format(f1));

            if (f1 >= min && f1 <= max) {
                errorTextView.setVisibility(View.GONE);
                return true;
            } else {
                errorTextView.setText(context.getString(R.string.android_lclcd_motor_current_error, min, max));
                errorTextView.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // The value is read from uriRead but stored under uriWrite, so the edit field and the
        // delegate both refer to the write uri.
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(uriRead);
        if (measure != null) {
            nv.setLastUnitText(measure.getDisplayMeasurement().displayUnit());
            nv.setText(measure.getDisplayMeasurement().displayValue());
            gcd.getMotorUriKeyValue().put(uriWrite.getUri(), (float) measure.getScaledValue());
            // Minimum and maximum fraction digits both take the display's maximum, so values
            // always show that many decimals. For example, with 2 digits, 5 becomes 5.00.
            df.setMaximumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
            df.setMinimumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
            df.setGroupingUsed(false);
        } else {
            // Without a measure, the row defaults to 0.1 A with one decimal, which equals the
            // lower bound used in validation.
            nv.setLastUnitText("A");
            nv.setText("0.1");
            gcd.getMotorUriKeyValue().put(uriWrite.getUri(), 0.1f);
            df.setMaximumFractionDigits(1);
            df.setMinimumFractionDigits(1);
            df.setGroupingUsed(false);
        }

        final KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();
        // The keyboard is shared, so each row replaces its onOkay with a new updater. Any one
        // updater covers all rows, because it walks mTextView.
        keyboard.setOnOkay(new KeyBoardDataUpdate());
        keyboard.setMin(0.1f);

        nv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gc.getKeyboardManager().attachToTextView(nv.getTextView(), rootLayout);
                keyboard.hideKey(R.id.keyboard_number_sign);
                keyboard.hideKey(R.id.keyboard_number_cancel);

            }
        });
    }

    @Override
    public boolean doValidation() {
        // 12 is the upper bound used when the controller has no nominal max measure.
        // KeyBoardDataUpdate uses the same default.
        double rawValue = 12d;
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_NOMINAL_MAX_VAL);
        if (measure != null) {
            rawValue = measure.getScaledValue();
        }

        boolean valid = true;
        int validatorCount = validators.size();
        // The loop does not stop at the first failure, so every row's error text is updated.
        for (int i = 0; i < validatorCount; i++) {
            if (!validators.get(i).isValid(0.1f, (float) rawValue)) {
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public boolean onBackPressed() {
        // If the keyboard is open, back closes it and consumes the press. Otherwise it returns
        // false and normal back handling goes on.
        if (gc != null && gc.getKeyboardManager().isKeyboardVisible()) {
            gc.getKeyboardManager().hideKeyboard();
            return true;
        }
        return false;
    }

    @Override
    public void onGainingFocus() {
        KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();
        if (keyboard != null) {
            // The keyboard comes from the shared manager, so its onOkay is set again here to make
            // Okay update this screen's fields.
            keyboard.setOnOkay(new KeyBoardDataUpdate());
        }
        super.onGainingFocus();
    }

    @Override
    public void onLoosingFocus() {
        gc.getKeyboardManager().detach();
        super.onLoosingFocus();
    }

    /**
     * Hides the keyboard, then reformats every field with df. Only values within 0.1 to the
     * nominal max are stored in the delegate. An out-of-range value, such as 13.5 with max 12, is
     * shown reformatted, but the delegate keeps its previous value. Any exception stops the loop
     * and is only logged.
     */
    public class KeyBoardDataUpdate implements Runnable {

        @Override
        public void run() {
            gc.getKeyboardManager().hideKeyboard();
            double rawValue = 12;
            LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_NOMINAL_MAX_VAL);
            if (measure != null) {
                rawValue = measure.getScaledValue();
            }
            try {
                for (Map.Entry<String, R10kEditText> editText : mTextView.entrySet()) {
                    R10kEditText nv = mTextView.get(editText.getKey());
                    if (nv != null) {
                        TextView v = nv.getTextView();
                        float f1 = parseDecimalValue(v.getText().toString(), df);
                        v.setText(df.format(f1));

                        if (f1 >= 0.1f && f1 <= rawValue) {
                            gcd.getMotorUriKeyValue().put(editText.getKey(), f1);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
        }
    }
}
