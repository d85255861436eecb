/*
 * Callback that reports only whether a login succeeded, with no data either way.
 */
package com.obnefen.r10k.gui.mixit.util;

public interface LoginStatusCallBack {
    void onSuccess();

    void onFailure();
}
