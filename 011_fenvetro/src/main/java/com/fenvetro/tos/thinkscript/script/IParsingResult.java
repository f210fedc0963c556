/*
 * Exposes a parse outcome: the collected errors, the list of action records, the tokens drawn from
 * those records as a sorted set, and a mode flag.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.SortedSet;

public interface IParsingResult {
    ListScriptingException getErrors();

    ListActionRecord getList();

    SortedSet<Token> getTokensFromRecords();

    boolean isFullMode();
}
