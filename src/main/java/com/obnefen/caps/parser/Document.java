package com.obnefen.caps.parser;

import com.obnefen.caps.responses.Link;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the result from querying web services for documents.
 * 
 */
public class Document {

    private static final String TAG = "Document";

    private String title;

    private String description;

    private String publicationNumber;

    private String publicationDate;

    private List<Link> links = new ArrayList<Link>();

    private String size;
    private String fileId;

    /**
     * Document instance holding information about product documents.
     * 
     * @param xpp
     *            parser to get data from
     * @throws XmlPullParserException
     *             are thrown on xml parsing errors
     * @throws IOException
     *             are thrown on read errors
     */
    public Document(XmlPullParser xpp) throws XmlPullParserException, IOException {

        // Entered on the document start tag and returns at its matching end tag. Fields whose tags
        // never appear stay null, and links stays empty.
        new XmlPullParserLoop(xpp, "document") {

            @Override
            protected void parseLoop() throws XmlPullParserException, IOException {
                final String name = getXpp().getName();
                if ("title".equals(name)) {
                    // nextText leaves the parser on the element's end tag, so the loop resumes
                    // after it. An element with child elements makes it throw.
                    title = getXpp().nextText();
                } else if ("description".equals(name)) {
                    description = getXpp().nextText();
                } else if ("publicationnumber".equals(name)) {
                    publicationNumber = getXpp().nextText();
                } else if ("publisheddate".equals(name)) {
                    publicationDate = getXpp().nextText();

                } else if ("filesize".equals(name)) {
                    size = getXpp().nextText();
                } else if ("fileid".equals(name)) {
                    fileId = getXpp().nextText();
                } else if ("link".equals(name)) {
                    // Each link ends up here, including links inside the links container, because
                    // that container is not skipped.
                    Link link = new Link(getXpp());
                    links.add(link);
                } else if ("documentfrequency".equals(name)) {
                    // Ignored elements are skipped with their whole subtree, so tags nested inside
                    // them are not matched by the branches here.
                    XmlPullParserUtil.skip(getXpp());
                } else if ("documenttypecode".equals(name)) {
                    XmlPullParserUtil.skip(getXpp());
                } else if ("filename".equals(name)) {
                    XmlPullParserUtil.skip(getXpp());
                } else if ("id".equals(name)) {
                    XmlPullParserUtil.skip(getXpp());
                } else if ("keywords".equals(name)) {
                    XmlPullParserUtil.skip(getXpp());
                } else if ("languagecode".equals(name)) {
                    XmlPullParserUtil.skip(getXpp());
                } else if ("links".equals(name)) {
                    // Skipping container not required.
                } else {
                    // This only logs and leaves the parser where it is, so the unknown element's
                    // children are visited by this loop as well.
                    Parser.unhandledTag(TAG, getXpp());
                }
            }
        }.parse();
    }

    /**
     * Get document title.
     * 
     * @return Document title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get document description.
     * 
     * @return Document description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get publication number.
     * 
     * @return Publication number.
     */
    public String getPublicationNumber() {
        return publicationNumber;
    }

    /**
     * Get publication date.
     * 
     * @return Publication date.
     */
    public String getPublicationDate() {
        return publicationDate;
    }

    /**
     * Get links.
     * 
     * @return List of links.
     */
    public List<Link> getLinks() {
        // Returns the internal list, so changes made by the caller affect this document.
        return links;
    }

    /**
     * Get size of file
     * @return size of file
     */
    public String getSize() {
        return size;
    }
    
    /**
     * Get file Id to use for document retrieval.
     * @return File ID
     */
    public String getFileId() {
        return fileId;
    }
}
