/*
 * Holds the option list and optional expression attached to a mapped value node; package-private
 * setters fill them while a mapping file is parsed, and public getters read them afterwards.
 */
package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.impl.expr.LdmExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LdmValueBase extends LdmNodeImpl {

    /**
     * Stays null until the first option is added or a list is set, so nodes without options
     * allocate nothing.
     */
    private List<LdmOptionValue> options = null;
    private LdmExpression ldmExpression;
    
    public LdmValueBase(LdmNodeImpl childOf, String uri) {
        super(childOf, uri);
    }

    // ========================================================================
    // Builder methods
    // ========================================================================
    void addOptionValue(LdmOptionValue optionValue) {
        if (options == null) {
            options = new ArrayList<LdmOptionValue>();
        }
        options.add(optionValue);
    }
    
    void setOptions(List<LdmOptionValue> options) {
    	// Keeps the given list itself, so nodes handed the same list share later additions and
    	// sorting.
    	this.options = options;
	}	

	public List<LdmOptionValue> getOptions() {
        // Gives the live list when present, otherwise an immutable empty list, so callers never
        // get null.
        return (options != null? options : Collections.<LdmOptionValue>emptyList());
    }
	
	void setExpression( LdmExpression expression ) {
		this.ldmExpression = expression; 
	}
	
	public LdmExpression getLdmExpression() {
		return ldmExpression;
	}

	void sortOptionsByName() {
		// Nothing to sort when no options were ever added.
		if (options!=null) {
			LdmUtils.sortOptionValuesDefaultDisplayOrdering(options);			
	    }
	}
     
}
