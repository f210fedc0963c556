/*
 * Checks that a rule whose condition uses a variable is NOT_VALID when that variable's definition
 * leads back to itself, whether directly or through another variable.
 */
package com.fenvetro.tos.executionscanner;

import com.fenvetro.tos.data.ExecutionScannerRule;
import com.fenvetro.tos.data.ExecutionScannerVariable;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RuleValidatorTest {
    @Test
    void variablesReferringToThemselvesAreNotValid() {
        ExecutionScannerRule rule = new ExecutionScannerRule(1);
        rule.setRuleConditions(List.of("$1 > 0"));

        // Variable 1 is defined through $1, a direct cycle.
        ValidationResult self = RuleValidator.validateRule(rule, List.of(new ExecutionScannerVariable(1, "$1 + 1")));
        // Variables 1 and 2 refer to each other, a cycle of two.
        ValidationResult each = RuleValidator.validateRule(rule,
            List.of(new ExecutionScannerVariable(1, "$2 + 1"), new ExecutionScannerVariable(2, "$1 + 1")));

        assertEquals(ExecutionScannerRule.State.NOT_VALID, self.getState());
        assertEquals(ExecutionScannerRule.State.NOT_VALID, each.getState());
    }
}
