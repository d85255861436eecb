package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.ldm.LdmNode;

/**
 * A node of the logical device model, identified by its uri.
 */
public class LdmNodeImpl extends LdmUriImpl implements LdmNode {

	/**
	 * Creates a node for the given uri. The parent is not used.
	 */
	public LdmNodeImpl(LdmNodeImpl parent, String uriWithoutParentOrType) {
		super(uriWithoutParentOrType);
	}

	/**
	 * Returns the text after the last '/', or the whole uri when there is none: "a/b/c" gives "c".
	 */
	@Override
	public final String getName() {
		return this.uri.substring(this.uri.lastIndexOf('/') + 1);
	}

}
