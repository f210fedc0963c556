package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.impl.elements.ScriptExpression;

/**
 * The prepare methods let an operation rewrite its argument expressions, as AccessFieldOperation
 * turns a variable into a MemberPtr.
 */
public interface BinaryOperation {
    Object compute(Object first, Object second);

    /**
     * @return the same or new expression expression to be used as first argument of this operation
     */
    ScriptExpression prepareFirstArg(ScriptExpression first);

    /**
     * @return the same or new expression expression to be used as second argument of this operation
     */
    ScriptExpression prepareSecondArg(ScriptExpression second);
}
