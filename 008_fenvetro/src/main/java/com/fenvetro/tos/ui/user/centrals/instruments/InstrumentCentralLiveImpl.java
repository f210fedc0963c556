/*
 * Loads instrument data from the server for live trading and keeps it current. A MessageAgent
 * feeds InstrumentCache messages to a sync or async processor, chosen by the user's passport
 * permission, which ends in processInstrumentMessage. SymbolHistoryCache messages become contract
 * change requests. Each fetch is sent as a Request with this object as listener, and
 * requestCompleted dispatches on the request method to store instruments, classes or contract
 * changes, or to report unknown symbols. Option classes are updated when the connection becomes
 * CONNECTED.
 */
package com.fenvetro.tos.ui.user.centrals.instruments;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.instument.Instruments;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.InstrumentManagementDescriptor;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.CacheSubscription;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.processor.AsyncInstrumentMessageProcessor;
import com.fenvetro.tos.ui.user.centrals.instruments.processor.InstrumentMessageProcessor;
import com.fenvetro.tos.ui.user.centrals.instruments.processor.SyncInstrumentMessageProcessor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.Debugger;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class InstrumentCentralLiveImpl extends InstrumentCentral implements PropertyListener, RequestListener<Request> {

	/**
	 * Cap on the batch size of instrument requests built from one cache message.
	 */
	private static final int MAX_REQUESTED_INSTRUMENTS = 5000;

	/**
	 * Starts synchronous and changes only when the passport property fires.
	 */
	private InstrumentMessageProcessor instrumentMessageProcessor;

	public InstrumentCentralLiveImpl(ContextDescriptor cd) {
		super(cd);
		MessageAgent messageAgent = new MessageAgent(cd);
		instrumentMessageProcessor = new SyncInstrumentMessageProcessor(this::processInstrumentMessage);
		messageAgent.setCacheSubscription(Arrays.asList(
			new CacheSubscription("InstrumentCache", this::processInstrumentMessage),
			new CacheSubscription("SymbolHistoryCache", this::processContractChangeMessage)
		));
		
		// Connection status changes reach propertyFired, and passport changes switch the message
		// processor.
		cd.addAndFireListener(ConnectionStatus.KEY, this);
		cd.addListener(UserPassportProperty.KEY, key -> updateInstrumentProcessor());
	}

	/**
	 * Does nothing if the current processor's mode already matches the permission. Going to async
	 * replaces the sync processor without stopping it; going back stops the async processor before
	 * the sync one takes over.
	 */
	private void updateInstrumentProcessor() {
		boolean isAsyncProcessorAllowed = UserPassportProperty.isAllowed(cd, FeaturePermission.ASYNC_INSTRUMENT_MESSAGE_PROCESS);
		if (instrumentMessageProcessor.isAsync() == isAsyncProcessorAllowed) return;		
		if (isAsyncProcessorAllowed) {
			log.debug("Changing the processor to async message processing");
			instrumentMessageProcessor = new AsyncInstrumentMessageProcessor(this::processInstrumentMessage);
		} else {
			log.debug("Stopping async processor");
			instrumentMessageProcessor.stop();
			log.debug("Changing the processor to sync message processing");
			instrumentMessageProcessor = new SyncInstrumentMessageProcessor(this::processInstrumentMessage);			
		}
	}

	private void processInstrumentMessage(CacheMessage message) {
		instrumentMessageProcessor.process(message.asCollectionData());
	}

	/**
	 * Finds each symbol's instrument class. A symbol starting with "/" that matches no class key
	 * is checked against each class's base instrument mask and replaced by that base instrument's
	 * symbol. A class already loaded (lastUpdate above zero) is requested again whole. Other known
	 * symbols are requested as instruments in batches of at most MAX_REQUESTED_INSTRUMENTS, so
	 * 12000 such symbols give requests of 5000, 5000 and 2000. Symbols without a class are
	 * ignored.
	 */
	protected void processInstrumentMessage(Collection<String> symbols) {
		List<String> nonClassSymbols = new ArrayList<>();

		for (String symbol : symbols) {
			InternalInstrumentClass ic = instrumentClasses.get(symbol);
			if (ic == null && symbol.startsWith("/")) {
				for (InternalInstrumentClass ic2 : instrumentClasses.values()) {
					if (ic2.getFullClass() != null && ic2.getFullClass().getBaseInstrument().getMask().equals(symbol)) {
						symbol = ic2.getFullClass().getBaseInstrument().getSymbol();
						ic = ic2;
						break;
					}
				}
			}
			if (ic != null) {
				if (ic.getLastUpdate() > 0) {
					requestInstrumentClasses(Collections.singleton(symbol));
				} else {
					nonClassSymbols.add(symbol);
					if (nonClassSymbols.size() >= MAX_REQUESTED_INSTRUMENTS) {
						requestInstruments(nonClassSymbols);
						nonClassSymbols.clear();
					}
				}
			}
		}
		if (!nonClassSymbols.isEmpty())
			requestInstruments(nonClassSymbols);
	}

	/**
	 * Duplicates are dropped before one history request is sent per symbol.
	 */
	private void processContractChangeMessage(CacheMessage message) {
		Set<String> symbols = new HashSet<>(message.asCollectionData());
		requestContractChanges(symbols);
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		// Only the CONNECTED state triggers option class updates; other states are ignored.
		if (key == ConnectionStatus.KEY) {
			if (ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
				updateOptionClasses();
			}
		}
	}

	/**
	 * The exchange part is dropped before sending. One symbol uses the single-instrument request
	 * and logs an error with a stack trace if nothing remains. Several symbols go in one packed
	 * request as a set, so symbols that differ only by exchange are sent once.
	 */
	@Override
	protected void requestInstruments(Collection<String> symbols) {
		if (symbols == null || symbols.isEmpty())
			return;
		if (symbols.size() == 1) {
			String symbol = SymbolUtil.dropExchange(symbols.iterator().next());
			if (symbol != null && !symbol.isEmpty()) {
				new Request(this, cd, InstrumentManagementDescriptor.GET_INSTRUMENT_BY_SYMBOL,
						new Object[]{symbol}).setListener(this).send();
			} else {
				log.error("Empty symbol requested via:", new Exception("Stack trace:"));
			}
		} else {
			Set<String> set = new HashSet<>();
			for (String symbol : symbols)
				set.add(SymbolUtil.dropExchange(symbol));
			new Request(this, cd, InstrumentManagementDescriptor.GET_INSTRUMENTS_BY_SYMBOLS_PACKED,
					new Object[]{set}).setListener(this).send();
		}

	}

	/**
	 * Sends one class request per non-empty symbol. Only traded instruments are asked for unless a
	 * Debugger is present with full option class loading turned on.
	 */
	@Override
	protected void requestInstrumentClasses(Collection<String> symbols) {
		for (String symbol : symbols) {
			if (symbol != null && !symbol.isEmpty()) {
				boolean tradedOnly = Debugger.lookup(cd) == null ||
						!Debugger.lookup(cd).isFullOptionClassLoading();

				new Request(this, cd, InstrumentManagementDescriptor.GET_INSTRUMENT_LIST_PACKED, new Object[]{symbol, tradedOnly}).setListener(this).send();
			} else {
				log.error("Empty symbol requested via:", new Exception("Stack trace:"));
			}
		}
	}

	@Override
	protected void requestContractChanges(Set<String> symbolsSet) {
		for (String symbol : symbolsSet)
			requestContractChanges(symbol);
	}
	
	/**
	 * On error it only logs, so onLoad is not called; otherwise the result is passed to onLoad.
	 */
	@Override
	protected void requestAmSettledInstrumentRoots(@NotNull Consumer<Collection<String>> onLoad) {
		RequestListener<Request> listener = request -> {
			if (request.checkError()) {
				log.error("Cannot load AM-settled instrument roots", request.getError());
			} else {
				Collection<String> result = (Collection<String>) request.getResult();
				onLoad.accept(result);
			}
		};

		new Request(this, cd, InstrumentManagementDescriptor.GET_AM_SETTLED_INSTRUMENT_ROOTS, new Object[0])
				.setListener(listener)
				.send();
	}

	/**
	 * Asks for the symbol's reference history from time 0 up to the current time.
	 */
	private void requestContractChanges(String symbol) {
		String symbolWithoutExchange = SymbolUtil.dropExchange(symbol);

		if (symbol != null && !symbol.isEmpty()) {
			BeanMethod method = InstrumentManagementDescriptor.SHOW_REF_SYMBOL_HISTORY;
			new Request(this, cd, method,
				new Object[]{symbolWithoutExchange, 0L, System.currentTimeMillis()}).setListener(this).send();
		} else {
			log.error("Empty symbol requested via:", new Exception("Stack trace:"));
		}
	}

	/**
	 * On error, single-instrument and class requests report their symbol as unknown, and errors
	 * from any other request are dropped. Successful results are dispatched by request method.
	 */
	@Override
	public void requestCompleted(Request request) {
		if (request.checkError()) {
			String symbol;
			if (request.getMethod()==InstrumentManagementDescriptor.GET_INSTRUMENT_BY_SYMBOL) {
				symbol = (String) request.getParams()[0];
			} else if (request.getMethod()==InstrumentManagementDescriptor.GET_INSTRUMENT_LIST_PACKED) {
				symbol = (String) request.getParams()[0];
			} else {
				return;
			}
			handleUnknownSymbol(symbol);
			return;
		}
		if (request.getMethod()==InstrumentManagementDescriptor.GET_INSTRUMENT_BY_SYMBOL) {
			//receive the instrument itself
			putInstruments(Collections.singleton(resolveInstrument((Instrument) request.getResult())));
		} else if (request.getMethod()==InstrumentManagementDescriptor.GET_INSTRUMENTS_BY_SYMBOLS_PACKED) {
			//receive the instruments themselves
			Collection<String> symbols = (Collection<String>) request.getParams()[0];
			Collection<Instrument> resolved_instruments = new ArrayList<>();
			Instruments instruments = (Instruments) request.getResult();
			for (Instrument instrument : instruments) {
				resolved_instruments.add(resolveInstrument(instrument));
			}
			putInstruments(resolved_instruments);

			// Find unknown symbols
			Set<String> received_symbols = new HashSet<>();
			Set<String> unknown_symbols = new HashSet<>();
			for (Instrument instrument : resolved_instruments) {
				received_symbols.add(instrument.getSymbol());
			}
			for (String symbol : symbols) {
				symbol = SymbolUtil.dropExchange(symbol);
				if (!received_symbols.contains(symbol)) {
					unknown_symbols.add(symbol);
				}
			}
			if (!symbols.isEmpty())
				handleUnknownSymbols(unknown_symbols);
		} else if (request.getMethod()==InstrumentManagementDescriptor.GET_INSTRUMENT_LIST_PACKED) {
			//receive the class
			String symbol = (String) request.getParams()[0];
			Instruments result = (Instruments) request.getResult();
			List<Instrument> instruments = new ArrayList<>(result.getInstruments());
			// The class is stored before checkProduct sees its instruments.
			putInstrumentClass(symbol, instruments);
			checkProduct(instruments);
		} else if (request.getMethod()==InstrumentManagementDescriptor.SHOW_REF_SYMBOL_HISTORY) {
			String symbol = (String) request.getParams()[0];
			Map<Long, String> contractChanges = (Map<Long, String>) request.getResult();
			// The symbol here is the exchange-free one that was sent in the request.
			updateContractChanges(symbol, contractChanges);
		}
	}
}
