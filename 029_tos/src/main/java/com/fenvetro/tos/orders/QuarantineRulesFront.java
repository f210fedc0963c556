/*
 * Prepares and checks quarantine rule scripts. The static DEFAULT_PRED_VARS map exposes enum
 * constants and an abs function to scripts by name. setExecutionContextVariables loads an
 * execution, its order and account, two derived flags and those names into a VariablesContext. The
 * validation methods fill a context from a synthetic sample account, order and execution, compile
 * rule variables into "name := expression" lines and run them into it. For rules, they then
 * evaluate each expression against that context and require a Boolean; the context is filled and
 * the variables run before any expression is computed, so expressions can read them.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.enums.ExecutionStatus;
import com.fenvetro.tos.enums.ExecutionType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.quarantine.QuarantineRule;
import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.TosRulesEngine;
import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.RulesCompiler;
import com.fenvetro.tos.rules.impl.RulesCompilerImpl;
import com.fenvetro.tos.rules.impl.VariablesContextImpl;
import com.fenvetro.tos.rules.impl.elements.ArgumentsList;
import com.fenvetro.tos.rules.impl.elements.CallableScriptElement;
import com.fenvetro.tos.rules.impl.elements.CommandElement;
import com.fenvetro.tos.rules.impl.elements.EvaluateExpressionCmd;
import com.fenvetro.tos.util.TradingTime;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Quarantine rules helper class.
 */
public class QuarantineRulesFront {

    /**
     * Keys are script names such as "Routing.<id>" or "ExecutionStatus.<name>"; values are the
     * enum constants or callables those names resolve to.
     */
    public static final Map<String, Object> DEFAULT_PRED_VARS;
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

    static {
        Map<String, Object> predefVars = new HashMap<>();

        // Routing
        for (Routing r : Routing.values()) {
            predefVars.put("Routing." + r.getId(), r);
        }

        // OrderStatus
        for (OrderStatus os : OrderStatus.values()) {
            // These five statuses are keyed by their constant names; every other status uses
            // getId().
            if (os == OrderStatus.WAIT_TRG) {
                predefVars.put("OrderStatus.WAIT_TRG", os);
            } else if (os == OrderStatus.WAIT_COND) {
                predefVars.put("OrderStatus.WAIT_COND", os);
            } else if (os == OrderStatus.WAIT_STOP) {
                predefVars.put("OrderStatus.WAIT_STOP", os);
            } else if (os == OrderStatus.WAIT_REV) {
                predefVars.put("OrderStatus.WAIT_REV", os);
            } else if (os == OrderStatus.NOT_SENT) {
                predefVars.put("OrderStatus.NOT_SENT", os);
            } else {
                predefVars.put("OrderStatus." + os.getId(), os);
            }
        }

        // ExecutionStatus
        for (ExecutionStatus es : ExecutionStatus.values()) {
            predefVars.put("ExecutionStatus." + es.name(), es);
        }

        // ExecutionType
        for (ExecutionType et : ExecutionType.values()) {
            predefVars.put("ExecutionType." + et.name(), et);
        }

        // util functions
        predefVars.put("abs", new CallableScriptElement() {
            @Override
            public Object call(ArgumentsList argumentList) {
                // Expects a Double as the first argument; any other type fails here with
                // ClassCastException.
                Double arg = (Double)argumentList.getArguments().get(0);
                return Math.abs(arg);
            }
        });

        DEFAULT_PRED_VARS = predefVars;
    }

    private QuarantineRulesFront() {}

    /**
     * Prepare execution context for evaluating rule.
     *
     * @param timingContext timingContext
     * @param sexec          context to set execution properties
     * @param execution       execution
     * @param order           order
     * @param account         account
     * @param predefinedVariables predefined variables
     * @return prepared execution context
     */
    public static VariablesContext setExecutionContextVariables(TimingContext timingContext, VariablesContext sexec,
        ExecutionData execution, OrderData order, Account account,
        Map<String, Object> predefinedVariables, long time)
    {
        sexec.setVariable("execution", execution);
        sexec.setVariable("order", order);
        sexec.setVariable("account", account);

        // instrumentType is null when the order has no underlying instrument.
        Instrument underlyingInstrument = order.getUnderlyingInstrument();
        InstrumentType instrumentType = underlyingInstrument == null ? null : underlyingInstrument.getType();
        sexec.setVariable("instrumentType", instrumentType);
        // Taken from the account's order book for the execution's order id.
        sexec.setVariable("hasActiveOrDoneCancelForExecution", account.getOrderBook().hasCancelOrReplaceFor(execution.getOrderId()));
        // isActiveTime reports whether the passed time matches the timing context's
        // REGULAR_QUARANTINE_TIME schedule.
        boolean isActiveQuarantineTime = timingContext.getSchedule(TimingKey.REGULAR_QUARANTINE_TIME).matches(time);
        sexec.setVariable("isActiveTime", isActiveQuarantineTime);

        // Predefined entries are set last, after the fixed names.
        for (Map.Entry<String, Object> entry : predefinedVariables.entrySet()) {
            sexec.setVariable(entry.getKey(), entry.getValue());
        }
        return sexec;
    }

    /**
     * Turns each entry into one line "encoded name := expression", with whitespace runs in the
     * expression collapsed to single spaces and the ends trimmed. Example: {x=" a +\n b "} gives
     * "<encoded x> := a + b". Null or empty input gives "", and line order follows the map's
     * iteration order.
     */
    public static String buildRuleVariablesCode(Map<String, String> ruleVariables) {
        if (ruleVariables == null || ruleVariables.isEmpty())
            return "";
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, String> entry : ruleVariables.entrySet()) {
            // Newlines go only between entries, so there is no trailing one.
            if (buf.length() != 0)
                buf.append('\n');
            buf.append(QuarantineRule.encodeVariable(entry.getKey())).append(" := ").
                append(replaceNewlineSymbols(entry.getValue()).trim());
        }
        return buf.toString();
    }

    /**
     * Validates execution rules set.
     *
     * @param timingContext timingContext
     * @param rulesList rule to validate
     * @param variables rule variables
     * @param coercedStrikeCalculator coercedStrikeCalculator
     * @return variables context (for possible execution rule)
     * @throws InvalidUsageException if rule is invalid
     * @throws InvalidStructureException if variables are invalid
     * @throws RuleExecutionException when rule cannot be executed
     */
    public static VariablesContext validateQuarantineRules(TimingContext timingContext, List<QuarantineRule> rulesList, Map<String, String> variables, CoercedStrikeCalculator coercedStrikeCalculator)
        throws InvalidUsageException, RuleExecutionException, InvalidStructureException
    {
        // Every rule is checked with validate() before anything is compiled, so a structural error
        // stops validation early.
        for (QuarantineRule rule : rulesList) {
            rule.validate();
        }

        // A sample context built from synthetic data, so expressions can be evaluated without a
        // real trade.
        VariablesContext ctx = setExecutionContextVariables(timingContext, new VariablesContextImpl(), coercedStrikeCalculator);

        RulesCompiler compiler = new RulesCompilerImpl(TosRulesEngine.createLexer(), TosRulesEngine.createParser());

        // Variables run first so that rule expressions can refer to them.
        if (variables != null && !variables.isEmpty()) {
            CommandElement initCommand = compiler.compile(buildRuleVariablesCode(variables));
            initCommand.execute(ctx);
        }
        for (QuarantineRule rule : rulesList) {
            EvaluateExpressionCmd ruleCommand = compiler.compileExpression(rule.getRuleExpression());
            Object avalResult = ruleCommand.getExpression().computeValue(ctx);
            // A null result also fails this check, since instanceof is false for null.
            if (!(avalResult instanceof Boolean)) {
                throw new RuleExecutionException(rule.getRuleExpression() + " expected to be boolean");
            }
        }
        // The returned context holds the sample data plus whatever the variables' code set.
        return ctx;
    }

    public static VariablesContext validateRuleVariables(TimingContext timingContext, Map<String, String> updatedVariables, CoercedStrikeCalculator coercedStrikeCalculator)
        throws InvalidStructureException
    {
        // Only the space character is rejected; other whitespace in a name passes this check.
        for (String variable : updatedVariables.keySet()) {
            if (variable.contains(" ")) {
                throw new InvalidStructureException("Quarantine Rule Variable can not contains spaces");
            }
        }
        RulesCompiler compiler = new RulesCompilerImpl(TosRulesEngine.createLexer(), TosRulesEngine.createParser());
        VariablesContext ctx = setExecutionContextVariables(timingContext, new VariablesContextImpl(), coercedStrikeCalculator);
        CommandElement initCommand = compiler.compile(buildRuleVariablesCode(updatedVariables));
        initCommand.execute(ctx);
        // Each name must exist in the context after the code has run, looked up by the encoded
        // form buildRuleVariablesCode wrote. RuleExecutionException is thrown here without being
        // declared, so it is unchecked.
        for (String variable : updatedVariables.keySet()) {
            if (!ctx.containsVariable(QuarantineRule.encodeVariable(variable))) {
                throw new RuleExecutionException("Quarantine Rule Variable is not setted to context");
            }
        }
        return ctx;
    }

    /**
     * Builds a placeholder account from default builders with an empty map and OrderBook.EMPTY, a
     * one-leg market stock order with order id 1, and an execution made from that order. It then
     * fills the context with them, DEFAULT_PRED_VARS and the time from TradingTime.getMillis(), so
     * isActiveTime depends on that time value.
     */
    public static VariablesContext setExecutionContextVariables(TimingContext timingContext, VariablesContext ctx, CoercedStrikeCalculator coercedStrikeCalculator) {
        AccountIdentity ai = new AccountIdentity.Builder().build();
        AccountSummary as = new AccountSummary.Builder(ai).build();
        Account account = new Account(as, Collections.emptyMap(), OrderBook.EMPTY);
        OrderData order = new OrderData(Spread.STOCK, OrderType.MARKET, Collections.singletonList(new OrderLeg(Instrument.USD, 10.0)));
        // The id is set before the execution is built from the order.
        order.setOrderId(1L);
        ExecutionData execution = new ExecutionData(order, coercedStrikeCalculator, 5.0);
        return QuarantineRulesFront.setExecutionContextVariables(timingContext, ctx, execution, order, account,
            DEFAULT_PRED_VARS, TradingTime.getMillis());
    }

    /**
     * Collapses every whitespace run, newlines and tabs included, to one space; "1\n\t+ 2" becomes
     * "1 + 2".
     */
    private static String replaceNewlineSymbols(String s) {
        return WHITESPACE_PATTERN.matcher(s).replaceAll(" ");
    }
}
