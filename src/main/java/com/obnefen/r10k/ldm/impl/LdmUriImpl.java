/*
 * Wraps a non-null URI string as a value object whose equality, hash and ordering all come from
 * that string alone, so it matches any LdmUri with the same text and sorts lexicographically.
 */
package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.ldm.LdmUri;

public class LdmUriImpl implements LdmUri {

    protected final String uri;

    public LdmUriImpl(String uri) {
    	// Null is rejected up front so equals, hashCode and compareTo can use uri without checks.
    	if ( uri == null ) throw new IllegalStateException( "Uri cannot be null" ); 
        this.uri = uri;
    }
    
    // ========================================================================
    // LdmUri implementation
    // ========================================================================

    public final String getUri() {
        return uri;
    }

    @Override
    public final boolean equals(Object o) { // NOTE: Important for access by both string and LdmUri
        if ( o instanceof LdmUriImpl ) {
            LdmUriImpl uriImpl = (LdmUriImpl) o;
            return this.uri.equals(uriImpl.uri);
        } else if ( o instanceof LdmUri ){
            LdmUri tmp = (LdmUri) o;
            return this.uri.equals(tmp.getUri());
        } else {
        	return false;
        }
        
    }

    @Override
    public final int hashCode() { // NOTE: Important for access by both string and LdmUri
        return uri.hashCode();
    }
    
    @Override
    public String toString() {
        return "uri=" + uri;
    }

	@Override
	public int compareTo(LdmUri rhs) {
		// Plain String ordering, e.g. "/a/b" sorts before "/a/c"; the binary searches in
		// LdmValueGroupImpl depend on this order.
		return this.uri.compareTo(rhs.getUri());
	}
    
}
