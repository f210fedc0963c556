/*
 * Splits a condition string into left operand, operator code and right operand, held as immutable
 * strings. The operator codes come from ExecutionScannerRule.ALLOWED_OPERATORS_CODES. Strings with
 * none of those codes produce an empty result or a caller-supplied default.
 */
package com.fenvetro.tos.executionscanner;

import com.fenvetro.tos.data.ExecutionScannerRule;

import java.util.Optional;

public class RuleCondition {
    private final String leftPart;
    private final String operatorCode;
    private final String rightPart;

    public RuleCondition(final String leftPart, final String operatorCode, final String rightPart) {
        this.leftPart = leftPart;
        this.operatorCode = operatorCode;
        this.rightPart = rightPart;
    }

    /**
     * Every allowed code is tried at its first occurrence, and a later match replaces an earlier
     * one, so the last code in list order that appears anywhere decides the split. E.g. with ">"
     * as the only code present, "QTY > 100" gives "QTY", ">" and "100", each trimmed.
     */
    public static Optional<RuleCondition> parseCondition(String conditionString) {
        RuleCondition ruleCondition = null;
        for (String operatorCode : ExecutionScannerRule.ALLOWED_OPERATORS_CODES) {
            int index = conditionString.indexOf(operatorCode);
            if (index != -1) {
                String left = conditionString.substring(0, index).trim();
                String right = conditionString.substring(index + operatorCode.length()).trim();
                ruleCondition = new RuleCondition(left, operatorCode, right);
            }
        }
        return Optional.ofNullable(ruleCondition);
    }

    /**
     * Returns defaultCondition, which may itself be null, when no operator code is found.
     */
    public static RuleCondition parseConditionOrDefault(String conditionString, RuleCondition defaultCondition) {
        return parseCondition(conditionString).map(c -> c).orElse(defaultCondition);
    }

    public String getLeftPart() {
        return leftPart;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public String getRightPart() {
        return rightPart;
    }
}
