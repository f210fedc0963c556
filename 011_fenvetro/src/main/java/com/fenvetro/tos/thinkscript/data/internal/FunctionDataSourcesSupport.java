/*
 * Keeps two independent lists of function data sources. The non-caching list receives every reset,
 * clear and shifter-clearing call, in the order the sources were added. The unit-test list is
 * filled only through addForUnitTest, is never reset or cleared here, and is handed out read-only.
 */
package com.fenvetro.tos.thinkscript.data.internal;

import com.fenvetro.tos.thinkscript.FunctionDataSource;
import com.fenvetro.tos.thinkscript.NonCachingFunctionDataSource;
import com.fenvetro.tos.thinkscript.ThinkScriptResetSupport;
import com.fenvetro.tos.thinkscript.data.ShifterOwner;
import com.fenvetro.tos.thinkscript.runtime.ExternalRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FunctionDataSourcesSupport implements ThinkScriptResetSupport {

    /**
     * Sources run in insertion order, and duplicates are allowed, so a source added twice is reset
     * and cleared twice.
     */
    private final List<NonCachingFunctionDataSource> functionDataSources = new ArrayList<>();
    private final List<FunctionDataSource> functionDataSourcesForUnitTest = new ArrayList<>();

    public void addForUnitTest(FunctionDataSource aDataHolder) {
        functionDataSourcesForUnitTest.add(aDataHolder);
    }

    public void add(NonCachingFunctionDataSource aDataHolder) {
        functionDataSources.add(aDataHolder);
    }

    @Override
    public void reset(int aFirstBar) {
        int size = functionDataSources.size();
        for (int i = 0; i < size; i++)
            functionDataSources.get(i).reset(aFirstBar);
    }

    @Override
    public void clear() {
        int size = functionDataSources.size();
        for (int i = 0; i < size; i++)
            functionDataSources.get(i).clear();
    }

    public void resetShifters() {
        int size = functionDataSources.size();
        for (int i = 0; i < size; i++) {
            // A NonCachingFunctionDataSource is assigned directly to ShifterOwner, so each source
            // in the list is also a shifter owner whose shifter the registry clears.
            ShifterOwner dataSource = functionDataSources.get(i);
            ExternalRegistry.clearShifter(dataSource);
        }
    }

    public List<FunctionDataSource> getAllFunctionDataSourcesForUnitTest() {
        // The unmodifiable view is backed by the live list, so sources added later still show up
        // in it.
        return Collections.unmodifiableList(functionDataSourcesForUnitTest);
    }
}
