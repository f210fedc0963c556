/*
 * Names three kinds of bar offset, each choosing which OffsetFunctionHelper of a FunctionImpl is
 * used and how two offsets combine. PAST and PREFETCH keep the larger of two values and start from
 * a large negative value; FUTURE keeps the smaller and starts from a large positive one, so the
 * start value gives way to the first real offset. On overflow, PAST and FUTURE clear the
 * accumulator and throw ThinkScriptArgumentException, while PREFETCH returns a fixed depth. find
 * maps each ScriptOffsetType constant onto the constant of the same name.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.RuntimeOffsetHelper;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.functions.OffsetFunctionHelper;

public enum OffsetType {
    PAST(-1073741824) {
        @Override
        public OffsetFunctionHelper getOffsetFuncHelper(FunctionImpl r) {
            return r.getPast();
        }

        // Merges two offsets by keeping the larger, e.g. process(-3, 5) is 5.
        @Override
        public int process(int a, int b) {
            return Math.max(a, b);
        }
    },
    PREFETCH(-1073741824) {
        @Override
        public OffsetFunctionHelper getOffsetFuncHelper(FunctionImpl r) {
            return r.getPrefetch();
        }

        @Override
        public int process(int a, int b) {
            return Math.max(a, b);
        }

        /**
         * Does not fail on overflow, a fixed depth is used instead.
         * @return predefined depth
         */
        @Override
        public int processOverflow(int n, RuntimeOffsetHelper.RuntimeOffset dummyAccumulatorWeWantToClean) {
            // Leaves the accumulator untouched and returns 2000 regardless of n.
            return 2000;
        }

        @Override
        public boolean isIndexable() {
            // The only type reported as not indexable; PAST and FUTURE keep the default true.
            return false;
        }
    },
    FUTURE(1073741823) {
        @Override
        public OffsetFunctionHelper getOffsetFuncHelper(FunctionImpl f) {
            return f.getFuture();
        }

        @Override
        public int process(int a, int b) {
            // Keeps the smaller offset, e.g. process(-3, 5) is -3.
            return Math.min(a, b);
        }
    };

    private final int initValue;

    //todo pull up to abstract parent?
    //todo make abstract before getOffsetFuncHelper
    protected ASMsomething getOffsetValue(FunctionCallState fcState) {
        // Asks the call state for the offset value of whichever helper this type selects from the
        // call's function.
        return fcState.getOffsetValue(
                getOffsetFuncHelper(fcState.getFunction()));
    }

    private OffsetType(int initValue) {
        this.initValue = initValue;
    }

    public abstract OffsetFunctionHelper getOffsetFuncHelper(FunctionImpl f);

    public int getInitValue() {
        return initValue;
    }

    public abstract int process(int a, int b);

    public int processOverflow(int n, RuntimeOffsetHelper.RuntimeOffset dummyAccumulatorWeWantToClean) throws ThinkScriptArgumentException {
        // The accumulator is cleared before the exception, so it holds no partial state
        // afterwards.
        dummyAccumulatorWeWantToClean.clear();
        String msg = ThinkScriptArgumentException.getOverflowMsg(n);
        throw new ThinkScriptArgumentException(msg);
    }

    public boolean isIndexable() {
        return true;
    }

    /**
     * this method let us have different CurrentBarIndexOffset for different offset types
     *
     * @return offset for self recursive strategies
     */
    public int selfRecProcess(int prev, int previousBarIndex) {
        // Only PAST adds the previous bar index: prev 3 with previousBarIndex 2 gives 5, while
        // FUTURE and PREFETCH return 3.
        if (this == PAST) {
            return prev + previousBarIndex;
        }
        return prev;
    }

    public static OffsetType find(ScriptOffsetType scriptOffsetType) {
        switch (scriptOffsetType) {
            case FUTURE: return FUTURE;
            case PREFETCH: return PREFETCH;
            case PAST: return PAST;
        }
        // Reached only for a ScriptOffsetType constant not listed above; a null argument fails
        // earlier in the switch with NullPointerException.
        throw new IllegalStateException(scriptOffsetType.toString());
    }
}
