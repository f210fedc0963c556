/*
 * Base for function data sources that compute values on demand and memoize them per shifted index.
 * Memoization uses a FastValueHolder whose unset value is the sentinel MAGIC_IS_UNCACHED. Each
 * instance registers itself with its host on construction. Resets translate the bar index through
 * the state's shifter before clearing the cache.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

import org.jetbrains.annotations.NotNull;

public abstract class FunctionDataSource extends NonCachingFunctionDataSource {
    private static final Logging log = Logging.getLogging(FunctionDataSource.class);
    public static final String METHOD_NAME = "calcValue";
    public static final double MAGIC_IS_UNCACHED = -3.000023917E07;

    final FastValueHolder cache = new FastValueHolder(MAGIC_IS_UNCACHED);
    /**
     * Lists the constructor's parameter types in order.
     */
    public static final Class<?>[] INNER_PARAMETERS = new Class[]{DataSourceHost.class, ExpressionState.class, String.class, String.class};

    protected FunctionDataSource(@NotNull DataSourceHost host, ExpressionState state, @NotNull String func_name, String full_name) {
        super(host, state, func_name, full_name);
        host.add(this);
    }

    // calculates values on demand and caches them by shifted index
    @Override
    protected double takeShiftedValue(int indexCur, int offSet, int indexInData) throws ThinkScriptArgumentException {
        double value = cache.takeValue(indexInData);
        // A slot still holding the sentinel is uncomputed; a computed value equal to the sentinel
        // would be recalculated on each request.
        if (value != MAGIC_IS_UNCACHED) {
            useCachedValue(indexInData, value);
        } else {
            value = calcValue(indexCur, offSet);
            cache.assignValue(indexInData, value);
        }
        return value;
    }

    protected void useCachedValue(int tagIdx, double value) {
    }

    public abstract double calcValue(int indexCur, int indexer);

    @Override
    public void reset(int resetIndex) {
        // An invalid shifter leaves the cache untouched.
        if (state.shifter.isInvalid()) {
            return;
        }
        int indexInData = state.shifter.getSecondaryIndex(resetIndex);
        // Integer.MIN_VALUE from the shifter forces a full cache clear instead of a partial one.
        if (indexInData == Integer.MIN_VALUE) {
            cache.reset();
        } else {
            cache.reset(indexInData);
        }
    }

    @Override
    public void clear() {
        cache.reset();
    }
}
