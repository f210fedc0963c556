/*
 * Symbols that may appear inside an expression; each one dispatches to a type-specific hook on an
 * ExpressionSymbolVisitor.
 */
package com.fenvetro.tos.rules.impl.symbols;

public interface ExpressionSymbol extends ScriptSymbol {

    void visit(ExpressionSymbolVisitor visitor);

}
