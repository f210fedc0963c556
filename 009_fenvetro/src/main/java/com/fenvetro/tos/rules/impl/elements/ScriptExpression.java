/*
 * A script node that produces a value from the given variables context.
 */
package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.VariablesContext;

public interface ScriptExpression extends ScriptElement {

    Object computeValue(VariablesContext context);
}
