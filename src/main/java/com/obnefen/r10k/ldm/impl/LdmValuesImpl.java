/*
 * Maps URIs to values in a HashMap, with a counter that grows by one on each put, putAll or clear
 * so callers can detect changes by comparing readings. close() makes the map read-only, after
 * which every mutator throws IllegalStateException while reads keep working. getMeasure and
 * getMeasureOrNoData both narrow the stored value to LdmMeasure, the first also hiding the no-data
 * marker.
 */
package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniMeasureNoData;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LdmValuesImpl implements LdmValues {

    private final Map<LdmUri, LdmValue> values = new HashMap<LdmUri, LdmValue>();
    private boolean readonly = false;
	/**
	 * Counts modifying calls, not entries: a putAll of ten entries adds 1, and a put that rewrites
	 * an existing value still adds 1.
	 */
	private long touchCounter = 0;
    
    // ========================================================================
    // Read-only (or at least, non-modifying) public API
    // ========================================================================

    @Override
    public LdmMeasure getMeasure(LdmUri uri) {
        LdmMeasure measure = getMeasureOrNoData(uri);
        // A GeniMeasureNoData entry comes back as null here, same as an absent one; use
        // getMeasureOrNoData to tell them apart.
        return (measure instanceof GeniMeasureNoData ? null : measure);
    }

    @Override
    public LdmMeasure getMeasureOrNoData(LdmUri uri) {
        LdmValue value = values.get(uri);
        // Stored values that are not measures give null, like missing keys.
        if ( value instanceof LdmMeasure ) {
            return (LdmMeasure) value;
        }
        return null;
    }

    @Override
    public LdmValue getValue(LdmUri uri) {
        return values.get(uri);
    }
    
    // ========================================================================
    // MUTATOR public API -- but 'read-only' must be honored (only modifiers)
    // ========================================================================

    @Override
    public void putAll( LdmValues values ) {
    	notReadonly();
    	// Only another LdmValuesImpl can be merged, since its internal map is copied directly;
    	// other implementations get IllegalArgumentException. Existing keys are overwritten by the
    	// incoming entries.
    	if ( values instanceof LdmValuesImpl ) {
	    	LdmValuesImpl tmp = (LdmValuesImpl) values;
	        this.values.putAll(tmp.values);
	        this.touchCounter += 1;
    	} else {
    		throw new IllegalArgumentException();
    	}
    }

    @Override
    public void clear() {
    	notReadonly();
    	values.clear();
        this.touchCounter += 1;
    }

    @Override
    public Collection<LdmUri> keySet() {
    	// Read-only view backed by the live map, so it changes with later puts.
    	return Collections.unmodifiableCollection(values.keySet());
    }
    
    @Override
	public void put(LdmUri uri, LdmValue value) {
    	notReadonly();
    	values.put(uri, value);
    	this.touchCounter += 1;
	}

	// ========================================================================
    // Internal methods specific to this implementation
    // ========================================================================

    private void notReadonly() {
    	if ( readonly ) {
    		throw new IllegalStateException( "Modifying read-only LbmValues is illegal"); 
    	}
    }
    
	@Override
	public int size() {
		return values.size();
	}
	
	@Override
	public boolean containsKey(LdmUri uri) {
		return values.containsKey(uri);
	}
	
	@Override
	public void close() {
		// Irreversible; nothing sets readonly back to false.
		this.readonly = true;
	}
	
	@Override
	public long getTouchCounter() {
		return touchCounter;
	}
	
}
