package com.obnefen.r10k.gsc.parser;

import java.io.Serializable;

/**
 * Ref, priority and condition text of one Version element; the priority is the attribute read as
 * a number.
 */
public class GSCMetaVersion implements Serializable {
	private static final long serialVersionUID = 4160031601994150550L;
	public String ref;
	public Integer priority;
	public String conditionValue;
	public GSCMetaVersion(){
		super();
		ref = null;
		priority = null;
		conditionValue = null;
	}
}
