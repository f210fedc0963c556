/*
 * Represents a ")" that closes a grouping bracket in an expression; it has the same code as
 * CloseCallSymbol and differs only by name and visitor hook.
 */
package com.fenvetro.tos.rules.impl.symbols;

public class CloseExpressionBracket extends KeyWordSymbolImpl implements ExpressionSymbol {

    public CloseExpressionBracket() {
        super("CLOSE_EXPRESSION_BRACKET", ")");
    }

    @Override
    public void visit(ExpressionSymbolVisitor visitor) {
        visitor.visitCloseExpressionBracket(this);
    }

}
