package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.util.TimeSequenceUtil;
import com.fenvetro.tos.util.TimeDef;
import com.dxfeed.event.market.MarketEventSymbols;

/**
 * Adds history subscriptions for the record of a corporate action type to a buffer.
 * <p>
 * A subscription for every symbol is filed under {@link ChartSymbolUtil#createAnySymbol()} with
 * the attributes {@value #FROM_DAY_ATTRIBUTE} and {@value #TO_DAY_ATTRIBUTE} naming the first and
 * the last day id of the wanted days; its time is the start of the first day.
 */
public class CorporateActionTypeSubscription {
    public static final String FROM_DAY_ATTRIBUTE = "from";
    public static final String TO_DAY_ATTRIBUTE = "to";

    private CorporateActionTypeSubscription() {
    }

    /**
     * Subscribes to the actions of the type for the symbol, from the time sequence on.
     */
    public static void subscribe(CorporateActionType type, RecordBuffer buffer, String symbol, long timeSequence) {
        buffer.add(type.getRecord(), getCodec().encode(symbol), symbol).setTime(timeSequence);
    }

    /**
     * Subscribes to the actions of the type for every symbol on the days from the first to the last
     * day id, both included.
     */
    public static void subscribeForAllSymbols(CorporateActionType type, RecordBuffer buffer, int fromDayId, int toDayId) {
        String symbol = MarketEventSymbols.changeAttributeStringByKey(
            MarketEventSymbols.changeAttributeStringByKey(ChartSymbolUtil.createAnySymbol(),
                FROM_DAY_ATTRIBUTE, Integer.toString(fromDayId)),
            TO_DAY_ATTRIBUTE, Integer.toString(toDayId));
        long from = TimeSequenceUtil.getTimeSequenceFromTimeMillis(TimeDef.SERVER.getById(fromDayId).day_start);
        subscribe(type, buffer, symbol, from);
    }

    private static SymbolCodec getCodec() {
        return QDFactory.getDefaultScheme().getCodec();
    }
}
