package com.obnefen.caps.model;

import com.obnefen.caps.parser.Parser;
import com.obnefen.caps.parser.XmlPullParserLoop;
import com.obnefen.caps.responses.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One category of the product data, read from a <code>category</code> element:
 * <pre>
 * &lt;category&gt;&lt;id&gt;..&lt;/id&gt;&lt;name&gt;..&lt;/name&gt;
 *   &lt;datapairs&gt;&lt;datapair&gt;&lt;name&gt;..&lt;/name&gt;&lt;value&gt;..&lt;/value&gt;&lt;/datapair&gt;..&lt;/datapairs&gt;
 * &lt;/category&gt;
 * </pre>
 */
public class SpecsCategory {

    private static final String TAG = "SpecsCategory";

    private String id;
    private String name;
    private final List<NameValuePair> dataPairs = new ArrayList<NameValuePair>();

    public SpecsCategory(XmlPullParser xpp) throws XmlPullParserException, IOException {
        new XmlPullParserLoop(xpp, "category") {
            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String tag = getXpp().getName();
                if ("id".equals(tag)) {
                    id = getXpp().nextText();
                } else if ("name".equals(tag)) {
                    name = getXpp().nextText();
                } else if ("datapair".equals(tag)) {
                    // The pair reads up to its own end tag, so its name and value never reach the
                    // branches above.
                    dataPairs.add(new NameValuePair(getXpp(), "datapair"));
                } else if ("datapairs".equals(tag)) {
                    // Skipping container not required.
                } else {
                    Parser.unhandledTag(TAG, getXpp());
                }
            }
        }.parse();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<NameValuePair> getDataPairs() {
        return dataPairs;
    }
}
