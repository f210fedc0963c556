/*
 * Computes the margin of one underlying's group, made of a position plus its working orders and
 * trades, and then serves as the pricing and mapping source that the margining results call back
 * into. The static factory filters the context's orders and trades and builds the object. The
 * constructor derives the instrument mapping, a position merged with trades, effective parameters
 * and a projected quantity calculator. One calculate method then picks an engine by underlying
 * type and account margining method, storing a main result and a day-trade result. Getters pass
 * this object and the mapping to those results. EPR and PNR metrics are cached in a holder and
 * refreshed only on request.
 */
package com.fenvetro.tos.math;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.Margining;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.margining.impl.span.SpanMarginingResult;
import com.fenvetro.margining.kit.MarginableMappingFactory;
import com.fenvetro.margining.kit.MarginablePositionFactory;
import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.TDAResultFactory;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameter;
import com.fenvetro.tos.data.mrp.FuturesMarginProfilePriorityResolver;
import com.fenvetro.tos.data.mrp.TosFuturesMarginProfileParameters;
import com.fenvetro.tos.data.mrp.TosMarginLimits;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.netliq.EprPoint;
import com.fenvetro.tos.math.netliq.NetLiqAtEprsContainer;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.tda.margin.PresentationResult;
import com.fenvetro.tos.tda.margin.PresentationTDACompositeMarginingResult;
import com.fenvetro.tos.tda.margin.PresentationTDAMarginingResult;
import com.fenvetro.tos.tda.margin.PresentationTDAPMMarginingResult;
import com.fenvetro.tos.tda.margin.TDAMLMarginingResult;
import com.fenvetro.tos.tda.margin.TDAMarginHelper;
import com.fenvetro.tos.tda.margin.mapping.MLPositionMapper;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.tos.tda.margin.span.HybridTDAMLSpanMarginingResult;
import com.fenvetro.tos.tda.margin.span.TDAMLSpanMarginingResult;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the mapping and pricing interfaces so that each stored result can read components and
 * prices through this object; its components are those of the mapping it wraps.
 */
public class PositionMargining
	implements MarginableMapping, ExtendedMarginablePricing, MulticurrencyEntity
{
	private static final Logging log = Logging.getLogging(PositionMargining.class);

	/**
	 * Sole component of the mapping used by the constant instances, so component 0 and index
	 * lookups exist even though no real position is behind them.
	 */
	private static final Instrument EMPTY_INSTRUMENT = Instrument.createRootInstrument(InstrumentType.STOCK, 0, "<EMPTY>", "");

	/**
	 * NaN and presentationNaN are separate instances with identical contents, so only a reference
	 * comparison tells them apart. ZERO projects quantity 0 and carries zero results.
	 */
	public static final PositionMargining NaN = new PositionMargining(Double.NaN, MarginingResult.NaN);
	public static final PositionMargining presentationNaN = new PositionMargining(Double.NaN, MarginingResult.NaN);
	public static final PositionMargining ZERO = new PositionMargining(0, MarginingResult.ZERO);

	/**
	 * Every instrument from the position, orders and trades. It is passed as the mapping to every
	 * result call below.
	 */
	private final MarginableMapping composite;
	/**
	 * Set only by the context constructor; the other two constructors leave it null.
	 */
	private MarginablePosition positionWithTrades;
	private final PositionMarginContext pmc;
	private final ProjectedQuantityCalculator projectedQuantityCalculator;

	/**
	 * Assigned by exactly one calculate method, or by the constructors that take ready results.
	 */
	protected MarginingResult result;
	protected MarginingResult dayTradeResult;
	/**
	 * Null unless built by the context constructor; only the default and forex paths read it.
	 */
	private MarginingParameters parameters;

	/**
	 * Used by subclasses that already hold results. Position-with-trades and parameters stay null,
	 * and projected quantities are fixed at zero.
	 */
	protected PositionMargining(AccountMarginContext accountMarginContext, MarginableMapping composite,
			MarginingResult result, MarginingResult dayTradeResult)
	{
		this.pmc = new PositionMarginContext(accountMarginContext);
		this.composite = composite;
		this.result = result;
		this.dayTradeResult = dayTradeResult;
		this.projectedQuantityCalculator = new ProjectedQuantityCalculator(0.0);
	}

	/**
	 * Builds a stand-alone context whose account summary only sets a clearing firm and whose
	 * pricing is the default. Both result fields share one object, so the day-trade figures equal
	 * the main ones.
	 */
	private PositionMargining(double qty, MarginingResult result)
	{
		this.pmc = new PositionMarginContext(new AccountMarginContext(
			null,
			null,
			new AccountSummary.Builder(new AccountIdentity.Builder().setClearingFirm(ClearingFirm.PENSON).build()).build()
		).setPricing(InstrumentPricing.DEFAULT));
		this.result = result;
		this.dayTradeResult = result;
		MarginableMappingFactory mappingFactory = new MarginableMappingFactory();
		mappingFactory.add(EMPTY_INSTRUMENT);
		this.composite = mappingFactory;
		this.projectedQuantityCalculator = new ProjectedQuantityCalculator(qty);
	}

	/**
	 * @param previous - TDAML result on previous pricing
	 * @return Margining results
	 */
	public static PositionMargining createPositionMargining(PositionMarginContext pmc, @Nullable PositionMargining previous)
	{
		// Filter orders and trades to keep only the working ones for this underlying
		List<OrderData> filteredOrders = filterOrders(pmc.getUnderlyingSymbol(), pmc.getOrders(), false);
		List<OrderData> filteredTrades = filterOrders(pmc.getUnderlyingSymbol(), pmc.getTrades(), true);
		// The filtered lists replace the originals in the context before the constructor runs. The
		// mapping, the position with trades and the projected quantities therefore see only
		// working orders for this symbol.
		pmc.setOrders(filteredOrders);
		pmc.setTrades(filteredTrades);

		PositionMargining result = new PositionMargining(pmc);
		CoercedStrikeCalculator coercedStrikeCalculator = pmc.getAccountMarginContext().getCoercedStrikeCalculator();

		boolean forcePnrCalculation = pmc.isForcePnrCalculation();
		// Futures always go to SPAN, whatever the margining method. Forex uses TDAML only when
		// both the identity check and the account check pass. All other underlyings are routed by
		// the account margining method.
		if (pmc.getUnderlying().isFuture()) {
			result.calculateSpan(coercedStrikeCalculator);
		} else {
			AccountSummary accountSummary = pmc.getAccountSummary();
			if (pmc.getUnderlying().isForex()) {
				if (MarginingHelper.isForexMarginingTdaml(accountSummary.getIdentity()) && MLTradingType.FOREX.isValidAccount(pmc.getAccountSummary())) {
					result.calculateForexTDAML(forcePnrCalculation);
				} else {
					result.calculateForex(coercedStrikeCalculator);
				}
			} else {
				if (accountSummary.getMarginingMethod() == MarginingMethod.DEFAULT || accountSummary.getMarginingMethod() == MarginingMethod.NONE) {
					if (isRiskBased(pmc))
						result.calculateRiskBased(coercedStrikeCalculator);
					else
						result.calculateDefault(coercedStrikeCalculator);
				} else if (accountSummary.getMarginingMethod() == MarginingMethod.TDAML) {
					result.calculateTDAML(previous, coercedStrikeCalculator, forcePnrCalculation);
				} else {
					// Any margining method other than DEFAULT, NONE or TDAML yields null instead
					// of a result, so callers must handle null.
					return null;
				}
			}
		}

		return result;
	}

	/**
	 * The order matters: the mapping must exist before the position with trades, which compares
	 * component counts with it, and before the quantity calculator, which uses both.
	 */
	private PositionMargining(PositionMarginContext pmc) {
		this.pmc = pmc;
		this.composite = createMapping(pmc);
		this.positionWithTrades = createPositionWithTrades(pmc, composite);
		this.parameters = MarginingHelper.getEffectiveMarginingParameters(pmc.getAccountSummary(), pmc.getUnderlying(), pmc.getMarginingContext());
		this.projectedQuantityCalculator = new ProjectedQuantityCalculator(composite, positionWithTrades, pmc.getOrders());
	}

	/**
	 * Starts from the position's own instruments, then adds the instruments of orders, then those
	 * of trades.
	 */
	static MarginableMappingFactory createMapping(PositionMarginContext pmc)
	{
		MarginableMappingFactory mapping = new MarginableMappingFactory(pmc.getPosition());
		addOrdersToMapping(pmc.getPosition(), pmc.getOrders(), mapping);
		addOrdersToMapping(pmc.getPosition(), pmc.getTrades(), mapping);
		return mapping;
	}

	private static void addOrdersToMapping(IPosition position, List<OrderData> orders,
				MarginableMappingFactory mapping)
	{
		// for futures spreads only the leg of this position's underlying is added
			for (OrderData order : orders) {
				// Only the first leg whose symbol equals the position's underlying is added. The
				// break prevents a second matching leg from being added. Non-futures orders
				// contribute all their instruments.
				if (order.getSpread().isFutures()) {
					for (OrderLeg leg : order.getLegs()) {
						if (position.getUnderlyingSymbol().equals(leg.getInstrument().getSymbol())) {
							mapping.add(leg.getInstrument());
							break;
						}
					}
				} else {
					mapping.addAll(order);
				}
			}
	}

	/**
	 * All three must hold: portfolio margining on the account, an RBM underlying type, and an
	 * underlying the helper does not class as cheap or OTC.
	 */
	private static boolean isRiskBased(PositionMarginContext pmc) {
		return pmc.getAccountSummary().isPortfolioMargining() && pmc.getUnderlying().getType().isRBMUnderlying()
			&& !MarginingHelper.isCheapOrOTCStock(pmc.getUnderlying());
	}

	/**
	 * Working orders are never merged here; only trades are merged, and orders reach the engines
	 * separately.
	 */
	static MarginablePosition createPositionWithTrades(PositionMarginContext pmc,
		MarginableMapping mapping)
	{
		MarginablePosition position_with_trades;
		// Takes into account Trade History and Current Orders
		if (pmc.getTrades().isEmpty() &&
				pmc.getOrders().isEmpty())
		{
			// With no trades or orders, the raw position is used as is.
			position_with_trades = pmc.getPosition();
		}
		else if (pmc.getTrades().isEmpty() &&
				pmc.getPosition().getComponentCount() == mapping.getComponentCount())
		{
			// Orders alone that add no new instrument leave the component counts equal, so the raw
			// position still lines up with the mapping by index.
			position_with_trades = pmc.getPosition();
		}
		else {
			// Otherwise every mapping component starts at zero. Example: a 2-component position
			// plus an order on a third instrument gives 3 components, the third at zero. The
			// position is added with factor 1 and each trade with its working fraction.
			MarginablePositionFactory f = new MarginablePositionFactory();
			f.assignZero(mapping);
			f.addMapped(mapping, pmc.getPosition(), pmc.getPosition(), 1);
			for (OrderData t : pmc.getTrades()) {
				OrderData order_composite = createComposite(t, pmc.getPosition());
				f.addMapped(mapping, order_composite, order_composite, t.getWorkingFraction());
			}
			position_with_trades = f;
		}
		return position_with_trades;
	}

	/**
	 * Futures spreads are wrapped so that only the leg for this underlying counts, matching how
	 * such spreads were added to the mapping.
	 */
	private static OrderData createComposite(OrderData order_spread, IPosition position) {
		if (order_spread.getSpread().isFutures()) {
			return new FuturesSpreadComposite(order_spread, position.getUnderlyingSymbol());
		} else {
			return order_spread;
		}
	}

	/**
	 * The day-trade result is always zero here. Non-portfolio accounts get a single plain result.
	 * Portfolio accounts are scanned to see whether their instruments are portfolio-margin
	 * eligible, not eligible, or both.
	 */
	private void calculateTDAML(PositionMargining previous, CoercedStrikeCalculator coercedStrikeCalculator, boolean forcePnrCalculation) {
		dayTradeResult = MarginingResult.ZERO;
		if (!pmc.getAccountSummary().isPortfolioMargining()) {
			result = TDAResultFactory.createResult(pmc, previous, coercedStrikeCalculator, forcePnrCalculation);
		} else {
			boolean hasPMParables = false;
			boolean hasRegT = false;
			for (int i = 0; i < pmc.getPosition().getBalanceCount(); i++) {
				Balance balance = pmc.getPosition().getBalance(i);
				// Only balances that map to a position are classified; order and trade legs below
				// are classified without that filter.
				if (MLPositionMapper.producesTDAPosition(balance)) {
					if (TDAMarginHelper.isPortfolioMarginEligible(pmc, balance.getInstrument(), coercedStrikeCalculator)) {
						hasPMParables = true;
					} else {
						hasRegT = true;
					}
				}
			}
			// Orders and trades are scanned together. One eligible leg sets the PM flag and one
			// ineligible leg sets the RegT flag, in any order.
			for (OrderData order : CollectionUtils.union(pmc.getOrders(), pmc.getTrades())) {
				for (OrderLeg leg : order.getLegs()) {
					if (TDAMarginHelper.isPortfolioMarginEligible(pmc, leg.getInstrument(), coercedStrikeCalculator)) {
						hasPMParables = true;
					} else {
						hasRegT = true;
					}
				}
			}

			MarginingResult pmResult = null;
			if (hasPMParables) {
				pmResult = TDAResultFactory.createPMResult(pmc, previous, coercedStrikeCalculator, forcePnrCalculation);
				// A risk-based PM result can clear the PM flag after its own check. Its result is
				// then discarded and the plain result is used.
				if (pmResult instanceof RiskBasedMarginingResult) {
					RiskBasedMarginingResult rbmResult = (RiskBasedMarginingResult) pmResult;
					hasPMParables = rbmResult.hasPortfolioMarginable(coercedStrikeCalculator);
				}
			}

			// Example: an eligible stock held together with an ineligible order leg sets both
			// flags and gives a composite result. Only eligible instruments give the PM result. No
			// eligible ones give the plain result.
			if (hasPMParables && hasRegT) {
				result = TDAResultFactory.createCompositeResult(pmc, previous, coercedStrikeCalculator, forcePnrCalculation);
			} else if (hasPMParables) {
				result = pmResult;
			} else {
				result = TDAResultFactory.createResult(pmc, previous, coercedStrikeCalculator, forcePnrCalculation);
			}
		}
	}

	private void calculateDefault(CoercedStrikeCalculator coercedStrikeCalculator)
	{
		// This object is passed as pricing. The day-trade result comes from a second, DTBP regroup
		// on the same Margining instance, using its DT polynomial.
		Margining m = Margining.getInstance(coercedStrikeCalculator).regroupCollection(parameters, composite, this, positionWithTrades, pmc.getOrders());
		result = m.getResult(pmc.getType());
		dayTradeResult = m.regroupCollectionDTBP(parameters, composite, this, positionWithTrades, pmc.getOrders()).getDTPolynomial();
	}

	private void calculateForex(CoercedStrikeCalculator coercedStrikeCalculator)
	{
		Margining m = Margining.getInstance(coercedStrikeCalculator).regroupCollection(parameters, composite, this, positionWithTrades, pmc.getOrders());
		// The regular regroup result is wrapped for forex; forex carries no day-trade requirement.
		result = new ForexMarginingResult(pmc, parameters, m.getResult(pmc.getType()));
		dayTradeResult = MarginingResult.ZERO;
	}

	private void calculateForexTDAML(boolean forcePnrCalculation) {
		result = TDAResultFactory.createForexResult(pmc, forcePnrCalculation);
		dayTradeResult = MarginingResult.ZERO;
	}

	private void calculateRiskBased(CoercedStrikeCalculator coercedStrikeCalculator)
	{
		// The same object is stored as the day-trade result, so the DT BP effect equals the BP
		// effect on this path.
		result = new RBMarginingResult(pmc.getMarginingContext(), composite, composite, positionWithTrades, pmc.getOrders(), this, pmc.getAccountSummary().getRBMMultiplier(), getAccountMarginContext().getParametersPreparer(), coercedStrikeCalculator);
		dayTradeResult = result;
	}

	private void calculateSpan(CoercedStrikeCalculator coercedStrikeCalculator)
	{
		TosMarginingContext ctx = pmc.getMarginingContext();
		TosFuturesMarginProfileParameters fmpp = getFuturesMarginProfileParameters(pmc.getAccountSummary(), ctx, pmc.getUnderlyingSymbol());
		TosMarginLimits marginLimits = ctx.getMarginLimits();
		AccountIdentity accountIdentity = pmc.getAccountSummary().getIdentity();
		// TDAML futures margining needs both the identity check and a valid futures account.
		boolean tdaml = MarginingHelper.isFuturesMarginingTdaml(accountIdentity) && MLTradingType.FUTURES.isValidAccount(pmc.getAccountSummary());
		// Any future option among the working orders disables intraday margining before the helper
		// is consulted.
		boolean intradayAllowed = !MarginingHelper.containsFutureOptionOrders(pmc.getOrders()) && MarginingHelper.isIntradayFuturesMarginingAllowed(pmc.getAccountSummary(), fmpp,
			marginLimits, tdaml);
		double accountFactor = calculateAccountFactor(pmc.getAccountSummary(), fmpp, tdaml);
		// The first component of the position with trades is taken as the underlying. With no
		// components the method returns and leaves result and dayTradeResult unassigned.
		Instrument underlyingInstrument = positionWithTrades.getComponentCount() > 0 ? (Instrument) positionWithTrades.getMarginableInstrument(0) : null;
		if (underlyingInstrument == null) {
			return;
		}
		String productSymbol = underlyingInstrument.getProductSymbol();
		TOSSpanParameters params = ctx.getSpanParameters();
		// Missing SPAN parameters give null commodity and risk array parameters, which are passed
		// on as null.
		CombinedCommodity commodity = params == null ? null : params.getCombinedCommodityByProduct(productSymbol, accountIdentity);
		RiskArrayParameters riskArrayParameters = params == null ? null : params.getRiskArrayParameters(productSymbol, accountIdentity);
		// An empty context gets a zero SPAN result. Otherwise TDAML accounts get a full or hybrid
		// TDAML SPAN result, chosen by the identity flag. ICE Euro underlyings get the London
		// result, and all others get the standard result.
		if (pmc.isEmpty()) {
			result = new SpanZeroMarginingResult(pmc.getMarginingContext());
		} else {
			if (tdaml) {
				if (accountIdentity.isTdamlFullFuturesMargining()) {
					result = new TDAMLSpanMarginingResult(pmc, composite, composite, positionWithTrades, fmpp, this, accountFactor, intradayAllowed, commodity, riskArrayParameters, true);
				} else {
					result = new HybridTDAMLSpanMarginingResult(pmc, composite, composite, positionWithTrades, fmpp, this, accountFactor, intradayAllowed, commodity, riskArrayParameters, true);
				}
			} else if (underlyingInstrument.isIceEuro()) {
				result = new TosLondonSpanMarginResult(pmc, composite, composite, positionWithTrades, fmpp, this, accountFactor, intradayAllowed,
					TosScenarioBasedVolatilityCalculator.INSTANCE, commodity, riskArrayParameters, coercedStrikeCalculator, false, pmc.getTimeProvider());
			} else {
				result = new TosSpanMarginingResult(pmc, composite, composite, positionWithTrades, fmpp, this, accountFactor, intradayAllowed,
					TosScenarioBasedVolatilityCalculator.INSTANCE, commodity, riskArrayParameters, coercedStrikeCalculator, false, pmc.getTimeProvider());
			}
		}
		// Every path here, including the zero one, sets no day-trade requirement.
		dayTradeResult = MarginingResult.ZERO;
	}

	@NotNull
	private static TosFuturesMarginProfileParameters getFuturesMarginProfileParameters(
		@NotNull AccountSummary account,
		@NotNull TosMarginingContext ctx,
		@NotNull String symbol)
	{
		// Three profiles feed the resolver: the default for the account's clearing firm, the
		// account's own, and the global one. The resolver decides their precedence for the symbol.
		FuturesMarginProfile defaultProfile = ctx.getDefaultFuturesMarginProfile(account.getClearingFirm());
		FuturesMarginProfile accountProfile = account.getFuturesMarginProfile();
		FuturesMarginProfile globalProfile = ctx.getGlobalFuturesMarginProfile();
		FuturesMarginProfilePriorityResolver resolver = new FuturesMarginProfilePriorityResolver(defaultProfile, accountProfile, globalProfile);
		return resolver.calculateAllParameters(symbol);
	}

	/**
	 * The parameter is chosen by the TDAML flag and by whether the position itself holds options;
	 * options in orders do not count. Example: an IRA on TDAML holding futures options uses the
	 * option TDAML IRA parameter. If the profile gives NaN, the parameter's default value is used.
	 */
	private double calculateAccountFactor(AccountSummary account, TosFuturesMarginProfileParameters fmpp, boolean tdaml) {
		boolean futureOptions = !pmc.getPosition().getOptions().isEmpty();
		FuturesMarginProfileParameter parameter;
		if (tdaml) {
			parameter = futureOptions ? FuturesMarginProfileParameter.FUTURES_OPTION_IRA_MARGIN_TDAML : FuturesMarginProfileParameter.FUTURES_IRA_MARGIN_TDAML;
		} else {
			parameter = futureOptions ? FuturesMarginProfileParameter.FUTURES_OPTION_IRA_MARGIN : FuturesMarginProfileParameter.FUTURES_IRA_MARGIN;
		}

		double defaultValue = parameter.getDefaultValue().getValue();
		// Non-IRA accounts always get the parameter's default value and skip the profile lookup.
		if (!account.getKind().isIra()) {
			return defaultValue;
		}
		double iraMargin = fmpp.getValue(parameter);
		return !Double.isNaN(iraMargin) ? iraMargin : defaultValue;
	}

	@Override
	public int getComponentCount()
	{
		return composite.getComponentCount();
	}

	@Override
	public String getUnderlyingSymbol()
	{
		return composite.getUnderlyingSymbol();
	}

	@Override
	public Instrument getMarginableInstrument(int componentIndex)
	{
		// The cast assumes every component of the mapping is an Instrument.
		return (Instrument) composite.getMarginableInstrument(componentIndex);
	}

	/**
	 * Component 0 is treated as the underlying. The bid and ask variants read the extended pricing
	 * with the first flag true for bid and false for ask.
	 */
	@Override public double getUnderlyingPrice() { return getComponentPrice(0); }
	@Override public double getBidUnderlyingPrice() {
		return ExtendedPricingHelper.getInstrumentPrice(pmc.getPricing(), getMarginableInstrument(0), true, false);
	}

	@Override
	public double getAskUnderlyingPrice() { return ExtendedPricingHelper.getInstrumentPrice(pmc.getPricing(), getMarginableInstrument(0), false, false); }

	@Override
	public double getComponentPrice(int componentIndex) { return pmc.getPricing().getPrice(getMarginableInstrument(componentIndex)); }

	@Override
	public Currency getCurrency() {
		return MarginingHelper.getCurrency(composite);
	}

	@Override
	public int getComponentIndex(MarginableInstrument marginableInstrument) {
		// Index lookups go through the quantity calculator, not the mapping. For the constant
		// instances it is the calculator built from a bare quantity.
		return projectedQuantityCalculator.getComponentIndex(marginableInstrument);
	}

	public AccountMarginContext getAccountMarginContext() {
		return pmc.getAccountMarginContext();
	}

	public PositionMarginContext getPositionMarginContext() {
		return pmc;
	}

	public MarginablePosition getPositionWithTrades() {
		return positionWithTrades;
	}

	/**
	 * Recalculates the margin of TDA results with the given coerced strike calculator.
	 */
	public void recalculateTDAMargin(CoercedStrikeCalculator coercedStrikeCalculator) {
		// presentation results recalculate their changing inner result
		if (result instanceof TDAMLMarginingResult) {
			TDAMLMarginingResult tdamlResult = (TDAMLMarginingResult) result;
			tdamlResult.recalculateMargin(this, composite, coercedStrikeCalculator);
		} else if (result instanceof PresentationTDAMarginingResult) {
			PresentationTDAMarginingResult presentationTdaResult = (PresentationTDAMarginingResult) result;
			presentationTdaResult.getChangingResult().recalculateMargin(this, composite, coercedStrikeCalculator);
		} else if (result instanceof PresentationTDAPMMarginingResult) {
			PresentationTDAPMMarginingResult presentationPmResult = (PresentationTDAPMMarginingResult) result;
			presentationPmResult.getChangingResult().recalculateMargin(this, composite, coercedStrikeCalculator);
		} else if (result instanceof PresentationTDACompositeMarginingResult) {
			PresentationTDACompositeMarginingResult presentationCompositeResult = (PresentationTDACompositeMarginingResult) result;
			// Composite presentation results are recalculated as a whole instead of through an
			// inner result. Any other result type, such as SPAN, forex or default, is left
			// unchanged.
			presentationCompositeResult.recalculateMargin(this, composite, coercedStrikeCalculator);
		}
	}

	public static boolean isTosMargin(MarginingResult result)
	{
			// True for any result outside the four TDA kinds recalculated above, including null,
			// since instanceof is false for null.
			return !(result instanceof TDAMLMarginingResult) &&
				!(result instanceof PresentationTDAMarginingResult) &&
				!(result instanceof PresentationTDAPMMarginingResult) &&
				!(result instanceof PresentationTDACompositeMarginingResult);
	}

	/**
	 * Updates the presentation block of the result, if it has one.
	 */
	public void updatePresentation() {
		// Results without a presentation block are ignored.
		if (result instanceof PresentationResult) {
			((PresentationResult) result).updatePresentation();
		}
	}

	public double getBPEffect(CoercedStrikeCalculator coercedStrikeCalculator) {
		// Each getter passes this object as pricing and the mapping as components. For the NaN
		// constant every figure comes from MarginingResult.NaN.
		return result.getBPEffect(this, composite, coercedStrikeCalculator);
	}

	public void accumulateBPEffect(MarginingBPNumber acc, CoercedStrikeCalculator coercedStrikeCalculator, double multiplier) {
		result.accumulateBPEffect(acc, this, composite, coercedStrikeCalculator, multiplier);
	}

	public double getMargin(CoercedStrikeCalculator coercedStrikeCalculator) {
		return result.getMargin(this, composite, coercedStrikeCalculator);
	}

	public double getRegularMargin(CoercedStrikeCalculator coercedStrikeCalculator) {
		// SPAN results keep a separate regular figure. All others return the same value as
		// getMargin.
		if (result instanceof SpanMarginingResult) {
			SpanMarginingResult spanResult = (SpanMarginingResult) result;
			return spanResult.getRegularMargin();
		} else {
			return result.getMargin(this, composite, coercedStrikeCalculator);
		}
	}

	public double getRegularBPEffect(CoercedStrikeCalculator coercedStrikeCalculator) {
		if (result instanceof SpanMarginingResult) {
			SpanMarginingResult spanResult = (SpanMarginingResult) result;
			return spanResult.getRegularBPEffect(coercedStrikeCalculator);
		} else {
			// Same split as getRegularMargin, but for the BP effect.
			return result.getBPEffect(this, composite, coercedStrikeCalculator);
		}
	}

	public double getEquity(CoercedStrikeCalculator coercedStrikeCalculator) {
		return result.getEquity(this, composite, coercedStrikeCalculator);
	}

	public double getLiquidationThreshold(CoercedStrikeCalculator coercedStrikeCalculator) {
		return result.getLiquidationThreshold(this, composite, coercedStrikeCalculator);
	}

	public MarginingResult getResult() {
		return result;
	}

	public void setResult(MarginingResult result) {
		// Replaces only the main result; the day-trade result and cached EPR metrics keep their
		// values.
		this.result = result;
	}

	public double getDTBPEffect(CoercedStrikeCalculator coercedStrikeCalculator) {
		// Zero on the forex, SPAN and TDAML paths, and equal to the main BP effect on the
		// risk-based path.
		return dayTradeResult.getBPEffect(this, composite, coercedStrikeCalculator);
	}

	public void accumulateDTBPEffect(MarginingBPNumber acc, CoercedStrikeCalculator coercedStrikeCalculator, double multiplier) {
		dayTradeResult.accumulateBPEffect(acc, this, composite, coercedStrikeCalculator, multiplier);

	}

	/**
	 * @return Absolute shortest projected underlying quantity of this group
	 */
	public double getShortestUnderlyingQuantity() {
		// The quantity getters delegate to the calculator, which projects from the mapping, the
		// position with trades and the working orders.
		return projectedQuantityCalculator.getShortestUnderlyingQuantity();
	}

	/**
	 * @return Absolute longest projected underlying quantity of this group
	 */
	public double getLongestUnderlyingQuantity() {
		return projectedQuantityCalculator.getLongestUnderlyingQuantity();
	}

	/**
	 * @return Absolute shortest projected marginable instrument quantity of this group
	 */
	public double getShortestComponentQuantity(int index) {
		return projectedQuantityCalculator.getShortestComponentQuantity(index);
	}

	/**
	 * @return Absolute longest projected marginable instrument quantity of this group
	 */
	public double getLongestComponentQuantity(int index) {
		return projectedQuantityCalculator.getLongestComponentQuantity(index);
	}

	public MarginingParameters getParameters() {
		return parameters;
	}

	public Set<Instrument> getAllInstruments() {
		// The set removes duplicate instruments, so its size can be smaller than the component
		// count.
		Set<Instrument> instruments = new HashSet<Instrument>();

		int n = getComponentCount();
		for (int i = 0; i < n; i++) {
			instruments.add(getMarginableInstrument(i));
		}

		return instruments;
	}

	/**
	 * Caches the PNR and net-liq figures. They are only refreshed when a caller passes recalculate
	 * true; otherwise the last cached values are returned.
	 */
	private final PositionEprMetricsHolder eprMetricsHolder = new PositionEprMetricsHolder();

	@NotNull
	public PnrContainer getPnr(CoercedStrikeCalculator coercedStrikeCalculator, boolean recalculate) {
		if (recalculate)
			eprMetricsHolder.recalculatePnr(result, this, pmc, coercedStrikeCalculator);
		return eprMetricsHolder.getPnr();
	}

	public PnrEprRelation getPnrUpToEprRelation(CoercedStrikeCalculator coercedStrikeCalculator) {
		// True asks for the upward relation and false for the downward one; the holder computes it
		// from the context.
		return eprMetricsHolder.getPnrToEprRelation(true, pmc, coercedStrikeCalculator);
	}

	public PnrEprRelation getPnrDownToEprRelation(CoercedStrikeCalculator coercedStrikeCalculator) {
		return eprMetricsHolder.getPnrToEprRelation(false, pmc, coercedStrikeCalculator);
	}

	@NotNull public Pair<Double, Double> getNetLiqOnEprEdges(CoercedStrikeCalculator coercedStrikeCalculator, boolean recalculate) {
		NetLiqAtEprsContainer container = getNetLiqAtEprsContainer(coercedStrikeCalculator, recalculate);
		// The first element is net liq at the lower EPR edge and the second at the upper edge.
		return new Pair<Double, Double>(container.getNetLiqAt(EprPoint.EPR_DOWN), container.getNetLiqAt(EprPoint.EPR_UP));
	}

	public NetLiqAtEprsContainer getNetLiqAtEprsContainer(CoercedStrikeCalculator coercedStrikeCalculator, boolean recalculate) {
		if (recalculate)
			eprMetricsHolder.updateNetLiqOnEprEdges(composite, result, this, pmc, coercedStrikeCalculator);
		return eprMetricsHolder.getNetLiqAtEprs();
	}

	public enum PnrEprRelation {
		REACHEABLE, UNREACHEABLE,
		NOT_CALCULATED
	}

	MarginingResult getDTResult() {
		return dayTradeResult;
	}

	@Deprecated
	MarginableComposite getComposite() {
		return composite;
	}

	public MarginableMapping getMarginableMapping() {
		return composite;
	}

	private static List<OrderData> filterOrders(String symbol, List<OrderData> orders, boolean trades) {
		// Fast path: if every order passes, the original list is returned wrapped as unmodifiable,
		// without copying.
		boolean all_good_orders = true;
		for (OrderData order : orders) {
			if (!isWorkingOrderForSymbol(order, symbol, trades)) {
				all_good_orders = false;
				break;
			}
		}

		List<OrderData> filtered_orders = orders;
		if (!all_good_orders) {
			// Example: of three orders, a second one with zero working quantity gives a new list
			// of the first and third. If none match, the shared empty list is returned.
			filtered_orders = Collections.emptyList();
			for (OrderData order : orders) {
				if (isWorkingOrderForSymbol(order, symbol, trades)) {
					// The list is allocated only on the first match, so an all-failing input
					// allocates nothing.
					if (filtered_orders.isEmpty())
						filtered_orders = new ArrayList<OrderData>();
					filtered_orders.add(order);
				}
			}
		}
		return Collections.unmodifiableList(filtered_orders);
	}

	private static boolean isWorkingOrderForSymbol(@NotNull OrderData order, @NotNull String symbol, boolean trade) {
		// Needs a nonzero working quantity, at least one leg, a symbol match and no forex system
		// order. Allocation master orders are dropped from orders but kept among trades.
		return order.getWorkingQuantity() != 0 && order.getLegsCount() != 0 &&
				isOrderForSymbol(order, symbol) && !order.getType().isForexSystemOrder() &&
				(trade || !OrderData.isAllocationMasterOrder(order));
	}

	private static boolean isOrderForSymbol(OrderData order, String symbol) {
		// A futures spread matches when any leg has the symbol, which agrees with the mapping
		// adding only that leg. Other orders match on their underlying symbol.
		if (order.getSpread().isFutures()) {
			for (OrderLeg leg : order.getLegs()) {
				if (symbol.equals(leg.getInstrument().getSymbol()))
					return true;
			}
			return false;
		} else {
			return symbol.equals(order.getUnderlyingSymbol());
		}
	}
}
