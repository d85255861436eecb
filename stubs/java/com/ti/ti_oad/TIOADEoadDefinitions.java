/*
 * Stand-in for com.ti.ti_oad.TIOADEoadDefinitions of TI's enhanced OAD (over-the-air download)
 * Android library (not served by any registry): the client states the app reads and the states
 * the stand-in client reports on its way to them.
 */
package com.ti.ti_oad;

public class TIOADEoadDefinitions {

    public enum oadStatusEnumeration {
        tiOADClientInitializing,
        tiOADClientReady,
        tiOADClientImageTransfer,
        tiOADClientCompleteFeedbackOK,
        tiOADClientFileIsNotForDevice,
        tiOADClientConnectTimeout,
        tiOADClientCompleteDeviceDisconnectedDuringProgramming,
        tiOADClientProgrammingAbortedByUser
    }
}
