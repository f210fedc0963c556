/*
 * Supplies a default StartUpFrame and package-private static helpers that populate context
 * descriptors with centrals. The instance path builds the historical context:
 * initHistoricalContext creates the on-demand and virtual-trading models, stores them in protected
 * fields, then passes them to the centrals that need them. The live-context, anchor, full-quote,
 * account-CDI and coerce-strike helpers use only their arguments and no instance state. The other
 * overrides are minimal: nextStage and initMainFrame do nothing, the passport listener stamps a
 * time, and the error listener drops errors.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.tda.margin.mapping.MLSecurityMapper;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ErrorListener;
import com.fenvetro.tos.ui.user.actaccnt.AccountCentralLiveUserImpl;
import com.fenvetro.tos.ui.user.acttrader.VPPCentral;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSCentral;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSHistoryCentral;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorCentral;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.ConfigurationCentral;
import com.fenvetro.tos.ui.user.centrals.ConversionRateCentral;
import com.fenvetro.tos.ui.user.centrals.LikefolioSymbolsCentral;
import com.fenvetro.tos.ui.user.centrals.OrderBookCentral;
import com.fenvetro.tos.ui.user.centrals.TrefisSymbolListCentral;
import com.fenvetro.tos.ui.user.centrals.UserNoteCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountCentralHistoricalImpl;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountCentralLiveImpl;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountSummaryCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.LiveAccountCalculatorThread;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowCentral;
import com.fenvetro.tos.ui.user.centrals.config.UserSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.earnings.EarningsCentral;
import com.fenvetro.tos.ui.user.centrals.econoday.EconodayCentral;
import com.fenvetro.tos.ui.user.centrals.etfholding.ExchangeTradedFundCentral;
import com.fenvetro.tos.ui.user.centrals.fancystat.FancyStatCentral;
import com.fenvetro.tos.ui.user.centrals.forex.financing.FinancingDataCentral;
import com.fenvetro.tos.ui.user.centrals.fred.FredCentral;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsCentral;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsEntityCentral;
import com.fenvetro.tos.ui.user.centrals.futures.FuturesSpreadCentral;
import com.fenvetro.tos.ui.user.centrals.heatmap.HeatMapCentral;
import com.fenvetro.tos.ui.user.centrals.homescreentab.ThumbnailImagesCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentCentralHistoricalImpl;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentCentralLiveImpl;
import com.fenvetro.tos.ui.user.centrals.instruments.icon.InstrumentIconCentral;
import com.fenvetro.tos.ui.user.centrals.margin.TDAForexMarginCentral;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandCentral;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandModel;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandModelImpl;
import com.fenvetro.tos.ui.user.centrals.orders.OrderCentralHistoricalImpl;
import com.fenvetro.tos.ui.user.centrals.orders.OrderCentralLiveImpl;
import com.fenvetro.tos.ui.user.centrals.qd.ClientMuxAbility;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralHistoricalImpl;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.HistoricalFullQuoteCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.LevelIIQuoteCentral;
import com.fenvetro.tos.ui.user.centrals.socialmetrics.SocialMetricsCentral;
import com.fenvetro.tos.ui.user.centrals.spredict.SymbolPredictionsCentral;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListCentralImpl;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurableLayoutAdapter;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualTradingModel;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualTradingModelImpl;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StartUpFrameBase implements StartUpFrame {

    /**
     * This is set by initHistoricalContext and is null until then; it is shared with the QD and
     * on-demand centrals built there.
     */
    protected OnDemandModel onDemandModel;
    protected VirtualTradingModel virtualTradingModel;

    /**
     * Attaches the coerced-strike calculator to QDCentral's quotes feed whenever
     * ClientMuxAbility.KEY fires while SystemContext.ROOT reports cd connected; when not connected
     * the call returns without attaching. A QDCentral must already be set under QDCentral.KEY for
     * cd, because its value is dereferenced.
     */
    static void prepareCoerceStrikeCalculator(ContextDescriptor cd) {
        cd.addAndFireListener(ClientMuxAbility.KEY, key -> {
            if (!SystemContext.ROOT.isConnected(cd))
                return; // ignore if not connected
            CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd).attach(QDCentral.KEY.getValue(cd).getQuotesDxFeed());
        });
    }

    /**
     * This is a no-op: this base ignores stage notifications.
     */
    @Override
    public void nextStage(@Nullable String ignore) { }

    @Override
    public @NotNull ConfigurableLayout createConfigurableLayout() {
        // Uses the WORKSPACE constant from StartUpFrame as the layout name.
        return new ConfigurableLayoutAdapter(WORKSPACE);
    }

    @Override
    public void initHistoricalContext(@NotNull ContextDescriptor historicalCD) {
        // The two models are built first because later constructors take them as arguments, so
        // moving a model's creation below its users would pass null. onDemandModel goes to
        // QDCentralHistoricalImpl and OnDemandCentral, and virtualTradingModel goes to the order,
        // account and on-demand centrals.
        onDemandModel = new OnDemandModelImpl(historicalCD);

        new ConversionRateCentral(historicalCD);
        virtualTradingModel = new VirtualTradingModelImpl(historicalCD);
        new QDCentralHistoricalImpl(historicalCD, onDemandModel);
        new InstrumentCentralHistoricalImpl(historicalCD);
        new OrderCentralHistoricalImpl(historicalCD, virtualTradingModel);
        new AccountCentralHistoricalImpl(historicalCD, virtualTradingModel);
        new OnDemandCentral(historicalCD, onDemandModel, virtualTradingModel);
        new FullQuoteCentral(historicalCD);
        new LevelIIQuoteCentral(historicalCD);
        new OrderBookCentral(historicalCD);
    }

    @Override
    public void initMainFrame(@NotNull ContextDescriptor anchorCD) { }

    @Override
    public @NotNull PropertyListener createUserPassportListener(@NotNull ContextDescriptor cd) {
        // The event value is ignored, and each passport change writes the current wall-clock
        // milliseconds into CONFIGURATION_TIME_KEY on cd.
        return ignore -> CONFIGURATION_TIME_KEY.setValue(cd, System.currentTimeMillis());
    }

    @Override
    public @NotNull ErrorListener createConnectionErrorListener(@NotNull ContextDescriptor cd) {
        return (category, details, error) -> {
            // errors are ignored here
        };
    }

    /**
     * Reads the FullQuoteCentral held by cd's pivot descriptor and gives it to the
     * ConfigurationCentral stored on cd itself. ConfigurationCentral.KEY must already hold a value
     * for cd, since the result is used without a null check.
     */
    static void setUpFullQuoteCentral(ContextDescriptor cd) {
        ContextDescriptor pivotCD = SystemContext.PIVOT.get(cd);
        FullQuoteCentral fqCentral = FullQuoteCentral.getValue(pivotCD);
        ConfigurationCentral confCentral = ConfigurationCentral.KEY.getValue(cd);
        confCentral.setFullQuoteCentral(fqCentral);
    }

    /**
     * Binds AccountCdiProperty.KEY on the root descriptor, then has that key listen on the live
     * descriptor, so the two steps touch different descriptors.
     */
    static void initAccountCdiProperty(ContextDescriptor rootCD, ContextDescriptor liveCD) {
        rootCD.bind(AccountCdiProperty.KEY);
        AccountCdiProperty.KEY.listen(liveCD);
    }

    /**
     * Builds the live context's centrals on liveCD, and userGui picks the variants. With userGui
     * true, it creates AccountCentralLiveUserImpl, passes false to AlertCentral and creates
     * ExchangeTradedFundCentral; with false, it creates AccountCentralLiveImpl, passes true to
     * AlertCentral and skips the ETF central. volatilityLoggingSymbols goes only to the live
     * FullQuoteCentral.
     */
    static void initLiveContext(ContextDescriptor liveCD, boolean userGui, Set<String> volatilityLoggingSymbols) {
        MLSecurityMapper.enableAlwaysCalculateVolatility();

        new InstrumentCentralLiveImpl(liveCD);
        new OrderCentralLiveImpl(liveCD);
        new FullQuoteCentral(liveCD, volatilityLoggingSymbols);
        // This runs right after the live FullQuoteCentral is built, and it needs a
        // ConfigurationCentral already present on liveCD.
        setUpFullQuoteCentral(liveCD);
        new ConversionRateCentral(liveCD);
        // The calculator thread is started before the account central because the chosen
        // implementation takes it as a constructor argument.
        LiveAccountCalculatorThread calculatorThread = LiveAccountCalculatorThread.start(liveCD);
        if (userGui) {
            new AccountCentralLiveUserImpl(liveCD, calculatorThread);
        } else {
            new AccountCentralLiveImpl(liveCD, calculatorThread);
        }
        // This receives userGui directly, unlike AlertCentral below, which receives its negation.
        TDAForexMarginCentral.init(liveCD, userGui);
        new FuturesSpreadCentral(liveCD);
        new BorrowCentral(liveCD);
        new LevelIIQuoteCentral(liveCD);
        new VPPCentral(liveCD);
        new OptionsTSCentral(liveCD);
        new OptionsTSHistoryCentral(liveCD);
        new UserNoteCentral(liveCD);
        new AlertCentral(liveCD, !userGui);
        new EconodayCentral(liveCD);
        new FundamentalsEntityCentral(liveCD);
        new TrefisSymbolListCentral(liveCD);
        new OrderBookCentral(liveCD);
        new FinancingDataCentral(liveCD);
        new EarningsCentral(liveCD);
        new LikefolioSymbolsCentral(liveCD);
        new FredCentral(liveCD);
        new FundamentalsCentral(liveCD);
        if (userGui) {
            new ExchangeTradedFundCentral(liveCD);
        }
        new SocialMetricsCentral(liveCD);
    }

    /**
     * Creates ten centrals on the anchor descriptor; none takes another as an argument, so their
     * order here carries no argument dependency.
     */
    static void createCentrals(ContextDescriptor anchorCD) {
        new UserSharedConfigCentral(anchorCD);
        new FancyStatCentral(anchorCD);
        new SymbolPredictionsCentral(anchorCD);
        new HeatMapCentral(anchorCD);
        new WatchListCentralImpl(anchorCD);
        new ScriptCalculatorCentral(anchorCD);
        new HistoricalFullQuoteCentral(anchorCD);
        new ThumbnailImagesCentral(anchorCD);
        new InstrumentIconCentral(anchorCD);
        new AccountSummaryCentral(anchorCD);
    }

}
