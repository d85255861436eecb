/*
 * Turns an expression string into a tree of DisplayExpression nodes by recursive descent.
 * parseExpr reads one operand: a parenthesised group or a path starting with "/", with an optional
 * leading "NOT ". If text is left over, oper reads the operator word and parses the whole rest as
 * the right operand. Operators are therefore right-associative with no precedence: "/a AND /b OR
 * /c" becomes /a AND (/b OR /c).
 */
package com.obnefen.r10k.gui.expr;

import android.util.Log;

import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.StringParseUtils;

public class DisplayExpressionParser {

	public DisplayExpressionParser() {
	}
	
	public DisplayExpression parse(String expr) {
		try {
			return this.parseExpr(expr);
		} catch(IllegalStateException ise) {
			// Internal IllegalStateExceptions are wrapped in an unchecked exception that quotes
			// the full input, so the caller sees which expression failed.
			throw new RuntimeException("Parse error parsing expression: '"+expr+"'", ise);
		}
	}
	
	private DisplayExpression parseExpr(String expr) {
		String rest = expr.trim();
		
		boolean notPrefix = false;
		// NOT binds only to the next group or path, before any operator is attached: "NOT /a AND
		// /b" gives (NOT /a) AND /b.
		if(rest.startsWith("NOT ")) {
			rest = rest.substring(4);
			notPrefix = true;
		}
		
		if(rest.startsWith("(")) {
			// The group's contents without the outer parentheses are parsed recursively. Any text
			// after the closing parenthesis is handled as an operator tail.
			int closeIdx = StringParseUtils.findIndexOfMatchingParen(rest, 0);
			DisplayExpression res = parseExpr(rest.substring(1, closeIdx));
			
			if(notPrefix) {
				res = new NotExpr(res);
			}
			
			// Text remains after ')' only when an operator follows; for a bare group the condition
			// is false and the node is returned as is.
			if(rest.length()>closeIdx+1) {
				res = this.oper(res, rest.substring(closeIdx+1));
			}
			
			return res;
		} else if(rest.startsWith("/")) {
			// A path runs up to the first space. Example: "/a AND NOT /b" gives index 2, so the
			// path is "/a" and the tail " AND NOT /b" goes to oper.
			int endPathIdx = findExprEnd(rest);
			
			String path = rest.substring(0, endPathIdx);
						
			DisplayExpression res = new NodeExpr(new LdmUriImpl(path));

			if(notPrefix) {
				res = new NotExpr(res);
			}
			
			if(rest.length()>endPathIdx+1) {
				// The tail keeps its leading space; oper trims it before reading the operator
				// word.
				res = this.oper(res, rest.substring(endPathIdx));
			}
			
			return res;
		} else {
			throw new IllegalStateException("Unknown expr prefix: "+rest);
		}	
	}

	/**
	 * Returns the index of the first space, or the string's length when there is none, so the last
	 * path takes the rest of the string.
	 */
	private int findExprEnd(String s) {
		for(int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			if(c==' ') return i;
		}
		return s.length();
	}
	
	/**
	 * Trims the tail, then strips the operator word by its length (3, 2 or 7 characters). The
	 * remaining text, such as " NOT /b", is parsed again by parseExpr.
	 */
	private DisplayExpression oper(DisplayExpression are, String rest) {
		String expre=rest;
		rest = rest.trim();
		// Logs the trimmed tail under the tag "counter" for each operator read.
		Log.d("counter","expre====="+expre.trim());
		if(rest.startsWith("AND")) {
			return new AndNodeExpr(are, parseExpr(rest.substring(3)));
		} else if (rest.startsWith("OR")) {
			return new OrNodeExpr(are, parseExpr(rest.substring(2)));
		} else if (rest.startsWith("GREATER")) {
			return new GreaterThanExpr(are, parseExpr(rest.substring(7)));
		} else {
			throw new IllegalStateException("Unknown operation at start of "+rest);
		}
		
	}
}
