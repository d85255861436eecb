/*
 * Declares two callbacks, each handed one GeniTelegram, for transmit and receive.
 */
package com.obnefen.r10k.bt.geni;

import com.obnefen.r10k.geni.GeniTelegram;

public interface GeniTelegramListener  {
	void onTransmit( GeniTelegram tgm );
	void onReceive( GeniTelegram tgm );
}
