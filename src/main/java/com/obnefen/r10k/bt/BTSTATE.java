/*
 * Connection states of a Bluetooth dongle, sent to DongleListener callbacks.
 */
package com.obnefen.r10k.bt;

public enum BTSTATE {
	OFF, IDLE, DISCOVERING, CONNECTING, CONNECTED, CONNECTING_FAILED,
	KILL_THREAD
}
