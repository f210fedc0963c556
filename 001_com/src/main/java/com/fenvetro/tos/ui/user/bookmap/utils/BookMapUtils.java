/*
 * Helpers for the book map view. createContextMenuItems turns a clicked time and price into the
 * symbol action menu items that the action registry builds. It relies on a private factory that
 * wraps the symbol's instrument in a FullQuoteEntity fixed at that price.
 * buildUnavailableSymbolsMessage formats a list of symbols as one HTML sentence with each symbol
 * in bold. The html and bold helpers come in two forms: one returns a new string, the other
 * appends to a shared StringBuilder.
 */
package com.fenvetro.tos.ui.user.bookmap.utils;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.quotes.InstrumentMarketData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.bookmap.instrument.BookMapInstrument;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public final class BookMapUtils {
	private static final String HTML_OPENING_TAG = "<html>";
	private static final String HTML_CLOSING_TAG = "</html>";
	private static final String BOLD_OPENING_TAG = "<b>";
	private static final String BOLD_CLOSING_TAG = "</b>";
	private static final Logging log = Logging.getLogging(BookMapUtils.class);

	public static final FontSettings BIG_AND_BOLD_FONT_SETTINGS = FontSettings.BIG_FONT_SETTINGS.derive(FontStyle.BOLD);

	private BookMapUtils() {
	}

	@NotNull
	public static Collection<JMenuItem> createContextMenuItems(@NotNull ContextDescriptor cd,
															   @NotNull BookMapInstrument instrument, @NotNull Component source, long epochNano, long pricePips) {
		// The instrument converts pricePips to a price. If the symbol has no known instrument, the
		// factory returns null and no menu items are offered.
		FullQuoteEntity fullQuoteEntity = createFullQuoteEntity(cd, instrument.getSymbol(), instrument.convertPipsToPrice(pricePips));
		if (fullQuoteEntity == null) {
			return Collections.emptyList();
		}

		// A synthetic press event at point (0,0), with no modifiers, one click and popupTrigger
		// set to true. Its timestamp is epochNano truncated to milliseconds, so 1_500_000_000 ns
		// becomes 1500 ms.
		MouseEvent mouseEvent = new MouseEvent(source, MouseEvent.MOUSE_PRESSED,
				TimeUnit.NANOSECONDS.toMillis(epochNano), 0, 0, 0, 1, true);

		ActionContext actionContext = new ActionContext(cd, ActionGroup.SYMBOL, fullQuoteEntity, mouseEvent);
		JPopupMenu popupMenu = ActionRegistry.createActionMenu(actionContext);

		// The registry may build no menu for this context, and that case also yields an empty
		// list.
		if (popupMenu == null) {
			return Collections.emptyList();
		}
		// Only JMenuItem children are kept, so separators and any other non-item sub-elements of
		// the popup are dropped.
		return Arrays.stream(popupMenu.getSubElements())
				.filter(JMenuItem.class::isInstance)
				.map(JMenuItem.class::cast)
				.collect(Collectors.toList());

	}

	@NotNull
	public static String buildUnavailableSymbolsMessage(@NotNull String prefix, @NotNull List<String> symbols,
														@NotNull String suffix, @NotNull String separator, @NotNull String lastSeparator) {
		switch (symbols.size()) {
			case 0:
				return "";
			// A single symbol needs no separators: prefix, the bold symbol and suffix are wrapped
			// in html tags.
			case 1:
				return html(prefix + bold(symbols.get(0)) + suffix);
			default:
				return html(new StringBuilder(), builder -> {
					builder.append(prefix);
					bold(builder, symbols.get(0));

					// n is the index of the last symbol, so the loop joins only the middle symbols
					// with separator, and the last one gets lastSeparator. For [A, B, C] with
					// prefix "Missing ", separator ", ", lastSeparator " and " and suffix ".", the
					// result is <html>Missing <b>A</b>, <b>B</b> and <b>C</b>.</html>. With two
					// symbols the loop does not run.
					int n = symbols.size() - 1;
					for (int i = 1; i < n; i++) {
						builder.append(separator);
						bold(builder, symbols.get(i));
					}

					builder.append(lastSeparator);
					bold(builder, symbols.get(symbols.size() - 1));
					builder.append(suffix);
				}).toString();
		}
	}

	@Nullable
	private static FullQuoteEntity createFullQuoteEntity(@NotNull ContextDescriptor cd, @Nullable String symbol, double price) {
		// A null lookup result is logged and returned as null, which createContextMenuItems turns
		// into an empty menu.
		Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);

		if (instrument == null) {
			log.info("createFullQuoteEntity: instrument is null for " + symbol);
			return null;
		}

		InstrumentMarketData marketData = new InstrumentMarketData(symbol);
		marketData.setInstrument(instrument);
		// The quote is built with the timing context and the coerced strike calculator that belong
		// to cd.
		FullQuote fullQuote = new FullQuote(GlobalTimingConfigurationProperty.getTimingContext(cd), symbol, marketData,
				CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd));
		FullQuoteEntity fullQuoteEntity = new FullQuoteEntity(fullQuote);
		fullQuoteEntity.setAnchorInstrument(instrument);
		// Stores the price converted from the clicked pips as the entity's fixed price.
		fullQuoteEntity.setFixedPrice(price);
		return fullQuoteEntity;
	}

	@NotNull
	private static String html(@NotNull String content) {
		return HTML_OPENING_TAG + content + HTML_CLOSING_TAG;
	}

	@NotNull
	private static String bold(@NotNull String content) {
		return BOLD_OPENING_TAG + content + BOLD_CLOSING_TAG;
	}

	@NotNull
	private static StringBuilder html(@NotNull StringBuilder builder, @NotNull Consumer<StringBuilder> appender) {
		builder.append(HTML_OPENING_TAG);
		appender.accept(builder);
		builder.append(HTML_CLOSING_TAG);
		return builder;
	}

	private static void bold(@NotNull StringBuilder builder, @NotNull String content) {
		builder.append(BOLD_OPENING_TAG).append(content).append(BOLD_CLOSING_TAG);
	}
}
