package com.obnefen.r10k.gui;

import com.obnefen.r10k.ldm.LdmOptionValue;

import java.text.DecimalFormat;

public class DisplayMeasurement
{
    /**
     * Its NaN value makes displayValue() return "", so only the unit is shown.
     */
    public final static DisplayMeasurement NONE_DISPLAYMEASUREMENT = new DisplayMeasurementNoData("");
    /**
     * This and INVALID_DISPLAYMEASUREMENT are built the same way and differ only by identity. They
     * have no formatter and no string, so both display as "".
     */
    public final static DisplayMeasurement OTHER_OPTION_DISPLAYMEASUREMENT = new DisplayMeasurement();
    public final static DisplayMeasurement INVALID_DISPLAYMEASUREMENT = new DisplayMeasurement();

    /** The short unit, it is shall be used for display together with the scaled value. */
    protected final String shortUnit;

    /** Scaled value - only valid if this does not represent an option. */
    public final double scaledValue;

    /** True only if it is a display for an option type. */
    public final boolean isOptionValue;

    /** Formatter for displaying the scaled value. */
    protected final DecimalFormat df;

    /**
     * When this is not null, displayValue() returns it unchanged instead of the formatted number.
     */
    public String stringValue;

    /**
     * Creates a DisplayMeasure with 0 decimalDigits
     * 
     * @param shortUnit
     * @param scaledValue
     */
    public DisplayMeasurement(String shortUnit, double scaledValue)
    {
        this(shortUnit, scaledValue, 0);
    }

    /**
     * Creates a DisplayMeasure with decimalDigits
     * 
     * @param shortUnit
     * @param scaledValue
     * @param decimalDigits
     *            -- number of decimal digits
     */
    public DisplayMeasurement(String shortUnit, double scaledValue, int decimalDigits)
    {
        this(shortUnit, scaledValue, decimalDigits, null);
    }

    /**
     * The same digit count is used as both minimum and maximum. With 2 digits, 3.5 shows as "3.50"
     * and 3.456 shows as "3.46". Grouping is off, so 1234 shows as "1234" and not "1,234".
     */
    public DisplayMeasurement(String shortUnit, double scaledValue, int decimalDigits, String stringvalue)
    {
        this.shortUnit = shortUnit;
        this.scaledValue = scaledValue;
        this.stringValue = stringvalue;

        isOptionValue = false;

        df = new DecimalFormat();
        df.setMaximumFractionDigits(decimalDigits);
        df.setMinimumFractionDigits(decimalDigits);
        df.setGroupingUsed(false); // turn off grouping.
    }

    /**
     * Does nothing for option or text-only instances, because they have no formatter.
     */
    public void setMinimumIntegerDigits(int digits)
    {
        if (df != null)
        {
            df.setMinimumIntegerDigits(digits);
        }
    }

    public void setFractionDigits(int digits)
    {
        if (df != null)
        {
            df.setMaximumFractionDigits(digits);
            df.setMinimumFractionDigits(digits);
        }
    }

    /**
     * Only the option name is kept, so displayValue() always returns that name.
     */
    public DisplayMeasurement(LdmOptionValue option)
    {
        this.shortUnit = null;
        this.scaledValue = 0d;
        this.stringValue = option.getName();
        isOptionValue = true;
        df = null;
    }

    public DisplayMeasurement()
    {
        this.shortUnit = null;
        this.scaledValue = 0d;
        isOptionValue = false;
        df = null;
        stringValue = null;
    }

    public DisplayMeasurement(String stringvalue)
    {
        this.shortUnit = null;
        this.scaledValue = 0d;
        isOptionValue = false;
        df = null;
        stringValue = stringvalue;
    }

    /**
     * A NaN or infinite value, or one with no formatter, gives "".
     */
    public String displayValue()
    {
        // These are ordered in decreasing priority
        String result = "";

        if (stringValue != null)
        {
            result = stringValue;

        } else if (!Double.isNaN(scaledValue) && !Double.isInfinite(scaledValue) && df != null)
        {
            result = df.format(scaledValue);

            // DecimalFormat keeps the sign of small negatives, so -0.001 with 0 digits formats as
            // "-0". That result is shown as "0".
            if ("-0".equals(result) || "-0.0".equals(result))
            {
                result = "0";
            }
        }

        return result;
    }

    /**
     * Get string value.
     */
    public String getStringValueOrNull()
    {
        return stringValue;
    }

    /**
     * Gets the short unit.
     * 
     * @return short unit or null if there is none
     */
    public String getShortUnitOrNull()
    {
        return shortUnit;
    }

    public String displayUnit()
    {
        return shortUnit == null ? "" : shortUnit;
    }

    @Override
    public String toString()
    {
        return displayValue() + displayUnit();
    }

    public int getMaximumFractionDigits()
    {
        // Instances with no formatter report 0.
        return df != null ? df.getMaximumFractionDigits() : 0;
    }

    public static class DisplayMeasurementNoData extends DisplayMeasurement
    {

        public DisplayMeasurementNoData(String shortUnit)
        {
            super(shortUnit, Double.NaN, 0);
        }

    }
}
