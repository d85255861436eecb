/*
 * Describes one request: the URL to fetch and a parser that turns the response stream into a T.
 */
package com.obnefen.caps.requests;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public interface RequestSpec<T> {
	
	public String getUrl(); 
	
	public T parse(InputStream is) throws XmlPullParserException, IOException;

}
