/*
 * Holds the user's filter settings for options time-and-sales records and applies them to lists of
 * records. Each category pairs an "all" flag with either a selection set or min/max bounds, and it
 * restricts only while that flag is false. filterData applies the exchange, side, condition,
 * series, strike and price checks to a copy of the list. filterQuantity applies the quantity
 * bounds on its own, so a caller wanting both must call both. The copy constructor produces a
 * snapshot whose sets and strike bounds are separate objects.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales;

import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSHistoryData;
import com.fenvetro.tos.ui.user.qsheet.OptionSide;
import com.fenvetro.tos.ui.user.util.OptionSeriesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class OTSFilter {
    /**
     * Consulted only while bothSides is false.
     */
    private OptionSide selectedSide = OptionSide.BOTH;
    /**
     * Exchange char codes, compared with each record's exchange code.
     */
    private final Set<Character> selectedExchanges = new HashSet<>();
    /**
     * TreeSet keeps selected series in their natural order, so OptionSeries instances must be
     * mutually comparable.
     */
    private final Set<OptionSeries> selectedSeries = new TreeSet<>();
    /**
     * Condition names, compared with each record's spread name.
     */
    private final Set<String> selectedConditions = new HashSet<>();
    private Strike minStrike;
    private Strike maxStrike;
    private Double minPrice;
    private Double maxPrice;
    private Integer minQuantity;
    private Integer maxQuantity;
    /**
     * All flags start true, so a new filter removes only what OptionSeriesHelper.skipOption drops.
     */
    private boolean bothSides = true;
    private boolean allSeries = true;
    private boolean allExchanges = true;
    private boolean allStrikes = true;
    private boolean allPrices = true;
    private boolean allQuantities = true;
    private boolean allConditions = true;

    public OTSFilter() {
    }

    /**
     * The three sets are filled into this object's own sets, so later add or remove calls on
     * either filter leave the other unchanged. Non-null strike bounds are rebuilt through the
     * Strike copy constructor.
     */
    public OTSFilter(OTSFilter filter) {
        this.minStrike = filter.minStrike == null ? null : new Strike(filter.minStrike);
        this.maxStrike = filter.maxStrike == null ? null : new Strike(filter.maxStrike);
        this.minPrice = filter.minPrice;
        this.maxPrice = filter.maxPrice;
        this.minQuantity = filter.minQuantity;
        this.maxQuantity = filter.maxQuantity;
        this.bothSides = filter.bothSides;
        this.allSeries = filter.allSeries;
        this.allExchanges = filter.allExchanges;
        this.allStrikes = filter.allStrikes;
        this.allPrices = filter.allPrices;
        this.allQuantities = filter.allQuantities;
        this.allConditions = filter.allConditions;
        this.selectedSide = filter.selectedSide;
        this.selectedExchanges.addAll(filter.selectedExchanges);
        this.selectedSeries.addAll(filter.selectedSeries);
        this.selectedConditions.addAll(filter.selectedConditions);
    }

    public OptionSide getSide() {
        return selectedSide;
    }

    /**
     * Returns the live set, so changes made through it alter this filter.
     */
    public Set<Character> getSelectedExchanges() {
        return selectedExchanges;
    }

    public Set<OptionSeries> getSelectedSeries() {
        return selectedSeries;
    }

    public Set<String> getSelectedConditions() {
        return selectedConditions;
    }

    public void addSelectedExchange(Character charCode) {
        selectedExchanges.add(charCode);
    }

    public void addSelectedCondition(String condition) {
        selectedConditions.add(condition);
    }

    public void removeSelectedExchange(Character charCode) {
        selectedExchanges.remove(charCode);
    }

    public void removeSelectedCondition(String condition) {
        selectedConditions.remove(condition);
    }

    public void addSelectedSeries(OptionSeries seriesMonth) {
        selectedSeries.add(seriesMonth);
    }

    public void removeSelectedSeries(OptionSeries seriesMonth) {
        selectedSeries.remove(seriesMonth);
    }

    public Strike getMinStrike() {
        return minStrike;
    }

    public void setSide(OptionSide side) {
        selectedSide = side;
    }

    public void setMinStrike(Strike minStrike) {
        this.minStrike = minStrike;
    }

    public Strike getMaxStrike() {
        return maxStrike;
    }

    public void setMaxStrike(Strike maxStrike) {
        this.maxStrike = maxStrike;
    }

    public boolean isAllSeries() {
        return allSeries;
    }

    public void setAllSeries(boolean allSeries) {
        this.allSeries = allSeries;
    }

    public boolean isBothSides() {
        return bothSides;
    }

    public void setBothSides(boolean bothSides) {
        this.bothSides = bothSides;
    }

    public boolean isAllExchanges() {
        return allExchanges;
    }

    public boolean isAllConditions() {
        return allConditions;
    }

    public void setAllConditions(boolean allConditions) {
        this.allConditions = allConditions;
    }

    public void setAllExchanges(boolean allExchanges) {
        this.allExchanges = allExchanges;
    }

    public boolean isAllStrikes() {
        return allStrikes;
    }

    public void setAllStrikes(boolean allStrikes) {
        this.allStrikes = allStrikes;
    }

    public Double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Double minPrice) {
        this.minPrice = minPrice;
    }

    public Double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(Double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public Integer getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(Integer minQuantity) {
        this.minQuantity = minQuantity;
    }

    public Integer getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(Integer maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public boolean isAllPrices() {
        return allPrices;
    }

    public void setAllPrices(boolean allPrices) {
        this.allPrices = allPrices;
    }

    public boolean isAllQuantities() {
        return allQuantities;
    }

    public void setAllQuantities(boolean allQuantities) {
        this.allQuantities = allQuantities;
    }

    /**
     * Null or empty input gives an empty list. If the exchange or series filter is active with an
     * empty selection, nothing can pass and an empty list is returned at once. Otherwise the
     * records are copied into a LinkedList, so the caller's list is untouched and iterator removal
     * is cheap. Each record is then dropped at the first check it fails. Quantity is not checked
     * here.
     */
    public List<OptionsTSHistoryData> filterData(ContextDescriptor cd, List<OptionsTSHistoryData> data) {
        if (data == null || data.isEmpty()) {
            return Collections.emptyList();
        }

        boolean filterExchanges = !allExchanges;
        if (filterExchanges && selectedExchanges.isEmpty()) {
            return Collections.emptyList();
        }

        boolean filterSeries = !allSeries;
        if (filterSeries && selectedSeries.isEmpty()) {
            return Collections.emptyList();
        }

        // A strike filter with both bounds null is treated as off.
        boolean filterStrikes = !allStrikes && (minStrike != null || maxStrike != null);

        boolean filterConditions = !allConditions;

        data = new LinkedList<>(data);
        for (Iterator<OptionsTSHistoryData> iterator = data.iterator(); iterator.hasNext();) {
            OptionsTSHistoryData entry = iterator.next();
            if (filterExchanges && !selectedExchanges.contains(entry.getExch())) {
                iterator.remove();
                continue;
            }
            // When a single side is chosen, records without an instrument are dropped. So is any
            // record whose option-type code differs from the side's code.
            if (!isBothSides() && (entry.getInstrument() == null ||
                (entry.getInstrument().getOptionType().charCode() != getSide().getOptionSideCode()))) {
                iterator.remove();
                continue;
            }
            // An active condition filter with an empty selection keeps only non-spread records.
            // With a selection, a record's spread name must be one of the selected names.
            if (filterConditions) {
                if (selectedConditions.isEmpty()) {
                    if (entry.isSpread()) {
                        iterator.remove();
                        continue;
                    }
                } else if (!selectedConditions.contains(entry.getSpreadName())) {
                    iterator.remove();
                    continue;
                }
            }
            // Runs regardless of any flag, so context-skipped options never pass.
            if (OptionSeriesHelper.skipOption(cd, entry.getInstrument())) {
                iterator.remove();
                continue;
            }
            if (filterSeries) {
                if (entry.getInstrument() == null) {
                    iterator.remove();
                    continue;
                }
                boolean inSeries = false;
                // The record is kept when any selected series relates to its instrument.
                for (OptionSeries seriesMonth : selectedSeries) {
                    if (seriesMonth.relatesTo(entry.getInstrument())) {
                        inSeries = true;
                        break;
                    }
                }
                if (!inSeries) {
                    iterator.remove();
                    continue;
                }
            }
            if (filterStrikes) {
                if (entry.getInstrument() == null) {
                    iterator.remove();
                    continue;
                }
                // Both bounds are inclusive: with min 50 and max 60, a strike of 50 or 60 is kept
                // and 60.5 is dropped. A null bound leaves that side open.
                if ((minStrike != null && entry.getInstrument().getStrike() < minStrike.doubleValue()) ||
                        (maxStrike != null && entry.getInstrument().getStrike() > maxStrike.doubleValue())) {
                    iterator.remove();
                    continue;
                }
            }
            // Inclusive bounds again. With allPrices false and both bounds null, no record is
            // removed here.
            if (!allPrices && (
                    (minPrice != null && entry.getPrice() < minPrice) ||
                    (maxPrice != null && entry.getPrice() > maxPrice))) {
                iterator.remove();
            }
        }
        return data;
    }

    /**
     * When allQuantities is true, the same list object is returned without a copy. Otherwise an
     * ArrayList copy is filtered with inclusive bounds: min 10 and no max keeps qty 10 and drops
     * qty 9.
     */
    public List<OptionsTSHistoryData> filterQuantity(List<OptionsTSHistoryData> data) {
        if (data == null || data.isEmpty()) {
            return Collections.emptyList();
        }
        if (allQuantities) {
            return data;
        }
        data = new ArrayList<>(data);
        for (Iterator<OptionsTSHistoryData> iterator = data.iterator(); iterator.hasNext();) {
            OptionsTSHistoryData entry = iterator.next();
            if ((minQuantity != null && entry.getQty() < minQuantity) ||
                    (maxQuantity != null && entry.getQty() > maxQuantity)) {
                iterator.remove();
            }
        }
        return data;
    }

    /**
     * Returns prices to the unrestricted state by clearing both bounds and setting the flag.
     * resetStrikes does the same for strikes.
     */
    public void resetPrices() {
        minPrice = null;
        maxPrice = null;
        allPrices = true;
    }

    public void resetStrikes() {
        minStrike = null;
        maxStrike = null;
        allStrikes = true;
    }

    /**
     * Only empties the selection; the all-flag is left as it is. For exchanges and series, a false
     * flag with an empty set makes filterData return nothing.
     */
    public void clearSelectedExchanges(){
        selectedExchanges.clear();
    }

    public void clearSelectedConditions(){
        selectedConditions.clear();
    }

    public void clearSelectedSeries(){
        selectedSeries.clear();
    }
}
