/*
 * Reads a name string and a value string from an element whose tag the caller gives as itemName.
 * One class therefore serves any element with name and value children.
 */
package com.obnefen.caps.responses;

import com.obnefen.caps.parser.Parser;
import com.obnefen.caps.parser.XmlPullParserLoop;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NameValuePair
{

	private static final String TAG = "ValueUnitPair";
	private String name;
	private String value;

	public NameValuePair(XmlPullParser xpp, String itemName) throws XmlPullParserException, IOException
	{
		new XmlPullParserLoop(xpp, itemName)
		{
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException
			{
				String name = getXpp().getName();
				if (name.equals("name"))
				{
					// NameValuePair.this is needed here because the local variable name hides the
					// field of the same name.
					NameValuePair.this.name = getXpp().nextText();
				}
				else if (name.equals("value"))
				{
					NameValuePair.this.value = getXpp().nextText();
				}
				else
				{
					// Any child other than name or value goes to Parser.unhandledTag and leaves
					// both fields as they were.
					Parser.unhandledTag(TAG, getXpp());
				}
			}
		}.parse();
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
