/*
 * Builds price profiles, one per time period chosen by the divider: each bar adds a value,
 * computed by profileType from the bar's row span and its volume, to every price row between its
 * low and its high. From those rows it derives the point of control, the value area and the range
 * plots. The engine calls calculate once per bar; a period's profile is built or updated only on
 * that period's last bar and is stored under the period's first bar. Row height comes from
 * getYStep, which depends on the price range seen across all bars, so a wider range marks every
 * profile stale and the whole series is recalculated once the last real bar is reached. The five
 * plot holders are filled for every bar of a finished period and read back through getters that
 * hide bars older than the last configured number of periods.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.FastValueHolder;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.profile.ChartProfileDivider;
import com.fenvetro.tos.thinkscript.data.profile.ChartProfileType;
import com.fenvetro.tos.thinkscript.data.profile.IChartProfile;
import com.fenvetro.tos.thinkscript.data.profile.ITimePeriodProfile;
import com.fenvetro.tos.thinkscript.data.profile.ProfileBar;
import com.fenvetro.tos.thinkscript.exceptions.InvalidSymbolException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.PricePerRow;
import com.fenvetro.tos.thinkscript.functions.ProfileType;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultDoubleValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

import java.util.TreeMap;

public class ChartProfile implements IChartProfile {
    /**
     * Localized message texts with built-in fallbacks; their %d and %f placeholders are filled
     * with String.format where the argument exceptions are thrown.
     */
    private static final String PRICE_PER_ROW_MUST_BE_POSITIVE = LocalizerHook.getString_u(
        "toschart.thinkscript.data.ChartProfile.PricePerRowMustBePositive", "Price per row must be positive.");

    private static final String NUMBER_OF_PROFILES_SHOULD_BE_POSITIVE = LocalizerHook.getString_u(
        "toschart.thinkscript.data.ChartProfile.NumberOfProfilesShouldBePositive", "Number of profiles to be displayed should be positive, not %d");

    private static final String STEP_IS_TOO_LARGE = LocalizerHook.getString_u(
        "toschart.thinkscript.data.ChartProfile.StepIsTooLarge",
        "Specified step is too large: %f. Step value should be within the limits: min - %f, max - %f");

    private static final Logging log = Logging.getLogging(ChartProfile.class);

    /**
     * Shared zero-length result from getProfiles(int) when no profile exists for the requested
     * period, so callers get an array rather than null.
     */
    private static final ProfileBar[] EMPTY = new ProfileBar[0];

    /**
     * Number of periods whose plots are shown, going back from the last real bar; calculate
     * rejects zero or negative values with NUMBER_OF_PROFILES_SHOULD_BE_POSITIVE.
     */
    private final int size;
    private final ChartProfileDivider divider;
    private final boolean onExpansion;
    private final ProfileType profileType;
    /**
     * Either a user-given price per row, or a code that PricePerRow.findById maps to one of its
     * constants; see type and getYStep.
     */
    protected final double step;

    /**
     * Finished profiles keyed by the first bar index of their period; being a TreeMap, lastKey
     * gives the most recent period.
     */
    private final TreeMap<Integer, TimePeriodProfile> profiles = new TreeMap<>();

    private final PricePerRow type;
    private final IDataHolder period;
    private final double percentVa;
    private final IDataHolder highHolder;
    private final IDataHolder lowHolder;
    final String symbol;

    // fields used in calculations. At the end of each profile accumulate its data in profile object.
    private TimePeriodProfile calculatedProfile = new TimePeriodProfile();
    /**
     * Price range over every bar seen, used by getYStep. resetProfiles leaves it unchanged, so a
     * full recalculation reuses the same range and does not trigger another one.
     */
    private double maxPrice = Double.NEGATIVE_INFINITY;
    private double minPrice = Double.POSITIVE_INFINITY;

    private final ISimpleHolder highestValueArea = new FastValueHolder(); // value for Value Area Max plot
    private final ISimpleHolder lowestValueArea = new FastValueHolder(); // value for Value Area Min plot
    private final ISimpleHolder pointOfControl = new FastValueHolder(); // value for pointOfControl plot
    private final ISimpleHolder lowest = new FastValueHolder(); // value for lowest plot
    private final ISimpleHolder highest = new FastValueHolder(); // value for highest plot

    // these fields are used for recalculation
    private boolean needRecalc;
    /**
     * True when calculatedProfile is new or its own price range changed, so the period's last bar
     * rebuilds all rows instead of patching the last bar's contribution.
     */
    private boolean currentProfileNeedRecalc;

    /**
     * First bar index whose plot values are returned; earlier bars read as NaN in
     * getLimitedPlotValue.
     */
    private int firstBarForShowingPlots;
    /**
     * Script data version for which firstBarForShowingPlots was last computed;
     * calcFirstBarForShowingPlots does nothing while getVersion still returns this value.
     */
    private long lastRecalculatedDataVersion = -1152921504606846976L;

    // fields used for rendering
    private double opacity;
    private CustomColor color;
    private CustomColor pocColor;
    private CustomColor vaColor;

    /**
     * Set only by show, so callers can tell whether the script configured the rendering colors.
     */
    private boolean showCalled;
    private CustomColor openColor;
    private CustomColor closeColor;
    private CustomColor initialBalanceColor;
    private CustomColor volumeColor;
    private CustomColor volumeVaColor;
    private CustomColor volumePocColor;

    private final ArrayCreator script;

    @Override
    public double getOpacity() {
        return opacity;
    }

    @Override
    public boolean isShowCalled() {
        return showCalled;
    }

    @Override
    public double calcEndXIndex(int bar, int startBar) {
        // The end x position lies 95% of the way from startBar to bar, with a span of at least one
        // bar; e.g. bar 10 and startBar 0 give 9.5, and bar equal to startBar gives startBar +
        // 0.95.
        int delta = bar - startBar;
        delta = delta == 0 ? 1 : delta;
        return startBar + 0.95 * delta;
    }

    protected int getAutomaticSize() {
        // Number of rows the AUTOMATIC price-per-row mode divides the overall price range into;
        // e.g. a range of 42 gives a step of 0.5.
        return 84;
    }

    /**
     * Holds the rows of one period together with the bookkeeping needed to undo the last bar's
     * contribution and to locate the POC and value area rows.
     */
    public class TimePeriodProfile implements ITimePeriodProfile {
        /**
         * Index of the last bar added to this profile; updateLastProfileBar compares it with the
         * current bar to decide whether an earlier contribution of that bar must be subtracted
         * first.
         */
        private int to = Integer.MIN_VALUE;

        /**
         * Inputs of the last bar added, kept so that its contribution can be subtracted when the
         * same bar is updated again.
         */
        private double lastVolume = Double.NaN;
        private double lastHigh = Double.NaN;
        private double lastLow = Double.NaN;

        /**
         * Stays null until recalcAll creates the rows; updateLastProfileBar returns early while it
         * is null.
         */
        protected ProfileBar[] bars;
        /**
         * Raw high and low prices of the period; the row grid is anchored at the row that contains
         * yMin.
         */
        private double yMin = Double.POSITIVE_INFINITY;
        private double yMax = Double.NEGATIVE_INFINITY;
        private double max;

        protected int pocIndex;
        protected int highVAIndex;
        protected int lowVAIndex;

        @Override
        public int getSize() {
            // Row count equals the row index of yMax plus one; with step 0.5, yMin 10.1 and yMax
            // 11.0 the rows run from 0 to 2, giving 3.
            return value2index(yMax) + 1;
        }

        void changeValue(double high, double low, double volume, int barNum, boolean isDecrease) throws ThinkScriptArgumentException {
            // Prices outside the profile's range, or rows outside the row array, are logged and
            // ignored rather than thrown. Otherwise the same value is added to, or when isDecrease
            // is set subtracted from, every row from the low's row through the high's row
            // inclusive.
            if (high > yMax || low < yMin) {
                log.error("value should be between " + yMin + " and " + yMax + ", but " + high + "/" + low);
                return;
            }
            int hiIndex = value2index(high);
            if (hiIndex < 0 || hiIndex > getSize() - 1) {
                log.error("wrong hiIndex, should be between 0 and " + (getSize() - 1) + ", but " + hiIndex);
                return;
            }
            int loIndex = value2index(low);
            if (loIndex >= 0 && loIndex <= getSize() - 1) {
                // profileType decides how much each covered row receives from the row span and the
                // volume.
                double value = profileType.getValue(loIndex, hiIndex, volume);
                if (isDecrease) {
                    for (int i = loIndex; i <= hiIndex; i++) {
                        subtractValue(barNum, value, i);
                    }
                } else {
                    for (int i = loIndex; i <= hiIndex; i++) {
                        addValue(barNum, value, i);
                    }
                }
            } else {
                log.error("wrong loIndex, should be between 0 and " + (getSize() - 1) + ", but " + loIndex);
            }
        }

        private void addValue(int barNum, double value, int i) throws ThinkScriptArgumentException {
            bars[i].addValue(barNum, value);
        }

        private void subtractValue(int barNum, double value, int i) throws ThinkScriptArgumentException {
            bars[i].subtractValue(barNum, value);
        }

        // returns index for profileBars or very big value
        int value2index(double value) {
            // Rounds the value to its nearest row on a global grid of multiples of step, then
            // subtracts yMin's grid row; e.g. with step 0.5 and yMin 10.1, yMin maps to grid row
            // 20 and the value 11.0 to grid row 22, so it lands at index 2.
            double step = getYStep();
            return (int) Math.ceil(value / step - 0.5) - (int) Math.ceil(yMin / step - 0.5);
        }

        public void setMax(double value) {
            max = value;
        }

        @Override
        public double index2value(int index) {
            double step = getYStep();
            // Gives the upper edge of the row: row k on the global grid covers values above (k -
            // 0.5) * step up to (k + 0.5) * step; e.g. with step 0.5 and yMin 10.1, index 2 gives
            // (20 + 2 + 0.5) * 0.5 = 11.25. Returns NaN while no price has been recorded.
            return yMin != Double.POSITIVE_INFINITY ? (Math.ceil(yMin / step - 0.5) + index + 0.5) * step : Double.NaN;
        }

        // return true if some changes occurs
        boolean updateMaxMin(double high, double low) {
            // Uses >= and <=, so a bar that only touches the current high or low also reports a
            // change.
            boolean result = false;
            if (high >= yMax) {
                yMax = high;
                result = true;
            }
            if (low <= yMin) {
                yMin = low;
                result = true;
            }
            return result;
        }

        public double values(int from, int to) {
            double result = 0;
            // Sums rows in the half-open range [from, to), clamped to the row array, so callers
            // may pass indices just past either end.
            for (int i = Math.max(0, from); i < Math.min(to, bars.length); i++) {
                result += bars[i].getValue();
            }
            return result;
        }

        @Override
        public int getHighVAIndex() {
            return highVAIndex;
        }

        @Override
        public int getLowVAIndex() {
            return lowVAIndex;
        }

        @Override
        public int getLastBarIndex() {
            return to;
        }

        @Override
        public int getBarCount() {
            return bars.length;
        }

        @Override
        public double getBarValue(int index) {
            return bars[index].getValue();
        }

        @Override
        public double getBarValuesSum(int from, int to) {
            return values(from, to);
        }

        public ProfileBar[] getBars() {
            return bars;
        }

        @Override
        public double getYMin() {
            return yMin;
        }

        @Override
        public double getYMax() {
            return yMax;
        }
    }

    /**
     * type is null when findById finds no constant for step; in that case step is used as a
     * literal price per row, and calculate requires it to be positive.
     */
    public ChartProfile(ProfileType profileType, ChartProfileDivider divider, String symbol,
        double step, int size, boolean onExpansion, ArrayCreator script,
        IDataHolder period, double percentVa, IDataHolder highHolder, IDataHolder lowHolder)
    {
        this.symbol = symbol;
        this.profileType = profileType;
        this.divider = divider;
        this.size = size;
        this.step = step;
        this.type = PricePerRow.findById(step);
        this.script = script;
        this.onExpansion = onExpansion;
        this.period = period;
        this.percentVa = percentVa;
        this.highHolder = highHolder;
        this.lowHolder = lowHolder;
    }

    public IDataHolder getPeriod() {
        return period;
    }

    public IDataHolder getHighHolder() {
        return highHolder;
    }

    public IDataHolder getLowHolder() {
        return lowHolder;
    }

    @Override
    public CustomColor getColor() {
        return color;
    }

    @Override
    public CustomColor getOpenColor() {
        return openColor;
    }

    @Override
    public CustomColor getCloseColor() {
        return closeColor;
    }

    @Override
    public CustomColor getVaColor() {
        return vaColor;
    }

    @Override
    public CustomColor getPocColor() {
        return pocColor;
    }

    // UI related methods
    @Override
    public int getSize() {
        return size;
    }

    @Override
    public ChartProfileDivider getDivider() {
        return divider;
    }

    @Override
    public boolean isOnExpansion() {
        return onExpansion;
    }

    public double getSymbolPlot(FundamentalType type, int barNum) throws ThinkScriptArgumentException {
        // Reads a fundamental series of the chart symbol, such as volume, at the given bar through
        // the script's data access API.
        return script.getScriptDataAccessApi().getSymbolPlot(type).takeValue(barNum);
    }

    @Override
    public double getYMin(int index) {
        // Returns the upper edge of row 0 of the profile stored under index, not its raw yMin; NaN
        // when there is no such profile.
        TimePeriodProfile profile = profiles.get(index);
        if (profile == null) {
            return Double.NaN;
        }
        return profile.index2value(0);
    }

    /**
     * Returns barNum by default, the period's first bar when a period's profile is built or
     * updated, or the script's first calculation bar after a full recalculation. Negative bars are
     * ignored.
     */
    public int calculate(int barNum) throws ThinkScriptArgumentException {
        int result = barNum;
        if (barNum < 0) {
            return result;
        }
        if (type == null && step <= 0) { // validate only if we use specified pricePerRow value by a user
            throw new ThinkScriptArgumentException(PRICE_PER_ROW_MUST_BE_POSITIVE);
        }
        // At a period start, reuse a stored profile when there is one; otherwise start an empty
        // one that must be fully built at the period's end.
        if (divider.isPeriodStartBar(barNum)) {
            calculatedProfile = profiles.get(barNum);
            currentProfileNeedRecalc = calculatedProfile == null;
            if (currentProfileNeedRecalc) {
                calculatedProfile = new TimePeriodProfile();
            }
        }

        double high = highHolder.takeValue(barNum);
        double low = lowHolder.takeValue(barNum);

        // The overall range is updated before the profile's own range, because a wider overall
        // range changes the step and makes every stored profile stale.
        updateGlobalMaxMin(high, low);
        currentProfileNeedRecalc |= calculatedProfile.updateMaxMin(high, low);

        if (getSize() <= 0) {
            throw new ThinkScriptArgumentException(String.format(NUMBER_OF_PROFILES_SHOULD_BE_POSITIVE, getSize()));
        }

        // The start bar of the visible plots is only recomputed while bars before the last real
        // one are processed.
        if (barNum < script.getScriptDataAccessApi().getLastRealIndex()) {
            calcFirstBarForShowingPlots();
        }

        // A profile is built only on the last bar of its period, and not while a full
        // recalculation is pending, since the step is about to change.
        if (getDivider().isPeriodLastBar(barNum) && !needRecalc) {
            result = getDivider().periodFirstBar(barNum);
            // add last bar value into map
            if (!currentProfileNeedRecalc) {
                updateLastProfileBar(barNum);
            } else {
                // A new profile, or one whose price range grew, is rebuilt over the whole period.
                recalcAll(result, barNum);
            }
        }
        // The full recalculation is put off until the last real bar, so that it runs only once per
        // pass however many bars widened the range.
        if (needRecalc && barNum == script.getScriptDataAccessApi().getLastRealIndex()) {
            result = script.getFirstCalculationBar(); // notify engine, need recalculation
            recalculateTotally(barNum);
        }
        return result;
    }

    @Override
    public ChartProfileType getProfileType() {
        return profileType == ProfileType.VOLUME ? ChartProfileType.VOLUME : ChartProfileType.REGULAR;
    }

    /**
     * Calls calculate again for every bar. The overall range is kept, so these inner calls
     * normally do not set needRecalc again, and every period rebuilds its profile because the map
     * is now empty.
     */
    protected void recalculateTotally(int barNum) throws ThinkScriptArgumentException {
        resetProfiles();
        needRecalc = false;
        for (int i = script.getFirstCalculationBar(); i <= barNum; i++) {
            calculate(i);
        }
    }

    /**
     * Any change here sets needRecalc, because getYStep, and with it every row index, depends on
     * maxPrice and minPrice. A bar whose high and low are both NaN changes nothing.
     */
    private void updateGlobalMaxMin(double high, double low) {
        if (Double.isNaN(high) && Double.isNaN(low)) {
            return; // values ranges are fixed
        }
        if (high <= maxPrice && low >= minPrice) {
            return; // values ranges are fixed
        }
        if (high > maxPrice) {
            maxPrice = high;
        }
        if (low < minPrice) {
            minPrice = low;
        }

        needRecalc = true;
    }

    /**
     * Clears the profiles and the overall range; the five plot holders are cleared only when the
     * script's profile state asks for it.
     */
    public void reset() {
        resetProfiles();
        maxPrice = Double.NEGATIVE_INFINITY;
        minPrice = Double.POSITIVE_INFINITY;
        needRecalc = false;
        if (!script.getProfilesState().resetProfilesDataHolders) {
            return;
        }
        pointOfControl.reset();
        highestValueArea.reset();
        lowestValueArea.reset();
        highest.reset();
        lowest.reset();
    }

    protected void resetProfiles() {
        profiles.clear();
    }

    private void recalcAll(int from, int to) throws ThinkScriptArgumentException {
        // When the period has a single price, one row holds everything, and that row is both the
        // POC and the maximum.
        if (calculatedProfile.yMax == calculatedProfile.yMin) {
            calculatedProfile.bars = new ProfileBar[1];
            calculatedProfile.bars[0] = createBar();
            for (int i = from; i <= to; i++) {
                double high = highHolder.takeValue(i);
                double low = lowHolder.takeValue(i);
                if (Double.isNaN(high)) {
                    continue;
                }
                double vol = getSymbolPlot(FundamentalType.VOLUME, i);
                calculatedProfile.changeValue(high, low, vol, i, false);
            }
            calculatedProfile.max = calculatedProfile.bars[0].getValue();
            calculatedProfile.to = to;
            assignIDataHolders(calculatedProfile, 0);
            calculatedProfile.lastVolume = calculatedProfile.max;
            calculatedProfile.lastHigh = highHolder.takeValue(to);
            profiles.put(from, calculatedProfile);
            return;
        }
        // The row count follows from the period range and the current step; if it is not positive,
        // a step too large for the range is reported.
        int size = calculatedProfile.getSize();
        if (size <= 0) {
            throw new ThinkScriptArgumentException(String.format(STEP_IS_TOO_LARGE, step, calculatedProfile.yMin, calculatedProfile.yMax));
        }
        calculatedProfile.bars = new ProfileBar[size];
        int length = calculatedProfile.bars.length;
        for (int i = 0; i < length; i++) {
            calculatedProfile.bars[i] = createBar();
        }

        // Bars with a NaN high are skipped; every other bar of the period adds its volume share to
        // the rows it spans.
        for (int i = from; i <= to; i++) {
            double high = highHolder.takeValue(i);
            double low = lowHolder.takeValue(i);
            if (Double.isNaN(high)) {
                continue;
            }
            double vol = getSymbolPlot(FundamentalType.VOLUME, i);
            calculatedProfile.changeValue(high, low, vol, i, false);
        }
        calculatedProfile.to = to;
        // to must be set before calcMaxAndPOC, because assignIDataHolders fills the plots from the
        // period's first bar up to to.
        calcMaxAndPOC();
        calculatedProfile.lastVolume = getSymbolPlot(FundamentalType.VOLUME, to);
        calculatedProfile.lastHigh = highHolder.takeValue(to);
        calculatedProfile.lastLow = lowHolder.takeValue(to);
        profiles.put(from, calculatedProfile);

    }

    // here we updating only last value profile
    private void updateLastProfileBar(int barNum) throws ThinkScriptArgumentException {
        // Nothing is updated until recalcAll has built the rows of this period.
        if (calculatedProfile.bars == null) {
            return;
        }
        // When this bar was already counted, its stored contribution is subtracted first, so that
        // repeated updates of the same bar are not added twice; e.g. a volume change from 100 to
        // 150 removes the share of 100 and then adds the share of 150.
        if (calculatedProfile.to == barNum) {
            double high = calculatedProfile.lastHigh;
            double low = calculatedProfile.lastLow;
            double vol = calculatedProfile.lastVolume;
            calculatedProfile.changeValue(high, low, vol, barNum, true);
        }

        double high = highHolder.takeValue(barNum);
        double low = lowHolder.takeValue(barNum);
        calculatedProfile.to = barNum;
        calculatedProfile.lastHigh = high;
        calculatedProfile.lastLow = low;
        double volume = getSymbolPlot(FundamentalType.VOLUME, barNum);
        calculatedProfile.lastVolume = volume;
        calculatedProfile.changeValue(high, low, volume, barNum, false);
        calcMaxAndPOC();
    }

    protected ProfileBar createBar() {
        return new ProfileBar();
    }

    private void assignIDataHolders(TimePeriodProfile tpp, int pocBarNum) throws ThinkScriptArgumentException {
        tpp.pocIndex = pocBarNum;
        // index2value gives a row's upper edge. The POC line is moved to the row's center for the
        // middle row, left at the upper edge for rows below the middle, and lowered to the lower
        // edge for rows above it. With 5 rows the middle is 2: POC 1 uses its upper edge and POC 3
        // its lower edge.
        double correction = (tpp.bars.length - 1) / 2.;
        double pocCorrection;
        if (correction == pocBarNum) {
            pocCorrection = -getYStep() / 2;
        } else {
            if (correction > pocBarNum) {
                pocCorrection = 0;
            } else {
                pocCorrection = -getYStep();
            }
        }
        double pocValue = tpp.index2value(pocBarNum) + pocCorrection;
        // Each bar of the period gets the same POC, high and low values, so the plots are flat
        // across the period.
        for (int i = divider.periodFirstBar(tpp.to); i <= tpp.to; i++) {
            pointOfControl.assignValue(i, pocValue);
            highest.assignValue(i, tpp.yMax);
            lowest.assignValue(i, tpp.yMin);
        }

        assignValueArea(tpp, pocBarNum);
    }

    private void assignValueArea(TimePeriodProfile tpp, int pocBarNum) throws ThinkScriptArgumentException {
        int highVAIndex = pocBarNum;
        int lowVAIndex = pocBarNum;

        // Starts with the POC row and grows the area two rows at a time until its share of the
        // total reaches percentVa. E.g. rows [1,2,5,2,1] at 70%: 5/11 is too little, up (3) does
        // not beat down (3), so the two rows below are added, giving 8/11, about 0.73, which stops
        // the loop with highVA 2 and low index 0.
        double sum = tpp.bars[pocBarNum].getValue();
        double all = 0;

        for (ProfileBar bar : tpp.bars) {
            all += bar.getValue();
        }

        // If all rows sum to zero, sum / all is NaN, the comparison is false, and the area stays
        // at the POC row.
        double relativeAreaValue = percentVa / 100;
        while (sum / all < relativeAreaValue) {

            // up is the two rows above the current top and down the two rows below the current
            // bottom; values() clamps both at the array ends.
            double up = tpp.values(highVAIndex + 1, highVAIndex + 3);
            double down = tpp.values(lowVAIndex - 2, lowVAIndex);

            if (up > down || lowVAIndex == 0) { // try to add up
                sum += up;
                highVAIndex = highVAIndex + 2 >= tpp.bars.length ? tpp.bars.length - 1 : highVAIndex + 2;
            } else { // add down
                sum += down;
                lowVAIndex = lowVAIndex - 2 < 0 ? 0 : lowVAIndex - 2;
            }
            if (lowVAIndex == 0 && highVAIndex == tpp.bars.length - 1) {
                break;
            }
        }
        tpp.highVAIndex = highVAIndex;
        // lowVAIndex - 1 is stored and used for the price because the upper edge of the row below
        // equals the lower edge of the lowest area row; in the example above the stored index is
        // -1 and the low value is the lower edge of row 0.
        tpp.lowVAIndex = lowVAIndex - 1;

        double highValue = tpp.index2value(highVAIndex);
        double lowValue = tpp.index2value(lowVAIndex - 1);

        for (int i = divider.periodFirstBar(tpp.to); i <= tpp.to; i++) {
            highestValueArea.assignValue(i, highValue);
            lowestValueArea.assignValue(i, lowValue);
        }
    }

    /**
     * Finds the largest row value and, among rows holding it, the smallest distance from the
     * middle index. The candidates lower and upper are the rows at that distance on either side of
     * the middle. When both hold the maximum, the half with the larger total wins, with ties going
     * to the lower row.
     */
    private void calcMaxAndPOC() throws ThinkScriptArgumentException {
        int length = calculatedProfile.bars.length;
        calculatedProfile.max = Double.NEGATIVE_INFINITY;
        double middleIndex = (length - 1) / 2d;
        double pocIndexOffset = length;
        for (int i = 0; i < length; i++) {
            ProfileBar bar = calculatedProfile.bars[i];
            if (calculatedProfile.max == bar.getValue()) {
                pocIndexOffset = Math.min(pocIndexOffset, Math.abs(middleIndex - i)); // nearest to zero
            } else if (calculatedProfile.max < bar.getValue()) {
                pocIndexOffset = Math.abs(middleIndex - i);
                calculatedProfile.max = bar.getValue();
            }
        }
        // middleIndex and every distance from it share the same .0 or .5 fraction, so these casts
        // produce exact row indices.
        int upper = (int) (middleIndex + pocIndexOffset);
        int lower = (int) (middleIndex - pocIndexOffset);

        boolean secondHalf = calculatedProfile.bars[upper].getValue() == calculatedProfile.max;
        boolean firstHalf = calculatedProfile.bars[lower].getValue() == calculatedProfile.max;

        if (firstHalf && !secondHalf) {
            assignIDataHolders(calculatedProfile, lower);
        } else if (secondHalf && !firstHalf) {
            assignIDataHolders(calculatedProfile, upper);
        } else {
            // E.g. rows [1,5,5,2]: middle 1.5, both rows 1 and 2 hold 5; the lower half sums to 6
            // and the upper to 7, so row 2 becomes the POC. With an odd length and the POC in the
            // middle, lower and upper are the same row.
            double second = 0, first = 0;
            for (int i = 0; i < middleIndex; i++) {
                first += calculatedProfile.bars[i].getValue();
                second += calculatedProfile.bars[length - i - 1].getValue();
            }
            if (first >= second) {
                assignIDataHolders(calculatedProfile, lower);
            } else {
                assignIDataHolders(calculatedProfile, upper);
            }
        }
    }

    @Override
    public ITimePeriodProfile getTimePeriodProfile(int index) {
        return profiles.get(index);
    }

    @Override
    public TreeMap<Integer, ? extends ITimePeriodProfile> getProfiles() {
        return profiles;
    }

    @Override
    public ProfileBar[] getProfiles(int periodFirstBarNum) {
        // Looked up by the period's first bar; a missing period yields EMPTY.
        TimePeriodProfile result = profiles.get(periodFirstBarNum);
        if (result == null) {
            return EMPTY;
        }
        return result.bars;
    }

    @Override
    public int getPOCIndex(int barNum) throws ThinkScriptArgumentException {
        // Finds the profile of the period that contains barNum through its first bar; -1 when that
        // period has no profile.
        TimePeriodProfile tpp = profiles.get(divider.periodFirstBar(barNum));
        if (tpp != null) {
            return tpp.pocIndex;
        }
        return -1;
    }

    @Override
    public int getHighVaIndex(int barNum) throws ThinkScriptArgumentException {
        TimePeriodProfile tpp = profiles.get(divider.periodFirstBar(barNum));
        if (tpp != null) {
            return tpp.highVAIndex;
        }
        return -1;
    }

    @Override
    public int getLowVaIndex(int barNum) throws ThinkScriptArgumentException {
        TimePeriodProfile tpp = profiles.get(divider.periodFirstBar(barNum));
        if (tpp != null) {
            return tpp.lowVAIndex;
        }
        return -1;
    }

    @Override
    public double getYStep() {
        ScriptCoreApi sca = script.getScriptCoreApi();
        try {
            // minSize keeps the grid at 1000 rows or fewer over the whole range. For a user step
            // the result is the largest of step, tick size and minSize; e.g. range 100, tick 0.01
            // and step 0.05 give 0.1. AUTOMATIC divides the range into getAutomaticSize rows.
            double minSize = (maxPrice - minPrice) / 1000;
            if (type == null) {
                return Math.max(Math.max(step, SymbolFunctions.getTickSize(sca, new SymbolType(sca.getSymbol()))), minSize);
            }
            switch (type) {
                case AUTOMATIC:
                    return (maxPrice - minPrice) / getAutomaticSize();
                case TICKSIZE:
                    return Math.max(SymbolFunctions.getTickSize(sca, new SymbolType(sca.getSymbol())), minSize);
                default:
                    throw new IllegalArgumentException("Unknown PricePerRow: " + type);
            }
        } catch (InvalidSymbolException e) {
            // An invalid symbol here is rethrown as an unchecked exception, because getYStep
            // declares none.
            throw new IllegalStateException("Not expected for " + sca.getSymbol(), e);
        }
    }

    /*
     * Get max value for specified map key, or NaN in case key not found
     */
    @Override
    public double getMax(int periodFirstBar) {
        TimePeriodProfile result = profiles.get(periodFirstBar);
        if (result == null) {
            return Double.NaN;
        }
        return result.max;
    }

    @Override
    public int value2index(int periodFirstBarNum, double value) {
        // -1 marks a period without a profile; otherwise the row index comes from the profile's
        // own grid.
        TimePeriodProfile result = profiles.get(periodFirstBarNum);
        if (result == null) {
            return -1;
        }
        return result.value2index(value);
    }

    @Override
    public double getVaPercent() {
        return percentVa;
    }

    public ArrayCreator getScript() {
        return script;
    }

    @Override
    public boolean getNeedRecalc() {
        return needRecalc;
    }

    @Override
    public boolean isLastProfile(int barNum) {
        // Compares with the latest period start; TreeMap.lastKey throws NoSuchElementException
        // when no profile is stored.
        return barNum == profiles.lastKey();
    }

    // script functions

    // CHECKSTYLE.OFF: ParameterNumber
    public void show(
        @DefaultThinkScriptConstantValue(family = "Color", name = "PLUM")
        @FunctionParameterName("color") CustomColor color,

        @DefaultThinkScriptConstantValue(family = "Color", name = "CURRENT")
        @FunctionParameterName("poc color") CustomColor pocColor,

        @DefaultThinkScriptConstantValue(family = "Color", name = "CURRENT")
        @FunctionParameterName("va color") CustomColor vaColor,

        @FunctionParameterName("opacity") @DefaultDoubleValue(50) double opacity,

        @DefaultThinkScriptConstantValue(family = "Color", name = "CURRENT")
        @FunctionParameterName("open color") CustomColor openColor,

        @DefaultThinkScriptConstantValue(family = "Color", name = "CURRENT")
        @FunctionParameterName("close color") CustomColor closeColor,

        @DefaultThinkScriptConstantValue(family = "Color", name = "CURRENT")
        @FunctionParameterName("ib color") CustomColor initialBalanceColor,

        @DefaultThinkScriptConstantValue(family = "Color", name = "PLUM")
        @FunctionParameterName("volume color") CustomColor volumeColor,

        @DefaultThinkScriptConstantValue(family = "Color", name = "CURRENT")
        @FunctionParameterName("volume va color") CustomColor volumeVaColor,

        @DefaultThinkScriptConstantValue(family = "Color", name = "CURRENT")
        @FunctionParameterName("volume poc color") CustomColor volumePocColor
    ) {
        // Called from the script with the defaults given by the annotations; it only stores the
        // rendering settings and marks showCalled.
        this.opacity = opacity;
        this.color = color;
        this.pocColor = pocColor;
        this.vaColor = vaColor;
        this.openColor = openColor;
        this.closeColor = closeColor;
        this.initialBalanceColor = initialBalanceColor;
        this.volumeColor = volumeColor;
        this.volumeVaColor = volumeVaColor;
        this.volumePocColor = volumePocColor;
        showCalled = true;
    }
    // CHECKSTYLE.ON: ParameterNumber

    @Override
    public CustomColor getVolumeColor() {
        return volumeColor;
    }

    @Override
    public CustomColor getVolumeVaColor() {
        return volumeVaColor;
    }

    @Override
    public CustomColor getVolumePocColor() {
        return volumePocColor;
    }

    @Override
    public CustomColor getInitialBalanceColor() {
        return initialBalanceColor;
    }

    public double getPointOfControl(int curBar, int offset) throws ThinkScriptArgumentException {
        return getLimitedPlotValue(pointOfControl, curBar, offset);
    }

    public double getHighestValueArea(int curBar, int offset) throws ThinkScriptArgumentException {
        return getLimitedPlotValue(highestValueArea, curBar, offset);
    }

    public double getLowestValueArea(int curBar, int offset) throws ThinkScriptArgumentException {
        return getLimitedPlotValue(lowestValueArea, curBar, offset);
    }

    public double getHighest(int curBar, int offset) throws ThinkScriptArgumentException {
        return getLimitedPlotValue(highest, curBar, offset);
    }

    public double getLowest(int curBar, int offset) throws ThinkScriptArgumentException {
        return getLimitedPlotValue(lowest, curBar, offset);
    }

    private double getLimitedPlotValue(ISimpleHolder data, int curBar, int offset) throws ThinkScriptArgumentException {
        // Plot values are returned only from firstBarForShowingPlots on, so older periods show
        // NaN.
        if (curBar + offset >= firstBarForShowingPlots) {
            return data.takeValue(curBar + offset);
        }

        return Double.NaN;
    }

    private void calcFirstBarForShowingPlots() throws ThinkScriptArgumentException {
        // Skips the work while the script data version is unchanged.
        long currentDataVersion = script.getVersion();
        if (lastRecalculatedDataVersion == currentDataVersion) {
            return; // it's not necessary to recalculate, because all the data has not changed.
        }
        lastRecalculatedDataVersion = currentDataVersion;

        ScriptDataAccessApi core = script.getScriptDataAccessApi();

        firstBarForShowingPlots = 0;

        // step back over the last getSize() periods
        int bar = core.getLastRealIndex();
        int i = 0;
        // Walks back one period per step through the last getSize() periods, stopping at bar 0;
        // e.g. size 2, last real index 100 and periods starting at 80 and 60 go 100 → 79 → 59, so
        // plots start at bar 60.
        for (; i < getSize(); i++) {
            if (bar <= 0) {
                break;
            }
            bar = getDivider().periodFirstBar(bar) - 1;
        }
        firstBarForShowingPlots = bar + 1;
    }
}
