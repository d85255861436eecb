/*
 * Builds one part from a part element, keeping description, part number, count and position number
 * as raw strings. A nested parts element is handed to ServicePartList.loopOverParts, which builds
 * further ServicePart objects. The two classes therefore recurse as deep as the XML nests parts.
 * Classification data, drawings, unit and explosive elements are skipped whole.
 */
package com.obnefen.caps.responses;

import com.obnefen.caps.parser.Parser;
import com.obnefen.caps.parser.XmlPullParserLoop;
import com.obnefen.caps.parser.XmlPullParserUtil;
import com.obnefen.r10k.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServicePart {

	private static final String TAG = "ServicePart";
	private String description;
	private String count;
	private String partNumber;
	private String position;
	/**
	 * Null when no parts element appears, and empty when the parts element is marked nil.
	 */
	private List<ServicePart> parts;

	public ServicePart(XmlPullParser xpp) throws XmlPullParserException, IOException {
		new XmlPullParserLoop(xpp, "part") {

			@Override
			protected void parseLoop() throws XmlPullParserException, IOException {
				String name = xpp.getName();
				if(name.equals("description")) {
					description = xpp.nextText();
				} else if(name.equals("partnumber")) {
					partNumber = xpp.nextText();
				} else if(name.equals("count")) {
					count = xpp.nextText();
				} else if(name.equals("positionnumber")) {
					position = xpp.nextText();
				} else if(name.equals("parts")) {
					Log.d(TAG, "tagName "+name+" attrCnt"+xpp.getAttributeCount());
					// Only the first attribute is checked: a parts element whose first attribute
					// is i:nil is skipped and yields an empty list rather than null, while any
					// other form is parsed as child parts.
					if(xpp.getAttributeCount() > 0&& "i:nil".equals(xpp.getAttributeName(0))) {
						XmlPullParserUtil.skip(xpp);
						parts = new ArrayList<ServicePart>(0);
					} else {
						parts = ServicePartList.loopOverParts(xpp);
					}
				} else if(name.equals("classificationdatalist")) {
					XmlPullParserUtil.skip(xpp);
				} else if(name.equals("drawings")) {
					XmlPullParserUtil.skip(xpp);
				} else if(name.equals("unit")) {
					XmlPullParserUtil.skip(xpp);
				} else if(name.equals("explosive")) {
					XmlPullParserUtil.skip(xpp);
				} else {
					Parser.unhandledTag(TAG, xpp);
				}
			}
		}.parse();
	}

	public List<ServicePart> getParts() {
		return parts;
	}

	public String getDescription() {
		return description;
	}

	public String getCount() {
		return count;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public String getPosition() {
		return position;
	}
}
