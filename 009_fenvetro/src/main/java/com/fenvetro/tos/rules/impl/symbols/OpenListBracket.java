/*
 * Represents the list-opening bracket. It is typed as a ComputationOperator, though calling
 * getArty throws.
 */
package com.fenvetro.tos.rules.impl.symbols;

public class OpenListBracket extends KeyWordSymbolImpl implements ExpressionSymbol, ComputationOperator {

    /**
     * Public so other code can refer to the opening list code.
     */
    public static final String DEFAULT_OPEN_LIST_BRACKET_CODE = "[";

    public OpenListBracket() {
        super("OPEN_LIST_BRACKET", DEFAULT_OPEN_LIST_BRACKET_CODE);
    }

    @Override
    public void visit(ExpressionSymbolVisitor visitor) {
        visitor.visitOpenListBracket(this);
    }

    /**
     * Throws, so code reading getArty has to skip list brackets.
     */
    @Override
    public int getArty() {
        throw new UnsupportedOperationException();
    }

}
