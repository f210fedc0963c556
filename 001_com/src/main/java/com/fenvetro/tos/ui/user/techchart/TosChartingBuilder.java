/*
 * Builds charts for this application on top of the generic chart builder. It supplies a stub
 * painter that draws the placeholder as the logo, its own look-and-feel and configuration
 * provider, chart mixins with an optional pattern agent, and a QD-backed market central. After a
 * chart is built, listeners on the context descriptor follow the connection and the on-demand
 * mode. A lost connection closes the chart; a live connection switches the central to the live
 * ticker and history, and the on-demand flag turns playback on or off. An optional invoker chooses
 * where closing runs, and an optional drawings service goes to the configuration provider.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderComponent;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandAgent;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandListener;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentral;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.util.Invoker;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.central.QDMarketCentral;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.control.mousehandling.IndicatorPanelMouseEventHandler;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModesMixins;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.ChartingBuilder;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.facade.painters.ChartPainterBuilder;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.patterns.service.PatternAgent;
import com.fenvetro.toschart.stub.DefaultChartStubPainter;
import com.fenvetro.toschart.stub.laf.StubLookAndFeel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import java.awt.Graphics2D;
import java.util.concurrent.ExecutorService;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class TosChartingBuilder extends ChartingBuilder {

    @NonNls
    private static final Logging log = Logging.getLogging(TosChartingBuilder.class);
    static {
        // Debug logging of root and on-demand updates is off by default.
        log.configureDebugEnabled(false);
    }
    protected final ContextDescriptor cd;
    protected final ChartGadget panel;
    private final boolean withFullManagePanel;
    private final String chartGroupId;
    private final Invoker closingInvoker;
    @Nullable
    private final DrawingsService drawingsService;

    /**
     * Created only when the user's passport allows patterns, otherwise it stays null. The closing
     * path checks for null before closing it.
     */
    private PatternAgent agent;
    /**
     * Set in the constructor and null when there is no panel. It can be replaced later through
     * setConfigurationProvider.
     */
    private ConfigurationProvider configurationProvider;
    
    /**
     * Every shorter constructor chains to the seven-argument one, passing null for each missing
     * argument.
     */
    public TosChartingBuilder(ContextDescriptor cd, ChartGadget panel, String chartGroupId, boolean withFullManagePanel, ChartBehaviour customChartBehaviour) {
        this(cd, panel, chartGroupId, withFullManagePanel, customChartBehaviour, null);
    }

    public TosChartingBuilder(ContextDescriptor cd, ChartGadget panel, String chartGroupId, boolean withFullManagePanel, 
                              ChartBehaviour customChartBehaviour, Invoker closingInvoker)
    {
        this(cd, panel, chartGroupId, withFullManagePanel, customChartBehaviour, closingInvoker, null);
    }

    public TosChartingBuilder(ContextDescriptor cd, ChartGadget panel, String chartGroupId, boolean withFullManagePanel,
                              @Nullable ChartBehaviour customChartBehaviour, @Nullable Invoker closingInvoker,
                              @Nullable DrawingsService drawingsService)
    {
        // The painter and look-and-feel are built before any field is set, so they use only the
        // arguments. The look-and-feel is taken from the panel's content component.
        super(createChartPainter(cd, customChartBehaviour), 
                new TosChartLookAndFeel(cd, LAFUtil.getCurrent(panel.getContent())));
        this.cd = cd;
        this.panel = panel;
        this.chartGroupId = chartGroupId;
        this.closingInvoker = closingInvoker;
        this.withFullManagePanel = withFullManagePanel;
        this.drawingsService = drawingsService;
        // This must run after panel and drawingsService are assigned, because
        // createConfigurationProvider reads both. The field is still null here, so a new provider
        // is made unless panel is null.
        configurationProvider = createConfigurationProvider();
    }

    public TosChartingBuilder(ContextDescriptor cd, ChartGadget panel, String chartGroupId, boolean withFullManagePanel) {
        this(cd, panel, chartGroupId, withFullManagePanel, null);
    }

    private static ChartPainter createChartPainter(ContextDescriptor cd, ChartBehaviour customChartBehaviour) {
        // The stub painter always comes first; the custom behaviour is added only when one is
        // given.
        ChartPainterBuilder builder = new ChartPainterBuilder();
        builder.with(new TosChartStubPainter(cd));
        if (customChartBehaviour != null) {
            builder = builder.with(customChartBehaviour);
        }
        return builder.build();
    }

    protected ChartModesMixins<RealMonkeyBarsValue, SimpleChartProfileValue> createMixins(ChartContext context, final ChartMarketCentral central, ExecutorService thinkScriptExecutor) {
        // Runs on each mixins creation. If patterns are not allowed, agent keeps its current
        // value, which is null unless set earlier.
        initPatternAgent();
        return TosChartMixinsBuilder.createMixins(cd, context, central, getProvider(), laf, agent, thinkScriptExecutor);
    }

    private void initPatternAgent() {
        boolean patternsAllowed = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.PATTERNS);
        if (patternsAllowed) {
            PatternsSingleton patternsSingleton = PatternsSingleton.getPatternsSingleton();
            agent = patternsSingleton.getService().createAgent();
        }
    }

    @Override
    protected void postConstruct(final Charting charting, final ChartMarketCentral central) {
        // The listeners are added only after the parent's postConstruct, once the chart and its
        // context exist. They capture that context and this central.
        super.postConstruct(charting, central);
        final ChartContext context = charting.getChart().getContext();
        cd.addAndFireListener((PropertyKey) SystemContext.ROOT, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                processRootUpdate(context, central);
            }
        });
        cd.addAndFireListener((PropertyKey) OnDemandModeProperty.KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                processOnDemandUpdate(context, central);
            }
        });
    }

    protected JComponent createSymbolSelector(ChartEventManager event_manager) {
        return null;
    }

    protected JComponent createLastPriceControl(Charting charting) {
        return null;
    }

    protected ConfigurationProvider createConfigurationProvider() {
        // Returns null without a panel, returns a provider that is already set, and otherwise
        // makes a new one. Because the constructor calls this while the field is null, the reuse
        // branch only matters for later calls.
        if (panel == null) {
            return null;
        }
        if (configurationProvider != null) {
            return configurationProvider;
        }
        return new TosConfigurationProvider(cd, panel, drawingsService);
    }

    @Override
    protected QDMarketCentral createMarketCentral(final ChartContext context, final ExecutorService thinkScriptExecutor) {
        DataScheme scheme = QDFactory.getDefaultScheme();
        // The ticker and history come from the default factory. processRootUpdate replaces them
        // with the live central's collectors once connected.
        QDTicker ticker = (QDTicker) QDFactory.getDefaultFactory().tickerBuilder().withScheme(scheme).build();
        QDHistory history = QDFactory.getDefaultFactory().createHistory(scheme);
        Connection connection = Connection.lookup(cd);
        RMIClient rmiClient = connection.getRMIClient();
        final QDMarketCentral mc = QDMarketCentral.createCentral(context, ticker, history, thinkScriptExecutor, rmiClient);

        new OnDemandAgent(cd).setListener(new OnDemandListener() {
            // Only major on-demand updates reconfigure playback; minor ones are ignored.
            public void onDemandUpdated(boolean major) {
                if (major) {
                    processOnDemandUpdate(context, mc);
                }
            }
        });
        return mc;
    }

    public void setConfigurationProvider(ConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
    }

    private void processRootUpdate(final ChartContext context, final ChartMarketCentral mc) {
        boolean connected = SystemContext.ROOT.isConnected(cd);
        boolean onDemand = OnDemandModeProperty.KEY.isOnDemand(cd);
        if (log.debugEnabled()) {
            log.debug("processRootUpdate (chart#" + context.hashCode() + "): connected = " + connected + "; onDemand = " + onDemand);
        }
        if (connected) {
            // When connected, the central is pointed at the live QD ticker and history; the cast
            // holds for centrals made by createMarketCentral. When disconnected, the chart is torn
            // down: the indicator mouse handler is released, any pattern agent is closed, and the
            // chart is removed through the group manager.
            QDCentral central = QDCentral.lookup(SystemContext.LIVE.get(cd));
            ((QDMarketCentral)mc).setCollectors(central.getTicker(), central.getHistory());
        } else {
            final Runnable closingRunnable = new Runnable() {
                @Override
                public void run() {
                    IndicatorPanelMouseEventHandler.release();
                    if (agent != null) {
                        agent.close();
                    }
                    Commands commands = context.getCommands();
                    // With no commands on the context, the chart is not removed from its group,
                    // though the handler and agent are already released.
                    if (commands == null) {
                        return;
                    }
                    ChartGroupManager.getInstance().removeAndCloseChart(commands.getChart());
                }
            };
            // Without an invoker, closing runs right away on the thread that fired the property.
            if (closingInvoker != null) {
                closingInvoker.invoke(closingRunnable);
            } else {
                closingRunnable.run();
            }
        }
    }

    private void processOnDemandUpdate(ChartContext context, ChartMarketCentral mc) {
        boolean connected = SystemContext.ROOT.isConnected(cd);
        boolean onDemand = OnDemandModeProperty.KEY.isOnDemand(cd);
        if (log.debugEnabled()) {
            log.debug("processOnDemandUpdate (chart#" + context.hashCode() + "): connected = " + connected + "; onDemand = " + onDemand);
        }
        // Does nothing while disconnected; the root update handles that case.
        if (!connected)
            return;
        // The playback stream and data provider are set only when on-demand mode is on; turning it
        // off just switches playback off below.
        if (onDemand) {
            ((QDMarketCentral) mc).configurePlaybackMode(QDCentral.lookup(cd).getStream(),
                new PlaybackDataProviderImpl(cd));
        }

        Commands commands = context.getCommands();
        // When commands exist they take the playback switch, otherwise the central gets it
        // directly. For example, connected with on-demand on and no commands: the central is given
        // the stream and provider, then mc.setPlaybackMode(true).
        if (commands != null) {
            commands.setPlaybackMode(onDemand);
        } else {
            mc.setPlaybackMode(onDemand);
        }
    }

    public boolean isFullManagePanel() {
        return withFullManagePanel;
    }

    public String getChartGroupId() {
        return chartGroupId;
    }

    /**
     * Stub painter that draws the placeholder component as the chart's logo, filling the whole
     * stub area.
     */
    private static class TosChartStubPainter extends DefaultChartStubPainter {
        private final TosPlaceholderComponent normalLogo;

        private TosChartStubPainter(ContextDescriptor cd) {
            normalLogo = UIName.set(new TosPlaceholderComponent(cd), "TosChartingBuilder.1");
        }

        protected void paintLogo(Graphics2D g2, StubLookAndFeel laf, int width, int height) {
            JComponent logo = normalLogo;
            // The component is not placed in any container here. It is sized to the stub area and
            // painted straight into g2 with double buffering off.
            logo.setDoubleBuffered(false);
            logo.setBounds(0, 0, width, height);
            logo.paint(g2);
        }
    }
}
