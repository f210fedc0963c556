/*
 * Bundles the five data providers that script evaluation needs (options, DV, tick size,
 * market-maker move and series volatility) into one immutable holder, passed as a single object.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.options.OptionDataProvider;

public class DataProviders {

    /**
     * Built entirely from each provider's own STUB instance, for use when no real data sources are
     * wired in.
     */
    public static final DataProviders STUB = new DataProviders(OptionDataProvider.STUB, DVDataProvider.STUB,
        TickSizeDataProvider.STUB, MarketMakerMoveProvider.STUB, SeriesVolatilityProvider.STUB);

    private final OptionDataProvider optionDataProvider;
    private final DVDataProvider dvDataProvider;
    private final TickSizeDataProvider tickSizeDataProvider;
    private final MarketMakerMoveProvider marketMakerMoveProvider;
    private final SeriesVolatilityProvider seriesVolatilityProvider;

    /**
     * Stores each argument as given with no null check, so a getter returns null if null was
     * passed here.
     */
    public DataProviders(OptionDataProvider optionDataProvider, DVDataProvider dvDataProvider,
                         TickSizeDataProvider tickSizeDataProvider,
                         MarketMakerMoveProvider marketMakerMoveProvider,
                         SeriesVolatilityProvider seriesVolatilityProvider)
    {
        this.optionDataProvider = optionDataProvider;
        this.dvDataProvider = dvDataProvider;
        this.tickSizeDataProvider = tickSizeDataProvider;
        this.marketMakerMoveProvider = marketMakerMoveProvider;
        this.seriesVolatilityProvider = seriesVolatilityProvider;
    }

    public OptionDataProvider getOptionDataProvider() {
        return optionDataProvider;
    }

    public DVDataProvider getDvDataProvider() {
        return dvDataProvider;
    }

    public TickSizeDataProvider getTickSizeDataProvider() {
        return tickSizeDataProvider;
    }

    public MarketMakerMoveProvider getMarketMakerMoveProvider() {
        return marketMakerMoveProvider;
    }

    public SeriesVolatilityProvider getSeriesVolatilityProvider() {
        return seriesVolatilityProvider;
    }
}
