/*
 * Represents a "(" that opens an expression group. It shares its code with OpenCallSymbol, is
 * typed as a ComputationOperator, and has no getArty value.
 */
package com.fenvetro.tos.rules.impl.symbols;

public class OpenExpressionBracket extends KeyWordSymbolImpl implements ExpressionSymbol, ComputationOperator {

    public OpenExpressionBracket() {
        super("OPEN_EXPRESSION_BRACKET", "(");
    }

    @Override
    public void visit(ExpressionSymbolVisitor visitor) {
        visitor.visitOpenExpressionBracket(this);
    }

    @Override
    public int getArty() {
        throw new UnsupportedOperationException();
    }

}
