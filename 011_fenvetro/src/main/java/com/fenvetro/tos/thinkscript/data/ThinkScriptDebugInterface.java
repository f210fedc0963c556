/*
 * Test and diagnostic access: a deprecated AbstractThinkScript view, the full-invalidation
 * counter, every function data source and the internal strategy registry.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FunctionDataSource;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;

import java.util.List;

public interface ThinkScriptDebugInterface {
    @Deprecated
    AbstractThinkScript asAbstractThinkScriptForTest();

    int getFullyInvalidateCounterForUnitTest();

    List<FunctionDataSource> getAllFunctionDataSourcesForUnitTest();

    BaseStrategyRegistry getInternalStrategyRegistry();
}
