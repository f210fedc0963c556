package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.elements.ArgumentsListImpl;
import com.fenvetro.tos.rules.impl.elements.ArgumentsToListFunctor;
import com.fenvetro.tos.rules.impl.elements.BinaryOperationExpression;
import com.fenvetro.tos.rules.impl.elements.MemberPtr;
import com.fenvetro.tos.rules.impl.elements.ScriptExpression;
import com.fenvetro.tos.rules.impl.elements.VariableExpression;
import com.fenvetro.tos.rules.impl.elements.WrapSingleArgInList;
import com.fenvetro.tos.rules.impl.elements.operations.AccessFieldOperation;
import com.fenvetro.tos.rules.impl.elements.operations.AccessMethodOperation;
import com.fenvetro.tos.rules.impl.elements.operations.BinaryOperation;
import com.fenvetro.tos.rules.impl.elements.operations.CallOperation;
import com.fenvetro.tos.rules.impl.elements.operations.OperatorsInfo;
import com.fenvetro.tos.rules.impl.elements.operations.UnaryOperation;
import com.fenvetro.tos.rules.impl.elements.operations.UnaryOperationExpression;
import com.fenvetro.tos.rules.impl.symbols.CloseCallSymbol;
import com.fenvetro.tos.rules.impl.symbols.CloseExpressionBracket;
import com.fenvetro.tos.rules.impl.symbols.CloseListBracket;
import com.fenvetro.tos.rules.impl.symbols.ComputationOperator;
import com.fenvetro.tos.rules.impl.symbols.ConstantSymbol;
import com.fenvetro.tos.rules.impl.symbols.ExpressionSymbol;
import com.fenvetro.tos.rules.impl.symbols.ExpressionSymbolVisitor;
import com.fenvetro.tos.rules.impl.symbols.OpenCallSymbol;
import com.fenvetro.tos.rules.impl.symbols.OpenExpressionBracket;
import com.fenvetro.tos.rules.impl.symbols.OpenListBracket;
import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;
import com.fenvetro.tos.rules.impl.symbols.UserSymbol;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsing expression from symbols stream.
 */
public class ParseExpressionProcess implements ExpressionSymbolVisitor {

    private SymbolsStream symbolsStream;

    private OperatorsInfo operatorsInfo;

    /**
     * Two stacks of an operator-precedence parser. Open brackets sit in operators without an
     * operand of their own, and operands briefly hold null placeholders during a same-priority
     * reduction.
     */
    private List<ComputationOperator> operators = new ArrayList<>();
    private List<ScriptExpression> operands = new ArrayList<>();

    public ParseExpressionProcess(SymbolsStream symbolsStream, OperatorsInfo operatorsInfo) {
        this.symbolsStream = symbolsStream;
        this.operatorsInfo = operatorsInfo;
    }

    /**
     * Runs expression parsing process.
     *
     * @return parsed expression
     */
    public ScriptExpression parse() {
        while (symbolsStream.hasNext()) {
            ScriptSymbol symbol = symbolsStream.nextSymbol(false);
            // The first non-expression symbol ends the expression. It is only peeked, so it stays
            // in the stream for the caller.
            if (!(symbol instanceof ExpressionSymbol)) {
                break;
            }
            // Consume before visiting, because visitOpenCallSymbol and visitOpenListBracket peek
            // at the symbol that follows to detect an empty () or [].
            symbolsStream.nextSymbol();
            ExpressionSymbol exprSym = (ExpressionSymbol) symbol;
            exprSym.visit(this);
        }
        return extractResult();
    }

    /**
     * Extract result expression
     *
     * @return result expression
     */
    private ScriptExpression extractResult() {
        // place operations from operators list to operands list using operations priority
        extractMorePriority(operatorsInfo.getNullPriorityOperator());
        // assertion
        if (!operators.isEmpty()) {
            // Any operator still stacked after the final reduction means the input did not
            // balance.
            throw new RuleExecutionException("Extra operator or operands. Operators: " + operators + " operands: " +
                operands);
        }
        // A valid expression reduces to exactly one operand. More than one means some operands
        // were never joined by an operator.
        if (operands.size() > 1) {
            throw new RuleExecutionException("Extra operator or operands. Operators: " + operators + " operands: " +
                operands);
        }
        if (operands.isEmpty()) {
            throw new RuleExecutionException("No operands");
        }
        return operands.get(0);
    }

    @Override
    public void visitComputationOperator(ComputationOperator computationOperator) {
        // Only operators of strictly higher priority are reduced first. Equal-priority ones stay
        // stacked and are later reduced together by extractSamePriority, left to right.
        extractMorePriority(computationOperator);
        operators.add(computationOperator);
    }

    /**
     * Extract from tail of <code>operators</code> to <code>operands</code> operations with priority more then
     * <code>lastOperator</code> priority
     */
    private void extractMorePriority(ComputationOperator lastOperator) {
        while (!operators.isEmpty()) {
            ComputationOperator topOperator = topList(operators);
            if (operatorsInfo.getComparator().compare(topOperator, lastOperator) <= 0) {
                break;
            }
            // Binary operators are reduced as a whole run of equal priority, so that they
            // associate left to right.
            if (topOperator.getArty() == 1) {
                // unary operations
                applyTopUnaryOperator();
            } else {
                // another binary operations
                extractSamePriority(topOperator);
            }
        }
    }

    /**
     * Take top operator from <code>operators</code> and apply it to the top of <code>operands</code>.
     * (unary operations)
     */
    private void applyTopUnaryOperator() {
        // A unary operator consumes exactly one operand, the top one.
        ComputationOperator topOperator = popFromList(operators);
        UnaryOperation operation = operatorsInfo.getUnaryOperation(topOperator);
        if (operation == null) {
            throw new RuleExecutionException("Inner error: can't find operation for unary operator: " + topOperator);
        }

        ScriptExpression operand = popFromList(operands);

        ScriptExpression resultExpr = new UnaryOperationExpression(operation, operand);
        operands.add(resultExpr);
    }

    @Override
    public void visitUserSymbol(UserSymbol userSymbol) {
        operands.add(new VariableExpression(userSymbol));
    }

    @Override
    public void visitConstantSymbol(ConstantSymbol constantSymbol) {
        operands.add(constantSymbol);
    }

    @Override
    public void visitOpenExpressionBracket(OpenExpressionBracket openExpressionBracket) {
        operators.add(openExpressionBracket);
    }

    @Override
    public void visitOpenCallSymbol(OpenCallSymbol openCallSymbol) {
        operators.add(openCallSymbol);
        // The call bracket is pushed before peeking. A close bracket that follows at once is
        // consumed here and the call is closed with an empty argument list, since there is no
        // operand to wrap.
        if (symbolsStream.nextSymbol(false) instanceof CloseCallSymbol) {
            symbolsStream.nextSymbol();
            closeCallOperator(true); // create empty arg list
        }
    }

    /**
     * Extract operations from <code>operators</code> to <code>operands</code> with top priority
     *
     * @param etalonOperator top priority operator
     */
    private void extractSamePriority(ComputationOperator etalonOperator) {
        // count operators on the tail with the same priority as etalon
        int sameCount = 0;
        // Counts the run of equal-priority operators on top of the stack. A run of k binary
        // operators pairs with the top k+1 operands.
        while (sameCount < operators.size() &&
            operatorsInfo.getComparator().compare(operators.get(operators.size() - sameCount - 1), etalonOperator) == 0)
        {
            sameCount++;
        }
        // perform operations
        for (int i = 0; i < sameCount; i++) {
            // Example: operands [a, b, c] and operators [-, -] give sameCount 2 and shift 0. The
            // first join yields [null, a-b, c], the second [null, null, (a-b)-c].
            joinTopOperands(operators.size() - sameCount + i);
        }
        // clear tail
        clearTail(sameCount);
    }


    @Override
    public void visitOpenListBracket(OpenListBracket openListBracket) {
        // [] becomes an empty list operand and pushes no operator, so no close bracket is
        // processed for it later.
        if (symbolsStream.nextSymbol(false) instanceof CloseListBracket) {
            symbolsStream.nextSymbol(); // finish ([]) expression
            // return empty list
            operands.add(new ArgumentsToListFunctor(ArgumentsListImpl.EMPTY_LIST_EXPR));
        } else {
            operators.add(openListBracket);
        }
    }

    /**
     * Clear <code>operators</code> and <code>operands</code> tail.
     * Reduce <code>sameCount</code> last <code>operators</code> and join (count+1) <code>operands</code>
     * in single list.
     *
     * @param sameCount expressions count to reduce
     */
    private void clearTail(int sameCount) {
        // The result is kept, then it and the sameCount null placeholders are dropped and the
        // result is pushed back. With sameCount 0 the operands end up unchanged.
        ScriptExpression topOperand = operands.get(operands.size() - 1);
        popFromList(operands, sameCount + 1);
        operands.add(topOperand);
        popFromList(operators, sameCount);
    }

    /**
     * Join operands on positions <code>firstOperator </code> and <code>firstOperator + 1</code>
     * using operator on <code>firstOperator</code> position.
     */
    private void joinTopOperands(int firstOperator) {
        // Operator index minus shift gives the left operand's index. Example: operators [(, +] and
        // operands [a, b] give shift 1, so operator 1 joins operands 0 and 1. A trailing "a +"
        // gives -1 here.
        int firstOperand = firstOperator - getOperandsShift();
        // assertion
        if (firstOperand < 0) {
            throw new RuleExecutionException("Extra operator or operands. Operators: " +
                operators + " operands: " + operands);
        }
        ScriptExpression first = operands.get(firstOperand);
        // Nulling instead of removing keeps list sizes, and so the shift, constant for the rest of
        // the run. clearTail removes the placeholders.
        operands.set(firstOperand, null);

        int secondOperand = firstOperand + 1;
        ScriptExpression second = operands.get(secondOperand);
        operands.set(secondOperand, null);

        int operatorPosition = firstOperator;
        ComputationOperator operator = operators.get(operatorPosition);
        if (!(operator instanceof ComputationOperator)) {
            throw new RuleExecutionException("ComputationOperator expected but was: " + operator);
        }
        operators.set(operatorPosition, null);

        BinaryOperation operation = operatorsInfo.getOperation(operator);
        if (operation == null) {
            throw new RuleExecutionException("Inner erro: can't create operation for operator " +
                operator);
        }
        // The operation may adapt its arguments before the expression is built.
        first = operation.prepareFirstArg(first);
        second = operation.prepareSecondArg(second);
        BinaryOperationExpression expression = new BinaryOperationExpression(operation, first, second);

        // The result goes into the higher slot, so the next operator of the run takes it as its
        // left operand.
        operands.set(secondOperand, expression);
    }

    /**
     * @return operators count minus operands count plus one
     */
    private int getOperandsShift() {
        return operators.size() - operands.size() + 1;
    }

    /**
     * Take the called expression from top of operands list,
     * replace its field access operation with method access operation
     * and push the call expression with given arguments.
     *
     * @param operands   operands list
     * @param arguments  extracted arguments interpreter
     */
    private void replaceFieldAccessWithMethodCall(List<ScriptExpression> operands, ScriptExpression arguments) {
        // For a.f(x) the callee is the access expression a.f. It is switched in place to a method
        // access and then wrapped in a call. Any other binary expression as callee is rejected.
        ScriptExpression topOperand = popFromList(operands);
        if (topOperand instanceof BinaryOperationExpression) {
            BinaryOperationExpression topBinop = (BinaryOperationExpression) topOperand;
            if (!(topBinop.getOperation() instanceof AccessFieldOperation)) {
                throw new RuleExecutionException("Expected BinaryOperationExpression with AccessFieldOperation");
            }
            if (!(topBinop.getSecond() instanceof MemberPtr)) {
                throw new RuleExecutionException("Expected " + MemberPtr.class +
                    " - construction, but was " + topBinop.getSecond());
            }

            // replace
            topBinop.setOperation(AccessMethodOperation.INSTANCE);
        }
        // A non-binary callee, such as a plain variable, is called directly.
        BinaryOperationExpression expr = new BinaryOperationExpression(CallOperation.INSTANCE, topOperand, arguments);
        operands.add(expr);
    }

    @Override
    public void visitCloseCallSymbol(CloseCallSymbol closeCallSymbol) {
        closeCallOperator(false);
    }

    @Override
    public void visitCloseExpressionBracket(CloseExpressionBracket closeExpressionBracket) {
        popeTopOpenBracket(OpenExpressionBracket.class);
    }

    @Override
    public void visitCloseListBracket(CloseListBracket closeListBracket) {
        // Reduces everything inside the list brackets, then turns the single remaining operand
        // into a list value.
        popeTopOpenBracket(OpenListBracket.class);

        pushArgumentsOperand(operands, false);
        ScriptExpression arguments = popFromList(operands);
        operands.add(new ArgumentsToListFunctor(arguments));
    }

    /**
     * Close call operator after its '()' symbol has reached.
     * @param emptyArgList if it is true than '()' brackets are empty ('()' sequence reached)
     */
    private void closeCallOperator(boolean emptyArgList) {
        // When called for an empty (), the open call bracket is already on top and is popped at
        // once.
        popeTopOpenBracket(OpenCallSymbol.class);

        pushArgumentsOperand(operands, emptyArgList);
        ScriptExpression arguments = popFromList(operands);
        // For a.f(x) the '.' is still stacked between a and f. Reducing the access-priority run
        // joins them, so the call applies to a.f. If the top operator has another priority,
        // nothing is joined.
        if (!operators.isEmpty()) {
            // not all operators performed
            // extract operation access field (".") to make new call() operation.
            extractSamePriority(operatorsInfo.getAccessOperator());
        }
        replaceFieldAccessWithMethodCall(operands, arguments);
    }

    /**
     * Collect arguments into expression and push it to operands.
     * The top operand is replaced by the expression resolving it into
     * an arguments list, or an empty arguments list is pushed.
     *
     * @param operands    operands list before eval
     * @param emptyArgsList if true command parsed args like this '()'
     */
    private void pushArgumentsOperand(List<ScriptExpression> operands, boolean emptyArgsList) {
        if (emptyArgsList) {
            // Pushes the shared empty list expression without consuming an operand.
            operands.add(ArgumentsListImpl.EMPTY_LIST_EXPR);
        } else { // arguments list with at least on item
            ScriptExpression topOperand = popFromList(operands);
            // wrap one operand into list
            topOperand = WrapSingleArgInList.createResolveExpression(topOperand);
            operands.add(topOperand);
        }
    }

    /**
     * Process operands and operators till first operator of specified class type not reached.
     *
     * @param stopSymbolClass expected top operator of operator list
     */
    private void popeTopOpenBracket(Class<? extends ComputationOperator> stopSymbolClass) {
        while (true) {
            if (operators.isEmpty()) {
                // No open bracket of the expected class remains, so this close bracket has no
                // opener.
                throw new RuleExecutionException("Invalid bracket sequence");
            }
            ComputationOperator topOperator = operators.get(operators.size() - 1);
            // Subclasses of the bracket class also end the reduction. Only the bracket is popped.
            if (stopSymbolClass.isAssignableFrom(topOperator.getClass())) {
                popFromList(operators);
                break;
            }
            if (topOperator.getArty() == 1) {
                // unary
                applyTopUnaryOperator();
            } else {
                // binary
                extractSamePriority(topOperator);
            }
        }
    }

    /**
     * @return top item of list <code>list</code>.
     */
    private <T> T topList(List<T> list) {
        // On an empty list get(-1) throws IndexOutOfBoundsException, so callers must keep the
        // stacks non-empty.
        return list.get(list.size() - 1);
    }

    /**
     * Extract item from tail of list
     *
     * @param list list
     * @return top item of list <code>list</code>
     */
    private <T> T popFromList(List<T> list) {
        T result = topList(list);
        popFromList(list, 1);
        return result;

    }

    /**
     * Remove <code>count</code> items from tail of list <code>list</code>
     */
    private <T> void popFromList(List<T> list, int count) {
        for (int i = 0; i < count; i++) {
            // Removing from the end keeps each removal cheap for ArrayList.
            list.remove(list.size()-1);
        }
    }
}
