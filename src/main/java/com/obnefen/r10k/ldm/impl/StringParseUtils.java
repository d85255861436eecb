/*
 * String helpers: find the ')' closing a given '(' by depth counting, and parse a comma-separated
 * list of decimal ints.
 */
package com.obnefen.r10k.ldm.impl;

public class StringParseUtils {

    public static int findIndexOfMatchingParen( String rest, int parenStartId ) {
        // Depth starts at 1 for the paren at parenStartId, which is skipped; in "f(a(b))c" from 1,
        // depth is 2 at index 3, 1 at 5, 0 at 6, so 6 is returned.
        int parenCount = 1;
        for ( int i=parenStartId+1; i<rest.length(); i++ ) {
            char c = rest.charAt( i );
            switch( c ) {
            case ')':
                parenCount--;
                if ( parenCount == 0 ) {
                    return i;
                }
                break;
            case '(':
                parenCount++;
                break;
            default:
            }
        }
        // Unbalanced input throws rather than returning a sentinel.
        throw new IllegalStateException( "Could not match paren at " + parenStartId + " in " + rest );
    }

    public static int[] intListByComma( String rest ) {
        // Each piece must be a plain decimal int, else parseInt throws; split drops trailing empty
        // pieces, so "1,2," gives [1,2].
        String[] stringlist = rest.split( "," ); 
        int[] result = new int[stringlist.length];
        for ( int i=0;i<result.length;i++ ) {
            result[i] = Integer.parseInt( stringlist[i], 10 );
        }
        return result;
    }

}
