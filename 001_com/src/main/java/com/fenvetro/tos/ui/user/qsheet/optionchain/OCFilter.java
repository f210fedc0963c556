/*
 * Holds the filter settings for one option chain and applies them to lists of TemplateSeries:
 * expiration styles, a days-to-expiration window, deliverable kind, exchange, option side, a price
 * range and an "all" flag for each criterion. When a criterion's "all" flag is true, its specific
 * selection is ignored and every series passes that criterion. The exclude methods prune the
 * caller's list in place through its iterator, and countStrikeBounds derives the strike range from
 * the series' option data. resetValues restores the defaults, including the price adjustment model
 * supplied at construction.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.qsheet.ExchangeItem;
import com.fenvetro.tos.ui.user.qsheet.OptionSide;
import com.fenvetro.tos.ui.user.util.TemplateSeries;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class OCFilter {

    /**
     * Read only while allExpirationTypes is false; starts empty, and resetValues leaves it holding
     * just REGULAR.
     */
    private final Set<ExpirationStyle> selectedExpirationTypes = EnumSet.noneOf(ExpirationStyle.class);
    private DeliverablesItem selectedDeliverables = DeliverablesItem.REGULAR;
    private ExchangeItem selectedExchange = ExchangeItem.getDefaultExchange();

    /**
     * Each all* flag starts true, meaning "do not filter by this criterion"; uncheckAll sets every
     * flag back to true.
     */
    private boolean allExpirationTypes = true;
    private OptionSide selectedSide = OptionSide.BOTH;

    /**
     * A null bound leaves that side of the days-to-expiration window open in
     * isOutOfExpirationInterval.
     */
    private Integer minDaysToExp;
    private Integer maxDaysToExp;
    private boolean allExpDays = true;

    private Double leftPrice;
    private Double rightPrice;

    /**
     * Stay null until countStrikeBounds gets a non-empty list; resetValues does not change them.
     */
    private Double minRangePrice;
    private Double maxRangePrice;
    private boolean allPrices = true;

    private final ContextDescriptor cd;

    private boolean allSides = true;
    private boolean allExchanges = true;
    private boolean allDeliverables = true;

    private final PriceAdjustmentModel priceAdjModel;

    /**
     * The context descriptor is used only to ask each series for its days to last trading day.
     */
    public OCFilter(ContextDescriptor cd, PriceAdjustmentModel priceAdjModel) {
        this.cd = cd;
        this.priceAdjModel = priceAdjModel;
    }

    /**
     * A null or empty list keeps the previous bounds. Series with no option data are skipped, so
     * if none have any, the result is min 10000 and max 0. Example: strikes 50–120 and 80–200 give
     * min 50 and max 200.
     */
    public void countStrikeBounds(List<TemplateSeries> seriesList) {
        if (seriesList == null || seriesList.isEmpty()) {
            return;
        }
        double minStrike = 10000;
        double maxStrike = 0;
        for (TemplateSeries series : seriesList) {
            OptionSeries optionSeries = series.getOptionSeriesMonth();
            if (optionSeries != null) {
                double min = optionSeries.getMinStrike();
                if (min < minStrike)
                    minStrike = min;
                double max = optionSeries.getMaxStrike();
                if (max > maxStrike)
                    maxStrike = max;
            }
        }
        minRangePrice = minStrike;
        maxRangePrice = maxStrike;
    }

    /**
     * Removes rejected entries from the given list itself and returns that same list; null or
     * empty input yields an empty list instead.
     */
    public List<TemplateSeries> excludeByExpiration(List<TemplateSeries> data) {
        if (data == null || data.isEmpty()) {
            return Collections.emptyList();
        }
        Iterator<TemplateSeries> iterator = data.iterator();
        while (iterator.hasNext()) {
            TemplateSeries templateSeries = iterator.next();
            if (isNotExpirationAcceptable(templateSeries)) {
                iterator.remove();
            }
        }

        return data;
    }

    /**
     * A series is dropped if its expiration style is not selected or if none of its expiration
     * days falls inside the window.
     */
    private boolean isNotExpirationAcceptable(TemplateSeries templateSeries) {
        return !isAcceptableExpirationType(templateSeries.getOptionSeriesMonth()) ||
            isOutOfExpirationInterval(templateSeries, minDaysToExp, maxDaysToExp);
    }

    /**
     * When types are filtered, the series is dereferenced, so it must not be null here. A series
     * with no expiration style counts as REGULAR.
     */
    public boolean isAcceptableExpirationType(OptionSeries series) {
        if (isAllExpirationTypes()) {
            return true;
        }
        ExpirationStyle expirationStyle = series.getExpirationStyle();
        return checkQuarterlyExpirationStyle(expirationStyle)
            || checkWeeklyExpirationStyle(expirationStyle)
            || checkEomExpirationStyle(expirationStyle)
            || checkRegularExpirationStyle(expirationStyle);
    }

    /**
     * Inclusive bounds; the series stays if any one of its days fits. Example: min 7, max 30 keeps
     * a series with days [3, 10] and drops one with [3, 45]. A null or empty days list keeps the
     * series.
     */
    private boolean isOutOfExpirationInterval(TemplateSeries templateSeries, Integer min, Integer max) {
        if (isAllExpDays()) {
            return false;
        }
        List<Integer> daysToExpirationDaysList = templateSeries.getDaysToLastTradingDay(cd);
        if (daysToExpirationDaysList == null || daysToExpirationDaysList.isEmpty()) {
            return false;
        }
        for (int daysToExpiration : daysToExpirationDaysList) {
            if (((min == null) || (daysToExpiration >= min)) &&
                ((max == null) || (daysToExpiration <= max))) {
                return false;
            }
        }
        return true;
    }

    private boolean checkRegularExpirationStyle(
        ExpirationStyle expirationStyle) {
        // A null style is how a regular expiration shows up, so REGULAR matches only series whose
        // style is null.
        return expirationStyle == null &&
            selectedExpirationTypes.contains(ExpirationStyle.REGULAR);
    }

    private boolean checkEomExpirationStyle(
        ExpirationStyle expirationStyle) {
        return (expirationStyle == ExpirationStyle.EOM) &&
            selectedExpirationTypes.contains(ExpirationStyle.EOM);
    }

    private boolean checkWeeklyExpirationStyle(
        ExpirationStyle expirationStyle) {
        return selectedExpirationTypes.contains(ExpirationStyle.WEEKLYS) &&
            ((expirationStyle == ExpirationStyle.WEEKLYS));
    }

    private boolean checkQuarterlyExpirationStyle(
        ExpirationStyle expirationStyle) {
        return ((expirationStyle == ExpirationStyle.QUARTERLYS) &&
            selectedExpirationTypes.contains(ExpirationStyle.QUARTERLYS));
    }

    /**
     * Same in-place pruning contract as excludeByExpiration, using the deliverables test.
     */
    public List<TemplateSeries> excludeByDeliverables(List<TemplateSeries> data) {
        if (data == null || data.isEmpty()) {
            return Collections.emptyList();
        }
        Iterator<TemplateSeries> iterator = data.iterator();
        while (iterator.hasNext()) {
            TemplateSeries templateSeries = iterator.next();
            if (!isAcceptableDeliverables(templateSeries.getOptionSeriesMonth())) {
                iterator.remove();
            }
        }

        return data;
    }

    /**
     * With allDeliverables set, even a null series is accepted; otherwise a null series is
     * rejected before any check reads it.
     */
    public boolean isAcceptableDeliverables(OptionSeries series) {
        return isAllDeliverables()
            || series != null && (checkRegularDeliverables(series)
            || checkMiniDeliverables(series)
            || checkNonStandardDeliverables(series));
    }

    private boolean checkRegularDeliverables(OptionSeries entry) {
        return selectedDeliverables == DeliverablesItem.REGULAR &&
            entry.isStandardOption();
    }

    private boolean checkMiniDeliverables(OptionSeries entry) {
        return selectedDeliverables == DeliverablesItem.MINI &&
            entry.isMini();
    }

    /**
     * Non-standard means any series that is neither mini nor a standard option, so the three kinds
     * do not overlap.
     */
    private boolean checkNonStandardDeliverables(OptionSeries entry) {
        return selectedDeliverables == DeliverablesItem.NON_STANDARD &&
            !entry.isMini() &&
            !entry.isStandardOption();
    }

    /**
     * The expiration types are cleared before REGULAR is added, so the set ends as exactly
     * {REGULAR}; uncheckAll then disables every criterion, so the restored selections take effect
     * only once a flag is cleared.
     */
    public void resetValues() {
        clearSelectedSide();
        clearSelectedExchange();
        setLeftPrice(null);
        setRightPrice(null);
        setMinExpirationDays(null);
        setMaxExpirationDays(null);
        clearSelectedExpirationTypes();
        clearSelectedDeliverables();
        addSelectedExpirationType(ExpirationStyle.REGULAR);
        uncheckAll();
        priceAdjModel.resetValues();
    }

    public Double getMinRangePrice() {
        return minRangePrice;
    }

    public Double getMaxRangePrice() {
        return maxRangePrice;
    }

    public void setAllExpDays(boolean allExpDays) {
        this.allExpDays = allExpDays;
    }

    public Integer getMinDaysToExp() {
        return minDaysToExp;
    }

    public void setMinExpirationDays(@Nullable Integer minDaysToExp) {
        this.minDaysToExp = minDaysToExp;
    }

    public void setMaxExpirationDays(@Nullable Integer maxDaysToExp) {
        this.maxDaysToExp = maxDaysToExp;
    }

    public Integer getMaxDaysToExp() {
        return maxDaysToExp;
    }

    public boolean isAllExpDays() {
        return allExpDays;
    }

    public void setAllPrices(boolean allPrices) {
        this.allPrices = allPrices;
    }

    public Double getLeftPrice() {
        return leftPrice;
    }

    public Double getRightPrice() {
        return rightPrice;
    }

    public boolean isAllPrices() {
        return allPrices;
    }

    public void setLeftPrice(@Nullable Double min) {
        leftPrice = min;
    }

    public void setRightPrice(@Nullable Double max) {
        rightPrice = max;
    }

    public ExchangeItem getSelectedExchange() {
        return selectedExchange;
    }

    public void setSelectedExchange(ExchangeItem exchange) {
        selectedExchange = exchange;
    }

    /**
     * Compares by identity with the default exchange and reports whether the selection actually
     * changed.
     */
    public boolean clearSelectedExchange() {
        if (selectedExchange == ExchangeItem.getDefaultExchange()) {
            return false;
        } else {
            selectedExchange = ExchangeItem.getDefaultExchange();
            return true;
        }
    }

    public boolean isAllExchanges() {
        return allExchanges;
    }

    public void setAllExchanges(boolean allExchanges) {
        this.allExchanges = allExchanges;
    }

    public DeliverablesItem getSelectedDeliverables() {
        return selectedDeliverables;
    }

    public void setSelectedDeliverables(DeliverablesItem deliverables) {
        selectedDeliverables = deliverables;
    }

    /**
     * Returns true only when the selection moved back to REGULAR from another value.
     */
    public boolean clearSelectedDeliverables() {
        if (selectedDeliverables == DeliverablesItem.REGULAR) {
            return false;
        } else {
            selectedDeliverables = DeliverablesItem.REGULAR;
            return true;
        }
    }

    public boolean isAllDeliverables() {
        return allDeliverables;
    }

    public void setAllDeliverables(boolean allDeliverables) {
        this.allDeliverables = allDeliverables;
    }

    /**
     * Returns the live set, so changes made through it affect filtering directly.
     */
    public Set<ExpirationStyle> getSelectedExpirationTypes() {
        return selectedExpirationTypes;
    }

    public void addSelectedExpirationType(ExpirationStyle expirationStyle) {
        selectedExpirationTypes.add(expirationStyle);
    }

    public void removeSelectedExpirationType(ExpirationStyle expType) {
        selectedExpirationTypes.remove(expType);
    }

    public boolean isAllExpirationTypes() {
        return allExpirationTypes;
    }

    public void setAllExpirationType(boolean allExpirationTypes) {
        this.allExpirationTypes = allExpirationTypes;
    }

    public void clearSelectedExpirationTypes() {
        selectedExpirationTypes.clear();
    }

    public OptionSide getSelectedSide() {
        return selectedSide;
    }

    public void setSelectedSide(OptionSide item) {
        selectedSide = item;
    }

    public void clearSelectedSide() {
        selectedSide = OptionSide.BOTH;
    }

    public boolean isAllSides() {
        return allSides;
    }

    public void setAllSides(boolean allSides) {
        this.allSides = allSides;
    }

    public void uncheckAll() {
        setAllSides(true);
        setAllExpDays(true);
        setAllExpirationType(true);
        setAllPrices(true);
        setAllExchanges(true);
        setAllDeliverables(true);
    }

    /**
     * Returns the same model object as getPriceAdjModel, typed as the read-only values interface.
     */
    public MixedOCFilter.PriceAdjustmentValues getPriceAdjustmentValues() {
        return priceAdjModel;
    }

    public PriceAdjustmentModel getPriceAdjModel() {
        return priceAdjModel;
    }

}
