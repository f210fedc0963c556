/*
 * Copies records like its parent, but passes each through a per-instance KeySubstitution before
 * adding it. createChild derives new keys through the same substitution, so added records stay
 * consistent with the copied ones.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException2;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.KeySubstitution;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

public class ThinkScriptTransformerWithSubstitution extends ThinkScriptTransformer {
    protected final KeySubstitution keySubstitution = new KeySubstitution();

    public ThinkScriptTransformerWithSubstitution(ListActionRecord source) {
        super(source);
    }

    public ThinkScriptTransformerWithSubstitution(IListScriptingException2 errors, ListActionRecord source) {
        super(errors, source);
    }

    /**
     * Creates the tuple element end key for the given function parameter key.
     */
    protected static ActionKey wafp(ActionKey parameterKey) {
        // This checks that the key is a function parameter key. The TUPLE_ELEMENT_END child is
        // then built directly, not through keySubstitution.
        ActionRecord.assertFunctionParameterKey(parameterKey);
        return ActionKeyImpl.create(parameterKey, ActionKey.Type.TUPLE_ELEMENT_END);
    }

    @Override
    protected void copy() {
        doAdd(keySubstitution.substituteKeyInRecord(currentActionRecord()));
    }

    protected ActionKey createChild(ActionKey parent, ActionKey.Type type) {
        return keySubstitution.createChild(parent, type);
    }
}
