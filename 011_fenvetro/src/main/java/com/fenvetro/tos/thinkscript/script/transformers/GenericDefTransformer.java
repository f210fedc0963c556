/*
 * Rewrites a record list in a single pass, turning a def declaration into a rec declaration when
 * its name is among the recs that RecCodeDependency finds in the source and is not a switch def;
 * every other declaration goes to the base handler.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.RecCodeDependency;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Set;

/**
 * Turns def declarations of variables that are used as recs (and are not switch defs) into rec declarations
 */
public class GenericDefTransformer extends ThinkScriptTransformer {
    private final Set<String> recs;

    private GenericDefTransformer(ListScriptingException errors, ListActionRecord source) {
        super(errors, source);
        // Found once over the whole source before processing starts, so the test in
        // onDefDeclaration also sees rec uses that come after the declaration.
        recs = RecCodeDependency.findRecs(source);
    }

    public static ListActionRecord transform(ListScriptingException errors, ListActionRecord list) {
        GenericDefTransformer transformer = new GenericDefTransformer(errors, list);
        return transformer.process();
    }

    @Override
    public void onDefDeclaration(Token varToken, Token keyword,
                                 ActionKey key, Double initValue, boolean isEnum, ExpressionStateKey expressionKey) {
        // The rec record is built from the keyword, name, initial value, enum flag and expression
        // key; the def's own ActionKey is not passed on.
        if (recs.contains(varToken.image) && !RecCodeDependency.isSwitchDef(varToken.image)) {
            insertActionRecord(ActionRecord.createRecDeclaration(keyword, varToken, initValue, isEnum, expressionKey));
        } else {
            super.onDefDeclaration(varToken, keyword, key, initValue, isEnum, expressionKey);
        }
    }
}
