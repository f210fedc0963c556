package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.tos.math.analysis.ParametersProvider;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.assertSame;

class AnalysisModelWrenchesTest {

    /**
     * The parameters a user sets on an option series are kept: asking for the series again gives
     * the very same series level, also when the first ask created it.
     */
    @Test
    void aSeriesGivesTheSameSeriesLevelEveryTime() {
        ParametersProvider provider = (ParametersProvider) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {ParametersProvider.class}, (p, m, a) -> null);
        AnalysisModelWrenches wrenches = new AnalysisModelWrenches(null, null);
        assertSame(wrenches.getParameters(provider, "AAPL", "AAPL 100 (Weeklys) 21 JUN 24", null),
            wrenches.getParameters(provider, "AAPL", "AAPL 100 (Weeklys) 21 JUN 24", null));
    }
}
