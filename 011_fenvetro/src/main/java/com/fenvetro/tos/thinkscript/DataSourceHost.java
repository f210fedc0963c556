/*
 * Host interface that data sources draw storage from and register with. It creates named series
 * arrays, with one overload taking an initial value, and accepts two kinds of function data
 * source. It also exposes logging logic, a version number, per-name starting indices and the
 * calculation context.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.IData;
import com.fenvetro.tos.thinkscript.runtime.CalculationContext;

import org.jetbrains.annotations.NotNull;

public interface DataSourceHost extends BothInternalAndPublic {

    @NotNull
    IData createSuperArray(String name, ExpressionState state);

    @NotNull
    IData createSuperArray(String name, ExpressionState state, double value);

    void add(FunctionDataSource dataSource);

    void addAnyDataSource(NonCachingFunctionDataSource dataSource);

    LoggingLogic getLoggingLogic();

    long getVersion();

    int getRecStartingIndex(String name);

    CalculationContext getCalculationContext();
}
