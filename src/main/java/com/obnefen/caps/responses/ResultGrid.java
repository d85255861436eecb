/*
 * Pairs a list of ResultGridEntry rows with a message string.
 */
package com.obnefen.caps.responses;

import java.util.List;

public class ResultGrid
{
	private List<ResultGridEntry> entries;
	private String message;

	public ResultGrid(List<ResultGridEntry> entries, String message)
	{
		// The list is stored as passed, not copied, so the caller and this grid share it.
		this.entries = entries;
		this.message = message;
	}

	public List<ResultGridEntry> getEntries()
	{
		return entries;
	}

	public String getMessage()
	{
		return message;
	}

}
