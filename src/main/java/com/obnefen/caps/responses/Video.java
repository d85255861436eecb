package com.obnefen.caps.responses;

import com.obnefen.caps.parser.Parser;
import com.obnefen.caps.parser.XmlPullParserLoop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Video with {@link Link}s and a title.
 */
public class Video {
	private static final String TAG = "Video";

	private String title;

	private final List<Link> links = new ArrayList<Link>();

	public Video(XmlPullParser xpp) throws XmlPullParserException, IOException {
		// "links" and "videos" are recognised only so they are not reported. Each "link" element
		// is collected on its own wherever it appears.
		new XmlPullParserLoop(xpp, "video") {
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException {
				String name = xpp.getName();

				if ("title".equals(name)) {
					title = xpp.nextText();
				} else if ("link".equals(name)) {
					Link link = new Link(xpp);
					links.add(link);
				} else if ("links".equals(name)) {
					// skip placeholder.
				} else if ("videos".equals(name)) {
					// skip placeholder.
				} else {
					Parser.unhandledTag(TAG, xpp);
				}
			}
		}.parse();
	}

	public String getTitle() {
		return title;
	}

	/**
	 * @return All <code>Link</code>s embedded in a <code>video</code> node.
	 */
	public List<Link> getLinks() {
		// This is the live list, so changes made by a caller affect this Video.
		return links;
	}

	/**
	 * @return <code>true</code> if a link with {@link Link#getRel} equal to
	 *         "youtube" was found; otherwise <code>false</code>.
	 */
	public boolean hasYouTubeLink() {
		return getYouTubeLink() != null;
	}

	public Link getYouTubeLink() {
		// The first match wins and the comparison ignores case. A link whose rel is null never
		// matches.
		for (Link l : links) {
			String rel = l.getRel();
			if ("youtube".equalsIgnoreCase(rel)) {
				return l;
			}
		}
		return null;
	}
}
