package com.obnefen.caps.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helpers shared by the response parsers.
 */
public class XmlPullParserUtil {

    /**
     * Skips the element the parser stands on, together with its whole subtree. The parser must be on
     * a start tag and is left on the matching end tag, so an enclosing {@link XmlPullParserLoop}
     * resumes with the next sibling.
     */
    public static void skip(XmlPullParser xpp) throws XmlPullParserException, IOException {
        if (xpp.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException("skip must start on a start tag, is: " + xpp.getEventType());
        }
        int depth = 1;
        while (depth != 0) {
            switch (xpp.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("unexpected end of document while skipping", xpp, null);
            }
        }
    }
}
