package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

/**
 * Called for calls listed in CodePortConfig deletedFunctions when such a call is dropped.
 */
public interface DeletedFunctionFixer {
    /**
     * Handles removal of the function call held by callContent.
     *
     * @param callContent record holding the removed call
     */
    void onFunctionRemove(ListActionRecord callContent);
}
