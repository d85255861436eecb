/*
 * Static registry that picks a mapping parser by the text before the first '/' of a mapping
 * string; registering the same prefix again replaces the earlier parser.
 */
package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.ldm.LdmMappingParser;

import java.util.HashMap;
import java.util.Map;

public class LogicalMappingParser {
	
	private static Map<String,LdmMappingParser> mappingParsers = new HashMap<String,LdmMappingParser>();

	public static void registerMappingParser(String mappingPrefix, LdmMappingParser mappingParser) {
		mappingParsers.put(mappingPrefix, mappingParser);
	}
	
	public static LdmMappingParser getMappingParser(final String mapping) {
		if (mapping==null) return null;
		// E.g. "abc/def" yields prefix "abc"; a null string, one without '/', or an unregistered
		// prefix all give null.
		int i = mapping.indexOf('/');
		if (i>-1) { // ok, prefix found, lets try to get a parser
			String prefix = mapping.substring(0,i);
			return mappingParsers.get(prefix);
		} else {
			return null;
		}
		
	}
	
}
