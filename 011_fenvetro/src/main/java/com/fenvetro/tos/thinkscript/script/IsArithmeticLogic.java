/*
 * Answers whether the record at a given index is an operand of an arithmetic operation. The
 * constructor scans the source once and records the parent key of every pre-operation record,
 * marking those operation nodes as binary. isArithmeticOperand then inspects the records just
 * before the index and, when needed, climbs the key tree checking each key against that set.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.Set;

/**
 * Finds out whether tokens are operands of arithmetic operations (unary or binary).
 */
public class IsArithmeticLogic {
    private final Set<ActionKey> isPartOfBinary = new HashSetWithValidation<ActionKey>(ActionKey.BEFORE_OPERATIONS);
    private final ListActionRecord source;

    public IsArithmeticLogic(ListActionRecord source) {
        this.source = source;
        Context.processRecords(new IContextImpl() {
            @Override
            public void preOperation(ActionKey key, IContext.Operator operator, Token... tokens) {
                super.preOperation(key, operator, tokens);
                isPartOfBinary.add(key.getParent());
            }
        }, source);
    }

    /**
     * Walks back from index, skipping tuple and operation openings, and returns true only if a
     * unary opening is reached first. Any other record, or reaching the start of the list, gives
     * false.
     */
    private static boolean isInsideUnary(ListActionRecord code, int index) {
        for (int i = index; i >= 0; i--) {
            IContext.Action action = code.get(i).getAction();
            if (action == IContext.Action.BEFORE_UNARY)
                return true;
            else if (action == IContext.Action.BEFORE_TUPLE || action == IContext.Action.BEFORE_OPERATION)
                continue;
            else
                return false;
        }
        return false;
    }

    /**
     * Preconditions: currentIndex must be at least 1, since the previous record is read, and code
     * must be the very list given to the constructor.
     */
    boolean isArithmeticOperand(ListActionRecord code, int currentIndex) {
        if (code != source)
            throw new IllegalStateException("same code expected");
        if (isInsideUnary(code, currentIndex - 1))
            return true;
        ActionRecord previousRecord = code.get(currentIndex - 1);
        // A record directly after a pre-operation record always counts as an operand.
        if (previousRecord.getAction() == IContext.Action.PRE_OPERATION)
            return true;
        ActionKey prevKey = previousRecord.getKey();
        if (previousRecord.getAction() != IContext.Action.BEFORE_OPERATION)
            return false;
        return isBeforeOperationPartOfBinaryOperation(prevKey);
    }

    /**
     * Climbs from a first-part expression key. Second-part ancestors are skipped, a first-part
     * ancestor marked binary gives true, and reaching any other key type gives false.
     */
    private boolean isBeforeOperationPartOfBinaryOperation(ActionKey key) {
        if (!ActionKey.EXPR_FIRST_PART.contains(key.getType()))
            throw new IllegalStateException();
        assert ActionKey.EXPR_FIRST_PART.contains(key.getType());
        while (true) {
            while (ActionKey.EXPR_SECOND_PART.contains(key.getType())) {
                key = key.getParent();
                continue;
            }
            if (ActionKey.EXPR_FIRST_PART.contains(key.getType())) {
                if (isPartOfBinary.contains(key))
                    return true;
                key = key.getParent();
            } else
                return false;
        }
    }
}
