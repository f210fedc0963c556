/*
 * Represents one order or alert in the trading user interface: it extends the plain order data
 * with alert definition fields, analysis results (greeks, profit and loss, probabilities), display
 * flags and editor state. Nodes are copied with the copy constructor, which delegates to
 * setValues. Alerts move between this class and AlertData through valueOf and convertAsAlert.
 * mergeOrder and checkMerge combine another order's legs into this one, and the configure and
 * extent methods set the ranges and step sizes of price spinners. Alert offsets and quantity
 * offsets each keep one stored value per mode, and the current offset mode or quantity link picks
 * the value that is read and written.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.analytics.order.OrderOriginPath;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderExternalState;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.CorporateEventType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.enums.WatchListEventType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.dxfeed.glossary.PriceIncrements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderDataNode extends OrderData implements SimplifiedAlertActionContext {
	private static final long serialVersionUID = 1557961844292794730L;

	/**
	 * Returned by checkMerge as the reason a merge is refused; a null from checkMerge means the
	 * merge is acceptable.
	 */
	private static final String ORDER_CANNOT_HAVE_MORE_THAN_4_LEGS = LocalizerHook.getString_u("clientbase.util.OrderDataNode.OrderCannotHaveMoreThan4Legs", "Order cannot have more than 4 legs");
	private static final String CANNOT_CREATE_CUSTOM_COVERED_SPREAD = LocalizerHook.getString_u("clientbase.util.OrderDataNode.CannotCreateCustomCoveredSpread", "Cannot create custom covered spread");
	private static final String CANNOT_CONSTRUCT_VALID_SPREAD = LocalizerHook.getString_u("clientbase.util.OrderDataNode.CannotConstructValidSpread", "Cannot construct valid spread");

	/**
	 * Once setCachedMarkPrice has run, getMarkPrice returns cached_mark_price instead of the live
	 * value. No method here turns the flag back off, although setValues copies it from another
	 * node.
	 */
	private boolean use_cached_mark_price;
	private double cached_mark_price;
	private TriggerOrderProvider triggerOrderProvider;
	private PriceLink previousPriceLink;
	private PriceLink previousStopPriceLink;
	private double previousPriceOffset = Double.NaN;
	private double previousStopPriceOffset = Double.NaN;
	private double expected_price = Double.NaN;
	private double expected_price_delta = Double.NaN;
	private String expected_message;
	private double alertCurrentValue;
	private double offsetTick;
	private double offsetPercent;
	private double offsetAbsolute;
	private SoundTag sound_tag;
	/**
	 * Chooses which of offsetTick, offsetPercent and offsetAbsolute the setAlertOffset and
	 * getAlertOffset methods use. Starts as PERCENT and can't be null, because setAlertOffsetMode
	 * throws on null.
	 */
	private PriceLink.OffsetMode offsetMode = PriceLink.OffsetMode.PERCENT;
	private boolean isClosing = false;
	/**
	 * One stored quantity offset per QuantityLink (MAN, POSITION_PERCENT, AMOUNT), so switching
	 * links in the editor keeps each link's last value.
	 */
	private double quantityAbsolute;
	private double quantityPercent;
	private double quantityAmount;
	private OrderExternalState externalState;
	private PositionsSubgroup subgroup;
	private boolean analysisModeEditable = true;
	@Nullable
	private CorporateEventType alertReferencedEventType;
	private int alertCustomEventId;
	private int calendarId;
	private EarningsData.Quarter quarter;
	private boolean additionalNotificationRequired;
	private int watchListId;
	private WatchListEventType watchListEventType;
	private AlertData.CorporateEventDateType corporateEventDateType;
	/**
	 * Filled only by valueOf. When non-empty, convertAsAlert writes these keys instead of the
	 * single account key.
	 */
	private Set<AccountKey> portfolioAlertAccountKeys;
	private long expirationRemindTime;
	private long expirationTime;
	private OrderOriginPath orderOriginPath = OrderOriginPath.EMPTY;

	/**
	 * Fixed tick size that getPriceIncrements returns for portfolio alerts, in place of the
	 * instrument's own increments.
	 */
	private static final PriceIncrements PORTFOLIO_ALERT_PRICE_INCREMENT = PriceIncrements.valueOf(.01);

	public static final int NUMBER_OF_BLINKS = 3;
	public static final int BLINK_DELAY = 200;
	public boolean order_uses_unknown_instrument;
	public boolean saved_order;
	public boolean load_requested;
	public int blink_price_counter;
	public Timer blink_price_timer;

	/**
	 * Runs the copy constructor first, then replaces whatever origin path was copied with the one
	 * given.
	 */
	public OrderDataNode(OrderData order, OrderOriginPath orderOriginPath) {
		this(order);
		this.orderOriginPath = orderOriginPath;
	}

	/**
	 * Copies the base order data. When the source is also a node, setValues copies the UI and
	 * alert fields as well; otherwise those fields keep their declared defaults.
	 */
	public OrderDataNode(OrderData order) {
		super(order);
		if (order instanceof OrderDataNode) {
			OrderDataNode node = (OrderDataNode)order;
			setValues(node);
		}
		// These run after setValues, so even a copied node starts with the order's quantity as the
		// MAN offset, 1 for the percent link and 500 for the amount link, not the source node's
		// stored values.
		quantityAbsolute = getQuantity();
		quantityPercent = 1;
		quantityAmount = 500;
	}

	/**
	 * Copies base order values, then the node's own alert, scheduling, pinning, offset and
	 * quantity slot fields. Analysis results such as greeks and profit and loss, the selected and
	 * draw state, and the expected price values are not among the copied fields.
	 */
	public void setValues(OrderDataNode node) {
		super.setValues(node);
		this.use_cached_mark_price = node.use_cached_mark_price;
		this.cached_mark_price = node.cached_mark_price;
		triggerOrderProvider = node.triggerOrderProvider;
		previousPriceLink = node.previousPriceLink;
		previousStopPriceLink = node.previousStopPriceLink;

		order_uses_unknown_instrument = node.order_uses_unknown_instrument;
		this.price_fixed = node.price_fixed;

		this.alert = node.alert;
		alert_field = node.alert_field;
		alert_expression = node.alert_expression;
		alert_operator = node.alert_operator;
		alert_status = node.alert_status;
		alert_repeat = node.alert_repeat;
		alert_opposite = node.alert_opposite;
		alert_silent = node.alert_silent;
		this.alert_use_invert_threshold = node.alert_use_invert_threshold;
		this.alert_candle_symbol = node.alert_candle_symbol;
		this.alert_price_increment_per_bar = node.alert_price_increment_per_bar;
		this.alert_last_bar_time = node.alert_last_bar_time;
		this.alert_description = node.alert_description;
		scheduledTime = node.scheduledTime;
		timeZone = node.timeZone;
		notificationText = node.notificationText;
		recurrenceRule = node.recurrenceRule;
		startDay = node.startDay;
		holidayCalendar = node.holidayCalendar;
		offset = node.offset;
		alertReferencedEventType = node.alertReferencedEventType;
		watchListEventType = node.watchListEventType;
		watchListId = node.watchListId;
		this.alertCustomEventId = node.alertCustomEventId;
		this.calendarId = node.calendarId;
		quarter = node.quarter;
		this.additionalNotificationRequired = node.additionalNotificationRequired;
		userKey = node.userKey;
		corporateEventDateType = node.corporateEventDateType;

		pinned = node.pinned;
		sound_tag = node.sound_tag;
		externalState = node.externalState;
		quantityAbsolute = node.quantityAbsolute;
		quantityPercent = node.quantityPercent;
		quantityAmount = node.quantityAmount;
		subgroup = node.subgroup;
		offsetMode = node.offsetMode;
		offsetTick = node.offsetTick;
		offsetPercent = node.offsetPercent;
		offsetAbsolute = node.offsetAbsolute;
		expirationRemindTime = node.expirationRemindTime;
		expirationTime = node.expirationTime;
		orderOriginPath = node.orderOriginPath;
	}

	public double getExpectedPrice() { return expected_price; }
	public void setExpectedPrice(double expected_price) { this.expected_price = expected_price; }
	public double getExpectedPriceDelta() { return expected_price_delta; }
	public void setExpectedPriceDelta(double expected_price_delta) { this.expected_price_delta = expected_price_delta; }
	public String getExpectedMessage() { return expected_message; }
	public void setExpectedMessage(String expected_message) { this.expected_message = expected_message; }

	/**
	 * Captures the live value from the superclass rather than getMarkPrice, so calling this again
	 * refreshes the cache instead of re-storing the cached value.
	 */
	public void setCachedMarkPrice() {
		setCachedMarkPrice(super.getMarkPrice());
	}

	public void setCachedMarkPrice(double mark_price) {
		use_cached_mark_price = true;
		cached_mark_price = mark_price;
	}

// SECURITY
	public boolean isAllowed(Permission permission) {
		return true;
	}

	/**
	 * Root stock with instrument id 0 and an empty second string; isDummyInstrument recognizes
	 * exactly this id and type pair.
	 */
	public static Instrument createDummyInstrument(String symbol) {
		return Instrument.createRootInstrument(InstrumentType.STOCK, 0, symbol, "");
	}

	public static boolean isDummyInstrument(Instrument instrument) {
		return instrument.getInstrumentId() == 0 && instrument.getType() == InstrumentType.STOCK;
	}

	/**
	 * Alerts count as valid whatever their legs hold. Any other order is invalid as soon as one
	 * leg uses a dummy instrument, and an order with no legs is valid.
	 */
	public boolean isValidInstrument() {
		if (isAlert()) {
			return true;
		}
		for (int i = 0, count = getLegsCount(); i < count; i++) {
			OrderLeg leg = getLeg(i);
			if (isDummyInstrument(leg.getInstrument()))
				return false;
		}
		return true;
	}

	@Override
	public double getMarkPrice() {
		return use_cached_mark_price ? cached_mark_price : super.getMarkPrice();
	}

	/**
	 * Returns null when no provider is set; otherwise the provider resolves the trigger order from
	 * this node.
	 */
	public OrderDataNode getTriggerOrder() {
		if (triggerOrderProvider == null)
			return null;
		return triggerOrderProvider.get(this);
	}

	public void setTriggerOrderProvider(@Nullable TriggerOrderProvider triggerOrderProvider) {
		this.triggerOrderProvider = triggerOrderProvider;
	}

	public PriceLink getPreviousPriceLink() {
		return previousPriceLink;
	}

	public void setPreviousPriceLink(PriceLink previousPriceLink) {
		this.previousPriceLink = previousPriceLink;
	}

	public PriceLink getPreviousStopPriceLink() {
		return previousStopPriceLink;
	}

	public void setPreviousStopPriceLink(PriceLink previousStopPriceLink) {
		this.previousStopPriceLink = previousStopPriceLink;
	}
	
	public double getPreviousPriceOffset() {
		return previousPriceOffset;
	}
	
	public double getPreviousStopPriceOffset() {
		return previousStopPriceOffset;
	}

	/**
	 * Exercise spreads force the EXERCISE type, and a FUND order of type LIMIT becomes MARKET. A
	 * FUND order of any other type falls through to the last branch, like every other spread.
	 */
	public void correctSpreadAndType() {
		if (spread.isExercise())
			type = OrderType.EXERCISE;
		else if (spread == Spread.FUND && type == OrderType.LIMIT) {
			type = OrderType.MARKET;
		} else {
			// Re-derives the spread from the current legs. When no spread matches, the current one
			// is kept.
			Spread matching_spread = SpreadUtil.getSpread(getLegs());
			// A CUSTOM order whose legs match BACKRATIO stays CUSTOM; any other match replaces the
			// spread.
			if (matching_spread != null && (spread != Spread.CUSTOM || matching_spread != Spread.BACKRATIO))
				spread = matching_spread;
		}
	}

	@Override
	public void setSpread(Spread spread) {
		Spread oldSpread = this.spread;
		super.setSpread(spread);
		// && binds tighter than ||, so this is true only for a switch between CUSTOM and BACKRATIO
		// in either direction, and only when a price is set (not NaN).
		boolean reversePrice = !Double.isNaN(price) && (oldSpread == Spread.CUSTOM && spread == Spread.BACKRATIO || spread == Spread.CUSTOM && oldSpread == Spread.BACKRATIO);
		// The sign of the price flips between these two spreads. For example, 1.25 under CUSTOM
		// becomes -1.25 under BACKRATIO, and fillQuantity then runs again for the new spread.
		if (reversePrice) {
			price = -price;
			fillQuantity();
		}
	}

	public GreekSet simulated_greeks = new GreekSet();
	public AnalysisParameters[] parameters;
	private boolean showPl = true;
	private double profitLoss;
	private boolean historical;
	private boolean has_pending_execution;
	private boolean price_fixed;

	public boolean isShowPl() {
		return showPl;
	}

	public void setShowPl(boolean showPl) {
		this.showPl = showPl;
	}

	public double getProfitLoss() {
		return profitLoss;
	}

	public void setProfitLoss(double profitLoss) {
		this.profitLoss = profitLoss;
	}

	public boolean isHistorical() {
		return historical;
	}

	public void setHistorical(boolean historical) {
		this.historical = historical;
	}

	public boolean hasPendingExecution() {
		return has_pending_execution;
	}

	public void setPendingExecution(boolean value) {
		has_pending_execution = value;
	}

	/**
	 * The price counts as fixed when the flag is set, for a FUND order that isn't an alert, or for
	 * an alert whose operator is boolean.
	 */
	public boolean isPriceFixed() {
		return price_fixed ||
			spread == Spread.FUND && !isAlert() ||
			hasBooleanAlertOperator();
	}

	private boolean hasBooleanAlertOperator() {
		return isAlert() && alert_operator != null && alert_operator.isBoolean();
	}

	public void setPriceFixed(boolean price_fixed) {
		this.price_fixed = price_fixed;
	}

	public void updatePriceFixed(OrderDataNode order) {
		this.price_fixed = order.price_fixed;
	}

	/*
	 * This field identifies order that contains alert data.
	 */
	private boolean alert = false;

	// alert

	private AlertField alert_field = AlertField.MARK;
	/**
	 * Alert definition fields. They carry meaning only when alert is true, which valueOf sets;
	 * convertAsAlert and setValues copy them as a group.
	 */
	private boolean alert_repeat;
	private boolean alert_opposite;
	private boolean alert_silent;
	private String alert_expression;
	private ConditionOperator alert_operator = ConditionOperator.GREATER_OR_EQUAL;
	private AlertStatus alert_status = AlertStatus.NEW;
	private boolean alert_use_invert_threshold = false;
	private String alert_candle_symbol;
	private double alert_price_increment_per_bar;
	private long alert_last_bar_time;
	private String alert_description;
	private long scheduledTime;
	private String notificationText;
	private RecurrenceRule recurrenceRule;
	private String holidayCalendar;
	private TimeZone timeZone;
	private int startDay;
	private long offset;
	@NotNull
	private UserKey userKey = UserKey.UNDEFINED;

	/*
	 * This field identifies order that is pinned.
	 */
	private boolean pinned;
	/*
	 * This field identifies order that is selected.
	 */
	private boolean selected;
	/**
	 * Zero means no draw selection. switchDrawSelected toggles between 0 and -1, and
	 * isDrawSelected reports true only for a positive index, which only setDrawColorIndex can
	 * store.
	 */
	private int drawColorIndex;

	private double probability_of_profit;
	private double profit_percentage;
	private double pl_margin;
	private double front_vol;
	private double back_vol;
	private GreekSet greeks;
	private String userName;
	private String url;

	public boolean isAlert() {
		return alert;
	}

	/**
	 * Portfolio alerts also get the fixed 0.01 price increment from getPriceIncrements.
	 */
	public boolean isPortfolioAlert() {
		return isAlert() && getAlertField().isPortfolio();
	}

	private void setAlert(boolean is_alert) {
		alert = is_alert;
	}

	public boolean isAlertRepeat() {
		return alert_repeat;
	}

	public void setAlertRepeat(boolean alert_repeat) {
		this.alert_repeat = alert_repeat;
	}

	public boolean isAlertOpposite() {
		return alert_opposite;
	}

	public void setAlertOpposite(boolean alert_opposite) {
		this.alert_opposite = alert_opposite;
	}

	public boolean isAlertSilent() {
		return alert_silent;
	}

	public void setAlertSilent(boolean alert_silent) {
		this.alert_silent = alert_silent;
	}

	@Override
	public AlertField getAlertField() {
		return alert_field;
	}

	public UserKey getUserKey() {
		return userKey;
	}

	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}

	/**
	 * A null alert field counts as not allowing negative prices, so the price spinner minimum may
	 * then be clamped to zero.
	 */
	private boolean isNegativeAlertPriceAllowed() {
		return alert_field != null && alert_field.isNegativePriceAllowed();
	}

	public void setAlertField(AlertField field) {
		alert_field = field;
	}

	/**
	 * Returns null for non-alerts and for alerts without an expression. The symbol comes from a
	 * freshly built AlertData, normalized for the script calculator.
	 */
	public String getScriptCalculatorKey() {
		if (isAlert() && alert_expression != null) {
			String symbol = ScriptCalculatorAgent.getNormalized(convertAsAlert().getCompositeSymbol());
			// A saved alert (positive ticket id) is subscribed by id. An unsaved one uses the
			// formula itself, built from the symbol and the expression.
			if (ticketId > 0)
				return ThinkScriptRequest.getScriptCalculatorSubscription(symbol, ticketId);
			return ThinkScriptRequest.fixLegacyFormula(symbol, getAlertExpressionAndAP());
		}
		return null;
	}

	public SoundTag getSoundTagValue() {
		return this.sound_tag;
	}

	/**
	 * Substitutes SoundTag.DEFAULT for an unset tag; getSoundTagValue returns the raw, possibly
	 * null, value.
	 */
	public SoundTag getSoundTag() {
		if (this.sound_tag == null) {
			return SoundTag.DEFAULT;
		}
		return this.sound_tag;
	}

	public void setSoundTag(SoundTag alert_sound_tag) {
		this.sound_tag = alert_sound_tag;
	}

	public String getAlertExpressionAndAP() {
		return alert_expression;
	}

	public String getAlertExpressionAndAPUserFriendly() {
		return ScriptBodyUtils.getUserFriendlyRequestString(alert_expression);
	}

	public void setAlertExpressionAndAP(String alert_expression) {
		this.alert_expression = alert_expression;
	}

	public ConditionOperator getAlertOperator() {
		return alert_operator;
	}

	public void setAlertOperator(ConditionOperator alert_operator) {
		this.alert_operator = alert_operator;
	}

	public AlertStatus getAlertStatus() {
		return this.alert_status;
	}

	public void setAlertStatus(AlertStatus alert_status) {
		this.alert_status = alert_status;
	}

	@Override
	public boolean useAlertInvertThreshold() {
		return alert_use_invert_threshold;
	}

	public void setAlertUseInvertThreshold(boolean alertUseInvertThreshold) {
		this.alert_use_invert_threshold = alertUseInvertThreshold;
	}

	/** Get a possibly null custom alert description (comment) */
	public String getAlertDescription() {
		return alert_description;
	}

	public void setAlertDescription(String alert_description) {
		this.alert_description = alert_description;
	}

	public void setScheduledTime(long scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public long getScheduledTime() {
		return scheduledTime;
	}

	public String getNotificationText() {
		return notificationText;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public int getStartDay() {
		return startDay;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public RecurrenceRule getRecurrenceRule() {
		return recurrenceRule;
	}

	public String getHolidayCalendar() {
		return holidayCalendar;
	}

	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	public void setHolidayCalendar(String holidayCalendar) {
		this.holidayCalendar = holidayCalendar;
	}

	public void setRecurrenceRule(RecurrenceRule recurrenceRule) {
		this.recurrenceRule = recurrenceRule;
	}

	public void setNotificationText(String notificationText) {
		this.notificationText = notificationText;
	}

	public long getAlertLastBarTime() {
		return alert_last_bar_time;
	}

	public void setAlertLastBarTime(long alert_last_bar_time) {
		this.alert_last_bar_time = alert_last_bar_time;
	}

	public double getAlertPriceIncrementPerBar() {
		return alert_price_increment_per_bar;
	}

	public void setAlertPriceIncrementPerBar(double alert_price_increment_per_bar) {
		this.alert_price_increment_per_bar = alert_price_increment_per_bar;
	}

	public String getAlertCandleSymbol() {
		return alert_candle_symbol;
	}

	public void setAlertCandleSymbol(String alert_candle_symbol) {
		this.alert_candle_symbol = alert_candle_symbol;
	}

	@Nullable
	public CorporateEventType getAlertReferencedEventType() {
		return alertReferencedEventType;
	}

	public void setAlertReferencedEventType(@Nullable CorporateEventType referencedEventType) {
		this.alertReferencedEventType = referencedEventType;
	}

	public void setAlertCorporateEventDateType(AlertData.CorporateEventDateType corporateEventDateType) {
		this.corporateEventDateType = corporateEventDateType;
	}

	@Nullable
	public AlertData.CorporateEventDateType getAlertCorporateEventDateType() {
		return corporateEventDateType;
	}

	public int getAlertCustomEventId() {
		return alertCustomEventId;
	}

	public void setAlertCustomEventId(int customEventId) {
		this.alertCustomEventId = customEventId;
	}

	public int getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(int calendarId) {
		this.calendarId = calendarId;
	}

	public EarningsData.Quarter getQuarter() {
		return quarter;
	}

	public void setQuarter(EarningsData.Quarter quarter) {
		this.quarter = quarter;
	}

	public boolean isAdditionalNotificationRequired() {
		return additionalNotificationRequired;
	}

	public void setAdditionalNotificationRequired(boolean additionalNotificationRequired) {
		this.additionalNotificationRequired = additionalNotificationRequired;
	}

	public long getExpirationRemindTime() {
		return expirationRemindTime;
	}

	public void setExpirationRemindTime(long expirationRemindTime) {
		this.expirationRemindTime = expirationRemindTime;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public OrderOriginPath getOrderOriginPath() {
		return orderOriginPath;
	}

	public void setOrderOriginPath(OrderOriginPath orderOriginPath) {
		this.orderOriginPath = orderOriginPath;
	}

	/**
	 * Adds the other order's legs into a sorted copy of this order's legs. Quantities of matching
	 * legs are summed, a leg summing to zero is dropped, and other legs are inserted at their
	 * sorted position. Unlike checkMerge, this can reverse the quantities of the order passed in.
	 */
	public OrderDataNode mergeOrder(OrderData order) {
		// ordered by symbol and quantity
		List<OrderLeg> legs = new ArrayList<>(getLegs());
		Collections.sort(legs);

		// The XOR is true when exactly one of the two alerts watches BID. For example, BID here
		// and ASK there gives true ^ false, so the incoming order's quantities are negated before
		// summing. For alerts the argument must be an OrderDataNode, or the cast throws
		// ClassCastException.
		if(isAlert() && (getAlertField() == AlertField.BID) ^ (((OrderDataNode)order).getAlertField() == AlertField.BID)) {
			// Fix quantity direction: if source and target are of a different alert type (bid vs ask), change the sign of quantity.
			order.reverseQuantity();
		}

		for (OrderLeg leg : order.getLegs()) {
			// A non-negative result means an existing leg compares equal to the incoming one. A
			// negative result encodes the insertion point as -(pos + 1), which keeps the list
			// sorted for the next search.
			int pos = Collections.binarySearch(legs, leg);
			if (pos >= 0) {
				// add corresponding values
				OrderLeg old_leg = legs.get(pos);
				OrderLeg new_leg = new OrderLeg(old_leg.getInstrument(), old_leg.getQuantity() + leg.getQuantity());
				if (new_leg.getQuantity() == 0)
					legs.remove(pos); // remove zero legs
				else
					legs.set(pos, new_leg); // add new leg
			} else
				// insert individual leg (quantities != 0)
				legs.add(-(pos + 1), leg);
		}

		// The merged legs are applied only when they still form a recognized spread; otherwise
		// this order is left unchanged.
		Spread spread = SpreadUtil.getSpread(legs);
		if (spread != null) {
			setLegs(legs);
			setSpread(spread);
			fillQuantity();
		}
		// Returns null when the legs cancel out completely. For example, A +2, B -1 merged with A
		// -2 leaves B -1, so this is returned. Even when no spread matched and nothing was
		// applied, this is returned as long as legs remain.
		return legs.isEmpty() ? null : this;
	}

	/*
	 * @see mergeOrder(OrderData)
	 * NOTE: returns null if everything is ok for validator to work properly.
	 */
	public String checkMerge(OrderData order) {
		// make sure that we won't change quantity inside orders (!)
		order = new OrderDataNode(order);

		// The argument was wrapped in a new node just above, so the quantity reversal below
		// affects only the copy. The summing loop repeats mergeOrder's, so that this check
		// predicts exactly the legs mergeOrder would produce.
		List<OrderLeg> legs = new ArrayList<>(getLegs());
		Collections.sort(legs);

		if(isAlert() && (getAlertField() == AlertField.BID) ^ (((OrderDataNode)order).getAlertField() == AlertField.BID)) {
			// Fix quantity direction: if source and target are of a different alert type (bid vs ask), change the sign of quantity.
			order.reverseQuantity();
		}

		for (int i = 0; i < order.getLegsCount(); ++i) {
			OrderLeg leg = order.getLeg(i);
			int pos = Collections.binarySearch(legs, leg);
			if (pos >= 0) {
				// add corresponding values
				OrderLeg old_leg = legs.get(pos);
				OrderLeg new_leg = new OrderLeg(old_leg.getInstrument(), old_leg.getQuantity() + leg.getQuantity());
				if (new_leg.getQuantity() == 0)
					legs.remove(pos); // remove zero legs
				else
					legs.set(pos, new_leg); // add new leg
			} else
				// insert individual leg (quantities != 0)
				legs.add(-(pos + 1), leg);
		}
		// Checks run in order: leg count first, then mixed leg kinds, then spread recognition.
		// Only the first failure is reported.
		if (legs.size() > 4) {
			return ORDER_CANNOT_HAVE_MORE_THAN_4_LEGS;
		}
		if (!legs.isEmpty()) {
			// check that all legs are either option or not ...
			boolean is_option = legs.get(0).getInstrument().getSymbol().equals(legs.get(0).getInstrument().getUnderlyingSymbol());
			for (OrderLeg leg : legs) {
				if (is_option != leg.getInstrument().getSymbol().equals(leg.getInstrument().getUnderlyingSymbol())) {
					return CANNOT_CREATE_CUSTOM_COVERED_SPREAD;
				}
			}
		}
		// An empty merged leg list passes all checks and returns null, even though mergeOrder then
		// returns null for it.
		Spread spread = SpreadUtil.getSpread(legs);
		if (!legs.isEmpty() && spread == null) {
			return CANNOT_CONSTRUCT_VALID_SPREAD;
		}
		return null;
	}

	/**
	 * Normalizes this node in place and returns the same node, so the call can be chained.
	 */
	OrderDataNode normalizeAlert() {
		normalize();
		scaleQuantity(1);
		return this;
	}

	/**
	 * Builds an alert node as a LIMIT order with the alert's spread and legs, then copies every
	 * alert field across; the ticket id holds the alert id.
	 */
	public static OrderDataNode valueOf(AlertData alert) {
		OrderDataNode alert_node = new OrderDataNode(new OrderData(alert.getSpread(), OrderType.LIMIT, alert.getLegs()));
		alert_node.setExchange(alert.getExchange());
		alert_node.setQuantity(alert.getQuantity());
		alert_node.setPrice(alert.getPrice());
		alert_node.setPriceFixed(alert.isPriceFixed());
		alert_node.setScheduledTime(alert.getScheduledTime());
		alert_node.setNotificationText(alert.getNotificationText());
		alert_node.setHolidayCalendar(alert.getHolidayCalendar());
		alert_node.setRecurrenceRule(alert.getRecurrenceRule());
		alert_node.setStartDay(alert.getStartDay());
		alert_node.setTimeZone(alert.getTimeZone());
		alert_node.setOffset(alert.getOffset());
		alert_node.setUserKey(alert.getUserKey());
		// The mode is set before the offset because setAlertOffset stores into the slot that the
		// current mode selects. The null check is needed because setAlertOffsetMode throws on
		// null.
		if (alert.getPriceOffsetMode() != null) {
			alert_node.setAlertOffsetMode(alert.getPriceOffsetMode());
			alert_node.setPriceOffset(alert.getPriceOffset());
			alert_node.setAlertOffset(alert.getPriceOffset());
		}
		alert_node.setTicketId(alert.getAlertId());
		alert_node.setAlert(true);
		alert_node.setCloseTime(alert.getCloseTime());
		alert_node.setAlertOperator(alert.getOperator());
		alert_node.setTime(alert.getTime());
		alert_node.setTriggerTime(alert.getTriggerTime());
		alert_node.setAlertField(alert.getField());
		alert_node.setSoundTag(alert.getSoundTag());
		alert_node.setAlertExpressionAndAP(alert.getExpressionAndAP());
		alert_node.setAlertStatus(alert.getStatus());
		alert_node.setAlertRepeat(alert.isRepeat());
		alert_node.setAlertOpposite(alert.isOpposite());
		alert_node.setAlertSilent(alert.isSilent());
		alert_node.setUserNoteId(alert.getUserNoteId());
		alert_node.setRefOrderId(alert.getRefAlertId());
		alert_node.setAlertUseInvertThreshold(alert.shouldUseInvertThreshold());
		alert_node.setAlertCandleSymbol(alert.getSymbol());
		alert_node.setAlertPriceIncrementPerBar(alert.getPriceIncrementPerBar());
		alert_node.setAlertLastBarTime(alert.getLastBarTime());
		alert_node.setAlertDescription(alert.getDescription());
		alert_node.setAlertCustomEventId(alert.getCustomEventId());
		alert_node.setCalendarId(alert.getCalendarId());
		alert_node.setQuarter(alert.getQuarter());
		alert_node.setAdditionalNotificationRequired(alert.isAdditionalNotificationRequired());
		alert_node.setAlertReferencedEventType(alert.getReferencedEventType());
		alert_node.setWatchListId(alert.getWatchListId());
		alert_node.setWatchListEventType(alert.getWatchListEventType());
		alert_node.setAlertCorporateEventDateType(alert.getCorporateEventDateType());
		// Assigned directly, so the node refers to the same set the alert returned.
		alert_node.portfolioAlertAccountKeys = alert.getAccountKeys();
		alert_node.setExpirationRemindTime(alert.getExpirationRemindTime());
		alert_node.setExpirationTime(alert.getExpirationTime());
		// The node's single account key becomes the first key the set's iterator yields. This
		// requires getAccountKeys to be non-null.
		if (!alert.getAccountKeys().isEmpty()) {
			alert_node.setAccountKey(alert.getAccountKeys().iterator().next());
		}
		return alert_node;
	}

	/**
	 * Builds a new AlertData on each call; getScriptCalculatorKey, toString and getPriceIncrements
	 * all go through this.
	 */
	public AlertData convertAsAlert() {
		return convertAsAlert(new AlertData());
	}

	/*
	 * Copies this node into the given alert; thinkScript-based fields are stored as THINKSCRIPT.
	 */
	public AlertData convertAsAlert(AlertData alert) {
		// Copies this node's fields into the given alert and returns that same instance.
		alert.setScheduledTime(getScheduledTime());
		alert.setNotificationText(getNotificationText());
		alert.setHolidayCalendar(getHolidayCalendar());
		alert.setRecurrenceRule(getRecurrenceRule());
		alert.setStartDay(getStartDay());
		alert.setTimeZone(getTimeZone());
		alert.setOffset(getOffset());
		alert.setOperator(getAlertOperator());
		alert.setPrice(getPrice());
		alert.setPriceFixed(isPriceFixed());
		alert.setPriceOffsetMode(getAlertOffsetMode());
		alert.setPriceOffset(getAlertOffset());
		alert.setQuantity(getQuantity());
		alert.setSpread(getSpread());
		alert.setLegs(getLegs());
		alert.setAlertId(getAlertId());
		alert.setTime(getTime());
		alert.setCloseTime(getCloseTime());
		// Every thinkScript-based field is written as the single THINKSCRIPT field, so the
		// specific field is lost here; convertAsIsAlert keeps it.
		if(getAlertField().isThinkScriptAlert()) {
			alert.setField(AlertField.THINKSCRIPT);
		} else {
			alert.setField(getAlertField());
		}
		alert.setUserKey(getUserKey());
		alert.setExpressionAndAP(getAlertExpressionAndAP());
		alert.setExchange(getExchange());
		alert.setStatus(getAlertStatus());
		alert.setRepeat(isAlertRepeat());
		alert.setOpposite(isAlertOpposite());
		alert.setSilent(isAlertSilent());
		alert.setUserNoteId(getUserNoteId());
		alert.setSoundTag(getSoundTag());
		alert.setTriggerTime(getTriggerTime());
		alert.setRefAlertId(getRefOrderId());
		// Portfolio account keys take precedence; with none, the alert gets the order's single
		// account key.
		if (portfolioAlertAccountKeys != null && !portfolioAlertAccountKeys.isEmpty()) {
			alert.setAccountKeys(portfolioAlertAccountKeys);
		} else {
			alert.setAccountKey(getAccountKey());
		}
		alert.setUseInvertThreshold(useAlertInvertThreshold());
		alert.setSymbol(getAlertCandleSymbol());
		alert.setPriceIncrementPerBar(getAlertPriceIncrementPerBar());
		alert.setLastBarTime(getAlertLastBarTime());
		alert.setDescription(getAlertDescription());
		alert.setCustomEventId(getAlertCustomEventId());
		alert.setCalendarId(getCalendarId());
		alert.setQuarter(getQuarter());
		alert.setAdditionalNotificationRequired(isAdditionalNotificationRequired());
		alert.setReferencedEventType(getAlertReferencedEventType());
		alert.setWatchListId(getWatchListId());
		alert.setWatchListEventType(getWatchListEventType());
		alert.setCorporateEventDateType(getAlertCorporateEventDateType());
		alert.setExpirationRemindTime(getExpirationRemindTime());
		alert.setExpirationTime(getExpirationTime());
		return alert;
	}

	/**
	 * Same as convertAsAlert, except that the node's actual alert field overwrites the THINKSCRIPT
	 * collapse.
	 */
	public AlertData convertAsIsAlert() {
		AlertData alert = convertAsAlert();
		alert.setField(getAlertField());
		return alert;
	}

	/**
	 * Alerts reuse the order ticket id as their alert id, matching valueOf, which stores the alert
	 * id with setTicketId.
	 */
	public long getAlertId() {
		return getTicketId();
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isDrawSelected() {
		return drawColorIndex > 0;
	}

	/**
	 * Any non-zero index, including a positive color index, is cleared to 0. Only 0 becomes -1.
	 */
	public void switchDrawSelected() {
		if (drawColorIndex == 0)
			drawColorIndex = -1;
		else
			drawColorIndex = 0; // deselect
	}

	public int getDrawColorIndex() {
		return drawColorIndex;
	}

	public void setDrawColorIndex(int drawColorIndex) {
		this.drawColorIndex = drawColorIndex;
	}

	public double getProfitProbability() {
		return probability_of_profit;
	}

	public void setProbabilityOfProfit(double probability_of_profit) {
		this.probability_of_profit = probability_of_profit;
	}

	public double getProfitPercentage() {
		return profit_percentage;
	}

	public void setProfitPercentage(double profit_percentage) {
		this.profit_percentage = profit_percentage;
	}

	public double getPLMargin() {
		return pl_margin;
	}

	public void setPLMargin(double pl_margin) {
		this.pl_margin = pl_margin;
	}

	public void setGreeks(GreekSet greeks) {
		this.greeks = greeks;
	}

	public double getFrontVolatility() {
		return front_vol;
	}

	public void setFrontImplVol(double front_vol) {
		this.front_vol = front_vol;
	}

	public double getBackVolatility() {
		return back_vol;
	}

	public void setBackImplVol(double back_vol) {
		this.back_vol = back_vol;
	}

	/**
	 * Front minus back volatility, for example 0.30 - 0.25 = 0.05.
	 */
	public double getVolatilityDifference() {
		return getFrontVolatility() - getBackVolatility();
	}

	/**
	 * NaN until setGreeks provides a greek set.
	 */
	public double getSpreadDelta() {
		return greeks == null ? Double.NaN : greeks.getDelta();
	}

	/**
	 * Returns simulated yield.
	 * @param cd queue (session)
	 * @param legIndex order leg (position) index
	 * @param impliedYieldProvider The implied yield provider
	 * @return The simulated yield
	 */
	public double getSimulatedYield(final ContextDescriptor cd, int legIndex, @NotNull Function<Instrument, Double> impliedYieldProvider) {
		// Requires that setAnalysisParameters has supplied an array covering legIndex.
		Instrument ins = getLeg(legIndex).getInstrument();
		if (ins.isOption()) {
			VolatilityCalculationStrategy strategy = VolatilityClientSideUtil.getVolatilityCalculationStrategy(Utils.getOms(cd), ins);
			// A European option with an arbitrage-free volatility strategy always uses the
			// theoretical yield, without asking the implied yield provider.
			if (ins.isEuropeanOption() && strategy.isArbFree())
				return getAnalysisParameters(legIndex).getTheoYield(ins);
			// Other options prefer the provider's implied yield and fall back to the theoretical
			// yield when it returns NaN.
			double impliedYield = impliedYieldProvider.apply(ins);
			if (Double.isNaN(impliedYield))
				impliedYield = getAnalysisParameters(legIndex).getTheoYield(ins);
			return impliedYield;
		}

		// Non-option legs use the plain yield from their analysis parameters.
		return getAnalysisParameters(legIndex).getYield();
	}

	public void setAnalysisParameters(AnalysisParameters[] parameters) {
		this.parameters = parameters;
	}

	/**
	 * Throws if parameters was never set or the index is out of range.
	 */
	public AnalysisParameters getAnalysisParameters(int index) {
		return parameters[index];
	}

	/**
	 * Reports an unset subgroup as PositionsSubgroup.UNDEFINED rather than null.
	 */
	public PositionsSubgroup getSubgroup() {
		return subgroup == null ? PositionsSubgroup.UNDEFINED : subgroup;
	}

	public void setSubgroup(PositionsSubgroup subgroup) {
		this.subgroup = subgroup;
	}

	public boolean isAnalysisModeEditable() {
		return analysisModeEditable;
	}

	public void setAnalysisModeEditable(boolean analysisModeEditable) {
		this.analysisModeEditable = analysisModeEditable;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

// toString
	@Override
	public String toString() {
		// Alerts print as their AlertData conversion, with thinkScript fields collapsed as in
		// convertAsAlert; orders use the base description.
		if (!isAlert())
			return super.toString();
		return convertAsAlert().toString();
	}

	/**
	 * Sets only the spinner bounds. Volatility and greeks use a fixed range of plus or minus
	 * 999.99; other formats use bounds of plus or minus one billion, clamped to zero by the
	 * helper's sign rules for the given offset.
	 */
	public void configurePriceMinMax(DoubleFormat format, FormattedPriceUpDownModel model, int offset) {
		OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
		OrderEditingHelper editing_helper = provider.getHelper(this);
		if (format == DoubleFormat.VOLATILITY)  {
			model.setMinimum(-999.99);
			model.setMaximum(999.99);
		} else if (format == DoubleFormat.GREEKS) {
			model.setMinimum(-999.99);
			model.setMaximum(999.99);
		} else {
			// The minimum is 0 only when the alert field disallows negative prices and the helper
			// reports the price at this offset as non-negative; otherwise it is -1000000000.
			model.setMinimum(!isNegativeAlertPriceAllowed() && editing_helper.isPriceNonNegative(offset) ? 0 : -1000000000);
			model.setMaximum(editing_helper.isPriceNonPositive(offset) ? 0 : 1000000000);
		}
	}

	/**
	 * Same as the four-argument form with no condition operator, so the trail branch is skipped.
	 */
	public void configurePriceExtentFor(DoubleFormat format, PriceUpDownModel price_model, int offset) {
		configurePriceExtentFor(format, null, price_model, offset);
	}

	/**
	 * Sets the step size and bounds of a price spinner. A trailing operator takes priority over
	 * the format, and in that branch only the step is set while the bounds are left as they were.
	 */
	public void configurePriceExtentFor(DoubleFormat format, ConditionOperator operator, PriceUpDownModel price_model, int offset) {
		OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
		OrderEditingHelper editing_helper = provider.getHelper(this);
		if (operator != null && operator.isTrail()) {
			if (operator.isTrail())
				setPriceModelExtent(price_model, this, editing_helper.getPriceIncrements(offset));
		} else if (format == DoubleFormat.VOLATILITY) {
			// Volatility steps by 0.001 and greeks by 0.01, both within plus or minus 999.99.
			price_model.setExtent(0.001);
			price_model.setMinimum(-999.99);
			price_model.setMaximum(999.99);
		} else if (format == DoubleFormat.GREEKS) {
			price_model.setExtent(0.01);
			price_model.setMinimum(-999.99);
			price_model.setMaximum(999.99);
		} else {
			// Percent values step by 0.0001. Other values step according to the price link at this
			// offset, in percent, tick or absolute mode.
			if (format == DoubleFormat.PERCENT) {
				price_model.setExtent(0.0001);
			} else {
				PriceLink priceLink = editing_helper.getPriceLink(offset);
				setPriceOffsetExtent(price_model, priceLink, editing_helper.getPriceIncrements(offset), this);
			}
			// Bounds follow the same rules as configurePriceMinMax.
			price_model.setMinimum(!isNegativeAlertPriceAllowed() && editing_helper.isPriceNonNegative(offset) ? 0 : -1000000000);
			price_model.setMaximum(editing_helper.isPriceNonPositive(offset) ? 0 : 1000000000);
		}
	}

	/**
	 * Passes no order, so the absolute case always steps by the instrument increments.
	 */
	public static void setPriceOffsetExtent(PriceUpDownModel price_model, PriceLink priceLink, PriceIncrements priceIncrements) {
		setPriceOffsetExtent(price_model, priceLink, priceIncrements, null);
	}

	/**
	 * A percent link steps by 0.01 in PERCENT mode and a tick link steps by 1 in TICK mode.
	 * Anything else, including a null link, steps in absolute price.
	 */
	public static void setPriceOffsetExtent(PriceUpDownModel price_model, PriceLink priceLink, PriceIncrements priceIncrements, OrderDataNode order) {
		if (priceLink != null && priceLink.isPercent()) {
			price_model.setExtent(0.01, PriceLink.OffsetMode.PERCENT);
		} else if (priceLink != null && priceLink.isTickOffset()) {
			price_model.setExtent(1, PriceLink.OffsetMode.TICK);
		} else {
			setPriceModelExtent(price_model, order, priceIncrements);
		}
	}

	private static void setPriceModelExtent(PriceUpDownModel price_model, OrderDataNode order, PriceIncrements priceIncrements) {
		// Increments are used for a missing order, a live order or any FOREX order. Only
		// historical non-FOREX orders step by a flat 0.01.
		if (order == null || !order.isHistorical() || order.getSpread() == Spread.FOREX) {
			price_model.setExtent(priceIncrements, PriceLink.OffsetMode.ABSOLUTE);
		} else {
			price_model.setExtent(0.01, PriceLink.OffsetMode.ABSOLUTE);
		}
	}

	/**
	 * Returns null when the base class can't build a similar order. Otherwise the copy also
	 * carries this node's price-fixed flag, times, silent flag, alert field and subgroup.
	 */
	@Override
	public OrderDataNode createNewSimilarOrder() {
		OrderData order_data = super.createNewSimilarOrder();
		if (order_data == null) {
			return null;
		}
		OrderDataNode node = new OrderDataNode(order_data);
		node.price_fixed = this.price_fixed;
		node.time = this.time;
		node.closeTime = this.closeTime;
		node.alert_silent = this.alert_silent;
		node.alert_field = this.alert_field;
		node.subgroup = this.subgroup;
		return node;
	}

	public void setAlertCurrentValue(double alertCurrentValue) {
		this.alertCurrentValue = alertCurrentValue;
	}

	public double getAlertCurrentValue() {
		return alertCurrentValue;
	}

	/**
	 * Stores the value in the slot for the current offset mode only. For example, in PERCENT mode
	 * setAlertOffset(0.05) sets offsetPercent, and a later switch to TICK makes getAlertOffset
	 * return offsetTick instead.
	 */
	public void setAlertOffset(double offsetValue) {
		if (offsetMode == PriceLink.OffsetMode.PERCENT) {
			offsetPercent = offsetValue;
		} else if (offsetMode == PriceLink.OffsetMode.TICK) {
			offsetTick = offsetValue;
		} else {
			offsetAbsolute = offsetValue;
		}
	}

	public double getAlertOffset() {
		if (offsetMode == PriceLink.OffsetMode.TICK) {
			return offsetTick;
		} else if (offsetMode == PriceLink.OffsetMode.PERCENT) {
			return offsetPercent;
		}
		return offsetAbsolute;
	}

	public DoubleFormat getAlertOffsetFormat() {
		return offsetMode.getDoubleFormat();
	}

	public void setAlertOffsetMode(PriceLink.OffsetMode offsetMode) {
		if (offsetMode == null) {
			throw new NullPointerException();
		}
		this.offsetMode = offsetMode;
	}

	public PriceLink.OffsetMode getAlertOffsetMode() {
		return offsetMode;
	}

	/**
	 * A fixed price is returned unchanged. Otherwise the offset is applied. For example, price 100
	 * in PERCENT mode with offset 0.05 gives 100 + 100 * 0.05 = 105, and in TICK mode with a 0.01
	 * increment and offset 3 it gives 100.03.
	 */
	public double getAlertPriceWithOffset() {
		if (isPriceFixed()) {
			return getPrice();
		}
		double delta;
		if (getAlertOffsetMode() == PriceLink.OffsetMode.PERCENT) {
			delta = getPrice() * getAlertOffset(); //percent
		} else if (getAlertOffsetMode() == PriceLink.OffsetMode.TICK) {
			// The tick size is looked up at the base price, and for portfolio alerts it is the
			// fixed 0.01 increment.
			delta = getPriceIncrements().getPriceIncrement(getPrice()) * getAlertOffset(); //ticks
		} else {
			delta = getAlertOffset(); // offset (absolute)
		}
		double newPrice = getPrice() + delta;
		AlertField alertField = getAlertField();
		// Rounds to the first leg's tick grid only for price-formatted fields that are not
		// thinkScript, portfolio or drawing alerts, and only when the order has legs.
		if(getLegsCount() > 0 && alertField.getFormatGroup() == DoubleFormatGroup.PRICE &&
		   alertField != AlertField.THINKSCRIPT && !alertField.isPortfolio() && !alertField.isDrawing()) {
			newPrice = getLeg(0).getInstrument().getPriceIncrements().roundPrice(newPrice);
		}
		return newPrice;
	}

	/**
	 * For the active link this returns the live quantity offset, and for a null link the plain
	 * quantity. For any other link it returns that link's stored slot, or 0 for links without a
	 * slot.
	 */
	public double getQuantityOffsetStoredValue(QuantityLink quantityLink) {
		if (quantityLink == this.quantityLink) {
			return getQuantityOffset();
		} else if (quantityLink == null) {
			return getQuantity();
		} else {
			switch (quantityLink) {
			case MAN: return quantityAbsolute;
			case POSITION_PERCENT: return quantityPercent;
			case AMOUNT: return quantityAmount;
			}
			return 0;
		}
	}

	/**
	 * Links other than the three with slots are ignored. A null link makes the enum switch throw
	 * NullPointerException.
	 */
	public void saveQuantityOffsetStoredValue(QuantityLink quantityLink, double quantityOffsetValue) {
		switch (quantityLink) {
			case MAN:
				quantityAbsolute = quantityOffsetValue;
				break;
			case POSITION_PERCENT:
				quantityPercent = quantityOffsetValue;
				break;
			case AMOUNT:
				quantityAmount = quantityOffsetValue;
				break;
		}
	}

	/**
	 * Records the value in the current link's slot before passing it on, so it can be restored
	 * after a link switch; this requires quantityLink to be non-null.
	 */
	@Override
	public void setQuantityOffset(double quantityOffsetValue) {
		saveQuantityOffsetStoredValue(quantityLink, quantityOffsetValue);
		super.setQuantityOffset(quantityOffsetValue);
	}

	public void setClosing(boolean closing) {
		isClosing = closing;
	}

	public OrderExternalState getExternalState() {
		return externalState;
	}

	/**
	 * Null when no external state has been set.
	 */
	public OrderStatus getExternalStatus() {
		return externalState != null ? externalState.getExternalStatus() : null;
	}

	public void setExternalState(OrderExternalState externalState) {
		this.externalState = externalState;
	}

	@Override
	public PriceIncrements getPriceIncrements() {
		// Each call builds a full AlertData to test whether the alert is a portfolio alert.
		if (isAlert() && convertAsAlert().isPortfolio()) {
			return PORTFOLIO_ALERT_PRICE_INCREMENT;
		} else {
			return super.getPriceIncrements();
		}
	}

	public int getWatchListId() {
		return watchListId;
	}

	public void setWatchListId(int watchListId) {
		this.watchListId = watchListId;
	}

	public WatchListEventType getWatchListEventType() {
		return watchListEventType;
	}

	public void setWatchListEventType(WatchListEventType watchListEventType) {
		this.watchListEventType = watchListEventType;
	}

}
