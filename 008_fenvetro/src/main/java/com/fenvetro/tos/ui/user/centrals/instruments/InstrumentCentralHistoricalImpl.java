/*
 * Keeps instrument data for ThinkBack's historical position. Futures, futures options and forex
 * still go to the server through the live base class. Other underlyings are built from an
 * UnderlyingSnapshot loaded at the ThinkBack time of day, and plain symbols get locally made
 * virtual instruments. Every instrument stored passes through VirtualInstrumentPool first. An
 * OnDemandAgent listener calls checkTime, and when the ThinkBack day changes, the cached
 * instrument classes are dropped and resubscribed so they are rebuilt for the new day.
 */
package com.fenvetro.tos.ui.user.centrals.instruments;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.UnderlyingSnapshotLoader;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandAgent;
import com.fenvetro.tos.ui.user.centrals.optionsfactory.InstrumentOptionsFactory;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.util.HistoricalInstrumentsBunch;
import com.fenvetro.tos.ui.user.util.VolatilityClientSideUtil;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualInstrument;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualInstrumentPool;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class InstrumentCentralHistoricalImpl extends InstrumentCentralLiveImpl {

	private final FullQuoteAgent fullQuoteAgent;
	private final UnderlyingSnapshotLoader snapshotLoader;
	
	//last day for current ThinkBack position.
	private int lastDayId;
	
	public InstrumentCentralHistoricalImpl(ContextDescriptor cd) {
		super(cd);
		
		OnDemandAgent onDemandAgent = new OnDemandAgent(cd);
		// The value passed to the listener is ignored; any notification just re-checks the day of
		// the current position.
		onDemandAgent.setListener(major -> checkTime());
		
		fullQuoteAgent = new FullQuoteAgent(cd);
		snapshotLoader = new UnderlyingSnapshotLoader(cd);
	}

	/**
	 * True for futures options, futures and forex; in historical mode these are the only symbols
	 * sent to the server.
	 */
	private static boolean shouldRequestFromServer(String symbol) {
		return SymbolUtil.isFuturesOptionSymbol(symbol) || SymbolUtil.isFuturesSymbol(symbol) || SymbolUtil.isForexSymbol(symbol);
	}
	
	/**
	 * Non-option symbols become pooled STOCK instruments, and option symbols become pooled option
	 * instruments with their root as underlying. If the root equals the symbol itself, the
	 * underlying is left empty rather than pointing at itself.
	 */
	@NotNull
	private static VirtualInstrument createFakeInstrumentBySymbolInternal(String symbol) {
		if (!SymbolUtil.isOptionSymbol(symbol))
			return VirtualInstrumentPool.getInstance().getOrCreateInstrument(symbol, InstrumentType.STOCK);

		String underlyingSymbol = SymbolUtil.getOptionRoot(symbol);
		if (underlyingSymbol.equals(symbol))
			underlyingSymbol = "";
		return VirtualInstrumentPool.getInstance().getOptionInstrument(underlyingSymbol, OptionType.UNDEFINED,
				Double.NaN, 0, 100., 100., null, symbol, null, false);
	}

	/**
	 * A reset happens only when the day part of the position changes, so moves within one day keep
	 * the cached classes. Because lastDayId starts at zero, the first call that sees a nonzero day
	 * id also resets.
	 */
	private void checkTime() {
		long position = OnDemandAgent.getPosition(cd);
		int dayId = Timing.EST.getByTime(position).day_id;
		if (dayId != lastDayId) {
			lastDayId = dayId;
			reset();
		}
	}
	
	private void reset() {
		// Iterates over a copy because entries are removed from subscription inside the loop. A
		// key such as "<CLASS>XYZ" removes both that subscription and the instrumentClasses entry
		// "XYZ", so resubscribeLater fetches the class again.
		for (String symbol : new ArrayList<>(subscription.keySet()))
			if (symbol.startsWith("<CLASS>")) {
				subscription.remove(symbol);
				instrumentClasses.remove(symbol.substring("<CLASS>".length()));
			}
		resubscribeLater();
	}
	
	/**
	 * The base class is given whatever the pool's resolve returns for each instrument, not the
	 * given objects; putInstrumentClass below does the same.
	 */
	@Override
	protected void putInstruments(Collection<com.fenvetro.tos.data.Instrument> instruments) {
		List<com.fenvetro.tos.data.Instrument> virtualInstruments = new ArrayList<>();
		for (com.fenvetro.tos.data.Instrument instrument : instruments) {
			virtualInstruments.add(VirtualInstrumentPool.getInstance().resolve(instrument));
		}
		super.putInstruments(virtualInstruments);
	}

	@Override
	protected void putInstrumentClass(String symbol, List<com.fenvetro.tos.data.Instrument> instruments) {
		List<com.fenvetro.tos.data.Instrument> virtualInstruments = new ArrayList<>();
		for (com.fenvetro.tos.data.Instrument instrument : instruments) {
			virtualInstruments.add(VirtualInstrumentPool.getInstance().resolve(instrument));
		}
		super.putInstrumentClass(symbol, virtualInstruments);
	}

	@Override
	protected Instrument getInstrument(String symbol) {
		com.fenvetro.tos.data.Instrument instrument = super.getInstrument(symbol);
		if (instrument != null)
			return instrument;
		// Symbols unknown to the base class are tried as currencies before null is returned.
		return tryCreateCurrencyInstrument(symbol);
	}
	
	/**
	 * Builds FOREX_CASH for forex currencies and CASH otherwise, and returns null when
	 * Currency.findBySymbol finds nothing. The instrument is its own currency and parent and is
	 * stored at once, so later lookups find it in the base class.
	 */
	private com.fenvetro.tos.data.Instrument tryCreateCurrencyInstrument(String symbol) {
		Currency currency = Currency.findBySymbol(symbol, null);
		if (currency == null)
			return null;
		com.fenvetro.tos.data.Instrument instrument;
		if (currency.isForex()) {
			instrument = VirtualInstrumentPool.getInstance().getOrCreateInstrument(symbol, InstrumentType.FOREX_CASH);
		} else {
			instrument = VirtualInstrumentPool.getInstance().getOrCreateInstrument(symbol, InstrumentType.CASH);
		}
		instrument.setCurrencyInstrument(instrument);
		instrument.setParentInstrument(instrument);
		putInstruments(Collections.singleton(instrument));
		return instrument;
	}

	/**
	 * Splits symbols three ways. Server symbols go to the live class request. Other non-option
	 * symbols load a snapshot at the ThinkBack time of day and build their class when it arrives.
	 * Option symbols go to requestInstruments, which turns them into class requests for their
	 * option roots.
	 */
	@Override
	protected void requestInstrumentClasses(Collection<String> symbols) {
		if (symbols.isEmpty())
			return;
		long position = OnDemandAgent.getPosition(cd);
		List<String> requestedFromServerSymbols = new ArrayList<>();
		List<String> optionSymbols = new ArrayList<>();
		for (String symbol : symbols) {
			if (shouldRequestFromServer(symbol)) {
				requestedFromServerSymbols.add(symbol);
			} else if (!SymbolUtil.isOptionSymbol(symbol)) { //historical instruments request
				// Asynchronous; onSnapshotLoaded runs when the load completes.
				snapshotLoader.makeRequest(symbol, ThinkBackState.thinkBackTimeOfDay(position))
						.thenAccept(snapshot -> onSnapshotLoaded(symbol, snapshot));
			} else {
				optionSymbols.add(symbol);
			}
		}
		requestInstruments(optionSymbols);
		super.requestInstrumentClasses(requestedFromServerSymbols);
	}

	/**
	 * Server symbols go to the live request. An option symbol is not made on its own; instead its
	 * root's class is requested, which brings the options with it, and a null root is skipped.
	 * Anything else is created locally as a virtual instrument and stored right away. The sets
	 * drop duplicate roots and server symbols.
	 */
	@Override
	protected void requestInstruments(Collection<String> symbols) {
		if (symbols.isEmpty())
			return;

		Set<String> requestedFromServerSymbols = new HashSet<>();
		Set<String> requestedWithOptionClasses = new HashSet<>();
		List<Instrument> instruments = new ArrayList<>();

		for (String symbol : symbols) {
			if (shouldRequestFromServer(symbol)) {
				requestedFromServerSymbols.add(symbol);
			} else if (SymbolUtil.isOptionSymbol(symbol)) {
				String optionRoot = SymbolUtil.getOptionRoot(symbol);
				if (optionRoot != null) {
					requestedWithOptionClasses.add(optionRoot);
				}
			} else {
				instruments.add(createFakeInstrumentBySymbol(symbol));
			}
		}

		putInstruments(instruments);
		requestInstrumentClasses(requestedWithOptionClasses);
		//only futures, futures option and forex symbols are requested from server
		super.requestInstruments(requestedFromServerSymbols);
	}

	/**
	 * Empty, so onLoad is never called in historical mode.
	 */
	@Override
	protected void requestAmSettledInstrumentRoots(@NotNull Consumer<Collection<String>> onLoad) {
		//we shouldn't request am-settled inputRoots in case of ThinkBack.
	}
	
	/**
	 * An option gets as its parent the stored underlying if one exists, and getInstrument may
	 * create a currency instrument for it. Otherwise a fake underlying is made by a recursive call
	 * and stored first. Any other instrument is its own parent.
	 */
	private VirtualInstrument createFakeInstrumentBySymbol(String symbol) {
		VirtualInstrument instrument = createFakeInstrumentBySymbolInternal(symbol);
		if (instrument.getType() == InstrumentType.OPTION) {
			String underlyingSymbol = instrument.getUnderlyingSymbol();
			com.fenvetro.tos.data.Instrument parent = getInstrument(underlyingSymbol);
			if (parent == null)
				putInstruments(Collections.singleton(parent = createFakeInstrumentBySymbol(underlyingSymbol)));
			instrument.setParentInstrument(parent);
		} else {
			instrument.setParentInstrument(instrument);
		}
		return instrument;
	}
	
	private void onSnapshotLoaded(String symbol, UnderlyingSnapshot snapshot) {
		// With a snapshot, the underlying and its built options are stored as the class for the
		// symbol.
		if (snapshot != null) 
			putInstrumentClass(symbol, buildInstrumentClass(snapshot));
		else
			//no snapshot: fall back to a plain instrument request
			requestInstruments(Collections.singleton(symbol));
	}

	/**
	 * Builds the underlying and its option instruments and computes historical volatility from the
	 * snapshot. It then sets, on the full quote of each call and put, the implied yield from the
	 * matching series volatility and the snapshot's interest rate.
	 */
	private List<com.fenvetro.tos.data.Instrument> buildInstrumentClass(UnderlyingSnapshot data) {
		HistoricalInstrumentsBunch instrumentsBunch = createInstruments(data);
		Map<String, Instrument> symbolToInstrument = instrumentsBunch.getSymbolsToInstrumentsMap();
		
		VolatilityContainer container = VolatilityClientSideUtil.calculateHistoricalVolatility(cd, data, symbolToInstrument);
		
		//we apply option data to all historical data
		for (OptionSeriesMonthData month : data.getOptionSeriesMonthDatas()) {
			// The series volatility is looked up by the server day before the month's expiration
			// day id; an expiration day id of 100 looks up day 99.
			Timing.Day expirationDay = TimeDef.SERVER.getById(month.getExpirationDayId() - 1);
			for (OptionPairData pair : month.getOptionPairDatas()) {
				OptionSeriesVolatility osv = container.findOSV(expirationDay.day_id);

				// Snapshot call and put symbols are passed through correctOptionName before being
				// looked up in the bunch's map.
				Instrument call = symbolToInstrument.get(VolatilityClientSideUtil.correctOptionName(pair.getCallSymbol()));
				fullQuoteAgent.getFullQuote(call.getSymbol()).setImpliedYield(osv.getImpliedYield());
				fullQuoteAgent.getFullQuote(call.getSymbol()).setInterestRate(data.getInterestRate());

				Instrument put = symbolToInstrument.get(VolatilityClientSideUtil.correctOptionName(pair.getPutSymbol()));
				fullQuoteAgent.getFullQuote(put.getSymbol()).setImpliedYield(osv.getImpliedYield());
				fullQuoteAgent.getFullQuote(put.getSymbol()).setInterestRate(data.getInterestRate());
			}
		}
		
		return instrumentsBunch.getInstruments();
	}

	/**
	 * Uses the stored underlying if one exists, or else a fake one described by the snapshot's
	 * description or an empty string. Either way its price becomes the snapshot's last price. The
	 * options factory then builds the option instruments from that price and the month data,
	 * taking settlement type from getOptionSettlementType.
	 */
	private HistoricalInstrumentsBunch createInstruments(UnderlyingSnapshot data) {
		String desc = data.getDescription() != null ? data.getDescription() : "";
		Instrument instrument = getInstrument(data.getSymbol());
		if (instrument == null) {
			instrument = createFakeInstrumentBySymbol(data.getSymbol());
			instrument.setDescription(desc);
		}

		instrument.setPrice(data.getLast());

		InstrumentOptionsFactory optionsFactory = new InstrumentOptionsFactory(data.getLast(), instrument,
				this::getOptionSettlementType);
		return optionsFactory.createInstruments(instrument, data.getOptionSeriesMonthDatas());
	}
	

}
