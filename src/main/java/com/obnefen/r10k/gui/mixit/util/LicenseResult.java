/*
 * Callback that receives one license table row, or a failure with no detail.
 */
package com.obnefen.r10k.gui.mixit.util;

import com.obnefen.r10k.gui.mixit.db.LicenseTable;

public interface LicenseResult {
    void onResult(LicenseTable result);

    void onFailure();
}
