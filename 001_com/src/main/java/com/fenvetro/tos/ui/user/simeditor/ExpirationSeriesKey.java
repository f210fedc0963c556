/*
 * Identifies an instrument's expiration series by a display text built from its expiration or
 * listed month, spc, dv and additional-underlying details, and expiration style and mini marks.
 * Equality and hashing use only that text. The stored expiration is used only by the comparator,
 * which orders keys by expiration and then by text.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class ExpirationSeriesKey {

    public ExpirationSeriesKey(@NotNull Instrument instrument) {
        this(buildSeriesText(instrument), instrument.getExpiration());
    }

    private ExpirationSeriesKey(@NotNull String seriesText, long expiration) {
        this.seriesText = seriesText;
        this.expiration = expiration;
    }

    private static String buildSeriesText(Instrument instrument) {
        StringBuilder sb = new StringBuilder();
        sb.append(ExpirationFormatters.DEFAULT.formatExpirationOrListedMonth(instrument));
        InstrumentFormatters.DEFAULT.appendSpaceSpcDvAdditionalUnderlyings(sb, true,
            instrument.getSPC(), instrument.getDV(), instrument.getAdditionalUnderlyings());
        // Instruments with a futures underlying get a suffix that also takes the last trading time
        // into account.
        if (instrument.getUnderlyingInstrument().isFuture()) {
            InstrumentFormatters.DEFAULT.appendWknOrStyleMini(sb, instrument.getExpirationStyle(), instrument.getLastTradingTime(),
                instrument.isMini());
        } else {
            InstrumentFormatters.DEFAULT.appendExpirationStyleMini(sb, instrument.getExpirationStyle(), instrument.isMini());
        }
        return sb.toString();
    }

    public String getSeriesText() {
        return seriesText;
    }

    @Override
    public boolean equals(Object o) {
        // Two keys with the same text are equal even when their expirations differ, so a set or
        // map keeps one entry per text.
        if (!(o instanceof ExpirationSeriesKey)) {
            return false;
        }
        ExpirationSeriesKey that = (ExpirationSeriesKey) o;
        return seriesText.equals(that.seriesText);
    }

    @Override
    public int hashCode() {
        return seriesText.hashCode();
    }

    @Override
    public String toString() {
        return seriesText;
    }

    /**
     * With Long.MIN_VALUE as its expiration, this key sorts no later than any other key under
     * EXPIRATION_AND_SERIES_COMPARATOR.
     */
    public static final ExpirationSeriesKey ALL_SERIES = new ExpirationSeriesKey(LocalizerHook
        .getString_u("userbase.simeditor.ExpirationSeriesKey.AllSeriesText", "All Series"), Long
        .MIN_VALUE);

    private final String seriesText;
    private final Long expiration;

    public static final Comparator<ExpirationSeriesKey> EXPIRATION_AND_SERIES_COMPARATOR =
        Comparator.comparingLong((ExpirationSeriesKey e) -> e.expiration).thenComparing(e -> e.seriesText);
}
