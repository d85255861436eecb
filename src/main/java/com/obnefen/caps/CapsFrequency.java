/*
 * Enumerates the two supported mains frequencies, 50 and 60 Hz, each with a localized label and a
 * numeric string.
 */
package com.obnefen.caps;

import android.content.Context;

import com.soldarel.go.R;

public enum CapsFrequency {
    FREQUENCY_50(50),
    FREQUENCY_60(60);

    private final int val;

    CapsFrequency(final int val) {
        this.val = val;
    }

    public int getVal() {
        return this.val;
    }

    public String getDisplayString(Context ctx) {
        switch (this) {
            case FREQUENCY_50:
                return "50 " + ctx.getString(R.string.ov_Hz);
            case FREQUENCY_60:
                return "60 " + ctx.getString(R.string.ov_Hz);
            default:
                return "50 " + ctx.getString(R.string.ov_Hz);
        }
    }

    /**
     * Gives "50" or "60". toString is not overridden and still yields the constant name.
     */
    public String stringValue() {
        return val + "";
    }
}
