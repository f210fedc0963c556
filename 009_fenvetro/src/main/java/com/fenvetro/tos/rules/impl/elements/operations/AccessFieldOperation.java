/*
 * Resolves a member name against an object by reflection for the access operator. Before
 * evaluation, prepareFirstArg and prepareSecondArg turn the operand on the member side into a
 * MemberPtr. compute then passes the object and that pointer to getField, which tries a direct
 * field read and then getter methods, each only when enabled. INSTANCE expects the object on the
 * left, and REVERT_ORDER_INSTANCE expects it on the right.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.elements.MemberPtr;
import com.fenvetro.tos.rules.impl.elements.ScriptExpression;
import com.fenvetro.tos.rules.impl.elements.VariableExpression;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;

public class AccessFieldOperation implements BinaryOperation {
    public static final BinaryOperation INSTANCE = new AccessFieldOperation(true);
    public static final BinaryOperation REVERT_ORDER_INSTANCE = new AccessFieldOperation(false);
    private static final String[] DEFAULT_GETTER_PREFIXES = new String[]{"get", "is"};
    /**
     * True when the object is the first operand and the member name the second; false swaps both
     * the preparing and the computing roles.
     */
    private final boolean isNormalOrderAccess;
    private final boolean accessFieldDirectly;
    private final boolean accessGetter;
    /**
     * Always the shared defaults, tried in this order, so a "get" getter wins over an "is" getter.
     */
    private final String[] getterPrefixes = DEFAULT_GETTER_PREFIXES;

    public AccessFieldOperation(boolean normalOrderAccess, boolean accessFieldDirectly, boolean accessGetter) {
        this.isNormalOrderAccess = normalOrderAccess;
        this.accessFieldDirectly = accessFieldDirectly;
        this.accessGetter = accessGetter;
    }

    /**
     * Default setup: direct field reads only, with getter lookup switched off.
     */
    public AccessFieldOperation(boolean normalOrderAccess) {
        this(normalOrderAccess, true, false);
    }

    @Override
    public Object compute(Object first, Object second) {
        if (this.isNormalOrderAccess) {
            return getField(first, second);
        } else return getField(second, first);
    }

    private Object getField(Object object, Object fieldPtr) {
        if (!(fieldPtr instanceof MemberPtr)) throw
                new RuleExecutionException("Expected field name after " + DefaultOperatorsInfo.ACCESS_OPERATOR
                        + " but was: " + fieldPtr);
        MemberPtr memberPtr = (MemberPtr) fieldPtr;
        String fieldName = memberPtr.getVariableSymbol().getName();
        // Only NoSuchFieldException is swallowed here, so a missing field falls through to the
        // getter attempt or to the final error.
        if (this.accessFieldDirectly) {
            try {
                return ReflectionUtils.extractField(object, fieldName);
            } catch (NoSuchFieldException ignore) {
            }
        }
        if (this.accessGetter) {
            // Only the first letter is capitalised: for field "active" the loop tries getActive()
            // and then isActive(), both with no arguments, and any lookup or invocation failure
            // moves on to the next prefix.
            String getterPostfix = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
            for (String getterPrefix : getterPrefixes) {
                String getterName = getterPrefix + getterPostfix;
                try {
                    return ReflectionUtils.callMethod(object, getterName, Collections.emptyList());
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ignore) {
                }
            }
        }
        // Reached when every enabled strategy failed, and also when both strategies are disabled.
        throw new RuleExecutionException("Can't extract field " + memberPtr + " from " + object);
    }

    @Override
    public ScriptExpression prepareFirstArg(ScriptExpression first) {
        return prepare(first, this.isNormalOrderAccess);
    }

    @Override
    public ScriptExpression prepareSecondArg(ScriptExpression second) {
        return prepare(second, !this.isNormalOrderAccess);
    }

    /**
     * returnOriginal marks the object side, which passes through untouched; the member side must
     * be a VariableExpression and is replaced by a MemberPtr over the same symbol, the shape
     * getField requires.
     */
    private ScriptExpression prepare(ScriptExpression expression, boolean returnOriginal) {
        if (returnOriginal) return expression;
        if (!(expression instanceof VariableExpression))
            throw new RuleExecutionException(VariableExpression.class + " was expected but was " + expression);
        VariableExpression variableExpression = (VariableExpression) expression;
        return new MemberPtr(variableExpression.getVariableSymbol());
    }

    @Override
    public String toString() {
        return DefaultOperatorsInfo.ACCESS_OPERATOR.getCode();
    }
}
