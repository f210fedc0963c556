/*
 * Exposes one fundamental value of a symbol, a bid, an ask or a Greek, to script code by listening
 * to ticker updates. The constructor maps the requested type to a subscription kind. The first
 * take() subscribes this holder with the provider, and each later update replaces the volatile
 * snapshot that take() reads. Only the latest value is kept, so lookups with a nonzero offset are
 * rejected. close() unsubscribes with the same symbol, kind and listener.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

import java.util.EnumSet;
import java.util.Set;

/**
 * Listens for the updates from {@link TickerDataClientProvider} and
 * provides the latest value of the given {@link FundamentalType}.
 */
public class TickerDataHolder extends NamedDataHolderImpl implements TickerListener, IFundamentalDataHolder {

    private static final String NO_HISTORICAL_VALUES_ON = LocalizerHook.getString_u(
        "toschart.thinkscript.data.TickerDataHolder.NoHistoricalValuesOn",
        "No historical values for %s.");

    /**
     * Types served from the QUOTE subscription; every other supported type except
     * MARKET_MAKER_MOVE uses GREEKS.
     */
    private static final Set<FundamentalType> QUOTE_TYPES = EnumSet.of(FundamentalType.ASK, FundamentalType.BID);

    public static final Set<FundamentalType> SUPPORTED_DATA_TYPES = EnumSet.of(FundamentalType.ASK,
        FundamentalType.BID,
        FundamentalType.DELTA,
        FundamentalType.GAMMA,
        FundamentalType.THETA,
        FundamentalType.VEGA,
        FundamentalType.RHO,
        FundamentalType.MARKET_MAKER_MOVE);

    private final CompositeCandleSymbol symbol;
    private final FundamentalType fundamentalType;
    private final TickerDataClientProvider tickerProvider;
    private final TickerListener externalListener;
    private final TickerSubscriptionType subscriptionType;

    /**
     * Starts empty, so reads before the first update return NaN. The update callback writes it and
     * take() reads it, hence volatile.
     */
    private volatile TickerData currentData = TickerData.empty();
    private volatile boolean subscribed;

    public TickerDataHolder(CompositeCandleSymbol symbol, FundamentalType fundamentalType,
                            TickerDataClientProvider tickerProvider,
                            TickerListener externalListener) {
        super(fundamentalType.getName());

        if (!SUPPORTED_DATA_TYPES.contains(fundamentalType))
            throw new IllegalArgumentException(fundamentalType + " is not supported");

        this.symbol = symbol;
        this.fundamentalType = fundamentalType;
        this.tickerProvider = tickerProvider;
        this.externalListener = externalListener;

        if (fundamentalType == FundamentalType.MARKET_MAKER_MOVE) {
            subscriptionType = TickerSubscriptionType.UNDERLYING;

        } else
            subscriptionType = QUOTE_TYPES.contains(fundamentalType) ?
                TickerSubscriptionType.QUOTE :
                TickerSubscriptionType.GREEKS;
    }

    /**
     * The index argument is ignored; the result always comes from the current snapshot.
     */
    @Override
    public double take(int index) {
        // Lazy subscription
        if (!subscribed) {
            tickerProvider.subscribe(symbol, subscriptionType, this);
            subscribed = true;
        }

        switch (fundamentalType) {
            case ASK:
                return currentData.getAsk();
            case BID:
                return currentData.getBid();
            case DELTA:
                return currentData.getGreekDelta();
            case GAMMA:
                return currentData.getGreekGamma();
            case RHO:
                return currentData.getGreekRho();
            case THETA:
                return currentData.getGreekTheta();
            case VEGA:
                return currentData.getGreekVega();
            default:
                throw new IllegalStateException("Can't process type " + fundamentalType);
        }
    }

    @Override
    public double takeValue(int index) throws ThinkScriptArgumentException {
        return take(index);
    }

    @Override
    public double takeValue2(int index, int offset) throws ThinkScriptArgumentException {
        // Offset 0 asks for the current value; any other offset asks for a past value, which this
        // holder does not keep.
        if (offset != 0)
            throw new ThinkScriptArgumentException(String.format(NO_HISTORICAL_VALUES_ON, fundamentalType.getName()));
        return super.takeValue2(index, offset);
    }

    /**
     * Uses the same symbol, kind and listener as the subscribe call made in take().
     */
    public void close() {
        tickerProvider.unsubscribe(symbol, subscriptionType, this);
    }

    @Override
    public void onTickerDataUpdated(CompositeCandleSymbol symbol, TickerData update) {
        // A null update resets the snapshot to empty, so take() reads NaN instead of failing. The
        // external listener still receives the raw update, null included.
        currentData = update != null ? update : TickerData.empty();
        if (externalListener != null)
            externalListener.onTickerDataUpdated(symbol, update);
    }
}
