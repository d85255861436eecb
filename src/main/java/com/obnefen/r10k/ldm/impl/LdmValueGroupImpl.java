/*
 * Keeps a set of URIs as a list in compareTo order without duplicates, plus observers told about
 * updates. addChild inserts by binary search so the list stays sorted, which lets knowsAnyUri test
 * membership with binary search too. Child edits and the membership check lock the group; observer
 * methods and getChildren do not.
 */
package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValueGroupObserver;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LdmValueGroupImpl implements LdmValueGroup {
	
	private List<LdmUri> values;
	private List<LdmValueGroupObserver> observers;

	public LdmValueGroupImpl() {
		this.values = new ArrayList<LdmUri>(4);
		this.observers = new ArrayList<LdmValueGroupObserver>(1);
	}

	// ========================================================================
	// LdmValueGroup implementation
	// ========================================================================
	
	public synchronized void addChild(LdmUri child) {
		if ( child != null ) {
			// A negative result encodes the insertion point as -(point)-1, e.g. -3 means insert at
			// index 2; a non-negative index means the URI is already present and is skipped.
			int idx = Collections.binarySearch(values, child);
			if ( idx < 0 ) {
				values.add( -idx-1, child );
			}
		}
	}
	
	public synchronized void addChildren(LdmUri... children) {
		for (LdmUri val : children) {
			addChild(val);
		}
	}


	public synchronized void removeChild(LdmUri value) {
		// Removing an element leaves the rest in sorted order.
		values.remove(value);
	}
	
	public synchronized void clear() {
		values.clear();
	}

	public List<LdmUri> getChildren() {
		// A read-only view of the live list, not a snapshot, so it reflects later changes.
		return Collections.unmodifiableList(values);
	}

    public void addObserver(LdmValueGroupObserver observer) {
        // An observer already registered is not added twice, so each gets one onUpdate per notify.
        if ( ! observers.contains(observer) ) {
            observers.add(observer);
        }
    }

    public void removeObserver(LdmValueGroupObserver observer) {
        observers.remove(observer);
    }

    public void notifyObservers(LdmDevice device, LdmValues continuousMeasurements) {
        for ( LdmValueGroupObserver observer : observers ) {
            observer.onUpdate(this, device, continuousMeasurements);
        }
    }
    
    /**
     * Quick check to see if this value group knows anything of the update.
     * @param updateValues the values in a continuous measurements update
     * @return true iff this value group uses at least one value from the update.
     */
    public synchronized boolean knowsAnyUri(LdmValues updateValues) {
        for (LdmUri uri : updateValues.keySet()) {
            // Correct only because addChild keeps values in compareTo order.
            if (Collections.binarySearch(values, uri) >= 0) {
                return true;
            }
        }
        return false;
    }

}
