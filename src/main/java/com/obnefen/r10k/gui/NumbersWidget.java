/*
 * Shows one or two numeric entry fields bound to device values, with min and max labels under each
 * and a shared numeric keyboard, then writes the edited numbers back to the device.
 * showAsRootWidget inflates the layout and fills the per-field view lists. A MANUAL refresh in
 * valueNotificationAsRootWidget rebuilds originalMeasures, fills the fields and focuses field 0.
 * setKeyboardFocus and updateRangeFields work out each field's limits through getMinValue and
 * getMaxValue and push them to the keyboard and the labels. OK runs handleOkClicked, sendNewValues
 * and fillRequestWithNumberContents, which checks each entry against its range and builds the
 * write requests. Index i means the same field in keyList, uriList and every view and measure
 * list, and addParam must set the limits before the widget is shown.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10Value;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniMeasureNoData;
import com.obnefen.r10k.ldm.geni.NoDataAvailableException;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Numeric editor widget; the protected lists and hooks (getButtonView, createKeyboardView,
 * valueNotificationForField) let subclasses change layout, keyboard and per-field handling without
 * touching the send path.
 */
public class NumbersWidget extends EditorWidget
{

    /**
     * Taken from the GuiContext's current device at construction. The unit family and unit type
     * bytes of this device pick the device-specific formatting and range rules further down.
     */
    protected  GeniDevice geniDevice;
    protected KeyboardNumericView keyboardNumericView;
    /**
     * Static lower limit per field, slot 0 for the left field and slot 1 for the right. Negative
     * infinity means no static limit, and getMinValue then reads the measure's own minimum.
     * addParam's "min"/"min1" set both slots, "min2" only slot 1.
     */
    protected double minValue[] = {Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY};

    /**
     * Static upper limit per field, with the same slot layout as minValue. Positive infinity tells
     * getMaxValue to use the measure's own maximum instead.
     */
    protected double maxValue[] = {Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY};
    /**
     * Per-field unit labels. Like the other view lists they are filled in showAsRootWidget in
     * field order and emptied by clearState, so index i always belongs to keyList.get(i) and
     * uriList.get(i).
     */
    protected List<TextView> unitViewList = new ArrayList<TextView>();
    protected List<TextView> numbersViewValueViews = new ArrayList<TextView>();

    /**
     * Display measurements from the last MANUAL refresh, one per field that resolved to a measure.
     * It can be shorter than the field count, so callers check size() or isEmpty() before get(i).
     * Several limit paths stay inactive while it is empty.
     */
    protected List<DisplayMeasurement> originalMeasures = new ArrayList<DisplayMeasurement>();

    /**
     * Min and max range labels per field. fillRequestWithNumberContents parses their text back to
     * get the limits it validates against, so what is shown here is what is enforced.
     */
    protected List<TextView> minViewList = new ArrayList<TextView>();
    protected List<TextView> maxViewList = new ArrayList<TextView>();

    /**
     * Holds the last field created by the loop in showAsRootWidget, which is the right field when
     * there are two. fillRequestWithNumberContents reads it to snap a typed rounded maximum to
     * maxScaledValue.
     */
    protected R10kEditText textView;
    /**
     * Last unit label created. getMinMax overwrites its text with the presentation unit it reads
     * from the device.
     */
    private TextView unitView;


    /**
     * Captured from the target view group in showAsRootWidget. It is null until the widget has
     * been shown, and the send path needs it for the locale of the label parser.
     */
    private Context context;


    /**
     * Optional linked limits set by addParam. When minUri or maxUri is non-null, that limit comes
     * from another measure, optionally multiplied by the matching factor measure, instead of from
     * minValue or maxValue.
     */
    private LdmUri minUri = null;
    private LdmUri maxUri = null;
    private LdmUri minFactorUri = null;
    private LdmUri maxFactorUri = null;
    /**
     * When set, every field is written to this URI instead of its own read URI. The limits are
     * still computed from the read URI.
     */
    private LdmUri writeUri = null;
	/**
	 * Maximum of the measure converted into the forced unit. It is set only when a forced unit
	 * exists for the first key, and is used to send the exact maximum when the user types its
	 * rounded form.
	 */
	private Double maxScaledValue = null;


    /**
     * Key suffix for an extra description line. It is copied from a parent MeasureWidget and shown
     * only in the single-field layout.
     */
    private String additionalDescriptionKey;
    /**
     * Built by initVoltageDetectionUriList right before writeVoltageDetectionValue walks it. It
     * stays null until the over-voltage detection time is first written.
     */
    private List<LdmUri> voltageDetectionUriList;


    /**
     * Casts the current device to GeniDevice, so constructing this widget for any other device
     * type throws ClassCastException.
     */
    public NumbersWidget(GuiContext gc, String name, int id)
    {
        super(gc, name, id);
        geniDevice = (GeniDevice)gc.getCurrentDevice();
    }

    @Override
    public boolean isKeyboardEnabled() {
        return super.isKeyboardEnabled();
    }


    /**
     * Builds the view tree for keyList.size() fields. ensureParameterList must run before
     * clearState and before the size is read, so that keyList and the description key are filled
     * and the lists from an earlier show do not pile up. With zero keys no fields are built, but
     * the description block and the tracking calls still run.
     */
    @Override
    public void showAsRootWidget(ViewGroup target)

    {
        context = target.getContext();
        ensureParameterList();
        clearState();
        int numValues = keyList.size();
        // Global flag on the application object, set every time this widget becomes the root view.
        R10KApplication.isViewSelected = true;
        if(numValues > 0)
        {
            View commonLayout = inflateViewGroup(R.layout.numbers_widget, target);

            TextView pageTitle = (TextView)target.findViewById(R.id.numberViewPageTitle);

            if(!TextUtils.isEmpty(Title))
            {
                pageTitle.setVisibility(View.VISIBLE);
                pageTitle.setText(mapStringKeyToString(target.getContext(),Title));
            }

            helpRootLayout = commonLayout;

            ViewGroup layoutToModify = (ViewGroup)commonLayout.findViewById(R.id.numbers_widget_number_frame) ;
            // A single key gets the one-number fragment; any other count gets the two-number
            // fragment, whose views the loop looks up by the left and right ids.
            inflateViewGroup(numValues == 1 ? R.layout.numbers_1number_fragment : R.layout.numbers_2number_fragment, layoutToModify);

            // The description text key is the widget name plus "." plus the key from the parent.
            if(additionalDescriptionKey != null && numValues == 1){
                TextView additionalDescriptionTextView = (TextView) layoutToModify.findViewById(R.id.additional_description);

                setFormattedText(additionalDescriptionTextView, mapStringKeyToString(context,name + "." + additionalDescriptionKey));
            }


            for(int i = 0;i < numValues;i++)
            {
                // Field 0 goes into the left container, and every later field into the right one.
                ViewGroup layout = (ViewGroup) layoutToModify.findViewById(i == 0 ? R.id.numbers_left : R.id.numbers_right);

                textView = (R10kEditText)layout.findViewById(R.id.numbers_value);
                // The loop index is copied into a final local because the anonymous click listener
                // cannot capture the changing loop variable.
                final int focusField = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setKeyboardFocus(focusField);
                    }
                });

                // Placeholder text until valueNotificationAsRootWidget writes the real value.
                textView.setText("0.00");
                // Stores the inner TextView of the R10kEditText. The keyboard attaches to these
                // views, and the send path reads the entered text from them.
                numbersViewValueViews.add(textView.getTextView());

                unitView = (TextView)layout.findViewById(R.id.numbers_unit);
                unitViewList.add(unitView);
                unitView.setText("");

                TextView minTextView = (TextView)layout.findViewById(R.id.numbers_value_min);
                minViewList.add(minTextView);
                minTextView.setText("");

                TextView maxTextView = (TextView)layout.findViewById(R.id.numbers_value_max);
                maxViewList.add(maxTextView);
                maxTextView.setText("");
            }


            {
                // getButtonView returns null here, so only subclasses add a button. It is inserted
                // at child index 0 of the toggle frame, ahead of anything already there.
                View buttonIfAny = getButtonView(context);
                if(buttonIfAny != null)
                {
                    LinearLayout frame = (LinearLayout) commonLayout.findViewById(R.id.numbers_widget_toggle_frame);
                    frame.addView(buttonIfAny, 0);
                }
            }

            // The keyboard's own OK key and the on-screen OK button both go through
            // handleOkClicked, so either one sends the values.
            keyboardNumericView = createKeyboardView();
            keyboardNumericView.setOnOkay(() -> handleOkClicked());


            commonLayout.findViewById(R.id.general_ok_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    handleOkClicked();
                }
            });
        }

        // For devices where LdmUtils.isMixit is true, a description matching the widget name goes
        // under the fields. A name not in the switch leaves the text empty, and nothing is written
        // to the text view.
        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            LinearLayout linearLayout = target.findViewById(R.id.linearText);
            linearLayout.setVisibility(View.VISIBLE);
            TextView textView = target.findViewById(R.id.balance_textview);
            textView.setPadding(15, 15, 0 ,0);
            textView.setGravity(Gravity.CENTER);
            String text = "";
            switch (this.name) {
                case "Thermal power limit":
                    text = gc.getContext().getString(R.string.thermalpower_desc);
                    break;
                case "return_temp_limit":
                    text = gc.getContext().getString(R.string.returntemp_desc);
                    break;
                case "Differential temperature limit":
                    text = gc.getContext().getString(R.string.differential_desc);
                    break;
                case "Supply flow limit":
                    text = gc.getContext().getString(R.string.supplyflow_desc);
                    break;
            }
            text = text.replace("&#x2912;", "#"); // replace the arrow entity with the character '#'
            // The first '#' is replaced by an up-arrow ImageSpan covering exactly that character.
            // For "Limit # flow" the span covers index 6 to 7. Text without '#' is never set on
            // the view.
            int symbolIndex = text.indexOf('#');
            if (symbolIndex != -1) {
                SpannableString spannableString = new SpannableString(text);
                ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_up_arrow);
                spannableString.setSpan(imageSpan, symbolIndex, symbolIndex + 1, 0);
                textView.setText(spannableString);
            }
        }

        // Sends two page-tracking events, "numberWidgetName" and "widgetName", each carrying the
        // camel-cased widget name.
        TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("numberWidgetShown",
                "numberWidgetName", Utils.toCamelCase(name));
        TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("numberWidgetShown",
                "widgetName", Utils.toCamelCase(name));
    }
    /**
     * Appends the kp key and then the ti key, with their URIs in the same order, so kp is field 0
     * and ti is field 1. Application area type 0 selects the heating URIs and any other value the
     * cooling ones. An availability measure whose scaled value is exactly 1 picks the main kp/ti
     * pair; a missing measure or any other value picks the SUB pair.
     */
    public void configureForMixitTemperatureController()
    {
        keyList.add("kp");
        keyList.add("ti");
        LdmMeasure kpMeasure;
        if (Utils.getApplicationAreaType(gc) == 0) {
             kpMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HEATING_KP_AVAILABILITY);
            if (kpMeasure != null && kpMeasure.getScaledValue() == 1) {
                uriList.add(LdmUris.MIXIT_HEATING_KP);
                uriList.add(LdmUris.MIXIT_HEATING_TI);
            } else {
                uriList.add(LdmUris.MIXIT_HEATING_SUB_KP);
                uriList.add(LdmUris.MIXIT_HEATING_SUB_TI);
            }
        } else {
            kpMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_COOLING_KP_AVAILABILITY);
            if (kpMeasure != null && kpMeasure.getScaledValue() == 1) {
                uriList.add(LdmUris.MIXIT_COOLING_KP);
                uriList.add(LdmUris.MIXIT_COOLING_TI);
            } else {
                uriList.add(LdmUris.MIXIT_COOLING_SUB_KP);
                uriList.add(LdmUris.MIXIT_COOLING_SUB_TI);
            }
        }


    }


    /**
     * Clamps an out-of-range entry to the nearer limit. With limits 0 and 100, "150" gives 100 and
     * "-5" gives 0. An in-range value, null or an empty string returns 0. Text that is not a
     * number throws NumberFormatException, which resetMinMaxView catches.
     */
    public double getRoundingValue(String mVal, double mMinLimit , double mMaxLimit )
    {
        if(mVal != null && !mVal.isEmpty() ) {
            double mEnteredVal = Double.parseDouble(mVal);
            if (mEnteredVal < mMinLimit) return mMinLimit;
            else if (mEnteredVal > mMaxLimit) return mMaxLimit;
        }
        return 0;
    }
    
    /**
     * The numeric keyboard must be made active before getKeyboard is called, so that the keyboard
     * returned is the numeric one.
     */
    protected KeyboardNumericView createKeyboardView()
    {
        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);

        return gc.getKeyboardManager().getKeyboard();
    }

    /**
     * Runs the base parameter setup first, then takes the extra description key only when the
     * parent is a MeasureWidget. Any other parent leaves the previous key in place.
     */
    @Override
    protected void ensureParameterList()
    {
        super.ensureParameterList();


        if(parentWidget instanceof MeasureWidget)
        {
            additionalDescriptionKey = ((MeasureWidget)parentWidget).getAdditionalDescriptionKey();
        }
    }

    /**
     * Drops the keyboard reference and empties the four view lists. originalMeasures is left alone
     * here and is rebuilt by the next MANUAL refresh.
     */
    protected void clearState()
    {
        keyboardNumericView = null;
        numbersViewValueViews.clear();
        unitViewList.clear();
        minViewList.clear();
        maxViewList.clear();
    }

    /**
     * Base recycling runs first; the view lists are then emptied so no views from the recycled
     * layout are kept.
     */
    @Override
    public void recycle()
    {
        super.recycle();
        clearState();
    }

    /**
     * Hook for subclasses to add a control to the toggle frame. Returning null adds nothing.
     */
    protected View getButtonView(Context context)
    {
        return null;
    }


    /**
     * Detaches the shared keyboard so it stops editing this widget's fields once focus leaves.
     */
    @Override
    public void onLoosingFocus()
    {
        gc.getKeyboardManager().detach();
    }

    /**
     * Attaches the keyboard to field i and then calls updateRangeFields(i), so the keyboard's
     * limits are those of the focused field. Indexes past the created views are ignored. When the
     * keyboard is disabled it is detached instead.
     */
    protected void setKeyboardFocus(int i) {
        if (isKeyboardEnabled()) {
            if ((numbersViewValueViews != null)) {
                if (!uriList.isEmpty()) {
                    if (numbersViewValueViews.size() > i) {
                        TextView fixedTv = numbersViewValueViews.get(i);
                        LdmUri uri = uriList.get(i);
                        gc.getKeyboardManager().attachToTextView(fixedTv);
                        updateRangeFields(i);
                        // Compares URI strings, so a different LdmUri object naming the same unit
                        // address still matches. For that field the point and sign keys are
                        // disabled, leaving only whole, non-negative entry.
                        if (LdmUtils.isMixit(gc.getCurrentMeasurements()) && uri != null && uri.getUri().equals(LdmUris.UNITADDRESS.getUri())) {
                            gc.getKeyboardManager().getKeyboard().disablePointAndSignKey();
                        }
                    }
                }
            }
        } else {
            gc.getKeyboardManager().detach();
        }
    }

    /**
     * Used on back press to pull a field's text back into range. The limits are computed fresh.
     * The text is trimmed and stripped of commas before validation. When the keyboard rejects it,
     * the text is replaced by the clamped value, formatted with the field's fraction digits. The
     * range labels are then redrawn. Any exception is only logged.
     */
    public  void  resetMinMaxView(TextView mTextView, int mPos) {
        try {
            String key = keyList.get(mPos);
            LdmUri mUri = uriList.get(mPos);
            double minVal = getMinValue(mPos, key, mUri);
            double maxVal = getMaxValue(mPos, key, mUri);
            // An inverted range, for example min 10 and max 5, makes the keyboard's current max
            // the upper limit.
            if (maxVal < minVal) {
                maxVal = keyboardNumericView.max;
            }
            // Grouping commas are removed, so "1,234.5" is validated as "1234.5".
            String mValue = mTextView.getText().toString().trim().replace(",", "").trim();
            boolean isValid = keyboardNumericView.isNumberValid(mValue, minVal, maxVal);
            DecimalFormat format = new DecimalFormat();
            // Uses the field's measurement precision when one is known, for example two digits
            // giving "5.00". Otherwise it keeps DecimalFormat's defaults.
            if (originalMeasures.size() > mPos) {
                DisplayMeasurement dm = originalMeasures.get(mPos);
                format.setMinimumFractionDigits(dm.getMaximumFractionDigits());
                format.setMaximumFractionDigits(dm.getMaximumFractionDigits());
            }
            if (!isValid) {

                mTextView.setText(format.format((getRoundingValue(mValue,minVal,maxVal))));
            }
            updateRangeFields(mPos);
        } catch (Exception e) {
            Log.d("error",e.getMessage());
        }
    }

    /**
     * Only while the keyboard is attached does each field get checked on back; the keyboard
     * manager then handles the back press itself and its result is returned.
     */
    @Override
    public boolean onBackPressed()
    {

        if(keyboardNumericView.isAttached()){
            TextView mTextView;
            for (int i = 0; i < keyList.size(); i++) {
                if (numbersViewValueViews != null && numbersViewValueViews.size() > i) {
                    mTextView = numbersViewValueViews.get(i);
                    // An emptied field gets keyboard min minus 1. The subtraction happens before
                    // the string concatenation, so with min 5 the text becomes "4.0". That value
                    // is out of range, so resetMinMaxView clamps it back to 5.
                    if (mTextView.getText().toString().trim().length() <=0) {
                        mTextView.setText(keyboardNumericView.min - 1+"");
                    }
                    resetMinMaxView(mTextView, i);
                }
            }
        }
        return gc.getKeyboardManager().onBackPressed();
    }

        /**
         * Recomputes the limits of every field and redraws all range labels. Only field pos also
         * pushes its limits into the keyboard. An IndexOutOfBoundsException, for example from a
         * uriList shorter than keyList, is logged and ends the update early.
         */
        protected void updateRangeFields(int pos) {
        try {
            for (int i = 0; i < keyList.size(); i++)
            {
                String key = keyList.get(i);
                LdmUri mUri = uriList.get(i);

                double mMinVal = getMinValue(i, key, mUri);
                double mMaxVal = getMaxValue(i, key, mUri);
                if (i == pos) {

                    // The keyboard max is rounded to a whole number, so 99.6 becomes 100. For
                    // LdmUtils.isLCLCDSeries devices it is set again right after with the
                    // unrounded value.
                    keyboardNumericView.setMin(mMinVal);
                    keyboardNumericView.setMax(Math.round(mMaxVal));
                    if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements())) {
                    keyboardNumericView.setMax(mMaxVal);
                    }
                    // Needs a MANUAL refresh to have run. Before that originalMeasures is empty
                    // and only the raw limits are set.
                    if (!originalMeasures.isEmpty()) {
                        DisplayMeasurement dm = originalMeasures.get(i);
                        // The family and type bytes are masked with 0xFF so they compare as 0 to
                        // 255. For these combinations setMinimumDecimalValue replaces the keyboard
                        // min with one rounded to the field's display precision.
                        if (((geniDevice.getUnit_familiy() & 0xFF) == 2 && (geniDevice.getUnit_type() & 0xFF) == 7) || (geniDevice.getUnit_familiy() & 0xFF) == 39 ||
                                ((geniDevice.getUnit_familiy() & 0xFF) == 1 || (geniDevice.getUnit_familiy() & 0xFF) == 38) && ((geniDevice.getUnit_type() & 0xFF) == 10
                                        || (geniDevice.getUnit_type() & 0xFF) == 11 || (geniDevice.getUnit_type() & 0xFF) == 2)) {

                            Log.d("NumberWidget","family");
                            setMinimumDecimalValue(dm, mUri, mMinVal);
                        }
                    }
                }
                updateRangeField(i, mMinVal, mMaxVal, mUri);
                // Lets the keyboard re-check the current field text against the limits just set.
                keyboardNumericView.textFieldChanged();
            }
        } catch (IndexOutOfBoundsException ex) {
                // Reached when a list is shorter than keyList. The remaining fields keep their old
                // labels and keyboard limits.
                Log.d("Number Widget", "Exception:" + ex.getMessage());
           }
        }

	/**
	 * Returns the lower limit of field pos in the display unit. With a minUri it comes from a
	 * linked measure: either the SP limit-exceed min converted by getMinMax, or a linked value
	 * times an optional factor. Without one it comes from minValue[pos], or from the measure's own
	 * minimum when that slot is negative infinity. Only the linked paths set unit, which drives
	 * the rounding at the end.
	 */
	protected double getMinValue(int pos, String key, LdmUri uri)
	{
        double minVal = minValue[pos];
        String unit = null;

        // A linked minimum replaces minValue[pos] completely whenever the linked measure can be
        // read.
        if(minUri != null)
        {
            // For SP controller and LCLCD devices the two limit-exceed min URIs need unit-code
            // conversion; any other linked URI uses the same factor logic as the non-SP branch
            // below.
            if( LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLCLCD(gc.getCurrentMeasurements()))
            {
                if(minUri.getUri().equals(LdmUris.SP_LIMIT_EXCEED1_MIN.getUri()) || ( minUri != null && minUri.getUri().equals(LdmUris.SP_LIMIT_EXCEED2_MIN.getUri())))
                {
                    LdmUri mPresentationUnitUri = null,mBaseUnitUri = null;
                    if(minUri.getUri().equals(LdmUris.SP_LIMIT_EXCEED1_MIN.getUri()))
                    {
                        mPresentationUnitUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED1_PRESENTATION_UNIT.getUri());
                        mBaseUnitUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED1_BASE_UNIT.getUri());
                    }
                    else if(minUri.getUri().equals(LdmUris.SP_LIMIT_EXCEED2_MIN.getUri()))
                    {
                        mPresentationUnitUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED2_PRESENTATION_UNIT.getUri());
                        mBaseUnitUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED2_BASE_UNIT.getUri());
                    }
                    // getMinMax returns 0 when the limit or either unit-code measure is missing,
                    // so the field's minimum falls to 0 in that case.
                    minVal = getMinMax(minUri,mPresentationUnitUri,mBaseUnitUri);
                }
                else //when limit is linked to some different uri.
                {
                    LdmMeasure minMeasure = gc.getCurrentMeasurements().getMeasure(minUri);
                    // A linked value is used only after a MANUAL refresh has filled
                    // originalMeasures. Until then minValue[pos] stands.
                    if (minMeasure != null && !originalMeasures.isEmpty()) {

                        LdmMeasure minFactorMeasure = gc.getCurrentMeasurements().getMeasure(minFactorUri);

                        double scaledValue = minMeasure.getScaledValue();
                        if (minFactorMeasure != null) {
                            double factorValue = minFactorMeasure.getScaledValue();
                            // The factor scales the linked value. For example a linked 50 with
                            // factor 3000 gives 150000, and if the linked unit is "%" this becomes
                            // 1500, expressed in the factor measure's unit.
                            double linkedScaledVal = scaledValue * factorValue;

                            if ("%".equals(minMeasure.getUnit().getShortName())) {
                                linkedScaledVal = linkedScaledVal / 100.0d;
                            }
                            // Keeps the factor's unit name so the final roundedValue step rounds
                            // in that unit. A failed conversion, returning null, leaves minVal as
                            // it was.
                            unit = minFactorMeasure.getUnit().getShortName();
                            Double linkedVal = UnitConversion.convertValue(minFactorMeasure.getUnit(), getDisplayUnitOrNull(), linkedScaledVal);
                            if (linkedVal != null) {
                                minVal = linkedVal.doubleValue();
                            }
                        } else {
                            unit = minMeasure.getUnit().getShortName();

                            // When the restart threshold is limited by minimum speed, its lower
                            // limit sits 2 above that speed, so a minimum speed of 30 gives 32
                            // before unit conversion.
                            if (uri.getUri().equals("/Pump/Stop_at_min_speed/restart") && minUri.getUri().equals("/Inverter/MinimumSpeed")) {
                                scaledValue = scaledValue + (double) 2;
                            }
                            Double linktVal = UnitConversion.convertValue(minMeasure.getUnit(), getDisplayUnitOrNull(), scaledValue);
                            if (linktVal != null) {
                                minVal = linktVal.doubleValue();
                            }
                        }
                    }
                }
            }
            else {
                // Same linked-minimum logic as the SP branch's fallback, for all other devices.
                LdmMeasure linkedMinMeasure = gc.getCurrentMeasurements().getMeasure(minUri);
                if (linkedMinMeasure != null && !originalMeasures.isEmpty()) {

                    LdmMeasure minFactorMeasure = gc.getCurrentMeasurements().getMeasure(minFactorUri);

                    double scaledValue = linkedMinMeasure.getScaledValue();
                    if (minFactorMeasure != null) {
                        double factorValue = minFactorMeasure.getScaledValue();
                        double linkedScaledVal = scaledValue * factorValue;

                        if ("%".equals(linkedMinMeasure.getUnit().getShortName())) {
                            linkedScaledVal = linkedScaledVal / 100.0d;
                        }
                        unit = minFactorMeasure.getUnit().getShortName();
                        Double linkedVal = UnitConversion.convertValue(minFactorMeasure.getUnit(), getDisplayUnitOrNull(), linkedScaledVal);
                        if (linkedVal != null) {
                            minVal = linkedVal.doubleValue();
                        }
                    } else {
                        unit = linkedMinMeasure.getUnit().getShortName();

                        if (uri.getUri().equals("/Pump/Stop_at_min_speed/restart") && minUri.getUri().equals("/Inverter/MinimumSpeed")) {
                            scaledValue = scaledValue + (double) 2;
                        }
                        Double linktVal = UnitConversion.convertValue(linkedMinMeasure.getUnit(), getDisplayUnitOrNull(), scaledValue);
                        if (linktVal != null) {
                            minVal = linktVal.doubleValue();
                        }
                    }
                }
            }
        }
        else
        {
            // No static min was configured, so the measure's own minimum is used. When no measure
            // is found, minVal stays negative infinity and the label shows "0.00".
            if(minVal == Double.NEGATIVE_INFINITY)
            {
                LdmMeasure currentMeasure = gc.getCurrentMeasurements().getMeasureOrNoData(uri);
                if (currentMeasure != null)
                {
                    // The kp and ti fields use fixed ranges instead of the device's limits: kp
                    // from 0.1 and ti from 0. These early returns skip the unit rounding at the
                    // end.
                    if(uri.equals(LdmUris.MIXIT_HEATING_KP) || uri.equals(LdmUris.MIXIT_HEATING_SUB_KP) ||
                            uri.equals(LdmUris.MIXIT_COOLING_KP) || uri.equals(LdmUris.MIXIT_COOLING_SUB_KP)){
                            return 0.1d;
                    }
                    else if(uri.equals(LdmUris.MIXIT_COOLING_TI) || uri.equals(LdmUris.MIXIT_COOLING_SUB_TI) ||
                            uri.equals(LdmUris.MIXIT_HEATING_TI) || uri.equals(LdmUris.MIXIT_HEATING_SUB_TI)) {
                        return 0;
                    }
                    else{
                        // With a known display unit, the device minimum is converted into it.
                        // Without one, or when conversion gives null, the measure's own display
                        // measurement supplies the scaled value.
                        if(getDisplayUnitOrNull() != null)
                        {
                            Double minDouble = UnitConversion.convertValue(currentMeasure.getUnit(), getDisplayUnitOrNull(), currentMeasure.getMinScaledValue());
                            if(minDouble != null)
                            {
                                return minDouble.doubleValue();
                            }
                        }
                        return currentMeasure.getDisplayMeasurement(currentMeasure.getMinScaledValue()).scaledValue;
                    }
                }
            }
            else
                {
                    // For the LCLCD level setpoints the static min is replaced by the minimum of
                    // the selected level sensor's terminal. A null sensor list keeps the
                    // configured min.
                    if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements()) && (uri.getUri().equals(LdmUris.LCLCD_HIGH_LEVEL.getUri()) ||
                            uri.getUri().equals(LdmUris.LCLCD_START_LEVEL_P2.getUri()) || uri.getUri().equals(LdmUris.LCLCD_START_LEVEL_P1.getUri())||
                            uri.getUri().equals(LdmUris.LCLCD_STOP_LEVEL.getUri()) || uri.getUri().equals(LdmUris.LCLCD_DRY_RUN_LEVEL.getUri()))) {
                        ArrayList<AvailableLevelTerminalURI> mLevelSensorList = getLevelSensorList();
                        if (mLevelSensorList != null) {
                            int mSelectedLevelSensorPos = getSelectedItemPositionLevelSensor(mLevelSensorList, LdmUris.LCLCD_SENSOR_ID);
                            if (mSelectedLevelSensorPos == -1) {
                                // With no level sensor selected the minimum becomes 0. It is also
                                // written into minValue[pos], so it replaces the configured static
                                // limit for later calls.
                                minVal = minValue[pos] = 0;
                            } else {
                                AvailableLevelTerminalURI mSeletedLevelSensor = mLevelSensorList.get(mSelectedLevelSensorPos);
                                int mSelectedTerminalId = mSeletedLevelSensor.getTerminalId();
                                // terminal ids are offset by 2048 in the level sensor uri space
                                int mTerminalUri = mSelectedTerminalId + 2048;
                                // The terminal minimum is stored back into minValue[pos] as well,
                                // so a later call starts from it rather than from the parsed
                                // parameter.
                                minValue[pos] = minVal =  getMin(mTerminalUri);
                            }
                        }
                    }
                    // The static or terminal minimum is treated as being in the measure's unit and
                    // converted to the display unit. A failure, including a missing measure, is
                    // logged and the unconverted value is returned below.
                    LdmMeasure currentMeasure = gc.getCurrentMeasurements().getMeasureOrNoData(uri);
                    if(getDisplayUnitOrNull() != null){
                        try {
                            Double minDouble = UnitConversion.convertValue(currentMeasure.getUnit(), getDisplayUnitOrNull(), minVal);
                            if(minDouble != null)
                            {
                                return minDouble.doubleValue();
                            }
                        }catch (Exception e) {
                            Log.e("Error", e.getMessage());
                        }
                    }
                }
	    }
        // Only the linked paths set unit; the early returns above skip this rounding.
        if (null != unit)
        {
            minVal = UnitConversion.roundedValue(unit, minVal);
        }
		return minVal;
	}

    /**
     * Both fields share one display unit. A forced unit for the first key wins, otherwise the unit
     * of the first stored measurement is used, and null is returned before any refresh. An empty
     * keyList throws here.
     */
    private String getDisplayUnitOrNull(){
        LdmMeasureUnit forcedUnit = forceUnit.get(keyList.get(0));
        if(forcedUnit != null){
            return forcedUnit.getShortName();
        } else if(!originalMeasures.isEmpty()){
            return originalMeasures.get(0).getShortUnitOrNull();
        } else {
            return null;
        }
    }


    /**
     * Mirrors getMinValue for the upper limit. Differences: no speed offset, the fixed kp/ti
     * maxima are 20 and 3600, and LCLCD level setpoints use the terminal maximum from getMax.
     */
    protected double getMaxValue(int pos, String key, LdmUri uri)
    {
        double maxVal = maxValue[pos];
        String unit = null;
        // A linked maximum replaces maxValue[pos] whenever its measure can be read and a refresh
        // has filled originalMeasures.
        if(maxUri != null)
        {
            if( LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLCLCD(gc.getCurrentMeasurements()))
            {
                if(maxUri.getUri().equals(LdmUris.SP_LIMIT_EXCEED1_MAX.getUri()) || maxUri.getUri().equals(LdmUris.SP_LIMIT_EXCEED2_MAX.getUri()))
                {
                    LdmUri mPresentationUnitUri = null,mBaseUnitUri = null;
                    if(maxUri.getUri().equals(LdmUris.SP_LIMIT_EXCEED1_MAX.getUri()))
                    {
                        mPresentationUnitUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED1_PRESENTATION_UNIT.getUri());
                        mBaseUnitUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED1_BASE_UNIT.getUri());
                    }
                    else if(maxUri.getUri().equals(LdmUris.SP_LIMIT_EXCEED2_MAX.getUri()))
                    {
                        mPresentationUnitUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED2_PRESENTATION_UNIT.getUri());
                        mBaseUnitUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED2_BASE_UNIT.getUri());
                    }
                    // As with the minimum, missing unit codes or a failed conversion make
                    // getMinMax return 0 as the maximum.
                    maxVal = getMinMax(maxUri,mPresentationUnitUri,mBaseUnitUri);
                }
                else
                {
                    LdmMeasure maxMeasure = gc.getCurrentMeasurements().getMeasure(maxUri);
                    // Factor and percent handling match the minimum: a linked 80 "%" with factor
                    // 2000 gives 80 × 2000 / 100 = 1600 in the factor's unit.
                    if (maxMeasure != null && !originalMeasures.isEmpty()) {
                        LdmMeasure maxFactorMeasure = gc.getCurrentMeasurements().getMeasure(maxFactorUri);
                        double scaledValue = maxMeasure.getScaledValue();
                        if (maxFactorMeasure != null) {
                            double factorValue = maxFactorMeasure.getScaledValue();
                            double linkedScaledVal = scaledValue * factorValue;

                            if ("%".equals(maxMeasure.getUnit().getShortName())) {
                                linkedScaledVal = linkedScaledVal / 100.0d;
                            }
                            unit = maxFactorMeasure.getUnit().getShortName();
                            Double linkedVal = UnitConversion.convertValue(maxFactorMeasure.getUnit(), getDisplayUnitOrNull(), linkedScaledVal);
                            if (linkedVal != null) {
                                maxVal = linkedVal.doubleValue();
                            }
                        } else {
                            unit = maxMeasure.getUnit().getShortName();
                            Double linktVal = UnitConversion.convertValue(maxMeasure.getUnit(), getDisplayUnitOrNull(), scaledValue);
                            if (linktVal != null) {
                                maxVal = linktVal.doubleValue();
                            }
                        }
                    }
                }
            }else {
                LdmMeasure maxMeasure = gc.getCurrentMeasurements().getMeasure(maxUri);
                if (maxMeasure != null && !originalMeasures.isEmpty()) {
                    LdmMeasure maxFactorMeasure = gc.getCurrentMeasurements().getMeasure(maxFactorUri);
                    double scaledValue = maxMeasure.getScaledValue();
                    if (maxFactorMeasure != null) {
                        double factorValue = maxFactorMeasure.getScaledValue();
                        double linkedScaledVal = scaledValue * factorValue;

                        if ("%".equals(maxMeasure.getUnit().getShortName())) {
                            linkedScaledVal = linkedScaledVal / 100.0d;
                        }
                        unit = maxFactorMeasure.getUnit().getShortName();
                        Double linkedVal = UnitConversion.convertValue(maxFactorMeasure.getUnit(), getDisplayUnitOrNull(), linkedScaledVal);
                        if (linkedVal != null) {
                            maxVal = linkedVal.doubleValue();
                        }
                    } else {
                        unit = maxMeasure.getUnit().getShortName();
                        Double linktVal = UnitConversion.convertValue(maxMeasure.getUnit(), getDisplayUnitOrNull(), scaledValue);
                        if (linktVal != null) {
                            maxVal = linktVal.doubleValue();
                        }
                    }
                }
            }
        }
        else
        {
            // Positive infinity means no static max, so the measure's own maximum is used. When no
            // measure is found the label shows "0.00".
            if(maxVal == Double.POSITIVE_INFINITY)
            {

                LdmMeasure currentMeasure = gc.getCurrentMeasurements().getMeasureOrNoData(uri);
                if (currentMeasure != null)
                {
                    // Fixed kp/ti upper limits, returned before the unit rounding step.
                    if(uri.equals(LdmUris.MIXIT_HEATING_KP) || uri.equals(LdmUris.MIXIT_HEATING_SUB_KP) ||
                            uri.equals(LdmUris.MIXIT_COOLING_KP) || uri.equals(LdmUris.MIXIT_COOLING_SUB_KP)){
                        return 20;
                    }
                    else if(uri.equals(LdmUris.MIXIT_COOLING_TI) || uri.equals(LdmUris.MIXIT_COOLING_SUB_TI) ||
                            uri.equals(LdmUris.MIXIT_HEATING_TI) || uri.equals(LdmUris.MIXIT_HEATING_SUB_TI)) {
                        return 3600;
                    }
                    else{
                        if(getDisplayUnitOrNull() != null)
                        {
                            Double maxDouble = UnitConversion.convertValue(currentMeasure.getUnit(), getDisplayUnitOrNull(), currentMeasure.getMaxScaledValue());
                            if(maxDouble != null)
                            {
                                return maxDouble.doubleValue();
                            }
                        }
                        return currentMeasure.getDisplayMeasurement(currentMeasure.getMaxScaledValue()).scaledValue;
                    }
                }
            }
            else
            {
                // The level setpoint maximum follows the selected level sensor's terminal. With no
                // sensor selected it is 0, and in both cases it is cached in maxValue[pos].
                if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements()) && (uri.getUri().equals(LdmUris.LCLCD_HIGH_LEVEL.getUri()) ||
                        uri.getUri().equals(LdmUris.LCLCD_START_LEVEL_P2.getUri()) || uri.getUri().equals(LdmUris.LCLCD_START_LEVEL_P1.getUri())||
                        uri.getUri().equals(LdmUris.LCLCD_STOP_LEVEL.getUri()) || uri.getUri().equals(LdmUris.LCLCD_DRY_RUN_LEVEL.getUri()))) {
                    ArrayList<AvailableLevelTerminalURI> mLevelSensorList = getLevelSensorList();
                    if (mLevelSensorList != null) {
                        int mSelectedLevelSensorPos = getSelectedItemPositionLevelSensor(mLevelSensorList, LdmUris.LCLCD_SENSOR_ID);
                        if (mSelectedLevelSensorPos == -1) {
                            maxVal = maxValue[pos] = 0;
                        } else {
                            AvailableLevelTerminalURI mSeletedLevelSensor = mLevelSensorList.get(mSelectedLevelSensorPos);
                            int mSelectedTerminalId = mSeletedLevelSensor.getTerminalId();
                            // terminal ids are offset by 2048 in the level sensor uri space
                            int mTerminalUri = mSelectedTerminalId + 2048;
                            maxVal = maxValue[pos] = getMax(mTerminalUri);
                        }
                    }
                }
                // The static or terminal maximum is converted from the measure's unit to the
                // display unit. Errors are logged and the unconverted value is used.
                LdmMeasure currentMeasure = gc.getCurrentMeasurements().getMeasureOrNoData(uri);
                if(getDisplayUnitOrNull() != null){
                    try {
                        Double maxDouble = UnitConversion.convertValue(currentMeasure.getUnit(), getDisplayUnitOrNull(), maxVal);
                        if(maxDouble != null)
                        {
                            return maxDouble.doubleValue();
                        }
                    }catch (Exception e) {
                        Log.e("Error", e.getMessage());
                    }
                }
            }
        }
        // Rounds in the unit of the linked or factor measure; this applies only to the linked
        // paths.
        if (unit != null) {
            maxVal = UnitConversion.roundedValue(unit,maxVal);
        }
        return maxVal;

    }





    /**
     * Writes the min and max labels for field pos. Finite limits are formatted with the field's
     * precision when a stored measurement exists and with DecimalFormat defaults otherwise.
     * Infinite or NaN limits show "0.00", which the send path then parses as a limit of 0.
     */
    private void updateRangeField(int pos, double minRange, double maxRange, LdmUri uri)
    {
        if(pos < minViewList.size())
        {
            // One formatter is shared by both labels, so the fraction digits set for the min label
            // carry over to the max label.
            DecimalFormat format = new DecimalFormat();

            //min Range
            TextView minRangeTextView = minViewList.get(pos);
            // NaN can come from unit conversion. It is caught here, as is negative infinity from
            // an unset limit.
            if(minRange != Double.NEGATIVE_INFINITY && !Double.isNaN(minRange))
            {
                if(pos < originalMeasures.size())
                {
                    DisplayMeasurement dm = originalMeasures.get(pos);
                    format.setMinimumFractionDigits(dm.getMaximumFractionDigits());
                    format.setMaximumFractionDigits(dm.getMaximumFractionDigits());
                    setStopFunctionValue(minRangeTextView, minRange, dm, format,uri);
                }
                else
                {
                    minRangeTextView.setText(format.format(minRange));
                }
            }
            else
            {
                // A missing min becomes the text "0.00", and fillRequestWithNumberContents reads
                // that back as a lower limit of 0.
                minRangeTextView.setText("0.00");
            }

            //max Range
            TextView maxRangeTextView = maxViewList.get(pos);
            // A missing max also shows "0.00"; the send path then reads it as an upper limit of 0.
            if(maxRange != Double.POSITIVE_INFINITY && !Double.isNaN(maxRange))
            {
                try {
                    if(geniDevice != null)
                    {
                        // For this family and type, a field whose model node is speed_max_hi takes
                        // its max label from the raw value of the SQFLEX_SPEED_MAXREAD measure: 8
                        // shows 3600 and 7 shows 3000, and any other raw value leaves the label
                        // unchanged. A missing measure or model node also leaves it unchanged.
                        if ((geniDevice.getUnit_familiy() & 0xFF) == 33 && (geniDevice.getUnit_type() & 0xFF) == 1 && uri != null) {
                            LdmMeasure maxReadMeasure = gc.getCurrentMeasurements().getMeasureOrNoData(LdmUris.SQFLEX_SPEED_MAXREAD);
                            LdmMeasure linkedMeasure = gc.getCurrentMeasurements().getMeasure(uri);
                            if (linkedMeasure != null && linkedMeasure.getModelNode() != null) {
                                if (linkedMeasure.getModelNode().getName().equals("speed_max_hi")) {
                                    double readMaxValue = maxReadMeasure.getRawValue();
                                    // A missing read-max measure throws NoDataAvailableException,
                                    // and the catch below falls back to the computed maxRange.
                                    if (readMaxValue == 8) {
                                        maxRangeTextView.setText(format.format(3600));
                                    } else if (readMaxValue == 7) {
                                        maxRangeTextView.setText(format.format(3000));
                                    }
                                } else {
                                    maxRangeTextView.setText(format.format(maxRange));
                                }
                            }
                        } else {
                            // The other devices use the same precision-aware formatting as the min
                            // label.
                            if (pos < originalMeasures.size()) {
                                DisplayMeasurement dm = originalMeasures.get(pos);
                                format.setMinimumFractionDigits(dm.getMaximumFractionDigits());
                                format.setMaximumFractionDigits(dm.getMaximumFractionDigits());
                                setStopFunctionValue(maxRangeTextView, maxRange, dm, format,uri);
                            } else {
                                maxRangeTextView.setText(format.format(maxRange));
                            }
                        }
                    } else {
                            maxRangeTextView.setText(format.format(maxRange));
                        }
                } catch (NoDataAvailableException ex){
                    maxRangeTextView.setText(format.format(maxRange));
                }
            }
            else
            {
                maxRangeTextView.setText("0.00");
            }
        }
    }



    /**
     * Starts from an empty request set; fillRequestWithNumberContents fills it and decides whether
     * and how it is sent.
     */
    protected void sendNewValues()
    {
        LdmRequestSet req = new LdmRequestSet();
        

        fillRequestWithNumberContents(req);
    }

    /**
     * For each field: the entry is checked against the limits shown in its labels, converted to
     * the device's unit and added to req, or written separately when the value is a
     * GeniClass10Value. Any out-of-range entry, an outside-click dismissal or an exception stops
     * the whole send. Only a full pass ends in sendRequestSetThenFinish.
     */
    protected void fillRequestWithNumberContents(LdmRequestSet req){
        try
        {            
            final int numValues = uriList.size();            
            for(int i = 0;i < numValues;i++)
            {
                LdmUri readUri = uriList.get(i);
                // The write target can differ from the URI the limits were read from.
                LdmUri uri = (writeUri != null ? writeUri : readUri);

                // Reads the raw keyboard text; it is parsed below, after the limits are known.
                String data = numbersViewValueViews.get(i).getText().toString();
                double min, max;

                try
                {
                    min = 0.0f;
                    max = 0.0f;
                    // Parses the label text in the device's configured locale, the same text the
                    // user sees. Unparseable label text falls back to the computed limit.
                    NumberFormat format = NumberFormat.getNumberInstance(context.getResources().getConfiguration().locale);
                    try
                    {
                        min = format.parse(minViewList.get(i).getText().toString()).floatValue();
                    }
                    catch (ParseException e)
                    {
                        // A label that cannot be parsed means the limit is computed again from the
                        // field's read URI.
                        min = getMinValue(i, keyList.get(i), readUri);
                    }

                    try
                    {
                        // Like the min label, a max label that cannot be parsed falls back to
                        // getMaxValue.
                        max = format.parse(maxViewList.get(i).getText().toString()).floatValue();
                    }
                    catch (ParseException pe){
                        //exception
                        max = getMaxValue(i, keyList.get(i), readUri);
                    }
                    catch (Exception e)
                    {
                        Log.e("Exception","exception");
                    }
                }
                catch (Exception e)
                {
                    min = 0.0f;
                    max = 0.0f;
                    Log.e("Exception","exception");
                }
                // Default-locale formatter, used both to parse the entered text and, further down,
                // for snapping to the maximum.
                DecimalFormat format = new DecimalFormat();
                // Unparseable input resets this field to "0.00".
                double d = parseDecimalValue(data.trim(), format);

                if(Double.isNaN(d)){
                    numbersViewValueViews.get(i).setText("0.00");
                }


                // An in-range check with limits 0 and 100 rejects 150. The error toast is shown
                // and the method returns, so none of the fields are sent.
                if( (d < min || d > max) && !Double.isNaN(d)){
                    Toast.makeText(R10kHomeScreen.getInstance(),R10kHomeScreen.getInstance().getString(R.string.lclcd_number_error),Toast.LENGTH_LONG).show();
                    // The outside-click flag is cleared on this path too, so it cannot leak into
                    // the next OK.
                    if(R10KApplication.isKeyBoardOutsideClick){
                        R10KApplication.isKeyBoardOutsideClick = false;
                       return ;
                    }
                    return;
                }

                // When the keyboard was dismissed by tapping outside, the flag is consumed and the
                // send stops here: this field and the ones after it are not written.
                if(R10KApplication.isKeyBoardOutsideClick){
                    R10KApplication.isKeyBoardOutsideClick = false;
                    return ;
                }

                // Snaps to the exact maximum. With a forced unit, if the text of textView (the
                // last field), normalised, equals the rounded maxScaledValue, the exact maximum is
                // sent instead. For a maximum of 99.6, typing "100" sends "99.6", using the
                // locale's decimal separator.
                if(textView != null && maxScaledValue != null) {
                    String mValue = textView.getTextView().getText().toString();
                    if (!mValue.isEmpty()) {
                        double mEnteredVal = parseDecimalValue(mValue.trim(), format);

                        if (!Double.isNaN(mEnteredVal)) {
                            // Strips leading zeros unless the text is all zeros, then strips a
                            // trailing separator and zeros, so "0100.0" becomes "100" and "0"
                            // stays "0".
                            mValue = mValue.replaceFirst("^0+(?!$)","").replaceAll("\\.0*$", "");
                            if(mValue.equals(String.valueOf(Math.round(maxScaledValue)))){
                                data = String.valueOf(maxScaledValue).replace('.', new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator());
                            }
                        }

                    }
                }
                // Parsed with a default-locale DecimalFormat; a null parse result would throw into
                // the outer catch.
                double number = Objects.requireNonNull(new DecimalFormat().parse(data)).doubleValue();

                DisplayMeasurement targetDm = null;
                // A field with no stored measurement is written unconverted in the else branch
                // below.
                if(i < originalMeasures.size())
                {
                    targetDm = originalMeasures.get(i);
                }

                if(targetDm != null)
                {
                    String newUnit = targetDm.getShortUnitOrNull();
                    // Converts from the field's display unit via valuePumpUnit. The URI-specific
                    // rules below override this result.
                    double updatedNumber = valuePumpUnit(uri, number, newUnit);
                    // This field is shown in days and stored in seconds: 2 days become 2 × 24 × 60
                    // × 60 = 172800.
                    if(uri.getUri().equals("/lclcd/automatic_testrun_conf_obj/days_without_activity")){
                        number = number * 24 * 60 * 60;
                        updatedNumber = number;
                    }
                    // These times are shown in minutes and stored in seconds, so 5 becomes 300.
                    if(uri.getUri().equals("/gep40/runtime_alternation_config_obj/max_running_time") ||
                            uri.getUri().equals("/gep40/runtime_alternation_config_obj/cooldown_time") ||
                            uri.getUri().equals("/lclcd/auto_reset_dry_run_config_obj/initial_time_between_resets") ||
                            uri.getUri().equals("/lclcd/auto_reset_no_flow_config_obj/initial_time_between_resets")
                    ){
                        number = number * 60;
                        updatedNumber = number;
                    }

                    // For the SP limit fields, the entry is in the presentation unit and is
                    // converted back into the base unit read from the device, the reverse of what
                    // getMinMax shows. If either unit-code measure is missing, updatedNumber is
                    // left as it was.
                    if(LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
                        LdmUri mPresentationUnitUri = null, mBaseUnitUri = null;
                        if (minUri != null && minUri.getUri().equals(LdmUris.SP_LIMIT_EXCEED1_MIN.getUri()) || (minUri != null && minUri.getUri().equals(LdmUris.SP_LIMIT_EXCEED2_MIN.getUri()))) {
                            if (this.minUri.getUri().equals(LdmUris.SP_LIMIT_EXCEED1_MIN.getUri())) {
                                mPresentationUnitUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED1_PRESENTATION_UNIT.getUri());
                                mBaseUnitUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED1_BASE_UNIT.getUri());
                            } else if (this.minUri.getUri().equals(LdmUris.SP_LIMIT_EXCEED2_MIN.getUri())) {
                                mPresentationUnitUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED2_PRESENTATION_UNIT.getUri());
                                mBaseUnitUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED2_BASE_UNIT.getUri());
                            }

                            LdmMeasure spPresentationMeasure = gc.getCurrentMeasurements().getMeasure(mPresentationUnitUri);
                            LdmMeasure spBaseUnitMeasure = gc.getCurrentMeasurements().getMeasure(mBaseUnitUri);

                            if (spPresentationMeasure != null && spBaseUnitMeasure != null) {
                                // The scaled values of the unit-code measures are cast to int and
                                // mapped to unit names before conversion.
                                String presentationUnit = UnitConversion.getLCLCDSPUnits((int) spPresentationMeasure.getScaledValue());
                                String basemUnit = UnitConversion.getLCLCDSPUnits((int) spBaseUnitMeasure.getScaledValue());

                                try {
                                    // The converted value is rounded with the presentation unit's
                                    // fraction digits and narrowed to float. A conversion error is
                                    // logged and keeps the earlier updatedNumber.
                                    updatedNumber = (float) UnitConversion.roundedLcLcdDisplayMeasure(UnitConversion.convertValue(presentationUnit, basemUnit, number), presentationUnit, UnitConversion.getFractionDigit(presentationUnit)).scaledValue;
                                } catch (Exception e) {
                                    Log.e("Error", e.getMessage());
                                }
                            }
                        }
                    }
                    if(gc.getCurrentMeasurements().getValue(uri) instanceof  GeniClass10Value)
                    {
                        if(uri.getUri().equals("/mixit/mixing_loop_valve_control_configuration_obj/limited_capacity"))
                        {
                            float val = getValue(updatedNumber, uri);
                            // The limited capacity is written first, and only when that write's
                            // response callback runs is the same value written to the cooling
                            // valve capacity. The return skips the remaining fields and the final
                            // send.
                            setClass10Value(uri,val,true, isSetClassResponseReceived ->
                                    setClass10Value(LdmUris.MIXIT_COOLING_VALVE_CAPACITY, val, false, null));
                            return;
                        }
                        else
                            {
                                // getValue converts flow fields from m3/h to m3/s before the
                                // write.
                                float val = getValue(updatedNumber, uri);
                                LdmUri finalUri = uri;
                                // Each write is posted 100 ms later on the main looper while the
                                // loop carries on. On the last field, req is sent without
                                // finishing when there was more than one field, and the method
                                // returns, so sendRequestSetThenFinish is skipped.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(() -> setClass10Value(finalUri, val), 100);
                                if (i == numValues - 1) {
                                    if (i > 0) {
                                        gc.sendRequestSet(req, null);
                                    }
                                    return;
                                }
                            }
                    }

                    // The over-voltage detection time is written together with the under-voltage
                    // detection time, both set to the same value. The return skips the remaining
                    // fields and the normal send.
                    if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements()) && uri != null && uri.getUri().equals(LdmUris.OVER_VOLTAGE_CONFIG_DETECTION_TIME.getUri())) {
                        initVoltageDetectionUriList();
                        writeVoltageDetectionValue((float)number);
                        return;
                    }

                    // Normal case: the converted value is added to the request that is sent at the
                    // end.
                    req.setScaled(uri, updatedNumber);
                } else {
                    // Without a stored measurement, GeniClass10Value targets are still written
                    // with a 100 ms delay, but the value is unconverted.
                    if(gc.getCurrentMeasurements().getValue(uri) instanceof  GeniClass10Value)
                    {
                        float val = (float)number;
                        LdmUri finalUri1 = uri;
                        Handler handler=new Handler(Looper.getMainLooper());
                        handler.postDelayed(()-> setClass10Value(finalUri1,val), 100);
                        // Only the last field returns here. Earlier fields fall through and are
                        // also added to req, unconverted.
                        if(i==(numValues-1)){
                            return;
                        }
                    }
                    req.setScaled(uri, number);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as text that cannot be parsed, is logged and the error toast
            // shown. The return means nothing queued in req is sent.
            Log.e(NumbersWidget.class.getSimpleName(), e.getMessage(), e);
            Toast.makeText(R10kHomeScreen.getInstance(),R10kHomeScreen.getInstance().getString(R.string.lclcd_number_error),Toast.LENGTH_LONG).show();
            return;
        }

        // Reached only when every field passed; the request is sent and the widget finishes.
        gc.sendRequestSetThenFinish(req);
    }

    /**
     * On devices where LdmUtils.isMixit is true, the listed flow URIs are converted from m3/h to
     * m3/s, for example 3.6 to 0.001. All other values pass through unchanged. The result is
     * narrowed to float for setClass10Value.
     */
    public float getValue(double value, LdmUri uri)
    {
        if(LdmUtils.isMixit(gc.getCurrentMeasurements()))
        {
            if(uri.getUri().equals(LdmUris.MIXIT_FLOW_DUTYPOINT.getUri()) ||LdmUris.MIXIT_PRIMARY_FLOW_LIMIT.getUri().equalsIgnoreCase(uri.getUri()) || LdmUris.MIXIT_COOLING_PRIMARY_FLOW_LIMIT.getUri().equalsIgnoreCase(uri.getUri())
                    || uri.getUri().equals(LdmUris.MIXIT_FLOW.getUri()) || uri.getUri().equals(LdmUris.MIXIT_COOLING_FLOW.getUri())
                    || uri.getUri().equals(LdmUris.MIXIT_COOLING_FLOW_DUTYPOINT.getUri()))
            {
                value =  UnitConversion.convertValue(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h),R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), value);
            }
        }
        return (float) value;
    }


    /**
     * Only MANUAL refreshes update the fields, so periodic updates do not overwrite what the user
     * is typing. Each field's measurement is adjusted for device, unit and URI, then stored in
     * originalMeasures, registered with the keyboard and shown. Finally field 0 gets focus.
     */
    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk)
    {
        if(rk == RefreshKind.MANUAL)
        {
            final int numValues = uriList.size();
            // Rebuilt from scratch, so the indexes match this refresh only.
            originalMeasures.clear();

            // Bounded by the created views as well, so a refresh that arrives before
            // showAsRootWidget changes nothing.
            for(int i = 0;i < numValues && i < numbersViewValueViews.size();i++)
            {
                LdmUri uri = uriList.get(i);
                LdmMeasure lm = measurements.getMeasureOrNoData(uri);

                TextView distanceText = numbersViewValueViews.get(i);
                // A measure with an empty string value stops the refresh. Later fields stay
                // unfilled and originalMeasures stays partial, and only field 0 is focused.
                if(lm!= null && TextUtils.isEmpty(lm.getStringValue())) {
                    setKeyboardFocus(0);
                    return;
                }


               if(lm != null)
               {
                   DisplayMeasurement dm = lm.getDisplayMeasurement();

                   if (geniDevice != null)
                   {
                       String geniVarName = lm.getModelNode().getName();
                       if ((geniDevice.getUnit_familiy() & 0xFF) == 33 && (geniDevice.getUnit_type() & 0xFF) == 1 && "volume_offset_hi".equals(geniVarName)) {
                           dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, 0);   //we dont want min value in float if 0.00 is value.
                       }
                       // For this family and type, flow values arrive in m3/s and are shown in
                       // m3/h with one decimal, so 0.001 shows as 3.6. getValue reverses this when
                       // writing.
                       if ((geniDevice.getUnit_familiy() & 0xFF) == 47 && (geniDevice.getUnit_type() & 0xFF) == 2) {
                           double val;
                           String flowUri = LdmUris.MIXIT_FLOW_DUTYPOINT.getUri();
                           String coolingFlowUri = LdmUris.MIXIT_COOLING_FLOW_DUTYPOINT.getUri();
                           String flowValueUri = LdmUris.MIXIT_FLOW.getUri();
                           String coolingFlowValueUri = LdmUris.MIXIT_COOLING_FLOW.getUri();
                           String primaryFlowLimitUri = LdmUris.MIXIT_PRIMARY_FLOW_LIMIT.getUri();
                           String secondaryFlowLimitUri = LdmUris.MIXIT_COOLING_PRIMARY_FLOW_LIMIT.getUri();
                           {
                               if (uri != null && (uri.getUri().equalsIgnoreCase(flowValueUri)
                                       || uri.getUri().equalsIgnoreCase(coolingFlowValueUri) || uri.getUri().equalsIgnoreCase(primaryFlowLimitUri)
                                       || uri.getUri().equalsIgnoreCase(secondaryFlowLimitUri) ||  uri.getUri().equalsIgnoreCase(flowUri)
                                       || uri.getUri().equalsIgnoreCase(coolingFlowUri)))
                               {
                                   val = UnitConversion.convertValue(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s),R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h), dm.scaledValue);
                                   dm = new DisplayMeasurement(dm.displayUnit(), val, 1); //we want min value in float if 0.00 is value.
                               }
                           }
                       }
                       // For these family and type pairs, the SP limit and hysteresis values are
                       // converted from the base unit to the presentation unit read from the
                       // device. The result is shown with two decimals.
                       if ((geniDevice.getUnit_familiy() & 0xFF) == 46 && ((geniDevice.getUnit_type() & 0xFF) == 1 || (geniDevice.getUnit_type() & 0xFF) == 2) ||
                               (geniDevice.getUnit_familiy() & 0xFF) == 48 && ((geniDevice.getUnit_type() & 0xFF) == 1 || (geniDevice.getUnit_type() & 0xFF) == 2)) {

                           if (uri != null && (uri.getUri().equalsIgnoreCase("/sp/limit_exceeded_1_conf_obj/limit") || uri.getUri().equalsIgnoreCase("/sp/limit_exceeded_1_conf_obj/hysteresis"))) {
                               LdmUri presentationUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED1_PRESENTATION_UNIT.getUri());
                               LdmUri baseUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED1_BASE_UNIT.getUri());
                               LdmMeasure mPresentationMeasure = gc.getCurrentMeasurements().getMeasure(presentationUri);
                               LdmMeasure mBaseMeasure = gc.getCurrentMeasurements().getMeasure(baseUri);
                               // Unit codes are the int-cast scaled values of the two unit
                               // measures. The conversion is wrapped so that a failure keeps the
                               // unconverted dm.
                               String presentationValue = UnitConversion.getLCLCDSPUnits((int) mPresentationMeasure.getScaledValue());
                               String baseValue = UnitConversion.getLCLCDSPUnits((int) mBaseMeasure.getScaledValue());
                               try {
                                   dm = UnitConversion.roundedLcLcdDisplayMeasure(UnitConversion.convertValue(baseValue, presentationValue, dm.scaledValue), presentationValue, UnitConversion.getFractionDigit(presentationValue));
                                   dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, 2);
                               } catch (Exception e) {
                                   Log.e("Error", e.getMessage());
                               }
                           } else if (uri != null && (uri.getUri().equalsIgnoreCase("/sp/limit_exceeded_2_conf_obj/limit") || uri.getUri().equalsIgnoreCase("/sp/limit_exceeded_2_conf_obj/hysteresis"))) {
                               LdmUri presentationUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED2_PRESENTATION_UNIT.getUri());
                               LdmUri baseUri = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED2_BASE_UNIT.getUri());
                               LdmMeasure mPresentationMeasure = gc.getCurrentMeasurements().getMeasure(presentationUri);
                               LdmMeasure mBaseMeasure = gc.getCurrentMeasurements().getMeasure(baseUri);
                               String presentationValue = UnitConversion.getLCLCDSPUnits((int) mPresentationMeasure.getScaledValue());
                               String baseValue = UnitConversion.getLCLCDSPUnits((int) mBaseMeasure.getScaledValue());
                               try {
                                   dm = UnitConversion.roundedLcLcdDisplayMeasure(UnitConversion.convertValue(baseValue, presentationValue, dm.scaledValue), presentationValue, UnitConversion.getFractionDigit(presentationValue));
                                   dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, 2);
                               } catch (Exception e) {
                                   Log.e("Error", Objects.requireNonNull(e.getMessage()));
                               }
                           }
                       }
                   }

                   // A forced unit for the first key applies to every field. maxScaledValue is
                   // overwritten for each field, so the last one converted decides the snap value
                   // in the send path.
                   LdmMeasureUnit requiredUnit = forceUnit.get(keyList.get(0));
                   if(requiredUnit != null && !(lm instanceof  GeniMeasureNoData))
                   {
                       this.maxScaledValue = UnitConversion.convertValue(lm.getUnit(), requiredUnit.getShortName(), lm.getMaxScaledValue());
                       Double dmDouble = UnitConversion.convertValue(lm.getUnit(),  requiredUnit.getShortName(), lm.getScaledValue());
                       // The tank volume keeps one decimal in the forced unit. Other fields use
                       // zero, and a null conversion keeps the earlier dm.
                       if(uri != null && uri.getUri().equalsIgnoreCase("/Pump/LowFlowStop/lfs_tank_volume")) {
                           dm = UnitConversion.makeDisplayMeasurementUnconverted(requiredUnit, dmDouble, 1);
                       } else  if(dmDouble != null) {
                           dm = UnitConversion.makeDisplayMeasurementUnconverted(requiredUnit, dmDouble, 0);
                       }
                   }

                   // Pipe filling timeout and ramp are shown as whole numbers.
                   if(uri != null && (uri.getUri().equalsIgnoreCase("/Pump/PipeFilling/Timeout") || uri.getUri().equalsIgnoreCase("/Pump/PipeFilling/Ramp")))
                   {
                       dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, 0);
                   }

                   // Speed fields are shown as whole numbers, matching the integer handling in
                   // valueNotificationForField.
                   if(uri != null && (uri.getUri().equalsIgnoreCase("/Inverter/MinimumSpeed") || uri.getUri().equalsIgnoreCase("/Pump/Stop_at_min_speed/restart") ||
                                    uri.getUri().equalsIgnoreCase("/Inverter/MaximumSpeed")))
                     {
                                dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, 0);
                     }
                     // Must run before storing. It can replace dm with a day or minute value, and
                     // the replacement is what gets stored and shown.
                     dm = valueNotificationForField(i, lm, dm);

                   originalMeasures.add(dm);

                   setFormattedText(distanceText, dm.displayValue());
               }
               else
               {
                   // A missing measure clears the field in the keyboard, and no entry is added to
                   // originalMeasures for it.
                   keyboardNumericView.originalMeasure(distanceText,"", true);
               }
            }

            //onto the first field with keyboard input
            setKeyboardFocus(0);
        }
    }


    /**
     * Registers field i's measurement with the keyboard and sets its unit label. The flag passed
     * is true for the speed and pipe-filling fields, false for the listed limit fields, and the
     * measure's isIntegerOnly otherwise. Duration fields return a new dm in days or minutes, and
     * the caller shows that.
     */
    protected DisplayMeasurement valueNotificationForField(int i, LdmMeasure lm, DisplayMeasurement dm)
    {
        LdmUri uri = uriList.get(i);
        switch (uri.getUri())
        {

            case "/Pump/Stop_at_min_speed/restart":
            case "/Inverter/MinimumSpeed":
            case "/Inverter/MaximumSpeed":
                keyboardNumericView.originalMeasure(numbersViewValueViews.get(i), dm, true);
                break;
            case "/Pump/PipeFilling/Ramp":
            case "/Pump/PipeFilling/Timeout": {
                keyboardNumericView.originalMeasure(numbersViewValueViews.get(i), dm, true);
                break;
            }
            // The keyboard gets the measurement in seconds, while the display is converted to
            // whole days with any remainder rounded up.
            case "/lclcd/automatic_testrun_conf_obj/days_without_activity": {
                keyboardNumericView.originalMeasure(numbersViewValueViews.get(i), dm, true);
                double scaledValue = dm.scaledValue;
                int hour = 0;
                // For 90000 s: hour = 25, minutes = 0, days = 1, minute = 0. Since 25 % 24 ≠ 0,
                // days becomes 2. For 86400 s the result is exactly 1, and 3600 s gives hour 0 and
                // minutes 60, which also ends as 1 day.
                if (scaledValue > 3600) {
                    hour = (int) Math.floor(scaledValue / 3600);
                }
                int minutes = (int) Math.floor((scaledValue - (hour * 3600)) / 60);
                int days = (int) Math.floor(hour / 24);
                int minute = (int) (scaledValue % 60);
                if (((hour % 24) != 0) || (minutes != 0) || (minute != 0)) {
                    days = days + 1;
                }
                String mShortDayString = mapUnitString(context, "day");
                dm = new DisplayMeasurement(mShortDayString, days, 0);
                break;
            }
            // These fields hold seconds and are shown as whole minutes, rounding up.
            case "/gep40/runtime_alternation_config_obj/max_running_time":
            case "/gep40/runtime_alternation_config_obj/cooldown_time":
            case "/lclcd/auto_reset_no_flow_config_obj/initial_time_between_resets":
            case "/lclcd/auto_reset_dry_run_config_obj/initial_time_between_resets": {
                keyboardNumericView.originalMeasure(numbersViewValueViews.get(i), dm, true);
                double scaledValue = dm.scaledValue;
                int minutes = 0;
                // For 150 s, minutes = 2 and second = 30, so 3 is shown; 120 s shows 2, and 30 s
                // shows 1.
                if (scaledValue >= 60) {
                    minutes = (int) Math.floor(scaledValue / 60);
                }
                int second = (int) (scaledValue % 60);
                if (second != 0) {
                    minutes = minutes + 1;
                }
                String mShortMinString = mapUnitString(context, "min");
                dm = new DisplayMeasurement(mShortMinString, minutes, 0);
                break;
            }
            // These fields use false, so the keyboard accepts decimal input for them.
            case "/mixit/mixing_loop_control_user_config_obj/thermal_power_limit":
            case "/mixit/mixing_loop_control_user_config_obj/return_temperature_limit":
            case "/sp/limit_exceeded_1_conf_obj/limit":
            case "/sp/limit_exceeded_1_conf_obj/hysteresis":
            case "/sp/limit_exceeded_2_conf_obj/limit":
            case "/sp/limit_exceeded_2_conf_obj/hysteresis":
                keyboardNumericView.originalMeasure(numbersViewValueViews.get(i), dm, false);
                break;
            // Other fields follow the measure's own isIntegerOnly setting.
            default:
                keyboardNumericView.originalMeasure(numbersViewValueViews.get(i), dm, lm.isIntegerOnly());
                break;
        }

        //unit localization
        if (i < unitViewList.size()) {
            // The label unit is the forced unit if one exists, then the configured unit string for
            // the key, and otherwise dm's unit. It is localised through mapUnitString.
            TextView unitTextView = unitViewList.get(i);
            String metricUnit = dm.displayUnit();

            LdmMeasureUnit requiredUnit = forceUnit.get(keyList.get(0));
            if (requiredUnit != null) {
                metricUnit = requiredUnit.getShortName();
            }


            String unitString = unitStrings.get(keyList.get(i));
            if (unitString == null) {
                unitString = metricUnit;
            }

            unitString = mapUnitString(unitTextView.getContext(), unitString);
            // With two fields each label carries the field name, for example "Min (bar)"; a single
            // field shows just the unit.
            if (unitViewList.size() > 1) {
                String labelString = mapStringKeyToString(unitTextView.getContext(), widgetName2Key(keyList.get(i)));
                unitTextView.setText(labelString + " (" + unitString + ")");
            } else {
                unitTextView.setText(unitString);
            }
        }
        return dm;
    }


    /**
     * Adds the linked limit, factor and write URIs to the polled group, together with the
     * device-specific URIs, so they have values when limits are computed and writes are built.
     */
    @Override
    public void addUrisForListView(LdmValueGroup group)
    {
        super.addUrisForListView(group);

        group.addChild(minUri);
        group.addChild(maxUri);
        group.addChild(minFactorUri);
        group.addChild(maxFactorUri);
        group.addChild(writeUri);
        // The limit-exceed objects, their presentation and base unit codes and the sensor states
        // feed getMinMax and the SP conversions.
        if( LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLCLCD(gc.getCurrentMeasurements()))
        {
            group.addChild(LdmUris.SP_LIMIT_EXCEED1);
            group.addChild(LdmUris.SP_LIMIT_EXCEED2);

            group.addChild(LdmUris.SP_LIMIT_EXCEED1_PRESENTATION_UNIT);
            group.addChild(LdmUris.SP_LIMIT_EXCEED2_PRESENTATION_UNIT);
            group.addChild(LdmUris.SP_LIMIT_EXCEED1_BASE_UNIT);
            group.addChild(LdmUris.SP_LIMIT_EXCEED2_BASE_UNIT);


            group.addChild(LdmUris.SP_LIMIT_EXCEED1_SENSOR_STATE);
            group.addChild(LdmUris.SP_LIMIT_EXCEED2_SENSOR_STATE);
        }

        // Both voltage detection times are needed by writeVoltageDetectionValue.
        if(LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements())){
            group.addChild(LdmUris.UNDER_VOLTAGE_CONFIG_DETECTION_TIME);
            group.addChild(LdmUris.OVER_VOLTAGE_CONFIG_DETECTION_TIME);
        }

        // All kp/ti time URIs are fetched whichever pair configureForMixitTemperatureController
        // chose.
        if(LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            group.addChild(LdmUris.MIXIT_COOLING_SUB_TI);
            group.addChild(LdmUris.MIXIT_HEATING_SUB_TI);
            group.addChild(LdmUris.MIXIT_COOLING_TI);
            group.addChild(LdmUris.MIXIT_HEATING_TI);
        }

    }

    /**
     * Handles the range parameters and passes any other parameter to the base class. "min"/"max"
     * and "min1"/"max1" set both slots, and "min2"/"max2" only slot 1, so a later "min" overwrites
     * an earlier "min2". Values that are not numbers throw NumberFormatException.
     */
    @Override
    public void addParam(String nameAttr, String valueAttr)
    {
        if("min".equalsIgnoreCase(nameAttr) || "min1".equalsIgnoreCase(nameAttr)){
            minValue[0] = minValue[1] = Double.parseDouble(valueAttr);
        } else if("max".equalsIgnoreCase(nameAttr) || "max1".equalsIgnoreCase(nameAttr)){
            maxValue[0] = maxValue[1] = Double.parseDouble(valueAttr);
        }
        else if ("min2".equalsIgnoreCase(nameAttr))
        {
            minValue[1] = Double.parseDouble(valueAttr);
        }
        else if ("max2".equalsIgnoreCase(nameAttr))
        {
            maxValue[1] = Double.parseDouble(valueAttr);
        }
        else if("min-uri".equalsIgnoreCase(nameAttr))
        {
            // The URI parameters are stored as new LdmUriImpl objects. A repeated parameter
            // replaces the earlier one.
            minUri = new LdmUriImpl(valueAttr);
        }
        else if("max-uri".equalsIgnoreCase(nameAttr))
        {
            maxUri =  new LdmUriImpl(valueAttr);
        }
        else if("max-factor".equalsIgnoreCase(nameAttr))
        {
            maxFactorUri =  new LdmUriImpl(valueAttr);
        }
        else if("min-factor".equalsIgnoreCase(nameAttr))
        {
            minFactorUri =  new LdmUriImpl(valueAttr);
        }
        else if("writeuri".equalsIgnoreCase(nameAttr))
        {
            writeUri = new LdmUriImpl(valueAttr);
        }
        else
        {
            // Names are matched case-insensitively; unknown names are handled by EditorWidget.
            super.addParam(nameAttr, valueAttr);
        }
    }

    /**
     * Formats a range label by field: the tank volume with one decimal, speeds with none, and the
     * SP limit and hysteresis fields with two, all in the stored measurement's unit where one
     * exists. Other fields use the prepared DecimalFormat.
     */
    private void setStopFunctionValue(TextView textView, double linktVal, DisplayMeasurement dm , DecimalFormat format, LdmUri uri){
        String unit="";
        if(uri != null && uri.getUri().equalsIgnoreCase("/Pump/LowFlowStop/lfs_tank_volume")){
            if(dm != null) {
                unit = dm.displayUnit();
            }
            dm = new DisplayMeasurement(unit,linktVal, 1);
            textView.setText(dm.displayValue());
        } else if (uri != null &&(uri.getUri().equalsIgnoreCase("/Inverter/MinimumSpeed") || uri.getUri().equalsIgnoreCase("/Inverter/MaximumSpeed"))) {
            if(dm != null) {
                unit = dm.displayUnit();
            }
            dm = new DisplayMeasurement(unit,linktVal, 0);
            textView.setText(dm.displayValue());
        } else if (uri != null &&(uri.getUri().equalsIgnoreCase("/sp/limit_exceeded_1_conf_obj/limit") || uri.getUri().equalsIgnoreCase("/sp/limit_exceeded_1_conf_obj/hysteresis")
                    || uri.getUri().equalsIgnoreCase("/sp/limit_exceeded_2_conf_obj/limit") || uri.getUri().equalsIgnoreCase("/sp/limit_exceeded_2_conf_obj/hysteresis"))) {
            // Formatted with String.format, so the decimal separator follows the default locale.
            String value = getRoundedDecimal(linktVal);
            textView.setText(value);
        }else {
            textView.setText(format.format(linktVal));
        }
    }
    /**
     * Base handling runs first, then the values are sent and the OK event is tracked with the
     * camel-cased widget name.
     */
    @Override
    public void handleOkClicked()
    {
        super.handleOkClicked();
        sendNewValues();
        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked",
                "Name", Utils.toCamelCase(name));
    }



    /**
     * Replaces the keyboard min with the min as the display shows it, for example limited to one
     * decimal for the tank volume and to none for speeds. The display text is parsed with
     * Double.parseDouble. When that text cannot be parsed, the error is logged and the keyboard
     * keeps the min set by updateRangeFields.
     */
    private void setMinimumDecimalValue(DisplayMeasurement dm, LdmUri uri, double minVal)
    {
        try {
            DecimalFormat decimalFormat = new DecimalFormat();

            // These fraction digits are set only on the local formatter, which is not used again
            // in this method.
            decimalFormat.setMinimumFractionDigits(dm.getMaximumFractionDigits());
            decimalFormat.setMaximumFractionDigits(dm.getMaximumFractionDigits());

            if(uri.getUri().equalsIgnoreCase("/Pump/LowFlowStop/lfs_tank_volume"))
            {
                {
                    DisplayMeasurement minDM = new DisplayMeasurement(dm.displayUnit(), minVal, 1);
                    keyboardNumericView.setMin(Double.parseDouble(minDM.displayValue()));
                }
            }
            else if(uri.getUri().equalsIgnoreCase("/Inverter/MinimumSpeed") || uri.getUri().equalsIgnoreCase("/Inverter/MaximumSpeed"))
            {
                {
                    DisplayMeasurement minDM = new DisplayMeasurement(dm.displayUnit(), minVal, 0);
                    keyboardNumericView.setMin(Double.parseDouble(minDM.displayValue()));
                }
            } else if((uri.getUri().equalsIgnoreCase("/Inverter/RampUpTime") || uri.getUri().equalsIgnoreCase("/Inverter/RampDownTime")))
            {
                // Ramp times keep the unrounded minimum.
                keyboardNumericView.setMin(minVal);
            }
            else
            {
                DisplayMeasurement minDM = new DisplayMeasurement(dm.displayUnit(), minVal);
                keyboardNumericView.setMin(Double.parseDouble(minDM.displayValue()));
            }
        } catch (Exception e) {
            Log.e("NumberWidget",e.toString());
        }
    }

    /**
     * Reads an SP limit and converts it from the device's base unit into its presentation unit,
     * rounded with the presentation unit's fraction digits. Missing measures or a conversion error
     * give 0.
     */
    private double getMinMax(LdmUri minMaxUri, LdmUri presentationUri, LdmUri baseUri)
    {
        String presentationUnit, basemUnit;
        LdmMeasure minMaxLdmMeasure = gc.getCurrentMeasurements().getMeasure(minMaxUri);
        LdmMeasure spPresentationMeasure = gc.getCurrentMeasurements().getMeasure(presentationUri);
        LdmMeasure spBaseUnitMeasure = gc.getCurrentMeasurements().getMeasure(baseUri);
        DisplayMeasurement dm;

        // The unit codes are the scaled values of the unit measures, cast to int and mapped to
        // unit names; a missing measure gives null.
        presentationUnit = spPresentationMeasure != null ? UnitConversion.getLCLCDSPUnits((int) spPresentationMeasure.getScaledValue()) : null;
        basemUnit = spBaseUnitMeasure != null ? UnitConversion.getLCLCDSPUnits((int) spBaseUnitMeasure.getScaledValue()) : null;
        if(presentationUnit != null)
        {
            // As a side effect, the last created unit label shows the presentation unit.
            unitView.setText(presentationUnit);
        }
        if (minMaxLdmMeasure != null && presentationUnit != null && basemUnit != null)
        {

            try {
                dm = UnitConversion.roundedLcLcdDisplayMeasure(UnitConversion.convertValue(basemUnit ,presentationUnit , minMaxLdmMeasure.getScaledValue()), presentationUnit,UnitConversion.getFractionDigit(presentationUnit));
                // Rewrapping with two digits does not change scaledValue, which is what is
                // returned.
                dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, 2);
                return dm.scaledValue;
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                return 0d;
            }
        }
        return 0d;
    }
    /**
     * Two-decimal text in the default locale, for example 2.5 gives "2.50" and 3.14159 gives
     * "3.14".
     */
    public String getRoundedDecimal(double value)
    {
        String roundedNumber = String.format("%.2f", value);
        return roundedNumber;
    }

    /**
     * Rebuilt on every call, with the under-voltage URI first and the over-voltage URI second.
     */
    private void initVoltageDetectionUriList() {
        voltageDetectionUriList = new ArrayList<>();
        voltageDetectionUriList.add(LdmUris.UNDER_VOLTAGE_CONFIG_DETECTION_TIME);
        voltageDetectionUriList.add(LdmUris.OVER_VOLTAGE_CONFIG_DETECTION_TIME);
    }

    /**
     * Builds one request that writes the same value to both voltage detection times. It disables
     * piggy-back polling and sends without finishing the widget.
     */
    private void writeVoltageDetectionValue(float val) {
        LdmRequestSet req = new LdmRequestSet();
        HashMap<String, GeniClass10ValueType> measures=new HashMap<>();
        for (LdmUri uri : voltageDetectionUriList) {
            // setLdmRequest may return a different request object, so the loop keeps its result.
            req = setLdmRequest(req, measures, uri, val);
        }
        getClass10Setup(req, measures);
        req.setNoPiggyBackPoll(true);
        // The null callback means this send reports nothing back to the widget.
        gc.sendRequestSet(req,null);
    }
}
