/*
 * Shows a symbol selector above a scrolling list of collapsible descriptions, which are fetched
 * from a describer service for the symbol in the context descriptor, and a bottom button that
 * shows the last request time and starts a refresh. Symbol, symbol-group and root-context events
 * arrive through propertyFired. A symbol change, or a root event while connected with no
 * auto-update pending, calls loadDescriptionForSymbol, which cancels any pending request and
 * starts a new one. The completion handler runs on the Swing event thread. It rebuilds the
 * drop-down rows or shows the placeholder, then restarts the one-shot auto-update timer and the
 * manual-update allowance timer.
 */
package com.fenvetro.tos.ui.user.gadgets.describer;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.modernui.panel.ScrollableCustomPanel;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosEmptySymbolSelectorPlaceholderPanel;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.techchart.TosChartDescriberClientService;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.describer.api.Description;
import com.fenvetro.toschart.describer.api.DescriptionTriple;
import com.fenvetro.toschart.describer.client.DescriberClickStreamReporter;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.describer.client.ui.DescriptionView;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.dxfeed.promise.Promise;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;
import com.torbevel.tos.ui.user.techchart.TosTickSizeProvider;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.OptionalLong;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DescriberGadgetPanel extends JPanel {
    private static final Logging log = Logging.getLogging(DescriberGadgetPanel.class);

    private static final String EMPTY_DESCRIPTION = LocalizerHook.getString_u(
            "userbase.gadgets.describer.DescriberGadgetPanel.EmptyDescription", "No highlights for this symbol at the moment");

    private static final String TIMESTAMP_TEMPLATE = LocalizerHook.getString_u(
            "userbase.gadgets.describer.DescriberGadgetPanel.TimestampTemplate", "Updated %s");

    /**
     * Auto-update delays are clamped into the range from MINIMUM_DELAY to MAXIMUM_DELAY, and
     * MAXIMUM_DELAY is also the fallback when no aggregation period is known.
     */
    private static final long MINIMUM_DELAY = Duration.ofMinutes(1L).toMillis();

    private static final long MAXIMUM_DELAY = Duration.ofMinutes(5L).toMillis();

    /**
     * Time after each completed load before allowManualUpdate lets the update button work again.
     */
    private static final long DISABLE_MANUAL_UPDATE_TIMEOUT = Duration.ofSeconds(10L).toMillis();

    /**
     * These gaps are font-size units that the look-and-feel's converter turns into pixels: TOP_GAP
     * above the content, SIDE_GAP left and right of each description, V_GAP between rows.
     */
    private static final float TOP_GAP = 0.5f;

    private static final float SIDE_GAP = 1f;

    private static final float V_GAP = 0.25f;

    private final DescriberClientService describerClientService;

    /**
     * The pending describe call is cancelled before each new load and on disconnect, so a stale
     * result never repaints the panel, because the completion handler returns early when
     * cancelled.
     */
    private Promise<List<DescriptionTriple>> recentDescriptionRequest;

    private final ContextDescriptor cd;

    private final DescriberGadgetClickStreamReporter clickStreamReporter;

    private final DescriptiveSymbolSelector symbolSelector;

    /**
     * Symbol last passed to loadDescriptionForSymbol; the timers, updateUI and root events reload
     * against it, and null means nothing is requested.
     */
    @Nullable
    private String recentSymbol;

    private final String tsReferenceUrl;

    private final TickSizeProvider tickSizeProvider;

    private final TosEmptySymbolSelectorPlaceholderPanel placeholderPanel;

    private final JPanel descriptionPanel;

    private ChartLookAndFeel lookAndFeel;

    private final JButton updateButton;

    private final Timer manualUpdateAllowanceTimer;

    private final Timer autoUpdateTimer;

    /**
     * Cleared by updateDescription and set again only by allowManualUpdate, so clicks in between
     * are reported but ignored.
     */
    private boolean isManualUpdateAllowed = true;

    /**
     * Drop-downs from the previous rebuild, kept so updateDescriptions can carry each row's
     * expanded state over by position.
     */
    private List<DescriberDropDownPanel> descriptionPanels = new ArrayList<>();

    public DescriberGadgetPanel(@NotNull ContextDescriptor cd) {
        this.cd = cd;
        this.clickStreamReporter = new DescriberGadgetClickStreamReporter(cd);
        this.describerClientService = new TosChartDescriberClientService(cd);

        this.tsReferenceUrl = TosConfigurationProvider.getThinkscriptReferenceUrl(cd);
        this.tickSizeProvider = new TosTickSizeProvider(cd);

        symbolSelector = new DescriptiveSymbolSelector(cd, SymbolValidator.COMPOSITE, true, WatchListMenuMode.NO_MENU, false, true, true);
        descriptionPanel = new ScrollableCustomPanel(new SeahorseVerticalLineLayout(V_GAP));
        lookAndFeel = new TosChartLookAndFeel(cd, LAFUtil.getCurrent(this));
        updateButton = new DescriberUpdateButton();
        updateButton.addActionListener(ignored -> manualUpdate());
        int margin = lookAndFeel.getFontSizeConverter().convertFontSizeToPixels(TOP_GAP);
        CustomPanel content = new CustomPanel(new BorderLayout());
        content.setColorSchemeGetter(new SimpleBackgroundPanelResourceGetter(ColorKey.D_101, ColorKey.B_201));
        content.setBorder(BorderFactory.createEmptyBorder(margin, 0, 0, 0));
        JScrollPane scrollPane = new JScrollPane(descriptionPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        content.add(scrollPane, BorderLayout.CENTER);
        content.add(updateButton, BorderLayout.SOUTH);
        setLayout(new BorderLayout());
        add(symbolSelector, BorderLayout.NORTH);
        placeholderPanel = new TosEmptySymbolSelectorPlaceholderPanel(cd, content);
        add(placeholderPanel, BorderLayout.CENTER);

        // Both timers are one-shot and each completed load restarts them, so auto-updates keep
        // repeating only while loads keep completing.
        autoUpdateTimer = new Timer((int) MINIMUM_DELAY, ignored -> automaticUpdate());
        autoUpdateTimer.setRepeats(false);
        manualUpdateAllowanceTimer = new Timer((int) DISABLE_MANUAL_UPDATE_TIMEOUT, ignored -> allowManualUpdate());
        manualUpdateAllowanceTimer.setRepeats(false);
        cd.addAndFireListener(SymbolProperty.KEY, this::propertyFired);
        cd.addAndFireListener(SymbolGroupProperty.KEY, this::propertyFired);
        cd.addListener(SystemContext.ROOT, this::propertyFired);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Rebuilt so that new description views take up the changed look and feel; the reload then
        // recreates the views with it.
        lookAndFeel = new TosChartLookAndFeel(cd, LAFUtil.getCurrent(this));
        loadDescriptionForSymbol(recentSymbol);
    }

    private void propertyFired(PropertyKey<?> key) {
        // Read before branching because the group branch also reports the current symbol.
        String symbol = SymbolProperty.KEY.getValue(cd);
        if (key == SymbolProperty.KEY) {
            loadDescriptionForSymbol(symbol);
            if (symbol != null) {
                clickStreamReporter.onSymbolSelected(symbol);
            }
        } else if (key == SymbolGroupProperty.KEY) {
            SymbolProperty symbolGroupKey = SymbolGroupProperty.KEY.getSymbolGroupKey(cd);
            if (symbolGroupKey != null) {
                clickStreamReporter.onColorLinkActivated(symbolGroupKey, symbol);
            }
        } else if (key == SystemContext.ROOT && !SystemContext.ROOT.isConnected(cd)) {
            // A reconnect reloads, and the completed load re-arms the timer.
            autoUpdateTimer.stop();
            if (recentDescriptionRequest != null) {
                recentDescriptionRequest.cancel();
            }
        } else if (key == SystemContext.ROOT && !autoUpdateTimer.isRunning()) {
            loadDescriptionForSymbol(recentSymbol);
        }
    }

    private void launchAutoUpdateTimer(long periodMillis) {
        // the period is clamped between the minimum and the maximum delay
        int delay = (int) Math.max(Math.min(periodMillis, MAXIMUM_DELAY), MINIMUM_DELAY);
        autoUpdateTimer.setDelay(delay);
        autoUpdateTimer.setInitialDelay(delay);
        // restart applies the new initial delay and drops any earlier pending firing.
        autoUpdateTimer.restart();
        log.info(String.format("Waiting for an automatic update with delay %d millis.", delay));
    }

    private void automaticUpdate() {
        log.info(String.format("Automatic update after delay of %d millis.", autoUpdateTimer.getDelay()));
        updateDescription();
    }

    private void manualUpdate() {
        clickStreamReporter.onManualUpdate();
        // The click is reported before the check, so blocked clicks are counted too.
        if (!isManualUpdateAllowed) {
            log.info("Manual update is not allowed yet. Wait please.");
            return;
        }
        log.info("Manual update.");
        updateDescription();
    }

    private void allowManualUpdate() {
        log.info(String.format("Allowing manual update after %d millis.", manualUpdateAllowanceTimer.getDelay()));
        isManualUpdateAllowed = true;
        updateButton.setEnabled(true);
    }

    /**
     * The button doubles as the status label, showing when the request started, formatted in the
     * user's current time zone.
     */
    private void setTimestamp(long timestamp) {
        DateFormat timeFormatter = ChartDataUtils.getDateTimeFormatter(TimeZoneManager.getCurrentTimeZone(cd));
        updateButton.setText(String.format(TIMESTAMP_TEMPLATE, timeFormatter.format(new Date(timestamp))));
    }

    private void updateDescription() {
        // The loading text stays until setTimestamp replaces it on completion; the button stays
        // disabled until allowManualUpdate.
        turnButtonIntoLoadingIndicator();
        isManualUpdateAllowed = false;
        loadDescriptionForSymbol(recentSymbol);
    }

    private void turnButtonIntoLoadingIndicator() {
        updateButton.setText(HtmlUtils.LOADING_MESSAGE);
        updateButton.setEnabled(false);
    }

    @Nullable
    public String getRecentSymbol() {
        return recentSymbol;
    }

    /**
     * Does not load directly; this panel reloads only when a symbol property event reaches
     * propertyFired.
     */
    public void setParameters(String recentSymbol) {
        symbolSelector.setSymbol(recentSymbol);
    }

    private DescriptionView createDescriptionPanel(Description description) {
        // The reporter passed to the view sends generic events to a no-op sink and forwards only
        // study-hint and external-link activations to the gadget's reporter.
        DescriptionView view = new DescriptionView(lookAndFeel, tsReferenceUrl, DescriptionView.ErrorStyle.VERBOSE, new DescriberClickStreamReporter((reporterName, pageName, data) -> {}) {
            public void studyHintActivated(String studyName) {
                DescriberGadgetPanel.this.clickStreamReporter.studyHintActivated(studyName);
            }

            public void externalLinkActivated(String link) {
                DescriberGadgetPanel.this.clickStreamReporter.externalLinkActivated(link);
            }
        }, tickSizeProvider);
        view.setDescriptionPartsLimit(describerClientService.getDescriptionPartsLimit());
        view.setDescription(description, recentSymbol);
        return view;
    }

    private void loadDescriptionForSymbol(@Nullable String newSymbol) {
        // Stored before the null check, so a null symbol also clears recentSymbol and cancels the
        // pending request, and later reloads from timers or the UI do nothing.
        recentSymbol = newSymbol;
        if (recentDescriptionRequest != null) {
            recentDescriptionRequest.cancel();
        }
        if (recentSymbol == null) {
            return;
        }
        // Captured before the call so the shown time is when the request started, not when it
        // finished.
        long requestStartTimestamp = System.currentTimeMillis();
        recentDescriptionRequest = describerClientService.getDescriberService().describe(newSymbol);
        // The handler is dispatched through SwingUtilities.invokeLater, so every Swing change
        // below runs on the event thread.
        recentDescriptionRequest.whenDoneAsync(promise -> {
            if (promise.isCancelled()) {
                return;
            }
            OptionalLong minAggPeriod = OptionalLong.empty();
            List<DescriptionTriple> triples = getNonEmptyDescriptions(promise);
            // recentSymbol is checked again because a later load with a null symbol may have
            // cleared it.
            if (!triples.isEmpty() && recentSymbol != null) {
                updateDescriptions(triples);
                // The shortest aggregation period sets the next refresh, which
                // launchAutoUpdateTimer treats as milliseconds and clamps; for example, periods of
                // 300000 and 86400000 give 300000.
                minAggPeriod = triples.stream()
                        .map(DescriptionTriple::getAggregationPeriod)
                        .mapToLong(ChartAggregationPeriod::getValue).min();
                placeholderPanel.setState(TosPlaceholderPanel.State.CONTENT);
            } else {
                // Covers a missing result, an empty list, all-failed descriptions and a cleared
                // symbol; the status text is set only when a symbol exists.
                descriptionPanel.removeAll();
                if (recentSymbol != null) {
                    TosPlaceholderStatusKeyUtil.setText(cd, EMPTY_DESCRIPTION);
                }
                placeholderPanel.setState(TosPlaceholderPanel.State.PLACEHOLDER);
            }
            setTimestamp(requestStartTimestamp);
            // With no successful triple, the next refresh waits MAXIMUM_DELAY.
            launchAutoUpdateTimer(minAggPeriod.orElse(MAXIMUM_DELAY));
            // Starts the wait after which manual updates are allowed again.
            manualUpdateAllowanceTimer.restart();
        }, SwingUtilities::invokeLater);
    }

    private static List<DescriptionTriple> getNonEmptyDescriptions(Promise<? extends List<DescriptionTriple>> promise) {
        // A promise without a result, such as a failed one, yields an empty list, which sends the
        // caller to the placeholder branch.
        if (!promise.hasResult()) {
            return Collections.emptyList();
        }
        // Keeps only triples whose description matches the success branch and drops failures.
        return promise.getResult().stream()
                .filter(triple -> triple.getDescription().match(
                        success -> true,
                        failure -> false))
                .collect(Collectors.toList());
    }

    private void updateDescriptions(List<DescriptionTriple> triples) {
        descriptionPanel.removeAll();
        List<DescriberDropDownPanel> dropDownPanels = new ArrayList<>(triples.size());
        for (int index = 0; index < triples.size(); index++) {
            DescriptionTriple triple = triples.get(index);
            // Expanded state is copied by position, not by content: old rows [expanded, collapsed]
            // and three new rows give [expanded, collapsed, collapsed].
            boolean expanded = index < descriptionPanels.size() && descriptionPanels.get(index).isExpanded();
            DescriberDropDownPanel dropDownPanel = createDropDownPanel(triple, expanded);
            dropDownPanel.addActionListener(e -> {
                if ("DropDownPanel.Expanded".equals(e.getActionCommand())) {
                    System.out.println("test");
                }
            });
            dropDownPanels.add(dropDownPanel);
            descriptionPanel.add(dropDownPanel);
            // A separator follows every row, including the last.
            descriptionPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        }
        descriptionPanels = dropDownPanels;
    }

    private DescriberDropDownPanel createDropDownPanel(DescriptionTriple triple, boolean expanded) {
        DescriptionView descriptionPanel = createDescriptionPanel(triple.getDescription());
        // Title is the range short name and the localized period short name joined by " : ".
        String title = triple.getRange().getShortName() + " : " + triple.getAggregationPeriod().getLocalizedShortName();
        int margin = lookAndFeel.getFontSizeConverter().convertFontSizeToPixels(SIDE_GAP);
        descriptionPanel.getView().setBorder(BorderFactory.createEmptyBorder(0, margin, 0, margin));
        DescriberDropDownPanel panel = new DescriberDropDownPanel(title, descriptionPanel.getView());
        panel.setExpanded(expanded);
        // Only expansions are reported, with the symbol that is current at click time.
        panel.addActionListener(e -> {
            if (e.getActionCommand().equals("DropDownPanel.Expanded")) {
                clickStreamReporter.onDescriptionPanelExpanded(recentSymbol, title);
            }
        });
        return panel;
    }
}
