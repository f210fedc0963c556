/*
 * Lets code with no ContextDescriptor at hand reach per-context data (interest rate, volatility
 * parameters, symbol mappings, full quotes, OMS) through static methods. The context is resolved
 * for the calling thread from a thread-local, falling back to a map keyed by thread group that
 * init fills. init must run once on a thread before use and registers a listener that copies
 * GlobalParameters values into static fields. The rate and volatility getters return those copies
 * only when no context can be resolved, while getSymbolMapping reads only the static map.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.VolatilityParametersImpl;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.VolatilityStrategy;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.forex.financing.FinancingDataCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * StaticAccess is able to provide the following data objects:
 * <ul>
 * <li>interest rate from {@link GlobalParameters}</li>
 * <li>{@link VolatilityParametersImpl}</li>
 * <li>{@link FullQuote}</li>
 * <li>{@link HashMap} of symbols mapping{@code <String, String>}</li>
 * </ul>
 */
public final class StaticAccess implements PropertyListener {

    /**
     * Per-thread cache of the resolved context. It may also hold null after a failed lookup, in
     * which case the next call looks again.
     */
    private static final ThreadLocal<ContextDescriptor> THREADLOCAL_CD = new ThreadLocal<>();
    /**
     * Synchronized because threads other than the one in init read it. Threads in the same group
     * as the initializing thread inherit its context.
     */
    private static final Map<ThreadGroup, ContextDescriptor> DESCRIPTORS = Collections.synchronizedMap(new HashMap<>());

    private static double interestRate;

    private static Map<String, String> symbolMappings = new HashMap<>();
    private static VolatilityParametersImpl tosVolatilityParameters = VolatilityParametersImpl.DEFAULT_PARAMETERS;
    private static VolatilityParametersImpl ngOmsVolatilityParameters = VolatilityParametersImpl.DEFAULT_PARAMETERS;

    @NonNls
    private static final Logging log = Logging.getLogging(StaticAccess.class);

    private StaticAccess() {}

    /**
     * Throws IllegalStateException if this thread already has a context. Each call creates a new
     * listener instance registered for three keys.
     */
    public static void init(ContextDescriptor cd) {
        log.info("Initializing Static Access");
        log.info("Thread " + Thread.currentThread());
        Utils.checkEventDispatchThread();

        if (THREADLOCAL_CD.get() != null) {
            throw new IllegalStateException("Already initialized!");
        } else {
            THREADLOCAL_CD.set(cd);
            ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
            if (threadGroup != null) {
                DESCRIPTORS.put(threadGroup, cd);
            }
            StaticAccess fqa = new StaticAccess();
            cd.addAndFireListener(GlobalParametersProperty.KEY, fqa);
            cd.addAndFireListener(ConversionRateCentral.KEY, fqa);
            cd.addAndFireListener(FinancingDataCentral.KEY, fqa);
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Refreshes the static fallbacks from the current GlobalParameters, applying fixValue to
        // the rate just as getInterestRate does.
        if (key == GlobalParametersProperty.KEY) {
            GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(getContextDescriptor());
            interestRate = GlobalParameters.fixValue(gp.getInterestRate());
            tosVolatilityParameters = gp.getVolatilityParameters();
            ngOmsVolatilityParameters = gp.getNgOmsVolatilityParameters();
            symbolMappings = gp.getSymbolMappings();
        }
        else if (key == ConversionRateCentral.KEY) {
            ConversionRateCentral central = ConversionRateCentral.KEY.getValue(getContextDescriptor());
            CurrencyConverter converter = central != null ? central.getCurrencyConverter() : null;
        }
    }

    private static FullQuoteCentral getFullQuoteCentral() {
        ContextDescriptor cd = getContextDescriptor();
        return cd != null ? FullQuoteCentral.getValue(cd) : null;
    }

    /**
     * Tries the thread-local value first, then the thread-group map, and stores the group result
     * in the thread-local so later calls skip the map.
     */
    private static ContextDescriptor getContextDescriptor() {
        ContextDescriptor result = THREADLOCAL_CD.get();

        if (result != null) {
            return result;
        }

        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        if (threadGroup != null) {
            result = DESCRIPTORS.get(threadGroup);
            THREADLOCAL_CD.set(result);

        }

        return result;
    }

    /**
     * With a context, the rate is read fresh from GlobalParameters. The static copy is used only
     * when this thread resolves no context.
     */
    public static double getInterestRate() {
        ContextDescriptor descriptor = getContextDescriptor();

        if (descriptor == null) {
            return interestRate;
        } else {
            GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(descriptor);
            return GlobalParameters.fixValue(gp.getInterestRate());
        }
    }

    public static VolatilityParametersImpl getVolatilityParameters() {
        ContextDescriptor descriptor = getContextDescriptor();

        if (descriptor == null) {
            return tosVolatilityParameters;
        } else {
            return GlobalParametersProperty.getGlobalParameters(descriptor).getVolatilityParameters();
        }
    }

    public static VolatilityParametersImpl getNgOmsVolatilityParameters() {
        ContextDescriptor descriptor = getContextDescriptor();

        if (descriptor == null) {
            return ngOmsVolatilityParameters;
        } else {
            return GlobalParametersProperty.getGlobalParameters(descriptor).getNgOmsVolatilityParameters();
        }
    }

    /**
     * Uses the static map from the last GlobalParameters event on any thread. Returns null when
     * the symbol has no mapping.
     */
    @Nullable
    public static String getSymbolMapping(String symbol) {
        return symbolMappings.get(symbol);
    }

    /**
     * Unlike the two-argument overload, this throws NullPointerException instead of building a
     * bare quote when no FullQuoteCentral is reachable.
     */
    @NotNull
    public static FullQuote getFullQuote(String symbol) {
        FullQuoteCentral central = getFullQuoteCentral();
        if (central == null) {
            throw new NullPointerException("TOS-48977");
        }
        return getFullQuote(central, symbol);
    }

    public static OrderManagementSystem getOms() {
        return Utils.getOms(getContextDescriptor());
    }

    /**
     * A null central is looked up from the context. If it is still null, a new FullQuote is built
     * from the thread-local context's timing and strike settings, which the lookup has already
     * filled from the thread group when possible.
     */
    public static FullQuote getFullQuote(@Nullable FullQuoteCentral central, String symbol) {
        if (central == null) {
            central = getFullQuoteCentral();
        }
        return central == null ? new FullQuote(symbol, GlobalTimingConfigurationProperty.getTimingContext(THREADLOCAL_CD.get()), CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(THREADLOCAL_CD.get())) : central.getFullQuote(symbol);
    }


    /**
     * Defaults to INDIVIDUAL_IMPLIED when no FullQuoteCentral is reachable.
     */
    public static VolatilityStrategy getVolatilityStrategy() {
        FullQuoteCentral central = getFullQuoteCentral();
        return central == null ? VolatilityStrategy.INDIVIDUAL_IMPLIED : central.getVolatilityStrategy();
    }

    /** Returns whether strategies are supported in the current context; false when there is no context */
    public static boolean isStrategySupported() {
        ContextDescriptor descriptor = getContextDescriptor();
        return descriptor != null && OnDemandModeProperty.isStrategySupported(descriptor);
    }

    /**
     * Removes this thread's context and, when the thread has a group, empties the whole group map,
     * so threads of other groups lose their mapped context too.
     */
    public static void reset() {
        THREADLOCAL_CD.remove();
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        if (threadGroup != null) {
            DESCRIPTORS.clear();
        }
    }

}
