package com.obnefen.caps.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Used to iterate over all children in a container.
 * 
 */
public abstract class XmlPullParserLoop {

    private final XmlPullParser xpp;
    private final String tag;

    /**
     * endTag names both the start tag the parser must be on and the end tag that stops the loop.
     */
    public XmlPullParserLoop(XmlPullParser xpp, String endTag) {
        this.xpp = xpp;
        tag = endTag;
    }

    public XmlPullParser getXpp() {
        return xpp;
    }

    public final void parse() throws XmlPullParserException, IOException {
        // From the start of the document it first advances to the root tag. An empty document
        // returns without calling parseLoop. Otherwise the parser must be on a start tag named
        // tag, or a RuntimeException is thrown.
        int eventType = xpp.getEventType();
        // Skip all until we find something to start from
        if (eventType == XmlPullParser.START_DOCUMENT) {
            do {
                eventType = xpp.next();
            } while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.START_TAG);
        }
        if (eventType == XmlPullParser.END_DOCUMENT) {
            return;
        }
        // We should be at the start-tag now.
        if (eventType != XmlPullParser.START_TAG) {
            throw new RuntimeException("parseLoop does not start on a start tag");
        }
        if (!tag.equals(xpp.getName())) {
            throw new RuntimeException("parseLoop expected start tag to be: " + tag + " is: " + xpp.getName());
        }
        // parseLoop runs for every start tag below, at any depth, unless an earlier call read
        // through that element. It must stop no later than that element's end tag. The first end
        // tag named tag ends the loop, even a nested one.
        do {
            eventType = xpp.next();
            if (eventType == XmlPullParser.START_TAG) {
                parseLoop();
            } else if (eventType == XmlPullParser.END_TAG && xpp.getName().equals(tag)) {
                return;
            }
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * This is called after <code>tag</code> has been determined, and can be
     * assumed to be a child of <code>tag</code>
     * 
     * @throws IOException
     * @throws XmlPullParserException
     */
    abstract protected void parseLoop() throws XmlPullParserException, IOException;
}
