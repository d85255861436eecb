package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.expr.DisplayExpression;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.impl.UnitConversion;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Base for GUI widgets. Its static helpers map string keys to resources, style trademark and
 * subscript texts, and build alarm and warning texts.
 */
public abstract class GuiWidget {

    /**
     * Keeps letters, digits, dots and underscores. Every other character becomes '_', so "a b-c"
     * becomes "a_b_c".
     */
    static private final Pattern keyStringFixer = Pattern.compile("[^a-zA-Z0-9\\.\\_]");

    /* Trademarked texts shown in italic font style.
       Layout is the text to find, followed by its leading part that is left unchanged:
         <string to find>,<leading part>
       The rest of the found text gets a smaller, italic font. */
    private static final String italicsTrademarkedTexting[] = new String[]{
            "AUTOADAPT",
            "AUTO",
            "FLOWADAPT",
            "FLOW",
            "FLOWLIMIT",
            "FLOW"
    };

    /* Texts whose trailing part is shown like a subscript.
       Performs 2 manipulations on the trailing part: 1) uses smaller font 2) italicizes
       Layout is the text to find, followed by its leading part that is left unchanged:
         <string to find>,<leading part>
             For example:  "Hset0", "H", "Hset1", "H", "Hset2", "H", "Hfac", "H", ...
    */
    private static final String subscriptTexting[] = new String[]{
            "Hset0", "H",
            "Hset1", "H",
            "Hset2", "H",
            "Hfac", "H",
            " A1", " A",
            " A2", " A",
            " A3", " A",
            "Qmin", "Q",
            "Qmax", "Q"
    };
    /**
     * MP204 alarm codes that are shown as themselves; every other code maps to 255.
     */
    private static final int[] mp204AlarmBruttoList = new int[]
            {
                    0,
                    2,
                    3,
                    4,
                    9,
                    15,
                    18,
                    20,
                    32,
                    40,
                    48,
                    56,
                    64,
                    71,
                    111,
                    113,
                    120,
                    123,
                    124
            };
    private DisplayExpression displayExpression;
    /**
     * Shared by the static helpers; the date and day helpers fail while it is unset.
     */
    public static GeniDevice geni_device;
    /**
     * When set, a missing string shows the key itself instead of "#key#".
     */
    public static boolean isDynamicName = false;
    public static String PACKAGE = "com.soldarel.go";
    private static GuiContext dateContext;

    public static String mapStringKeyToString(Context context, String strKey) {
        if (strKey == null) return "";
        Resources resources = context.getResources();
        int strResId = mapStringKeyToResId(resources, strKey);
        if (strResId == 0) {
            if (isDynamicName) {
                String output = strKey;
                if (strKey.contains("wn.")) output = strKey.replaceAll("wn.", "");
                if (output.contains("ov.")) output = output.replaceAll("ov.", "");
                return output;
            } else {
                // The '#' wrapping marks a missing text; getAlarmCodeKey relies on it.
                return "#" + strKey + "#";
            }
        }
        try {
            return resources.getString(strResId);
        } catch (Exception e) {
            return strKey;
        }
    }

    public static int mapStringKeyToResId(Resources resources, String strKey) {
        int strResId = resources.getIdentifier(normalizeStringKey(strKey), "string", PACKAGE);
        if (strResId == 0)
            Log.d("mapStrKeyToStr.missing", strKey);
        return strResId;
    }

    public static int mapStringKeyToResIdDrawable(Resources resources, String strKey) {
        int strResId = resources.getIdentifier(normalizeStringKey(strKey), "drawable", PACKAGE);
        if (strResId == 0)
            Log.d("mapStrKeyToDrawa.miss", strKey);
        return strResId;
    }

    private static String normalizeStringKey(String strKey) {
        return keyStringFixer.matcher(strKey).replaceAll("_");
    }

    /**
     * Unlike mapStringKeyToString, the key is not normalized. A missing resource or a format error
     * returns the key itself.
     */
    protected static String mapStringKeyToStringFormat(Context context, String strKey, Object... formatArgs) {
        Resources resources = context.getResources();
        int strResId = resources.getIdentifier(strKey, "string", PACKAGE);
        if (strResId == 0) {
            return strKey;
        }
        try {
            return resources.getString(strResId, formatArgs);
        } catch (RuntimeException e) {
            Log.e("GuiWidget", "Problem with format string: " + e.getMessage(), e);
            // In developer mode the format error is rethrown so it is not hidden behind the
            // fallback.
            if (R10KApplication.globalDeveloperFeatureEnable()) throw e;
            return strKey;
        }
    }

    public static String formatString(Context context, int resId, Object... formatArgs) {
        try {
            return context.getResources().getString(resId, formatArgs);
        } catch (RuntimeException e) {
            Log.e("GuiWidget", "Problem with format string: " + e.getMessage(), e);
            // Outside developer mode a bad format gives an empty text.
            if (R10KApplication.globalDeveloperFeatureEnable()) throw e;
            return "";
        }
    }

    /**
     * Registers the URIs the widget needs for display plus those of its display expression, if
     * any.
     */
    public void addUrisForListView(LdmValueGroup uriRegistry) {
        addUrisRequiredForDisplay(uriRegistry);
        if (displayExpression != null) {
            displayExpression.addUris(uriRegistry);
        }
    }

    public void addUrisForRootWidget(LdmValueGroup uriRegistry) {
        addUrisForListView(uriRegistry);
    }

    /**
     * As a list item, a value change only refreshes the lock icon.
     */
    public void valueNotificationAsListItem(LdmValues values) {
        showLockIcon(isLockCellHelpId());
    }

    /**
     * Null text shows as empty, and each <br> becomes a line break, which in turn takes the
     * spannable path.
     */
    public static void setFormattedText(TextView textView, String inText) {
        if (textView == null) return;
        // Turn <br> tags in the text into line breaks
        String text;
        if(inText == null){
            text = "";
        } else {
            text = inText.replaceAll("<br>","\n");
        }

        if (needsSpanningFormat(text)) {
            textView.setText(text, TextView.BufferType.SPANNABLE);
            // After a SPANNABLE setText, getText() returns the Spannable the view shows, so the
            // spans land on the displayed text.
            formatSpannableText((Spannable) textView.getText());
        } else {
            // String.equals is false for any non-String CharSequence, so a previously spanned text
            // is always replaced.
            if (!text.equals(textView.getText()))
                // Only set the text when it differs from the shown text.
                textView.setText(text, TextView.BufferType.NORMAL);
        }
    }

    public static SpannableString getAutoAdaptSpannableText(Context context) {
        String text = context.getResources().getString(R.string.ov_AutoAdapt);
        SpannableString autoSpannable = new SpannableString(text);
        if (text.contains("AUTOADAPT")) {
            // Indices 4..9 cover "ADAPT" only when the text begins with "AUTOADAPT"; contains()
            // accepts it at any position.
            autoSpannable.setSpan(new StyleSpan(Typeface.ITALIC), 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return autoSpannable;
        } else {
            // The text comes back without spans when "AUTOADAPT" is absent.
            return new SpannableString(text);
        }
    }

    /**
     * Trademark tails shrink to 0.75 and subscript tails to 0.5, both italic. Only even table
     * indices are searched; odd ones just give the length of the unchanged prefix. For "Hset1"
     * found at 10, characters 11..15 ("set1") are spanned.
     */
    public static Spannable formatSpannableText(Spannable sp) {
        String formattableText = sp.toString();
        Log.d("GuiWidget", "Looking for formattableText in " + formattableText);
        String tmText;
        String replacement;
        int iStart;
        int iStop;

        // First shrink and italicize the trademarked texts, then the subscripts
        for (int mouthful = 0; mouthful < italicsTrademarkedTexting.length; mouthful = mouthful + 2) { // chew input 2 items at a time
            tmText = italicsTrademarkedTexting[mouthful];       // text to italicize
            replacement = italicsTrademarkedTexting[mouthful + 1];
            int fromIndex = 0;
            // when looking, be sure we don't look past end of strings!
            while (fromIndex < formattableText.length()) {
                int foundAt = formattableText.indexOf(tmText, fromIndex);
                if (foundAt < 0) {
                    break;
                }
                iStart = foundAt + replacement.length();
                iStop = foundAt + tmText.length();
                // Searching resumes after the match, so every non-overlapping occurrence gets its
                // own spans.
                fromIndex = iStop;
                Log.d("GuiWidget", "Located formattableText " + tmText + " at " + foundAt + " from=" + iStart + ", to=" + iStop);
                sp.setSpan(new RelativeSizeSpan(0.75f), iStart, iStop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.ITALIC), iStart, iStop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   // italicizes characters
            }
        }

        for (int mouthful = 0; mouthful < subscriptTexting.length; mouthful = mouthful + 2) { // chew input 2 items at a time
            tmText = subscriptTexting[mouthful];
            replacement = subscriptTexting[mouthful + 1];
            int fromIndex = 0;
            // when looking, be sure we don't look past end of strings!
            while (fromIndex < formattableText.length()) {
                int foundAt = formattableText.indexOf(tmText, fromIndex);
                if (foundAt < 0) {
                    break;
                }
                iStart = foundAt + replacement.length();
                iStop = foundAt + tmText.length();
                fromIndex = iStop;
                Log.d("GuiWidget", "Located formattableText " + tmText + " at " + foundAt + " from=" + iStart + ", to=" + iStop);
                sp.setSpan(new RelativeSizeSpan(0.5f), iStart, iStop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.ITALIC), iStart, iStop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   // italicizes characters
            }
        }
        return sp;
    }

    /**
     * This must find every search term from both tables, or setFormattedText shows the text
     * without spans. A newline also forces the spannable path.
     */
    private static boolean needsSpanningFormat(String text) {
        for (int mouthful = 0; mouthful < subscriptTexting.length; mouthful = mouthful + 2) { // chew input 2 items at a time
            if (text.indexOf(subscriptTexting[mouthful]) > -1) {
                return true;
            }
        }

        return (text.indexOf("FLOWADAPT") > -1) || (text.indexOf("AUTOADAPT") > -1) || (text.indexOf("FLOWLIMIT") > -1) || (text.indexOf("\n") > -1);
    }

    public static void updateText(TextView textView, int resId) {
        // Only these three texts get the trademark formatting; all other ids are set as plain
        // text.
        if ((resId == R.string.ov_AutoAdapt) || (resId == R.string.ov_FlowAdapt) || (resId == R.string.wn_FLOWLIMIT)) {
            Resources resources = textView.getResources();
            String text = resources.getString(resId);
            setFormattedText(textView, text);
        } else {
            if (resId == 0) {
                Log.w("GuiWidget", "Setting empty text, as resId==0");
                textView.setText("");
            } else if (resId == R.string.xconnect_initial_desc) {
                // Shown without line breaks
                String formattedText = textView.getResources().getString(R.string.xconnect_initial_desc).replaceAll("\n", "");
                textView.setText(formattedText);
            } else {
                textView.setText(resId);
            }
        }
    }

    private static int mapAlarmCodeToMP204Alarms(int alarmCode) {
        for (int alarmNo : mp204AlarmBruttoList) {
            if (alarmNo == alarmCode) return alarmCode;
        }
        // Codes not in the list are mapped to 255.
        return 255;
    }

    public static String getAlarmCodeKey(LdmValues values, Context context, int alarmCode, boolean isAlarm) {

        // Locale.ENGLISH keeps the digits independent of the device locale, and at least 3 integer
        // digits pad 7 to "007" and 88 to "088".
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
        decimalFormat.setMinimumIntegerDigits(3);
        decimalFormat.setMaximumFractionDigits(0);

        // The key is built from the code before the MP204 remapping below, so only the fallback
        // key sees the value 255.
        String alarmKey = "eventcode." + decimalFormat.format(alarmCode);
        if (LdmUtils.isMP204(values)) {
            alarmCode = mapAlarmCodeToMP204Alarms(alarmCode);
            if (alarmCode == 3) {
                alarmKey = "mp204.alarmcode003";
            }
        } else if (LdmUtils.isRedWolfProduct(values)) {
            if (alarmCode == 88) {
                alarmKey = "magna.alarmcode088";
            }
        } else if (LdmUtils.isGEP40Product(values)) {
            alarmKey = "gep40.eventcode." + decimalFormat.format(alarmCode);
        } else if (LdmUtils.isROLink(values)) {
            // ROLink
            alarmKey = "ro.eventcode." + decimalFormat.format(alarmCode);
        }

        // A failed lookup comes back wrapped in '#'. With isDynamicName set, the key comes back
        // with "wn." and "ov." removed but still holding "eventcode.". Either marker switches to
        // the generic "alarmcode.NNN" or "warningcode.NNN" key, built from the possibly remapped
        // code, so an unlisted MP204 code such as 5 gives "alarmcode.255". That fallback key is
        // not looked up here.
        if (mapStringKeyToString(context, alarmKey).contains("#") || mapStringKeyToString(context, alarmKey).contains("eventcode.")) {
            if (isAlarm) {
                alarmKey = "alarmcode";
            } else
                alarmKey = "warningcode";

            alarmKey = alarmKey + "." + decimalFormat.format(alarmCode);
        }

        return alarmKey;
    }
    /**
     * This method show the text for alarm code.
     * Rules: a) Show the alarm text, preceded by the code if requested.
     *        b) If it the "no alarm" or "no warning" situation, show just the word.
     * @param values collection of values to look in
     * @param context
     * @param logUri URI from which alarm code is extracted
     * @param isAlarm is this alarm or warning text
     * @param displayNumericCode should the numeric (integer) code of the alarm
     *                           precede the alarm textual description.
     * @return textual string describing the alarm code
     */
    public static String getAlarmCodeText(LdmValues values, Context context, LdmUri logUri, boolean isAlarm, boolean displayNumericCode) {





        LdmMeasure alarmMeasure = values.getMeasure(logUri);
        if (alarmMeasure != null) {

            // The scaled value is rounded, so codes of any digit count reach the key unchanged.
            int alarmCode = (int) Math.round(alarmMeasure.getScaledValue());//Alarm code may not be with two digits, it can also three digits.
                                            String alarmKey = getAlarmCodeKey(values, context,alarmCode, isAlarm);

            // Code 0 is never prefixed. It falls through to the per-URI "no alarm" or "no warning"
            // texts, and an unlisted URI with code 0 uses the key for code 0.
            if (alarmCode != 0 && displayNumericCode) {
                return (alarmCode + ": " + mapStringKeyToString(context, alarmKey));
            } else if (logUri.getUri().equals("/Operation/Alarm/AlarmCode") && alarmCode == 0) {
                return mapStringKeyToString(context, "alarm.noactivealarm");
            } else if (logUri.getUri().equals("/Operation/Warning/WarningCode") && alarmCode == 0) {
                return mapStringKeyToString(context, "warningcode.000");
            } else if (logUri.getUri().equals("/Operation/Warning/warn_log_1/warn_log") && alarmCode == 0 ||
                    logUri.getUri().equals("/Operation/Warning/warn_log_2/warn_log") && alarmCode == 0 ||
                    logUri.getUri().equals("/Operation/Warning/warn_log_3/warn_log") && alarmCode == 0 ||
                    logUri.getUri().equals("/Operation/Warning/warn_log_4/warn_log") && alarmCode == 0 ||
                    logUri.getUri().equals("/Operation/Warning/warn_log_5/warn_log") && alarmCode == 0) {
                return mapStringKeyToString(context, "warning.nowarning");
            } else if (logUri.getUri().equals("/Operation/Alarm/alarm_log1/alarm_log") && alarmCode == 0 ||
                       logUri.getUri().equals("/Operation/Alarm/alarm_log2/alarm_log") && alarmCode == 0 ||
                       logUri.getUri().equals("/Operation/Alarm/alarm_log3/alarm_log") && alarmCode == 0 ||
                       logUri.getUri().equals("/Operation/Alarm/alarm_log4/alarm_log") && alarmCode == 0 ||
                       logUri.getUri().equals("/Operation/Alarm/alarm_log5/alarm_log") && alarmCode == 0) {
                return mapStringKeyToString(context, "ov.NoAlarm");
            } else {
                return mapStringKeyToString(context, alarmKey);
            }
        } else {
            // No measure for the URI gives an empty text.
            return "";
        }
    }

    public static String getAlarmCodeTextForCode(LdmValues values, Context context, int alarmCode, boolean isAlarm, boolean displayNumericCode) {
            String alarmKey = getAlarmCodeKey(values, context, alarmCode, isAlarm);

            if (alarmCode != 0 && displayNumericCode) {
                return (alarmCode + ": " + mapStringKeyToString(context, alarmKey));
            } else {
                return mapStringKeyToString(context, alarmKey);
            }
    }

    public static void updateTextWidget(LdmUri uri, TextView widget, LdmValues values) {
        if (widget != null) {
            LdmMeasure ldmMeasure = values.getMeasure(uri);
            if (ldmMeasure != null) {
                DisplayMeasurement displayMeasurement = ldmMeasure.getDisplayMeasurement();
                if (LdmUris.SERIAL_NO.equals(uri)) {
                    // Serial numbers are padded to 8 integer digits.
                    displayMeasurement.setMinimumIntegerDigits(8); // Always display 8 digits for Serial Number
                }
                updateTextWidget(widget, displayMeasurement);
            } else {
                updateTextWidget(widget, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
            }
        }
    }

    /**
     * The no-data, invalid and other-option markers all show the undefined-number text. The unit
     * is appended only when it is non-empty and visible. An empty value with a unit shows the
     * undefined text rather than a bare unit.
     */
    public static void updateTextWidget(TextView widget, DisplayMeasurement displayMeasurement, boolean isUnitVisible) {
        if (displayMeasurement == null) {
            setFormattedText(widget, "");
            return;
        }

        // The widget must not be null here, even though setFormattedText would accept null.
        Context context = widget.getContext();

        if (displayMeasurement == DisplayMeasurement.OTHER_OPTION_DISPLAYMEASUREMENT) {
            widget.setText(R.string.general_number_undefined);
        } else if (displayMeasurement instanceof DisplayMeasurement.DisplayMeasurementNoData) {
            widget.setText(R.string.general_number_undefined);
        } else if (displayMeasurement == DisplayMeasurement.INVALID_DISPLAYMEASUREMENT) {
            widget.setText(R.string.general_number_undefined);
        } else if (displayMeasurement.isOptionValue) {
            setFormattedText(widget, mapOptionValueToString(context, displayMeasurement.getStringValueOrNull()));
        } else {
            String unitString = mapUnitString(context, displayMeasurement.displayUnit());
            if (unitString.length() > 0 && isUnitVisible) {
                if (displayMeasurement.displayValue() != null && !displayMeasurement.displayValue().isEmpty()) {
                    setFormattedText(widget, displayMeasurement.displayValue() + " " + unitString);
                } else {
                    widget.setText(R.string.general_number_undefined);
                }
            } else {
                setFormattedText(widget, displayMeasurement.displayValue());
            }
        }
    }

    private static DisplayMeasurement getDMSensorValue(LdmMeasure measure, String measureUri, DisplayMeasurement displaymeasure) {
        if (geni_device != null) {
            LdmValues values = geni_device.getCurrentMeasures();
            // Scale the raw value (0..254) onto the sensor range
            if ((measureUri.equals("SensorValue")) || (measureUri.equals("h")) || (measureUri.equals("sys_ref"))) {
                // Raw values run 0..254 and are scaled onto the sensor range. With raw 127, range
                // 10 and minimum 2 this gives 7.0. Other URIs, or no geni_device, return the
                // measurement unchanged.
                double p_sensordisp = (((measure.getRawValue() / 254.0) * UnitConversion.getRangeSMProduct(values)) + UnitConversion.getSensorMin(values));
                displaymeasure = new DisplayMeasurement(displaymeasure.displayUnit(), p_sensordisp, displaymeasure.getMaximumFractionDigits());
            }
        }
        return displaymeasure;
    }

    public static String updateDateForHeatTransfer(LdmUri lastLoggedDateUri) {
        String tempdate = "-";
        // geni_device must be set before this is called.
        LdmMeasure tempDate = geni_device.getCurrentMeasures().getMeasure(lastLoggedDateUri);
        // Only measures whose unit short name is "Unix time" are converted; all others give "-".
        if ((tempDate != null) && ("Unix time".equals(tempDate.getUnit().getShortName()))) {
            // Seconds to milliseconds.
            long epoch = ((long) tempDate.getScaledValue()) * 1000;
            Calendar calendar = Calendar.getInstance();
            // Subtracting the zone offset at that instant makes the Date's local fields read as
            // the UTC wall time. In UTC+1, 3600000 ms are removed.
            epoch = epoch - calendar.getTimeZone().getOffset(epoch); // take timezone difference into account
            Date date = new Date(epoch);
            tempdate = LdmUtils.formatDateForHeatTransfer(dateContext, date);
        }
        return tempdate;
    }

    public static String convertToDays(LdmUri lastloggeduriTime) {
        String numOfRunDay = "-";
        LdmValues csm = geni_device.getCurrentMeasures();
        LdmMeasure lastloggedTime = csm.getMeasure(lastloggeduriTime);
        LdmMeasure totalrunning = csm.getMeasure(LdmUris.POWERONTIMECOUNTER);
        if (lastloggedTime != null && totalrunning != null) {
            // Both raw values are seconds, and 86400 seconds make a day, so 172800 gives "2".
            // Small negative results format as "-0" and are turned into "0" below.
            double orginalValue = lastloggedTime.getRawValue() - totalrunning.getRawValue();//Unit is seconds
            double days = orginalValue / 86400.0;//number of days
            DecimalFormat decim = new DecimalFormat();
            decim.setMaximumFractionDigits(0);
            decim.setMinimumFractionDigits(0);
            decim.setGroupingUsed(false);//do not use comma (,) in the output number, which is 1000 separator
            numOfRunDay = decim.format(days);
            if (numOfRunDay != null && numOfRunDay.equals("-0")) {
                numOfRunDay = "0";
            }
        }
        return numOfRunDay;
    }

}
