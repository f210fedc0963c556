/*
 * Keeps the formatted text and color scheme for one field, chosen by colorIndex, of the quote for
 * the symbol held in a context descriptor. Changes to the symbol, ThinkBack state or user
 * properties on the descriptor, and quote updates from a FullQuoteAgent, all lead into updateData.
 * updateData fetches the quote, formats the chosen field, picks colors and then notifies listeners
 * in registration order. A symbol change also resubscribes the agent to the symbols parsed from
 * the symbol string. The model also builds the symbol action context for mouse events.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FullQuoteDisplayModel implements PropertyListener, ActionProvider, FullQuoteListener {
	/**
	 * Localized once when the class loads, with the English text as the fallback; used only when
	 * addPrefix is set.
	 */
	private static final String ASK_PREFIX = LocalizerHook.getString_u("userbase.regsheet.FullQuoteDisplayModel.AskPrefix", "A: ");
	private static final String BID_PREFIX = LocalizerHook.getString_u("userbase.regsheet.FullQuoteDisplayModel.BidPrefix", "B: ");
	private static final String MARK_PREFIX = LocalizerHook.getString_u("userbase.regsheet.FullQuoteDisplayModel.MarkPrefix", "M: ");
	
	private final ContextDescriptor cd;
	
	protected final FullQuoteColoring colorIndex;
	
	private final boolean addPrefix;
	
	private final FullQuoteAgent agent;
	
	private final List<Listener> listeners = new ArrayList<>();
	
	/**
	 * Every color this model picks comes from the foreground price getter set, including the stale
	 * scheme.
	 */
	private final PriceValueSchemeGetters schemeGetters = PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS;
	
	private Object value;
	private FullQuote fullQuote;
	private ResourceGetter<ComponentColorScheme> colorSchemeGetter;
	
	public FullQuoteDisplayModel(ContextDescriptor cd, FullQuoteColoring colorIndex, boolean addPrefix) {
		this.cd = cd;
		this.colorIndex = colorIndex;
		this.addPrefix = addPrefix;
		
		agent = new FullQuoteAgent(cd);
		agent.setListener(this);
		
		this.cd.addAndFireListener(SymbolProperty.KEY, this);
		this.cd.addListener(ThinkBackState.KEY, this);
		this.cd.addListener(UserProperties.KEY, this);
		// Called directly so that value, fullQuote and colorSchemeGetter are filled before the
		// constructor returns; no listeners are registered yet, so none are notified here.
		updateData();
	}
	
	public Object getValue() {
		return value;
	}
	
	public ResourceGetter<ComponentColorScheme> getColorScheme() {
		return colorSchemeGetter;
	}
	
	public FullQuote getFullQuote() {
		return fullQuote;
	}
	
	public void addListener(Listener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	@Override
	public void propertyFired(PropertyKey<?> key) {
		if (key == SymbolProperty.KEY) {
			// The symbol value may be composite, so it is split into its component symbols before
			// subscribing. updateData then reads the quote again under the new symbol.
			agent.setSubscription(CompositeSymbolUtils.parseCompositeToSymbols(SymbolProperty.KEY.getValue(cd)));
			updateData();
		} else if (key == ThinkBackState.KEY || key == UserProperties.KEY) {
			updateData();
		}
	}
	
	@Override
	public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
		// Only an update map with a key exactly equal to the current symbol string triggers a
		// refresh; updates for other symbols are ignored.
		if (updates.containsKey(SymbolProperty.KEY.getValue(cd)))
			updateData();
	}
	
	@Override
	public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
		// With no symbol there is nothing to act on, so no context menu is offered.
		if (SymbolProperty.KEY.getValue(cd) == null)
			return null;
		// Reads the quote again from the agent instead of using the cached fullQuote field.
		FullQuoteEntity fqe = new FullQuoteEntity(agent.getFullQuote(SymbolProperty.KEY.getValue(cd)));
		return new ActionContext(cd, ActionGroup.SYMBOL, SymbolActionItem.MENU, fqe, this, me);
	}
	
	private void updateData() {
		if (cd == null)
			return;
		String symbol = SymbolProperty.KEY.getValue(cd);
		// A missing symbol is passed to the agent as an empty string rather than null.
		if (symbol == null)
			symbol = "";
		setFullQuote(agent.getFullQuote(symbol));
	}
	
	private void setFullQuote(FullQuote fullQuote) {
		// All three fields are set before any listener runs, so a listener reading getValue and
		// getColorScheme sees a consistent pair.
		this.fullQuote = fullQuote;
		this.value = formatFullQuote(fullQuote);
		this.colorSchemeGetter = updateColors(fullQuote);
		listeners.forEach(Listener::changed);
	}
	
	private ResourceGetter<ComponentColorScheme> updateColors(FullQuote fullQuote) {
		// A snapshot or stale quote always gets the stale scheme, whatever its trend or blink
		// state.
		if (fullQuote.isSnapshotOrStaleQuote())
			return schemeGetters.getStaleColorSchemeGetter();
		
		TrendDirection coloring = fullQuote.getColoring(colorIndex);
		boolean isBlinking = fullQuote.isFieldBlinking(colorIndex);
		return PriceValueColoringUtil.getColor(schemeGetters, coloring, isBlinking);
	}
	
	private Object formatFullQuote(FullQuote fullQuote) {
		// Stays NaN for any coloring that the first switch does not list.
		double value = Double.NaN;
		switch (colorIndex) {
		case COLORING_ASK:
			value = fullQuote.getAsk();
			break;
		case COLORING_BID:
			value = fullQuote.getBid();
			break;
		case COLORING_MARK:
			value = fullQuote.getMark(Utils.getOms(cd));
			break;
		case COLORING_LAST:
			value = fullQuote.getLast();
			break;
		case COLORING_ASK_SIZE:
			value = fullQuote.getAskSize();
			break;
		case COLORING_BID_SIZE:
			value = fullQuote.getBidSize();
			break;
		case COLORING_NET_CHANGE:
			value = fullQuote.getNetChange();
			break;
		case COLORING_BID_NET_CHANGE:
			value = fullQuote.getNetChange(Utils.getOms(cd), QuotePriceType.BID);
			break;
		case COLORING_ASK_NET_CHANGE:
			value = fullQuote.getNetChange(Utils.getOms(cd), QuotePriceType.ASK);
			break;
		case COLORING_MARK_NET_CHANGE:
			value = fullQuote.getNetChange(Utils.getOms(cd), QuotePriceType.MARK);
			break;
		case COLORING_PERCENT_CHANGE:
			value = fullQuote.getPercentChange();
			break;
		case COLORING_BID_PERCENT_CHANGE:
			value = fullQuote.getPercentChange(Utils.getOms(cd), QuotePriceType.BID);
			break;
		case COLORING_ASK_PERCENT_CHANGE:
			value = fullQuote.getPercentChange(Utils.getOms(cd), QuotePriceType.ASK);
			break;
		case COLORING_MARK_PERCENT_CHANGE:
			value = fullQuote.getPercentChange(Utils.getOms(cd), QuotePriceType.MARK);
			break;
		}
		
		// getPrefix returns text only for ask, bid and mark, so a last price has no prefix even
		// when addPrefix is true.
		String prefix = addPrefix ? getPrefix() : "";
		switch (colorIndex) {
		case COLORING_ASK:
		case COLORING_BID:
		case COLORING_MARK:
		case COLORING_LAST: {
			// For example, with COLORING_BID and addPrefix set, the text is the localized bid
			// prefix followed by the bid formatted with the quote's own price format.
			String priceStr = prefix + fullQuote.getQuoteFormat(true).format(value);
			// Pairs the raw number with its text, so the split value built from cd and the
			// instrument still has the number behind the string.
			FormattedValue fv = FormattedValue.getValue(value, priceStr);
			return SplitFormattedValue.getSplitValue(cd, fv, fullQuote.getInstrument());
		}
		case COLORING_ASK_SIZE:
		case COLORING_BID_SIZE:
			// Sizes ignore the quote's price format and always use the shared integer format with
			// separators.
			return DoubleFormat.INTEGER_SEPARATORS.format(value);
		case COLORING_NET_CHANGE:
		case COLORING_BID_NET_CHANGE:
		case COLORING_ASK_NET_CHANGE:
		case COLORING_MARK_NET_CHANGE:
			// All four net change variants share the quote's NET_CHANGE format; they differ only
			// in which price the change is measured from.
			return fullQuote.getFormat(DoubleFormatGroup.NET_CHANGE).format(value);
		case COLORING_PERCENT_CHANGE:
		case COLORING_BID_PERCENT_CHANGE:
		case COLORING_ASK_PERCENT_CHANGE:
		case COLORING_MARK_PERCENT_CHANGE:
			return CommonFormatters.formatPercentChange(value);
		// Any coloring that neither switch handles displays as empty text.
		default:
			return "";
		}
	}
	
	private String getPrefix() {
		return colorIndex == FullQuoteColoring.COLORING_ASK ? ASK_PREFIX : colorIndex == FullQuoteColoring.COLORING_BID ? BID_PREFIX : colorIndex == FullQuoteColoring.COLORING_MARK ? MARK_PREFIX : "";
	}
	
	/**
	 * Called with no arguments after every refresh; implementations read the new state through the
	 * getters.
	 */
	public interface Listener {
		void changed();
	}
}
