package com.obnefen.r10k.ldm;

import com.obnefen.r10k.ldm.impl.LdmNodeImpl;

public interface LdmMappingParser {

	/**
	 * Maps uri under ldmPath into the given node tree and returns a node.
	 */
	LdmNodeImpl map(LdmNodeImpl registry, String uri, String ldmPath);

	/**
	 * Gives the part of the uri for which the node model doesn't contain a mapping.
	 */
	String getUnmappedPart(String uri);

	LdmValueAddress calculateAddress(String uri);

}
