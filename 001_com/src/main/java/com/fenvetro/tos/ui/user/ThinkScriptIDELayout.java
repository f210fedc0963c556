/*
 * Hosts the thinkScript IDE tools panel as a configurable, detachable tab, and waits until the
 * first paint to apply saved layout. The constructor builds a chart gadget, a
 * TosConfigurationProvider over it, a click-stream reporter and the tools panel, then places the
 * panel in the centre region. loadConfiguration hands the preferences straight to the panel.
 * Before the first paint it also keeps the node, and the first paint then calls init, which
 * applies that node to both the tab and the panel. Look-and-feel changes rebuild the LAF owner and
 * push it to the panel.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.tos.ui.user.thinkscriptide.ThinkScriptIDEToolsPanel;
import com.fenvetro.tos.ui.user.thinkscriptide.ThinkScriptIDEWelcomePane;
import com.fenvetro.tos.ui.user.thinkscriptide.TosChartThinkScriptIdeLafOwner;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.toschart.ChartingClickStreamReporter;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.ide.ThinkScriptIdeClickStreamReporter;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JPanel;

public class ThinkScriptIDELayout extends ConfigurableTab implements LAFAware, DetachableComponent {
    private static final String CLICKSTREAM_REPORTER_NAME = "general";
    private static final String CLICKSTREAM_PAGE_NAME = "thinkScript";
    /**
     * Created once in the constructor; reset, loading, storing and LAF updates all go through this
     * panel.
     */
    protected final ThinkScriptIDEToolsPanel idePanel;

    /**
     * False until the first paint runs init; storeConfiguration checks it, and
     * loadIdeConfiguration uses it to decide whether to keep the node for later.
     */
    private boolean initialized;
    /**
     * Preferences kept by loadIdeConfiguration before initialization and applied by init on first
     * paint; stays null if nothing was loaded before then.
     */
    private Preferences node;

    private final DetachableThinkScriptIdeClickStreamReporter clickStreamReporter;
    private final ChartGadget chartGadget;
    private final TosConfigurationProvider provider;
    private final ContextDescriptor parentCd;

    public ThinkScriptIDELayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.THINK_SCRIPT_IDE, isLazy);
        // Must be assigned before createLafOwner on the next line, which reads parentCd.
        this.parentCd = parentCD;
        ThinkScriptLafOwner thinkScriptLafOwner = createLafOwner();
        setLayout(new BorderLayout());
        chartGadget = new ChartGadget(parentCD);
        // The provider needs chartGadget, and the reporter and panel below both need the provider,
        // so these steps must run in this order.
        provider = new TosConfigurationProvider(parentCD, chartGadget);
        // getClickStreamPageName is protected and overridable, so a subclass's page name is
        // already in use during construction.
        clickStreamReporter = new DetachableThinkScriptIdeClickStreamReporter(CLICKSTREAM_REPORTER_NAME, getClickStreamPageName(),
                provider.getClickStreamReporter());
        ThinkScriptIDEWelcomePane welcomePane = new ThinkScriptIDEWelcomePane(parentCD);
        // The panel gets its UI component name before it is added to the centre region.
        idePanel = (ThinkScriptIDEToolsPanel) UIName.set(createThinkScriptIdeToolsPanel(provider, thinkScriptLafOwner, welcomePane, provider.getUserScriptsStorage(),
                provider.takeScriptEditorConfigurationProvider(), provider.getScriptStorage(),  provider.getSharingService(), clickStreamReporter), "ThinkScriptIDEPanel.2");
        add(idePanel, BorderLayout.CENTER);
    }

    /**
     * Resolves the chart colour scheme from the LAF in effect for this component, so a call made
     * after a LAF change yields an owner that matches the new theme.
     */
    private ThinkScriptLafOwner createLafOwner() {
        SeahorseLookAndFeel current = LAFUtil.getCurrent(this);
        return new TosChartThinkScriptIdeLafOwner(parentCd, current,
                LAFUtil.resolve(current, TosChartLookAndFeel.TOS_CHART_LAF_COLOR_SCHEME_GETTER));
    }

    protected ThinkScriptIDEToolsPanel createThinkScriptIdeToolsPanel(TosConfigurationProvider provider, ThinkScriptLafOwner lafOwner, JPanel welcomePane,
                                                                      UserScriptsStorage userScriptsStorage,
                                                                      ScriptEditorConfigurationProvider editorConfigurationProvider,
                                                                      ScriptConfigurationProvider scriptConfigurationProvider,
                                                                      ChartSharingService sharingService,
                                                                      ThinkScriptIdeClickStreamReporter clickStreamReporter) {
        return new ThinkScriptIDEToolsPanel(lafOwner, welcomePane, provider.getUserScriptsStorage(),
                provider.takeScriptEditorConfigurationProvider(), provider.getScriptStorage(), provider.getSharingService(), clickStreamReporter);
    }

    @Override
    public void reset() {
        idePanel.reset();
    }

    @Override
    public ThinkScriptIDELayout detachComponent(ContextDescriptor cd) {
        // The finally block reports the detach click even if creating or configuring the detached
        // layout throws.
        try {
            // The detached copy is configured from a new LayoutPreferences object, not from this
            // tab's stored node.
            LayoutPreferences prefs = new LayoutPreferences();
            ThinkScriptIDELayout layout = (ThinkScriptIDELayout) UIName.set(new DetachedThinkScriptIDELayout(cd, false), "ThinkScriptIDELayout.1");
            layout.configure(prefs);
            layout.updatePanelLayoutKey();
            return layout;
        } finally {
            clickStreamReporter.reportDetach();
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // Only the first paint triggers init, because init sets initialized; later paints skip it.
        if (!initialized)
            init();
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        // Before the first paint the panel has not yet been configured, so only the base tab state
        // is stored.
        if (initialized) idePanel.storeConfiguration(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        loadIdeConfiguration(node);
        // An opening click with an empty path is reported after every load through this method.
        clickStreamReporter.reportIdeOpening();
    }

    /**
     * Resets the panel and then loads the node into it; this path sends no click-stream report,
     * unlike loadConfiguration.
     */
    protected void loadIdeConfiguration(Preferences node) {
        super.loadConfiguration(node);
        idePanel.reset();
        idePanel.loadConfiguration(node);
        // After initialization the node is not kept, because init has already run and will not
        // read it again.
        if (!initialized) this.node = node;
    }

    /**
     * initialized is set before configure runs, so any paint that happens during configuration
     * will not call init a second time.
     */
    private void init() {
        Util.trueRepaint(this);
        initialized = true;
        if (node != null) {
            configure(node);
            idePanel.configure(node);
        }
    }

    protected String getClickStreamPageName() {
        return CLICKSTREAM_PAGE_NAME;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The owner is rebuilt from the LAF that LAFUtil finds for this component; the laf
        // argument itself is not read.
        idePanel.updateLaf(createLafOwner());
    }

    /**
     * Adds two fixed click reports; they are private, but the enclosing layout can still call
     * them.
     */
    private static class DetachableThinkScriptIdeClickStreamReporter extends ThinkScriptIdeClickStreamReporter {
        public DetachableThinkScriptIdeClickStreamReporter(String clickStreamReporterName, String clickStreamPageName, ChartingClickStreamReporter clickStreamReporter) {
            super(clickStreamReporterName, clickStreamPageName, clickStreamReporter);
        }

        private void reportDetach() {
            // A single "detach" element marks the detach action.
            reportClick(new String[]{"detach"});
        }

        private void reportIdeOpening() {
            reportClick(new String[]{});
        }
    }
}
