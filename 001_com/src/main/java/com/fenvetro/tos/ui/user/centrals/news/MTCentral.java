/*
 * Keeps one watch-list subscription for each news category that a registered agent uses, turns
 * each watch-list result into an ordered, unmodifiable list of full-quote entities cached per
 * category, and keeps a per-category highlight flag. resubscribeNow gathers the agents'
 * categories, forgets the ones no longer used, and creates or retargets a WatchListAgent for each
 * needed one. That agent's listener calls categoryUpdated, which rebuilds the cache, picks a
 * SYMBOLS or HIGHLIGHTING notice, and notifies the agents of that category. A category is
 * highlighted when its symbol set changes while no selected agent shows it, and cleared when it is
 * shown or becomes empty.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.util.MTNewsCategory;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * This is the central to provide symbol lists of each MTNewsCategory supported.
 */
public class MTCentral extends BaseCentral<MTAgent> {
	@NonNls
	private static final Logging log = Logging.getLogging(MTCentral.class);

	static final PropertyKey<MTCentral> KEY = new PropertyKey<>(MTCentral.class, false);

	private final EnumMap<MTNewsCategory, List<FullQuoteEntity>> fqCache = new EnumMap<>(MTNewsCategory.class);
	/**
	 * A missing entry reads as not highlighted; only Boolean.TRUE and Boolean.FALSE are ever
	 * stored.
	 */
	private final AbstractMap<MTNewsCategory, Boolean> highlighting = new EnumMap<>(MTNewsCategory.class);

	/**
	 * Entries stay after forgetCategory, which only sets the subscription to 0, so a later
	 * resubscribe reuses the same WatchListAgent.
	 */
	private final EnumMap<MTNewsCategory, WatchListAgent> watchListAgents = new EnumMap<>(MTNewsCategory.class);
	private final FullQuoteEntityAgent fullQuoteEntityAgent;

	private EnumSet<MTNewsCategory> subscription = EnumSet.noneOf(MTNewsCategory.class);

	public MTCentral(ContextDescriptor cd) {
		super(cd, KEY);

		fullQuoteEntityAgent = new SimpleFullQuoteEntityAgent(cd);
	}

	@Override
	protected void resubscribeNow() {
		// update categories
		EnumSet<MTNewsCategory> newSubscription = EnumSet.noneOf(MTNewsCategory.class);
		for (MTAgent agent : agents) {
			if (agent.getCategory() != null) {
				newSubscription.add(agent.getCategory());
			}
		}

		// An unchanged category set needs no unsubscribing or subscribing.
		if (newSubscription.equals(subscription))
			return;

		// unsubscribe
		for (MTNewsCategory category : subscription) {
			// A dropped category loses its cache and highlight, and its watch list is set to id 0.
			if (!newSubscription.contains(category))
				forgetCategory(category);
		}

		for (MTNewsCategory category : newSubscription) {

			// process one addition category
			WatchListAgent watchListAgent = watchListAgents.get(category);
			if (watchListAgent == null) {
				final MTNewsCategory fCategory = category;
				watchListAgents.put(category, watchListAgent = new WatchListAgent(cd));
				final WatchListAgent tmp = watchListAgent;
				// Results arriving while this agent's watch-list id is 0, as after forgetCategory,
				// are ignored, so a forgotten category is not filled again.
				watchListAgent.setListener(x -> {
					if (tmp.getWatchListId() != 0)
						categoryUpdated(fCategory);
				});
			}// otherwise just resubscribe
			// Retargets only when the id differs, which also revives an agent left at 0 by
			// forgetCategory.
			if (watchListAgent.getWatchListId() != category.getWatchListId())
				watchListAgent.setSubscription(category.getWatchListId());
		}
		subscription = newSubscription;

		if (log.debugEnabled()) {
			log.debug("MTCentral has " + (!agents.isEmpty() ? String.valueOf(agents.size()) : "no") + " agent" + (agents.size() == 1 ? "" : "s"));
			log.debug(newSubscription.toString());
		}
	}

	private void forgetCategory(MTNewsCategory category) {
		highlighting.remove(category);
		fqCache.remove(category);
		WatchListAgent watchListAgent = watchListAgents.get(category);
		if (watchListAgent != null)
			watchListAgent.setSubscription(0);
		log.debug("MTCentral forgot category " + category);
	}

	private void categoryUpdated(MTNewsCategory category) {
		WatchListAgent watchListAgent = watchListAgents.get(category);
		WatchListResult watchListResult = watchListAgent.getResult(true);
		List<String> symbols = watchListResult.getSymbols();

		// process update

		List<FullQuoteEntity> fqList = new ArrayList<>();
		// Ordinal keeps the position in the watch-list result: symbols [A, B, C] get 0, 1, 2.
		int i = 0;
		for (String symbol : symbols) {
			FullQuoteEntity fqe = fullQuoteEntityAgent.createEntityForSymbol(symbol);
			fqe.setOrdinal(i++);
			fqList.add(fqe);
		}

		// check for change of symbols
		List<FullQuoteEntity> list = fqCache.get(category);
		MTListener.Cause cause;
		if (list != null) {
			Set<String> oldSymbols = new HashSet<>();
			for (FullQuoteEntity fullQuoteEntity : list) {
				oldSymbols.add(fullQuoteEntity.getSymbol());
			}

			// Same symbol set in any order counts as a highlighting-only change: old {A, B} and
			// new [B, A] give HIGHLIGHTING, new [A, B, C] gives SYMBOLS; a duplicate in the new
			// list makes the sizes differ and also gives SYMBOLS.
			cause = (oldSymbols.size() == symbols.size() && symbols.containsAll(oldSymbols))
					? MTListener.Cause.HIGHLIGHTING : MTListener.Cause.SYMBOLS;
		} else
			cause = MTListener.Cause.SYMBOLS;

		// Stored unmodifiable because getFullQuotes hands this same list to every agent.
		fqCache.put(category, Collections.unmodifiableList(fqList));

		// update highlighting
		if (symbols.isEmpty()) {
			// An empty category is never left highlighted.
			highlighting.put(category, Boolean.FALSE);
		} else if (!isCategoryShown(category) && cause == MTListener.Cause.SYMBOLS)
			highlighting.put(category, Boolean.TRUE);

		// notify agents
		for (MTAgent agent : agents) {
			if (agent.getCategory() == category)
				agent.fireDataChanged(cause);
		}
	}

	List<FullQuoteEntity> getFullQuotes(MTNewsCategory category) {
		List<FullQuoteEntity> fqList = fqCache.get(category);
		// Before the first update or after forgetting, callers get an empty list instead of null.
		return fqList != null ? fqList : Collections.<FullQuoteEntity>emptyList();
	}

	/**
	 * Only selected agents count; an unselected agent with the same category does not make it
	 * shown.
	 */
	private boolean isCategoryShown(MTNewsCategory category) {
		for (MTAgent agent : agents) {
			if (agent.isSelected() && agent.getCategory() == category)
				return true;
		}
		return false;
	}

	/**
	 * Selecting clears the highlight, deselecting leaves it as is; agents with this category get a
	 * HIGHLIGHTING notice either way, and a null category notifies agents that have none.
	 */
	void updateHighLighting(MTNewsCategory category) {
		if (category != null && isCategoryShown(category))
			highlighting.put(category, Boolean.FALSE);

		// update agents
		for (MTAgent agent : agents) {
			if (agent.getCategory() == category) {
				agent.fireDataChanged(MTListener.Cause.HIGHLIGHTING);
			}
		}
	}

	boolean needHighlightCategory(MTNewsCategory category) {
		// Identity comparison works because only the Boolean constants are stored; a missing key
		// gives null and so false.
		return highlighting.get(category) == Boolean.TRUE;
	}

}
