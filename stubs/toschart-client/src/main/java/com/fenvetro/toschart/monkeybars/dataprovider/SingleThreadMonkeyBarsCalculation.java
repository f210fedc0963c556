// Stand-in for the chart engine (com.fenvetro.toschart): calculates the Monkey Bars of a chart on
// the study thread.
package com.fenvetro.toschart.monkeybars.dataprovider;

import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsSettings;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.dataprovider.SingleThreadThinkscriptCalculation;

import java.util.concurrent.ExecutorService;

public class SingleThreadMonkeyBarsCalculation extends SingleThreadThinkscriptCalculation {
    private final MonkeyBarsSettings settings;
    private final ExecutorService executor;
    private final ScriptsStorage scriptsStorage;
    private final ThinkscriptApi thinkscriptApi;
    private final ChartMarketCentral central;

    public SingleThreadMonkeyBarsCalculation(MonkeyBarsSettings settings, ExecutorService executor,
            ScriptsStorage scriptsStorage, ThinkscriptApi thinkscriptApi, ChartMarketCentral central) {
        this.settings = settings;
        this.executor = executor;
        this.scriptsStorage = scriptsStorage;
        this.thinkscriptApi = thinkscriptApi;
        this.central = central;
    }
}
