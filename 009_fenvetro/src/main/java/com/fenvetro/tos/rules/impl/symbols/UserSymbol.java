package com.fenvetro.tos.rules.impl.symbols;

/**
 * Any word of a script that is not a key symbol: a variable, field or method name.
 */
public class UserSymbol implements ExpressionSymbol {

    private final String name;

    public UserSymbol(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void visit(ExpressionSymbolVisitor visitor) {
        visitor.visitUserSymbol(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
