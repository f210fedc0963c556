/*
 * Checks execution scanner rules in a fixed order of stages and returns the first failure message.
 * validateRule runs cheap formal checks on lengths and emptiness, then compiles and runs the
 * conditions against one shared mock execution, then requires a title for enabled rules, then
 * compiles and evaluates the expressions in the default template. Variable references in
 * conditions are resolved recursively through the supplied variables, which collects the fields
 * and variable expressions the rules context needs. RulePart also uses the per-field checks as its
 * validators.
 */
package com.fenvetro.tos.executionscanner;

import com.fenvetro.tos.data.ExecutionScannerRule;
import com.fenvetro.tos.data.ExecutionScannerVariable;
import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.TosRulesEngine;
import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.elements.ScriptExpression;
import com.fenvetro.util.IntHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

/**
 * <p>Rule validation consists of formal checks (lengths, emptiness) and compilation-based checks of conditions and
 * templates, performed against a mock execution. A failed check gives "Not valid" state with a message.</p>
 *
 * @see RulePart
 */
public class RuleValidator {
    /**
     * All limits count characters except MAX_SYMBOLS_COUNT, which counts symbols.
     */
    private static final int MAX_NAME_LENGTH = 100;
    private static final int MAX_EXPRESSION_LENGTH = 500;
    private static final int MAX_MESSAGE_TITLE_LENGTH = 100;
    private static final int MAX_MESSAGE_TEMPLATE_LENGTH = 500;
    private static final int MAX_SYMBOLS_COUNT = 1000;

    /**
     * Created once and shared by every validation; conditions and templates run against it only to
     * surface compile and evaluation errors, not to test a real match.
     */
    private static final MatchingExecution MOCK_EXECUTION = MatchingExecution.createMockExecution();

    private RuleValidator() {
    }

    /**
     * Each stage stops at the first message, so the costlier compile stages run only on formally
     * valid rules; a VALID result carries an empty message. Only the default template's
     * expressions are compiled here, while special templates get only the formal checks.
     */
    public static ValidationResult validateRule(ExecutionScannerRule rule, Collection<ExecutionScannerVariable> allExistingVariables) {
        String message = checkFormallyValid(rule);
        if (message != null) {
            return new ValidationResult(ExecutionScannerRule.State.NOT_VALID, message);
        }
        message = validateRuleConditions(rule, allExistingVariables);
        if (message != null) {
            return new ValidationResult(ExecutionScannerRule.State.NOT_VALID, message);
        }
        message = checkActivable(rule);
        if (message != null) {
            return new ValidationResult(ExecutionScannerRule.State.NOT_VALID, message);
        }
        message = validateTemplateExpressions(rule.getDefaultTemplate());
        if (message != null) {
            return new ValidationResult(ExecutionScannerRule.State.NOT_VALID, message);
        }
        return new ValidationResult(ExecutionScannerRule.State.VALID, "");
    }

    public static ValidationResult validateRule(ExecutionScannerRule rule) {
        // With no variables supplied, variable references resolve to nothing.
        return validateRule(rule, Collections.emptySet());
    }

    /**
     * This is the RULE_CONDITIONS validator: the formal length check runs first, then the
     * conditions go into a throwaway rule so the rule-based compile check can be reused.
     */
    public static String validateRuleConditions(List<String> conditions) {
        String message = checkRuleConditions(conditions);
        if (message != null) {
            return message;
        }
        ExecutionScannerRule mockRule = new ExecutionScannerRule(123);
        mockRule.setRuleConditions(conditions);
        return validateRuleConditions(mockRule, Collections.emptyList());
    }

    /**
     * Emptiness and length are checked first, then the template's expressions are compiled and
     * evaluated against the mock execution.
     */
    public static String validateNotificationTemplate(String template) {
        String message = checkMessageTemplate(template);
        if (message != null) {
            return message;
        }
        message = validateTemplateExpressions(template);
        if (message != null) {
            return message;
        }
        return null;
    }

    /**
     * Performs simple validation of rule.
     * This method is significantly lighter from performance perspective but doesn't perform semantic compilation-based
     * validation of the rule.
     */
    private static String checkFormallyValid(ExecutionScannerRule rule) {
        // The order decides which message a rule with several problems gets: name, conditions,
        // title, template, symbols, then special templates.
        String message = checkName(rule.getName());
        if (message != null) {
            return message;
        }
        message = checkRuleConditions(rule.getRuleConditions());
        if (message != null) {
            return message;
        }
        message = checkMessageTitle(rule.getNotificationTitle());
        if (message != null) {
            return message;
        }
        message = checkMessageTemplate(rule.getDefaultTemplate());
        if (message != null) {
            return message;
        }
        message = checkSymbols(rule.getSymbols());
        if (message != null) {
            return message;
        }
        message = checkSpecialTemplates(rule.getSpecialTemplatesRegistry());
        if (message != null) {
            return message;
        }
        return null;
    }

    protected static String checkName(String name) {
        if (name == null || name.isEmpty()) {
            return "Name shall be specified";
        }
        if (name.length() > MAX_NAME_LENGTH) {
            return "Maximum allowed length of name is " + MAX_NAME_LENGTH + " characters";
        }
        return null;
    }

    protected static String checkRuleConditions(List<String> conditions) {
        // Length is measured as if the conditions were joined with " and ". Two 250-character
        // conditions give 250 + 5 + 250 = 505 characters, over the limit of 500, and an empty list
        // joins to "" and passes.
        String joined = conditions.stream().collect(Collectors.joining(" and "));
        if (joined.length() > MAX_EXPRESSION_LENGTH) {
            return "Maximum allowed length of expression is " + MAX_EXPRESSION_LENGTH + " characters";
        }
        return null;
    }

    protected static String checkMessageTitle(String messageTitle) {
        // Only length is checked here; an empty title is allowed unless the rule is enabled, as
        // checkActivable enforces.
        if (messageTitle.length() > MAX_MESSAGE_TITLE_LENGTH) {
            return "Maximum allowed length of message title is " + MAX_MESSAGE_TITLE_LENGTH + " characters";
        }
        return null;
    }

    protected static String checkMessageTitleNonEmpty(String messageTitle) {
        if (messageTitle == null || messageTitle.isEmpty()) {
            return "Message title shall not be empty";
        }
        // Reached only for non-empty titles, so a title made only of spaces gets its own message.
        if (messageTitle.trim().isEmpty()) {
            return "Message title shall not contain only whitespaces";
        }
        return null;
    }

    protected static String checkMessageTemplate(String messageTemplate) {
        if (messageTemplate == null || messageTemplate.isEmpty()) {
            return "Message template shall be specified";
        }
        if (messageTemplate.length() > MAX_MESSAGE_TEMPLATE_LENGTH) {
            return "Maximum allowed length of message template is " +
                MAX_MESSAGE_TEMPLATE_LENGTH + " characters";
        }
        return null;
    }

    protected static String checkSymbols(Collection<String> symbols) {
        if (symbols.size() > MAX_SYMBOLS_COUNT) {
            return "Maximum allowed length of watchlist is " + MAX_SYMBOLS_COUNT + " symbols";
        }
        return null;
    }
    /**
     * Checks every special template with {@link #checkMessageTemplate(String)}.
     */
    protected static String checkSpecialTemplates(SpecialTemplatesRegistry specialTemplates) {
        // The registry receives checkMessageTemplate as the check to apply, and its result is
        // returned as is.
        return specialTemplates.validate(RuleValidator::checkMessageTemplate);
    }

    public static boolean containsVariables(ExecutionScannerRule rule) {
        // Any "$" in the full expression counts, so this only decides whether variables need
        // resolving.
        return rule.getFullExpression().contains("$");
    }

    /**
     * Performs hash computation of given arguments; only the milliseconds part of {@code time} is used.
     */
    public static int computeTimeAndSaleHash(long time, long size, double price, double bidPrice, double askPrice) {
        // For example, time 1,700,000,000,123 gives 123, so two times that differ by whole seconds
        // give the same hash when the other values match. A negative time gives a negative
        // remainder.
        int milliseconds = (int) (time % 1000);
        return Objects.hash(milliseconds, size, price, bidPrice, askPrice);
    }

    /**
     * Fills the caller's collections with the fields the full expression uses directly, then with
     * each referenced variable's expression and fields, followed recursively. An empty condition
     * list leaves the collections untouched.
     */
    public static void collectVariablesAndFields(ExecutionScannerRule rule, Map<Integer, String> variables,
        Set<CalculableField> fields, Map<Integer, ExecutionScannerVariable> totalVariables) {
        if (rule.areRuleConditionsEmpty()) {
            return;
        }
        String expression = rule.getFullExpression();
        fields.addAll(ExecutionField.computeUsedFields(expression));
        collectVariablesAndFieldsInternal(expression, variables, fields, totalVariables);
    }

    private static String validateRuleConditions(ExecutionScannerRule rule,
        Collection<ExecutionScannerVariable> allExistingVariables)
    {
        if (!rule.areRuleConditionsEmpty()) {
            // The map stays empty unless the rule mentions "$", so rules without variables skip
            // building it.
            Map<Integer, ExecutionScannerVariable> totalVariablesMap = createVariablesMap(rule, allExistingVariables);
            Map<Integer, String> variables = new IntHashMap<>();
            Set<CalculableField> fields = new HashSet<>();
            collectVariablesAndFields(rule, variables, fields, totalVariablesMap);
            try {
                // No scripts part
                if (!rule.isNoScriptsExpressionEmpty()) {
                    // Each part, plain and script-only, runs only if it is non-empty. A compile or
                    // evaluation failure comes as a RuleExecutionException, whose message becomes
                    // the validation message; other exceptions are not caught here.
                    rule.matches(
                            RulesContextFactory.createContext(MOCK_EXECUTION, fields, variables)
                    );
                }
                // Scripts only part
                if (!rule.isScriptsOnlyExpressionEmpty()) {
                    // Every script gets the value 1.0 under the folded name that
                    // RulesContextFactory derives, so this checks only that the script-only
                    // expression compiles and evaluates, not what the scripts return.
                    // Collectors.toMap throws IllegalStateException if a script appears twice.
                    Map<String, Double> mockScriptValues =
                        rule.getScripts().stream().collect(Collectors.toMap(s -> s, s -> 1.0));
                    rule.matchesScripts(
                        RulesContextFactory.createScriptsContext(MOCK_EXECUTION, fields, mockScriptValues)
                    );
                }
            } catch (RuleExecutionException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    /**
     * Maps {@code allExistingVariables} by id if {@code rule} contains variable references.
     */
    private static Map<Integer, ExecutionScannerVariable> createVariablesMap(ExecutionScannerRule rule,
        Collection<ExecutionScannerVariable> allExistingVariables)
    {
        // Collectors.toMap throws IllegalStateException if two variables share an id.
        return containsVariables(rule) ?
            allExistingVariables.stream().collect(Collectors.toMap(ExecutionScannerVariable::getId, v -> v)) :
            Collections.emptyMap();
    }

    private static String checkActivable(ExecutionScannerRule rule) {
        // A disabled rule may keep an empty title, but enabling a rule requires a non-blank one.
        if (!rule.isEnabled()) {
            return null;
        }
        return checkMessageTitleNonEmpty(rule.getNotificationTitle());
    }

    private static String validateTemplateExpressions(String template) {
        // Callers pass a template that checkMessageTemplate has already found non-null and
        // non-empty, so calling isEmpty on it cannot fail on null.
        if (hasExpressionsInTemplate(template)) {
            try {
                // Expressions compile during the traversal, so a malformed one throws here and is
                // caught below.
                final Set<ScriptExpression> compiledExpressions = new CompiledScriptsVisitor(template).collectScripts();
                if (!compiledExpressions.isEmpty()) {
                    // The context is loaded only with the fields the template names; no variables
                    // are added.
                    Set<CalculableField> fields = ExecutionField.computeUsedFields(template);
                    VariablesContext context = RulesContextFactory.createContext(
                        MOCK_EXECUTION, fields);
                    compiledExpressions.forEach(ex -> ex.computeValue(context));
                }
            } catch (Throwable t) {
                // Catches any Throwable, including compile failures and evaluation errors, and
                // returns its message.
                return t.getMessage();
            }
        }
        return null;
    }

    private static boolean hasExpressionsInTemplate(String template) {
        // A template without "<" has no expression markers and skips compilation.
        return !template.isEmpty() && template.contains("<");
    }

    private static void collectVariablesAndFieldsInternal(String anExpression, Map<Integer, String> variables,
        Set<CalculableField> fields, Map<Integer, ExecutionScannerVariable> totalVariables) {
        // For example, if variable A's expression refers to B and B's refers back to A, the first
        // pass collects A, recursion into A's expression collects B, and recursion into B's
        // expression finds A already collected and stops.
        final Map<Integer, String> usedVariables = computeUsedVariables(anExpression, totalVariables);
        // Variables collected already are skipped, with their nested variables, so a variable
        // that refers to itself, directly or through others, is followed only once.
        usedVariables.keySet().removeAll(variables.keySet());
        // Added before recursing, so nested calls already treat these ids as collected.
        variables.putAll(usedVariables);
        for (Map.Entry<Integer, String> variable : usedVariables.entrySet()) {
            String variableExpression = variable.getValue();
            fields.addAll(ExecutionField.computeUsedFields(variableExpression));
            collectVariablesAndFieldsInternal(variableExpression, variables, fields, totalVariables);
        }
    }

    /**
     * Reads expression and returns a map of <i>variables</i> used in the given expression. Keys are variable
     * <i>identifiers</i> and values are their expressions. Non-variables values are excluded from map.
     */
    private static Map<Integer, String> computeUsedVariables(String expression,
        Map<Integer, ExecutionScannerVariable> totalVariables)
    {
        // The "$" test is a quick exit before the pattern runs.
        if (expression.isEmpty() || !expression.contains("$")) {
            return Collections.emptyMap();
        }
        final Map<Integer, String> variables = new HashMap<>();
        Matcher matcher = ExecutionScannerRule.VARIABLE_NAME_PATTERN.matcher(expression);
        while (matcher.find()) {
            // Matches whose rest is not a number are skipped, and a variable used several times is
            // stored once because the map is keyed by id.
            Integer variableId = RuleHelper.decodeVariable(matcher.group());
            if (variableId == null) {
                continue;
            }
            ExecutionScannerVariable variable = totalVariables.get(variableId);
            if (variable == null) {
                continue; // Rule condition refers to a missing variable.
            }
            variables.put(variableId, variable.getExpression());
        }
        return variables;
    }

    private static class CompiledScriptsVisitor implements RuleHelper.TemplatesTraverseVisitor {
        private final String template;
        private final Set<ScriptExpression> compiledExpressions = new HashSet<>();

        public CompiledScriptsVisitor(String template) {
            this.template = template;
        }

        /**
         * Each call traverses the template again and adds to the same set, so results accumulate
         * across calls.
         */
        public Set<ScriptExpression> collectScripts() {
            RuleHelper.traverseNotificationTemplate(template, this);
            return compiledExpressions;
        }

        @Override
        public void handleTotalPrefix(String totalPrefix) {
            // Nothing
        }

        @Override
        public void handleExpression(String expression) {
            // An expression that names a template field needs no compiling; every other expression
            // is compiled as a script.
            if (ExecutionField.getTemplateField(expression) != null) {
                // Nothing
            } else {
                compiledExpressions.add(TosRulesEngine.compileScriptExpression(expression));
            }
        }

        @Override
        public void handleRestString(String restString) {
            // Nothing
        }
    }
}
