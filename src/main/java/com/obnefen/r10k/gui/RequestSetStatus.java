/*
 * Callback contract for a set request: delivered, cancelled or rejected outcomes, timeout
 * handling, and each Geni telegram reply.
 */
package com.obnefen.r10k.gui;

import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmValues;

public interface RequestSetStatus {
	public void delivered();
	
	public void cancelled();
	
	public void rejected();
	
	public boolean handleTimeOut();
	
	public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues resultingData, boolean complete);
}
