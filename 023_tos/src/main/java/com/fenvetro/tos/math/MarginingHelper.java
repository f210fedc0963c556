/*
 * Builds the margining parameters for one account and underlying, turns margining results into
 * lists of display entities, and decides whether intraday futures margining is in effect for an
 * account. getEffectiveMarginingParameters is the main path. It resets a per-thread factory to
 * defaults, layers on profile values, account-kind and approval-level limits, symbol flags and
 * per-symbol overrides, and then reads the result out of that same factory. The intraday methods
 * combine several checks: a net-liq threshold and a time window from the futures margin profile,
 * the US business-day schedule, and a comparison of each futures position's regular margin against
 * its current margin.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingAtom;
import com.fenvetro.margining.MarginingDissection;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.margining.kit.MarginableQuantitiesFactory;
import com.fenvetro.margining.kit.MarginingParametersFactory;
import com.fenvetro.margining.kit.MarginingParametersValues;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionApprovalLevel;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameter;
import com.fenvetro.tos.data.mrp.FuturesMarginProfilePriorityResolver;
import com.fenvetro.tos.data.mrp.MarginParameterMathModel;
import com.fenvetro.tos.data.mrp.MarginProfileOverride;
import com.fenvetro.tos.data.mrp.MarginProfileParameter;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.data.mrp.TosFuturesMarginProfileParameters;
import com.fenvetro.tos.data.mrp.TosMarginLimits;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.FuturesMargining;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.tda.margin.PresentationTDACompositeMarginingResult;
import com.fenvetro.tos.tda.margin.PresentationTDAMarginingResult;
import com.fenvetro.tos.tda.margin.TDACompositeMarginingResult;
import com.fenvetro.tos.tda.margin.TDAMarginingResult;
import com.fenvetro.tos.tda.margin.forex.TDAForexMarginingResult;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.BusinessSchedule;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MarginingHelper {

	// Currently hard code name here but there should be a way to check a volatility index ?
	public static final Set<String> VOLATILITY_INDEXES = new HashSet<>(Arrays.asList("VIX", "VXD", "VXN", "RVX", "VXO", "VXV", "VPD", "VPN", "VTY", "OVX", "VWX", "GVZ", "EVZ"));
	/**
	 * Applied to every option, and to an underlying whose stock initial percentage is 100% or more
	 * when no override multiplier is given.
	 */
	private static final double DTBP_REDUCTION_MULTIPLIER = 4;

	/**
	 * True only for a non-option whose initial and maintenance margins are both set (not NaN). For
	 * firms other than TDW, setupDefaultOverrides then uses these two values directly as the stock
	 * percentages.
	 */
	public static boolean isOverriden(Instrument instrument) {
		return !instrument.isOption() &&
				!Double.isNaN(instrument.getInitialMargin()) &&
				!Double.isNaN(instrument.getMaintenanceMargin());
	}

	public static boolean isCheapOrOTCStock(Instrument instrument) {
		// For example, an equity priced at 2.99 qualifies, while one at 3.00 qualifies only if it
		// is an OTC stock.
		return instrument.getType().isEquity() && (instrument.isOTCStock() || instrument.getPrice() < 3);
	}

	/**
	 * Returns at the first order whose underlying instrument is a future. Null orders and orders
	 * with no underlying are skipped.
	 */
	public static boolean containsFutureOrdersOrFutureOptionOrders(Collection<OrderData> orders) {
		for (OrderData order : orders) {
			if (order != null) {
				Instrument underlyingInstrument = order.getUnderlyingInstrument();
				if (underlyingInstrument != null && underlyingInstrument.isFuture()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Has no null checks, so every order, leg and leg instrument passed in must be non-null.
	 */
	public static boolean containsFutureOptionOrders(Collection<OrderData> orders) {
		for (OrderData order : orders) {
			for (int i = 0; i < order.getLegsCount(); i++) {
				if (order.getLeg(i).getInstrument().isFutureOption())
					return true;
			}
		}
		return false;
	}

	/**
	 * Each later step can overwrite an earlier one in the shared factory. For example, a
	 * COVERED_CALLS account ends with noNaked and denySpreads set, whatever the earlier steps
	 * chose. The returned value reflects every step, in this order.
	 */
	public static MarginingParameters getEffectiveMarginingParameters(AccountSummary account, @NotNull Instrument underlying, TosMarginingContext marginingContext) {
		// The profile is chosen by whether the underlying symbol is a forex symbol.
		MarginProfileParameters mpp = marginingContext.getMarginParameters(account, SymbolUtil.isForexSymbol(underlying.getUnderlyingSymbol()));
		MarginingParametersFactory parametersFactory = PARAMETERS_FACTORY.get();
		// Must run first because it reassigns DEFAULT, which wipes whatever an earlier call on
		// this thread left in the reused factory.
		setupDefaultParameters(account, underlying, parametersFactory);

		// Set parameters from TOSCommon here - canadian firm ...
		parametersFactory.setCanadian(account.getClearingFirm().isCanadian());
		// allow options subsystem tweak margining parameters
		mpp.setToscommonMarginingParameters(parametersFactory);

		// Adjustments
		double nakedOptionsNetLiqReq = mpp.getValue(MarginProfileParameter.NAKED_OPTIONS_NETLIQ_REQ);
		// Example: with a requirement of 2000 and a netLiq(0) of 1500, a margin account is
		// margined as cash-only. A forex underlying is never cash-only.
		if (isCashOnly(account, underlying, nakedOptionsNetLiqReq))
			parametersFactory.assign(MarginingParametersValues.CASH_ONLY);
		if (account.getKind() == AccountKind.CASH) //switching spread margining off for all cash accounts
			parametersFactory.setDenySpreads(true);
		// The && binds before the ||. So this reads as (MARGIN with SPREADS level) or netLiq(1)
		// below the naked requirement; a requirement of 5000 with netLiq(1) of 4000 sets noNaked
		// at any level.
		if (account.getKind() == AccountKind.MARGIN && account.getOptionLevel() == OptionApprovalLevel.SPREADS || noNakedShortOptionAccount(account, nakedOptionsNetLiqReq))
			parametersFactory.setNoNaked(true);
		// These two levels get both restrictions.
		if (account.getOptionLevel() == OptionApprovalLevel.COVERED_CALLS || account.getOptionLevel() == OptionApprovalLevel.LONG) {
			parametersFactory.setNoNaked(true);
			parametersFactory.setDenySpreads(true);
		}
		if (account.getOptionLevel() == OptionApprovalLevel.SPREADS)
		{
			parametersFactory.setNoNaked(true);
		}

		// The global flag turns denyUnbalanced on for every account.
		if (marginingContext.getGlobalParameters().isFINRAUnbalancedRestrictionsAllowed())
			parametersFactory.setDenyUnbalanced(true);

		// Needs an exact symbol match against the set.
		if (VOLATILITY_INDEXES.contains(underlying.getSymbol()))
			parametersFactory.setVIX(true);

		// Only a forex symbol that begins with the account's forex currency code gets simple forex
		// margin.
		if (underlying.isForex() && underlying.getSymbol().startsWith(account.getForexCurrency().getCurrencyCode())) {
			parametersFactory.setForexSimpleMargin(true);
		}
		if (underlying.getType() == InstrumentType.FUND || underlying.isCrypto()) {
			parametersFactory.setFundMargin(true);
		}
		// After adjustments
		setupDefaultOverrides(parametersFactory, account, underlying);
		// subsystem override
		MarginProfileOverride mpo = marginingContext.getMarginOverride(account, underlying.getUnderlyingSymbol());
		// Null means no override for this symbol. Otherwise it is applied after the defaults and
		// adjustments, so its values take precedence over them.
		if (mpo != null)
			mpo.setToscommonMarginingParameters(parametersFactory, underlying);
		// Runs after the override, so a still-unset option percentage A falls back to the final
		// stock initial percentage, including any override.
		setupExclusions(account, parametersFactory);

		// The factory itself is passed as the parameters, so the unmarginable check sees the stock
		// percentage left after every step above.
		parametersFactory.setUnderlyingDTBPEffectMultiplier(getUnderlyingDTBPEffectMultiplier(parametersFactory, mpo));
		parametersFactory.setOptionDTBPEffectMultiplier(getOptionDTBPEffectMultiplier());

		return parametersFactory.value();
	}

	/**
	 * Priority order: an override multiplier that is not NaN, then 4 for unmarginable stock, then
	 * 1. For example, a stock initial percentage of 1.0 with no override multiplier gives 4.
	 */
	public static double getUnderlyingDTBPEffectMultiplier(MarginingParameters parameters, MarginProfileOverride mpo) {
		if (mpo != null && !Double.isNaN(mpo.getDTBPMultiplier())) {
			return mpo.getDTBPMultiplier();
		}
		if (isUnmarginableStock(parameters)) {
			return DTBP_REDUCTION_MULTIPLIER;
		}
		return 1;
	}

	public static double getOptionDTBPEffectMultiplier() {
		return DTBP_REDUCTION_MULTIPLIER;
	}

	/**
	 * Uses netLiq(1), whereas isCashOnly compares netLiq(0). A NaN requirement never restricts.
	 */
	private static boolean noNakedShortOptionAccount(AccountSummary summary, double nakedOptionsNetLiqReq) {
		return !Double.isNaN(nakedOptionsNetLiqReq) &&
				summary.getNetLiq(1) < nakedOptionsNetLiqReq;
	}

	/**
	 * Only the TDW firm gets price-tiered stock, loan and option values here. A null underlying
	 * leaves just the DEFAULT values.
	 */
	private static void setupDefaultParameters(AccountSummary summary, Instrument underlying, MarginingParametersFactory parametersFactory) {
		parametersFactory.assign(MarginingParametersValues.DEFAULT);
		if (underlying == null)
			return;
		if (summary.getClearingFirm() == ClearingFirm.TDW) {
			double marginPercentage = getDefaultTdwStockMargin(underlying);
			parametersFactory.setStockInitialPercentage(marginPercentage);
			parametersFactory.setStockMaintenancePercentage(marginPercentage);
			parametersFactory.setMaxLongLoan(getDefaultTdwLongMaxLoan(underlying));
			parametersFactory.setMaxShortLoan(getDefaultTdwShortMaxLoan(underlying));
			// NaN marks option percentage A as unset, so that setupExclusions later copies the
			// final stock initial percentage into it.
			parametersFactory.setOptionPercentageA(Double.NaN);
			parametersFactory.setOptionPercentageB(getDefaultTdwOptionPercentageB(underlying));
		}
	}

	private static double getDefaultTdwOptionPercentageB(Instrument underlying) {
		// 0.10 for an INDEX underlying and 0.05 for everything else.
		return underlying.getType() == InstrumentType.INDEX ? 0.10 : 0.05;
	}

	/**
	 * TDW is skipped because setupDefaultParameters already set its tiered values.
	 */
	private static void setupDefaultOverrides(MarginingParametersFactory parametersFactory, AccountSummary summary, Instrument underlying) {
		if (summary.getClearingFirm() == ClearingFirm.TDW) {
			// Nothing to do here
		} else { // All other firms
			// The instrument's own margins are applied after the cheap/OTC rule, so they win. A
			// cheap stock with an initial margin of 0.75 ends at 0.75, not 1.
			if (isCheapOrOTCStock(underlying)) {
				parametersFactory.setStockInitialPercentage(MARGIN_100_PERCENT);
				parametersFactory.setStockMaintenancePercentage(MARGIN_100_PERCENT);
			}
			if (isOverriden(underlying)) {
				parametersFactory.setStockInitialPercentage(underlying.getInitialMargin());
				parametersFactory.setStockMaintenancePercentage(underlying.getMaintenanceMargin());
			}
		}
	}

	/**
	 * Tiers: cheap or OTC gives 1.0; under 5 or not option-eligible gives 0.5; otherwise 0.3. For
	 * example, price 4 gives 0.5, and an option-eligible stock at 20 gives 0.3.
	 */
	private static double getDefaultTdwStockMargin(Instrument underlying) {
		if (isCheapOrOTCStock(underlying))
			return MARGIN_100_PERCENT;
		if (underlying.getPrice() < FIVE_DOLLAR || !underlying.isOptionEligible())
			return MARGIN_50_PERCENT;
		return MARGIN_30_PERCENT;
	}

	/**
	 * The loan caps look only at price and option eligibility, not OTC status. An OTC stock at 10
	 * can get a 100% stock margin yet still a 1,500,000 cap. Under 3 there is no cap (infinity).
	 */
	private static double getDefaultTdwLongMaxLoan(Instrument underlying) {
		if (underlying.getPrice() < THREE_DOLLAR)
			return Double.POSITIVE_INFINITY;
		if (underlying.getPrice() < FIVE_DOLLAR || !underlying.isOptionEligible())
			return 750_000;
		return 1_500_000;
	}

	/**
	 * Mirrors the long tiers with lower caps: no cap under 3, then 500,000, then 1,000,000.
	 */
	private static double getDefaultTdwShortMaxLoan(Instrument underlying) {
		if (underlying.getPrice() < THREE_DOLLAR)
			return Double.POSITIVE_INFINITY;
		if (underlying.getPrice() < FIVE_DOLLAR || !underlying.isOptionEligible())
			return 500_000;
		return 1_000_000;
	}

	/**
	 * Only TDW accounts fill in option percentage A, and only while it is still NaN.
	 */
	private static void setupExclusions(AccountSummary summary, MarginingParametersFactory parametersFactory) {
		if (summary.getClearingFirm() == ClearingFirm.TDW) {
			if (Double.isNaN(parametersFactory.getOptionPercentageA()))
				parametersFactory.setOptionPercentageA(parametersFactory.getStockInitialPercentage());
		}
	}

	/**
	 * Reads as: cash-based kind, or (requirement set and margin kind and netLiq(0) below the
	 * requirement). A null underlying skips the forex exemption.
	 */
	private static boolean isCashOnly(AccountSummary summary, Instrument underlying, double nakedOptionsNetLiqReq) {
		if (underlying != null && underlying.isForex()) {
			return false;
		}
		return summary.getKind().isCashBased() || !Double.isNaN(nakedOptionsNetLiqReq) &&
					summary.getKind().isMargin() && summary.getNetLiq(0) < nakedOptionsNetLiqReq;
	}

	private static boolean isUnmarginableStock(MarginingParameters parameters) {
		// A percentage of 1 or more means 100% of the value is required, i.e. no loan.
		return parameters.getStockInitialPercentage() >= MARGIN_100_PERCENT;
	}

	private static final double FIVE_DOLLAR = 5;
	private static final double THREE_DOLLAR = 3;

	private static final double MARGIN_50_PERCENT = 0.5;
	private static final double MARGIN_30_PERCENT = 0.3;
	private static final double MARGIN_100_PERCENT = 1;

	/**
	 * Each thread keeps one reusable factory, so concurrent callers never share its mutable state.
	 * Callers must read the value before this thread's next call resets it.
	 */
	private static final ThreadLocal<MarginingParametersFactory> PARAMETERS_FACTORY = new ThreadLocal<MarginingParametersFactory>() {
		@Override
		protected MarginingParametersFactory initialValue() {
			return new MarginingParametersFactory();
		}
	};

	/**
	 * Holds only static methods, so it cannot be instantiated.
	 */
	private MarginingHelper() {}

	/**
	 * @param position to start with
	 * @param timingContext timing context
	 * @param coercedStrikeCalculator for PositionMargining
	 */
	public static List<AbstractMarginEntity> computeMarginGroupingList(Position position, TimingContext timingContext, CoercedStrikeCalculator coercedStrikeCalculator) {
		// The projected margining is passed both as the pricing and as the composite.
		PositionMargining position_margining = position.getProjectedMargining();
		MarginingResult margining_result = position_margining.getResult();
		return computeMarginGroupingList(margining_result, position_margining, position_margining, timingContext,
				coercedStrikeCalculator);
	}

	/**
	 * Dispatches on the concrete result type, checked in this order. Forex results become a single
	 * entity, and the TDA result types are unwrapped to a presentation result. Anything else is
	 * grouped as a dissection, and a result that is not a dissection falls back to
	 * MarginingDissection.ZERO.
	 */
	public static List<AbstractMarginEntity> computeMarginGroupingList(MarginingResult margining_result, MarginablePricing pricing,
			PositionMargining composite, TimingContext timingContext, CoercedStrikeCalculator coercedStrikeCalculator) {
		if (margining_result instanceof ForexMarginingResult) {
			return Collections.singletonList(new ForexMarginEntity((ForexMarginingResult) margining_result, pricing, composite, coercedStrikeCalculator));
		} else if (margining_result instanceof TDAForexMarginingResult) {
			return Collections.singletonList(new ForexMarginEntity((TDAForexMarginingResult) margining_result, pricing, composite, coercedStrikeCalculator));
		}else if (margining_result instanceof TDAMarginingResult) {
			return createTDAMarginingGroupingList(new PresentationTDAMarginingResult((TDAMarginingResult)margining_result, coercedStrikeCalculator));
		} else if (margining_result instanceof TDACompositeMarginingResult) {
			return createTDAMarginingGroupingList(new PresentationTDAMarginingResult(((TDACompositeMarginingResult)margining_result).getMarginingResult(), coercedStrikeCalculator));
		} else if (margining_result instanceof PresentationTDAMarginingResult) {
			return createTDAMarginingGroupingList((PresentationTDAMarginingResult)margining_result);
		} else if (margining_result instanceof PresentationTDACompositeMarginingResult) {
			return createTDAMarginingGroupingList(((PresentationTDACompositeMarginingResult)margining_result).getMarginingResult());
		}
		return groupDissection(margining_result instanceof MarginingDissection ?
				(MarginingDissection)margining_result : (MarginingDissection)MarginingDissection.ZERO, pricing, composite, coercedStrikeCalculator);
	}

	private static List<AbstractMarginEntity> groupDissection(MarginingDissection dissection, MarginablePricing pricing, PositionMargining composite,
			CoercedStrikeCalculator coercedStrikeCalculator) {
		List<AbstractMarginEntity> result = new ArrayList<AbstractMarginEntity>();
		List<MarginGroupingLeg> legs = new ArrayList<MarginGroupingLeg>();
		final MarginableQuantitiesFactory quantities = new MarginableQuantitiesFactory();
		// Records each leg the atom reports, with the coerced component quantity negated. It reads
		// the shared quantities that were filled for the current atom just before.
		MarginingAtom.LegsVisitor legs_add = new MarginingAtom.LegsVisitor() {
			@Override
			public void visitLeg(int component_index) {
				legs.add(new MarginGroupingLeg(composite.getMarginableInstrument(component_index), -quantities.getCoercedComponentQuantity(component_index)));
			}
		};
		int n = dissection.size();
		for (int i = 0; i < n; i++) {
			double qty = dissection.getQuantity(i);
			MarginingAtom atom = dissection.getAtom(i);

			// Both the leg list and the quantities are reused across atoms. Clearing them here
			// keeps the previous atom's legs and amounts out of this entity.
			legs.clear();
			quantities.initZero(composite.getComponentCount());
			atom.accumulateQuantities(quantities, qty, dissection.getLoanAvailable(i), composite.getParameters(), pricing, composite, coercedStrikeCalculator);
			// Must follow accumulateQuantities so that the visitor reads this atom's coerced
			// quantities.
			atom.acceptLegs(legs_add);
			// The legs are copied into an array because the list is cleared for the next atom.
			result.add(new MarginGroupingEntity(qty, dissection.getLoanAvailable(i), dissection.getParameters(), atom, pricing, composite,
					legs.toArray(new MarginGroupingLeg[legs.size()]), coercedStrikeCalculator));
		}
		return result;
	}

	/**
	 * Strategies come first, then orders. The initial capacity counts only strategies, and the
	 * list grows for the orders.
	 */
	public static List<AbstractMarginEntity> createTDAMarginingGroupingList(PresentationTDAMarginingResult marginingResult) {
		List<AbstractMarginEntity> result = new ArrayList<AbstractMarginEntity>(marginingResult.getStrategies().size());
		for (PresentationStrategy strategy : marginingResult.getStrategies()) {
			result.add(new TDAMLStrategyGroupingEntity(strategy));
		}
		for (PresentationOrder order : marginingResult.getOrders()) {
			result.add(new TDAMLOrderGroupingEntity(order));
		}
		return result;
	}

	/**Method returns base currency for MarginableComposite; USD if MarginableComposite is empty**/
	public static Currency getCurrency(MarginableComposite composite) {
		// An empty composite falls back to Instrument.USD. A component that is not an Instrument
		// yields Currency.USD.
		MarginableInstrument inst = composite.getComponentCount() > 0 ? composite.getMarginableInstrument(0) : Instrument.USD;
		return inst instanceof Instrument ? ((Instrument)inst).getCurrency() : Currency.USD;
	}

	//----------------------------------------------------------------------- Intra-day margining methods

	public static boolean isIntradayFuturesMarginingAllowed(AccountSummary summary, TosFuturesMarginProfileParameters fmpp,
															TosMarginLimits marginLimits, boolean tdaml) {
		// Any future options in the account rule out intraday margining, even when the net-liq
		// test passes.
		boolean allowed = isIntradayMarginingCanBeAllowed(summary, fmpp, marginLimits, tdaml);
		return !summary.hasFutureOptions() && allowed;
	}

	public static boolean isIntradayMarginingCanBeAllowed(AccountSummary summary,
			TosFuturesMarginProfileParameters fmpp, TosMarginLimits marginLimits, boolean tdaml) {
		// The tdaml flag selects an alternate net-liq parameter, which is adjusted by the margin
		// limits. The account must also be in INTRADAY futures margining mode with netLiq(0) at or
		// above the threshold (equal passes).
		FuturesMarginProfileParameter parameter = tdaml ? FuturesMarginProfileParameter.FUTURES_INTRADAY_NETLIQ_REQ_TDAML : FuturesMarginProfileParameter.FUTURES_INTRADAY_NETLIQ_REQ;
		double netLiqReq = MarginParameterMathModel.adjustValue(fmpp.getValue(parameter), parameter, marginLimits);
		boolean isIntradayMargining = summary.getFuturesMargining() == FuturesMargining.INTRADAY;
		return isIntradayMargining && summary.getNetLiq(0) >= netLiqReq;
	}

	// The interval may wrap past midnight when start is after end
	public static boolean isIntradayTradingTime(long startTime, long endTime) {
		// Both bounds are inclusive. For example, with start 22:00 and end 02:00 the window wraps,
		// so 23:00 is inside and 03:00 is outside.
		long tradingMillis = TradingTime.getMillis();
		if (startTime > endTime) {
			return tradingMillis <= endTime || tradingMillis >= startTime;
		}
		return startTime <= tradingMillis && endTime >= tradingMillis;
	}

	public static boolean isIntradayTradingDay() {
		// Uses the US schedule and the server's current day; both full and short business days
		// count.
		BusinessSchedule schedule = BusinessSchedule.getInstance("US");
		Timing.Day today = TimeDef.SERVER.today();
		BusinessSchedule.OperatingMode operatingMode =
				schedule.getOperatingMode(today.year_month_day_number, today.dayOfWeekNumber());
		return operatingMode.isBusiness() || operatingMode.isShortBusiness();
	}

	public static boolean isIntradayFuturesMarginingApplied(Account account, TosMarginingContext marginingContext,
			CoercedStrikeCalculator coercedStrikeCalculator) {
		// A null account or context gives false.
		if (account != null && marginingContext != null) {
			TosMarginLimits marginLimits = marginingContext.getMarginLimits();
			Collection<Position> positions = account.getTosPositions();
			boolean tdaml = isFuturesMarginingTdaml(account.getIdentity());
			boolean hasFuturesPositions = false;
			FuturesMarginProfilePriorityResolver resolver = null;
			// The resolver is built lazily, once, at the first futures position. The method
			// returns true at the first futures position that passes the account-level checks with
			// its own symbol's parameters and whose margin actually changes.
			for (Position position : positions) {
				if (position.getUnderlying().getInstrument().isFuture()) {
					hasFuturesPositions = true;
					if (resolver == null) {
						resolver = createFuturesMarginProfilePriorityResolver(account, marginingContext);
					}
					String symbol = position.getUnderlyingSymbol();
					TosFuturesMarginProfileParameters fmpp = resolver.calculateAllParameters(symbol);
					if (isIntradayFuturesMarginingApplied(account.getSummary(), fmpp, marginLimits, tdaml) &&
							isIntradayFuturesMarginingApplied(position, coercedStrikeCalculator)) {
						return true;
					}
				}
			}
			// With no futures positions, only the account-level checks are made, using merged
			// parameters. If futures positions exist but none qualifies, the result is false.
			if (!hasFuturesPositions) {
				TosFuturesMarginProfileParameters fmpp = getFuturesMarginProfileParameters(account, marginingContext);
				return isIntradayFuturesMarginingApplied(account.getSummary(), fmpp, marginLimits, tdaml);
			}
		}
		return false;
	}

	public static boolean isIntradayFuturesMarginingApplied(Position position, CoercedStrikeCalculator coercedStrikeCalculator) {
		return isIntradayFuturesMarginingApplied(position.getProjectedMargining(), coercedStrikeCalculator);
	}

	public static boolean isIntradayFuturesMarginingApplied(PositionMargining pm, CoercedStrikeCalculator coercedStrikeCalculator) {
		// Intraday margining counts as applied only when the regular and current margins differ
		// under TosMath.equals rather than exact equality.
		double regularMargin = pm.getRegularMargin(coercedStrikeCalculator);
		double intradayMargin = pm.getMargin(coercedStrikeCalculator);
		return !TosMath.equals(regularMargin, intradayMargin);
	}

	public static boolean isIntradayFuturesMarginingApplied(AccountSummary account, TosFuturesMarginProfileParameters fmpp,
			TosMarginLimits marginLimits, boolean tdaml) {
		FuturesMarginProfileParameter startParameter = tdaml ? FuturesMarginProfileParameter.FUTURES_INTRADAY_START_TIME_TDAML : FuturesMarginProfileParameter.FUTURES_INTRADAY_START_TIME;
		FuturesMarginProfileParameter endParameter = tdaml ? FuturesMarginProfileParameter.FUTURES_INTRADAY_END_TIME_TDAML : FuturesMarginProfileParameter.FUTURES_INTRADAY_END_TIME;
		// The profile times are offsets from the start of today. If a profile has no value, the
		// parameter's own default supplies it.
		long dayStart = TradingTime.today().day_start;
		long startTime = dayStart + getTime(fmpp, startParameter);
		long endTime = dayStart + getTime(fmpp, endParameter);
		return isIntradayFuturesMarginingAllowed(account, fmpp, marginLimits, tdaml) && isIntradayTradingDay() &&
				isIntradayTradingTime(startTime, endTime);
	}

	private static long getTime(TosFuturesMarginProfileParameters fmpp, FuturesMarginProfileParameter parameter) {
		Date time = fmpp.getTimeValue(parameter);
		// The millisecond value of the Date is used directly as an offset from the day start.
		return time != null ? time.getTime() : parameter.getDefaultValue().getTimeInMillis();
	}

	public static FuturesMarginProfilePriorityResolver createFuturesMarginProfilePriorityResolver(Account account, TosMarginingContext ctx) {
		// A null account gets a resolver with the empty profile in all three positions.
		if (account == null) {
			FuturesMarginProfile emptyProfile = FuturesMarginProfile.EMPTY_PROFILE;
			return new FuturesMarginProfilePriorityResolver(emptyProfile, emptyProfile, emptyProfile);
		}
		return createFuturesMarginProfilePriorityResolver(account.getSummary(), ctx);
	}

	public static FuturesMarginProfilePriorityResolver createFuturesMarginProfilePriorityResolver(AccountSummary account, TosMarginingContext ctx) {
		// The profiles are passed in the order default (per clearing firm), account, global.
		FuturesMarginProfile defaultProfile = ctx.getDefaultFuturesMarginProfile(account.getClearingFirm());
		FuturesMarginProfile accountProfile = account.getFuturesMarginProfile();
		FuturesMarginProfile globalProfile = ctx.getGlobalFuturesMarginProfile();
		return new FuturesMarginProfilePriorityResolver(defaultProfile, accountProfile, globalProfile);
	}

	public static TosFuturesMarginProfileParameters getFuturesMarginProfileParameters(Account account, TosMarginingContext ctx) {
		if (account != null && ctx != null) {
			FuturesMarginProfile defaultProfile = ctx.getDefaultFuturesMarginProfile(account.getClearingFirm());
			FuturesMarginProfile accountProfile = account.getFuturesMarginProfile();
			FuturesMarginProfile globalProfile = ctx.getGlobalFuturesMarginProfile();
			// Merges the same three profiles for the whole account rather than resolving them per
			// symbol.
			return FuturesMarginProfilePriorityResolver.mergeParameters(defaultProfile, accountProfile, globalProfile);
		}
		return TosFuturesMarginProfileParameters.EMPTY_PARAMETERS;
	}

	/**
	 * Calculates the futures-margining based forward price.
	 *
	 * @param interestRate interest rate
	 * @param dividendYield dividend yield
	 * @param underlyingPrice underlying price
	 * @param daysToExpiration days to expiration
	 * @return The forward price.
	 */
	public static double calculateForwardPrice(double interestRate, double dividendYield, double underlyingPrice, double daysToExpiration) {
		// Uses continuous compounding over a 365.2422-day year. For example, price 100, rate 0.05,
		// yield 0 and 365.2422 days give 100 × e^0.05 ≈ 105.13.
		return underlyingPrice * Math.exp((interestRate - dividendYield) * daysToExpiration / 365.2422);
	}

	public static boolean isForexMarginingTdaml(AccountIdentity identity) {
		return identity.getForexMarginingMethod().isTDAML();
	}

	public static boolean isFuturesMarginingTdaml(AccountIdentity identity) {
		return identity.getFuturesMarginingMethod().isTDAML();
	}

	public static boolean isFuturesMarginingFullTdaml(AccountSummary accountSummary) {
		return isFuturesMarginingTdaml(accountSummary.getIdentity()) && accountSummary.isTdamlFullFuturesMargining();
	}

	public static boolean accountKindSuitableForPnrRiskiness(AccountKind accountKind, PlatformDcType platformDcType) {
		// RB_MARGIN qualifies on any platform, while DAY_TRADE and MARGIN qualify only when the
		// platform is SCHW.
		return AccountKind.RB_MARGIN == accountKind || ((AccountKind.DAY_TRADE == accountKind || AccountKind.MARGIN == accountKind) && PlatformDcType.SCHW == platformDcType);
	}
}
