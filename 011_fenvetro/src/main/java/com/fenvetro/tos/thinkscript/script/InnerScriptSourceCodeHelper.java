/*
 * Numbers tokens by their position in the given set's iteration order, so consecutive numbers mark
 * adjacent tokens. get returns null for any token not in the set.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InnerScriptSourceCodeHelper {
    private final Map<Token, Integer> tokenMap;

    public InnerScriptSourceCodeHelper(Set<Token> allTokens) {
        tokenMap = new HashMap<Token, Integer>(allTokens.size());
        int index = 0;
        for (Token token: allTokens)
            tokenMap.put(token, index++);
    }

    public Integer get(Token token) {
        return tokenMap.get(token);
    }
}
