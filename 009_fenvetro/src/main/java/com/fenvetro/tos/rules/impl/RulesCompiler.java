/*
 * Contract for turning script source into an executable command tree, either as a whole script or
 * as exactly one expression.
 */
package com.fenvetro.tos.rules.impl;

import com.fenvetro.tos.rules.impl.elements.CommandElement;
import com.fenvetro.tos.rules.impl.elements.EvaluateExpressionCmd;

public interface RulesCompiler {

    CommandElement compile(String code);

    EvaluateExpressionCmd compileExpression(String expression);

}
