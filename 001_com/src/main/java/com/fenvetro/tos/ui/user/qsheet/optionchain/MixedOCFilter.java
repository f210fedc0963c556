package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAdjustmentMode;
import com.fenvetro.tos.ui.user.qsheet.ExchangeItem;
import com.fenvetro.tos.ui.user.qsheet.OptionSide;
import com.fenvetro.tos.ui.user.util.TemplateSeries;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Contains two set(Futures, NonFutures) of {@link OCFilter} for each {@link FilterType}.
 * The filters are created in the constructor and are not replaced afterwards.
 * Delegates all method to current selected filter.
 * Updates the selected filter on {@link #setCurrentFilterType(String)} method
 * Updates set of filters on {@link #reset()} method
 * Adds listeners to filters on {@link #addListener(PriceAdjustmentModel.Listener)} method.
 */
public class MixedOCFilter {

    /**
     * Declared here but not read by either filter type.
     */
    public static final int FUTURES_OPTIONS_COUNT = 4;
    public static final int NON_FUTURES_OPTIONS_COUNT = 6;

    /**
     * Symbol categories that each keep a separate set of option chain filter settings.
     */
    public enum FilterType {
        FUTURES, NON_FUTURES;
    }

    /**
     * Until setCurrentFilterType is first called, every delegating method acts on the non-futures
     * filter.
     */
    private FilterType currentFilterType = FilterType.NON_FUTURES;

    /**
     * Filled with every FilterType in the constructor and never modified afterwards, so a lookup
     * with a non-null type always finds a filter.
     */
    private final Map<FilterType, OCFilter> map = new EnumMap<>(FilterType.class);

    /**
     * Both filters share the context descriptor but not state.
     */
    public MixedOCFilter(ContextDescriptor cd) {
        for(FilterType type : FilterType.values()) {
            // Each filter gets its own adjustment model, so a price adjustment made for futures
            // does not carry over to non-futures.
            PriceAdjustmentModel model = new PriceAdjustmentModel();
            map.put(type, new OCFilter(cd, model));
        }
    }

    /**
     * @return {@link OCFilter} for the given filter type
     */
    public OCFilter getFilter(FilterType futuresFilter) {
        // A null type returns null, because EnumMap.get does not throw on a null key.
        return map.get(futuresFilter);
    }

    /**
     * Switches to the filter type matching the symbol.
     * @return true if the filter type differs from the current one
     */
    public boolean setCurrentFilterType(String symbol) {
        // Both futures and futures option symbols select the FUTURES filter; every other symbol
        // selects NON_FUTURES.
        FilterType typeForNewSymbol = isFuturesSymbol(symbol) ? FilterType.FUTURES : FilterType.NON_FUTURES;
        // Switching only changes which filter is delegated to. Neither filter is reset, so each
        // one keeps the values last set while it was current.
        if(!typeForNewSymbol.equals(getCurrentFilterType())) {
            currentFilterType = typeForNewSymbol;
            // The true result tells the caller that the visible filter settings may now be
            // different.
            return true;
        }
        return false;
    }

    /**
     * @return current enabled {@link FilterType}
     */
    public FilterType getCurrentFilterType() {
        return currentFilterType;
    }

    /**
     * @return true if a symbol is classified as futures or futures option one
     */
    private static boolean isFuturesSymbol(String symbol) {
        return SymbolUtil.isFuturesSymbol(symbol) || SymbolUtil.isFuturesOptionSymbol(symbol);
    }

    /**
     * Reset every filter
     */
    public void reset() {
        // Resets both filters, unlike resetValues(), which resets only the current one.
        for(OCFilter filter : map.values()) {
            filter.resetValues();
        }
    }

    /**
     * Adds listener to every filter
     */
    public void addListener(PriceAdjustmentModel.Listener listener) {
        // Registered on both models so the listener still receives events after the current filter
        // type changes. A second call registers the listener on each model again.
        for(OCFilter filter : map.values()) {
            filter.getPriceAdjModel().addListener(listener);
        }
    }

    /**
     * @return {@link PriceAdjustmentModel} of the current filter
     */
    public PriceAdjustmentModel getCurrentPriceAdjModel() {
        // Returns the same object as getPriceAdjModel().
        return map.get(currentFilterType).getPriceAdjModel();
    }

    /**
     * @return current enabled {@link OCFilter}
     */
    private OCFilter getCurrentFilter() {
        // Never null, because currentFilterType is never null and the map holds every type.
        return getFilter(currentFilterType);
    }

    /**
     * Delegates result of {@link OCFilter#excludeByExpiration(List)}
     */
    public List<TemplateSeries> excludeByExpiration(List<TemplateSeries> data) {
        // The current filter removes entries from the given list itself. The list must support
        // removal.
        return getCurrentFilter().excludeByExpiration(data);
    }

    /**
     * Delegates result of {@link OCFilter#isAcceptableExpirationType(OptionSeries)}
     */
    public boolean isAcceptableExpirationType(OptionSeries series) {
        return getCurrentFilter().isAcceptableExpirationType(series);
    }

    /**
     * Delegates result of {@link OCFilter#excludeByDeliverables(List)}
     */
    public List<TemplateSeries> excludeByDeliverables(List<TemplateSeries> data) {
        return getCurrentFilter().excludeByDeliverables(data);
    }

    /**
     * Delegates result of {@link OCFilter#resetValues()}
     */
    public void resetValues() {
        getCurrentFilter().resetValues();
    }

    /**
     * Delegates result of {@link OCFilter#countStrikeBounds(List)}
     */
    public void countStrikeBounds(List<TemplateSeries> data) {
        getCurrentFilter().countStrikeBounds(data);
    }

    /**
     * Delegates result of {@link OCFilter#getMinRangePrice()}
     */
    public Double getMinRangePrice() {
        return getCurrentFilter().getMinRangePrice();
    }

    /**
     * Delegates result of {@link OCFilter#getMaxRangePrice()}
     */
    public Double getMaxRangePrice() {
        return getCurrentFilter().getMaxRangePrice();
    }

    /**
     * Delegates result of {@link OCFilter#setAllExpDays(boolean allExpDays)}
     */
    public void setAllExpDays(boolean allExpDays) {
        // This and every setter below change only the current filter. A value set before a type
        // switch stays with the other filter.
        getCurrentFilter().setAllExpDays(allExpDays);
    }

    /**
     * Delegates result of {@link OCFilter#getMinDaysToExp()}
     */
    public Integer getMinDaysToExp() {
        return getCurrentFilter().getMinDaysToExp();
    }

    /**
     * Delegates result of {@link OCFilter#setMinExpirationDays(Integer)}
     */
    public void setMinExpirationDays(Integer minDaysToExp) {
        getCurrentFilter().setMinExpirationDays(minDaysToExp);
    }

    /**
     * Delegates result of {@link OCFilter#setMaxExpirationDays(Integer)}
     */
    public void setMaxExpirationDays(Integer maxDaysToExp) {
        getCurrentFilter().setMaxExpirationDays(maxDaysToExp);
    }

    /**
     * Delegates result of {@link OCFilter#getMaxDaysToExp()}
     */
    public Integer getMaxDaysToExp() {
        return getCurrentFilter().getMaxDaysToExp();
    }

    /**
     * Delegates result of {@link OCFilter#isAllExpDays()}
     */
    public boolean isAllExpDays() {
        return getCurrentFilter().isAllExpDays();
    }

    /**
     * Delegates result of {@link OCFilter#setAllPrices(boolean)}
     */
    public void setAllPrices(boolean allPrices) {
        getCurrentFilter().setAllPrices(allPrices);
    }

    /**
     * Delegates result of {@link OCFilter#getLeftPrice()}
     */
    public Double getLeftPrice() {
        return getCurrentFilter().getLeftPrice();
    }

    /**
     * Delegates result of {@link OCFilter#getRightPrice()}
     */
    public Double getRightPrice() {
        return getCurrentFilter().getRightPrice();
    }

    /**
     * Delegates result of {@link OCFilter#isAllPrices()}
     */
    public boolean isAllPrices() {
        return getCurrentFilter().isAllPrices();
    }

    /**
     * Delegates result of {@link OCFilter#setLeftPrice(Double)}
     */
    public void setLeftPrice(@Nullable Double min) {
        getCurrentFilter().setLeftPrice(min);
    }

    /**
     * Delegates result of {@link OCFilter#setRightPrice(Double)}
     */
    public void setRightPrice(@Nullable Double max) {
        getCurrentFilter().setRightPrice(max);
    }

    /**
     * Delegates result of {@link OCFilter#getSelectedExchange()}
     */
    public ExchangeItem getSelectedExchange() {
        return getCurrentFilter().getSelectedExchange();
    }

    /**
     * Delegates result of {@link OCFilter#setSelectedExchange(ExchangeItem)}
     */
    public void setSelectedExchange(ExchangeItem exchange) {
        getCurrentFilter().setSelectedExchange(exchange);
    }

    /**
     * Delegates result of {@link OCFilter#clearSelectedExchange()}
     */
    public boolean clearSelectedExchange() {
        // Returns true only if the current filter's exchange actually changed.
        return getCurrentFilter().clearSelectedExchange();
    }

    /**
     * Delegates result of {@link OCFilter#isAllExchanges()}
     */
    public boolean isAllExchanges() {
        return getCurrentFilter().isAllExchanges();
    }

    /**
     * Delegates result of {@link OCFilter#setAllExchanges(boolean)}
     */
    public void setAllExchanges(boolean allExchanges) {
        getCurrentFilter().setAllExchanges(allExchanges);
    }

    /**
     * Delegates result of {@link OCFilter#getSelectedDeliverables()}
     */
    public DeliverablesItem getSelectedDeliverables() {
        return getCurrentFilter().getSelectedDeliverables();
    }

    /**
     * Delegates result of {@link OCFilter#setSelectedDeliverables(DeliverablesItem)}
     */
    public void setSelectedDeliverables(DeliverablesItem deliverables) {
        getCurrentFilter().setSelectedDeliverables(deliverables);
    }

    /**
     * Delegates result of {@link OCFilter#isAllDeliverables()}
     */
    public boolean isAllDeliverables() {
        return getCurrentFilter().isAllDeliverables();
    }

    /**
     * Delegates result of {@link OCFilter#setAllDeliverables(boolean)}
     */
    public void setAllDeliverables(boolean allDeliverabless) {
        getCurrentFilter().setAllDeliverables(allDeliverabless);
    }

    /**
     * Delegates result of {@link OCFilter#getSelectedExpirationTypes()}
     */
    public Set<ExpirationStyle> getSelectedExpirationTypes() {
        return getCurrentFilter().getSelectedExpirationTypes();
    }

    /**
     * Delegates result of {@link OCFilter#addSelectedExpirationType(ExpirationStyle)}
     */
    public void addSelectedExpirationType(ExpirationStyle expirationStyle) {
        getCurrentFilter().addSelectedExpirationType(expirationStyle);
    }

    /**
     * Delegates result of {@link OCFilter#removeSelectedExpirationType(ExpirationStyle)}
     */
    public void removeSelectedExpirationType(ExpirationStyle expirationStyle) {
        getCurrentFilter().removeSelectedExpirationType(expirationStyle);
    }

    /**
     * Delegates result of {@link OCFilter#isAllExpirationTypes()}
     */
    public boolean isAllExpirationTypes() {
        return getCurrentFilter().isAllExpirationTypes();
    }

    /**
     * Delegates result of {@link OCFilter#setAllExpirationType(boolean)}
     */
    public void setAllExpirationType(boolean allExpirationTypes) {
        getCurrentFilter().setAllExpirationType(allExpirationTypes);
    }

    /**
     * Delegates result of {@link OCFilter#clearSelectedExpirationTypes()}
     */
    public void clearSelectedExpirationTypes() {
        getCurrentFilter().clearSelectedExpirationTypes();
    }

    /**
     * Delegates result of {@link OCFilter#getSelectedSide()}
     */
    public OptionSide getSelectedSide() {
        return getCurrentFilter().getSelectedSide();
    }

    /**
     * Delegates result of {@link OCFilter#setSelectedSide(OptionSide)}
     */
    public void setSelectedSide(OptionSide item) {
        getCurrentFilter().setSelectedSide(item);
    }

    /**
     * Delegates result of {@link OCFilter#isAllSides()}
     */
    public boolean isAllSides() {
        return getCurrentFilter().isAllSides();
    }

    /**
     * Delegates result of {@link OCFilter#setAllSides(boolean)}
     */
    public void setAllSides(boolean allSides) {
        getCurrentFilter().setAllSides(allSides);
    }

    /**
     * Delegates result of {@link OCFilter#uncheckAll()}
     */
    public void uncheckAll() {
        getCurrentFilter().uncheckAll();
    }

    /**
     * Delegates result of {@link OCFilter#getPriceAdjustmentValues()}
     */
    public MixedOCFilter.PriceAdjustmentValues getPriceAdjustmentValues() {
        // The current filter returns its adjustment model as this read-only view.
        return getCurrentFilter().getPriceAdjustmentValues();
    }

    /**
     * Delegates result of {@link OCFilter#getPriceAdjModel()}
     */
    public PriceAdjustmentModel getPriceAdjModel() {
        return getCurrentFilter().getPriceAdjModel();
    }

    /**
     * Read-only view of price adjustment settings. PriceAdjustmentModel is returned as this type,
     * so it must implement it.
     */
    public interface PriceAdjustmentValues {

        FullQuoteAdjustmentMode getAdjustmentMode();

        double getRootAdjustment();

        double getVolatilityAdjustment();

        int getAdjustmentDayId();

    }

}
