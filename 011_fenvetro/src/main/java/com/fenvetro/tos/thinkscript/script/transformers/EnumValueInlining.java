/*
 * Rewrites references to enum cases as number records holding the case's integer value. The
 * constructor runs EnumProcessor over the source, reporting problems into errors, to collect the
 * enums; process then replays the records, and onConstReference swaps each resolvable case for a
 * number under a substituted key.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.data.EnumState;
import com.fenvetro.tos.thinkscript.data.EnumValues;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.EnumProcessor;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

/**
 * Replaces references to enum cases with their numeric values.
 */
public class EnumValueInlining extends ThinkScriptTransformerWithSubstitution {
    private final EnumState enumState;

    private EnumValueInlining(ListScriptingException errors, ListActionRecord source) {
        super(source);
        enumState = EnumProcessor.process(errors, source).getEnums();
    }

    @Override
    public void onConstReference(Token clazz, Token dot, Token aConst, ActionKey key) {
        // References whose class is not an enum variable, or whose case name with quotes removed
        // is unknown, pass through unchanged.
        EnumValues cases = enumState.getCasesByVariableName(clazz);
        if (cases == null) {
            super.onConstReference(clazz, dot, aConst, key);
            return;
        }
        Integer value = cases.get(IdentifierUtils.removeQuotes(aConst.image));
        if (value == null) {
            super.onConstReference(clazz, dot, aConst, key);
            return;
        }
        // The integer is widened to a double because number records carry a Double.
        Double ordinal = (double) value;
        insertActionRecord(ActionRecord.createNumber(ordinal, keySubstitution.substituteKey(key)));
    }

    public static ListActionRecord transform(ListScriptingException errors, ListActionRecord source) {
        final EnumValueInlining processor = new EnumValueInlining(errors, source);
        return processor.process();
    }

}
