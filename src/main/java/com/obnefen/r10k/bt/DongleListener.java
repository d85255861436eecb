/*
 * GeniSerialComm calls onStateChange on its multicast thread, once per queued state.
 */
package com.obnefen.r10k.bt;

public interface DongleListener {

	public void onStateChange(BTSTATE state);
}
