package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmCommand;

/**
 * THIS IS A *FAKE* IMPLEMENTATION OF AN LdmCommand... it just wraps a GeniTelegram object.
 * 
 * 
 */
public class GeniCommand implements LdmCommand {
	/**
	 * Holds the telegram unchanged; this command adds no behaviour of its own.
	 */
	GeniTelegram telegram;

	public GeniCommand(GeniTelegram tgm) {
		this.telegram = tgm;

	}

	public GeniTelegram getTelegram() {
		return telegram;
	}
}
