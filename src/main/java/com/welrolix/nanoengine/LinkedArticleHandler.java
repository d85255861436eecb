/*
 * Rewrites an HTML fragment so in-app article links and YouTube embeds are shown as plain links.
 * updateLinkedArticles walks a pull parser over a copy of the content. On each qualifying anchor
 * or iframe, it edits the original string by text search rather than by parser position. A parse
 * error ends the walk and returns the content with the edits made so far.
 */
package com.welrolix.nanoengine;

import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LinkedArticleHandler {
    public static final String LinkedArticle = "nanoreplinkid";

    private static String JavascriptTag = "javascript:void(0)";

    public static String updateLinkedArticles(String content) {

        // Parsing runs on a copy with "&nbsp;" removed because XML does not define that entity;
        // all edits are applied to the original content.
        String innerHTMLStr = String.copyValueOf(content.toCharArray());
        innerHTMLStr = innerHTMLStr.replace("&nbsp;", "");
        try {
            final XmlPullParser parser = Xml.newPullParser();

            // Namespace processing is off, so attribute names are compared exactly as written.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(innerHTMLStr));

            int eventType = parser.getEventType();
            Uri videoUri = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {

                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("iframe")) {
                            if (videoUri != null && "www.youtube.com".equals(videoUri.getHost())) {
                                String innerVideoHTMLStr = "<a href=" + videoUri.toString() + ">" + "<img src=\"" + "http://img.youtube.com/vi/" + videoUri.getLastPathSegment() + "/0.jpg" + "\"/></a><p></p>";

                                // The first iframe still in content is taken, since earlier ones
                                // have already been replaced; end + 8 spans "/iframe>", so
                                // "<iframe src=x></iframe>" gives begin 0, end 15 and a
                                // 23-character tag.
                                int begin = content.indexOf("<iframe");
                                int end = content.indexOf("/iframe>", begin);

                                if (begin > -1 && end > -1) {
                                    String tagStr = content.substring(begin, end + 8);
                                    content = content.replace(tagStr, innerVideoHTMLStr);
                                }
                            }
                        }
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // At least two attributes are needed, one for the href and one for the
                        // link id.
                        if (name.equalsIgnoreCase("a") && parser.getAttributeCount() >1) {
                            String url = parser.getAttributeValue(null, "href");
                            String linkID = getAttrIgnoreCase(parser, LinkedArticle);
                            if (url != null && linkID != null)
                                if (url.equals(JavascriptTag) && linkID.matches("[0-9]+") && linkID.length() > 2) {
                                    content = content.replaceFirst(Pattern.quote("\"" + url + "\""), LinkedArticle + "://" + linkID);
                                }
                        }
                        if (name.equalsIgnoreCase("iframe")) {
                            parser.getColumnNumber();
                            // Reset for each iframe so one without a src does not reuse the
                            // previous video.
                            videoUri = null;
                            for(int i = 0 ; i<parser.getAttributeCount();i++) {
                                String attName = parser.getAttributeName(i);
                                if (attName.equals("src")) {
                                    try {
                                        videoUri = Uri.parse(String.valueOf(parser.getAttributeValue(i)));
                                    } catch (NullPointerException e) {
                                        Log.d("","");
                                    }
                                    // Only the first src attribute is read.
                                    break;
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }
    private static Uri videoUri;
    /**
     * Returns the value of the first attribute whose name matches ignoring case, or null if none
     * does.
     */
    private static String getAttrIgnoreCase(XmlPullParser parser, String attrName) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            if (name.equalsIgnoreCase(attrName)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }
}
