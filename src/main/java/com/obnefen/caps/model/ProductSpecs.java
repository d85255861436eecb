package com.obnefen.caps.model;

import com.obnefen.caps.parser.Parser;
import com.obnefen.caps.parser.XmlPullParserLoop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The product data of one product, as answered to a ProductSpecsRequest: a <code>categories</code>
 * element holding one {@link SpecsCategory} per <code>category</code>, in the order of the response.
 */
public class ProductSpecs {

    private static final String TAG = "ProductSpecs";

    private final List<SpecsCategory> categories = new ArrayList<SpecsCategory>();

    /**
     * Takes the parser at the start of the document.
     */
    public ProductSpecs(XmlPullParser xpp) throws XmlPullParserException, IOException {
        new XmlPullParserLoop(xpp, "categories") {
            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                if ("category".equals(getXpp().getName())) {
                    categories.add(new SpecsCategory(getXpp()));
                } else {
                    Parser.unhandledTag(TAG, getXpp());
                }
            }
        }.parse();
    }

    public List<SpecsCategory> getCategories() {
        return categories;
    }
}
