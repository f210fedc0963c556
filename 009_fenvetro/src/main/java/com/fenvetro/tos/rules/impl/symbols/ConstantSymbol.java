/*
 * Wraps a fixed value as both an expression symbol and a ScriptExpression. Evaluating it ignores
 * the variables context and returns the stored value.
 */
package com.fenvetro.tos.rules.impl.symbols;

import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.elements.ScriptExpression;

import java.util.Objects;

public class ConstantSymbol implements ExpressionSymbol, ScriptExpression {
    /**
     * Shared instances that parseBoolean returns, so every boolean literal maps to one of these
     * two objects.
     */
    public static final ConstantSymbol TRUE_BOOLEAN = new ConstantSymbol(Boolean.TRUE);
    public static final ConstantSymbol FALSE_BOOLEAN = new ConstantSymbol(Boolean.FALSE);

    private final Object constantValue;

    public ConstantSymbol(Object constantValue) {
        this.constantValue = constantValue;
    }

    @Override
    public Object computeValue(VariablesContext context) {
        return constantValue;
    }

    @Override
    public void visit(ExpressionSymbolVisitor visitor) {
        visitor.visitConstantSymbol(this);
    }

    public Object getConstantValue() {
        return constantValue;
    }

    @Override
    public String toString() {
        return "Const[" + constantValue + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConstantSymbol)) {
            return false;
        }
        ConstantSymbol that = (ConstantSymbol) obj;
        // Equality compares only the wrapped values with equals, so new ConstantSymbol(5L) equals
        // another new ConstantSymbol(5L).
        return constantValue.equals(that.constantValue);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null value and otherwise the value's own hash, which
        // agrees with equals.
        return Objects.hashCode(constantValue);
    }

}
