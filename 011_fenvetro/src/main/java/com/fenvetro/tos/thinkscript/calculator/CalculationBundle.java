package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataSnapshot;

import java.util.List;
import java.util.function.Consumer;

/**
 * TouchstoneAPI: low-level API
 *
 * Represents main entity for calculation
 *
 * {@code CalculationBundle} is ThinkScriptVM instance wrapper to deliver necessary data for
 * calculation.
 */
public interface CalculationBundle {
    /**
     * Returns data specific key for bundle
     * @return unique key for bundle
     */
    EntityTag key();

    /**
     * Script bundle belongs to.
     *
     * @return related {@code ScriptPublicApi}
     * @see ScriptPublicApi
     */
    ScriptPublicApi script();

    /**
     * Script state this bundle. Full set of states can be found at {@link ScriptState}
     *
     * @return {@code ScriptState} describing script state
     * @see ScriptState
     */
    ScriptState currentState();

    /**
     * Binds ready to use bundle with new data that should be used for it.
     * @param rootCandleSymbol candle symbol to be used for ThinkScript fields calculations.
     * @param rootPeriod candle period for defining script bar chart.
     */
    void reinit(CompositeCandleSymbol rootCandleSymbol, ChartAggregationPeriod rootPeriod);

    /**
     * Executes script VM if all necessary conditions related to data are present
     */
    void calculate();

    /**
     * Interrupts calculation process for bundle that could be started after calculate() call.
     */
    void interrupt();

    /**
     * Sets main start time for script.
     *
     * @param time calculation begin date time
     */
    void setupBeginDate(long time);

    /**
     * @return compilation errors. Returns {@link List} or empty one if there are no errors.
     */
    List<ThinkScriptArgumentException> getScriptErrors();

    /**
     * Method to get calculation result after script execution is done
     *
     * @return list of {@code CalculationResult} objects
     * @throws ThinkScriptArgumentException if results can't be obtained
     */
    List<CalculationResult> calculationResults() throws ThinkScriptArgumentException;

    /**
     * Removes unneeded elements and closes internal resources
     */
    void close();

    /**
     * Returns current state of internal script vm
     *
     * @return current {@code DataSnapshot} of vm state
     */
    DataSnapshot createScriptSnapshot();

    /**
     * Adds listener to listen for bundle state changes
     * @param listener listener to add
     */
    void addListener(BundleListener listener);

    /**
     * Removes listener to listen for bundle state changes
     * @param listener listener to remove
     */
    void removeListener(BundleListener listener);

    /**
     * Notifies defined subscribers about activity in this bundle
     * @param notifier consumer that accepts listeners to notify
     */
    void notifyListeners(Consumer<BundleListener> notifier);

    /**
     * @param data data that should be delivered to this bundle
     */
    void addData(CalculationBundleData data);
}
