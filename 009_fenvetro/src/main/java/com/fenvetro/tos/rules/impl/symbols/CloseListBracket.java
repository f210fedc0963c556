/*
 * Represents the list-closing bracket, named CLOSE_LIST_BRACKET, and routes visitors to
 * visitCloseListBracket.
 */
package com.fenvetro.tos.rules.impl.symbols;

public class CloseListBracket extends KeyWordSymbolImpl implements ExpressionSymbol {

    /**
     * Public so other code can match the closing list code without building an instance.
     */
    public static final String DEFAULT_CLOSE_LIST_BRACKET_CODE = "]";

    public CloseListBracket() {
        super("CLOSE_LIST_BRACKET", DEFAULT_CLOSE_LIST_BRACKET_CODE);
    }

    @Override
    public void visit(ExpressionSymbolVisitor visitor) {
        visitor.visitCloseListBracket(this);
    }

}
