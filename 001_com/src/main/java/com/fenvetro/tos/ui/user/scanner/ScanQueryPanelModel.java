/*
 * Coordinates the scanner query editor by keeping a shared WatchListModel in step with a scope
 * selector, a sort model and one to three condition group models. The ALL group always exists, and
 * the NONE and ANY groups exist only in stock/option hacker mode. Filter callbacks from the groups
 * come back here, where the filter state is written into the model, the histogram subscription is
 * refreshed and registered Listener objects are notified. A watch list is loaded through its
 * formula: the model is reset, the formula is parsed and applied, and then the components are
 * reloaded from the model. While the EventController is busy, writes from components back into the
 * model are skipped, and init must run before any histograms are requested.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.formula.LimitProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ShowProcessor;
import com.fenvetro.tos.qdext.scanner.formula.SortProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ThinkScriptFilterProcessor;
import com.fenvetro.tos.qdext.scanner.formula.TosFormulaParser;
import com.fenvetro.tos.qdext.scanner.formula.WatchSectionContainer;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.scanner.ScannerConditionGroup;
import com.fenvetro.tos.thinkscript.AlertExpression;
import com.fenvetro.tos.thinkscript.ExpressionParser;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.runtime.ThinkScriptValidationUtils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.scanner.listeners.ClassicFilterListener;
import com.fenvetro.tos.ui.user.scanner.listeners.ClassicFilterListenerImpl;
import com.fenvetro.tos.ui.user.scanner.listeners.PatternFilterListener;
import com.fenvetro.tos.ui.user.scanner.listeners.PatternFilterListenerImpl;
import com.fenvetro.tos.ui.user.scanner.listeners.ThinkScriptFilterListener;
import com.fenvetro.tos.ui.user.scanner.listeners.ThinkScriptFilterListenerImpl;
import com.fenvetro.tos.util.WatchListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class ScanQueryPanelModel implements WatchListListener {
    /**
     * The %s is filled by createTooManyRowsMsg with the element name the caller passes to
     * checkErrorsOrWarnings.
     */
    private static final String TOO_MANY_ROWS_MSG = LocalizerHook.getString_u("userbase.scanner.ScanQueryPanelModel.TooManyRowsMsg", "You have requested a very large number of %s. It may consume a lot of memory and network traffic, and degrade performance of your application. ");
    private static final String CIRCREF_MSG = LocalizerHook.getString_u("userbase.scanner.ScanQueryPanelModel.CircrefMsg", "Query contains circular reference. ");
    private static final String ASKCONTINUE_MSG = LocalizerHook.getString_u("userbase.scanner.ScanQueryPanelModel.AskcontinueMsg", "Do you want to continue?");

    /**
     * Captured once at construction; when false, noneGroupModel and anyGroupModel stay null and
     * their getters return null.
     */
    private final boolean isStockOrOptionHacker;

    private final WatchListModel watchListModel;
    private final ScanScopeSelectorPanelModel scopeSelectorModel;
    private final ConditionGroupPanelModel allGroupModel;
    /**
     * Assigned only inside the hacker-mode branch of the constructor, so it is null in other modes
     * and every use must null-check it, as forEachGroup does.
     */
    private ConditionGroupPanelModel noneGroupModel;
    private ConditionGroupPanelModel anyGroupModel;
    private final ScanningSortPanelModel sortModel;
    private final ContextDescriptor cd;
    private final WatchListAgent agent;
    /**
     * Marks bulk loads and resets: while busy, updateWatchListModelFiltersOnly and
     * requestHistograms return early, so half-loaded component state is never written back into
     * the model.
     */
    private final EventController ec = new EventController();

    private WatchList watchList;
    /**
     * Set only by init; until then requestHistograms does nothing, so loading formulas before init
     * does not subscribe to histograms.
     */
    private boolean initialized;
    /**
     * Result of the last updateWatchListModelState: true when LimitProcessor rejected the sort
     * limit, in which case storeFields returns null and histograms are not requested.
     */
    private boolean hasErrors;
    @Nullable
    private Consumer<WatchList> watchListLoadedListener;

    /**
     * Public scripts reported as changed by think script filters, keyed by name, so a second
     * change to the same script replaces the first; a filter whose study is listed here counts as
     * invalid until onPsWarningClick clears the map.
     */
    protected final Map<String, PublicScript> publicScripts = new HashMap<>();

    private final List<Listener> modelListeners = new ArrayList<>();

    ScanQueryPanelModel(ContextDescriptor parentCd, WatchListModel watchListModel) {
        // A child context of its own, which destroy detaches from the parent.
        cd = new ContextDescriptor(parentCd);
        this.watchListModel = watchListModel;
        isStockOrOptionHacker = watchListModel.isStockOrOptionHacker();

        //models init

        agent = new WatchListAgent(cd);
        // Makes this model receive watchListResultUpdated when the agent's histogram results
        // arrive.
        agent.setListener(this);

        scopeSelectorModel = new ScanScopeSelectorPanelModel(cd, watchListModel, this::onScopeChange);
        sortModel = new ScanningSortPanelModel(watchListModel, cd);

        // One listener object per filter kind is shared by every group, so an event from any group
        // reaches the same handlers below; they are wired before being passed to the group
        // constructors.
        ClassicFilterListener commonClassicListeners = new ClassicFilterListenerImpl(null);
        PatternFilterListener commonPatternListeners = new PatternFilterListenerImpl(null);
        ThinkScriptFilterListener commonTsListeners = new ThinkScriptFilterListenerImpl(null);
        setFilterListeners(commonClassicListeners, commonPatternListeners, commonTsListeners);

        allGroupModel = new ConditionGroupPanelModel(cd, watchListModel, commonClassicListeners,
            commonPatternListeners, commonTsListeners, ScannerConditionGroup.LogicType.ALL);

        //no/none and has/any models init
        if (watchListModel.isStockOrOptionHacker()) {
            noneGroupModel = new ConditionGroupPanelModel(cd, watchListModel, commonClassicListeners,
                commonPatternListeners, commonTsListeners, ScannerConditionGroup.LogicType.NONE);
            anyGroupModel = new ConditionGroupPanelModel(cd, watchListModel, commonClassicListeners,
                commonPatternListeners, commonTsListeners, ScannerConditionGroup.LogicType.ANY);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void init() {
        reset();
        initialized = true;
        requestHistograms();
    }

    @SuppressWarnings("WeakerAccess")
    public WatchListModel getWatchListModel() {
        return watchListModel;
    }

    @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
    public ContextDescriptor getCd() {
        return cd;
    }

    public ScanScopeSelectorPanelModel getScopeSelectorModel() {
        return scopeSelectorModel;
    }

    @SuppressWarnings("WeakerAccess")
    public ScanningSortPanelModel getSortModel() {
        return sortModel;
    }

    public ConditionGroupPanelModel getAllGroupModel() {
        return allGroupModel;
    }

    public ConditionGroupPanelModel getNoneGroupModel() {
        return noneGroupModel;
    }

    public ConditionGroupPanelModel getAnyGroupModel() {
        return anyGroupModel;
    }

    @SuppressWarnings("WeakerAccess")
    public WatchList getWatchList() {
        return watchList;
    }

    public boolean isStockOrOptionHacker() {
        return isStockOrOptionHacker;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean hasErrors() {
        return hasErrors;
    }

    /**
     * Classic adds also re-subscribe for histograms, and classic value or option-type changes only
     * notify listeners without rewriting model filters, while pattern and think script changes
     * rewrite the model filters.
     */
    private void setFilterListeners(ClassicFilterListener classicListener,
        PatternFilterListener patternListener, ThinkScriptFilterListener studyListener)
    {
        classicListener.setOnAdd(this::onClassicFilterAdd);
        classicListener.setOnRemove(this::onFilterRemove);
        classicListener.setOnScanFieldChange(this::onScanFieldChange);
        classicListener.setOnLowHighValuesChange(this::fireClassicFilterChanged);
        classicListener.setOnOptionTypeChange(this::fireClassicFilterChanged);

        patternListener.setOnAdd(this::onFilterAdd);
        patternListener.setOnRemove(this::onFilterRemove);
        patternListener.setOnChange(this::onFilterChange);

        studyListener.setOnAdd(this::onFilterAdd);
        studyListener.setOnRemove(this::onFilterRemove);
        studyListener.setOnChange(this::onFilterChange);
        studyListener.setOnScriptChange(this::onPublicScriptChange);
    }

    /**
     * The only add path that also resets the histogram subscription.
     */
    private void onClassicFilterAdd(int index) {
        onFilterAdd(index);
        setHistogramSubscription();
    }

    private void onFilterAdd(int index) {
        updateWatchListModelFiltersOnly();
        fireFilterAdded();
    }

    private void onFilterRemove() {
        updateWatchListModelFiltersOnly();
        fireFilterRemoved();
    }

    private void onFilterChange() {
        updateWatchListModelFiltersOnly();
        fireTsOrPatternFilterChanged();
    }

    /**
     * Re-subscribes for histograms and notifies listeners, but does not rewrite the model filters.
     */
    private void onScanFieldChange(@SuppressWarnings("unused") FilterProcessorPanelModel filter) {
        setHistogramSubscription();
        fireClassicFilterChanged();
    }

    /**
     * Records the changed script so that isFormulaValidForScanner flags filters using it until the
     * warning is acted on.
     */
    private void onPublicScriptChange(PublicScript publicScript) {
        publicScripts.put(publicScript.getName(), publicScript);
        firePublicScriptChanged();
    }

    private void onScopeChange() {
        requestHistograms();
        fireScanScopeChanged();
    }

    /**
     * Names are collected before the map is cleared; each is prefixed by a newline and six spaces,
     * so scripts A and B give "\n      A\n      B", in HashMap order. Filters are then updated to
     * the pending scripts, the map is cleared so validation stops flagging them, and the filters
     * are revalidated.
     */
    void onPsWarningClick() {
        StringBuilder names = new StringBuilder();
        for (String scriptName : publicScripts.keySet()) {
            names.append("\n      ").append(scriptName);
        }

        updatePublicScriptsIfNeeded();

        publicScripts.clear();
        updateWatchListModelFiltersOnly();

        fireAllPublicScriptsUpdated(names.toString());
    }

    /**
     * Detaches this model's own context from its parent.
     */
    public void destroy() {
        cd.detachFromParent();
    }

    public CustomQuoteKey getThinkScriptSort() {
        return sortModel.getThinkScriptSort();
    }

    public String getPublicScriptSort() {
        return sortModel.getPublicScriptSort();
    }

    @SuppressWarnings("unused")
    public boolean hasTsFilters() {
        // Counts think script filters across whichever groups exist; true when the total is at
        // least one.
        return allGroupModel.getTsFilters().filtersNum() +
            (noneGroupModel != null ? noneGroupModel.getTsFilters().filtersNum() : 0) +
            (anyGroupModel != null ? anyGroupModel.getTsFilters().filtersNum() : 0) > 0;
    }

    //---- end of interplay between components ----

    private void reset() {
        watchListModel.reset();
        try {
            ec.enter();
            scopeSelectorModel.reset(watchListModel.getSpread());
            fireResetEvent();
        } finally {
            updateConditionGroups();
            updateScanningSortFields();
            ec.leave();
        }
    }

    /**
     * Loading the id already shown does nothing, and the loaded listener is not called; otherwise
     * the watch list is fetched, applied and reported.
     */
    public void loadPreDefinedWatchList(int watchListId) {
        if (watchList != null && watchList.getWatchListId() == watchListId) {
            return;
        }
        WatchList newWatchList = agent.getWatchList(watchListId);
        setWatchList(newWatchList);
        if (watchListLoadedListener != null) {
            watchListLoadedListener.accept(watchList);
        }
    }

    /**
     * Unlike loadPreDefinedWatchList there is no same-id check, so the index is always reloaded,
     * and stocks-only mode is forced after the formula has been applied.
     */
    public void loadSizzleIndex(int sizzleId) {
        WatchList watchList = agent.getWatchList(sizzleId);
        setWatchList(watchList);
        setStocksOnly();
        if (watchListLoadedListener != null) {
            watchListLoadedListener.accept(watchList);
        }
    }

    /**
     * The sort model holds the show mode, so it is set there first and the model's stock and
     * option flags are copied from it.
     */
    public void setStocksOnly() {
        sortModel.setSavedMode(ShowProcessor.FilterMode.STOCKS);
        watchListModel.setShowStocks(sortModel.getShowStocks());
        watchListModel.setShowOptions(sortModel.getShowOptions());
    }

    public void setWatchList(WatchList watchList) {
        setWatchList(watchList, false);
    }

    /**
     * A null watch list resets everything through setFormula(null); listeners hear
     * watchListChanged only after the formula has been loaded.
     */
    public void setWatchList(WatchList watchList, boolean isLoadingConfiguration) {
        this.watchList = watchList;
        setFormula(watchList == null ? null : watchList.getFormula(), isLoadingConfiguration);
        fireWatchListChanged();
    }

    //---- setting the state of watch list model to actual state of its components ----

    private void updateWatchListModelState() {
        if (!watchListModel.getSupportedSpreads().isEmpty()) {
            watchListModel.setSpread(scopeSelectorModel.getSelectedSpread());
        }

        List<WatchSectionContainer> watchSections = scopeSelectorModel.getWatchSectionContainers();
        watchListModel.setWatchSections(watchSections);
        watchListModel.setExcludedWatchlists(scopeSelectorModel.getExcludedWatchLists());

        updateWatchListModelFiltersOnly();

        SortProcessor processor = sortModel.getSortProcessor();

        watchListModel.setSortProcessor(processor);
        watchListModel.setShowStocks(sortModel.getShowStocks());
        watchListModel.setShowOptions(sortModel.getShowOptions());

        int limit = sortModel.getLimit();

        try {
            watchListModel.setLimitProcessor(new LimitProcessor(limit));
            hasErrors = false;
        } catch (IllegalArgumentException e) {
            fireDataInconsistencyEvent();
            hasErrors = true;
        }
    }

    /**
     * Skipped during bulk loads. The limit counts classic, think script and pattern filters
     * together: with 3, 1 and 1 and a maximum of 5, maxReached is true. hasTsError stops at the
     * first filter that fails validation.
     */
    private void updateWatchListModelFiltersOnly() {
        if (ec.busy()) {
            return;
        }
        forEachGroup(ConditionGroupPanelModel::updateWatchlistModel);

        List<ThinkScriptFilterProcessor> thinkScriptProcessors = watchListModel.getAllThinkScriptFilters();

        boolean maxReached = watchListModel.getAllFilterProcessors().size() + thinkScriptProcessors.size() +
            watchListModel.getAllPatternFilters().size() >= watchListModel.getMaxFilterCount();

        boolean hasTsError = false;
        for (ThinkScriptFilterProcessor processor : thinkScriptProcessors) {
            if (!isFormulaValidForScanner(processor.getRequest())) {
                hasTsError = true;
                break;
            }
        }

        fireWatchListModelFiltersUpdated(maxReached, hasTsError);
    }

    //---- resetting and updating the state of components ----

    public void setFormula(String formula, boolean isLoadingConfiguration) {
        reset();
        if (formula != null && isValidFormula(formula)) {
            watchListModel.applyFormula(formula);
            watchListModel.initFilters();
            loadFields(isLoadingConfiguration);
        }
        requestHistograms();
    }

    /**
     * Only IllegalStateException counts as invalid; any other exception from the parser reaches
     * the caller.
     */
    private static boolean isValidFormula(String formula) {
        try {
            TosFormulaParser.parseFormula(formula);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    //---- retrieval, storing and processing of user input ----

    private void requestHistograms() {
        if (!initialized) {
            return;
        }
        if (ec.busy()) {
            return;
        }
        updateWatchListModelState();
        if (!hasErrors) {
            setHistogramSubscription();
        }
    }

    /**
     * Builds the histogram formula from the model and hands the agent a watch list created from
     * it.
     */
    private void setHistogramSubscription() {
        String formula = watchListModel.toHistogramFormula();
        if (formula.charAt(formula.length() - 1) == ';') {
            return; // no histogram subscription for a formula ending with ';'
        }
        agent.setSubscription(WatchListAgent.createWatchList(cd, "", formula));
    }

    /**
     * Reads the model into the groups, the opposite direction from
     * updateWatchListModelFiltersOnly.
     */
    public void updateConditionGroups() {
        forEachGroup(ConditionGroupPanelModel::reset);
    }

    /**
     * Copies the model's sort processor, limit and show flags into the sort model, turning the two
     * flags into a single FilterMode.
     */
    public void updateScanningSortFields() {
        sortModel.setSortProcessor(watchListModel.getSortProcessor());
        sortModel.setSavedLimit(watchListModel.getLimitProcessor().getLimit());
        ShowProcessor.FilterMode filterMode = WatchListModel.getMode(watchListModel.isShowStocks(),
            watchListModel.isShowOptions());
        sortModel.setSavedMode(filterMode);
    }

    /**
     * Runs inside the busy section so that changes components make while loading do not write back
     * into the model or request histograms.
     */
    private void loadFields(boolean loadingConfiguration) {
        try {
            ec.enter();
            scopeSelectorModel.load(cd, watchListModel, agent, loadingConfiguration);
            updateConditionGroups();
            updateScanningSortFields();
        } finally {
            ec.leave();
        }
    }

    private static String createTooManyRowsMsg(String element) {
        return String.format(TOO_MANY_ROWS_MSG, element);
    }

    /**
     * Returns "" when there is nothing to warn about or when hasErrors is set. A limit of 1001
     * gives the row warning plus "\n" and the question; exactly 1000 does not. A circular
     * reference alone gives CIRCREF_MSG plus the question, and both together are joined before the
     * question.
     */
    public String checkErrorsOrWarnings(String element, boolean doCircRefCheck) {
        String msg = "";

        updateWatchListModelState();

        if (hasErrors) {
            return msg;
        }

        boolean isOverLimit = sortModel.getLimit() > 1000;
        boolean hasCircRef = doCircRefCheck && checkCircularReference();

        if (isOverLimit && hasCircRef) {
            msg = createTooManyRowsMsg(element) + CIRCREF_MSG;
        } else if (isOverLimit) {
            msg = createTooManyRowsMsg(element);
        } else {
            if (!hasCircRef) {
                return msg;
            }
            msg = CIRCREF_MSG;
        }
        msg += "\n" + ASKCONTINUE_MSG;
        return msg;
    }

    /**
     * False when no watch list is loaded, since there is no id to check against.
     */
    private boolean checkCircularReference() {
        return watchList != null && scopeSelectorModel.checkCircularRef(watchList.getWatchListId());
    }

    /**
     * NONE and ANY must be passed only in hacker mode, because those groups exist only then; any
     * other value selects the ALL group.
     */
    public ThinkScriptFiltersModel getTsFilters(ScannerConditionGroup.LogicType logicType) {
        if (logicType == ScannerConditionGroup.LogicType.NONE) {
            return noneGroupModel.getTsFilters();
        }
        if (logicType == ScannerConditionGroup.LogicType.ANY) {
            return anyGroupModel.getTsFilters();
        }
        return allGroupModel.getTsFilters();
    }

    /**
     * Each pending script is offered to every think script filter in every group, so the filter
     * decides whether it uses that script.
     */
    public void updatePublicScriptsIfNeeded() {
        for (PublicScript publicScript : publicScripts.values()) {
            forEachGroup(group -> group.getTsFilters()
                .forEachFilter(filter -> filter.updatePublicScriptIfNeeded(publicScript)));
        }
    }

    //---- watch list listener implementation ----

    @Override
    public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
        if (!agent.isResultReceived() || agent.getWatchListId() == 0) {
            return;
        }

        watchListModel.addHistograms(agent.getResult(true).getHistograms());
        forEachGroup(ConditionGroupPanelModel::updateScanFilterHistograms);
    }

    //---- processing various user input -----

    public String storeFields() {
        updateWatchListModelState();
        return hasErrors ? null : watchListModel.toFormula();
    }

    //----- helpers related to elements of model -----

    private void forEachGroup(Consumer<ConditionGroupPanelModel> consumer) {
        if (allGroupModel != null) {
            consumer.accept(allGroupModel);
        }
        if (noneGroupModel != null) {
            consumer.accept(noneGroupModel);
        }
        if (anyGroupModel != null) {
            consumer.accept(anyGroupModel);
        }
    }

    /**
     * A null request is invalid, as is a study with a pending change. Otherwise the stored public
     * script body for the study is validated when one is found, or else the request's own formula
     * with its aggregation period.
     */
    private boolean isFormulaValidForScanner(ThinkScriptRequest request) {
        if (request == null) {
            return false;
        }
        AlertExpression publicScriptExpression = ExpressionParser.parse(request.getEscapedFormula());
        if (publicScriptExpression != null && publicScripts.containsKey(publicScriptExpression.study)) {
            return false; // public scripts with pending changes count as invalid
        }

        String publicScriptBody = publicScriptExpression == null ? null :
            PublicScriptAgent.getPublicScriptBody(cd, publicScriptExpression.study,
                PublicScript.ScriptType.SCANNER_CRITERIA);

        String body = publicScriptBody == null ? request.getFormula() : publicScriptBody;
        return isFormulaBodyValid(body, request.getAggregationPeriod());
    }

    /**
     * Valid when validation with the scanner strategy and predefined scripts returns no Throwable.
     */
    private static boolean isFormulaBodyValid(String body, ChartAggregationPeriod aggregationPeriod) {
        Throwable error = ThinkScriptValidationUtils.validate(body, aggregationPeriod,
            ThinkScriptCompilingHelper.SCANNER_STRATEGY, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
        return error == null;
    }

    //------- watch list loaded listener -------

    @SuppressWarnings("WeakerAccess")
    public void setWatchListLoadedListener(@Nullable Consumer<WatchList> watchListLoadedListener) {
        this.watchListLoadedListener = watchListLoadedListener;
    }

    //------- listeners -------

    public void addModelListener(Listener modelListener) {
        modelListeners.add(modelListener);
    }

    public void removeModelListener(Listener modelListener) {
        modelListeners.remove(modelListener);
    }

    private void fireFilterAdded() {
        modelListeners.forEach(Listener::filterAdded);
    }

    private void fireFilterRemoved() {
        modelListeners.forEach(Listener::filterRemoved);
    }

    private void fireClassicFilterChanged() {
        modelListeners.forEach(Listener::classicFilterChanged);
    }

    private void fireTsOrPatternFilterChanged() {
        modelListeners.forEach(Listener::tsOrPatternFilterChanged);
    }

    private void firePublicScriptChanged() {
        modelListeners.forEach(Listener::publicScriptChanged);
    }

    private void fireScanScopeChanged() {
        modelListeners.forEach(Listener::scanScopeChanged);
    }

    private void fireResetEvent() {
        modelListeners.forEach(Listener::reset);
    }

    private void fireWatchListChanged() {
        modelListeners.forEach(Listener::watchListChanged);
    }

    private void fireWatchListModelFiltersUpdated(boolean maxReached, boolean hasTsError) {
        modelListeners.forEach(l -> l.watchListModelFiltersUpdated(maxReached, hasTsError));
    }

    private void fireAllPublicScriptsUpdated(String scriptNames) {
        modelListeners.forEach(l -> l.allPublicScriptsUpdated(scriptNames));
    }

    private void fireDataInconsistencyEvent() {
        modelListeners.forEach(Listener::dataInconsistentError);
    }

    //------- listener interface -------

    public interface Listener {
        void filterAdded();

        void filterRemoved();

        void classicFilterChanged();

        void tsOrPatternFilterChanged();

        void publicScriptChanged();

        void scanScopeChanged();

        void reset();

        void watchListChanged();

        /**
         * maxReached is true once the combined filter count hits the model's maximum; hasTsError
         * is true when any think script filter fails scanner validation.
         */
        void watchListModelFiltersUpdated(boolean maxReached, boolean hasTsError);

        /**
         * scriptNames holds one newline-and-indent-prefixed name per pending public script, in the
         * format built by onPsWarningClick.
         */
        void allPublicScriptsUpdated(String scriptNames);

        /**
         * Fired when the sort limit is rejected while the model is being updated.
         */
        void dataInconsistentError();
    }
}
