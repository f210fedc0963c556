package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.util.TradingTime;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NonNls;

/**
 * Ring buffer of the last ten quote trend indicators. headPointer is the slot of the newest one,
 * and separatorPointer is the slot of the last indicator added before the current trading session
 * began, or -1.
 */
public final class QuoteTrend implements Iterable<QuoteTrend.QuoteTrendIndicator> {
    public enum QuoteTrendIndicator {GREEN, RED, BRIGHT_GREEN, BRIGHT_RED, GREEN_OVER_RED, RED_OVER_GREEN}

    private static final int TREND_LENGTH = 10;

    private final QuoteTrendIndicator[] trend = new QuoteTrendIndicator[TREND_LENGTH];
    /**
     * The head advances before each write, so the first indicator goes to slot 1 and slot 0 is
     * filled only after the ring wraps.
     */
    private int headPointer;
    private int separatorPointer = -1;
    /**
     * Starts at 0, so the first update normally sets a separator just behind the first stored
     * indicator.
     */
    private long currentEndTimeInMillis;
    private Instrument instrument;
    private final TimingContext timingContext;

    public QuoteTrend(TimingContext timingContext) {
        this.timingContext = timingContext;
    }

    /**
     * Updates quote trend with specified bid and ask differences.
     * Does nothing if either difference is 'Double.NaN' or both are '0.0'.
     *
     * @param bidDiff bid difference
     * @param askDiff ask difference
     */
    void updateTrend(double bidDiff, double askDiff) {
        if (Double.isNaN(bidDiff) || Double.isNaN(askDiff) || (bidDiff == 0.0 && askDiff == 0.0)) {
            return;
        }
        QuoteTrendIndicator nextIndicator = getQuoteTrendIndicator(bidDiff, askDiff);
        // Advance the head circularly and store the new indicator there, overwriting the oldest one when full.
        trend[headPointer = (headPointer + 1) % TREND_LENGTH] = nextIndicator;
        // This must run after the head advances, because the separator is placed at the slot just
        // behind the new head.
        updateSeparatorPointer();
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public int getSeparatorPointer() {
        if (separatorPointer < 0) {
            return -1;
        }
        // Turns the separator's array slot into a count relative to the head. For example, head 5
        // and separator 3 give 2.
        return separatorPointer < headPointer
                ? headPointer - separatorPointer
                : TREND_LENGTH - (separatorPointer - headPointer);
    }

    @Override
    public Iterator<QuoteTrendIndicator> iterator() {
        return new Iterator<QuoteTrendIndicator>() {
            // Walks from the newest indicator toward older ones. It yields at most ten and stops
            // at the first slot not yet filled.
            private int current = headPointer, i = 0;

            @Override
            public boolean hasNext() {
                return i < TREND_LENGTH && trend[current] != null;
            }

            @Override
            public QuoteTrendIndicator next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }
                QuoteTrendIndicator next = trend[current];
                current = current == 0 ? TREND_LENGTH - 1 : current - 1; //Move from right to left
                i++;
                return next;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    @NonNls
    public String toString() {
        @NonNls StringBuilder sb = new StringBuilder();
        sb.append("instrument=").append(instrument == null ? "null" : instrument.getSymbol()).append("\n");
        sb.append("trend=").append(Arrays.asList(trend).toString()).append("\n");
        sb.append("headPointer=").append(headPointer).append("\n");
        sb.append("separatorPointer=").append(getSeparatorPointer()).append("\n");
        sb.append("currentSessionEndTime=").append(new Date(currentEndTimeInMillis)).append("\n");
        return sb.toString();
    }

    /**
     * Updates separator pointer just after adding new indicator.
     * The separator point to last indicator added in previous trading session, or is equal to -1.
     */
    private void updateSeparatorPointer() {
        long currentTimeInMillis = TradingTime.getMillis();
        // If there is an instrument then use instrument specific session
        // else use globally configured regular trading session
        long nextEndTimeInMillis = instrument == null
                ? timingContext.getSchedule(TimingKey.REGULAR_TRADING).getNextEndTime(currentTimeInMillis)
                : instrument.getEndOfTradingTime(timingContext, currentTimeInMillis);
        // Assign separator pointer if end time of trading session was changed and current time is greater or equal to it
        if (currentEndTimeInMillis != nextEndTimeInMillis && currentTimeInMillis >= currentEndTimeInMillis) {
            currentEndTimeInMillis = nextEndTimeInMillis;

            // The indicator just before the new one is the last one from the previous session.
            separatorPointer = headPointer == 0 ? TREND_LENGTH - 1 : headPointer - 1;
        } else if (separatorPointer == headPointer) { // Reset separator pointer
            separatorPointer = -1;
        }
    }

    /**
     * Returns the trend indicator for the given directions of bid and ask
     *
     * @param bidDirection bid-direction value
     * @param askDirection ask direction value
     * @return trend indicator or null
     */
    private QuoteTrendIndicator getQuoteTrendIndicator(double bidDirection, double askDirection) {
        // Opposite moves are checked first, then same-direction moves, then a single side moving
        // while the other is zero.
        boolean bidIsUp = bidDirection > 0, bidIsDown = bidDirection < 0;
        boolean askIsUp = askDirection > 0, askIsDown = askDirection < 0;

        if (bidIsUp && askIsDown)
            return QuoteTrendIndicator.RED_OVER_GREEN; /* When the bid and ask prices are moving in opposite directions,
                                                         bid up and ask down gives red over green*/

        if (bidIsDown && askIsUp)
            return QuoteTrendIndicator.GREEN_OVER_RED; /* When the bid and ask prices are moving in opposite directions,
                                                         bid down and ask up gives green over red*/

        if (bidIsUp && askIsUp)
            return QuoteTrendIndicator.BRIGHT_GREEN;

        if (bidIsDown && askIsDown)
            return QuoteTrendIndicator.BRIGHT_RED;

        if (bidIsUp || askIsUp)
            return QuoteTrendIndicator.GREEN;

        if (bidIsDown || askIsDown)
            return QuoteTrendIndicator.RED;

        // updateTrend returns before calling this when both diffs are zero, so null is never
        // stored from there.
        return null; /* With a price difference of 0.00 , no trend arrow will be placed*/
    }
}
