// Stand-in for the chart engine (com.fenvetro.toschart): the social sentiment data of the chart's
// symbol.
package com.fenvetro.toschart.likefolio.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.likefolio.model.LikefolioEmptyDataService;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;
import com.fenvetro.toschart.likefolio.service.ticker.LikefolioCompaniesTickerRequest;
import com.fenvetro.toschart.likefolio.service.ticker.LikefolioCompaniesTickerResponse;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.function.LongSupplier;

public class LikefolioClientDataProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel> {
    private final LikefolioModel model;
    private final LikefolioRequestProcessor requestProcessor;
    private final ChartContext context;
    private final ChartContext symbolOwner;
    private final LikefolioEmptyDataService emptyDataService;
    private final ChartData chartData;
    private final LongSupplier timeSupplier;

    public LikefolioClientDataProvider(LikefolioModel model, LikefolioRequestProcessor requestProcessor,
            ChartContext context, ChartContext symbolOwner, LikefolioEmptyDataService emptyDataService,
            ChartData chartData, LongSupplier timeSupplier) {
        this.model = model;
        this.requestProcessor = requestProcessor;
        this.context = context;
        this.symbolOwner = symbolOwner;
        this.emptyDataService = emptyDataService;
        this.chartData = chartData;
        this.timeSupplier = timeSupplier;
    }

    /**
     * Asks the server which symbols have data; when the answer does not list the chart's symbol,
     * the empty-data service is told. The stand-in chart draws no sentiment, so the area gets the
     * model.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, ThinkscriptIndicatorModel subgraphModel) {
        String symbol = symbolOwner.getSymbolName();
        requestProcessor.process(new LikefolioCompaniesTickerRequest(), response -> {
            if (response instanceof LikefolioCompaniesTickerResponse) {
                model.setAvailableSymbols(((LikefolioCompaniesTickerResponse) response).getAvailableTickers());
            }
            if (!model.getAvailableSymbols().contains(symbol)) {
                emptyDataService.onEmptyData(symbol);
            }
        });
        return new CloseableValue<>(model);
    }
}
