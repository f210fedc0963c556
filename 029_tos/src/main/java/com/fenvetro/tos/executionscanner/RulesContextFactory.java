package com.fenvetro.tos.executionscanner;

import com.fenvetro.tos.orders.QuarantineRulesFront;
import com.fenvetro.tos.rules.TosRulesEngine;
import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.RulesCompiler;
import com.fenvetro.tos.rules.impl.RulesCompilerImpl;
import com.fenvetro.tos.rules.impl.VariablesContextImpl;
import com.fenvetro.tos.rules.impl.elements.CommandElement;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory for creating rules context instances from executions, fields, variables and scripts.
 */
public class RulesContextFactory {
    /** If value isn't present in execution, we use {@link Double#NaN}. */
    public static final Double DEFAULT_ON_VALUE_ABSENT = Double.NaN;

    private RulesContextFactory() {
    }

    public static VariablesContext createContext(MatchingExecution execution, Iterable<CalculableField> fields) {
        return createContext(execution, fields, Collections.emptyMap());
    }

    public static VariablesContext createContext(MatchingExecution execution, Iterable<CalculableField> fields,
        Map<Integer, String> variables)
    {
        VariablesContext ctx = new VariablesContextImpl();
        // Fields are set before variables because the variable initialization code runs in this
        // same context and may read field values.
        fillContextWithValues(ctx, execution, fields);
        fillContextWithVariables(ctx, variables);
        return ctx;
    }

    public static VariablesContext createScriptsContext(MatchingExecution execution, Iterable<CalculableField> fields,
        Map<String, Double> scripts)
    {
        VariablesContext ctx = new VariablesContextImpl();
        fillContextWithValues(ctx, execution, fields);
        fillContextWithScripts(ctx, scripts);
        return ctx;
    }

    /////////////////////////////////////////////////////////////////
    ////////////////////////// Helper methods ///////////////////////
    /////////////////////////////////////////////////////////////////

    /**
     * Fills context with given fields.
     * @param ctx context for fields
     * @param execution source of calculable field values
     * @param fields fields for filling
     *
     * @see CalculableField#getValue(MatchingExecution, Double)
     * @see CalculableField#getValueVariants()
     */
    private static void fillContextWithValues(VariablesContext ctx, MatchingExecution execution,
        Iterable<CalculableField> fields)
    {
        for (CalculableField field : fields) {
            addValueToContext(ctx, execution, field);
        }
    }

    private static void addValueToContext(VariablesContext ctx, MatchingExecution execution, CalculableField field) {
        // An absent value becomes NaN. Each value variant is also registered under its own string
        // form, and a later name overwrites an earlier one.
        ctx.setVariable(field.getName(), field.getValue(execution, DEFAULT_ON_VALUE_ABSENT));
        for (Object value : field.getValueVariants()) {
            ctx.setVariable(value.toString(), value);
        }
    }

    /**
     * Adds variables to rules' context.
     * <p>Builds code with variables and executes it inside context.</p>
     */
    private static void fillContextWithVariables(VariablesContext ctx, Map<Integer, String> variablesById) {
        // Null or empty input adds nothing and skips compilation.
        if (variablesById == null || variablesById.isEmpty()) {
            return;
        }
        Map<String, String> variables = new HashMap<>();
        for (Map.Entry<Integer, String> variable : variablesById.entrySet()) {
            // Ids become string keys: id 7 is stored as "7".
            variables.put(String.valueOf(variable.getKey()), variable.getValue());
        }
        for (Map.Entry<String, String> entry : variables.entrySet()) {
            // Each id first holds its expression text; the generated code then executes against
            // this same context.
            ctx.setVariable(entry.getKey(), entry.getValue());
        }
        // Compiled on every call; nothing is cached.
        CommandElement initCommand = RULES_COMPILER.compile(QuarantineRulesFront.buildRuleVariablesCode(variables));
        initCommand.execute(ctx);
    }

    /**
     * Add script values to condition expression context.
     * <p>Script names are folded with {@link RuleHelper#fold(String)}.</p>
     * @param ctx context to store values
     * @param scripts scripts values mapped by names
     */
    private static void fillContextWithScripts(VariablesContext ctx, Map<String, Double> scripts) {
        for (Map.Entry<String, Double> entry : scripts.entrySet()) {
            String foldedScript = RuleHelper.fold(entry.getKey());
            Double value = entry.getValue();
            // A null script value is treated like an absent field value, NaN.
            ctx.setVariable(foldedScript, value == null ? DEFAULT_ON_VALUE_ABSENT : value);
        }
    }

    /**
     * A single compiler instance is shared by every call to fillContextWithVariables.
     */
    private static final RulesCompiler RULES_COMPILER =
        new RulesCompilerImpl(TosRulesEngine.createLexer(), TosRulesEngine.createParser());
}
