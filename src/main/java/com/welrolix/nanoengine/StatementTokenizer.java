/*
 * Replaces every run of four or more digits in a string with a substitute number and can turn
 * those substitutes back. encode gives each distinct run a token from a counter and records the
 * pair in tokensMap. decode reverses the pairs, so both must be called on the same instance.
 */
package com.welrolix.nanoengine;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatementTokenizer {
    private Map<String, String> tokensMap = new HashMap<>();
    /**
     * The counter starts at a random value from 1000000 to 1099999 and grows by one for each new
     * run.
     */
    private int currentToken = (int) (Math.random() * 100000) + 1000000;
    private Pattern pattern = Pattern.compile("[0-9]{4,}");

    public String encode(String input) {
        Matcher matcher = pattern.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String token = matcher.group();
            // Each match is replaced at its own position, so earlier tokens are never rescanned.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(getEncodedToken(token)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public String decode(String sdkRes) {

        if (sdkRes==null)
            return "";

        Matcher matcher = pattern.matcher(sdkRes);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String token = matcher.group();
            matcher.appendReplacement(sb, Matcher.quoteReplacement(getDecodedToken(token)));
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    private String getDecodedToken(String token) {

        String res = token;
        for (Map.Entry<String, String> entry : tokensMap.entrySet()) {
            // Substitutes are looked up by value, and a run that was never issued stays unchanged.
            if (entry.getValue().equals(token)) {
                res = entry.getKey();
                break;
            }
        }
        return res;
    }
    private String getEncodedToken(String token) {

        // Repeated runs reuse their token, so encode("12345 12345") gives the same substitute
        // twice.
        if (tokensMap.containsKey(token)){
            return tokensMap.get(token);
        }

        // Runs too long for a long fail to parse and simply take the next token.
        try{
            long l = Long.parseLong(token);
            // A run equal to the next token is skipped past, so with the counter at 1000500 the
            // input 1000500 becomes 1000501.
            if (l == currentToken){
                currentToken++;
            }
        } catch (NumberFormatException e){
            // ignore non-numeric
        }
        String randToken = String.valueOf(currentToken++);
        tokensMap.put(token, randToken);
        return randToken;
    }
}
