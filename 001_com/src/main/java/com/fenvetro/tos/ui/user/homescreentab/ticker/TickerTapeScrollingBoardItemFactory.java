package com.fenvetro.tos.ui.user.homescreentab.ticker;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.centrals.homescreentab.TickerTapeAgent;
import com.fenvetro.tos.ui.user.util.CyclicIterator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Creates dynamically generated list of scrolling board items from the list of symbols.
 * Uses circular buffer to generate item in the cycle.
 */
public class TickerTapeScrollingBoardItemFactory implements LAFAware {

	/**
	 * The minimum number of entries in the buffer.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 25;

	/**
	 * Iterator of the symbols list.
	 */
	private final CyclicIterator<String> symbols = new CyclicIterator<>();

	/**
	 * The direct access buffer for fast getting fully-prepared item.
	 */
	private final TickerTapeCircularBuffer<TickerTapeSymbolItem> buffer = new TickerTapeCircularBuffer<>();

	/**
	 * The ticker agent that manages the subscription and provides the items.
	 */
	private final TickerTapeAgent tickerTapeAgent;

	/**
	 * Current buffer size.
	 */
	private int bufferSize;

	/**
	 * Size of the symbol list.
	 */
	private int symbolListSize;

	/**
	 * Initializes item builder.
	 *
	 * @param cd System context.
	 */
	public TickerTapeScrollingBoardItemFactory(@NotNull ContextDescriptor cd) {
		this.tickerTapeAgent = new TickerTapeAgent(cd);
	}

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		tickerTapeAgent.getItems().forEach(item -> item.lookAndFeelUpdated(laf));
	}

	/**
	 * Populates buffer with up to {@link #bufferSize} items taken from the {@link #symbols} iterator.
	 *
	 * @param onFinished The callback to be run at the end.
	 */
	private void populateBuffer(@NotNull Runnable onFinished) {
		var allSymbols = new ArrayList<String>();
		// Fetching all symbols to be included into the new buffer
		for (int i = 0; i < bufferSize && symbols.hasNext(); i++) {
			allSymbols.add(symbols.next());
		}
		// Updating subscription and populating the buffer
		tickerTapeAgent.setSubscription(new HashSet<>(allSymbols), () -> {
			// The buffer is replaced only once the subscription update completes; until then,
			// createNext keeps returning the old items.
			buffer.clear();
			allSymbols.forEach(symbol -> buffer.add(tickerTapeAgent.getOrCreateItem(symbol)));
			onFinished.run();
		});
	}

	/**
	 * Returns next item in the cycle.
	 *
	 * @return Next item of the cycle if it exists; otherwise {@code null}.
	 */
	public TickerTapeSymbolItem createNext() {
		// After clearBuffer, this returns null until a refresh has set bufferSize again.
		if (bufferSize > 0 && !buffer.isEmpty()) {
			TickerTapeSymbolItem result = buffer.getCurrentData();
			buffer.goToNext();
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Resets the buffer size and clears the buffer.
	 */
	public void clearBuffer() {
		bufferSize = 0;
		buffer.clear();
	}

	/**
	 * Updates symbols list, sets the cycle to the first item and rebuilds the buffer.
	 *
	 * @param symbols    The symbol list.
	 * @param onFinished The callback to be run at the end.
	 */
	public void setSymbols(@NotNull List<String> symbols, @NotNull Runnable onFinished) {
		this.symbols.setElements(symbols);
		this.symbolListSize = symbols.size();
		refreshItems(onFinished);
	}

	/**
	 * Rebuilds the buffer according to the current symbol list and resets cycle to the first item.
	 *
	 * @param onFinished The callback to be run at the end.
	 */
	public void refreshItems(@NotNull Runnable onFinished) {
		clearBuffer();
		// With an empty list, the buffer stays empty and onFinished is not run.
		if (symbolListSize == 0) {
			return;
		}
		// For example, 10 symbols give 25, which is rounded up to 30, so the cycle ends at the
		// list end and each symbol appears 3 times. 40 symbols give 40.
		bufferSize = Math.max(DEFAULT_BUFFER_SIZE, symbolListSize);
		// Expanding Buffer Size to be a multiple of List Size
		if (bufferSize % symbolListSize != 0) {
			bufferSize = bufferSize - (bufferSize % symbolListSize) + symbolListSize;
		}
		populateBuffer(() -> {
			// Reading restarts from the first item after every rebuild.
			buffer.goToBegin();
			onFinished.run();
		});

	}
}
