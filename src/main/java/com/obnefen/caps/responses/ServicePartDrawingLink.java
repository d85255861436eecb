/*
 * Reads a single drawing element into a title string and a Link object, handing the link element
 * to Link's own constructor.
 */
package com.obnefen.caps.responses;

import com.obnefen.caps.parser.Parser;
import com.obnefen.caps.parser.XmlPullParserLoop;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Link, Title tuple belonging to the partlist response.
 */
public class ServicePartDrawingLink {
	private final String TAG = "ServicePartDrawing";

	/**
	 * Both stay null when their element is missing, and a later link or title element replaces an
	 * earlier one.
	 */
	private String title;
	private Link link;

	public ServicePartDrawingLink(XmlPullParser xpp) throws XmlPullParserException, IOException {
		new XmlPullParserLoop(xpp, "drawing") {
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException {
				String name = xpp.getName();
				if(name.equals("link")) {
					link = new Link(xpp);
				} else if(name.equals("title")) {
					title = xpp.nextText();
				} else {
					Parser.unhandledTag(TAG, xpp);
				}
			}
		}.parse();
	}

	public String getTitle() {
		return title;
	}

	public Link getLink() {
		return link;
	}
}
