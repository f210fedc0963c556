/*
 * Holds the editable state of a scanner watch list and converts it to and from a formula string.
 * That state is the watch sections, the excluded watch lists, three filter groups joined as ALL,
 * NONE and ANY, the spread, the sort, the limit and the stock/option visibility flags. A model is
 * built by a createModel factory from a ModelData preset, and the setters check their input
 * against that preset's section count, allowed filter and sort fields and spreads. The constructor
 * sizes the section list and calls reset to load the preset defaults, and applyFormula then
 * replaces that state with what parseFormula returns. toFormula and toHistogramFormula walk the
 * groups in a fixed order and pass the resulting FormulaModel to buildFormula.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.qdext.scanner.Histogram;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.formula.AnyProcessorStorable;
import com.fenvetro.tos.qdext.scanner.formula.Expression;
import com.fenvetro.tos.qdext.scanner.formula.FilterProcessor;
import com.fenvetro.tos.qdext.scanner.formula.FormulaModel;
import com.fenvetro.tos.qdext.scanner.formula.FormulaParser;
import com.fenvetro.tos.qdext.scanner.formula.LimitProcessor;
import com.fenvetro.tos.qdext.scanner.formula.NoneProcessor;
import com.fenvetro.tos.qdext.scanner.formula.PatternFilterProcessorStorable;
import com.fenvetro.tos.qdext.scanner.formula.ScanElementProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField.QUOTE;
import com.fenvetro.tos.qdext.scanner.formula.ShowProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ShowProcessor.FilterMode;
import com.fenvetro.tos.qdext.scanner.formula.SortProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ThinkScriptFilterProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ThinkScriptSortProcessor;
import com.fenvetro.tos.qdext.scanner.formula.TosFormulaParser;
import com.fenvetro.tos.qdext.scanner.formula.WatchSectionContainer;
import com.fenvetro.tos.scanner.ScannerConditionGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.fenvetro.tos.qdext.scanner.formula.FormulaParser.buildFormula;
import static com.fenvetro.tos.qdext.scanner.formula.TosFormulaParser.parseFormula;

/**
 * Mutable and unsynchronized; every public setter validates its whole input before changing any
 * field, so a rejected call leaves the previous value in place.
 */
public final class WatchListModel implements Serializable {
    private static final long serialVersionUID = 5027263464010751156L;

    /**
     * Shared placeholder histogram that reset stores under the name of each default panel field,
     * so every default filter has a histogram entry before real data arrives through
     * addHistograms.
     */
    public static final Histogram EMPTY_HISTOGRAM = Histogram.createEmptyHistogram(new Expression(""), 1.0);

    /**
     * Smallest limit accepted by isLimitProcessorLegal; a limit of 0 or below is rejected.
     */
    private static final int MINIMUM_VALID_LIMIT = 1;
    /**
     * Preset this model was built from; it fixes the type, section count, allowed fields, spreads
     * and limits for the model's whole life.
     */
    private final ModelData modelData;
    /**
     * Its length is set once in the constructor to the preset's section count; reset overwrites
     * the slots in place, while setWatchSections may shrink the list to fewer entries.
     */
    private final List<WatchSectionContainer> watchSections = new ArrayList<>();
    private final List<WatchSectionContainer> excludedWatchlists = new ArrayList<>();
    private final ScannerConditionGroup allGroup = new ScannerConditionGroup();
    private final ScannerConditionGroup noneGroup = new ScannerConditionGroup();
    private final ScannerConditionGroup anyGroup = new ScannerConditionGroup();
    /**
     * Keyed by an Expression made from a field name; reset and addHistograms only add or overwrite
     * entries and never remove any.
     */
    private final Map<Expression, Histogram> histograms = new HashMap<>();

    private String spread;
    private SortProcessor sortProcessor;
    private LimitProcessor limitProcessor;
    private boolean showStocks;
    private boolean showOptions;

    /**
     * nCopies first gives the list its preset length, because reset fills existing slots with
     * Collections.fill, which cannot grow a list; without it the list would stay empty.
     */
    private WatchListModel(ModelData modelData) {
        this.modelData = modelData;
        watchSections.addAll(Collections.nCopies(modelData.getWatchSectionCount(),
            WatchSectionContainer.createSymbolListSection(Collections.emptyList())));
        reset();
    }

    /**
     * Maps the two visibility flags to a filter mode: both true gives STOCKS_AND_OPTIONS, and only
     * one true gives STOCKS or OPTIONS. With both false it throws IllegalArgumentException, so
     * toFormula on a hacker model with both flags cleared fails here.
     */
    public static FilterMode getMode(boolean showStocks, boolean showOptions) {
        final FilterMode mode;
        if (showStocks && showOptions) {
            mode = FilterMode.STOCKS_AND_OPTIONS;
        } else if (showStocks) {
            mode = FilterMode.STOCKS;
        } else if (showOptions) {
            mode = FilterMode.OPTIONS;
        } else {
            throw new IllegalArgumentException();
        }
        return mode;
    }

    /**
     * Treats any ThinkScript filter, in any of the three groups, whose getFormulaAndAP result is
     * null as an error; it stops at the first such filter, and with no ThinkScript filters the
     * result is false.
     */
    public boolean hasThinkScriptErrors() {
        for (ThinkScriptFilterProcessor processor : getAllThinkScriptFilters()) {
            if (processor.getFormulaAndAP() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decided by the current number of watch sections, not by the preset, so a hacker model whose
     * sections were cut to one by setWatchSections or applyFormula no longer counts and stops
     * emitting a ShowProcessor.
     */
    public boolean isStockOrOptionHacker() {
        return getWatchSections().size() > 1;
    }

    public boolean hasFilters() {
        return !allGroup.isEmpty() || !noneGroup.isEmpty() || !anyGroup.isEmpty();
    }

    /**
     * Checks a single group; any LogicType constant other than ALL, NONE or ANY reports no
     * filters.
     */
    public boolean hasFilters(ScannerConditionGroup.LogicType logicType) {
        switch (logicType) {
            case ALL:
                return !allGroup.isEmpty();
            case NONE:
                return !noneGroup.isEmpty();
            case ANY:
                return !anyGroup.isEmpty();
            default:
                return false;
        }
    }

    public WatchList.Type getWatchListType() {
        return modelData.getType();
    }

    public int getMaxFilterCount() {
        return modelData.getMaxFilterCount();
    }

    /**
     * Restores the preset defaults; histograms are not cleared, and for a SIMPLE model the sort
     * and limit processors keep whatever values they had before.
     */
    public void reset() {
        spread = modelData.getSpread();
        // Each slot gets the same reference-section instance built for id 0.
        Collections.fill(watchSections, WatchSectionContainer.createWatchListReferenceSection(0));
        excludedWatchlists.clear();
        allGroup.reset();
        noneGroup.reset();
        anyGroup.reset();
        showOptions = false;
        showStocks = false;
        // Sets the visibility flags from the default fields. Example: STOCK_HACKER's defaults
        // NET_CHANGE, VOLUME and PERCENT_CHANGE are not in OPTION_FIELDS, so showStocks becomes
        // true and showOptions stays false. OPTION_HACKER's DELTA and DAYS_TO_EXP are both option
        // fields, which gives the reverse.
        for (ScannerField defaultScanField : modelData.getDefaultPanelConfiguration()) {
            showOptions |= OPTION_FIELDS.contains(defaultScanField);
            showStocks |= !OPTION_FIELDS.contains(defaultScanField);
            // Adds an unbounded range filter for each default field, so it matches every value
            // until the user narrows it.
            allGroup.addFilterProcessor(new FilterProcessor(defaultScanField, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
            addHistogram(new Expression(defaultScanField.name()), EMPTY_HISTOGRAM);
        }
        // Only non-SIMPLE presets carry a sort field and a limit; SIMPLE has a null sort field and
        // a limit of -1.
        if (getWatchListType() != WatchList.Type.SIMPLE) {
            sortProcessor = new SortProcessor(modelData.getSortScanField(), modelData.isAscendingOrder());
            limitProcessor = new LimitProcessor(modelData.getLimit());
        }
    }

    /**
     * Adds the same unbounded default filters as reset, but only when all three groups are empty;
     * unlike reset, it adds no histograms and leaves the flags and sections alone.
     */
    public void initFilters() {
        if (!hasFilters()) {
            for (ScannerField defaultScanField : modelData.getDefaultPanelConfiguration()) {
                allGroup.addFilterProcessor(new FilterProcessor(defaultScanField, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
            }
        }
    }

    public List<String> getSupportedSpreads() {
        return modelData.getSpreads();
    }

    public String getSpread() {
        return spread;
    }

    /**
     * Only names in the preset's spread list are accepted; every preset except COMPLEX_SPREAD has
     * an empty list, so on those models any value, null included, throws.
     */
    public void setSpread(String spread) {
        if (!modelData.getSpreads().contains(spread))
            throw new IllegalArgumentException("spread = " + spread);
        this.spread = spread;
    }

    /**
     * Returns the list of watchlists which are excluded.
     *
     * @return the list of watchlists
     */
    public List<WatchSectionContainer> getExcludedWatchlists() {
        // Returns a read-only snapshot; later changes to the model do not show in it.
        return Collections.unmodifiableList(new ArrayList<>(excludedWatchlists));
    }

    /**
     * Each entry must pass isWatchSectionValid; the list is only replaced after every entry
     * passes, so one bad entry leaves the old list untouched.
     */
    public void setExcludedWatchlists(List<WatchSectionContainer> excludedWatchlists) {
        if (excludedWatchlists == null)
            throw new NullPointerException("excludedWatchlists");
        for (WatchSectionContainer section : excludedWatchlists) {
            if (!isWatchSectionValid(section))
                throw new IllegalArgumentException("invalid = " + section);
        }
        this.excludedWatchlists.clear();
        this.excludedWatchlists.addAll(excludedWatchlists);
    }

    public List<WatchSectionContainer> getWatchSections() {
        return Collections.unmodifiableList(new ArrayList<>(watchSections));
    }

    /**
     * For a SIMPLE model a valid section has no watch-list ids, so it may carry only symbols; for
     * every other type it must have no symbols, so it may only reference watch lists.
     */
    private boolean isWatchSectionValid(WatchSectionContainer section) {
        return (getWatchListType() == WatchList.Type.SIMPLE ? section.getWatchListIds() : section.getSymbols()).isEmpty();
    }

    /**
     * Accepts at most the preset's section count and fewer, including none; validation runs over
     * the whole list before the stored list is cleared.
     */
    public void setWatchSections(List<WatchSectionContainer> watchSections) {
        if (watchSections == null)
            throw new NullPointerException("watchSections");
        if (watchSections.size() > modelData.getWatchSectionCount())
            throw new IllegalArgumentException("watchSections.size() = " + watchSections.size());
        for (WatchSectionContainer section : watchSections) {
            if (!isWatchSectionValid(section))
                throw new IllegalArgumentException("invalid = " + section);
        }
        this.watchSections.clear();
        this.watchSections.addAll(watchSections);
    }

    public Map<Expression, Histogram> getHistograms() {
        return Collections.unmodifiableMap(new HashMap<>(histograms));
    }

    /**
     * Entries whose key is already present are replaced by the new histogram.
     */
    public void addHistograms(Map<Expression, Histogram> histograms) {
        this.histograms.putAll(histograms);
    }

    private void addHistogram(Expression name, Histogram histogram) {
        histograms.put(name, histogram);
    }

    /**
     * NONE and ANY select their groups; any other value, null included, falls through to the ALL
     * group.
     */
    public List<FilterProcessor> getFilterProcessors(ScannerConditionGroup.LogicType logicType) {
        if (logicType == ScannerConditionGroup.LogicType.NONE)
            return noneGroup.getFilterProcessors();
        if (logicType == ScannerConditionGroup.LogicType.ANY)
            return anyGroup.getFilterProcessors();
        return allGroup.getFilterProcessors();
    }

    /**
     * Concatenates the groups in the order ALL, NONE, ANY into one read-only list.
     */
    public List<FilterProcessor> getAllFilterProcessors() {
        return Collections.unmodifiableList(
            Stream.concat(Stream.concat(allGroup.getFilterProcessors().stream(),
            noneGroup.getFilterProcessors().stream()), anyGroup.getFilterProcessors().stream())
            .collect(Collectors.toList()));
    }

    /**
     * Each filter's field must be in the preset's primary or secondary filter list. Example: on
     * OPTION_HACKER a DELTA filter passes through the secondary list, while on COMPLEX_SPREAD,
     * whose secondary list is empty, only SPREAD_FIELDS pass. A null logicType stores into the ALL
     * group.
     */
    public void setFilterProcessors(List<FilterProcessor> filterProcessors, ScannerConditionGroup.LogicType logicType) {
        if (filterProcessors == null)
            throw new NullPointerException("filterProcessors");
        for (FilterProcessor filterProcessor : filterProcessors) {
            ScannerField field = filterProcessor.getValue().getScannerField();
            if (!modelData.getSupportedFilterFields().contains(field) && !modelData.getSecondarySupportedFilters().contains(field)) {
                throw new IllegalArgumentException("not supported: " + filterProcessor);
            }
        }
        if (logicType == ScannerConditionGroup.LogicType.NONE)
            noneGroup.setFilterProcessors(filterProcessors);
        else if (logicType == ScannerConditionGroup.LogicType.ANY)
            anyGroup.setFilterProcessors(filterProcessors);
        else
            allGroup.setFilterProcessors(filterProcessors);
    }

    public List<ScannerField> getSupportedFilterFields() {
        return modelData.getSupportedFilterFields();
    }
    
    public List<ScannerField> getSupportedSortFields() {
        return modelData.getSortScanFields();
    }

    /**
     * SIMPLE models have no sort, so asking for one throws instead of returning the unset field.
     */
    public SortProcessor getSortProcessor() {
        if (getWatchListType() == WatchList.Type.SIMPLE)
            throw new UnsupportedOperationException();
        return sortProcessor;
    }

    /**
     * A ThinkScript sort skips the field check because it sorts by a script rather than a preset
     * field; every other sort must use a field from the preset's sort list. A null argument fails
     * with NullPointerException at getScannerField.
     */
    public void setSortProcessor(SortProcessor sortProcessor) {
        if (!(sortProcessor instanceof ThinkScriptSortProcessor)) {
            final ScannerField sortScanField = sortProcessor.getScannerField();
            if (!getSupportedSortFields().contains(sortScanField))
                throw new IllegalArgumentException("sortProcessor = " + sortProcessor);
        }
        this.sortProcessor = sortProcessor;
    }

    public boolean isShowStocks() {
        return showStocks;
    }

    /**
     * Not validated here; clearing both flags is allowed but makes getMode throw when a hacker
     * model builds its formula.
     */
    public void setShowStocks(boolean showStocks) {
        this.showStocks = showStocks;
    }

    public boolean isShowOptions() {
        return showOptions;
    }

    public void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
    }

    /**
     * Gathers the ThinkScript filters of the groups in the order ALL, NONE, ANY;
     * hasThinkScriptErrors scans this list.
     */
    public List<ThinkScriptFilterProcessor> getAllThinkScriptFilters() {
        return Collections.unmodifiableList(
            Stream.concat(Stream.concat(allGroup.getThinkScriptFilters().stream(),
            noneGroup.getThinkScriptFilters().stream()), anyGroup.getThinkScriptFilters().stream())
            .collect(Collectors.toList()));
    }

    public List<ThinkScriptFilterProcessor> getThinkScriptFilters(ScannerConditionGroup.LogicType logicType) {
        if (logicType == ScannerConditionGroup.LogicType.NONE)
            return noneGroup.getThinkScriptFilters();
        if (logicType == ScannerConditionGroup.LogicType.ANY)
            return anyGroup.getThinkScriptFilters();
        return allGroup.getThinkScriptFilters();
    }

    /**
     * Unlike setFilterProcessors, the list is stored without any field check; a null logicType
     * stores into the ALL group.
     */
    public void setThinkScriptFilters(List<ThinkScriptFilterProcessor> thinkScriptFilters, ScannerConditionGroup.LogicType logicType) {
        if (logicType == ScannerConditionGroup.LogicType.NONE)
            noneGroup.setThinkScriptFilters(thinkScriptFilters);
        else if (logicType == ScannerConditionGroup.LogicType.ANY)
            anyGroup.setThinkScriptFilters(thinkScriptFilters);
        else
            allGroup.setThinkScriptFilters(thinkScriptFilters);
    }

    public List<PatternFilterProcessorStorable> getAllPatternFilters() {
        return Collections.unmodifiableList(
            Stream.concat(Stream.concat(allGroup.getPatternFilters().stream(),
            noneGroup.getPatternFilters().stream()), anyGroup.getPatternFilters().stream())
            .collect(Collectors.toList()));
    }

    public List<PatternFilterProcessorStorable> getPatternFilters(ScannerConditionGroup.LogicType logicType) {
        if (logicType == ScannerConditionGroup.LogicType.NONE)
            return noneGroup.getPatternFilters();
        if (logicType == ScannerConditionGroup.LogicType.ANY)
            return anyGroup.getPatternFilters();
        return allGroup.getPatternFilters();
    }

    /**
     * Stored without validation; a null logicType stores into the ALL group.
     */
    public void setPatternFilters(List<PatternFilterProcessorStorable> patternFilters, ScannerConditionGroup.LogicType logicType) {
        if (logicType == ScannerConditionGroup.LogicType.NONE)
            noneGroup.setPatternFilters(patternFilters);
        else if (logicType == ScannerConditionGroup.LogicType.ANY)
            anyGroup.setPatternFilters(patternFilters);
        else
            allGroup.setPatternFilters(patternFilters);

    }

    /**
     * Its limit of Integer.MAX_VALUE equals the last entry of both limit lists, the choice that
     * keeps all results.
     */
    public static final LimitProcessor ALL_LIMIT_PROCESSOR = new LimitProcessor(Integer.MAX_VALUE);

    /**
     * Builds a new LimitProcessor for each preset limit on every call. For SIMPLE, whose limit
     * list is null, the loop throws NullPointerException.
     */
    public List<LimitProcessor> getSupportedLimitProcessors() {
        List<LimitProcessor> limitProcessors = new ArrayList<>();
        for (int limit : modelData.getLimits()) {
            limitProcessors.add(new LimitProcessor(limit));
        }
        return Collections.unmodifiableList(limitProcessors);
    }

    public LimitProcessor getLimitProcessor() {
        if (getWatchListType() == WatchList.Type.SIMPLE)
            throw new UnsupportedOperationException();
        return limitProcessor;
    }

    /**
     * Only checks that the limit is at least 1; it neither requires the value to appear in the
     * preset's limit list nor rejects SIMPLE models.
     */
    public void setLimitProcessor(LimitProcessor limitProcessor) {
        if (!isLimitProcessorLegal(limitProcessor))
            throw new IllegalArgumentException("limitProcessor = " + limitProcessor);
        this.limitProcessor = limitProcessor;
    }

    public static boolean isLimitProcessorLegal(LimitProcessor limitProcessor) {
        return limitProcessor.getLimit() >= MINIMUM_VALID_LIMIT;
    }

    /**
     * Starts the formula's processor list: ALL range filters, then NONE's basic processors. On
     * COMPLEX_SPREAD, any spread other than "All" adds a SPREAD filter whose minimum and maximum
     * both equal that Spread constant's ordinal, so only that one spread kind matches. With "All"
     * no spread filter is added.
     */
    private List<ScanElementProcessor> createScanElementProcessors() {
        List<ScanElementProcessor> scanElementProcessors = new ArrayList<>(allGroup.getFilterProcessors());
        scanElementProcessors.addAll(noneGroup.getBasicNoneProcessors());
        if (getWatchListType() == WatchList.Type.COMPLEX_SPREAD && !ALL_SPREADS.equals(spread)) {
            final int ordinal = Spread.find(spread).ordinal();
            scanElementProcessors.add(new FilterProcessor(QUOTE.SPREAD.getField(), ordinal, ordinal));
        }
        return scanElementProcessors;
    }

    /**
     * Order is fixed: the optional show mode, then sort, then limit. The show mode is only emitted
     * when the model has more than one watch section.
     */
    private void addSortAndLimitProcessors(List<ScanElementProcessor> scanElementProcessors) {
        if (isStockOrOptionHacker()) {
            scanElementProcessors.add(new ShowProcessor(getMode(showStocks, showOptions)));
        }
        scanElementProcessors.add(sortProcessor);
        scanElementProcessors.add(limitProcessor);
    }

    /**
     * Builds a formula that carries no processors, only the sections, the exclusions and one
     * histogram expression for each range filter's field, taken in the order ALL, NONE, ANY. A
     * field filtered in two groups therefore appears twice. SIMPLE models throw.
     */
    public String toHistogramFormula() {
        WatchList.Type type = getWatchListType();
        if (type == WatchList.Type.SIMPLE)
            throw new UnsupportedOperationException();
        List<ScanElementProcessor> processors = Collections.emptyList();
        List<WatchSectionContainer> watchSections = this.watchSections;
        List<Expression> histograms = new ArrayList<>();
        for (FilterProcessor filterProcessor : allGroup.getFilterProcessors()) {
            histograms.add(new Expression(filterProcessor.getScannerField().name()));
        }
        for (FilterProcessor filterProcessor : noneGroup.getFilterProcessors()) {
            histograms.add(new Expression(filterProcessor.getScannerField().name()));
        }
        for (FilterProcessor filterProcessor : anyGroup.getFilterProcessors()) {
            histograms.add(new Expression(filterProcessor.getScannerField().name()));
        }
        return buildFormula(type, new FormulaModel(watchSections, processors, histograms, excludedWatchlists));
    }

    /**
     * Processor order: ALL filters, NONE basic processors, the spread filter, ALL ThinkScript, ALL
     * pattern, NONE ThinkScript, NONE pattern, then one AnyProcessorStorable. That wrapper is
     * added even when the ANY group is empty. Non-SIMPLE models then append show, sort and limit,
     * and no histograms are included.
     */
    public String toFormula() {
        WatchList.Type type = getWatchListType();
        List<ScanElementProcessor> scanElementProcessors = createScanElementProcessors();
        scanElementProcessors.addAll(allGroup.getThinkScriptFilters());
        scanElementProcessors.addAll(allGroup.getPatternFilters());
        scanElementProcessors.addAll(noneGroup.getThinkscriptNoneProcessors());
        scanElementProcessors.addAll(noneGroup.getPatternNoneProcessors());
        scanElementProcessors.add(new AnyProcessorStorable(anyGroup.getAllProcessors()));
        if (type != WatchList.Type.SIMPLE)
            addSortAndLimitProcessors(scanElementProcessors);
        return buildFormula(type, new FormulaModel(watchSections, scanElementProcessors, Collections.emptyList(), excludedWatchlists));
    }

    /**
     * A null formula leaves the model unchanged. Sections and exclusions are replaced before the
     * processors are read, so a later rejected sort or limit throws with those already changed.
     * The ALL and NONE groups are always rebuilt, and emptied when the formula has none of their
     * processors. ANY is only replaced when an AnyProcessorStorable is present, otherwise it keeps
     * its earlier content.
     */
    public void applyFormula(String formula) throws IllegalArgumentException {
        if (formula == null)
            return;
        FormulaModel formulaModel = parseFormula(formula, true);
        List<WatchSectionContainer> formulaWatchSections = formulaModel.getWatchSections();
        int watchSectionCount = watchSections.size();
        // Drops sections that fail isWatchSectionValid. If more valid sections remain than the
        // preset allows, setWatchSections throws on the next line.
        List<WatchSectionContainer> newWatchSections = findWLSections(formulaWatchSections, watchSectionCount);
        setWatchSections(newWatchSections);
        setExcludedWatchlists(formulaModel.getExcludedWatchlists());
        List<FilterProcessor> filterProcessors = new ArrayList<>();
        List<ThinkScriptFilterProcessor> thinkScriptProcessors = new ArrayList<>();
        List<PatternFilterProcessorStorable> patternProcessors = new ArrayList<>();
        List<NoneProcessor> noneProcessors = new ArrayList<>();
        boolean limitSet = false;
        // Each processor goes to the first branch whose instanceof test matches, so branch order
        // decides where a processor fitting several types lands.
        for (ScanElementProcessor scanElementProcessor : formulaModel.getProcessors()) {
            if (scanElementProcessor instanceof FilterProcessor) {
                filterProcessors.add((FilterProcessor) scanElementProcessor);
            } else if (scanElementProcessor instanceof SortProcessor) {
                // A later sort processor replaces an earlier one, so the last one in the formula
                // wins.
                setSortProcessor((SortProcessor) scanElementProcessor);
            } else if (scanElementProcessor instanceof LimitProcessor) {
                // Only the first limit processor is applied; any later ones are ignored.
                if (!limitSet) {
                    setLimitProcessor((LimitProcessor) scanElementProcessor);
                    limitSet = true;
                }
            } else if (scanElementProcessor instanceof ThinkScriptFilterProcessor) {
                thinkScriptProcessors.add((ThinkScriptFilterProcessor) scanElementProcessor);
            } else if (scanElementProcessor instanceof ShowProcessor) {
                ShowProcessor sp = (ShowProcessor) scanElementProcessor;
                FilterMode mode = sp.getMode();
                // Turns the mode back into the two flags: STOCKS gives stocks only, OPTIONS gives
                // options only, and STOCKS_AND_OPTIONS sets both. This is the inverse of getMode.
                showStocks = mode != FilterMode.OPTIONS;
                showOptions = mode != FilterMode.STOCKS;
            } else if (scanElementProcessor instanceof PatternFilterProcessorStorable) {
                patternProcessors.add((PatternFilterProcessorStorable) scanElementProcessor);
            } else if (scanElementProcessor instanceof NoneProcessor) {
                noneProcessors.add((NoneProcessor) scanElementProcessor);
            } else if (scanElementProcessor instanceof AnyProcessorStorable) {
                setAnyProcessors((AnyProcessorStorable) scanElementProcessor);
            }
        }
        allGroup.setFilterProcessors(filterProcessors);
        allGroup.setThinkScriptFilters(thinkScriptProcessors);
        allGroup.setPatternFilters(patternProcessors);

        setNoneProcessors(noneProcessors);
    }

    /**
     * Unwraps each NONE processor to its condition and sorts it by kind into the NONE group. The
     * tests are separate ifs, so a condition matching more than one kind is added to each matching
     * list. A condition of any other kind is dropped.
     */
    private void setNoneProcessors(List<NoneProcessor> processors) {
        List<FilterProcessor> filterProcessors = new ArrayList<>();
        List<ThinkScriptFilterProcessor> thinkScriptProcessors = new ArrayList<>();
        List<PatternFilterProcessorStorable> patternProcessors = new ArrayList<>();
        for (NoneProcessor p : processors) {
            final ScanElementProcessor embedded = p.getCondition();
            if (embedded instanceof FilterProcessor) {
                filterProcessors.add((FilterProcessor)embedded);
            }
            if (embedded instanceof ThinkScriptFilterProcessor) {
                thinkScriptProcessors.add((ThinkScriptFilterProcessor) embedded);
            }
            if (embedded instanceof PatternFilterProcessorStorable) {
                patternProcessors.add((PatternFilterProcessorStorable) embedded);
            }
        }
        noneGroup.setFilterProcessors(filterProcessors);
        noneGroup.setThinkScriptFilters(thinkScriptProcessors);
        noneGroup.setPatternFilters(patternProcessors);
    }

    /**
     * Replaces all three parts of the ANY group from the wrapper's embedded processors. As in
     * setNoneProcessors, a processor matching several kinds lands in each matching list, and any
     * other kind is dropped.
     */
    private void setAnyProcessors(AnyProcessorStorable anyProcessor) {
        List<FilterProcessor> filterProcessors = new ArrayList<>();
        List<ThinkScriptFilterProcessor> thinkScriptProcessors = new ArrayList<>();
        List<PatternFilterProcessorStorable> patternProcessors = new ArrayList<>();
        for (ScanElementProcessor embedded : anyProcessor.getProcessors()) {
            if (embedded instanceof FilterProcessor) {
                filterProcessors.add((FilterProcessor) embedded);
            }
            if (embedded instanceof ThinkScriptFilterProcessor) {
                thinkScriptProcessors.add((ThinkScriptFilterProcessor) embedded);
            }
            if (embedded instanceof PatternFilterProcessorStorable) {
                patternProcessors.add((PatternFilterProcessorStorable) embedded);
            }
        }
        anyGroup.setFilterProcessors(filterProcessors);
        anyGroup.setThinkScriptFilters(thinkScriptProcessors);
        anyGroup.setPatternFilters(patternProcessors);
    }

    /**
     * j always equals the list's size, so add(j++, ...) appends in formula order;
     * watchSectionCount only sets the initial capacity and does not cap the count.
     */
    private List<WatchSectionContainer> findWLSections(List<WatchSectionContainer> formulaWatchSections, int watchSectionCount) {
        List<WatchSectionContainer> newWatchSections = new ArrayList<>(watchSectionCount);
        int j = 0;
        for (final WatchSectionContainer watchSection : formulaWatchSections) {
            if (isWatchSectionValid(watchSection)) {
                newWatchSections.add(j++, watchSection);
            }

        }
        return newWatchSections;
    }

    @Override
    public String toString() {
        // Produces the full formula, so it throws in the same cases toFormula does, such as a
        // hacker model with both show flags false.
        return toFormula();
    }

    /**
     * Uses getByType, so an unmapped type throws IllegalStateException, and the STOCK_HACKER_TOP5
     * preset is only reachable through createModel(ModelData).
     */
    public static WatchListModel createModel(WatchList.Type type) {
        return new WatchListModel(ModelData.getByType(type));
    }

    public static WatchListModel createModel(ModelData data) {
        return new WatchListModel(data);
    }

    /**
     * Returns null for a null, SPECIAL or HEAT_MAP watch list. The preset is chosen from the type
     * FormulaParser reads from the formula, not from watchList.getType(), and applyFormula's
     * exceptions reach the caller.
     */
    public static WatchListModel createModel(WatchList watchList) {
        if (watchList == null || watchList.getType() == WatchList.Type.SPECIAL || watchList.getType() == WatchList.Type.HEAT_MAP) {
            return null;
        }
        WatchListModel model = WatchListModel.createModel(FormulaParser.getWatchListType(watchList.getFormula()));
        model.applyFormula(watchList.getFormula());
        return model;
    }

    /**
     * Returns the first section's symbols. Only SIMPLE models accept sections with symbols, so a
     * watch list whose formula gives any other type yields an empty list.
     */
    public static List<String> getSymbols(WatchList watchList) {
        WatchListModel model = WatchListModel.createModel(watchList);
        if (model == null) {
            return Collections.emptyList();
        }
        List<WatchSectionContainer> container = model.getWatchSections();
        return container.isEmpty() ? Collections.emptyList() : container.get(0).getSymbols();
    }

    /**
     * Writes slot 0 directly, bypassing setWatchSections' validation; the slot exists because the
     * SIMPLE preset has one section.
     */
    public static WatchListModel createSimpleModel(Collection<String> symbols) {
        final WatchListModel model = createModel(WatchList.Type.SIMPLE);
        model.watchSections.set(0, WatchSectionContainer.createSymbolListSection(symbols));
        return model;
    }

    /**
     * Fixed per-type rules for a model. The constructor arguments, in order, are: type, allowed
     * spreads, default spread, section count, default panel fields, primary and secondary filter
     * fields, sort fields, default sort field, ascending flag, limit choices, default limit and
     * maximum filter count. SIMPLE leaves the optional ones null, empty or -1.
     */
    public enum ModelData {

        SIMPLE(WatchList.Type.SIMPLE, Collections.emptyList(), null, 1, Collections.emptyList(), Collections.emptyList(),
            Collections.emptyList(), Collections.emptyList(), null, false, null, -1, -1),
        /**
         * The two hacker presets differ only in their limit lists and default limits, 50 from
         * LIMITS and 5 from LIMITS_WITH_5; both sort ascending by SYMBOL, the first entry of
         * OPTION_SORT_SCAN_FIELDS.
         */
        STOCK_HACKER(WatchList.Type.COMPLEX_SCAN, Collections.emptyList(), null, 2, DEFAULT_SCAN_FIELDS, ADDITIONAL_SCAN_FIELDS,
            HACKER_SECONDARY_FIELDS, OPTION_SORT_SCAN_FIELDS, QUOTE.SYMBOL.getField(), true, LIMITS, 50, 25),
        STOCK_HACKER_TOP5(WatchList.Type.COMPLEX_SCAN, Collections.emptyList(), null, 2, DEFAULT_SCAN_FIELDS, ADDITIONAL_SCAN_FIELDS,
            HACKER_SECONDARY_FIELDS, OPTION_SORT_SCAN_FIELDS, QUOTE.SYMBOL.getField(), true, LIMITS_WITH_5, 5, 25),
        OPTION_HACKER(WatchList.Type.SINGLE_OPTION_HACKER, Collections.emptyList(), null, 2, DEFAULT_SINGLE_OPTION_FIELDS,
            ADDITIONAL_SCAN_FIELDS, HACKER_SECONDARY_FIELDS, OPTION_SORT_SCAN_FIELDS, QUOTE.SYMBOL.getField(), true, LIMITS, 50, 25),
        /**
         * The single spread preset: its spread list starts with "All", which is also the default.
         * It uses SPREAD_FIELDS for both filtering and sorting, has no secondary filters, sorts by
         * PROFIT_PROB descending and allows up to 8 filters.
         */
        COMPLEX_SPREAD(WatchList.Type.COMPLEX_SPREAD, Arrays.asList(ALL_SPREADS, Spread.VERTICAL.getId(), Spread.BUTTERFLY.getId(),
            Spread.IRON_CONDOR.getId(), Spread.CALENDAR.getId(), Spread.DIAGONAL.getId(), Spread.DOUBLE_DIAGONAL.getId()), ALL_SPREADS, 1,
            DEFAULT_SPREAD_FIELDS, SPREAD_FIELDS, Collections.emptyList(), SPREAD_FIELDS, QUOTE.PROFIT_PROB.getField(), false, LIMITS, 50, 8);

        private final transient WatchList.Type modelType;
        private final transient List<String> spreads;
        private final transient String spread;
        private final transient int watchSectionCount;
        private final transient List<ScannerField> defaultPanelConfiguration;
        private final transient List<ScannerField> supportedFilters;
        private final transient List<ScannerField> secondarySupportedFilters;
        private final transient List<ScannerField> sortScanFields;
        private final transient ScannerField sortScanField;
        private final transient boolean ascendingOrder;
        private final transient List<Integer> limits;
        private final transient int limit;
        private final transient int maxFilterCount;

        ModelData(WatchList.Type modelType, List<String> spreads, String spread, int watchSectionCount,
                  List<ScannerField> defaultPanelConfiguration, List<ScannerField> supportedFilters,
                  List<ScannerField> secondarySupportedFilters, List<ScannerField> sortScanFields, ScannerField sortScanField,
                  boolean ascendingSorted, List<Integer> limits, int limit, int maxFilterCount) {
            this.secondarySupportedFilters = secondarySupportedFilters;
            assert spreads != null;
            this.modelType = modelType;
            this.spreads = spreads;
            this.spread = spread;
            this.watchSectionCount = watchSectionCount;
            this.defaultPanelConfiguration = Collections.unmodifiableList(defaultPanelConfiguration);
            this.supportedFilters = Collections.unmodifiableList(supportedFilters);
            // Every default panel field must be an allowed filter, otherwise the enum fails to
            // load with IllegalStateException. Example: OPTION_HACKER's DELTA and DAYS_TO_EXP pass
            // through HACKER_SECONDARY_FIELDS, which contains OPTION_FIELDS.
            for (ScannerField field : defaultPanelConfiguration) {
                if (!supportedFilters.contains(field) && !secondarySupportedFilters.contains(field))
                    throw new IllegalStateException("Default field should be an allowed field");
            }
            this.sortScanFields = Collections.unmodifiableList(sortScanFields);
            this.sortScanField = sortScanField;
            this.ascendingOrder = ascendingSorted;
            // Stored as passed; the hacker presets pass lists already wrapped read-only, and
            // SIMPLE passes null.
            this.limits = limits;
            this.limit = limit;
            this.maxFilterCount = maxFilterCount;
        }

        @Override
        public String toString() {
            return modelType.toString();
        }

        public WatchList.Type getType() {
            return modelType;
        }

        public List<String> getSpreads() {
            return spreads;
        }

        public String getSpread() {
            return spread;
        }

        public int getWatchSectionCount() {
            return watchSectionCount;
        }

        public List<ScannerField> getSupportedFilterFields() {
            return supportedFilters;
        }

        List<ScannerField> getSecondarySupportedFilters() {
            return secondarySupportedFilters;
        }

        public List<ScannerField> getDefaultPanelConfiguration() {
            return defaultPanelConfiguration;
        }

        public List<ScannerField> getSortScanFields() {
            return sortScanFields;
        }

        public ScannerField getSortScanField() {
            return sortScanField;
        }

        public boolean isAscendingOrder() {
            return ascendingOrder;
        }

        public List<Integer> getLimits() {
            return limits;
        }

        public int getLimit() {
            return limit;
        }

        public int getMaxFilterCount() {
            return maxFilterCount;
        }

        /**
         * COMPLEX_SCAN maps to STOCK_HACKER, so no type maps to STOCK_HACKER_TOP5; any type
         * without a case throws IllegalStateException.
         */
        public static ModelData getByType(WatchList.Type type) {
            switch (type) {
                case SIMPLE:
                    return SIMPLE;
                case COMPLEX_SCAN:
                    return STOCK_HACKER;
                case SINGLE_OPTION_HACKER:
                    return OPTION_HACKER;
                case COMPLEX_SPREAD:
                    return COMPLEX_SPREAD;
                default:
                    throw new IllegalStateException("No ModelData for " + type);
            }
        }
    }

    /**
     * Copied into a new list at class load; it feeds both OPTION_SORT_SCAN_FIELDS and
     * HACKER_SECONDARY_FIELDS.
     */
    public static final List<ScannerField> FUNDAMENTAL_FIELDS =
        new ArrayList<>(ScannerField.getFundamentalFields());
    /**
     * reset uses membership in this list to decide whether a default field counts as an option
     * field or a stock field; Arrays.asList makes it fixed-size but still settable.
     */
    public static final List<ScannerField> OPTION_FIELDS =
        Arrays.asList(QUOTE.GAMMA.getField(), QUOTE.DELTA.getField(),
            QUOTE.THETA.getField(), QUOTE.RHO.getField(), QUOTE.VEGA.getField(), QUOTE.DAYS_TO_EXP.getField(),
            QUOTE.STRIKE.getField(), QUOTE.INTRINSIC.getField(), QUOTE.EXTRINSIC.getField(),
            QUOTE.IMPL_VOL.getField(), QUOTE.OPTION_TYPE.getField(), QUOTE.O_ASK.getField(),
            QUOTE.O_BID.getField(), QUOTE.O_LAST.getField(), QUOTE.COVERED_RETURN.getField(),
            QUOTE.MAX_COVERED_RETURN.getField(), QUOTE.PROB_OTM.getField(), QUOTE.PROB_OF_EXPIRING.getField(),
            QUOTE.PROB_OF_TOUCHING.getField(), QUOTE.RETURN_ON_RISK.getField(), QUOTE.RETURN_ON_CAPITAL.getField(),
            QUOTE.PERCENT_ITM.getField(), QUOTE.PERCENT_OTM.getField(), QUOTE.MARK_PER_UNDER.getField(),
            QUOTE.O_OPEN_INT.getField(), QUOTE.O_NET_CHANGE.getField(), QUOTE.O_VOLUME.getField());

    private static final List<Integer> LIMITS = Collections.unmodifiableList(
        Arrays.asList(10, 20, 50, 200, 500, 1000, Integer.MAX_VALUE));
    private static final List<Integer> LIMITS_WITH_5 = Collections.unmodifiableList(
        Arrays.asList(5, 10, 20, 50, 200, 500, 1000, Integer.MAX_VALUE));
    public static final String ALL_SPREADS = "All";

    private static final List<ScannerField> DEFAULT_SCAN_FIELDS =
        Arrays.asList(QUOTE.NET_CHANGE.getField(), QUOTE.VOLUME.getField(), QUOTE.PERCENT_CHANGE.getField());
    private static final List<ScannerField> DEFAULT_SINGLE_OPTION_FIELDS =
        Arrays.asList(QUOTE.DELTA.getField(), QUOTE.DAYS_TO_EXP.getField());

    /**
     * Primary filter list for all three hacker presets, and the middle block of
     * OPTION_SORT_SCAN_FIELDS.
     */
    private static final List<ScannerField> ADDITIONAL_SCAN_FIELDS = new ArrayList<>(Arrays.asList(QUOTE.LAST.getField(), QUOTE.NET_CHANGE.getField(),
        QUOTE.VOLUME.getField(), QUOTE.PERCENT_CHANGE.getField(), QUOTE.MARKET_CAP.getField(), QUOTE.EPS.getField(),
        QUOTE.BID.getField(), QUOTE.ASK.getField(), QUOTE.MARK.getField(),
        QUOTE.OPEN.getField(), QUOTE.CLOSE.getField(), QUOTE.HIGH.getField(), QUOTE.LOW.getField(),
        QUOTE.LAST_SIZE.getField(), QUOTE.BID_SIZE.getField(), QUOTE.ASK_SIZE.getField(),
        QUOTE.PE.getField(), QUOTE.YIELD.getField(), QUOTE.VOL_INDEX.getField(),
        QUOTE.FRONT_VOL.getField(), QUOTE.BACK_VOL.getField(), QUOTE.WEIGHTED_BACK_VOL.getField(),
        QUOTE.VOL_DIFF.getField(), QUOTE.BETA.getField(), QUOTE.SHARES.getField(), QUOTE.PUT_CALL_RATIO.getField(),
        QUOTE.CALL_VOLUME_INDEX.getField(), QUOTE.PUT_VOLUME_INDEX.getField(), QUOTE.OPTION_VOLUME_INDEX.getField(),
        QUOTE.MARKET_MAKER_MOVE.getField()));

    private static final List<ScannerField> OPTION_SORT_SCAN_FIELDS = new ArrayList<>();
    private static final List<ScannerField> HACKER_SECONDARY_FIELDS = new ArrayList<>();
    static {
        OPTION_SORT_SCAN_FIELDS.add(QUOTE.SYMBOL.getField());
        OPTION_SORT_SCAN_FIELDS.addAll(ADDITIONAL_SCAN_FIELDS);
        OPTION_SORT_SCAN_FIELDS.addAll(OPTION_FIELDS);
        OPTION_SORT_SCAN_FIELDS.addAll(FUNDAMENTAL_FIELDS);
        HACKER_SECONDARY_FIELDS.addAll(OPTION_FIELDS);
        HACKER_SECONDARY_FIELDS.addAll(FUNDAMENTAL_FIELDS);
    }

    /**
     * COMPLEX_SPREAD's default panel fields; each is also in SPREAD_FIELDS, which the ModelData
     * constructor requires.
     */
    private static final List<ScannerField> DEFAULT_SPREAD_FIELDS = Collections.unmodifiableList(Arrays.asList(QUOTE.UNDERLYING_PRICE.getField(),
        QUOTE.PROFIT_PROB.getField(), QUOTE.MAX_PROFIT.getField()));
    /**
     * COMPLEX_SPREAD's filter list and sort list at once, so any field that can filter a spread
     * can also sort it.
     */
    private static final List<ScannerField> SPREAD_FIELDS = Arrays.asList(QUOTE.UNDERLYING_PRICE.getField(),
        QUOTE.DAYS_TO_EXP.getField(), QUOTE.DELTA.getField(), QUOTE.MARK.getField(), QUOTE.PROFIT_PROB.getField(),
        QUOTE.MAX_PROFIT.getField(), QUOTE.FRONT_VOL.getField(), QUOTE.BACK_VOL.getField(), QUOTE.VOL_DIFF.getField(),
        QUOTE.PL_MARGIN.getField());
}
