/*
 * Reads one guidedsearchitem element into three strings: text, id and type. An anonymous
 * XmlPullParserLoop's parseLoop checks the parser's current tag name and fills the matching field.
 * A field stays null when its tag never appears.
 */
package com.obnefen.caps.responses;

import com.obnefen.caps.parser.Parser;
import com.obnefen.caps.parser.XmlPullParserLoop;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GuidedSearchResponseEntry
{
	private static final String TAG = "GuidedSearchResponseEntry";
	private String text;
	private String id;
	private String type;

	public GuidedSearchResponseEntry(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		new XmlPullParserLoop(xpp, "guidedsearchitem")
		{
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException
			{
				String name = getXpp().getName();
				// Uses "text".equals(name) so a null name falls through to the else branch. Tags
				// other than text, id and type go to Parser.unhandledTag under this class's TAG.
				if ("text".equals(name))
					text = getXpp().nextText();
				else if ("id".equals(name))
					id = getXpp().nextText();
				else if ("type".equals(name))
					type = getXpp().nextText();
				else
					Parser.unhandledTag(TAG, getXpp());
			}
		}.parse();
	}

	public String getText()
	{
		return text;
	}

	public String getId()
	{
		return id;
	}

	public String getType()
	{
		return type;
	}

}
