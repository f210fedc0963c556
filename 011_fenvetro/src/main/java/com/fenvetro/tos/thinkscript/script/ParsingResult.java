/*
 * Carries the result of one parse: the list of action records, the collected errors, the tokens
 * taken from the records, and whether parsing ran in full mode. The fields are final and set once
 * in the constructor, and each getter returns the stored object itself, so changes made through
 * one holder are seen by all.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.SortedSet;

public class ParsingResult implements IParsingResult {
    private final ListActionRecord list;
    private final ListScriptingException errors;
    private final SortedSet<Token> tokens;
    private final boolean isFullMode;

    public ParsingResult(ListActionRecord list, ListScriptingException errors, SortedSet<Token> tokens, boolean isFullMode) {
        this.list = list;
        this.errors = errors;
        this.tokens = tokens;
        this.isFullMode = isFullMode;
    }

    @Override
    public ListScriptingException getErrors() {
        return errors;
    }

    @Override
    public ListActionRecord getList() {
        return list;
    }

    @Override
    public SortedSet<Token> getTokensFromRecords() {
        return tokens;
    }

    @Override
    public boolean isFullMode() {
        return isFullMode;
    }
}
