/*
 * Builds three fixed stock instruments, their market data and their full quotes, which the preview
 * centrals return in place of live data. The static initializer fills each quote from one row of
 * TABLE_DATA: it sets net change, volume, bid, ask and last, calls update(), then moves bid and
 * ask and calls update() again. Each quote therefore goes through two updates with different bid
 * and ask values. Static fields are initialized in declaration order before the static block runs,
 * so every instrument, market data object and quote exists before the block fills them.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.cfg.TimingConfiguration;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.quotes.InstrumentMarketData;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;

class PreviewCentralHelper {

    /**
     * Localized labels that fall back to the English text; they are passed as the last argument
     * when INS_1 and INS_2 are created.
     */
    private static final String UPTREND = LocalizerHook.getString_u("clientbase.prefs.impl.LAFPreviewPanelHelper.Uptrend", "Uptrend");
    private static final String DOWNTREND = LocalizerHook.getString_u("clientbase.prefs.impl.LAFPreviewPanelHelper.Downtrend", "Downtrend");

    /**
     * Row i feeds the quote for SYM(i+1), and the columns follow the comment above. Column 5 is
     * used as both bid size and ask size. For example, row 1 gives SYM2 a last of 100, a net
     * change of -100 and sizes of 100.
     */
    private static final int[][] TABLE_DATA = new int[][]{
            // last, net change, volume, bid, ask, size
            {10, 10, 20, 30, 40, 10},
            {100, -100, 200, 300, 400, 100},
            {1, 2, 3, 4, 5, 1}
    };

    static final Instrument INS_1 = Instrument.createRootInstrument(InstrumentType.STOCK, 0, "SYM1", UPTREND);
    static final Instrument INS_2 = Instrument.createRootInstrument(InstrumentType.STOCK, 0, "SYM2", DOWNTREND);
    /**
     * Unlike the first two instruments, this one gets an empty string where the others get a trend
     * label.
     */
    static final Instrument INS_3 = Instrument.createRootInstrument(InstrumentType.STOCK, 0, "SYM3", "");

    /**
     * The instrument is attached later, in the static block, because the instruments and this data
     * are separate fields.
     */
    static final InstrumentMarketData MARKET_DATA_1 = new InstrumentMarketData("SYM1");
    static final InstrumentMarketData MARKET_DATA_2 = new InstrumentMarketData("SYM2");
    static final InstrumentMarketData MARKET_DATA_3 = new InstrumentMarketData("SYM3");

    /**
     * The strength meter price is 10 * 0.8 = 8, below the last price of 10, while FQ_2 returns 100
     * * 1.2 = 120, above its last of 100. FQ_3 keeps the inherited method.
     */
    static final FullQuote FQ_1 = new FullQuote(TimingConfiguration.DEFAULT_GLOBAL_CONFIGURATION, "SYM1", MARKET_DATA_1,
            CoercedStrikeCalculatorProvider.INSTANCE) {
        @Override
        public double getStrengthMeterPrice() {
            return TABLE_DATA[0][0] * 0.8;
        }
    };
    static final FullQuote FQ_2 = new FullQuote(TimingConfiguration.DEFAULT_GLOBAL_CONFIGURATION, "SYM2", MARKET_DATA_2,
            CoercedStrikeCalculatorProvider.INSTANCE) {
        @Override
        public double getStrengthMeterPrice() {
            return TABLE_DATA[1][0] * 1.2;
        }
    };
    static final FullQuote FQ_3 = new FullQuote(TimingConfiguration.DEFAULT_GLOBAL_CONFIGURATION, "SYM3", MARKET_DATA_3,
            CoercedStrikeCalculatorProvider.INSTANCE);

    static {
        // Instruments are linked to their market data before any quote values are set.
        MARKET_DATA_1.setInstrument(INS_1);
        MARKET_DATA_2.setInstrument(INS_2);
        MARKET_DATA_3.setInstrument(INS_3);

        // Sizes go on the market data object, while prices, volume and net change go on the quote.
        MARKET_DATA_1.setBidSize(TABLE_DATA[0][5]);
        MARKET_DATA_1.setAskSize(TABLE_DATA[0][5]);
        FQ_1.setNetChange(TABLE_DATA[0][1]);
        FQ_1.setVolume(TABLE_DATA[0][2]);
        FQ_1.setBid(TABLE_DATA[0][3]);
        FQ_1.setAsk(TABLE_DATA[0][4]);
        FQ_1.setLast(TABLE_DATA[0][0]);
        FQ_1.update();
        // Second update with bid 30 * 1.2 = 36 and ask 40 * 1.2 = 48.
        FQ_1.setBid(TABLE_DATA[0][3] * 1.2);
        FQ_1.setAsk(TABLE_DATA[0][4] * 1.2);
        FQ_1.update();

        MARKET_DATA_2.setBidSize(TABLE_DATA[1][5]);
        MARKET_DATA_2.setAskSize(TABLE_DATA[1][5]);
        FQ_2.setNetChange(TABLE_DATA[1][1]);
        FQ_2.setVolume(TABLE_DATA[1][2]);
        FQ_2.setBid(TABLE_DATA[1][3]);
        FQ_2.setAsk(TABLE_DATA[1][4]);
        FQ_2.setLast(TABLE_DATA[1][0]);
        FQ_2.update();
        // This quote moves down instead: bid 300 * 0.8 = 240 and ask 400 * 0.8 = 320.
        FQ_2.setBid(TABLE_DATA[1][3] * 0.8);
        FQ_2.setAsk(TABLE_DATA[1][4] * 0.8);
        FQ_2.update();

        MARKET_DATA_3.setBidSize(TABLE_DATA[2][5]);
        MARKET_DATA_3.setAskSize(TABLE_DATA[2][5]);
        FQ_3.setNetChange(TABLE_DATA[2][1]);
        FQ_3.setVolume(TABLE_DATA[2][2]);
        FQ_3.setBid(TABLE_DATA[2][3]);
        FQ_3.setAsk(TABLE_DATA[2][4]);
        FQ_3.setLast(TABLE_DATA[2][0]);
        FQ_3.update();
        // Bid becomes 4 * 1.2 = 4.8 and ask 5 * 1.2 = 6. Only this quote sets last again, to 1,
        // before its second update.
        FQ_3.setBid(TABLE_DATA[2][3] * 1.2);
        FQ_3.setAsk(TABLE_DATA[2][4] * 1.2);
        FQ_3.setLast(TABLE_DATA[2][0]);
        FQ_3.update();
    }

}
