/*
 * Collection of LdmValue entries keyed by LdmUri. It has typed measure lookups, a touch counter,
 * clear and close.
 */
package com.obnefen.r10k.ldm;

import java.util.Collection;

public interface LdmValues {

	public Collection<LdmUri> keySet();

	public void put(LdmUri key, LdmValue value);

	public void putAll(LdmValues measurements);

	public int size();

	public LdmMeasure getMeasureOrNoData(LdmUri uri);

	public LdmValue getValue(LdmUri uri);

	public LdmMeasure getMeasure(LdmUri uri);

	public void clear();

	public long getTouchCounter();

	public boolean containsKey(LdmUri valueUri);

	public void close();
}
