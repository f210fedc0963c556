package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.request.SimplePriceType;
import com.fenvetro.tos.thinkscript.runtime.DataRepository;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.tos.util.CompositeSymbol;

import org.jetbrains.annotations.NotNull;

/**
 * Data object that is responsible for basic setup of scripts.
 * If a {@link ScriptCoreApi} is needed <code>instanceof</code> check can be executed.
 *
 * <p>Nullability: currently any object from here can be {@code null}.
 * Try to avoid downcasting unless you really know that you are in scripts context.
 */
public interface ScriptCoreConfigurationApi {
    /**
     * Per the note above, any of these getters may return null, so callers must check before use.
     */
    String getSymbol();

    int getAccount();

    int getUser();

    SimplePriceType getSimplePriceType();

    boolean isTradingHoursOnly();

    boolean isOptionable();

    /**
     * May be null, like the other getters here, so check before reading fields from it.
     */
    ChartAggregationPeriod getAggregationPeriod();

    OptionParameters getOptionParameters();

    /**
     * @return data holder that contains all required information for calculating of script output
     * @deprecated
     */
    @Deprecated
    @NotNull
    StrategiesCoreDataAccess getStrategyCore();

    /**
     * Unlike getStrategyCore, this carries no non-null promise.
     */
    StrategyConfiguration getStrategySettings();

    CompositeSymbol getCompositeSymbol();

    CompositeCandleSymbol getCompositeCandleSymbol();

    /**
     * Checks whether secondary aggregation can be used with the current symbol
     */
    boolean isSecondaryAggregationAllowed();

    /**
     *
     * @return true if aggregation period is TBS
     */
    boolean isRangeAggregation();

    <T extends ITimeMachine> DataRepository<T> getDataRepository();

    /**
     * Provides permission needed for the current action.
     * @return Permission API, nothing granted by default
     */
    default ScriptPermissionApi getPermissionApi() {
        // Grants nothing by default. An implementation must override this to grant permissions,
        // and wrappers must forward it to keep the wrapped grants.
        return ScriptPermissionApi.NOTHING_GRANTED;
    }
}
