/*
 * Parses a partlist element into its type and model strings, a list of drawing links and a tree of
 * parts. Drawing elements become ServicePartDrawingLink objects and part elements become
 * ServicePart objects. loopOverParts is public and static so that ServicePart can reuse it for its
 * own nested parts. Each list stays null until its wrapping element is read.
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

public class ServicePartList {

	private static final String TAG = "ServicePartList";

	private String type;
	private String model;
	private List<ServicePartDrawingLink> drawings;
	/**
	 * Holds top-level parts only; their children sit in each ServicePart's own list.
	 */
	private List<ServicePart> parts;

	public ServicePartList(XmlPullParser xpp) throws XmlPullParserException, IOException {
		new XmlPullParserLoop(xpp, "partlist") {
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException {
				String name = xpp.getName();
				if(name.equals("drawings")) {
					drawings = getServicePartDrawings(xpp);
				} else if(name.equals("partlistmodel")) {
					model = xpp.nextText();
				} else if(name.equals("partlisttype")) {
					type = xpp.nextText();
				} else if(name.equals("parts")) {
					// A second parts element would replace the first list rather than add to it.
					parts = loopOverParts(xpp);
				} else {
					Parser.unhandledTag(TAG, xpp);
				}
			}
		}.parse();
	}

	/**
	 * Returns a new list, which is empty when the drawings element holds no drawing children.
	 */
	private List<ServicePartDrawingLink> getServicePartDrawings(XmlPullParser xpp) throws XmlPullParserException, IOException {
		final List<ServicePartDrawingLink> drawingLinks = new ArrayList<ServicePartDrawingLink>();

		new XmlPullParserLoop(xpp, "drawings") {
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException {
				if(xpp.getName().equals("drawing")) {
					ServicePartDrawingLink drawing = new ServicePartDrawingLink(xpp);
					drawingLinks.add(drawing);
				} else {
					Parser.unhandledTag(TAG, xpp);
				}
			}
		}.parse();

		return drawingLinks;
	}

	public String getType() {
		return type;
	}

	public String getModel() {
		return model;
	}

	public List<ServicePart> getParts() {
		return parts;
	}

	/**
	 * Loops over the parts stored inside a <code>parts</code> tag. Also
	 * called by {@link ServicePart} for nested parts.
	 */
	public static List<ServicePart> loopOverParts(XmlPullParser xpp) throws XmlPullParserException, IOException {
		// A fresh list is made per call, so each nesting level owns its own list.
		final List<ServicePart> parts = new ArrayList<ServicePart>();

		new XmlPullParserLoop(xpp, "parts") {
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException {
				String name = xpp.getName();
				if(name.equals("part")) {
					// The count is logged before the add, so the first part logs 0.
					Log.d(TAG, "sizeof parts: "+parts.size());
					parts.add(new ServicePart(xpp));
				} else if(name.equals("positionnumber")) {
					// Position number and unit elements that sit directly under parts are skipped
					// rather than stored.
					XmlPullParserUtil.skip(xpp);
				} else if(name.equals("unit")) {
					XmlPullParserUtil.skip(xpp);
				} else {
					Parser.unhandledTag(TAG, xpp);
				}
			}
		}.parse();

		return parts;
	}

	public List<ServicePartDrawingLink> getDrawings() {
		return drawings;
	}
}
