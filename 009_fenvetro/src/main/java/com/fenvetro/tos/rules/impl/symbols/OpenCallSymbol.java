/*
 * Represents the "(" that opens a call's argument list. It counts as a ComputationOperator, but
 * asking for its getArty throws.
 */
package com.fenvetro.tos.rules.impl.symbols;

public class OpenCallSymbol extends KeyWordSymbolImpl implements ExpressionSymbol, ComputationOperator {

    public OpenCallSymbol() {
        super("OPEN_CALL_ARGS_SYMBOL", "(");
    }

    @Override
    public void visit(ExpressionSymbolVisitor visitor) {
        visitor.visitOpenCallSymbol(this);
    }

    @Override
    public int getArty() {
        throw new UnsupportedOperationException();
    }

}
