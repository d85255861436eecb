/*
 * Collects, in insertion order, the nodes a mapping parse produced and leftover expression text
 * keyed by node; package-private adders build it and public getters return the live collections.
 */
package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.ldm.LdmNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogicalMappingDeviceDescription {

	private final List<LdmNode> values = new ArrayList<LdmNode>();
	private final Map<LdmNode, String> expressions = new HashMap<LdmNode, String>();

	LogicalMappingDeviceDescription() {
	}

	void addValue(LdmNode v) {
		values.add(v);
	}

	public List<LdmNode> getValues() {
		return values;
	}

	void putExpression(LdmNode v, String expr) {
		expressions.put(v, expr);
	}

	public Map<LdmNode, String> getExpressions() {
		return expressions;
	}

}
