/*
 * Looks up function implementations and metadata by token or name: getFunctionRecord takes an
 * ErrorHolder and may return null, getFunctionRecordIfExists takes only the token, and contains
 * tests a function alias.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.functions.IFunctionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.PlainToken;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface IFunctionProvider {
    @Nullable
    FunctionImpl getFunctionRecord(ErrorHolder errorHolder, Token token);

    FunctionImpl getFunctionRecordIfExists(Token token);

    Collection<FunctionImpl> getAllFunctionRecords();

    @Deprecated
    Set<String> getAllFunctionNames();

    IFunctionRecord getFunctionMeta(PlainToken token);

    boolean contains(String functionAlias);
}
