/*
 * Gives a pump system id string its own type; the public final field is its only state.
 */
package com.obnefen.caps.responses;

public class PumpSystemId
{
	public final String pumpSystemId;

	public PumpSystemId(String pumpSystemId)
	{
		super();
		this.pumpSystemId = pumpSystemId;
	}
}
