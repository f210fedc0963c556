/*
 * Supplies the charting component with platform-backed services and keeps the chart's forex
 * minimum price increment in step with user settings and instrument updates. The constructor wires
 * the alert, instrument and icon agents, registers chart actions, property listeners and data
 * providers, and the factory methods build each service from the shared descriptor, panel and
 * agents. Increment changes reach subscribers along two paths: user property events re-check the
 * stored setting, and instrument events for the on-chart symbol force a resend. Both paths end in
 * sendFxPriceIncrement. The static block sets system properties naming the flat button classes
 * when the class loads.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.TosChartingClickStreamReporter;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.user.ContractChangeProvider;
import com.fenvetro.tos.ui.user.ThinkScriptEditorConfigurationProvider;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.drawings.DrawingsSyncAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.instruments.icon.InstrumentIconAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.icon.InstrumentIconListener;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutAction;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutMapping;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.DisabledMessageTypesModel;
import com.fenvetro.tos.ui.user.techchart.TosChartActionItem;
import com.fenvetro.tos.ui.user.techchart.TosChartAlertActionItem;
import com.fenvetro.tos.ui.user.techchart.TosChartDescriberClientService;
import com.fenvetro.tos.ui.user.techchart.TosScriptConfigurationProvider;
import com.fenvetro.tos.ui.user.techchart.UserInfoProviderImpl;
import com.fenvetro.tos.ui.user.techchart.UserNoteServiceImpl;
import com.fenvetro.tos.ui.user.techchart.UserScriptsStorageSingleton;
import com.fenvetro.tos.ui.user.tface.NewsActionItem;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.toschart.ChartingClickStreamReporter;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.base.UserNoteService;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.ExternalUiService;
import com.fenvetro.toschart.facade.MarketConfigurationService;
import com.fenvetro.toschart.facade.OrderAlertService;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.facade.SetConfigurationProvider;
import com.fenvetro.toschart.facade.alertdrawing.AlertDrawingService;
import com.fenvetro.toschart.facade.integration.pubsub.DataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SimpleDataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionListener;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.news.NewsType;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.dxfeed.glossary.PriceIncrements;

import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TosConfigurationProvider extends ConfigurationProvider implements
        PropertyListener, InstrumentListener, InstrumentIconListener
{

    static {
        // Runs once at class load, so these properties are set before any instance is built; each
        // value is a fully qualified class name.
        System.setProperty("lax.toschart.roundbutton.class", FlatButton.class.getName());
        System.setProperty("lax.toschart.roundtogglebutton.class", FlatToggleButton.class.getName());
    }

    private static final String SHOW_NEWS = LocalizerHook.getString_u("userbase.techchart.TosConfigurationProvider.ShowNews", "Show News");
    /**
     * One shared action item, registered under the show-news chart action by every instance.
     */
    private static final NewsActionItem NEWS = new NewsActionItem(SHOW_NEWS, NewsSource.CNBC, NewsType.VIDEO);

    private final ContextDescriptor cd;

    private final AlertAgent alertAgent;
    private final InstrumentAgent instrumentAgent;
    private final InstrumentIconAgent instrumentIconAgent;
    /**
     * Stays null until registerSymbolLogoProvider runs, and instrumentIconUpdated dereferences it.
     */
    private DataProvider<ValueType, String, BufferedImage> symbolLogoProvider;

    private final ChartGadget panel;

    /**
     * Last forex price increment setting read from user properties; it starts at 0, so the first
     * read of any nonzero setting counts as a change.
     */
    private int fxPriceIncrement;
    private final DataProvider<ValueType, String, Double> fxPriceIncrementDataProvider;

    /**
     * Injected drawings service; when null, createDrawingsService builds a DrawingsSyncAgent
     * instead.
     */
    @Nullable
    private final DrawingsService drawingsService;


    /**
     * Builds a provider with no injected drawings service.
     */
    public TosConfigurationProvider(@NotNull ContextDescriptor cd, @NotNull ChartGadget panel) {
        this(cd, panel, null);
    }

    public TosConfigurationProvider(@NotNull ContextDescriptor cd, @NotNull ChartGadget panel,
                                    @Nullable DrawingsService drawingsService)
    {
        // A derived descriptor tagged "initialize" is kept for actions, listeners and the service
        // factories, while the agents and the market service init below take the caller's
        // descriptor.
        this.cd = new ContextDescriptor(cd, "initialize");
        this.panel = panel;

        this.alertAgent = new AlertAgent(cd);
        this.instrumentAgent = new InstrumentAgent(cd);
        // The instrument agent is created and listened to before the next statement, which passes
        // it to the market configuration service's init. That cast assumes the service is the
        // TosChartMarketConfigurationService that createMarketConfigurationService builds with no
        // arguments, leaving descriptor, panel and agent to init.
        this.instrumentAgent.setListener(this);
        ((TosChartMarketConfigurationService) getMarketConfigurationService()).init(cd, panel, instrumentAgent);
        this.instrumentIconAgent = new InstrumentIconAgent(cd);
        // Icon updates from this agent arrive in instrumentIconUpdated.
        this.instrumentIconAgent.setListener(this);
        this.fxPriceIncrementDataProvider = new FxPriceIncrementDataProvider();
        this.drawingsService = drawingsService;

        // Called last, so every field it reads, including the increment data provider, is already
        // set.
        registerActionsAndListeners();
    }

    private void registerActionsAndListeners() {
        // The alert compose action is registered only when the panel enables its alert menu; the
        // news action is registered in every case.
        if (panel.getAlertMenuEnabled())
            ActionRegistry.registerAction(cd, TosChartActionItem.TOS_CHART_ALERT_COMPOSE, TosChartAlertActionItem.CREATE_ALERT);
        ActionRegistry.registerAction(cd, TosChartActionItem.TOS_CHART_SHOW_NEWS, NEWS);

        // Both keys route to propertyFired.
        cd.addListener(DisabledMessageTypesModel.KEY, this);
        cd.addListener((PropertyKey) UserProperties.KEY, this);
        // This same provider instance receives pushes from sendFxPriceIncrement and answers first
        // requests through getDefaultData.
        registerDataProvider(ValueType.FOREX_MIN_PRICE_INCREMENT, fxPriceIncrementDataProvider);

        registerDataProvider(ValueType.CONTRACT_CHANGES, new ContractChangeProvider(cd));
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        updateFxPriceIncrement(e);
    }

    /**
     * Once called, logo requests flow through this provider and icons from the agent are pushed
     * back through instrumentIconUpdated.
     */
    @SuppressWarnings("unused")
    protected void registerSymbolLogoProvider() {
        symbolLogoProvider = new SimpleDataProvider<ValueType, String, BufferedImage>(ValueType.SYMBOL_LOGO) {
            @Override
            public BufferedImage getAndSubscribe(String params, SubscriptionListener<ValueType, String, BufferedImage> subscriptionListener) {
                // Checked before delegating, so a symbol already among the subscribed parameters
                // does not trigger another agent subscription.
                if (!getSubscribedParameters().contains(params))
                    instrumentIconAgent.setSubscritpion(params);
                return super.getAndSubscribe(params, subscriptionListener);
            }
        };
        registerDataProvider(ValueType.SYMBOL_LOGO, symbolLogoProvider);
    }

    // InstrumentIconListener
    public void instrumentIconUpdated(String symbol, BufferedImage icon) {
        // Forwards each icon to the logo subscribers of that symbol, relying on
        // registerSymbolLogoProvider having set the field.
        symbolLogoProvider.dataAvailable(symbol, icon);
    }

    private void updateFxPriceIncrement(InstrumentEvent event) {
        // Only root-instrument and instrument-class updates are acted on, and only when their
        // symbols include the on-chart symbol. The resend is then forced, since the user setting
        // may be unchanged while the instrument data is new.
        boolean instrumentUpdate = event.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE
                || event.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE;
        if (!instrumentUpdate)
            return;
        String onChartSymbol = TosChartUtils.getOnChartSymbol(panel);
        if (onChartSymbol == null)
            return;
        if (event.getSymbols().contains(onChartSymbol))
            updateFxPriceIncrement(true);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // The exclamation list is refreshed only when the disabled message types value is
        // non-null.
        if (key == DisabledMessageTypesModel.KEY && DisabledMessageTypesModel.KEY.getValue(cd) != null)
            panel.getCharting().getCommands().fireExclamationListUpdate();
        // Any user property change re-reads the forex setting, but a resend happens only if that
        // setting differs from the stored one.
        if (key == UserProperties.KEY)
            updateFxPriceIncrement(false);
    }

    private void updateFxPriceIncrement(boolean forceUpdate) {
        // Example: with 0 stored and a setting of 2, settingsChanged is true, so 2 is stored and
        // sent; a second call with setting 2 and forceUpdate false does nothing, while forceUpdate
        // true resends.
        int newFxPriceIncrement = UserProperties.get(cd, TradingUserProperty.FOREX_PRICE_INCREMENT);
        boolean settingsChanged = newFxPriceIncrement != fxPriceIncrement;
        if (settingsChanged || forceUpdate) {
            fxPriceIncrement = newFxPriceIncrement;
            sendFxPriceIncrement();
        }
    }

    private void sendFxPriceIncrement() {
        // Sends nothing when no symbol is on the chart, the agent has no instrument for it, or no
        // minimum increments are found.
        Instrument onChartInstrument = getOnChartInstrument();
        if (onChartInstrument == null)
            return;
        PriceIncrements min = PriceIncrementsUtil.getMinimumPriceIncrements(cd, onChartInstrument);
        if (min == null)
            return;
        // The pushed value is the instrument's minimum increment keyed by its symbol, not the
        // stored setting itself.
        fxPriceIncrementDataProvider.dataAvailable(onChartInstrument.getSymbol(), min.getPriceIncrement());
    }

    /**
     * Each factory builds a platform-backed service from the shared descriptor and panel. The
     * external UI, order alert and alert drawing services share this provider's alertAgent, and
     * the external UI and alert drawing services also share its instrumentAgent.
     */
    @Override
    protected ChartSharingService createChartSharingService() {
        return new TosChartSharingService(cd, panel);
    }

    @Override
    protected ExternalUiService createExternalUiService() {
        return new TosChartExternalUIService(cd, panel, alertAgent, instrumentAgent);
    }

    @Override
    protected MarketConfigurationService createMarketConfigurationService() {
        // Created without arguments; the constructor completes it through init.
        return new TosChartMarketConfigurationService();
    }

    @SuppressWarnings("unused")
    @Override
    protected OrderAlertService createOrderAlertService() {
        return new TosChartOrderAlertService(cd, panel, alertAgent);
    }

    @SuppressWarnings("unused")
    @Override
    protected AlertDrawingService createAlertDrawingService() {
        return new TosAlertDrawingService(cd, panel, alertAgent, instrumentAgent);
    }

    @Override
    protected ScriptEditorConfigurationProvider createScriptEditorConfigurationProvider() {
        return new ThinkScriptEditorConfigurationProvider(cd, ThinkScriptEditorConfigurationProvider.WindowType.CHART);
    }

    @Override
    protected ScriptConfigurationProvider createScriptStorage() {
        return new TosScriptConfigurationProvider(cd);
    }

    @Override
    protected SetConfigurationProvider createSetConfigurationProvider() {
        return TosSetConfigurationProvider.create(cd);
    }

    @Override
    protected UserInfoProvider createUserInfoProvider() {
        return new UserInfoProviderImpl(cd);
    }

    /**
     * Returns null when no symbol is on the chart; otherwise it returns the agent's lookup result,
     * which callers also check for null.
     */
    private Instrument getOnChartInstrument() {
        String symbol = TosChartUtils.getOnChartSymbol(panel);
        if (symbol == null)
            return null;
        return instrumentAgent.getInstrument(symbol);
    }



    /**
     * Returns the stroke of the enabled key mapped to the shortcut, or null when no enabled key is
     * mapped.
     */
    public static KeyStroke getKeyStroke(ContextDescriptor cd, ShortcutId shortcutId) {
        ShortcutKey shortcutKey = ShortcutMapping.lookup(cd).getEnabledByShortcutId(shortcutId);
        return shortcutKey != null ? shortcutKey.toStroke() : null;
    }


    @NotNull
    public static String getThinkscriptReferenceUrl(ContextDescriptor cd) {
        // The URL comes from the learning center setting of the descriptor's global parameters.
        GlobalParameters globalParameters = GlobalParametersProperty.getGlobalParameters(cd);
        return globalParameters.getLearningCenterUrl();
    }

    /**
     * This and the next two delegates cast the external UI service to TosChartExternalUIService,
     * the type createExternalUiService returns.
     */
    public void setMostRecentBars(int mostRecentBars) {
        ((TosChartExternalUIService) getExternalUiService()).setMostRecentBars(mostRecentBars);
    }

    public Map<ShortcutId, ShortcutAction> getShortcutMap() {
        return ((TosChartExternalUIService) getExternalUiService()).getShortcutMap();
    }

    public void setInitialZoomState(ZoomState zoomState) {
        ((TosChartExternalUIService) getExternalUiService()).setInitialZoomState(zoomState);
    }

    /**
     * Serves FOREX_MIN_PRICE_INCREMENT values; as an inner class it reads the enclosing provider's
     * chart instrument and descriptor.
     */
    private class FxPriceIncrementDataProvider extends SimpleDataProvider<ValueType, String, Double> {

        private FxPriceIncrementDataProvider() {
            super(ValueType.FOREX_MIN_PRICE_INCREMENT);
        }

        @Override
        protected Double getDefaultData(String s) {
            // falls back to 1.0 when the on-chart instrument or its increments are unknown
            Double defaultData = 1.;
            // The value is derived from the instrument now on the chart rather than from the
            // parameter s.
            Instrument onChartInstrument = getOnChartInstrument();
            if (onChartInstrument == null)
                return defaultData;
            PriceIncrements min = PriceIncrementsUtil.getMinimumPriceIncrements(cd, onChartInstrument);
            if (min == null)
                return defaultData;
            return min.getPriceIncrement();
        }
    }

    @Override
    protected UserNoteService createUserNoteService() {
        return new UserNoteServiceImpl(cd);
    }

    @Override
    protected DrawingsService createDrawingsService() {
        // An injected service takes precedence; otherwise each call builds a new DrawingsSyncAgent
        // bound to the descriptor.
        if (drawingsService != null)
            return drawingsService;
        return new DrawingsSyncAgent(cd);
    }

    @Override
    protected DescriberClientService createDescriberClientService() {
        return new TosChartDescriberClientService(cd);
    }

    @Override
    protected ChartingClickStreamReporter createClickStreamReporter() {
        return new TosChartingClickStreamReporter(cd);
    }

    @Override
    protected UserScriptsStorage createUserScriptsStorage() {
        // Unlike the other factories, this one obtains its instance from
        // UserScriptsStorageSingleton rather than constructing it.
        return UserScriptsStorageSingleton.getInstance(cd);
    }

}
