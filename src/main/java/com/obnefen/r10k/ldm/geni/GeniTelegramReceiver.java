package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniTelegram;

/**
 * Callback for each telegram parsed from the serial connection.
 */
public interface GeniTelegramReceiver {

	/**
	 * Called whenever a new message is read and parsed on the serial connection.
	 * 
	 * @param tgm
	 */
	void receive(GeniTelegram tgm);
}
