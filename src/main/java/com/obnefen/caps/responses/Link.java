/*
 * Holds one link read from a link element: its href, its media type string and its rel. It is
 * Serializable, so it can be stored inside the Serializable Product. MEDIA_TYPE_PDF and
 * MEDIA_TYPE_PNG are values that callers can compare with getMediaType.
 */
package com.obnefen.caps.responses;

import com.obnefen.caps.parser.XmlPullParserLoop;
import com.obnefen.r10k.Log;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Link implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String TAG = "Link";

	/**
	 * These are plain MIME strings; the parser never checks mediaType against them.
	 */
	public static final String MEDIA_TYPE_PDF = "application/pdf";
	public static final String MEDIA_TYPE_PNG = "image/png";

	private String mediaType;
	private String href;
	private String rel;

	public Link(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		new XmlPullParserLoop(xpp, "link")
		{
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException
			{
				String name = getXpp().getName();
				if (name.equals("href"))
				{
					href = getXpp().nextText();
				}
				else if (name.equals("mediatype"))
				{
					// mediatype is stored exactly as sent, with no normalising of case.
					mediaType = getXpp().nextText();
				}
				// TODO: what to do with these entries?
				else if (name.equals("entities"))
				{
				}
				else if (name.equals("rel"))
				{
					// An entities child is matched with no action, so it neither sets a field nor
					// triggers the warning below.
					rel = getXpp().nextText();
				}
				else
				{
					// Unknown tags are only logged here, not passed to Parser.unhandledTag.
					Log.w(TAG, "Unhandled Product tag:" + name);
				}
			}
		}.parse();
	}

	public String getMediaType()
	{
		return mediaType;
	}

	public String getHref()
	{
		return href;
	}

	public String getRel()
	{
		return rel;
	}
}
