/*
 * Static helpers for instruments: they map listing codes to exchange marks, find session end
 * times, trade day ids and days left to expiration, dump instrument fields, and step over trading
 * days. Day arithmetic goes through the server day table in TimeDef.SERVER, converting between day
 * ids and times. A futures instrument with a trading schedule takes its day from the schedule's
 * next session end rather than from the calendar.
 */
package com.fenvetro.tos.util.tda;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.util.Timing;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstrumentUtil {

    private InstrumentUtil() {}

    /**
     * Built once when the class loads; any listing code not in the map gives an empty mark.
     */
    private static final Map<String, Exchange> OPOL_TO_EXCHANGE_MARK_MAP = createOpolToExchangeMarkMap();

    private static Map<String, Exchange> createOpolToExchangeMarkMap() {
        Map<String, Exchange> map = new HashMap<>();
        map.put("XNAS", Exchange.NASDAQ);
        map.put("XNYS", Exchange.NYSE);
        map.put("XOTC", Exchange.OTCBB);
        map.put("OOTC", Exchange.OTC_OTHER);
        return map;
    }

    /**
     * Never returns null: both a null instrument and an unmapped code give an empty string.
     */
    @NotNull
    public static String getExchangeMark(@Nullable Instrument instrument) {
        if (instrument == null)
            return "";
        Exchange exchange = OPOL_TO_EXCHANGE_MARK_MAP.get(instrument.getOPOL());
        if (exchange == null)
            return "";
        else
            return exchange.getId();
    }

    public static boolean isTDASavings(Instrument instrument) {
        return "TDBSZ".equals(instrument.getSymbol()) || "87399E998".equals(instrument.getCusip());
    }

    /**
     * One less than the trade day id of targetTime, found without the extended-hours branch. A
     * targetTime of 0 gives -1, because getTradeDayId returns 0 for it.
     */
    public static int calculateFuturesYesterdayId(Instrument instrument, TimingContext timingContext, long targetTime) {
        return getTradeDayId(instrument, timingContext, targetTime, false) - 1;
    }

    public static long getPreviousSessionEndTime(Instrument instrument) {
        return getSessionEndTime(instrument.getFuturesYesterdayDayId(), instrument);
    }

    public static long getSessionEndTime(int sessionDayId, Instrument instrument) {
        Timing.Day sessionDay = TimeDef.SERVER.getById(sessionDayId);
        return getSessionEndTime(sessionDay, instrument);
    }

    /**
     * With a schedule, the end is the schedule's next end time from the day's start, which can
     * differ from the calendar day end used when there is no schedule.
     */
    public static long getSessionEndTime(Timing.Day sessionDay, Instrument instrument) {
        if (instrument != null && instrument.getTradingSchedule() != null)
            return instrument.getTradingSchedule().getNextEndTime(sessionDay.day_start);
        else
            return sessionDay.day_end;
    }

    public static boolean isFuturesOrFuturesOption(Instrument instrument) {
        return instrument.isFuture() || instrument.isFutureOption();
    }

    /**
     * Counts days to the earlier of expiration and first notice, each minus one. A zero expiration
     * or a zero first-notice day id removes that limit, and both zero gives 0. For example, 10
     * days to expiration and 4 to first notice give min(9, 3) = 3.
     */
    public static int getDaysLeft(Instrument instrument, TimeProvider timeProvider) {
        if (instrument.getExpiration() == 0) {
            if (instrument.getFirstNoticeDayId() == 0) {
                return 0;
            } else {
                return PricingParameters.daysToExpiration(instrument.getFirstNoticeTime(), timeProvider.getTime()) - 1;
            }
        }
        if (instrument.getFirstNoticeDayId() == 0) {
            return PricingParameters.daysToExpiration(instrument.getExpiration(), timeProvider.getTime()) - 1;
        }
        // One clock reading serves both calculations, so they measure from the same instant.
        long time = timeProvider.getTime();
        return Math.min(PricingParameters.daysToExpiration(instrument.getExpiration(), time) - 1,
                PricingParameters.daysToExpiration(instrument.getFirstNoticeTime(), time) - 1);
    }

    /**
     * Null and stock instruments give an empty string; any other type gets the numeric count.
     */
    public static String getDaysLeftAsString(Instrument instrument, TimeProvider timeProvider) {
        if (instrument == null || instrument.getType() == InstrumentType.STOCK)
            return "";
        return Integer.toString(getDaysLeft(instrument, timeProvider));
    }

    /**
     * Zero means no day here: day id 0 gives time 0 without touching the day table, and time 0
     * likewise gives day id 0 below.
     */
    public static long convertDayIdToDayStartTime(int dayId) {
        return dayId != 0 ? TimeDef.SERVER.getById(dayId).day_start : 0;
    }

    public static int convertTimeToDayId(long time) {
        return time != 0 ? TimeDef.SERVER.getByTime(time).day_id : 0;
    }

    /**
     * The order of checks matters. Time 0 gives 0. A futures instrument or futures option with a
     * schedule uses the day of its next session end. Otherwise, when isExto is true, the day of
     * the extended-trading schedule's next start is used. Every other case, including a null
     * instrument, uses the calendar day containing the time.
     */
    public static int getTradeDayId(Instrument instrument, TimingContext timingContext, long time, boolean isExto) {
        if (time == 0)
            return 0;
        if (instrument != null)
            if (isFuturesOrFuturesOption(instrument) && instrument.getTradingSchedule() != null)
                return TimeDef.SERVER.getByTime(instrument.getTradingSchedule().getNextEndTime(time)).day_id;
            else if (isExto) {
                Schedule s = timingContext.getSchedule(TimingKey.EXTO_TRADING);
                // The extended-trading schedule must be configured; without it this throws
                // NullPointerException with the key name as its message.
                Objects.requireNonNull(s, TimingKey.EXTO_TRADING.toString());
                return TimeDef.SERVER.getByTime(s.getNextStartTime(time)).day_id;
            }
        return TimeDef.SERVER.getByTime(time).day_id;
    }


    public static String getInstrumentDump(Instrument instrument) {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("instrumentId:").append(instrument.getInstrumentId()).append(',');
        sb.append("type:").append(instrument.getType()).append(',');
        sb.append("symbol:").append(instrument.getSymbol()).append(',');
        sb.append("status:").append(instrument.getStatus()).append(',');
        sb.append("underlying:").append(instrument.getUnderlyingSymbol()).append(',');
        // The value under the OPOL label comes from getListedExchange, not from getOPOL.
        sb.append("OPOL:").append(instrument.getListedExchange()).append(',');
        sb.append("currency:").append(instrument.getCurrency()).append(',');
        sb.append("cusip:").append(instrument.getCusip()).append(',');
        sb.append("multiplier:").append(instrument.getMultiplier()).append(',');
        sb.append("productSymbol:").append(instrument.getProductSymbol()).append(',');
        sb.append("tradeability:").append(instrument.getTradeability()).append(',');
        sb.append("SPC:").append(instrument.getSPC()).append(',');
        sb.append("additionalUnderlyings:").append(instrument.getAdditionalUnderlyings()).append(',');
        sb.append("MMY:").append(instrument.getMMY()).append(',');
        sb.append("expiration:").append(instrument.getRealExpiration()).append(',');
        sb.append("lastTradingDayId:").append(instrument.getLastTradingDayId()).append(',');
        sb.append("strike:").append(instrument.getStrike()).append(',');
        sb.append("optionType:").append(instrument.getOptionType()).append(',');
        sb.append("priceIncrements:").append(instrument.getPriceIncrements()).append(',');
        sb.append("tradingSchedule:").append(instrument.getTradingSchedule()).append(',');
        sb.append("firstNoticeDayId:").append(instrument.getFirstNoticeDayId()).append(',');
        sb.append("isEuropean:").append(instrument.isEuropeanOption()).append(',');
        sb.append("description:").append(instrument.getDescription()).append(',');
        sb.append("SSID:").append(instrument.getSSID()).append(',');
        sb.append("SUS:").append(instrument.getSUS()).append(',');
        sb.append("SUQS:").append(instrument.getSUQS()).append(',');
        sb.append("secClassLvl1:").append(instrument.getSecClassLvl1()).append(',');
        sb.append("secClassLvl2:").append(instrument.getSecClassLvl2()).append(',');
        sb.append("secClassLvl3:").append(instrument.getSecClassLvl3()).append(',');
        sb.append("issuerClassLvl1:").append(instrument.getIssuerClassLvl1()).append(',');
        sb.append("issuerClassLvl2:").append(instrument.getIssuerClassLvl2()).append(',');
        sb.append("csgCode:").append(instrument.getCsgCode()).append(',');
        sb.append("dxFeedSym:").append(instrument.getDxFeedSym()).append(',');
        sb.append("sweepFundInd:").append(instrument.isSweepFundInd()).append(',');
        sb.append("convertibleType:").append(instrument.getConvertibleType()).append(',');
        sb.append("levRate:").append(instrument.getlevRate());
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns a message when the last trading day plus one is earlier than the day before today,
     * and null otherwise. For todayId 100, a lastTradingDayId of 97 gives 98 < 99 and returns the
     * message; 98 gives 99 and returns null.
     */
    public static String verifyLastTradingDay(int todayId, int lastTradingDayId) {
        int daysLeft = lastTradingDayId + 1;
        if (daysLeft < todayId - 1) {
            return "Last trading day was more than two days ago.";
        }
        return null;
    }

    /**
     * Moves one calendar day at a time in the direction of the sign and counts only days whose
     * isTrading is true. The starting day itself is never counted, and zero returns the starting
     * day unchanged. For example, +1 with two non-trading days next lands three days ahead.
     */
    public static Timing.Day incrementTradingDay(int dayId, int daysToIncrement) {
        final int sign = Integer.signum(daysToIncrement);
        while (daysToIncrement != 0) {
            dayId += sign;
            if (TimeDef.SERVER.getById(dayId).isTrading())
                daysToIncrement -= sign;
        }
        return TimeDef.SERVER.getById(dayId);
    }

    public static int incrementTradingDayId(int dayId, int daysToIncrement) {
        return incrementTradingDay(dayId, daysToIncrement).day_id;
    }

}
