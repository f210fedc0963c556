/*
 * Classifies a script as SIMPLE or COMPLEX from signals fed to it during a traversal of its action
 * records. Callers report loops, record index ranges, function calls, parameter brackets,
 * assignments, operators and numbers. The class keeps stacks of these and folds constant
 * arithmetic into tracked variable and parameter values. Any recorded SlowdownReason makes
 * getComplexity return COMPLEX, so the feeding calls must all happen before it is called.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.ComplexityType;
import com.fenvetro.tos.thinkscript.ScriptComplexityHolder;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.util.Pair;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

final class ScriptComplexityAnalyzer {

    /**
     * Describes reasons what script is considered as complex type
     * Any reason defines complexity type
     */
    private enum SlowdownReason {
        /**
         * SLOW_FUNCTION, COMPLEX_LOOP, LARGE_PARAMETER and LARGE_RECORD_LIST are each added by a
         * method of this class.
         */
        SLOW_FUNCTION,
        COMPLEX_LOOP,
        LARGE_PARAMETER,
        LARGE_RECORD_LIST,
        UNDEFINED
    }

    // Defines maximal iterations in loop to consider candidate as COMPLEX script type
    private static final int MAX_LOOP_COUNT = 50;
    // Defines max allowed parameter value for functions that reduce iterated values
    private static final int PARAM_LOOP_COUNT = 1000;

    // Save functions and its parameters count
    private final Deque<Pair<String, Double>> functionParamCount = new ArrayDeque<>();
    // Save loop iteration interior
    private final Deque<Double> loopArray = new ArrayDeque<>();
    // Keeps latest RECORD interior iteration start number
    private final Deque<Double> loopBeginCount = new ArrayDeque<>();
    // Keeps latest RECORD interior iteration end number
    private final Deque<Double> loopEndCount = new ArrayDeque<>();
    // Stores found variables and its values
    private final Map<String, Double> variableValues = new HashMap<>();
    // Stores variable names for active assignment operations (nested assignment is ignored)
    private final Deque<String> assignmentStack = new ArrayDeque<>();
    // Stores operators for active simple math operations
    private final Deque<IContext.Operator> operatorStack = new ArrayDeque<>();
    // Stores operands for active simple math operations
    private final Deque<Double> operands = new ArrayDeque<>();
    // Stores operation for active assignment or expressions
    private final Deque<ActionKey> operationStack = new ArrayDeque<>();
    // Enable save function parameters
    private boolean recordParamValue;

    // Keep error for unsupported constructions and calculations
    private final Set<SlowdownReason> slowdownReasons = EnumSet.noneOf(SlowdownReason.class);

    /**
     * A list longer than the threshold held by ScriptComplexityHolder counts as large; a list of
     * exactly that size does not.
     */
    private void checkForLargeActionRecordList(ListActionRecord list) {
        if (list.size() > ScriptComplexityHolder.getInstance().getValue()) {
            slowdownReasons.add(SlowdownReason.LARGE_RECORD_LIST);
        }
    }

    /**
     * Checking the statistical functions drains functionParamCount, but reasons already collected
     * during the traversal are kept and also count.
     */
    private boolean isSlowCoreCandidate(ListActionRecord list) {
        checkForLargeActionRecordList(list);
        checkForSlowStatisticalFunctions();
        return !slowdownReasons.isEmpty();
    }

    ComplexityType getComplexity(ListActionRecord list) {
        if (isSlowCoreCandidate(list)) {
            return ComplexityType.COMPLEX;
        }
        return ComplexityType.SIMPLE;
    }

    /**
     * Pushes a 0.0 placeholder that setLoopBeginCount later overwrites with the actual start
     * index.
     */
    void setRecordBeginCount() {
        loopBeginCount.addFirst(0.0);
    }

    void setRecordEndCount() {
        loopEndCount.addFirst(0.0);
    }

    /**
     * Replaces the top placeholder with the real start; without a pending begin the value is
     * dropped.
     */
    void setLoopBeginCount(double count) {
        if (loopBeginCount.isEmpty()) {
            return;
        }
        loopBeginCount.removeFirst();
        loopBeginCount.addFirst(count);
    }

    /**
     * Pops the matching start and computes the span: start 0 and end 60 give 60 >= 50, so
     * COMPLEX_LOOP is flagged; start 10 and end 40 give 30, which becomes the iteration count of
     * the innermost open loop.
     */
    void setLoopEndCount(double count) {
        if (loopArray.isEmpty()) {
            return;
        }
        double val = loopBeginCount.removeFirst();
        if (count - val >= MAX_LOOP_COUNT) {
            slowdownReasons.add(SlowdownReason.COMPLEX_LOOP);
        }
        loopEndCount.removeFirst();
        loopArray.removeFirst();
        loopArray.addFirst(count - val);
    }

    /**
     * Opens a loop with count 0.0 until setLoopEndCount provides its span.
     */
    void setStartLoop() {
        loopArray.addFirst(0.0);
    }

    /**
     * Pops the innermost loop count and multiplies it by each enclosing count: an inner 6 inside
     * an outer 10 gives 60 > 50, which is complex. AtomicReference serves as a mutable holder the
     * lambda can update.
     */
    void setEndLoop() {
        AtomicReference<Double> cumulativeLoopValue = new AtomicReference<>(0.0);
        cumulativeLoopValue.set(loopArray.removeFirst());
        loopArray.forEach(e -> cumulativeLoopValue.set((cumulativeLoopValue.get() * e)));
        if (cumulativeLoopValue.get() > MAX_LOOP_COUNT) {
            slowdownReasons.add(SlowdownReason.COMPLEX_LOOP);
        }
    }

    boolean isWithinLoop() {
        return !loopArray.isEmpty();
    }

    /**
     * True when no begin is pending, or when more begins than ends are open, meaning a start index
     * is still awaited.
     */
    boolean isRecordBeginCount() {
        return loopBeginCount.isEmpty() || loopBeginCount.size() - loopEndCount.size() > 0;
    }

    boolean isRecordEndCount() {
        return !loopEndCount.isEmpty();
    }

    private void addFunctionToMonitor(String func, double value) {
        functionParamCount.addFirst(new Pair<>(func, value));
    }

    /**
     * Slow functions are flagged at once; functions in the Statistical group are queued with value
     * 0 so a later parameter value can replace it.
     */
    void checkAndAddFunctionToMonitor(FunctionImpl function) {
        if (function.isSlowFunction()) {
            slowdownReasons.add(SlowdownReason.SLOW_FUNCTION);
        } else if (Objects.equals(function.getGroup(), "Statistical")) {
            addFunctionToMonitor(function.getOrginalMethodName(), 0);
        }
    }

    /**
     * Between markParamStart and markParamEnd, numbers and operation results are treated as
     * parameter values of the latest monitored function.
     */
    void markParamStart() {
        recordParamValue = true;
    }

    void markParamEnd() {
        recordParamValue = false;
    }

    /**
     * Replaces the top monitored entry with one of the same name carrying the new value.
     */
    void resetLastFunctionParamCount(double value) {
        if(!recordParamValue || functionParamCount.isEmpty()) return;

        addFunctionToMonitor(functionParamCount.removeFirst().getFirst(), value);
    }

    /**
     * Stops at the first entry over 1000, so a parameter of 1500 flags LARGE_PARAMETER and any
     * entries left are not checked.
     */
    private void checkForSlowStatisticalFunctions() {
        while (!functionParamCount.isEmpty()) {
            if (functionParamCount.removeFirst().getSecond() > PARAM_LOOP_COUNT) {
                slowdownReasons.add(SlowdownReason.LARGE_PARAMETER);
                break;
            }
        }
    }

    /**
     * putIfAbsent keeps the first value seen for a name; endAssignment uses put and overwrites.
     */
    void addToVariableMap(String variable, Double value) {
        variableValues.putIfAbsent(variable, value);
    }

    /**
     * While recording parameters of a monitored function, a known variable pushes its own entry
     * with its value, so that value is later checked against 1000; inside an active operation the
     * value also becomes an operand.
     */
    boolean checkParameterValue(String variable) {
        if (!recordParamValue || functionParamCount.isEmpty()) return false;

        if (variableValues.containsKey(variable)) {
            double value = variableValues.get(variable);
            functionParamCount.addFirst(new Pair<>(variable, value));
            if (!operationStack.isEmpty()) {
                operands.addFirst(value);
            }
            return true;
        }
        return false;
    }

    void beginAssignment(String variable){
        assignmentStack.addFirst(variable);
    }

    /**
     * A matching name takes the top operand, which is the latest folded result; the operand stack
     * is cleared after every assignment whether or not the names match.
     */
    void endAssignment(String name){
       if (name.contentEquals(assignmentStack.removeFirst())) {
           if (!operands.isEmpty()) {
               variableValues.put(name, operands.getFirst());
           }
       }
       operands.clear();
    }

    /**
     * Known variables become operands only inside an assignment or an active operation; unknown
     * names push nothing.
     */
    void checkVariableValue(String variable) {
        if (!assignmentStack.isEmpty() || !operationStack.isEmpty()) {
            if (variableValues.containsKey(variable)) {
                operands.addFirst(variableValues.get(variable));
            }
        }
    }

    /**
     * Outside a parameter bracket a number is always kept as an operand; inside one, only during
     * an assignment or an active operation.
     */
    void saveNumber(Double value) {
         if (!assignmentStack.isEmpty() || !recordParamValue || !operationStack.isEmpty()) {
            operands.addFirst(value);
         }
    }

    void startOperation(ActionKey key) {
        operationStack.addFirst(key);
    }

    void pushOperator(IContext.Operator variable) {
        if (!assignmentStack.isEmpty() || recordParamValue) {
            operatorStack.addFirst(variable);
        }
    }

    /**
     * Returns early when nothing is being assigned, no operator is pending and the operator is not
     * arithmetic. When no operation is active, the pending operator is popped here, and the method
     * returns if it differs from op outside a parameter bracket.
     */
    void postOperatorAnalysis(IContext.Operator op, int type) {
        if ((assignmentStack.isEmpty() && (operatorStack.isEmpty() && !op.isArithmetic()))
            || (operationStack.isEmpty() && (operatorStack.removeFirst() != op && !recordParamValue))) return;

        // Fewer than two operands means the operation cannot be folded, so it is skipped.
        if (operands.size() < 2) return;

        operationStack.removeFirst();
        // The right operand was pushed last, so first is the right side and second the left: for
        // 10 - 4, first is 4, second is 10, and the result is 6.
        double first = operands.removeFirst();
        double second = operands.removeFirst();

        double result = 0.0;
        // type is the parser token kind of the operator
        switch (type) {
            // Kinds 5, 7, 67 and 8 give the sum, product, difference and quotient; any other kind
            // leaves the result at 0.0.
            case 5:
                result = first + second;
                break;
            case 7:
                result = first * second;
                break;
            case 67:
                result = second - first;
                break;
            case 8:
                result = second / first;
                break;
            default:
        }
        if (recordParamValue) {
            // Inside a parameter bracket the folded value replaces the monitored function's
            // recorded parameter value.
            resetLastFunctionParamCount(result);
        }
        // The result is pushed back as an operand, so chained operations and endAssignment see it.
        operands.addFirst(result);
    }
}
