/*
 * Callback that receives the parsed request and reply APDU lists plus an int.
 */
package com.obnefen.r10k.ldm;

import com.obnefen.r10k.geni.GeniAPDU;

import java.util.List;

public interface LdmGeniTelegramResponse {

	void onGeniAPDUResponse(List<GeniAPDU> request, List<GeniAPDU> reply, int extra);

	
}
