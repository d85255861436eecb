/*
 * Turns XML responses from the CAPS web service into response objects. Each public parse method
 * builds a pull parser over the input stream, mostly through createXpp, and walks the expected
 * root element with an anonymous XmlPullParserLoop. That loop's parseLoop runs for every start tag
 * below the root until the root's end tag. Known tags go to response-class constructors that read
 * from the same parser, and results collect in local lists captured by the anonymous classes.
 * Unrecognised tags are usually only logged, so the walk continues into their children, whereas
 * XmlPullParserUtil.skip drops a whole subtree.
 */
package com.obnefen.caps.parser;

import com.obnefen.caps.model.ProductSpecs;
import com.obnefen.caps.responses.GuidedSearchResponseEntry;
import com.obnefen.caps.responses.Product;
import com.obnefen.caps.responses.ProductHierarchyNode;
import com.obnefen.caps.responses.ProductList;
import com.obnefen.caps.responses.ProductName;
import com.obnefen.caps.responses.PumpSystemId;
import com.obnefen.caps.responses.QuotationText;
import com.obnefen.caps.responses.ResultGrid;
import com.obnefen.caps.responses.ResultGridEntry;
import com.obnefen.caps.responses.ServiceDrawingResponse;
import com.obnefen.caps.responses.ServicePartList;
import com.obnefen.caps.responses.Video;
import com.obnefen.r10k.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @brief Handles all parsing of responses from the CAPS Web Service.
 * 
 * 
 * 
 */
/*
 * The Parser class is used when parsing the responses from the CAPS Web Service interface.
 * 
 * The parsing is done by creating an instance of the parser, populating it with the response data and
 * instantiating one class, often the class for the highest level result object involved. The other
 * classes will be populated by the first class implicitly when the highest level object is being
 * instantiated.
 * 
 * 
 */
public class Parser {

    /**
     * Default log tag used by the single-argument unhandledTag overload and by callers that pass
     * it explicitly.
     */
    private static final String TAG = "Parser";

    /**
     * Shared parser setup for most entry points: namespace awareness is switched on and the stream
     * is always decoded as UTF-8, whatever encoding the XML declaration states.
     */
    public static XmlPullParser createXpp(InputStream is) throws XmlPullParserException, IOException {
        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        final XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(is, "utf-8");
        return xpp;
    }

    /**
     * Entry point for product hierarchy responses; it delegates the event walk to
     * parseProductHierarchyNodes.
     */
    public static List<ProductHierarchyNode> parseProductHierarchyNodeResult(InputStream is) throws XmlPullParserException,
        IOException {
        final XmlPullParser xpp = Parser.createXpp(is);

        return parseProductHierarchyNodes(xpp);
        
    }   

    /**
     * Unlike the other methods here, this walks raw parser events itself instead of using
     * XmlPullParserLoop, so it does not check the root tag name and runs until the end of the
     * document.
     */
    private static List<ProductHierarchyNode> parseProductHierarchyNodes(final XmlPullParser xpp) throws XmlPullParserException, IOException 
    {

        // nextTag moves past the document start and any whitespace to the first start tag, so the
        // loop begins on the root element.
        int eventType = xpp.nextTag();
    
        final List<ProductHierarchyNode> defaultProductItemList = new ArrayList<ProductHierarchyNode>();
    
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    final String name = xpp.getName();
                    // The wrapper element is deliberately ignored, so the next call to next()
                    // steps into its children.
                    if (name.equals("producthierarchynodes")) {

                    } else if (name.equals("producthierarcynode")) { // tag name is spelled this way by the service
                        // The node's constructor reads from the same parser, and the outer loop
                        // then continues from wherever that constructor leaves the parser.
                        defaultProductItemList.add(new ProductHierarchyNode(xpp));
                    } else {
                        // The tag is only logged, not skipped, so its child elements are still
                        // visited and each can be logged in turn.
                        Log.w(TAG, "Unhandled Product tag:" + xpp.getName());
                    }

                case XmlPullParser.END_DOCUMENT:
                    break;
            }
            // This advances one event at a time, so text, end tags and whitespace events pass
            // through the switch without doing anything.
            eventType = xpp.next();
        }
    
        return defaultProductItemList;
        
    }

    
    /**
     * starttag must equal the name of the response's root element, otherwise
     * XmlPullParserLoop.parse throws a RuntimeException. The three local collections are filled by
     * helper passes and read by later passes, so pumpsystemidlist and headerlist must come before
     * valuelist in the document.
     */
    public static ResultGrid parseResultGridResult(InputStream is, String starttag) throws XmlPullParserException, IOException {
        final XmlPullParser xpp = createXpp(is);

        final List<ResultGridEntry> entries = new ArrayList<ResultGridEntry>();
        
        // Maps each header's zero-based position to its label; parseEntries hands it to every
        // ResultGridEntry.
        final Map<Integer,String> idxLabelMap = new HashMap<Integer, String>();
        // Pump system ids in document order; the nth id is paired with the nth value row.
        final List<String> pumpIds = new ArrayList<String>();
        final List<String> messages = new ArrayList<String>();
        
        new XmlPullParserLoop(xpp,starttag) {

            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String name = getXpp().getName();
                
                // A resultgrid element is passed over without skipping, so its children reach this
                // method as if they were direct children of the root.
                if (!name.equals("resultgrid")) {
                    
                    if (name.equals("headerlist")) {
                        parseHeaderList(getXpp(), idxLabelMap);
                    }
                    else if (name.equals("pumpsystemidlist")) {
                        getPumpSystemIds(getXpp(), pumpIds);
                    }
                    else if (name.equals("message")) {
                        // Every message is collected, but only the first one reaches the
                        // ResultGrid.
                        messages.add(getXpp().nextText());
                    }
                    else if (name.equals("valuelist")) {
                        parseEntries(getXpp(), entries, pumpIds, idxLabelMap);  
                    }
                    else {
                        // Unknown sections are dropped together with their contents, so their
                        // child tags never reach this method.
                        XmlPullParserUtil.skip(getXpp());
                    }
                    
                }
            }
            
        }.parse();
        // The message is null when the response held no message element; entries may be empty if
        // no value rows matched pump ids.
        return new ResultGrid(entries, messages.size() > 0 ? messages.get(0) : null);
    }

    /**
     * Pairs value rows with pump ids by position. Example: with 3 ids and 4 ArrayOfstring rows,
     * rows 0 to 2 become entries tagged with ids 0 to 2, and the fourth row is skipped.
     */
    protected static void parseEntries(final XmlPullParser xpp, final List<ResultGridEntry> entries, final List<String> pumpIds, final Map<Integer, String> idxLabelMap) throws XmlPullParserException, IOException {
        
        new XmlPullParserLoop(xpp,"valuelist") {

            // Per-call counter held in the anonymous loop instance, so each valuelist starts
            // pairing again at the first pump id.
            private int prodCnt = 0;

            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String name = getXpp().getName();

                if (!name.equals("valuelist")) {
                    if (name.equals("ArrayOfstring")) {
                        // Rows beyond the number of known pump ids cannot be paired, so they are
                        // consumed without creating an entry.
                        if (pumpIds.size() > prodCnt) {
                            ResultGridEntry entry = new ResultGridEntry(getXpp(), idxLabelMap, pumpIds.get(prodCnt));
                            entries.add(entry);
                            prodCnt++;
                        }
                        else {
                            XmlPullParserUtil.skip(getXpp());   // skip() fulfills parsing requirements of this method
                        }
                    }
                    else {
                        // Only logs, so any children of the unknown tag are visited next by this
                        // same loop.
                        unhandledTag(getXpp());
                    }
                }
                
            }
            
        }.parse();
        
    }

    
    /**
     * Fills idxLabelMap from the headerlist element in document order. Each resultgridheaderdata
     * gets the next index, whether or not it carries a label.
     */
    protected static void parseHeaderList(final XmlPullParser xpp, final Map<Integer, String> idxLabelMap) throws XmlPullParserException, IOException {
        
        new XmlPullParserLoop(xpp,"headerlist") {

            // Position counter; for example, the third header element gets index 2, which is where
            // its label is stored.
            int headerIdx = 0;
            
            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String name = getXpp().getName();
                if (name.equals("resultgridheaderdata")) {
                    // The index is passed by value, so processResultGridHeaderData cannot change
                    // the counter; it is advanced on the next line only after the header has been
                    // read.
                    processResultGridHeaderData(getXpp(), idxLabelMap, headerIdx);
                    headerIdx++;
                }
                else {
                    unhandledTag(getXpp());
                }
            }
            
        }.parse();
        
    }

    /**
     * Appends the text of each string element to ids in document order. Other child tags are
     * silently ignored, and their children are still visited.
     */
    private static void getPumpSystemIds(final XmlPullParser xpp, final List<String> ids) throws XmlPullParserException, IOException {
        
        new XmlPullParserLoop(xpp,"pumpsystemidlist") {

            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String name = getXpp().getName();
                if (name.equals("string")) {
                    ids.add(getXpp().nextText());
                }
            }
            
        }.parse();
        
    }

    /**
     * Stores the label text under idx. A header without a label leaves no key for that index, and
     * a second label in the same header overwrites the first.
     */
    private static void processResultGridHeaderData(final XmlPullParser xpp, final Map<Integer, String> map, final int idx) throws XmlPullParserException, IOException {
        
        new XmlPullParserLoop(xpp,"resultgridheaderdata") {

            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {

                final String name = getXpp().getName();
                
                if (name.equals("tooltip")) {
                    // Tooltip and value subtrees are consumed whole because only the label is
                    // used.
                    XmlPullParserUtil.skip(getXpp());
                }
                else if (name.equals("label")) {
                    String label = getXpp().nextText();
                    map.put(idx, label);
                }
                else if (name.equals("value")) {
                    XmlPullParserUtil.skip(getXpp());                    
                }
                else {
                        unhandledTag(getXpp());
                }
            }
            
        }.parse();
        
    }

    /**
     * Expects an ArrayOfstring root and wraps the text of each string child in a ProductName,
     * keeping document order; the result is empty if the document has no elements.
     */
    public static List<ProductName> parseProductNames(InputStream is) throws XmlPullParserException, IOException {
        final List<ProductName> productNames = new ArrayList<ProductName>();
        final XmlPullParser xpp = createXpp(is);
        
        new XmlPullParserLoop(xpp,"ArrayOfstring") {

            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String name = getXpp().getName();
                if (name.equals("string")) {
                        final ProductName pn = new ProductName(getXpp().nextText());
                        productNames.add(pn);
                }
                else if (name.equals("ArrayOfstring")) {
                        // skip
                }
                else {
                        unhandledTag(getXpp());
                }
            }
            
        }.parse();
        return productNames;
    }

    /**
     * Expects a servicedetail root and returns one ServicePartList for each partlist element, in
     * document order.
     */
    public static List<ServicePartList> parseServiceDetails(InputStream is) throws XmlPullParserException, IOException {
        final List<ServicePartList> servicePartLists = new ArrayList<ServicePartList>();
        final XmlPullParser xpp = createXpp(is);

        new XmlPullParserLoop(xpp,"servicedetail") {
            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String name = getXpp().getName();
                // These wrapper and scalar tags are passed over without skipping, so the loop
                // walks into the partlists container and reaches each partlist.
                if (name.equals("servicedetail") || name.equals("productnumber") || name.equals("partlists")) {
                        // skip
                }
                else if (name.equals("partlist")) {
                    final ServicePartList official = new ServicePartList(getXpp());
                    servicePartLists.add(official);
                }
                else {
                        unhandledTag(getXpp());
                }
            }
        }.parse();
        return servicePartLists;
    }

    /**
     * Logs the current tag of the parser as unhandled.
     * 
     * @param LOG_TAG
     *            - Tag for feedback messages in the log
     * @param xpp
     *            - parser
     */
    public static void responseError(final String LOG_TAG, XmlPullParser xpp) {
        // Logs only and does not move the parser, so the caller decides whether the tag's subtree
        // is skipped or walked.
        Log.w(LOG_TAG, "Unhandled tag: " + xpp.getName());
    }

    /**
     * Logs under this class's tag and does not advance the parser, even though it declares the
     * parser exceptions.
     */
    public static void unhandledTag(XmlPullParser xpp) throws XmlPullParserException, IOException {
        Log.w(TAG, "Unhandled tag: " + xpp.getName());
    }

    /**
     * Same as the one-argument form, but logs under the caller's tag, as Document does with its
     * own tag.
     */
    public static void unhandledTag(final String LOG_TAG, XmlPullParser xpp) throws XmlPullParserException, IOException {
        Log.w(LOG_TAG, "Unhandled tag: " + xpp.getName());
    }

    /**
     * Builds its parser directly instead of through createXpp, so namespace awareness keeps the
     * factory default, which is off. The whole document is handed to the Product constructor.
     */
    public static Product productParser(InputStream data) throws XmlPullParserException, IOException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();

        xpp.setInput(data, "UTF-8"); // This is the type of input, which we are going to parse

        return new Product(xpp);

    }

    /**
     * Expects a product root element. The product from each ProductSet becomes one entry, and text
     * from Error elements becomes the list's message.
     */
    public static ProductList productListParser(InputStream data) throws XmlPullParserException,
            IOException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();

        xpp.setInput(data, "UTF-8"); // This is the type of input, which we are going to parse

        // Error texts are gathered here; only the first one is passed on.
        final List<String> messages = new ArrayList<String>(1);

        final List<Product> products = new ArrayList<Product>();

        new XmlPullParserLoop(xpp,"product") {

            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String name = getXpp().getName();

                // Container tags are left unskipped so the loop descends into their children, such
                // as ProductSet.
                if (name.equals("product")) {

                }
                // toplevel start object:
                else if (name.equals("CAPSOutput") ||  name.equals("product")) {
                    
                } 
                else if (name.equals("ProductSet")) {
                    // A ProductSet without a Product element yields null, which is not added, so
                    // the list can be shorter than the number of sets.
                    final Product product = getFirstProductFromProductSet(getXpp());
                    if (product != null) {
                        products.add(product);
                    }

                }
                else if (name.equals("LCCNewPump") || name.equals("LoadProfileData") || name.equals("DatabaseVersion") 
                        || name.equals("ServerProgramVersion")) {
                 // Skip:
                    XmlPullParserUtil.skip(getXpp());

                }
                else if (name.equals("Error")) {
                    messages.add(getXpp().nextText());
                }           
                else {
                    unhandledTag(TAG, getXpp());
                }
            }

        }.parse();

        final String message = messages.size() > 0 ? messages.get(0) : null;
        return new ProductList(products,message); // message is null when no error was reported

    }

    /**
     * Parses every Product child of the ProductSet, because the loop must read to the set's end
     * tag, and then returns only the first one, or null if there were none.
     */
    private static Product getFirstProductFromProductSet(final XmlPullParser xpp) throws XmlPullParserException,
            IOException {
        final List<Product> products = new ArrayList<Product>();

        new XmlPullParserLoop(xpp,"ProductSet") {

            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                if ("Product".equals(getXpp().getName())) {
                    final Product product = new Product(getXpp());
                    products.add(product);
                }
            }

        }.parse();

        if (products.size() > 0) {
            return products.get(0);
        } else {
            return null;
        }
    }

    /**
     * Expects a guidedsearchitems root and builds one GuidedSearchResponseEntry for each
     * guidedsearchitem child.
     */
    public static List<GuidedSearchResponseEntry> parseGuidedSearchResult(InputStream is) throws XmlPullParserException,
            IOException {

        final XmlPullParser xpp = createXpp(is);
        final List<GuidedSearchResponseEntry> entries = new ArrayList<GuidedSearchResponseEntry>();

        new XmlPullParserLoop(xpp,"guidedsearchitems") {
            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String name = getXpp().getName();
                if ("guidedsearchitem".equals(name)) {
                    final GuidedSearchResponseEntry entry = new GuidedSearchResponseEntry(getXpp());
                    entries.add(entry);
                } else {
                    unhandledTag(TAG, getXpp());
                }
            }
        }.parse();
        return entries;
    }

    /**
     * Expects a documents root; each document child is read by the Document constructor, which
     * consumes the element through its own loop.
     */
    public static List<Document> parseDocucmentListResult(InputStream is) throws XmlPullParserException, IOException {
        final XmlPullParser xpp = createXpp(is);

        final List<Document> entries = new ArrayList<Document>();

        new XmlPullParserLoop(xpp,"documents") {
            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String name = getXpp().getName();

                if ("document".equals(name)) {
                    Document entry = new Document(getXpp());
                    entries.add(entry);

                } else {
                    unhandledTag(TAG, getXpp());
                }
            }
        }.parse();
        return entries;
    }

    /**
     * Expects a pumpsystemid root and wraps the text of each id element in a PumpSystemId, in
     * document order.
     */
    public static List<PumpSystemId> parsePumpSystemId(InputStream is) throws XmlPullParserException, IOException {
        final XmlPullParser xpp = Parser.createXpp(is);

        final List<PumpSystemId> psis = new ArrayList<PumpSystemId>();

        new XmlPullParserLoop(xpp,"pumpsystemid") {
            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String name = getXpp().getName();
                if ("id".equals(name)) {
                    PumpSystemId psi = new PumpSystemId(getXpp().nextText());
                    psis.add(psi);
                } else if ("links".equals(name)) {
                    // Skipping container not required;
                } else {
                    unhandledTag(TAG, getXpp());
                }
            }
        }.parse();
        return psis;
    }

    /**
     * Expects a videos root and builds a Video from each video element. Top-level link subtrees
     * are discarded, while title and nested videos tags are passed over without logging.
     */
    public static List<Video> parseVideoListResult(InputStream is) throws XmlPullParserException, IOException {
        final XmlPullParser xpp = createXpp(is);

        final List<Video> entries = new ArrayList<Video>();

        new XmlPullParserLoop(xpp,"videos") {
            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String name = getXpp().getName();
                if ("video".equals(name)) {
                    Video entry = new Video(getXpp());
                    entries.add(entry);
                }
                else if ("link".equals(name)) {
                    // A link directly under the root is consumed with its contents so its child
                    // tags are not logged as unhandled.
                    XmlPullParserUtil.skip(getXpp());
                }
                else if ("title".equals(name) || "videos".equals(name)) {
                    // skip
                }
                else {
                    unhandledTag(TAG,  getXpp());
                }
            }
        }.parse();
        return entries;
    }

    public static ServiceDrawingResponse parseServiceDrawingResponse(InputStream is) throws    XmlPullParserException, IOException {
        final XmlPullParser xpp = createXpp(is);
        // The response constructor gets the expected root tag name along with the parser and does
        // all the reading itself.
        return new ServiceDrawingResponse(xpp, "servicedrawingimage");
    }

    /**
     * Quotation text is not XML; the whole stream is read as plain text.
     */
    public static QuotationText parseQuotationText(InputStream is) throws IOException {
        final String text = convertStreamToString(is);
        return new QuotationText(text);
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        // Uses the platform default charset, unlike the UTF-8 parsers. Each line read is followed
        // by a line feed, so "a\nb" becomes "a\nb\n".
        final BufferedReader reader= new BufferedReader(new InputStreamReader(is));
        final StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
          sb.append(line).append('\n');
        }
        // The caller's stream is closed here, so it cannot be read again after this method
        // returns.
        is.close();
        // An empty stream gives an empty string, because no line is read and nothing is appended.
        return sb.toString();
    }

    /**
     * Builds a namespace-aware UTF-8 parser and leaves all reading of the specification document
     * to the ProductSpecs constructor.
     */
    public static ProductSpecs parseSpecs(InputStream is) throws XmlPullParserException, IOException {
        final XmlPullParser xpp = createXpp(is);
        return new ProductSpecs(xpp);
    }

}
