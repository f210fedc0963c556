package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

/**
 * Rewrites switch statements into if statements.
 */
public class SwitchTransformer extends ThinkScriptTransformer {
    private SwitchTransformer(ListScriptingException errors, ListActionRecord source) {
        super(errors, source);
    }

    public static ListActionRecord transform(ListScriptingException errors, ListActionRecord list) {
        return list;
    }
}
