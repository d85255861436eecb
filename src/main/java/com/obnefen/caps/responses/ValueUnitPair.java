/*
 * Reads a Value and a Unit string from an element whose name the caller supplies, so the same
 * class serves any element with that shape.
 */
package com.obnefen.caps.responses;

import com.obnefen.caps.parser.Parser;
import com.obnefen.caps.parser.XmlPullParserLoop;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ValueUnitPair {

	private static final String TAG = "ValueUnitPair";
	private String value;
	private String unit;

	public ValueUnitPair(XmlPullParser xpp, final String stoppingTagName) throws XmlPullParserException, IOException {
		new XmlPullParserLoop(xpp, stoppingTagName) {
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException {
				String name = xpp.getName();
				// An element bearing the caller's own tag name is passed over without reading its
				// text. Names are matched case-sensitively, so lower-case value or unit go to
				// unhandledTag.
				if(name.equals(stoppingTagName)) {
					return;
				} else if (name.equals("Value")) {
					value = xpp.nextText();
				} else if (name.equals("Unit")) {
					unit = xpp.nextText();
				} else {
					Parser.unhandledTag(TAG, xpp);
				}
			}
		}.parse();
	}

	public String getValue() {
		return value;
	}

	public String getUnit() {
		return unit;
	}
}
