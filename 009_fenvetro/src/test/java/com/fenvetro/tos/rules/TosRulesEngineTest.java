/*
 * Compiles a rule through TosRulesEngine and evaluates it against a mutable context, covering the
 * default compare operators together with the extension operators matches and between, and checks
 * the message a syntax error gives.
 */
package com.fenvetro.tos.rules;

import com.fenvetro.tos.rules.impl.VariablesContextImpl;
import com.fenvetro.tos.rules.impl.elements.TimeConstant;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TosRulesEngineTest {

    @Test
    void validRuleIsEvaluatedAgainstTheContext() {
        Rule rule = TosRulesEngine.createRule("QUANTITY > 100 and PRICE <= 2.5 and SYMBOL matches [\"AB*\", \"C*\"]"
            + " and TIME between (09h30m00s, 16h00m00s)");
        VariablesContext ctx = new VariablesContextImpl();
        ctx.setVariable("QUANTITY", 150.0);
        ctx.setVariable("PRICE", 2.5);
        ctx.setVariable("SYMBOL", "ABC");
        ctx.setVariable("TIME", new TimeConstant(10, 0, 0));

        // 150 > 100, 2.5 <= 2.5, ABC fits AB*, and 10:00:00 lies between 09:30 and 16:00, so every
        // part holds.
        assertTrue(rule.evaluate(ctx));

        // 2.51 breaks PRICE <= 2.5 while the other three conditions still hold, so the whole rule
        // becomes false.
        ctx.setVariable("PRICE", 2.51);
        assertFalse(rule.evaluate(ctx));
    }

    @Test
    void ruleWithSyntaxErrorIsRejectedWithItsMessage() {
        RuleExecutionException e = assertThrows(RuleExecutionException.class,
            () -> TosRulesEngine.createRule("QUANTITY >"));

        assertEquals("Extra operator or operands. Operators: [>] operands: [QUANTITY]", e.getMessage());
    }
}
