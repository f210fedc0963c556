/*
 * Holds the sort, limit, order and stock/option filter state behind a scanner sort panel, along
 * with a saved copy of limit, mode, sort and order. The live setters compare against the saved
 * copy and notify one PanelViewListener only when they differ, while the saved setters always
 * notify one SavedStateFieldsListener. The sort is either a plain ScannerField or a thinkScript
 * sort, chosen by isThinkScriptSorting. A thinkScript sort is either a custom quote column key or
 * a public script request string, and a null key selects the public script. setSortProcessor loads
 * this state from a SortProcessor and records the saved sort and order, getSortProcessor builds a
 * processor back from it, and the remaining methods list the categories, fields, custom columns,
 * public scripts and limits the panel can offer.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.FundamentalsValueType;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.formula.LimitProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;
import com.fenvetro.tos.qdext.scanner.formula.ShowProcessor.FilterMode;
import com.fenvetro.tos.qdext.scanner.formula.SortProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ThinkScriptSortProcessor;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.runtime.ThinkScriptValidationUtils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.tos.ui.user.centrals.customquotes.CustomQuotesAgent;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkscriptEntityColumn;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.util.WatchListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An object that holds data for ScanningSortPanel.
 */
public class ScanningSortPanelModel {
    /**
     * order holds one of these two strings, and isAscendingOrder compares against ASCENDING, so
     * any other string passed to setOrder counts as descending.
     */
    private static final String ASCENDING = LocalizerHook.getString_u("userbase.scanner.ScanningSortPanelModel.Ascending","Ascending");
    private static final String DESCENDING = LocalizerHook.getString_u("userbase.scanner.ScanningSortPanelModel.Descending","Descending");

    /**
     * Value choices for fundamentals that have history versus those that have averages; callers
     * only get them wrapped as unmodifiable.
     */
    private static final Collection<FundamentalsValueType> FUNDAMENTALS_HISTORY_VALUES = Arrays.asList(
            FundamentalsValueType.CURRENT,
            FundamentalsValueType.OVER_PREVIOUS,
            FundamentalsValueType.HISTORY_1,
            FundamentalsValueType.HISTORY_2,
            FundamentalsValueType.HISTORY_3,
            FundamentalsValueType.HISTORY_4,
            FundamentalsValueType.HISTORY_5);
    private static final Collection<FundamentalsValueType> FUNDAMENTALS_AVERAGE_VALUES = Arrays.asList(
            FundamentalsValueType.CURRENT,
            FundamentalsValueType.AVERAGE_3_YEARS,
            FundamentalsValueType.AVERAGE_5_YEARS);
    /**
     * Scanner fundamental types are sorted by GUI name once, when the class loads.
     */
    private static final List<FundamentalType> FUNDAMENTALS_SORTED_TYPES = FundamentalType.getValuesForScanner().stream()
            .sorted(Comparator.comparing(FundamentalType::getColumnGuiName))
            .collect(Collectors.toList());

    /**
     * Index placed in a ThinkScriptSortProcessor to mark a public script instead of a custom quote
     * column; setSortProcessor and getSortProcessor both test against it.
     */
    private static final int PUBLIC_SCRIPT_INDEX = -1;

    private final ContextDescriptor cd;
    private final WatchListModel watchListModel;
    private final CustomQuotesAgent customQuotesAgent;

    /**
     * When true, thinkScriptSort or publicScriptSort is the active sort, and when false
     * selectedSortField is; the inactive fields keep their values when the flag flips.
     */
    private boolean isThinkScriptSorting;
    private CustomQuoteKey thinkScriptSort;
    private String publicScriptSort;

    private ScannerField selectedSortField;
    private int limit;
    private String order;
    private FilterMode filterMode;

    /**
     * Compared by setLimit, setFilterMode, sortComboChanged and setOrder to decide whether the
     * view differs from the saved state.
     */
    private int savedLimit;
    private FilterMode savedMode;
    private String savedSort;
    private String savedOrder;

    /**
     * Only one listener of each kind is kept; the add methods replace the previous one.
     */
    private SavedStateFieldsListener savedFieldsListener;
    private PanelViewListener panelViewListener;

    public ScanningSortPanelModel(WatchListModel watchListModel, ContextDescriptor cd) {
        this.cd = cd;
        this.watchListModel = watchListModel;
        this.customQuotesAgent = new CustomQuotesAgent(cd);
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    public String getOrder() {
        return order;
    }

    /**
     * newOrder must be non-null because equals is called on it; the value is stored even when it
     * matches savedOrder, and only the notification is skipped.
     */
    public void setOrder(String newOrder) {
        order = newOrder;
        if (!newOrder.equals(savedOrder)) {
            firePanelViewChanged();
        }
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int newLimit) {
        limit = newLimit;
        if (newLimit != savedLimit) {
            firePanelViewChanged();
        }
    }

    /**
     * A null mode or any mode other than OPTIONS and STOCKS shows both kinds; for example STOCKS
     * gives getShowStocks true and getShowOptions false.
     */
    public boolean getShowStocks() {
        return filterMode != FilterMode.OPTIONS;
    }

    public boolean getShowOptions() {
        return filterMode != FilterMode.STOCKS;
    }

    public void setFilterMode(FilterMode newMode) {
        filterMode = newMode;
        if (newMode != savedMode) {
            firePanelViewChanged();
        }
    }

    /**
     * Returns null when a plain field sort is active, and also when a public script is the
     * thinkScript sort.
     */
    public CustomQuoteKey getThinkScriptSort() {
        if (isThinkScriptSorting) {
            return thinkScriptSort;
        }
        return null;
    }

    /**
     * publicScriptSort is left as it is, but a non-null key takes precedence in getSortGuiName and
     * getSortProcessor.
     */
    public void setThinkScriptSort(CustomQuoteKey thinkScriptSort) {
        isThinkScriptSorting = true;
        this.thinkScriptSort = thinkScriptSort;
    }

    public String getPublicScriptSort() {
        if (isThinkScriptSorting) {
            return publicScriptSort;
        }
        return null;
    }

    /**
     * Clearing the key makes the public script the active thinkScript sort, stored as a request
     * string built from the script name plus "()" and its aggregation period.
     */
    public void setPublicScriptSort(PublicScript publicScriptSort) {
        this.isThinkScriptSorting = true;
        this.thinkScriptSort = null;
        this.publicScriptSort = ThinkScriptRequest.toString(publicScriptSort.getName() + "()", publicScriptSort.getAggregationPeriod());
    }

    public ScannerField getSelectedSortField() {
        return selectedSortField;
    }

    /**
     * Script sort values stay in their fields but are ignored until thinkScript sorting is
     * switched back on.
     */
    public void setSelectedSortField(ScannerField selectedSortField) {
        isThinkScriptSorting = false;
        this.selectedSortField = selectedSortField;
    }

    /**
     * Only notifies when the combo text differs from savedSort; the new sort is not stored here.
     */
    public void sortComboChanged(String newSort) {
        if (!newSort.equals(savedSort)) {
            firePanelViewChanged();
        }
    }

    public boolean isWatchListComplexSpreadType() {
        return watchListModel.getWatchListType() == WatchList.Type.COMPLEX_SPREAD;
    }

    public int getSavedLimit() {
        return savedLimit;
    }

    /**
     * The saved setters notify even when the value did not change.
     */
    public void setSavedLimit(int savedLimit) {
        this.savedLimit = savedLimit;
        fireSavedLimitChanged();
    }

    public FilterMode getSavedMode() {
        return savedMode;
    }

    public void setSavedMode(FilterMode savedMode) {
        this.savedMode = savedMode;
        fireSavedModeChanged();
    }

    public String getSavedSort() {
        return savedSort;
    }

    public void setSavedSort(String savedSort) {
        this.savedSort = savedSort;
        fireSavedSortChanged();
    }

    public String getSavedOrder() {
        return savedOrder;
    }

    public void setSavedOrder(String savedOrder) {
        this.savedOrder = savedOrder;
        fireSavedOrderChanged();
    }

    /**
     * For a thinkScript sort the name comes from the public script when no key is set, otherwise
     * from the custom column, falling back to the selected field's GUI name when the custom column
     * has no name.
     */
    public String getSortGuiName() {
        if (isThinkScriptSorting) {
            String guiName;
            if (thinkScriptSort == null) {
                guiName = ThinkscriptEntityColumn.getColumnName(publicScriptSort);
            } else {
                guiName = getCustomColumnName(thinkScriptSort);
                if (guiName == null) {
                    guiName = selectedSortField.getGuiName();
                }
            }
            return guiName;
        } else {
            return selectedSortField.getGuiName();
        }
    }

    public String getCustomColumnName(CustomQuoteKey key) {
        return customQuotesAgent.getName(key.getIndex());
    }

    /**
     * Loads all sort state from the processor, then computes the saved sort after the fields are
     * set so getSortGuiName sees the new state; both saved setters fire their notifications, and
     * the live order field itself is not changed.
     */
    void setSortProcessor(SortProcessor sortProcessor) {
        isThinkScriptSorting = sortProcessor instanceof ThinkScriptSortProcessor;
        if (isThinkScriptSorting) {
            ThinkScriptSortProcessor thinkScriptSortProcessor = (ThinkScriptSortProcessor) sortProcessor;

            // For example index 3 becomes CustomQuoteKey(3), while PUBLIC_SCRIPT_INDEX rebuilds
            // the public script string from the processor's request formula and aggregation
            // period.
            if (thinkScriptSortProcessor.getIndex() != PUBLIC_SCRIPT_INDEX) {
                thinkScriptSort = new CustomQuoteKey(thinkScriptSortProcessor.getIndex());
            } else {
                thinkScriptSort = null;
                ThinkScriptRequest request = ((ThinkScriptSortProcessor) sortProcessor).getRequest();
                publicScriptSort = ThinkScriptRequest.toString(request.getFormula(), request.getAggregationPeriod());
            }
        } else {
            selectedSortField = sortProcessor.getScannerField();
        }
        setSavedSort(getSortGuiName());
        setSavedOrder(sortProcessor.isAscendingOrder() ? ASCENDING : DESCENDING);
    }

    /**
     * Builds a processor from the current state using the live order; a custom column with no
     * formula falls back to a plain SortProcessor on selectedSortField.
     */
    SortProcessor getSortProcessor() {
        SortProcessor sortProcessor;
        if (isThinkScriptSorting) {
            if (thinkScriptSort != null) {
                String formulaAP = customQuotesAgent.getFormulaAndAP(thinkScriptSort.getIndex());
                if (formulaAP == null) {
                    return new SortProcessor(selectedSortField, isAscendingOrder());
                }
                // The stored formula is parsed and re-serialized so the processor receives it in
                // the form ThinkScriptRequest.toString produces.
                ThinkScriptRequest sortingRequest = ThinkScriptRequest.parse(formulaAP);
                String formulaAndAP = ThinkScriptRequest.toString(sortingRequest.getFormula(), sortingRequest.getAggregationPeriod());
                sortProcessor = new ThinkScriptSortProcessor(formulaAndAP, isAscendingOrder(), thinkScriptSort.getIndex());
            } else {
                sortProcessor = new ThinkScriptSortProcessor(publicScriptSort, isAscendingOrder(), PUBLIC_SCRIPT_INDEX);
            }
        } else {
            sortProcessor = new SortProcessor(selectedSortField, isAscendingOrder());
        }
        return sortProcessor;
    }

    /**
     * Categories come from the supported sort fields and are collected into an EnumSet, so they
     * iterate in enum order.
     */
    public Set<ColumnCategory> getSortComboCategories() {
        Set<ColumnCategory> categories = watchListModel.getSupportedSortFields().stream()
                .map(ScannerField::getCategory)
                .collect(Collectors.toCollection(() -> EnumSet.noneOf(ColumnCategory.class)));

        // Complex spread watch lists get only field categories; all others always get CUSTOM and
        // get THINKSCRIPT_PREDEFINED only when at least one public script is not deleted.
        if (isWatchListComplexSpreadType()) {
            return categories;
        }

        categories.add(ColumnCategory.CUSTOM);

        boolean isAdminPredefinedNotEmpty = PublicScriptAgent.getCustomColumns(cd).values().stream()
                .anyMatch(publicScript -> !publicScript.isDeleted());

        if (isAdminPredefinedNotEmpty) {
            categories.add(ColumnCategory.THINKSCRIPT_PREDEFINED);
        }

        return categories;
    }

    /**
     * Fields of one category, ordered by FilterProcessorPanelModel.nonAlphaAfterAlpha applied to
     * their GUI names.
     */
    public List<ScannerField> getSortedCategoryItems(ColumnCategory category) {
        return watchListModel.getSupportedSortFields().stream()
                .filter(f -> f.getCategory() == category)
                .sorted((o1, o2) -> FilterProcessorPanelModel.nonAlphaAfterAlpha(o1.getGuiName(), o2.getGuiName()))
                .collect(Collectors.toList());
    }

    /**
     * Checks keys 0 to 99 and keeps only the defined ones, in index order, each mapped to whether
     * its formula passes isScriptValidForScanner.
     */
    public Map<CustomQuoteKey, Boolean> getCustomQuoteColumns() {
        Map<CustomQuoteKey, Boolean> customQuoteColumns = new LinkedHashMap<>();
        for (int i = 0; i < 100; i++) {
            CustomQuoteKey key = new CustomQuoteKey(i);
            if (CustomQuoteKey.isDefined(cd, key)) {
                String formulaAndAP = customQuotesAgent.getFormulaAndAP(key.getIndex());
                customQuoteColumns.put(key, isScriptValidForScanner(formulaAndAP));
            }
        }
        return customQuoteColumns;
    }

    /**
     * Unlike getCustomQuoteColumns, this makes no validity check, and keys below 19 appear even
     * when undefined.
     */
    public List<CustomQuoteKey> getCustomColumnsForCustomizeSection() {
        List<CustomQuoteKey> customColumns = new ArrayList<>();
        // the first 19 columns are always listed, the rest only when defined
        for (int i = 0; i < 19; i++) {
            CustomQuoteKey key = new CustomQuoteKey(i);
            customColumns.add(key);
        }
        for (int i = 19; i < 100; i++) {
            CustomQuoteKey key = new CustomQuoteKey(i);
            if (CustomQuoteKey.isDefined(cd, key)) {
                customColumns.add(key);
            }
        }
        return customColumns;
    }

    /**
     * Skips deleted scripts and validates each script's body with its aggregation period;
     * insertion order follows the values of the agent's map.
     */
    public Map<PublicScript, Boolean> getPublicScripts() {
        Map<PublicScript, Boolean> publicScripts = new LinkedHashMap<>();
        PublicScriptAgent.getCustomColumns(cd).values().forEach(publicScript -> {
            if (!publicScript.isDeleted()) {
                String formulaAndAP = ThinkScriptRequest.toString(publicScript.getBody(), publicScript.getAggregationPeriod());
                publicScripts.put(publicScript, isScriptValidForScanner(formulaAndAP));
            }
        });
        return publicScripts;
    }

    /**
     * Empty when no fundamental name can be formed for the type, period and value combination;
     * otherwise the result of looking that name up.
     */
    public Optional<ScannerField> getScannerFieldFromFundamentals(FundamentalType type, HistoryPeriodType periodType, FundamentalsValueType value) {
        Optional<String> key = ScannerField.createFundamentalName(type, periodType, value);
        return key.isPresent() ? ScannerField.find(key.get()) : Optional.empty();
    }

    public String[] getSupportedLimitItems() {
        return createLimitItems(watchListModel);
    }

    boolean isAscendingOrder() {
        return ASCENDING.equals(order);
    }

    public List<FundamentalType> getFundamentalsSortedTypes() {
        return Collections.unmodifiableList(FUNDAMENTALS_SORTED_TYPES);
    }

    public Collection<FundamentalsValueType> getFundamentalsHistoryValues() {
        return Collections.unmodifiableCollection(FUNDAMENTALS_HISTORY_VALUES);
    }

    public Collection<FundamentalsValueType> getFundamentalsAverageValues() {
        return Collections.unmodifiableCollection(FUNDAMENTALS_AVERAGE_VALUES);
    }

    public String[] getOrderValues() {
        return new String[]{ASCENDING, DESCENDING};
    }

    /**
     * A script is valid only if it parses, validate reports no error under the scanner strategy,
     * and its aggregation period is one of SCANNER_RANGES; an unparseable string gives false.
     */
    private static boolean isScriptValidForScanner(String formulaAndAP) {
        ThinkScriptRequest request = ThinkScriptRequest.parse(formulaAndAP);
        if (request == null) {
            return false;
        }
        String scriptBody = request.getFormula();

        boolean isValid = ThinkScriptValidationUtils.validate(scriptBody, request.getAggregationPeriod(), ThinkScriptCompilingHelper.SCANNER_STRATEGY, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION) == null;
        return ThinkScriptFilterDialog.SCANNER_RANGES.contains(request.getAggregationPeriod()) && isValid;
    }

    /**
     * Produces one label per supported limit processor, in the same order; the all-items processor
     * is labelled "2000" and the rest show their own limit, so limits 50, 100 and the all
     * processor give {"50", "100", "2000"}.
     */
    public static String[] createLimitItems(WatchListModel model) {
        List<LimitProcessor> limitProcessors = model.getSupportedLimitProcessors();
        int limitCount = limitProcessors.size();
        String[] items = new String[limitCount];
        for (int i = 0; i < limitCount; i++) {
            LimitProcessor limitProcessor = limitProcessors.get(i);
            int limit = WatchListModel.ALL_LIMIT_PROCESSOR.equals(limitProcessor) ? 2000 : limitProcessor.getLimit();
            items[i] = String.valueOf(limit);
        }
        return items;
    }

    public void addPanelViewListener(PanelViewListener panelViewListener) {
        this.panelViewListener = panelViewListener;
    }

    private void firePanelViewChanged() {
        if (panelViewListener != null) {
            panelViewListener.panelViewChanged();
        }
    }

    public void addSavedFieldsListener(SavedStateFieldsListener listener) {
        this.savedFieldsListener = listener;
    }

    public void fireSavedLimitChanged() {
        if (savedFieldsListener != null) {
            savedFieldsListener.savedLimitChanged();
        }
    }

    public void fireSavedSortChanged() {
        if (savedFieldsListener != null) {
            savedFieldsListener.savedSortChanged();
        }
    }

    public void fireSavedModeChanged() {
        if (savedFieldsListener != null) {
            savedFieldsListener.savedModeChanged();
        }
    }

    public void fireSavedOrderChanged() {
        if (savedFieldsListener != null) {
            savedFieldsListener.savedOrderChanged();
        }
    }

    public interface PanelViewListener {
        void panelViewChanged();
    }

    public interface SavedStateFieldsListener {
        void savedLimitChanged();

        void savedModeChanged();

        void savedSortChanged();

        void savedOrderChanged();
    }
}
