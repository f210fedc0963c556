/*
 * Collects which user-defined studies a script calls, fed by parser callbacks inherited from
 * IContextImpl. beforeFunctionCall marks calls that carry a referencing keyword.
 * afterFunctionIndexer records each call whose name is in the supplied set, noting whether that
 * call's grandparent key was marked. beforeEmbedding notes embedded script names, and
 * getReferencedCustomStudies drops those before returning the result.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class UserDefinedStudiesFinder extends IContextImpl {
    private final Set<String> userDefinedStudies;

    private final Set<String> alreadyEmbedded = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Maps study name to whether it was called through a referencing keyword; names differing only
     * in case share one entry, and a later call overwrites an earlier one.
     */
    private final Map<String, Boolean> referencedCustomStudies = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<ActionKey> withReferencing = new HashSetWithValidation<>(ActionKeyImpl.FUNCTION_CALL_KEY);

    public UserDefinedStudiesFinder(Set<String> userDefinedStudies) {
        this.userDefinedStudies = userDefinedStudies;
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        if (referencingKeyword != null) {
            withReferencing.add(key);
        }
    }

    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
        if (userDefinedStudies.contains(func.image)) {
            // The grandparent key is looked up, so beforeFunctionCall must already have run for
            // the enclosing call for a true value to appear.
            referencedCustomStudies.put(func.image, withReferencing.contains(key.getParent().getParent()));
        }
    }

    @Override
    public void beforeEmbedding(ActionKey key, Token scriptName, Token from, Token keyword) {
        alreadyEmbedded.add(scriptName.image);
    }

    public Map<String, Boolean> getReferencedCustomStudies() {
        // Removes embedded names from the live map itself, so the result stays filtered on later
        // calls.
        for (String already : alreadyEmbedded) {
            referencedCustomStudies.remove(already);
        }
        return referencedCustomStudies;
    }
}
