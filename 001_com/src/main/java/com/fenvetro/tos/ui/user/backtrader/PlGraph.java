/*
 * Shows a think-back P&L chart for the simulated orders. The panel reads "Configuring..." until
 * its first paint, which creates the ChartGadget lazily. Context setup then registers a TODAY_PL
 * data provider and draws the first P&L and range. refreshPl turns orders with Show P&L into one
 * composite symbol, adds, updates or removes the P&L study, and gives copies of those orders to a
 * HistoricalEditorEntityAgent. That agent's list changes publish the summed P/L to the provider.
 * scrollToRange narrows the visible bars to the span of the orders, and panel or editor changes
 * rerun both steps once initialised.
 */
package com.fenvetro.tos.ui.user.backtrader;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.OptionSymbol;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.alert.WizardCharting;
import com.fenvetro.tos.ui.user.centrals.ConversionRateCentral;
import com.fenvetro.tos.ui.user.centrals.ConversionRateUtil;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.TosChartingBuilder;
import com.fenvetro.tos.ui.user.tod.DisabledPanelWrapper;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.common.SubscriptionTimeRange;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.core.BroadcastingGroup;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.elstudies.ThinkBackPLStudyHelper;
import com.fenvetro.toschart.facade.integration.pubsub.SimpleDataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.facade.painters.ChartFeature;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.model.WizardFacade;
import com.dxfeed.event.candle.CandlePrice;
import com.torbevel.tos.ui.user.techchart.TosChartUtils;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class PlGraph {

	@NonNls
	private static final Logging log = Logging.getLogging(PlGraph.class);

	private static final String EMPTY_SYMBOL = "";
	/**
	 * All chart features except MY_TOOLS are enabled for this chart.
	 */
	private static final ChartBehaviour THINK_BACK_CHART_BEHAVIOUR = new ChartBehaviour(300, 80, 2.5, EnumSet.complementOf(EnumSet.of(ChartFeature.MY_TOOLS)));
	/**
	 * End of the subscription range for non-option legs, and the chart end used when an order
	 * holds stock.
	 */
	private static final long YEAR_2030;

	static {
		Calendar calendar = TimeDef.SERVER.getCalendar();
		calendar.set(2030, 0, 1, 0, 0, 0);
		// Calendar.set with fields keeps the current milliseconds, so they are cleared to get
		// exactly midnight of January 1, 2030, server time.
		calendar.set(Calendar.MILLISECOND, 0);
		YEAR_2030 = calendar.getTimeInMillis();
	}

	public static final String CONFIGURING = LocalizerHook.getString_u("userbase.backtrader.PlGraph.Configuring", "Configuring..."); //$NON-NLS-1$ //$NON-NLS-2$

	private ChartGadget chart;
	private ChartEventManager commands;
	private ChartContext context;
	private final ContextDescriptor cd;
	/**
	 * Publishes today's P/L under the chart's symbol name; registered with the chart once the
	 * context exists.
	 */
	private final SimpleDataProvider<ValueType, String, Double> plProvider = new SimpleDataProvider<ValueType, String, Double>(ValueType.TODAY_PL);
	private final ThinkBackSimPanel simulationPanel;

	/**
	 * Range last applied by scrollToRange, kept so unchanged ranges are not reapplied unless
	 * forced.
	 */
	private long chartFrom;
	private long chartTill;
	/**
	 * Prices the selected order copies on its own descriptor, whose think-back value is
	 * initialised to 0.
	 */
	private final HistoricalEditorEntityAgent currentValues;

	private boolean initialized;
	private final JPanel content = UIName.set(new JPanel(new BorderLayout()), "PlGraph.1");
	/**
	 * The first paint builds the chart and enables the panel; recreateCharting clears the flag so
	 * the next paint rebuilds it.
	 */
	private final DisabledPanelWrapper wrapper = UIName.set(new DisabledPanelWrapper(content, CONFIGURING) {
			@Override
			public void paint(Graphics g) {
					super.paint(g);
					if (!initialized) {
							initialize();
							wrapper.setDisabled(false);
					}
			}

			@Override
			public Dimension getPreferredSize() {
					return new Dimension(2048, 2048);
			}
	}, "PlGraph.2");

	public PlGraph(final ContextDescriptor cd_, ThinkBackSimPanel simulationPanel) {
		this.simulationPanel = simulationPanel;
		// Own child descriptor with the charting key bound, so chart settings stay apart from the
		// parent's.
		cd = new ContextDescriptor(cd_);
		cd.bind(ChartGadget.CHARTING);

		ContextDescriptor currentTimeCd = new ContextDescriptor(cd_);
		currentTimeCd.bind(ThinkBackState.KEY);
		ThinkBackState.KEY.setValue(currentTimeCd, 0L);
		currentValues = new HistoricalEditorEntityAgent(currentTimeCd);
		// Whenever the priced orders change and the P&L study exists, the P/L of each order is
		// converted to the display currency, summed and pushed to the chart.
		currentValues.getEntityList().addEntityListListener((notUsed, list) -> {
				Study study = ThinkBackPLStudyHelper.searchForExistedStudy(context);
				if (study != null) {
					double todayValue = 0;
					for (OrderDataNode order : currentValues.getEntityList()) {
						todayValue += ConversionRateUtil.convertToDisplayCurrency(order.getProfitLoss(), cd, order);
					}
					plProvider.dataAvailable(context.getSymbolName(), todayValue);
				} 
		});

		// Ignored before initialisation, because refreshPl and scrollToRange use the context and
		// commands that initializeContext assigns.
		simulationPanel.addChangeListener(() -> {
				if (!initialized) {
					return;
				}
			refreshPl();
				scrollToRange(false);
		});

		wrapper.setDisabled(true);
	}

	public void initialize() {
			createCharting();
			initialized = true;
	}

	/**
	 * Removes and detaches the current chart; a new one is built on the next paint of the wrapper.
	 */
	void recreateCharting() {
			if (chart == null)
					return;

			initialized = false;
			wrapper.setDisabled(true);
			content.remove(chart.getContent());

			chart.getContextDescriptor().detachFromParent();
			chart = null;
	}

	private void createCharting() {
			// The overridden hooks finish the chart setup right after the charting is created, and
			// build the charting as isolated with the think-back behaviour.
			chart = new ChartGadget(cd, false) {
					@Override
					protected void createCharting(ContextDescriptor cd) {
							super.createCharting(cd);
						PlGraph.this.initializeContext();
					}

					@Override
					protected TosChartingBuilder getChartingBuilder(ContextDescriptor chartingCD) {
							return new TosChartingBuilder(chartingCD, this, "isolated", false, THINK_BACK_CHART_BEHAVIOUR);
					}
			};
			chart.initializeExternal();
			// Relies on context having been assigned by initializeContext through the overridden
			// createCharting hook.
			SubscriptionCentral<ValueType> subscriptionCentral = context.getSubscriptionCentral();
			subscriptionCentral.registerDataProvider(ValueType.TODAY_PL, plProvider);
			// Detach the chart's configuration from the parent container
			ConfigurationPoint.KEY.getValue(cd).unregisterChildContainer(chart.getConfigurableContainer());
			content.add(chart.getContent());
			content.repaint();
	}


	private void initializeContext() {
			chart.getCharting().getChart().setBroadcastingGroup(BroadcastingGroup.ISOLATED);
			commands = (ChartEventManager)chart.getCharting().getCommands();
			// Only data for the primary symbol forces a rescroll, deferred to a later task so the
			// new bars are in place first.
			commands.addDataArrivedListener(miData -> {
							boolean isPrimaryData = miData.getSymbolName().equals(SymbolProperty.KEY.getValue(cd));
							if (!isPrimaryData)
									return;
							Threads.invokeLater(new Runnable() {
									public void run() {
											scrollToRange(true);
									}
							});
			});
			context = commands.getChart().getContext();
			context.setThinkBackMode(true);
			context.getCommonStyleSettings().setShowStudies(true);
			context.getCommonStyleSettings().setOrderShowMode(OrderShowType.DO_NOT_SHOW);
			context.getCommonStyleSettings().setAlertShowMode(AlertShowType.DO_NOT_SHOW);
			context.getForexStyleSettings().setPriceType(CandlePrice.LAST);

			TosConfigurationProvider provider = (TosConfigurationProvider)chart.getCharting().getConfigurationProvider();
			provider.setInitialZoomState(ZoomState.NO_ZOOM);

			commands.setOverlappedVolume(true);
			commands.setCorpActionsHide(true);

			// Five years of daily bars, applied only when different from the current aggregation.
			TimeFrameAggregationSettings settings = TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.YEAR5, ChartAggregationPeriod.DAY);
		commands.applyChartAggregationOnlyIfChanged(settings);
			refreshPl();
			scrollToRange(false);
	}

	public JPanel getChartPanel() {
		return wrapper;
	}

		/**
		 * Same refresh as a simulation-panel change; skipped until the chart exists.
		 */
		public void onOrderEditorDataChanged() {
		if (!initialized) {
			return;
				}
		refreshPl();
			scrollToRange(false);
		}


	public ChartContext getChartContext() {
		return context;
	}


	private void refreshPl() {
		// only orders with Show P&L enabled are plotted

		List<OrderDataNode> orders = simulationPanel.getOrderGroup(false).getOrders();
		// Only orders with Show P&L are priced and plotted, as new OrderDataNode instances built
		// from each one.
		List<OrderDataNode> selectableOrders = fetchSelectableOrders(orders);
		String normalizedSymbol = createSymbol(selectableOrders, cd);
		// An empty symbol means no plottable legs, or a symbol that failed to parse, so the study
		// is removed.
		if (EMPTY_SYMBOL.equals(normalizedSymbol)) {
				ThinkBackPLStudyHelper.removeThinkBackPLStudy(context);
		} else {
			// The study start is the earliest close time over all orders, not only the plotted
			// ones.
			long minTradeTime = getMinTradeTime(orders);
			boolean wasChanged = ThinkBackPLStudyHelper.addNewOrUpdatePrevious(normalizedSymbol, context, minTradeTime);
			currentValues.setEntities(selectableOrders);
			if (wasChanged) {
				WizardCharting.recalculate(ThinkBackPLStudyHelper.searchForExistedStudy(context));
				TosChartUtils.relayoutChart(context);
			}
		}
	}

	/**
	 * Joins every order's encoded legs into one expression, then parses and normalises it. A parse
	 * failure is logged and gives the empty symbol.
	 */
	private static String createSymbol(List<OrderDataNode> orders, ContextDescriptor chartDescriptor) {
		StringBuilder sb = new StringBuilder();
		for (OrderDataNode order : orders) {
			appendOrder(order, sb, chartDescriptor);
		}
		String symbol = EMPTY_SYMBOL;
		if (sb.length() != 0) {
			try {
				CompositeSymbol baseSymbol = CompositeSymbol.parseSymbol(sb.toString());
				symbol = baseSymbol.getNormalized().toString();
			} catch (IllegalArgumentException e) {
				log.error(e.getMessage());
			}
		}
		return symbol;
	}

	/**
	 * Fetches only those orders which should be taken into consideration for plotting their computed prices
	 * on the backtrader mode chart.
	 *
	 * @param orders The list of orders containing contract symbols.
	 * @return Returns copies of those orders which are subjected to computations during back trader mode.
	 */
	private static List<OrderDataNode> fetchSelectableOrders(List<OrderDataNode> orders) {
		List<OrderDataNode> result = new ArrayList<OrderDataNode>(orders.size());
		for (OrderDataNode order : orders) {
			if (order.isShowPl()) {
				result.add(new OrderDataNode(order));
			}
		}
		return result;
	}

	private static void appendOrder(final OrderDataNode order, final StringBuilder sb, final ContextDescriptor chartDescriptor) {
		if (order.getLegsCount() == 0) {
			return;
		}
		// Scales the order price to the first leg's quantity. Price 2.0, order quantity 5 and
		// first-leg quantity 10 give 1.0; a first-leg quantity of 0 gives infinity, and the order
		// is skipped.
		double price = order.getPrice() * order.getQuantity() / order.getLeg(0).getQuantity();
		if (Double.isNaN(price) || Double.isInfinite(price)) {
			log.warn("Skipping order: " + order);
			return;
		}
		// Each leg adds a term "coercedQty*encodedRange". A plus sign joins terms except before a
		// negative one, so quantities 100 and -100 give "100.0*<range1>-100.0*<range2>".
		for (OrderLeg leg : order.getLegs()) {
				String symbol = getOptionSymbol(leg.getInstrument());
			long tillTime;
				if (symbol == null) {
				// Option symbol is null for non option symbols
					tillTime = YEAR_2030;
					symbol = leg.getInstrument().getSymbol();
				} else {
					tillTime = leg.getInstrument().getExpiration();
				}
			// The leg is tracked from the order's close time to its expiration, or to 2030 for
			// non-options.
			SubscriptionTimeRange range = new SubscriptionTimeRange(order.getCloseTime(), tillTime, price);
			String cur = getCoercedQuantity(order, leg, chartDescriptor) + "*" + range.encode(symbol);
			if (sb.length() > 0 && cur.charAt(0) != '-')
					sb.append("+");
			sb.append(cur);
				// we use price only at first record for every order
				price = 0;
		}
	}

	private static double getCoercedQuantity(final OrderDataNode order, final OrderLeg leg, final ContextDescriptor chartDescriptor) {
		// Leg quantity times DV. Forex orders also convert from the order currency to the
		// account's forex currency, and stay unconverted when there is no current account.
		double coercedQty = leg.getQuantity() * leg.getInstrument().getDV();
		if (order.getSpread() != Spread.FOREX)
			return coercedQty;
		Account account = AccountAgent.getCurrentAccount(chartDescriptor);
		if (account == null)
			return coercedQty;
		final ConversionRate rate = ConversionRateCentral.lookup(chartDescriptor).getConversionRate(order.getCurrency(), account.getForexCurrency());
		return coercedQty * rate.getRate();
	}

	private static String getOptionSymbol(Instrument instrument) {
			if (!instrument.isOption()) {
					return null;
			}
			// Builds the option symbol from the underlying, real expiration day, call/put and
			// strike.
			return new OptionSymbol(instrument.getUnderlyingSymbol(),
					instrument.getRealExpirationDayId(), instrument.getOptionType().getCallPut(), instrument.getStrike())
					.getOptionSymbol();
	}

	private static long getMinTradeTime(List<OrderDataNode> orders) {
		// An empty list gives Long.MAX_VALUE.
		long minTradeTime = Long.MAX_VALUE;
		for (OrderDataNode order : orders) {
			minTradeTime = Math.min(minTradeTime, order.getCloseTime());
		}
		return minTradeTime;
	}

	private static int getTillDayId(List<OrderDataNode> orders) {
		// An empty list gives Integer.MIN_VALUE. Option legs raise the result to their latest
		// expiration day; a non-option leg assigns the day id of YEAR_2030.
		int tillDayId = Integer.MIN_VALUE;
		for (OrderDataNode order : orders) {
			for (OrderLeg leg : order.getLegs()) {
			if (leg.getInstrument().isOption())
				tillDayId = Math.max(tillDayId, leg.getInstrument().getExpirationDayId());
			else
				tillDayId = TimeDef.SERVER.getByTime(YEAR_2030).day_id;
			}
		}
		return tillDayId;
	}

	private void scrollToRange(boolean force) {
		List<OrderDataNode> orders = simulationPanel.getOrderGroup(false).getOrders();
		// With no orders, the zoom is reset, and nothing happens while the stored start is 0.
		if (orders.isEmpty()) {
			if (chartFrom == 0)
				return;
			chartTill = 0;
			commands.resetZoom();
			return;
		}
		long chartFrom = getMinTradeTime(orders);
		MutableVisibleData visibleData = context.getDataProvider().getVisibleData();
		// Starts one bar before the earliest close time, clamped at bar 0.
		int fromIndex = Math.max(0, context.getBaseModel().calculateXindex(chartFrom) - 1);
		int tillDayId = getTillDayId(orders);
		long chartTill = ThinkBackState.thinkBackTimeOfDay(TimeDef.SERVER.getById(tillDayId));
		// Unless forced, an unchanged start and end leave the view as it is.
		if (!force && chartFrom == this.chartFrom && chartTill == this.chartTill)
				return;
		this.chartFrom = chartFrom;
		this.chartTill = chartTill;
		int toIndex;
		long lastChartTime = context.getBaseModel().getTime(context.getDataAmount() - 1);
		// The end bar is that of chartTill when it lies within the loaded data and after the
		// start; otherwise it is the last bar. Bars 10 to 50 give an interval of 41.
		if (chartTill <= lastChartTime && chartTill > chartFrom)
			toIndex = Math.min(context.getBaseModel().calculateXindex(chartTill), visibleData.getAllItemsCount() - 1);
		else
			toIndex = visibleData.getAllItemsCount() - 1;
		visibleData.setVisibleInterval(fromIndex, toIndex - fromIndex + 1);
		WizardFacade.redraw(context);
	}
}
