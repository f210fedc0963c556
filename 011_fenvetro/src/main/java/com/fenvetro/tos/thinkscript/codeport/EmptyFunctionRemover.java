package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

/**
 * Removal handler that needs no extra action.
 */
public class EmptyFunctionRemover implements DeletedFunctionFixer {
    /**
     * Nothing to clean up; the call is simply dropped.
     */
    @Override
    public void onFunctionRemove(ListActionRecord callContent) {
    }
}
