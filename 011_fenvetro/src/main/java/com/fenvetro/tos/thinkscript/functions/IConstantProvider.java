/*
 * Lookup contract for script constants, either a single constant by name or all constants in a
 * named family keyed by name.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface IConstantProvider {
    /**
     * Null means no constant matched; the error holder and token accompany the lookup.
     */
    @Nullable
    public ConstantRecord getConstant(ErrorHolder errorHolder, String name, Token token);
    public Map<String, ConstantRecord> getConstantsByFamily(String family);
}
