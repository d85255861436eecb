/*
 * Heating sizing request that uses its parent's createXml unchanged, with HEATING type.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;

public class HeatingSizingRequest extends AC_H_SizingRequest {

	public HeatingSizingRequest(CapsContext cctx) {
		super(cctx, SizingType.HEATING);
	}

}
