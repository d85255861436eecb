/*
 * Parses a hotspot element into a caption text and four values named x1, x2, y1 and y2. All five
 * are kept as the raw strings read by nextText, with no conversion to numbers. Each child tag is
 * handled in parseLoop of an anonymous XmlPullParserLoop bounded by "hotspot".
 */
package com.obnefen.caps.responses;

import com.obnefen.caps.parser.Parser;
import com.obnefen.caps.parser.XmlPullParserLoop;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Hotspot
{
	
	private static final String TAG = "Hotspot";
	private String text;
	private String x1;
	private String x2;
	private String y1;
	private String y2;

	public Hotspot(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		new XmlPullParserLoop(xpp, "hotspot")
		{
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException
			{
				String name = getXpp().getName();
				// Tag names are matched exactly and with case, so "X1" would not set x1 and would
				// be reported as unhandled.
				if (name.equals("text"))
				{
					text = getXpp().nextText();
				}
				else if (name.equals("x1"))
				{
					x1 = getXpp().nextText();
				}
				else if (name.equals("x2"))
				{
					x2 = getXpp().nextText();
				}
				else if (name.equals("y1"))
				{
					y1 = getXpp().nextText();
				}
				else if (name.equals("y2"))
				{
					y2 = getXpp().nextText();
				}
				else
				{
					// Unknown children are passed to Parser.unhandledTag and leave every field
					// unchanged.
					Parser.unhandledTag(TAG, getXpp());
				}
			}
		}.parse();
	}

	public String getText()
	{
		return text;
	}

	public String getX1()
	{
		return x1;
	}

	public String getX2()
	{
		return x2;
	}

	public String getY1()
	{
		return y1;
	}

	public String getY2()
	{
		return y2;
	}

	@Override
	public String toString()
	{
		// Prints null for any value whose tag was missing.
		return "Hotspot [text=" + text + ", x1=" + x1 + ", x2=" + x2 + ", y1=" + y1 + ", y2=" + y2 + "]";
	}

}
