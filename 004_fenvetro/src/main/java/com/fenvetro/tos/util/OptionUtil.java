package com.fenvetro.tos.util;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;

import org.apache.commons.lang3.StringUtils;

public class OptionUtil {
    private static final int SUS_SYMBOL_RIGHT_PADDING = 6;
    private static final int SUS_STRIKE_LEFT_PADDING = 8;
    private static final char SUS_SYMBOL_PADDING_CHAR = ' ';
    private static final char SUS_STRIKE_PADDING_CHAR = '0';
    private static final int SUS_STRIKE_MULTIPLIER = 1_000;

    private OptionUtil() {
    }

    /**
     * Generate Standard Universal Symbol (SUS) for a given option contract.<br>
     * Format: 6 characters for the underlying symbol, right padded with spaces(' ').<br>
     * 6 characters date in YYMMDD format.<br>
     * 1 character for option contract type, ('C' - call, 'P' - put).<br>
     * 8 characters strike price left padded with zeros('0'). 5 digits are reserved for the
     * whole part of strike and 3 digits for the fraction. To convert strike from {@link Instrument} to SUS scale
     * multiply strike by 1000(SUS_STRIKE_MULTIPLIER) and truncate excess zero of its fraction part.<br>
     * Example AAPL|180406|C|00102500
     *
     * @param instrument instrument to generate SUS, non-option instruments return null
     */
    public static String generateSus(final Instrument instrument) {
        // Non-options return null without touching the instrument's SUS field.
        if (instrument.getType() != InstrumentType.OPTION) {
            return null;
        }
        // rightPad never truncates, so a root longer than 6 characters lengthens the result and
        // shifts every later field.
        final String symbol = StringUtils.rightPad(instrument.getOptionRoot(),
                SUS_SYMBOL_RIGHT_PADDING,
                SUS_SYMBOL_PADDING_CHAR);
        final long epochExpiration = instrument.getRealExpiration();
        final String expirationDay = ExpirationFormatters.DEFAULT.formatExpirationYYMMDD(epochExpiration);
        final char putOrCall = instrument.getOptionType().charCode();
        // The scaled strike is rounded to the nearest unit, e.g. 102.5 * 1000 = 102500, which pads to "00102500".
        // Strikes of 100000 or more give more than 8 digits, and leftPad keeps them all.
        final int strikePrice = (int) Math.round(instrument.getStrike() * SUS_STRIKE_MULTIPLIER);
        final String suffix = StringUtils.leftPad(Integer.toString(strikePrice),
                SUS_STRIKE_LEFT_PADDING,
                SUS_STRIKE_PADDING_CHAR);
        final String sus = symbol + expirationDay + putOrCall + suffix;
        // Side effect: the result is also stored on the instrument, not just returned.
        instrument.setSUS(sus);
        return sus;
    }
}
