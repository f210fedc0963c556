/*
 * Serializable definition of an execution scanner rule: identity, enabled flag, scope, watched
 * symbols, textual conditions, notification title and templates, validation state and last match.
 * Conditions are parsed lazily by calculateRuleConditionsDerivatives into a script-free
 * expression, a scripts-only expression, a full expression and a set of script names, all cached
 * in transient fields. matches and matchesScripts each compile their part with TosRulesEngine on
 * first use and cache the resulting Rule. setRuleConditions clears every cache and the last match,
 * so the next evaluation recompiles. isApplicableTo filters instruments first by scope, then by
 * symbol, underlying or product symbol.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.executionscanner.ExecutionField;
import com.fenvetro.tos.executionscanner.RuleCondition;
import com.fenvetro.tos.executionscanner.RuleHelper;
import com.fenvetro.tos.executionscanner.RulePart;
import com.fenvetro.tos.executionscanner.SpecialTemplatesRegistry;
import com.fenvetro.tos.rules.Rule;
import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.TosRulesEngine;
import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.symbols.ComputationOperator;
import com.fenvetro.tos.rules.impl.symbols.KeyWordSymbol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ExecutionScannerRule implements Serializable {

    /**
     * Joins parsed conditions into one expression, e.g. "A > 1" and "B < 2" become "A > 1 and B <
     * 2".
     */
    public static final String RULE_CONDITIONS_CONCATENATING_OPERATOR = " and ";

    public static final List<ComputationOperator> ALLOWED_OPERATORS = Arrays.asList(TosRulesEngine.GT_OPERATOR, TosRulesEngine.LT_OPERATOR, TosRulesEngine.EQ_OPERATOR,
            TosRulesEngine.LTOE_OPERATOR, TosRulesEngine.GTOE_OPERATOR);

    /**
     * Codes are taken from ALLOWED_OPERATORS in the same order, so both lists line up index by
     * index.
     */
    public static final List<String> ALLOWED_OPERATORS_CODES = ALLOWED_OPERATORS.stream()
            .map(KeyWordSymbol::getCode)
            .collect(Collectors.toList());

    public static final String COLLECTION_ELEMENTS_DELIMITER = ",";

    public static final String RULE_CONDITIONS_DELIMITER = "\n";

    public static final String TEMPLATE_EXPRESSION_LEFT_BRACKET = "<";

    public static final String TEMPLATE_EXPRESSION_RIGHT_BRACKET = ">";

    public static final String EMPTY_VALIDATION_MESSAGE = "";

    public static final int DEFAULT_NUMERIC_VALUE = 0;

    /**
     * Zero time, zero hash and empty symbol mark a rule with no last match; setRuleConditions
     * restores these values.
     */
    public static final long LAST_MATCH_TIME_DEFAULT_VALUE = DEFAULT_NUMERIC_VALUE;

    public static final String LAST_MATCH_SYMBOL_DEFAULT_VALUE = "";

    public static final int HASH_DEFAULT_VALUE = DEFAULT_NUMERIC_VALUE;

    public static final String DEFAULT_MESSAGE_TITLE = "";

    public static final String DEFAULT_MESSAGE_TEMPLATE = "interesting trade on <SYMBOL>";

    /**
     * By default special notifications are keyed on the code of the TRADECOND execution field.
     */
    public static final String DEFAULT_SPECIAL_NOTIFICATION_TEMPLATE = ExecutionField.TRADECOND.getCode();

    public enum Scope {
        EVERYWHERE("Everywhere"),
        UNDERLYING("Underlying"),
        DERIVATIVES("Derivatives");

        /**
         * Keyed by display name, so lookups use "Underlying" rather than the constant name
         * UNDERLYING.
         */
        private static final Map<String, Scope> NAME_TO_ELEMENT = new HashMap<String, Scope>() {{
            for (Scope scope : Scope.values()) {
                put(scope.getName(), scope);
            }
        }};

        /**
         * Null or unrecognised names fall back to EVERYWHERE instead of returning null.
         */
        public static Scope findByName(String name) {
            Scope source = NAME_TO_ELEMENT.get(name);
            return source != null ? source : EVERYWHERE;
        }

        private final String name;

        Scope(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Only VALID and OVERHEAT are built with containLastMatch set to true.
     */
    public enum State {
        UNKNOWN(false),
        VALID(true),
        NOT_VALID(false),
        OVERHEAT(true);

        private final boolean containLastMatch;

        State(boolean containLastMatch) {
            this.containLastMatch = containLastMatch;
        }

        /**
         * valueOf requires the exact constant name, e.g. "OVERHEAT"; null and any other text,
         * including a different case, yield UNKNOWN.
         */
        public static State findByName(String name) {
            if (name == null) {
                return UNKNOWN;
            }
            try {
                return valueOf(name);
            } catch (Exception ignored) {
                return UNKNOWN;
            }
        }

        public boolean containLastMatch() {
            return containLastMatch;
        }
    }

    public static final String VARIABLE_MARKER = "$";

    /**
     * Matches the marker followed by digits, such as "$7" or "$12"; the marker is escaped because
     * "$" is an end anchor in regular expressions.
     */
    public static final Pattern VARIABLE_NAME_PATTERN = Pattern.compile("\\" + VARIABLE_MARKER + "([0-9])+");

    public static final int VARIABLE_MARKER_LENGTH = VARIABLE_MARKER.length();

    /**
     * Separates the default template from the special templates string in getTemplatesAsString.
     */
    public static final String TEMPLATES_DELIMITER = "||";

    private static final long serialVersionUID = -3702891090625843609L;

    private static final String DEFAULT_NAME = "New Scan";

    private int id;

    private String name;

    private boolean enabled;

    private Scope scope;

    private Set<String> symbols;

    private List<String> ruleConditions;

    private State state;

    private String validationMessage;

    private String notificationTitle;

    private String defaultTemplate;

    private SpecialTemplatesRegistry specialTemplatesRegistry;

    private long lastMatchTime;

    private int lastMatchHash;

    private String lastMatchSymbol;

    /**
     * Compiled from expressionNoScripts on first use; being transient, it is null again after
     * deserialization and is rebuilt when needed.
     */
    private transient Rule rule;

    private transient Rule scriptsRule;

    /**
     * This field and the three expression fields below are filled together by
     * calculateRuleConditionsDerivatives and cleared together by setRuleConditions.
     */
    private transient Set<String> scripts;

    private transient String expressionNoScripts;

    private transient String expressionOfScriptsOnly;

    private transient String fullExpression;

    /**
     * Symbols go into a new HashSet and conditions into a new ArrayList, so later changes to the
     * caller's collections do not reach the rule, and duplicate symbols collapse into one.
     */
    private ExecutionScannerRule(int id, String name, boolean enabled, Scope scope, State state, Collection<String> symbols,
                                 List<String> ruleConditions, String notificationTitle, String defaultTemplate, SpecialTemplatesRegistry specialTemplatesRegistry,
                                 long lastMatchTime, int lastMatchHash, String lastMatchSymbol) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.scope = scope;
        this.state = state;
        this.symbols = new HashSet<>(symbols);
        this.ruleConditions = new ArrayList<>(ruleConditions);
        this.notificationTitle =  notificationTitle;
        this.defaultTemplate = defaultTemplate;
        this.specialTemplatesRegistry = specialTemplatesRegistry;
        this.lastMatchTime = lastMatchTime;
        this.lastMatchHash = lastMatchHash;
        this.lastMatchSymbol = lastMatchSymbol;
    }

    private ExecutionScannerRule(int id, String name, boolean enabled, Scope scope, Collection<String> symbols,
                                 List<String> ruleConditions, String notificationTitle, String defaultTemplate, SpecialTemplatesRegistry specialTemplatesRegistry) {
        // A rule created this way starts VALID and has no last match.
        this(id, name, enabled, scope, State.VALID, symbols, ruleConditions, notificationTitle, defaultTemplate, specialTemplatesRegistry,
                LAST_MATCH_TIME_DEFAULT_VALUE, HASH_DEFAULT_VALUE, LAST_MATCH_SYMBOL_DEFAULT_VALUE);
    }

    public ExecutionScannerRule(int id, String name, boolean enabled, Scope scope, Collection<String> symbols,
                                List<String> ruleConditions, String notificationTitle, String defaultTemplate, String specialTemplatesString) {
        // The special templates are parsed from their string form into a registry.
        this(id, name, enabled, scope, symbols, ruleConditions, notificationTitle, defaultTemplate, new SpecialTemplatesRegistry(specialTemplatesString));
    }

    public ExecutionScannerRule(ExecutionScannerRule other) {
        // Collections and the template registry are copied, so editing the copy leaves the source
        // untouched; the transient caches are not carried over and are rebuilt on first use.
        this(other.id, other.name, other.enabled, other.scope, other.state, new HashSet<>(other.symbols), new ArrayList<>(other.ruleConditions),
                other.notificationTitle, other.defaultTemplate, new SpecialTemplatesRegistry(other.specialTemplatesRegistry), other.lastMatchTime, other.lastMatchHash, other.lastMatchSymbol);
    }

    /**
     * Disabled, scoped EVERYWHERE, with no symbols and no conditions, an empty title, the default
     * message template and an empty special template registry.
     */
    public ExecutionScannerRule(int id) {//Default values.
        this(id, DEFAULT_NAME, false, Scope.EVERYWHERE, Collections.emptySet(), Collections.emptyList(),
                DEFAULT_MESSAGE_TITLE, DEFAULT_MESSAGE_TEMPLATE, SpecialTemplatesRegistry.EMPTY);
    }

    public String getTemplatesAsString() {
        // For example, the default template and a registry string R give "interesting trade on
        // <SYMBOL>||R".
        return stringifyTemplates(defaultTemplate, specialTemplatesRegistry.toString());
    }

    /**
     * Evaluates only the script-free conditions; a ClassCastException thrown while comparing
     * values of incompatible types is rethrown as RuleExecutionException.
     */
    public boolean matches(VariablesContext ctx) throws RuleExecutionException {
        try {
            return getRule().evaluate(ctx);
        } catch (ClassCastException e) {
            throw new RuleExecutionException("Condition contains comparision of values of incompatible types", e);
        }
    }

    /**
     * Compiled once from the script-free expression and cached until the conditions are replaced,
     * or the object is deserialized or copied.
     */
    private Rule getRule() {
        return rule != null ? rule : (rule = TosRulesEngine.createRule(getExpressionNoScripts()));
    }

    /**
     * Evaluates only the conditions that involve scripts, reporting type mismatches the same way
     * as matches.
     */
    public boolean matchesScripts(VariablesContext ctx) {
        try {
            return getRuleOfScripts().evaluate(ctx);
        } catch (ClassCastException e) {
            throw new RuleExecutionException("Condition contains comparision of values of incompatible types", e);
        }
    }

    private Rule getRuleOfScripts() {
        // Compiled once from the scripts-only expression and cached in the same way as the
        // script-free rule.
        return scriptsRule != null ? scriptsRule : (scriptsRule = TosRulesEngine.createRule(getExpressionOfScriptsOnly()));
    }

    public boolean areRuleConditionsEmpty() {
        return ruleConditions.isEmpty();
    }

    /**
     * Scope is checked first, so a symbol match never overrides it. For example, with scope
     * DERIVATIVES and symbols {"X"}, an option whose underlying is "X" is accepted even when its
     * own symbol is not listed.
     */
    public boolean isApplicableTo(Instrument instrument) {
        if (!isInRuleScope(instrument)) {
            return false;
        }
        if (symbols.contains(instrument.getSymbol())) {
            return true;
        }
        if (scope != Scope.UNDERLYING && instrument.isOption() && symbols.contains(instrument.getUnderlyingSymbol())) {
            return true;
        }
        // The product symbol is consulted only when the instrument has one.
        return instrument.getProductSymbol() != null && symbols.contains(instrument.getProductSymbol());
    }

    /**
     * EVERYWHERE accepts every instrument, DERIVATIVES only options and UNDERLYING only
     * non-options.
     */
    public boolean isInRuleScope(Instrument instrument) {
        if (scope == Scope.EVERYWHERE) {
            return true;
        }
        return (scope == Scope.DERIVATIVES && instrument.isOption()) || (scope == Scope.UNDERLYING && !instrument.isOption());
    }

    /**
     * The comparison itself is delegated to the given rule part.
     */
    public <T> boolean isDifferentFrom(ExecutionScannerRule otherRule, RulePart<T> rulePart) {
        return rulePart.areDifferent(this, otherRule);
    }

    /**
     * State and message are always replaced together, so a stale message cannot outlive its state.
     */
    public void setRuleState(State state, String validationMessage) {
        this.state = state;
        this.validationMessage = validationMessage;
    }

    public void setLastMatch(String lastMatchSymbol, long lastMatchTime, int lastMatchHash) {
        this.lastMatchSymbol = lastMatchSymbol;
        this.lastMatchTime = lastMatchTime;
        this.lastMatchHash = lastMatchHash;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    /**
     * Returns the live set, so changes made through it alter the rule.
     */
    @NotNull public Set<String> getSymbols() {
        return symbols;
    }

    /**
     * The given collection is copied rather than kept.
     */
    public void setSymbols(Collection<String> symbols) {
        this.symbols = new HashSet<>(symbols);
    }

    public State getState() {
        return state;
    }

    public String getValidationMessage() {
        return validationMessage;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getDefaultTemplate() {
        return defaultTemplate;
    }

    public void setDefaultTemplate(String defaultTemplate) {
        this.defaultTemplate = defaultTemplate;
    }

    public SpecialTemplatesRegistry getSpecialTemplatesRegistry() {
        return specialTemplatesRegistry;
    }

    public void setSpecialTemplatesRegistry(SpecialTemplatesRegistry specialTemplatesRegistry) {
        this.specialTemplatesRegistry = specialTemplatesRegistry;
    }

    public long getLastMatchTime() {
        return lastMatchTime;
    }

    public int getLastMatchHash() {
        return lastMatchHash;
    }

    public String getLastMatchSymbol() {
        return lastMatchSymbol;
    }

    /**
     * Returns the live list; changing it directly does not clear the cached expressions or
     * compiled rules, whereas setRuleConditions does.
     */
    public List<String> getRuleConditions() {
        return ruleConditions;
    }

    /**
     * Replaces the conditions, drops the cached expressions and resets the last match.
     *
     * @param ruleConditions new conditions
     * @return always null
     */
    public String setRuleConditions(List<String> ruleConditions) {
        this.ruleConditions = new ArrayList<>(ruleConditions);
        scripts = null;
        fullExpression = null;
        expressionNoScripts = null;
        expressionOfScriptsOnly = null;
        rule = null;
        scriptsRule = null;
        // The old last match belongs to the previous conditions, so it is reset to the defaults.
        setLastMatch(LAST_MATCH_SYMBOL_DEFAULT_VALUE, LAST_MATCH_TIME_DEFAULT_VALUE, HASH_DEFAULT_VALUE);
        return null;
    }

    public Set<String> getScripts() {
        // A null field means the derived values are not yet computed; one pass fills all four at
        // once.
        if (scripts == null) calculateRuleConditionsDerivatives();
        return scripts;
    }

    public String getFullExpression() {
        if (fullExpression == null) calculateRuleConditionsDerivatives();
        return fullExpression;
    }

    public boolean isScriptsOnlyExpressionEmpty() {
        if (expressionOfScriptsOnly == null) calculateRuleConditionsDerivatives();
        // Empty when no parsed condition has a script on either side.
        return expressionOfScriptsOnly.isEmpty();
    }

    private String getExpressionOfScriptsOnly() {
        if (expressionOfScriptsOnly == null) calculateRuleConditionsDerivatives();
        return expressionOfScriptsOnly;
    }

    public boolean isNoScriptsExpressionEmpty() {
        if (expressionNoScripts == null) calculateRuleConditionsDerivatives();
        // Empty when every parsed condition involves a script, or when there are no conditions.
        return expressionNoScripts.isEmpty();
    }

    private String getExpressionNoScripts() {
        if (expressionNoScripts == null) calculateRuleConditionsDerivatives();
        return expressionNoScripts;
    }

    /**
     * Splits the conditions by whether either side is a thinkScript token. For example, "A > 1"
     * plus a condition "S > 2", where S is a script, give the no-scripts expression "A > 1", the
     * scripts-only expression "<folded S> > 2" and the full expression "A > 1 and <folded S> > 2".
     * Conditions that fail to parse are left out of all three.
     */
    private void calculateRuleConditionsDerivatives() {
        StringJoiner noScriptsJoiner = new StringJoiner(RULE_CONDITIONS_CONCATENATING_OPERATOR);
        StringJoiner scriptsJoiner = new StringJoiner(RULE_CONDITIONS_CONCATENATING_OPERATOR);
        StringJoiner fullExpressionJoiner = new StringJoiner(RULE_CONDITIONS_CONCATENATING_OPERATOR);
        Set<String> scriptsSet = new HashSet<>();

        for (String conditionString : ruleConditions) {
            Optional<RuleCondition> optional = RuleCondition.parseCondition(conditionString);
            if (optional.isPresent()) {
                RuleCondition condition = optional.get();
                String left = condition.getLeftPart();
                String right = condition.getRightPart();
                boolean scriptLeft = RuleHelper.isThinkScriptToken(left);
                boolean scriptRight = RuleHelper.isThinkScriptToken(right);

                if (!scriptLeft && !scriptRight) {
                    // Conditions with no script side keep their original text.
                    noScriptsJoiner.add(conditionString);
                    fullExpressionJoiner.add(conditionString);
                    continue;
                }
                if (scriptLeft) left = handleThinkScript(left, scriptsSet);
                if (scriptRight) right = handleThinkScript(right, scriptsSet);

                // Script conditions are rebuilt from their parts joined by single spaces, so their
                // spacing can differ from the text the user entered.
                String encoded = String.join(" ", left, condition.getOperatorCode(), right);
                scriptsJoiner.add(encoded);
                fullExpressionJoiner.add(encoded);
            }
        }
        // A StringJoiner with no elements gives the empty string, which the isXxxEmpty checks rely
        // on.
        expressionNoScripts = noScriptsJoiner.toString();
        expressionOfScriptsOnly = scriptsJoiner.toString();
        fullExpression = fullExpressionJoiner.toString();
        // Published read-only so callers cannot alter the cached set.
        scripts = Collections.unmodifiableSet(scriptsSet);
    }

    /**
     * Records the script name without its prefix and returns the folded form used inside the
     * expression.
     */
    private static String handleThinkScript(String script, Set<String> scriptsSet) {
        scriptsSet.add(RuleHelper.removeThinkScriptPrefix(script));
        return RuleHelper.fold(script);
    }

    @Override public String toString() {
        // Symbols and special templates are shown only as counts.
        return "ExecutionScanningRule{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", enabled=" + enabled +
                ", scope=" + scope +
                ", state=" + state +
                ", validationMessage='" + validationMessage + '\'' +
                ", symbols[" + symbols.size() + "]" +
                ", ruleConditions='" + RuleHelper.stringifyConditionsList(ruleConditions) + '\'' +
                ", notificationTitle='" + notificationTitle + '\'' +
                ", defaultTemplate='" + defaultTemplate + '\'' +
                ", specialTemplatesRegistry=[" + specialTemplatesRegistry.size() + "]" +
                ", lastMatchTime='" + lastMatchTime + '\'' +
                ", lastMatchHash='" + lastMatchHash + '\'' +
                ", lastMatchSymbol='" + lastMatchSymbol + '\'' +
                '}';
    }

    private static String stringifyTemplates(String ... args) {
        return String.join(ExecutionScannerRule.TEMPLATES_DELIMITER, args);
    }

}
