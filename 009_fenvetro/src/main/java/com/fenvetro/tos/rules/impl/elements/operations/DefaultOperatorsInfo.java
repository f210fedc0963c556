/*
 * Holds the default operator table: operator symbols, their priorities, and the BinaryOperation or
 * UnaryOperation each one maps to, plus the key-symbol info built from them.
 * createDefaultOperatorsInfo builds a fresh instance backed by mutable HashMaps, which
 * replaceBinaryOperator can edit. The static block builds the shared INSTANCE the same way and
 * wraps its maps as unmodifiable. The instance is also its own Comparator and orders operators by
 * priority number.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.elements.DefaultKeySymbolsInfo;
import com.fenvetro.tos.rules.impl.symbols.ComputationOperator;
import com.fenvetro.tos.rules.impl.symbols.ComputationOperatorImpl;
import com.fenvetro.tos.rules.impl.symbols.KeySymbolsInfo;
import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DefaultOperatorsInfo implements OperatorsInfo, Comparator<ComputationOperator> {
    /**
     * Shared default table; its priority and operation maps reject changes, so
     * replaceBinaryOperator on it throws UnsupportedOperationException.
     */
    public static final OperatorsInfo INSTANCE;

    /**
     * Has an empty code and priority 0, the lowest operator priority, above only the opening
     * brackets at -1; getNullPriorityOperator returns this constant even for instances built with
     * other maps.
     */
    public static final ComputationOperator NULL_PRIORITY_OPERATOR =
            new ComputationOperatorImpl("NULL_PRIORITY_OPERATOR", "");
    public static final ComputationOperator ASSIGN_OPERATOR =
            new ComputationOperatorImpl("ASSIGN_OPERATOR", ":=");
    public static final ComputationOperator AND_OPERATOR =
            new ComputationOperatorImpl("AND_OPERATOR", "and");
    public static final ComputationOperator OR_OPERATOR =
            new ComputationOperatorImpl("OR_OPERATOR", "or");
    /**
     * The only operator built with the extra argument 1, and the only one registered in the unary
     * operations map rather than the binary one.
     */
    public static final ComputationOperator NOT_OPERATOR =
            new ComputationOperatorImpl("NOT_OPERATOR", "not", 1);
    public static final ComputationOperator IS_IN_OPERATOR =
            new ComputationOperatorImpl("IS_IN_OPERATOR", "in");
    public static final ComputationOperator IS_NOT_IN_OPERATOR =
            new ComputationOperatorImpl("IS_IN_OPERATOR", "not in");
    public static final ComputationOperator SUM_OPERATOR =
            new ComputationOperatorImpl("SUM_OPERATOR", "+");
    public static final ComputationOperator MINUS_OPERATOR =
            new ComputationOperatorImpl("MINUS_OPERATOR", "-");
    public static final ComputationOperator PRODUCT_OPERATOR =
            new ComputationOperatorImpl("PRODUCT_OPERATOR", "*");
    public static final ComputationOperator DIVISION_OPERATOR =
            new ComputationOperatorImpl("DIVISION_OPERATOR", "/");
    public static final ComputationOperator GT_OPERATOR =
            new ComputationOperatorImpl("GT_OPERATOR", ">");
    public static final ComputationOperator LT_OPERATOR =
            new ComputationOperatorImpl("LT_OPERATOR", "<");
    public static final ComputationOperator GTOE_OPERATOR =
            new ComputationOperatorImpl("GTOE_OPERATOR", ">=");
    public static final ComputationOperator LTOE_OPERATOR =
            new ComputationOperatorImpl("LTOE_OPERATOR", "<=");
    public static final ComputationOperator EQ_OPERATOR =
            new ComputationOperatorImpl("EQ_OPERATOR", "==");
    public static final ComputationOperator NEQ_OPERATOR =
            new ComputationOperatorImpl("NEQ_OPERATOR", "!=");
    /**
     * Mapped to AccessFieldOperation.INSTANCE, so member access reads fields of the left operand
     * by default.
     */
    public static final ComputationOperator ACCESS_OPERATOR =
            new ComputationOperatorImpl("ACCESS_OPERATOR", ".");
    public static final ComputationOperator LIST_SEPARATOR_OPERATOR =
            new ComputationOperatorImpl("LIST_SEPARATOR_OPERATOR", ",");
    /**
     * Returned by getAccessOperator; the default table passes ACCESS_OPERATOR.
     */
    private final ComputationOperator accessOperator;
    /**
     * Keyed by ScriptSymbol so that bracket symbols from DefaultKeySymbolsInfo hold priorities
     * alongside operators; a larger number makes an operator larger in compare.
     */
    private Map<ScriptSymbol, Integer> priorityMap;
    private Map<ComputationOperator, UnaryOperation> unaryOperationsMap;
    private Map<ComputationOperator, BinaryOperation> operationsMap;
    private KeySymbolsInfo<ComputationOperator> keySymbolsInfo;

    static {
        DefaultOperatorsInfo defaultOperatorsInfo = createDefaultOperatorsInfo();
        // Wrapping happens after construction; an instance returned directly by
        // createDefaultOperatorsInfo keeps its mutable maps, which callers may change.
        defaultOperatorsInfo.priorityMap = Collections.unmodifiableMap(defaultOperatorsInfo.priorityMap);
        defaultOperatorsInfo.operationsMap = Collections.unmodifiableMap(defaultOperatorsInfo.operationsMap);
        defaultOperatorsInfo.unaryOperationsMap = Collections.unmodifiableMap(defaultOperatorsInfo.unaryOperationsMap);
        INSTANCE = defaultOperatorsInfo;
    }

    public static DefaultOperatorsInfo createDefaultOperatorsInfo() {
        Map<ScriptSymbol, Integer> prmap = new HashMap<>();
        // Opening brackets get -1, below every operator, and assignment gets 110, above every
        // other entry; operators at the same level, such as + and - at 80, compare as equal.
        prmap.put(DefaultKeySymbolsInfo.OPEN_EXPRESSION_BRACKET, -1);
        prmap.put(DefaultKeySymbolsInfo.OPEN_LIST_BRACKET, -1);
        prmap.put(NULL_PRIORITY_OPERATOR, 0);
        prmap.put(DefaultKeySymbolsInfo.OPEN_CALL_ARGS_SYMBOL, 10);
        prmap.put(LIST_SEPARATOR_OPERATOR, 20);
        prmap.put(OR_OPERATOR, 30);
        prmap.put(AND_OPERATOR, 40);
        prmap.put(NOT_OPERATOR, 50);
        prmap.put(GT_OPERATOR, 60);
        prmap.put(LT_OPERATOR, 60);
        prmap.put(GTOE_OPERATOR, 60);
        prmap.put(LTOE_OPERATOR, 60);
        prmap.put(EQ_OPERATOR, 60);
        prmap.put(NEQ_OPERATOR, 60);
        prmap.put(IS_IN_OPERATOR, 70);
        prmap.put(SUM_OPERATOR, 80);
        prmap.put(MINUS_OPERATOR, 80);
        prmap.put(PRODUCT_OPERATOR, 90);
        prmap.put(DIVISION_OPERATOR, 90);
        prmap.put(ACCESS_OPERATOR, 100);
        prmap.put(ASSIGN_OPERATOR, 110);

        // NULL_PRIORITY_OPERATOR, ASSIGN_OPERATOR and NOT_OPERATOR are among the operators with no
        // entry here, so getOperation returns null for them.
        Map<ComputationOperator, BinaryOperation> operationsMap = new HashMap<>();
        operationsMap.put(OR_OPERATOR, OrOperation.INSTANCE);
        operationsMap.put(AND_OPERATOR, AndOperation.INSTANCE);
        operationsMap.put(IS_IN_OPERATOR, IsInOperation.INSTANCE);
        operationsMap.put(SUM_OPERATOR, SumOperation.INSTANCE);
        operationsMap.put(MINUS_OPERATOR, MinusOperation.INSTANCE);
        operationsMap.put(PRODUCT_OPERATOR, ProductOperation.INSTANCE);
        operationsMap.put(DIVISION_OPERATOR, DivisionOperation.INSTANCE);
        operationsMap.put(GT_OPERATOR, CompareOperation.GT_OPERATION);
        operationsMap.put(LT_OPERATOR, CompareOperation.LT_OPERATION);
        operationsMap.put(GTOE_OPERATOR, CompareOperation.GTOE_OPERATION);
        operationsMap.put(LTOE_OPERATOR, CompareOperation.LTOE_OPERATION);
        operationsMap.put(EQ_OPERATOR, EQOperation.INSTANCE);
        operationsMap.put(NEQ_OPERATOR, NEQOperation.INSTANCE);
        operationsMap.put(ACCESS_OPERATOR, AccessFieldOperation.INSTANCE);
        operationsMap.put(LIST_SEPARATOR_OPERATOR, ListSeparatorOperation.INSTANCE);

        Map<ComputationOperator, UnaryOperation> unaryOperationsMap = new HashMap<>();
        unaryOperationsMap.put(NOT_OPERATOR, NotOperation.INSTANCE);

        DefaultKeySymbolsInfo<ComputationOperator> keySymbolsInfo = DefaultKeySymbolsInfo.createFromKeySymbols(
                new ComputationOperator[]{
                NULL_PRIORITY_OPERATOR, ASSIGN_OPERATOR, AND_OPERATOR, OR_OPERATOR, NOT_OPERATOR, IS_IN_OPERATOR,
                ACCESS_OPERATOR, LIST_SEPARATOR_OPERATOR, SUM_OPERATOR, MINUS_OPERATOR, PRODUCT_OPERATOR,
                DIVISION_OPERATOR, GT_OPERATOR, LT_OPERATOR, GTOE_OPERATOR, LTOE_OPERATOR, EQ_OPERATOR, NEQ_OPERATOR
        });
        Map<String, String> defaultReplMap = keySymbolsInfo.getReplacesOnPrepareMap();
        // The codes of the word operators or, and, not and in, plus the empty code, are taken out
        // of the replace map obtained from the key-symbol info.
        defaultReplMap.remove(OR_OPERATOR.getCode());
        defaultReplMap.remove(AND_OPERATOR.getCode());
        defaultReplMap.remove(NOT_OPERATOR.getCode());
        defaultReplMap.remove(IS_IN_OPERATOR.getCode());
        defaultReplMap.remove(NULL_PRIORITY_OPERATOR.getCode());
        // Adds twenty entries that map a spaced dot or minus before a digit to its joined form,
        // for example " . 5" to ".5" and " - 7" to "-7", for the digits 0 through 9.
        for (int i = 0; i < 10; i++)
            defaultReplMap.put(" . " + i, "." + i);
        for (int i = 0; i < 10; i++)
            defaultReplMap.put(" - " + i, "-" + i);
        keySymbolsInfo.setReplacesOnPrepareMap(keySymbolsInfo.getReplacesOnPrepareMap());
        DefaultOperatorsInfo defaultOperatorsInfo = new DefaultOperatorsInfo(prmap, operationsMap,
                unaryOperationsMap, keySymbolsInfo, ACCESS_OPERATOR);
        return defaultOperatorsInfo;
    }

    /**
     * Stores the given maps as they are; later changes through replaceBinaryOperator or the map
     * getters act on these same map objects.
     */
    public DefaultOperatorsInfo(Map<ScriptSymbol, Integer> priorityMap,
                                Map<ComputationOperator, BinaryOperation> operationsMap,
                                Map<ComputationOperator, UnaryOperation> unaryOperationsMap,
                                KeySymbolsInfo<ComputationOperator> keySymbolsInfo,
                                ComputationOperator accessOperator) {
        this.priorityMap = priorityMap;
        this.operationsMap = operationsMap;
        this.unaryOperationsMap = unaryOperationsMap;
        this.keySymbolsInfo = keySymbolsInfo;
        this.accessOperator = accessOperator;
    }

    @Override
    public Comparator<ComputationOperator> getComparator() {
        // The instance itself is the comparator, through compare below.
        return this;
    }

    @Override
    public KeySymbolsInfo<ComputationOperator> getKeySymbolsInfo() {
        return this.keySymbolsInfo;
    }

    @Override
    public BinaryOperation getOperation(ComputationOperator operator) {
        // Returns null for an operator with no binary operation, for example NOT_OPERATOR.
        return operationsMap.get(operator);
    }

    @Override
    public UnaryOperation getUnaryOperation(ComputationOperator operator) {
        return unaryOperationsMap.get(operator);
    }

    @Override
    public ComputationOperator getAccessOperator() {
        return accessOperator;
    }

    @Override
    public ComputationOperator getNullPriorityOperator() {
        return NULL_PRIORITY_OPERATOR;
    }

    @Override
    public int compare(ComputationOperator first, ComputationOperator second) {
        // Both operators must have a priority, or RuleExecutionException is thrown; the result is
        // the difference, so SUM_OPERATOR against PRODUCT_OPERATOR gives 80 - 90 = -10, and
        // GT_OPERATOR against EQ_OPERATOR gives 0.
        Integer firstPrior = this.priorityMap.get(first);
        if (firstPrior == null)
            throw new RuleExecutionException("Can't find priority for operator: " + first);
        Integer secondPrior = this.priorityMap.get(second);
        if (secondPrior == null)
            throw new RuleExecutionException("Can't find priority for operator: " + second);
        return firstPrior - secondPrior;
    }

    /**
     * Moves the priority and binary operation of srcOp onto destOp and drops srcOp. It works only
     * on instances with mutable maps; on INSTANCE the first put throws. An srcOp with no entry
     * leaves destOp mapped to null, which compare then rejects.
     */
    public void replaceBinaryOperator(ComputationOperator srcOp, ComputationOperator destOp) {
        this.priorityMap.put(destOp, this.priorityMap.get(srcOp));
        this.priorityMap.remove(srcOp);
        this.operationsMap.put(destOp, this.operationsMap.get(srcOp));
        this.operationsMap.remove(srcOp);
    }

    /**
     * Returns the live map itself; on INSTANCE that is the unmodifiable view.
     */
    public Map<ScriptSymbol, Integer> getPriorityMap() {
        return priorityMap;
    }

    public Map<ComputationOperator, BinaryOperation> getOperationsMap() {
        return operationsMap;
    }
}
