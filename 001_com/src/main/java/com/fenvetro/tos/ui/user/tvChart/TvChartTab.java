/*
 * A tab that shows a TvChart for the symbol chosen in its own symbol selector, with a header that
 * holds a settings menu and a share button. The tab works in a child context on which symbol and
 * group are bound. Each symbol change, and each look-and-feel swap, rebuilds the chart from
 * scratch, while the single TvChartModel keeps period, range and appearance across rebuilds.
 * Configuration is saved and restored through Preferences, and the same round trip is used to
 * export a shared config string and to copy the tab into a detached frame.
 */
package com.fenvetro.tos.ui.user.tvChart;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentral;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.techchart.TosChartPlaceholderComponentProvider;
import com.fenvetro.tos.ui.user.techchart.laf.TosTvChartLaf;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.stub.api.StubComponentProvider;
import com.fenvetro.toschart.tvchart.TvChart;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;
import com.fenvetro.toschart.tvchart.models.TvChartAppearanceSettingsBuilder;
import com.fenvetro.toschart.tvchart.models.TvChartModel;
import com.fenvetro.toschart.tvchart.settings.SettingsDialog;
import com.fenvetro.toschart.tvchart.toppanel.TvChartExternalDataProvider;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class TvChartTab extends ConfigurableTab implements PropertyListener, LAFAware, DetachableComponent {

    private static final String SETTINGS = LocalizerHook.getString_u("userbase.tvchart.TvChartTab.Settings", "Settings...");

    private static final Logging log = Logging.getLogging(TvChartTab.class);

    private final ContextDescriptor cd;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final DescriptiveSymbolSelector symbolSelector;
    private SeahorseLookAndFeel seahorseLaf;
    /**
     * Outlives every rebuilt TvChart, so its subscription key, description and stored state carry
     * over when the chart is replaced.
     */
    private final TvChartModel model = new TvChartModel(RegularSubscriptionKey.emptyKey(),
            TvChartAppearanceSettingsBuilder.DEFAULT_SETTINGS);

    /**
     * Replaced on each rebuildPanel, so settingsAction always opens the dialog for the latest
     * instance.
     */
    private TvChart<TvChartLaf> tvChart;

    public TvChartTab(ContextDescriptor parentCD, boolean isLazy) {
        // Wraps the parent context in a new descriptor, on which the symbol and group keys are
        // then bound.
        super(new ContextDescriptor(parentCD), LayoutType.SIMPLE_CHART, isLazy);

        this.seahorseLaf = LAFUtil.getCurrent(this);
        setLayout(new BorderLayout());

        this.cd = getContextDescriptor();

        this.cd.bind(SymbolProperty.KEY);
        this.cd.bind(SymbolGroupProperty.KEY);

        symbolSelector = createSymbolSelector(cd);
        symbolSelector.setSymbol(SymbolProperty.KEY.getValue(parentCD));       // Copy symbol from parent's
        this.cd.addAndFireListener(SymbolProperty.KEY, this);

        this.add(createConfigPanel(), BorderLayout.NORTH);
        this.add(panel, BorderLayout.CENTER);

        this.rebuildPanel();

        // Copies the selector's description text into the model whenever the description component
        // reports any property change.
        symbolSelector.getDescriptionComponent().addPropertyChangeListener(evt -> {
            String symbolDesc = symbolSelector.getDescriptionComponent().getText();
            model.setDescription(symbolDesc);
        });
    }

    private JPanel createConfigPanel() {
        JPanel configPanel = new JPanel(new GridBagLayout());
        JMenuItem settings = new JMenuItem(SETTINGS);
        settings.addActionListener(e -> settingsAction());

        MenuButton menuButton = new MenuButton();
        menuButton.addGroup(settings);

        // Serializes the tab's current state on demand by storing it into a fresh
        // LayoutPreferences and exporting that node as text; it is paired with a screenshot of
        // this tab for sharing.
        SharedConfigStringBuilder sharedConfigStringBuilder = () -> {
            Preferences node = new LayoutPreferences();
            this.storeConfiguration(node);
            return LayoutConfigurationManager.exportAsString(node);
        };
        FlatButton shareButton = new FlatButton(new ShareConfigAction(
                cd,
                new SharedConfigBuilder(SharedConfigType.SIMPLE_CHART,
                        sharedConfigStringBuilder,
                        new ScreenshotBuilder(this)),
                null,
                null,
                TosIconFactory.getShareIcon())
        );

        // The menu and share buttons are placed inside the selector itself, so the config panel
        // holds only the selector, stretched across the width.
        symbolSelector.addComponent(menuButton, 1, 1);
        symbolSelector.addComponent(shareButton, 2, 2);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.weightx = 1;
        configPanel.add(symbolSelector, c);
        c.gridx = 1;
        c.weightx = 0;
        return configPanel;
    }

    DescriptiveSymbolSelector createSymbolSelector(ContextDescriptor cd) {
        // Accepts composite symbols in the regular instrument namespace and shows no watchlist
        // menu.
        return new DescriptiveSymbolSelector(
                cd,
                SymbolValidator.COMPOSITE,
                true,
                WatchListMenuMode.NO_MENU, true, true, false,
                InstrumentNamespace.REGULAR);
    }

    /**
     * Rebuilds the chart from the selector's symbol. A non-empty symbol keeps the period and range
     * of the model's current key and falls back to daily bars over one year when the model has no
     * key, so switching symbols changes only the symbol part of the key. A null or empty symbol
     * resets the key to the empty key. A new LAF, placeholder provider, quote provider and TvChart
     * are then created each time, and the quote provider starts with no callback.
     */
    private void rebuildPanel() {
        panel.removeAll();
        String symbol = symbolSelector.getSymbol();
        if (symbol != null && !symbol.isEmpty()) {

            if (model.getSubscriptionKey() == null) {
                model.setSubscriptionKey(RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.DAY, ChartRange.YEAR1));
            } else {
                model.setSubscriptionKey(RegularSubscriptionKey.create(symbol, model.getSubscriptionKey().getPeriod(), model.getSubscriptionKey().getRange()));
            }
        } else {
            model.setSubscriptionKey(RegularSubscriptionKey.emptyKey());
        }

        TvChartLaf chartLaf = new TosTvChartLaf(cd, seahorseLaf);
        StubComponentProvider stubComponentProvider = new TosChartPlaceholderComponentProvider(cd);
        TvChartExternalDataProvider topPanelProvider = new TosTvChartExternalDataProvider(cd, null);
        tvChart = new TvChart<>(chartLaf, createQdHistoryAgentProvider(), topPanelProvider, model, stubComponentProvider);
        tvChart.init();
        
        // The placeholder shows the wait-for-action text when there is no symbol, and the progress
        // text while data for a real symbol is pending.
        if (model.getSubscriptionKey().equals(RegularSubscriptionKey.emptyKey())) {
            stubComponentProvider.dataStateChanged(ChartDataState.noData(SymbolSelector.WAIT_ACTION_TEXT));
        } else {
            stubComponentProvider.dataStateChanged(ChartDataState.waitingForData(SymbolSelector.PROGRESS_TEXT));
        }

        panel.add(tvChart.getView(), BorderLayout.CENTER);
    }

    private QdAgentProvider createQdHistoryAgentProvider() {
        // Looks up the QD history on each call rather than at creation, so the provider uses
        // whatever QDCentral the context holds when the chart asks for an agent.
        return () -> {
            QDCentral qdCentral = QDCentral.lookup(cd);
            QDHistory history = qdCentral.getHistory();
            return history.buildAgent(history.agentBuilder());
        };
    }
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel seahorseLaf) {
        // Only a different look-and-feel instance triggers a rebuild, since rebuildPanel builds
        // the chart LAF from it.
        if (this.seahorseLaf != seahorseLaf) {
            this.seahorseLaf = seahorseLaf;
            rebuildPanel();
        }
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // Order matters here: base tab settings come first, then symbol and group, then the chart
        // model's own state.
        super.loadConfiguration(node);
        SymbolSelector.restoreSymbolAndGroup(getContextDescriptor(), node, "");
        applyNodeState(node, model);
    }

    private static void applyNodeState(Preferences node, Storable storable) {
        // An empty or missing entry under the storable's id leaves its current state untouched.
        String state = node.get(storable.getId(), "");
        if (!state.isEmpty()) {
            storable.applyState(state);
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Writes the model state under its id, the key that applyNodeState reads back.
        node.put(model.getId(), model.getState());
        SymbolSelector.storeSymbolAndGroup(getContextDescriptor(), node);
        super.storeConfiguration(node);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only symbol changes trigger a rebuild; other keys are ignored here.
        if (key.equals(SymbolProperty.KEY)) {
            rebuildPanel();
        }
    }

    @Override
    public Container detachComponent(ContextDescriptor detachedCd) {

        // Detaching builds a new, eagerly created tab in the detached context, inside a frame
        // sized 1100 by 1000. It copies this tab's configuration into the new tab through a
        // temporary LayoutPreferences and returns that tab as the frame content.
        Dimension frameSize = new Dimension(1100, 1000);
        DetachedFrame detachedFrame = DetachedFrame.lookup(detachedCd);
        detachedFrame.setSize(frameSize);
        detachedFrame.setContentLayoutName(getLayoutName());

        TvChartTab tab = new TvChartTab(detachedCd, false);
        LayoutPreferences prefs = new LayoutPreferences();
        this.storeConfiguration(prefs);
        tab.configure(prefs);

        tab.updatePanelLayoutKey();
        return tab;
    }

    private void settingsAction() {
        // Opens the settings dialog over the active detached frame, for the current chart and its
        // look-and-feel.
        Dialogs.showDialog(SettingsDialog.createDialog(DetachedFrame.getActiveFrame(), tvChart, tvChart.getLookAndFeel()));
    }
}
