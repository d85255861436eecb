/*
 * Callback that gets package list data when an unlock succeeds, or a failure with no detail.
 */
package com.obnefen.r10k.gui.mixit.util;

import com.obnefen.r10k.gui.mixit.model.PackageListData;

public interface PackageUnlockStatus {
    void onSuccess(PackageListData packageListData);


    void onFailure();

}
