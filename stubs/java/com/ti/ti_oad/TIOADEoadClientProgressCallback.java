/*
 * Stand-in for com.ti.ti_oad.TIOADEoadClientProgressCallback of TI's enhanced OAD Android library
 * (not served by any registry): how the client reports progress and state changes.
 */
package com.ti.ti_oad;

public interface TIOADEoadClientProgressCallback {
    void oadProgressUpdate(float percent, int currentBlock);

    void oadStatusUpdate(TIOADEoadDefinitions.oadStatusEnumeration status);
}
