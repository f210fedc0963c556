/*
 * Double-dispatch target with one hook per expression symbol class, so code that handles
 * expressions can branch on the symbol type without instanceof checks.
 */
package com.fenvetro.tos.rules.impl.symbols;

public interface ExpressionSymbolVisitor {

    void visitComputationOperator(ComputationOperator operator);

    /**
     * Close-call and close-expression symbols both use ")", and these separate hooks are the only
     * way a visitor can tell them apart.
     */
    void visitCloseCallSymbol(CloseCallSymbol closeCallSymbol);

    void visitOpenCallSymbol(OpenCallSymbol openCallSymbol);

    void visitConstantSymbol(ConstantSymbol constantSymbol);

    void visitUserSymbol(UserSymbol userSymbol);

    void visitOpenExpressionBracket(OpenExpressionBracket openExpressionBracket);

    void visitCloseExpressionBracket(CloseExpressionBracket closeExpressionBracket);

    void visitOpenListBracket(OpenListBracket openListBracket);

    void visitCloseListBracket(CloseListBracket closeListBracket);

}
