/*
 * Runs a sub-command only when a condition expression evaluates to true; there is no else branch.
 */
package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.VariablesContext;

public class IfCommand implements CommandElement {

    private final ScriptExpression conditionExpression;
    private final CommandElement subCommand;

    public IfCommand(ScriptExpression conditionExpression, CommandElement subCommand) {
        this.conditionExpression = conditionExpression;
        this.subCommand = subCommand;
    }

    @Override
    public void execute(VariablesContext context) {
        Object conditionVal = conditionExpression.computeValue(context);
        // The condition must yield a Boolean. Any other type throws ClassCastException and null
        // throws NullPointerException on unboxing, and neither is caught here.
        Boolean bcond = (Boolean) conditionVal;
        if (bcond) {
            subCommand.execute(context);
        }
    }

    @Override
    public String toString() {
        return "if " + conditionExpression + ": " + subCommand;
    }
}
