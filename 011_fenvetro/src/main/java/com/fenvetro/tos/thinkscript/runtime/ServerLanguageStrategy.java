/*
 * A language strategy for server-side compilation. It allows secondary aggregation and supplies
 * the study function provider, the base constants and the study instance factory.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.LanguageStrategyImpl;
import com.fenvetro.tos.thinkscript.ThinkScriptInstanceFactory;
import com.fenvetro.tos.thinkscript.ThinkScriptStudy;
import com.fenvetro.tos.thinkscript.functions.BaseConstants;
import com.fenvetro.tos.thinkscript.functions.DeclareProperties;
import com.fenvetro.tos.thinkscript.functions.DeclarePropertiesImpl;
import com.fenvetro.tos.thinkscript.functions.IConstantProvider;
import com.fenvetro.tos.thinkscript.functions.ServerFunctionProvider;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;

public class ServerLanguageStrategy extends LanguageStrategyImpl {
    @Override
    public DeclareProperties getDeclareProperties() {
        // Returns a new DeclarePropertiesImpl on each call, so callers never share one instance.
        return new DeclarePropertiesImpl();
    }

    @Override
    public boolean isSecondaryAggregationAllowed() {
        // The server strategy always allows secondary aggregation.
        return true;
    }

    @Override
    public IFunctionProvider getFunctionProvider() {
        return ServerFunctionProvider.studyFunctions;
    }

    @Override
    public IConstantProvider getConstantProvider() {
        return BaseConstants.getInstance();
    }

    @Override
    public ThinkScriptInstanceFactory getFactory() {
        return ThinkScriptStudy.FACTORY;
    }
}
