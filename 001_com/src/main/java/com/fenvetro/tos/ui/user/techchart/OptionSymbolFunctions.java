/*
 * Resolves option symbols against an underlying's instrument class and returns option symbols,
 * pricing data or series volatility for chart functions. The lookups by symbol go through
 * getInstrumentClass or getInstrument, which pass the class symbol to the shared InstrumentAgent's
 * setSubscription before reading from it. Strike selection is done by findOptionIdxByPrice, a
 * binary search for the nearest strike plus an index offset, clamped to the series. When a lookup
 * fails, the public methods return null, NaN or an empty list.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.ExpirationStyleIterator;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionPair;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.PricingParametersHelper;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.quotes.FullQuoteAccessor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.thinkscript.integration.OptionData;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Option symbol lookups and option pricing data for charts.
 */
public class OptionSymbolFunctions {
	private final InstrumentAgent instrumentAgent;
	private final ContextDescriptor cd;

	public OptionSymbolFunctions(InstrumentAgent instrumentAgent, ContextDescriptor cd) {
		this.instrumentAgent = instrumentAgent;
		this.cd = cd;
	}

	/**
	 * Builds one OptionData per option of the symbol's class, in the order ic.getOptions() returns
	 * them. The underlying quote is fetched once and shared by every option, while each option
	 * gets its own quote. A null or empty symbol, or an unresolved class, yields an empty list.
	 */
	public List<OptionData> getOptionsData(OrderManagementSystem oms, String symbol) {
		if (symbol == null || symbol.isEmpty()) {
			return Collections.emptyList();
		}
		InstrumentClass ic = getInstrumentClass(symbol);
		if (ic == null) {
			return Collections.emptyList();
		}
		List<Instrument> optionInstruments = ic.getOptions();
		List<OptionData> result = new ArrayList<>(optionInstruments.size());
		FullQuote underlyingQuote = FullQuoteAgent.getFullQuote(cd, symbol);
		for (Instrument option: optionInstruments) {
			FullQuoteAccessor quote = FullQuoteAgent.getFullQuote(cd, option.getSymbol());
			PricingParameters pricingParameters = createPricingParameters(oms, option, quote, underlyingQuote);
			// substring(1) drops the first character of the option symbol, so "Xabc" becomes
			// "abc"; the instrument's toString() is passed as the third argument.
			OptionData optionData = new OptionData(option.getSymbol().substring(1),
				pricingParameters, option.toString());
			result.add(optionData);
		}
		return result;
	}

	/**
	 * Delegates to PricingParametersHelper and supplies the interest rate, which is read from this
	 * context's global parameters on every call.
	 */
	public PricingParameters createPricingParameters(OrderManagementSystem oms, Instrument option,
		FullQuoteAccessor optionFullQuote, FullQuoteAccessor underlyingFullQuote)
	{
		return PricingParametersHelper.createPricingParameters(
			oms,
			option,
			optionFullQuote,
			underlyingFullQuote,
			GlobalParametersProperty.getGlobalParameters(cd).getInterestRate()
		);
	}

	/**
	 * Looks in the series one expiration after the option's own (offset 1) and returns the option
	 * of the same type whose strike is nearest the current strike (index offset 0). Returns null
	 * if the symbol is not a usable option or there is no next series.
	 */
	public String getNextExpirationOption(String optionSymbol) {
		Instrument optionInstrument = getOptionInstrument(optionSymbol);
		if (optionInstrument == null) {
			return null;
		}
		OptionSeries optionSeries = getOptionSeriesMonth(optionInstrument, 1);
		if (optionSeries == null) {
			return null;
		}
		Instrument aim = findOptionByPrice(optionSeries,
			optionInstrument.getOptionType(), optionInstrument.getStrike(), 0);
		return aim != null ? aim.getSymbol() : null;
	}

	/**
	 * Only underlying symbols are accepted: option symbols and a curDay of zero or less give null.
	 * curDay is matched against each series expiration, and the first series whose day matches is
	 * used.
	 */
	public String getAtmOption(String symbol, OptionType optionType, double atTheMoneyPrice, int curDay) {
		if (curDay <= 0 || SymbolUtil.isOptionSymbol(symbol)) {
			return null;
		}
		List<OptionSeries> optionSerieses = getAllOptionSeriesMonth(symbol);
		if (optionSerieses == null) {
			return null;
		}
		OptionSeries os = null;
		for (OptionSeries optionSeries : optionSerieses) {
			// Both sides are mapped through Timing.CST: the expiration time with getByTime and
			// curDay with getByYmd. If no series matches, os stays null, findOptionIdxByPrice
			// returns -1 and the result is null.
			if (Timing.CST.getByTime(optionSeries.getExpiration()) == Timing.CST.getByYmd(curDay)) {
				os = optionSeries;
				break;
			}
		}
		Instrument foundOption = findOptionByPrice(os, optionType, atTheMoneyPrice, 0);
		return foundOption != null ? foundOption.getSymbol() : null;
	}

	/**
	 * Stays in the option's own series (offset 0) and moves optionOffset strikes away from the
	 * strike nearest the current one. Because the index is clamped, an offset past either end
	 * returns the extreme strike rather than null. A NaN strike returns null.
	 */
	public String getNextOptionByDirection(String optionSymbol, int optionOffset) {
		Instrument optionInstrument = getOptionInstrument(optionSymbol);
		if (optionInstrument == null) {
			return null;
		}
		OptionSeries optionSeries = getOptionSeriesMonth(optionInstrument, 0);
		if (optionSeries == null) {
			return null;
		}
		double currentStrike = optionInstrument.getStrike();
		if (Double.isNaN(currentStrike)) {
			return null;
		}
		Instrument foundOption = findOptionByPrice(optionSeries,
			optionInstrument.getOptionType(), currentStrike, optionOffset);
		return foundOption != null ? foundOption.getSymbol() : null;
	}

	/**
	 * Returns null for a non-option symbol, an unknown instrument or an UNDEFINED option type, so
	 * callers always get an instrument with a defined option type.
	 */
	private Instrument getOptionInstrument(String optionSymbol) {
		if (!SymbolUtil.isOptionSymbol(optionSymbol)) {
			return null;
		}
		Instrument optionInstrument = getInstrument(optionSymbol);
		if (optionInstrument == null) {
			return null;
		}
		OptionType optionType = optionInstrument.getOptionType();
		if (optionType == OptionType.UNDEFINED) {
			return null;
		}
		return optionInstrument;
	}

	/**
	 * Maps the chosen index to its pair and takes the put side for PUT and the call side for any
	 * other type.
	 */
	private static Instrument findOptionByPrice(OptionSeries optionSeries, OptionType optionType, double price,
			int optionOffset)
	{
		int idx = findOptionIdxByPrice(optionSeries, optionType, price, optionOffset);
		if (idx == -1) {
			return null;
		}
		OptionPair optionPair = optionSeries.getOptionPairs().get(idx);
		return (optionType == OptionType.PUT) ? optionPair.getPutInstrument() : optionPair.getCallInstrument();
	}

	/**
	 * Assumes the pairs are sorted by ascending strike. Returns -1 for a null series or one with no pairs.
	 */
	private static int findOptionIdxByPrice(OptionSeries optionSeries, OptionType optionType, double price,
			int optionOffset)
	{
		if (optionSeries == null) {
			return -1;
		}
		List<OptionPair> options = optionSeries.getOptionPairs();
		if (options.isEmpty()) {
			return -1;
		}

		// binary search
		int low = 0;
		// high is an exclusive bound. The loop ends with low at the first index whose strike
		// exceeds price, or at size() if none does. For strikes 10, 20, 30 and price 20, low ends
		// at 2.
		int high = options.size();
		while (low < high) {
			int mid = (low + high) / 2;
			if (options.get(mid).getStrike() <= price) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}

		// When price falls between two strikes, low steps back if the lower strike is strictly
		// closer, so a tie keeps the higher strike. For strikes 10, 20, 30 and price 24, low goes
		// from 2 to 1 (deltas 4 and 6). At price 25 the deltas are 5 and 5, so low stays at 2
		// (strike 30).
		if (low > 0 && low < options.size()) {
			double lowDelta = price - options.get(low - 1).getStrike();
			double highDelta = options.get(low).getStrike() - price;
			if (lowDelta < highDelta) {
				low--;
			}
		}

		// A price above every strike leaves low equal to size(), which is clamped to the last
		// index. A price below every strike already leaves low at 0.
		if (low < 0) {
			low = 0;
		} else if (low >= options.size()) {
			low = options.size() - 1;
		}
		// The offset works in index direction: a put adds it and any other type subtracts it. From
		// index 1 with offset 1, a put lands on 2 and a call on 0.
		low += (optionType == OptionType.PUT) ? optionOffset : -1 * optionOffset;
		// Clamps again, so a large offset stops at the first or last pair.
		if (low < 0) {
			low = 0;
		} else if (low >= options.size()) {
			low = options.size() - 1;
		}

		return low;
	}

	/**
	 * Returns the option series of the instrument's class at the given expiration offset
	 * relative to the option's own series.
	 */
	private OptionSeries getOptionSeriesMonth(Instrument optionInstrument, int offset) {
		if (optionInstrument == null) {
			return null;
		}
		// The root symbol is used as the underlying whose class holds the series. The class then
		// picks the series relative to the option's own series.
		String underlyingSymbol = optionInstrument.getRootSymbol();
		if (underlyingSymbol == null) {
			return null;
		}
		InstrumentClass instrumentClass = getInstrumentClass(underlyingSymbol);
		if (instrumentClass == null) {
			return null;
		}
		return instrumentClass.getOptionSeriesMonth(optionInstrument, offset);
	}

	/**
	 * Returns every option series of the symbol's class, or null when the class cannot be
	 * resolved.
	 */
	private List<OptionSeries> getAllOptionSeriesMonth(String symbol) {
		InstrumentClass ic = getInstrumentClass(symbol);
		if (ic == null) {
			return null;
		}
		return ic.getOptionSerieses();
	}

	private InstrumentClass getInstrumentClass(String symbol) {
		// The agent's subscription is set to a one-element set holding the class symbol, then the
		// class is read by the original symbol.
		String classSymbol = InstrumentAgent.getClassSymbol(symbol);
		instrumentAgent.setSubscription(Collections.singleton(classSymbol));
		return instrumentAgent.getInstrumentClass(symbol);
	}

	private Instrument getInstrument(String optionSymbol) {
		// Same subscription step as getInstrumentClass, then the instrument is read by the full
		// option symbol.
		String classSymbol = InstrumentAgent.getClassSymbol(optionSymbol);
		instrumentAgent.setSubscription(Collections.singleton(classSymbol));
		return instrumentAgent.getInstrument(optionSymbol);
	}

	public double getSeriesVolatility(String symbol, ExpirationStyle expirationStyle, int seriesID) {
		// Unlike the other lookups, this reads the class without setting a subscription first. It
		// returns NaN when the class or the quote is missing. Otherwise ExpirationStyleIterator
		// computes the volatility for the style and series ID from the quote's volatility
		// container.
		InstrumentClass ic = instrumentAgent.getInstrumentClass(symbol);
		if (ic == null) {
			return Double.NaN;
		}
		ExpirationStyleIterator its = new ExpirationStyleIterator(ic);
		FullQuoteAccessor quote = FullQuoteAgent.getFullQuote(cd, symbol);
		if (quote == null) {
			return Double.NaN;
		}
		return its.getSeriesVolatility(expirationStyle, seriesID, quote.getVolatilityContainer());
	}
}
