/*
 * Represents the ")" that closes a call's argument list, named CLOSE_CALL_ARGS_SYMBOL, and
 * dispatches itself to visitCloseCallSymbol.
 */
package com.fenvetro.tos.rules.impl.symbols;

public class CloseCallSymbol extends KeyWordSymbolImpl implements ExpressionSymbol {

    public CloseCallSymbol() {
        super("CLOSE_CALL_ARGS_SYMBOL", ")");
    }

    @Override
    public void visit(ExpressionSymbolVisitor visitor) {
        visitor.visitCloseCallSymbol(this);
    }

}
