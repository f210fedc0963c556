/*
 * Holds the state of one scanner filter built from a thinkScript formula: the selected study name,
 * the formula text, the validation error, the aggregation period and the extended-hours flag.
 * setFormula parses a formula and sends it down one of three paths: a predefined scanner study, a
 * public script found through PublicScriptAgent, or the custom label. Selecting a study rebuilds
 * the formula as name(parameters) plus a plot suffix, validates it and stores any error.
 * Registered Listener objects are told of each change through the fire methods, while the external
 * ThinkScriptFilterListener receives public-script updates and general change notices.
 * setProcessor loads the state from a processor's request, getProcessor turns the current formula
 * back into a processor, and getFolder2Scripts builds the tree of selectable menu entries.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.formula.ThinkScriptFilterProcessor;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.thinkscript.AlertExpression;
import com.fenvetro.tos.thinkscript.ExpressionParser;
import com.fenvetro.tos.thinkscript.PlotSelector;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.runtime.ServerStudyHolder;
import com.fenvetro.tos.thinkscript.runtime.ThinkScriptValidationUtils;
import com.fenvetro.tos.thinkscript.script.UserDefinedStudiesFinder;
import com.fenvetro.tos.thinkscript.studies.StudiesGroup;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.tos.ui.user.centrals.PublicScriptListener;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesCentral;
import com.fenvetro.tos.ui.user.fullquote.CustomQuoteFormulaDialog;
import com.fenvetro.tos.ui.user.scanner.listeners.ThinkScriptFilterListener;
import com.fenvetro.toschart.model.ChartScript;
import com.fenvetro.toschart.script.ScriptEssence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Model that holds the state of a thinkScript scanner filter panel.
 * Changes state and fires events to interested listeners.
 */
public class ThinkScriptFilterPanelModel {

    /**
     * Folder key under which getFolder2Scripts lists the candlestick pattern names collected from
     * ChartEntitiesCentral; the English text is the fallback when no localized string is found.
     */
    private static final String USER_DEFINED = LocalizerHook.getString_u(
        "userbase.scanner.ThinkScriptFilterPanelModel.UserDefinedPatterns", "User Defined Patterns");
    /**
     * Study name used when a formula matches no known study; getCustomLabel also returns it, so
     * the view can recognise this case.
     */
    private static final String CUSTOM = LocalizerHook.getString_u(
        "userbase.scanner.ThinkScriptFilterPanelModel.Custom", "Custom...");

    /**
     * Key in the getFolder2Scripts map for public scripts whose folder is null or empty. It is put
     * after the admin folders are added, so it replaces any folder entry whose name matches it
     * case-insensitively.
     */
    static final String TOP_LEVEL_SCRIPTS = "topLevelScripts";
    /**
     * Every public-script lookup, body fetch and agent in this class uses the scanner-criteria
     * script type.
     */
    private static final PublicScript.ScriptType SCRIPT_TYPE = PublicScript.ScriptType.SCANNER_CRITERIA;
    /**
     * Case-insensitive, so setFormula recognises a predefined study whatever the letter case of
     * the parsed name. The static block fills it once.
     */
    private static final Collection<String> SCANNER_STUDIES = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Each group becomes one folder in getFolder2Scripts, keyed by the group's name.
     */
    public static final StudiesGroup[] SCANNER_MENU_GROUPS =
        new StudiesGroup[] {
            StudiesGroups.CROSSOVER_STUDIES,
            StudiesGroups.BEARISH_CANDLESTICK_STUDIES,
            StudiesGroups.BULLISH_CANDLESTICK_STUDIES,
            StudiesGroups.BEARISH_BULLISH_CANDLESTICK_STUDIES,
            StudiesGroups.STOCKS_N_COMMODITIES_FOR_SCANNER};

    static {
        // Complex studies are dropped, so a formula that names one of them is never treated as
        // predefined and falls through to the public-script or custom path.
        SCANNER_STUDIES.addAll(excludeComplexScriptsFrom(StudiesGroups.SCANNER_STUDIES));
    }

    /**
     * Null until the first selection; after that it holds the resolved predefined name, a public
     * script name or CUSTOM. updatePublicScriptIfNeeded and the agent listener call study.equals,
     * so a selection must happen before either runs.
     */
    private String study;
    /**
     * Either the raw text given to setFormula or the name(parameters)suffix form rebuilt by
     * setModelFormula.
     */
    private String formula;
    /**
     * The message survives after the flag is cleared, because getErrorMessage checks the flag
     * before returning it.
     */
    private final ErrorHolder errorHolder = new ErrorHolder();
    private final AggregationPeriodExtHrsHolder aggrPeriodExtHrsHolder = new AggregationPeriodExtHrsHolder();
    /**
     * Only selectAdminDefinedStudy and setValidStudy set this to true; setFormula resets it and
     * falls back to CUSTOM when it is still false.
     */
    private boolean isValidStudy;

    private final ContextDescriptor cd;
    private final Consumer<ThinkScriptFilterPanelModel> removeListener;
    private final Consumer<PublicScript> scriptListener;
    private final Runnable changeListener;
    private final boolean isStateRestored;

    private final List<Listener> modelListeners = new ArrayList<>();

    ThinkScriptFilterPanelModel(
        @NotNull ContextDescriptor cd,
        @NotNull Consumer<ThinkScriptFilterPanelModel> removeListener,
        @NotNull ThinkScriptFilterListener externalListener,
        boolean isStateRestored)
    {
        // Works on a copy of the descriptor, so detachFromParent in onRemoval acts on this model's
        // copy and not on the caller's descriptor.
        this.cd = new ContextDescriptor(cd);
        this.removeListener = removeListener;
        // Both callbacks are bound to the external listener once, here; the model later calls them
        // without holding that listener.
        this.scriptListener = externalListener::onScriptChange;
        this.changeListener = externalListener::onChange;
        this.isStateRestored = isStateRestored;
    }

    public boolean isStateRestored() {
        return isStateRestored;
    }

    public ContextDescriptor getCd() {
        return cd;
    }

    public String getStudy() {
        return study;
    }

    /**
     * Changes the flag without touching the stored message, and fires withErrorChanged even when
     * the value is the same.
     */
    void setWithError(boolean withError) {
        errorHolder.withError = withError;
        fireWithErrorChanged();
    }

    /**
     * Returns null when there is no error. Otherwise it returns the message from the last failed
     * validation, which is null if no validation has failed yet.
     */
    public String getErrorMessage() {
        if (!errorHolder.withError) {
            return null;
        }
        return errorHolder.errorMessage;
    }

    /**
     * The tho flag is stored inverted: tho true gives extHrs false. For example, a request with
     * the extended session gives tho false, so isExtHrs() returns true.
     */
    void setAggregationPeriodAndTho(ChartAggregationPeriod aggregationPeriod, boolean tho) {
        aggrPeriodExtHrsHolder.aggregationPeriod = aggregationPeriod;
        aggrPeriodExtHrsHolder.extHrs = !tho;
        fireAggPeriodAndExtHrsChanged();
    }

    /**
     * Resets to DAY with tho false, so extHrs becomes true. The holder's own initial value for
     * extHrs is false.
     */
    void setAggregationAndThoToDefault() {
        setAggregationPeriodAndTho(ChartAggregationPeriod.DAY, false);
    }

    /* TODO too similar to setAggregationPeriodAndTho */
    void setAggregationPeriodOnly(ChartAggregationPeriod aggregationPeriod) {
        // Resolves the period again by its short name to get the instance registered for that
        // name. No event is fired, unlike setAggregationPeriodAndTho.
        this.aggrPeriodExtHrsHolder.aggregationPeriod = ChartAggregationPeriod.getPeriodByShortName(aggregationPeriod.getShortName());
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggrPeriodExtHrsHolder.aggregationPeriod;
    }

    /**
     * Inverts tho like setAggregationPeriodAndTho, but fires no event.
     */
    void setThoOnly(boolean tho) {
        aggrPeriodExtHrsHolder.extHrs = !tho;
    }

    public boolean isExtHrs() {
        return aggrPeriodExtHrsHolder.extHrs;
    }

    void setValidStudy(boolean isValidStudy) {
        this.isValidStudy = isValidStudy;
    }

    public boolean isValidStudy() {
        return isValidStudy;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;

        // Takes the expression out of the script body and escapes it before parsing; a failed
        // parse gives a null expression and so null parameters.
        String simpleExpression = ScriptBodyUtils.extractExpressionFromScriptBody(formula);
        AlertExpression expression = ExpressionParser.parse(ThinkScriptRequest.escape(simpleExpression));
        String parameters = expression == null ? null : expression.parametersString;

        // Predefined only when the parse succeeded and the parsed study name is in
        // SCANNER_STUDIES, compared case-insensitively.
        boolean isPredefinedStudy = parameters != null && SCANNER_STUDIES.contains(expression.study);
        // Reset before branching, so a true value left by an earlier public-script selection
        // cannot keep an old study.
        isValidStudy = false;
        if (isPredefinedStudy) {
            selectStudy(expression.study, parameters, expression.plot);
        } else  if (expression != null && ExpressionParser.parse(ThinkScriptRequest.escape(formula)) != null) {
            selectAdminDefinedStudy(expression.study, parameters);
        }

        // Whichever branch ran, the model ends on the custom label unless isValidStudy came out
        // true, and listeners receive the formula as stored.
        if (!isValidStudy) {
            study = CUSTOM;
            fireCustomStudyFieldSelected(this.formula);
        }
    }

    void selectStudy(String userProvidedStudyName, String parameters, String plot) {
        // Maps the name the user typed to the server's real study name before the study essence is
        // looked up.
        String studyName = ServerStudyHolder.getInstance().getRealName(userProvidedStudyName);
        ScriptEssence essence = GuiUtils.getPreDefinedStudyByName(studyName);
        if (essence == null) {
            // An unknown study fails here, before study or formula change, so the model keeps its
            // earlier selection.
            throw new NullPointerException("study " + studyName);
        }

        study = studyName;
        // The formula is rebuilt and validated first, so withErrorChanged fires before
        // predefinedStudySelected.
        setModelFormula(studyName, parameters, PlotSelector.createPlotSuffix(plot));
        firePredefinedStudySelected(parameters, plot, essence);
    }

    /**
     * Looks up the named public script; if none exists, it only clears isValidStudy and leaves
     * study, formula and period as they were.
     */
    void selectAdminDefinedStudy(String studyName, String parameters) {
        PublicScript publicScript = PublicScriptAgent.getPublicScript(cd, studyName, SCRIPT_TYPE);
        if (publicScript == null) {
            isValidStudy = false;
            return;
        }

        study = studyName;
        setModelFormula(studyName, parameters, "");
        firePublicScriptStudySelected(parameters, publicScript);
        // The period and extended-hours setting stored with the public script replace the current
        // ones.
        setAggregationPeriodAndTho(publicScript.getAggregationPeriod(), publicScript.isTho());

        isValidStudy = true;
    }

    /* Candlestick pattern selected - pattern is not defined via ThinkScript formula. So create it. */
    private void selectUserDefinedPattern(String studyName) {
        // A pattern named MyPattern becomes the formula MyPattern(), which then goes through the
        // custom-filter path.
        String customUserPatternFormula = studyName + "()";
        setupAsCustomStudyFilter(customUserPatternFormula);
    }

    void setupAsCustomStudyFilter(String userInput) {
        // nothing to do when the input is already the body of the currently selected public script
        if (userInput.equals(PublicScriptAgent.getPublicScriptBody(cd, study, SCRIPT_TYPE))) {
            return;
        }

        ScriptSource userDefinedStudies = CustomQuoteFormulaDialog.getUserStudies(cd);

        // Converts the user input with the scanner strategy before any custom studies are looked
        // up.
        String formula = ThinkScriptCompilingHelper.formulaPort(userInput, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION, ThinkScriptCompilingHelper.SCANNER_STRATEGY);
        // The finder maps each custom study the formula references to whether it was used with the
        // reference keyword.
        UserDefinedStudiesFinder studiesFinder = ScriptBodyUtils.findScriptsForInlining(formula, userDefinedStudies);

        // Inlines the bodies of the referenced user studies, so the formula passed to setFormula
        // contains them.
        String formulaWithScripts = ScriptBodyUtils.inlineReferencedScripts(formula, userDefinedStudies, studiesFinder.getReferencedCustomStudies(),
            ThinkScriptCompilingHelper.SCANNER_STRATEGY.getFunctionProvider());

        Map<String, Boolean> referencedScripts = studiesFinder.getReferencedCustomStudies();
        Set<String> realReference = new HashSet<>();
        for (Map.Entry<String, Boolean> e: referencedScripts.entrySet()) {
            String studyName = e.getKey();
            Boolean usedWithReferenceKeyword = e.getValue();

            // This check uses the script-columns strategy's function provider, while the inlining
            // above used the scanner strategy's.
            boolean haveFunction = ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY.getFunctionProvider().contains(studyName);

            // For example, a name that exists as a function and appears without the reference
            // keyword is skipped; the same name used with the keyword is kept for validation.
            if (haveFunction && !usedWithReferenceKeyword) {
                /* a function with this name exists in the strategy and it is not used via the reference keyword,
                so there is no need to validate it */
                continue;
            }

            realReference.add(studyName);
        }

        // Listeners validate the referenced studies before setFormula routes the inlined formula.
        fireValidateUserDefinedStudies(realReference);
        setFormula(formulaWithScripts);
    }

    void updatePublicScriptIfNeeded(PublicScript publicScript) {
        // Acts only when the changed script is the selected study, matched case-sensitively; the
        // parameters are reset to empty.
        if (study.equals(publicScript.getName())) {
            firePublicScriptStudySelected("", publicScript);
            setAggregationPeriodAndTho(publicScript.getAggregationPeriod(), publicScript.isTho());
        }
    }

    void setModelFormula(String studyName, String parameters, String plotSuffix) {
        // For example, MyStudy with parameters 14 and an empty suffix gives MyStudy(14).
        formula = studyName + "(" + parameters + ")" + plotSuffix;
        validateModelFormula(studyName);
    }

    void validateModelFormula(String studyName) {
        // When the name belongs to a public script, its body, with the reference resolved, is
        // validated instead of the bare call.
        String formula = replacePublicScriptName(studyName);
        Throwable error = ThinkScriptValidationUtils.validate(formula,
            getAggregationPeriod(), ThinkScriptCompilingHelper.SCANNER_STRATEGY,
            PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
        // The message is written only on failure; on success the flag clears and the old message
        // stays hidden.
        errorHolder.withError = error != null;
        if (error != null) {
            errorHolder.errorMessage = getMessage(error);
        }
        // Fires after every validation, whether or not the error state changed.
        fireWithErrorChanged();
    }

    private static String getMessage(Throwable error) {
        // Walks the cause chain down to the root cause, so the message comes from the innermost
        // exception.
        for (; error.getCause() != null; error = error.getCause()) {
            // go to the bottom
        }
        String message = error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
        // A scripting exception's alert message takes priority over the plain message or class
        // name.
        if (error instanceof ScriptingException) {
            message = ((ScriptingException) error).getAlertMessage();
        }
        return message;
    }

    void createScriptAgent(ThinkScriptRequest request) {
        // Creates a new agent for each call; its listener captures the request passed in.
        PublicScriptAgent publicScriptAgent = new PublicScriptAgent(cd, SCRIPT_TYPE);
        publicScriptAgent.setListener(new PublicScriptListener() {
            /** callback from {@link PublicScriptAgent} */
            public void publicScriptUpdated(PublicScript publicScript) {
                if (study.equals(publicScript.getName())) {
                    // Forwards updates only for the selected script, and only to the external
                    // listener, not to the model's listeners.
                    scriptListener.accept(publicScript);
                }
            }

            public void publicScriptsChanged(Map<String, PublicScript> publicScripts) {
                /* a new list of scripts came, so the current formula is applied again */
                setFormula(formula);
                if (request != null) {
                    setAggregationPeriodAndTho(request.getAggregationPeriod(), !request.withExtendedSession());
                }
            }
        });
    }

    public void setProcessor(ThinkScriptFilterProcessor processor) {
        // The processor and its request must be non-null, since the request's formula and period
        // are read directly.
        ThinkScriptRequest request = processor.getRequest();
        createScriptAgent(request);

        setFormula(ThinkScriptCompilingHelper.formulaPort(request.getFormula(), PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION,
            ThinkScriptCompilingHelper.SCANNER_STRATEGY));
        // Set after setFormula, so the request's period and session win over any period a matched
        // public script applied.
        setAggregationPeriodAndTho(request.getAggregationPeriod(), !request.withExtendedSession());
    }

    public ThinkScriptFilterProcessor getProcessor() {
        // No request is built when there is no formula or validation failed; the processor then
        // gets null text.
        ThinkScriptRequest request =
            formula != null && !errorHolder.withError ? ThinkScriptRequest.create(formula, getAggregationPeriod()) : null;
        String formulaAndAP = null;
        if (request != null) {
            // setTHO returns the request to use, so the result is reassigned before it is turned
            // into text.
            request = request.setTHO(!isExtHrs());
            formulaAndAP = request.toString();
        }
        return new ThinkScriptFilterProcessor(formulaAndAP);
    }

    /**
     * The map is keyed case-insensitively by folder name: predefined groups first, then user
     * patterns, then admin folders, then the top-level entry.
     */
    public Map<String, Set<ScriptFilterInfo>> getFolder2Scripts() {
        Map<String, Set<ScriptFilterInfo>> folder2Scripts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        // predefined scripts
        addPredefinedScripts(folder2Scripts, SCANNER_MENU_GROUPS);
        addUserDefinedPatterns(folder2Scripts);

        // public scripts
        Collection<PublicScript> publicScripts = PublicScriptAgent.getPublicScripts(cd).values().stream()
            .filter(publicScript -> !publicScript.isDeleted())
            .collect(Collectors.toList());

        // Sorted by study name ignoring case, so top-level scripts whose names differ only in case
        // collapse into one entry.
        SortedSet<ScriptFilterInfo> topLevelScripts = createScriptFilterInfoSet();
        topLevelScripts.addAll(publicScripts.stream()
            .filter(ThinkScriptFilterPanelModel::isTopLevelScript)
            .map(publicScript -> new AdminDefinedScriptFilterInfo(publicScript))
            .collect(Collectors.toList()));

        // Scripts that have a folder go into per-folder sets, created when first needed.
        addAdminDefinedFolders(folder2Scripts,
            publicScripts.stream()
                .filter(publicScript -> !isTopLevelScript(publicScript))
                .collect(Collectors.toSet()));

        folder2Scripts.put(TOP_LEVEL_SCRIPTS, topLevelScripts);

        return folder2Scripts;
    }

    /**
     * Each group's name is its folder key, so a later group with the same name replaces an earlier
     * one.
     */
    private void addPredefinedScripts(Map<String, Set<ScriptFilterInfo>> folder2Scripts, StudiesGroup... groups) {
        for (StudiesGroup studiesGroup: groups) {
            Set<ScriptFilterInfo> folderScripts = convert(
                excludeComplexScriptsFrom(studiesGroup.getStudies()),
                studyName -> new PredefinedScriptFilterInfo(studyName));
            folder2Scripts.put(studiesGroup.getName(), folderScripts);
        }
    }

    private void addUserDefinedPatterns(Map<String, Set<ScriptFilterInfo>> folder2Scripts) {
        // Gives an empty set when no ChartEntitiesCentral is found for the context.
        SortedSet<String> userDefinedPatterns = collectUserDefinedPatterns(cd);
        SortedSet<ScriptFilterInfo> userDefinedPatternsInfos = convert(userDefinedPatterns, patternName -> new UserDefinedCandlestickFilterInfo(patternName));
        folder2Scripts.put(USER_DEFINED, userDefinedPatternsInfos);
    }

    private void addAdminDefinedFolders(
        Map<String, Set<ScriptFilterInfo>> folder2Scripts,
        Collection<PublicScript> publicScripts)
    {
        for (PublicScript publicScript: publicScripts) {
            String folder = publicScript.getFolder();
            // computeIfAbsent reuses an existing entry, so a public folder whose name matches a
            // predefined group or the user-pattern folder, ignoring case, adds its scripts to that
            // entry's set.
            folder2Scripts.computeIfAbsent(folder, f -> createScriptFilterInfoSet())
                .add(new AdminDefinedScriptFilterInfo(publicScript));
        }
    }

    public String replacePublicScriptName(String name) {
        // Returns the current formula with the script's body resolved into it when the name is a
        // public script; otherwise it returns the formula unchanged.
        String publicScriptBody = PublicScriptAgent.getPublicScriptBody(cd, name, SCRIPT_TYPE);

        if (publicScriptBody != null) {
            return ScriptBodyUtils.scriptBodyWithResolvedReference(publicScriptBody, name, formula);
        }

        return formula;
    }

    public void onFilterSettingsChange() {
        changeListener.run();
    }

    /**
     * Detaches the context copy before the owner is told to drop this model.
     */
    public void onRemoval() {
        cd.detachFromParent();
        removeListener.accept(this);
    }

    private static SortedSet<String> collectUserDefinedPatterns(ContextDescriptor cd) {
        ChartEntitiesCentral chartEntitiesCentral = ChartEntitiesCentral.lookup(cd);
        if (chartEntitiesCentral == null) {
            return Collections.emptySortedSet();
        }

        // Names are collected case-insensitively, so patterns whose names differ only in case give
        // one entry; the returned set is read-only.
        SortedSet<String> candlestickNames = chartEntitiesCentral.getAllCandlestickPatterns().stream()
            .map(ChartScript::getName)
            .collect(Collectors.toCollection(() -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER)));
        return Collections.unmodifiableSortedSet(candlestickNames);
    }

    private static Set<String> excludeComplexScriptsFrom(Collection<String> scriptNames) {
        // The result is case-insensitive, while the membership check uses COMPLEX_STUDIES' own
        // comparison.
        Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String scriptName : scriptNames) {
            if (StudiesGroups.COMPLEX_STUDIES.contains(scriptName)) {
                continue;
            }
            result.add(scriptName);
        }
        return result;
    }

    private static boolean isTopLevelScript(PublicScript publicScript) {
        String folder = publicScript.getFolder();
        // A null or empty folder both count as top-level.
        return folder == null || folder.isEmpty();
    }

    private static SortedSet<ScriptFilterInfo> convert(
        Set<String> scriptNames,
        Function<String, ScriptFilterInfo> scriptFilterInfoCreator)
    {
        SortedSet<ScriptFilterInfo> folderScripts = createScriptFilterInfoSet();
        // The infos are first collected into an unordered set, then re-sorted by study name in the
        // comparator-based set.
        folderScripts.addAll(
            scriptNames
                .stream()
                .map(scriptFilterInfoCreator)
                .collect(Collectors.toSet()));
        return folderScripts;
    }

    private static SortedSet<ScriptFilterInfo> createScriptFilterInfoSet() {
        // Two entries whose names are equal ignoring case count as duplicates, and the set keeps
        // the first one added.
        return new TreeSet<>(Comparator.comparing(
            ScriptFilterInfo::getStudyName, String.CASE_INSENSITIVE_ORDER));
    }

    public String getCustomLabel() {
        return CUSTOM;
    }

    public PublicScript.ScriptType getScriptType() {
        return SCRIPT_TYPE;
    }

    public void addModelListener(Listener listener) {
        // The same listener can be added twice and is then notified twice; listeners are notified
        // in the order added.
        modelListeners.add(listener);
    }

    private void firePredefinedStudySelected(String parameters, String plot, ScriptEssence essence) {
        modelListeners.forEach(l -> l.predefinedStudySelected(parameters, plot, essence));
    }

    private void firePublicScriptStudySelected(String parameters, PublicScript publicScript) {
        modelListeners.forEach(l -> l.publicScriptStudySelected(parameters, publicScript));
    }

    private void fireCustomStudyFieldSelected(String customExpression) {
        modelListeners.forEach(l -> l.customStudyFieldSelected(customExpression));
    }

    private void fireValidateUserDefinedStudies(Set<String> realReference) {
        modelListeners.forEach(l -> l.validateUserDefinedStudies(realReference));
    }

    private void fireWithErrorChanged() {
        // Sends the current flag value, not the value from before the change.
        modelListeners.forEach(l -> l.withErrorChanged(errorHolder.withError));
    }

    private void fireAggPeriodAndExtHrsChanged() {
        // Carries no arguments; listeners read getAggregationPeriod and isExtHrs themselves.
        modelListeners.forEach(Listener::aggregationAndExtHrsChanged);
    }

    /**
     * One selectable menu entry; select applies that entry to the enclosing model.
     */
    public interface ScriptFilterInfo {

        void select();

        String getStudyName();

    }

    /**
     * A predefined study selected from the menu gets empty parameters, no plot, and the default
     * period.
     */
    private class PredefinedScriptFilterInfo implements ScriptFilterInfo {
        private final String predefinedStudyName;

        PredefinedScriptFilterInfo(String predefinedStudyName) {
            this.predefinedStudyName = predefinedStudyName;
        }

        @Override
        public String getStudyName() {
            return predefinedStudyName;
        }

        @Override
        public void select() {
            selectStudy(getStudyName(), "", null);
            setAggregationAndThoToDefault();
        }
    }

    /**
     * A user candlestick pattern goes through the custom-filter path and then resets the period to
     * the default.
     */
    private class UserDefinedCandlestickFilterInfo implements ScriptFilterInfo {
        private final String userDefinedCandlestickName;

        UserDefinedCandlestickFilterInfo(String userDefinedCandlestickName) {
            this.userDefinedCandlestickName = userDefinedCandlestickName;
        }

        @Override
        public String getStudyName() {
            return userDefinedCandlestickName;
        }

        @Override
        public void select() {
            selectUserDefinedPattern(getStudyName());
            setAggregationAndThoToDefault();
        }
    }

    /**
     * A public script is selected with empty parameters; the period comes from the script instead
     * of being reset to the default.
     */
    private class AdminDefinedScriptFilterInfo implements ScriptFilterInfo {
        private final PublicScript publicScript;

        AdminDefinedScriptFilterInfo(PublicScript publicScript) {
            this.publicScript = publicScript;
        }

        @Override
        public String getStudyName() {
            return publicScript.getName();
        }

        @Override
        public void select() {
            selectAdminDefinedStudy(getStudyName(), "");
        }
    }

    /**
     * Both fields are written directly by the enclosing model; no events are fired from here.
     */
    static class ErrorHolder {
        private boolean withError;
        private String errorMessage;
    }

    static class AggregationPeriodExtHrsHolder {
        /**
         * DAY with extHrs false until a period is set.
         */
        private ChartAggregationPeriod aggregationPeriod = ChartAggregationPeriod.DAY;
        private boolean extHrs;
    }

    /**
     * Callbacks fired by this model, one for each kind of state change.
     */
    public interface Listener {

        void predefinedStudySelected(String parameters, String plot, ScriptEssence essence);

        void publicScriptStudySelected(String parameters, PublicScript publicScript);

        void customStudyFieldSelected(String customExpression);

        void validateUserDefinedStudies(Set<String> realReference);

        void withErrorChanged(boolean withError);

        void aggregationAndExtHrsChanged();

    }

}
