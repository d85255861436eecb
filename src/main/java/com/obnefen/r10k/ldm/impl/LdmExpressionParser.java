/*
 * Turns mapping expression strings into chains of LdmExpression objects and stores each chain on
 * its node. Parsing walks the string left to right. A slash-prefixed Name(args) part becomes one
 * expression chosen by name, a part that a mapping parser recognises becomes a GcidExpr for the
 * calculated address, and anything else is read as a trailing integer constant. Consecutive
 * expressions are linked through their next field, and the first one is returned as the head of
 * the chain. IfNumber and Add recurse into the list parser for their arguments.
 */
package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmMappingParser;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmValueAddress;
import com.obnefen.r10k.ldm.impl.expr.AddExpr;
import com.obnefen.r10k.ldm.impl.expr.BcdExpr;
import com.obnefen.r10k.ldm.impl.expr.BitExpr;
import com.obnefen.r10k.ldm.impl.expr.C10MemberExpr;
import com.obnefen.r10k.ldm.impl.expr.ConstIntExpr;
import com.obnefen.r10k.ldm.impl.expr.EqualExpr;
import com.obnefen.r10k.ldm.impl.expr.GcidExpr;
import com.obnefen.r10k.ldm.impl.expr.GreaterThanExpr;
import com.obnefen.r10k.ldm.impl.expr.IfNumberExpr;
import com.obnefen.r10k.ldm.impl.expr.LdmExpression;
import com.obnefen.r10k.ldm.impl.expr.LessThanExpr;
import com.obnefen.r10k.ldm.impl.expr.NotEqualExpr;
import com.obnefen.r10k.ldm.impl.expr.ObjectAvailableCheckExpr;
import com.obnefen.r10k.ldm.impl.expr.StringEqualExpr;
import com.obnefen.r10k.ldm.impl.expr.StringGreaterThanExpr;
import com.obnefen.r10k.ldm.impl.expr.StringGreaterThanOrEqualExpr;
import com.obnefen.r10k.ldm.impl.expr.StringNotEqualExpr;
import com.obnefen.r10k.ldm.impl.expr.StringStartsWithExpr;
import com.obnefen.r10k.ldm.impl.expr.VersionExpr;

import java.util.Map;

public class LdmExpressionParser {
	private static final String LOG = "LdmExpressionParser";

	/**
	 * Parses all expressions and sets the resulting expression on each node
	 * 
	 * @param expressions
	 */
	public void parseAll(Map<LdmNode, String> expressions) {
		for (Map.Entry<LdmNode, String> entry : expressions.entrySet()) {
			// Every key must be an LdmValueBase, otherwise the cast throws ClassCastException.
			LdmValueBase target = (LdmValueBase) entry.getKey();
			target.setExpression(parseExprList(entry.getValue(), null));
		}
	}

	/*
	 * Parses a chain of expressions: "/Name(args)" sub-expressions, mapped addresses or a trailing
	 * integer constant. Parsing stops at an empty string or a comma; the unparsed rest is stored in
	 * rem[0] when rem is given.
	 */
	private LdmExpression parseExprList(String rawExpr, String[] rem) {
		String expr = rawExpr;
		LdmExpression result = null;
		LdmExpression previous = null;

		while (expr != null) {
			if (expr.startsWith("/")) {
				// Because expr starts with a slash, index 0 cannot hold the parenthesis, so this
				// check fails only when no opening parenthesis exists at all.
				int curlyIdx = expr.indexOf('(');
				if (curlyIdx <= 0) {
					throw new IllegalStateException(rawExpr);
				}
				// The argument text ends at the parenthesis matching this one, so nested calls
				// such as IfNumber arguments stay inside one sub-expression.
				int curlyEndIdx = StringParseUtils.findIndexOfMatchingParen(expr, curlyIdx);

				String subExprName = expr.substring(1, curlyIdx);
				String subExprArgs = expr.substring(curlyIdx + 1, curlyEndIdx);
				LdmExpression newExpr = parseExpr(subExprName, subExprArgs);

				if (result == null) {
					result = newExpr;
				} else if (previous != null) {
					// Later expressions are appended through the previous one's next field,
					// building a singly linked chain; for example "/Bcd()/Equal(5)" reads name Bcd
					// with empty args, continues with "/Equal(5)", and yields a BcdExpr whose next
					// is EqualExpr(5).
					previous.next = newExpr;
				}
				previous = newExpr;

				expr = expr.substring(curlyEndIdx + 1);
			} else if (expr.length() == 0 || expr.startsWith(",")) {
				// we decided not to parse an expr-list, bail out!
				break;
			} else {
				LdmMappingParser parser = LogicalMappingParser.getMappingParser(expr);
				if (parser != null) {
					LdmValueAddress address = parser.calculateAddress(expr);
					LdmExpression newExpr = new GcidExpr(address);
					if (result == null) {
						result = newExpr;
					} else if (previous != null) {
						previous.next = newExpr;
					}
					previous = newExpr;
					// Parsing continues with whatever the mapping parser leaves unconsumed after
					// the address.
					expr = parser.getUnmappedPart(expr);
				} else {
					int commaIdx = expr.indexOf(',');
					int invokeId;
					// A constant ends the chain: with "1,0" the number 1 is read and expr keeps
					// ",0", so a caller that passes rem sees the separator.
					if (commaIdx > 0) {
						invokeId = Integer.parseInt(expr.substring(0, commaIdx));
						expr = expr.substring(commaIdx);
					} else {
						invokeId = Integer.parseInt(expr);
						expr = "";
					}

					LdmExpression newExpr = new ConstIntExpr(invokeId);
					if (result == null) {
						result = newExpr;
					}
					else if (previous != null) {
						previous.next = newExpr;
					}
					break;
				}
			}
		}

		// rem receives the unparsed tail, which starts with the comma when parsing stopped at one.
		if (rem != null) {
			rem[0] = expr;
		}

		return result;
	}

	private LdmExpression parseExpr(String exprName, String exprArgs) {
		if ("Equal".equals(exprName)) {
			return new EqualExpr(Long.parseLong(exprArgs));
		} else if ("NotEqual".equals(exprName)) {
			return new NotEqualExpr(Long.parseLong(exprArgs));
		} else if ("LessThan".equals(exprName)) {
			return new LessThanExpr(Long.parseLong(exprArgs));
		} else if ("GreaterThan".equals(exprName)) {
			return new GreaterThanExpr(Long.parseLong(exprArgs));
		} else if ("StringEqual".equals(exprName)) {
			return new StringEqualExpr(exprArgs);
		} else if ("StringNotEqual".equals(exprName)) {
			return new StringNotEqualExpr(exprArgs);
		} else if ("StringGreaterThanOrEqual".equals(exprName)) {
			return new StringGreaterThanOrEqualExpr(exprArgs);
		}else if ("StringGreaterThan".equals(exprName)) {
			return new StringGreaterThanExpr(exprArgs);
		} else if ("StringStartsWith".equals(exprName)) {
			return new StringStartsWithExpr(exprArgs);
		} else if ("ObjectAvailableCheck".equals(exprName)) {
			return new ObjectAvailableCheckExpr(Long.parseLong(exprArgs));
		} else if ("Bcd".equals(exprName)) {
			return new BcdExpr();
		} else if ("Bit".equals(exprName)) {
			return new BitExpr(StringParseUtils.intListByComma(exprArgs));
		} else if ("IfNumber".equals(exprName)) {
			String[] rem = { null };
			LdmExpression trueCase = parseExprList(exprArgs, rem);
			// substring(1) drops the comma that ended the true case, so "/IfNumber(1,0)" gives a
			// true case of 1 and a false case of 0 when neither is a mapped address; the arguments
			// need a comma after the true case, since an empty rest makes substring(1) throw.
			LdmExpression falseCase = parseExprList(rem[0].substring(1), null);
			return new IfNumberExpr(trueCase, falseCase);
		} else if ("Add".equals(exprName)) {
			LdmMappingParser parser = LogicalMappingParser.getMappingParser(exprArgs);
			// When no mapping parser recognises the arguments, control falls through to the error
			// log below and null is returned.
			if (parser != null) {
				LdmValueAddress address = parser.calculateAddress(exprArgs);
				LdmExpression e2 = parseExprList(parser.getUnmappedPart(exprArgs), null);
				return new AddExpr(address, e2);
			}
		} else if ("C10Member".equals(exprName)) {
			return new C10MemberExpr(StringParseUtils.intListByComma(exprArgs));
		} else if ("EqualOrGreaterVersion".equals(exprName)) {
			return new VersionExpr(Long.parseLong(exprArgs));
		}
		// Unknown names are logged and return null instead of throwing.
		Log.e(LOG, "Failed to parse expr: " + exprName);
		return null;
	}

}
