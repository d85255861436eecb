package com.obnefen.caps.responses;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class QuotationText
{
	private final String data;

	public QuotationText(String data)
	{
		JsonElement root = new JsonParser().parse(data);
		// A JSON object root yields the text of the first entities element, with each CRLF pair
		// replaced by <br/>. Any other root keeps the input string unchanged.
		if (root.isJsonObject())
		{
			JsonObject jsonObject = (JsonObject) root;
			JsonArray entities = jsonObject.getAsJsonArray("entities");
			this.data = entities.get(0).getAsJsonObject().get("text").getAsString().replace("\r\n", "<br/>");
		}
		else
		{
			this.data = data;
		}
	}

	public String getText()
	{
		return data;
	}
}
