/*
 * Holds a named operator keyword together with its getArty value and dispatches itself to
 * visitComputationOperator.
 */
package com.fenvetro.tos.rules.impl.symbols;

public class ComputationOperatorImpl extends KeyWordSymbolImpl implements ComputationOperator {
    private int arty;

    public ComputationOperatorImpl(String name, String code, int arty) {
        super(name, code);
        this.arty = arty;
    }

    /**
     * Two-argument form sets arty to 2.
     */
    public ComputationOperatorImpl(String name, String code) {
        this(name, code, 2);
    }

    @Override
    public void visit(ExpressionSymbolVisitor visitor) {
        visitor.visitComputationOperator(this);
    }

    @Override
    public int getArty() {
        return arty;
    }

}
