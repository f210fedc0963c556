/*
 * Describes each editable field of an ExecutionScannerRule as a constant that pairs a display
 * title, a validator and getter and setter references, so callers can read, compare, validate and
 * copy any field the same way. A validator returns null when the value is valid and a message
 * otherwise; wrapMessage prefixes that message with the title. VALUES collects the eight constants
 * so callers can iterate over every part.
 */
package com.fenvetro.tos.executionscanner;

import com.fenvetro.tos.data.ExecutionScannerRule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * <p>Rule part (one or several fields) template, which is used in the rule validation.</p>
 *
 * <p>This part describes one or several fields of the rule and validation, which shall be performed to ensure that part
 * is valid.</p>
 */
public class RulePart<T> {
    /**
     * Validation delegates to RuleValidator, so the per-part checks and validateRule share the
     * same rules and messages.
     */
    public static final RulePart<String> NAME =
            new RulePart<>("Name", RuleValidator::checkName,
                    ExecutionScannerRule::getName, ExecutionScannerRule::setName);

    /**
     * A part that uses alwaysValid accepts every value, including null.
     */
    public static final RulePart<Boolean> SCANNING_ENABLED =
            new RulePart<>("Scanning state", RulePart::alwaysValid,
                    ExecutionScannerRule::isEnabled, ExecutionScannerRule::setEnabled);

    public static final RulePart<Set<String>> SYMBOLS =
            new RulePart<>("Symbols", RuleValidator::checkSymbols,
                    ExecutionScannerRule::getSymbols, ExecutionScannerRule::setSymbols);

    /**
     * This resolves to the public validateRuleConditions(List) overload, which checks length first
     * and then compiles the conditions in a mock rule against the mock execution, with no
     * variables.
     */
    public static final RulePart<List<String>> RULE_CONDITIONS =
            new RulePart<>("Rule conditions", RuleValidator::validateRuleConditions,
                    ExecutionScannerRule::getRuleConditions, ExecutionScannerRule::setRuleConditions);

    public static final RulePart<ExecutionScannerRule.Scope> SCOPE =
            new RulePart<>("Scope", RulePart::alwaysValid,
                    ExecutionScannerRule::getScope, ExecutionScannerRule::setScope);

    public static final RulePart<String> NOTIFICATION_TITLE =
            new RulePart<>("Notification title", RuleValidator::checkMessageTitle,
                    ExecutionScannerRule::getNotificationTitle, ExecutionScannerRule::setNotificationTitle);

    public static final RulePart<String> DEFAULT_NOTIFICATION_TEMPLATE =
            new RulePart<>("Default notification template", RuleValidator::validateNotificationTemplate,
                    ExecutionScannerRule::getDefaultTemplate, ExecutionScannerRule::setDefaultTemplate);

    /**
     * Only alwaysValid applies here; full rule validation checks the templates themselves through
     * checkSpecialTemplates.
     */
    public static final RulePart<SpecialTemplatesRegistry> SPECIAL_NOTIFICATION_TEMPLATES =
            new RulePart<>("Special notification templates", RulePart::alwaysValid,
                    ExecutionScannerRule::getSpecialTemplatesRegistry, ExecutionScannerRule::setSpecialTemplatesRegistry);

    /**
     * RulePart doesn't override equals or hashCode, so the set holds the constants by identity,
     * and its iteration order is not defined.
     */
    public static final Set<RulePart<?>> VALUES = new HashSet<>(Arrays.asList(NAME, SCANNING_ENABLED, SYMBOLS,
            RULE_CONDITIONS, SCOPE, NOTIFICATION_TITLE, DEFAULT_NOTIFICATION_TEMPLATE, SPECIAL_NOTIFICATION_TEMPLATES));

    private final String title;
    /**
     * Returns null for a valid value, otherwise a violation message.
     */
    private final Function<T, String> valueValidator;
    private final Function<ExecutionScannerRule, T> accessor;
    private final BiConsumer<ExecutionScannerRule, T> mutator;

    protected RulePart(String title, Function<T, String> valueValidator, Function<ExecutionScannerRule, T> accessor,
        BiConsumer<ExecutionScannerRule, T> mutator) {
        this.title = title;
        this.valueValidator = valueValidator;
        this.accessor = accessor;
        this.mutator = mutator;
    }

    /**
     * Returns current value of this rule part at the given rule.
     */
    public T getValue(ExecutionScannerRule rule) {
        return accessor.apply(rule);
    }

    /**
     * When {@code value} is valid, returns null.
     * Returns message, which describes violation in other case.
     */
    public String validateValue(T value) {
        return valueValidator.apply(value);
    }

    public boolean areDifferent(ExecutionScannerRule one, ExecutionScannerRule other) {
        // Compares with Objects.equals, so two null values count as equal.
        return !Objects.equals(accessor.apply(one), accessor.apply(other));
    }

    /**
     * Lets a candidate value be compared with a rule's current value before copyValue writes it.
     */
    public boolean areDifferent(T value, ExecutionScannerRule other) {
        return !Objects.equals(value, accessor.apply(other));
    }

    /**
     * Copies given value to {@code copyTo} according to specified {@code mutator}.
     */
    public void copyValue(T value, ExecutionScannerRule copyTo) {
        mutator.accept(copyTo, value);
    }

    public String wrapMessage(String message) {
        // For example, NAME with "Name shall be specified" gives "Name: Name shall be specified".
        return title + ": " + message;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Generic so that one method reference fits every value type; null means valid.
     */
    private static <T> String alwaysValid(T value) {
        return null;
    }
}
