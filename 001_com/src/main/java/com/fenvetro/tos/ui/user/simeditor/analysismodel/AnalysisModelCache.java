/*
 * Lazily computes and memoizes the simulated trades, position balances, forex data providers,
 * yearly cost and margined positions that feed the analysis view. Results are filtered by
 * selection state, by draw colour index and by the current view mode. Each getter checks the view
 * mode first, then returns its memo or builds the result from the entities container and stores
 * it. hardReset drops every memo so the next call rebuilds it. setViewMode and setSubgroup do not
 * clear memos, so results built under an earlier mode or subgroup stay until hardReset. A static,
 * lock-guarded map interns one ExpirationSeriesKey per option series.
 */
package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.analysis.ForexAnalysisDataProvider;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.SubgroupsDistribution;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;
import com.fenvetro.tos.ui.user.pstate.PositionStatementUtil;
import com.fenvetro.tos.ui.user.simeditor.ExpirationSeriesKey;
import com.fenvetro.tos.ui.user.simeditor.ForexAnalysisDataProviderImpl;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.util.LongHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

@ThreadSafe
public class AnalysisModelCache {
	/**
	 * Static interning map shared by every cache instance and never cleared. It is read and
	 * written only while holding its own monitor.
	 */
	private static final Map<OptionSeriesKey, ExpirationSeriesKey> OPTION_SERIES_STRING_CACHE = new HashMap<>();
	/**
	 * Reusable lookup probe whose fields are overwritten before each lookup, so a cache hit
	 * allocates nothing. It is never stored as a map key.
	 */
	private static final OptionSeriesKey SHARED_SERIES_KEY = new OptionSeriesKey();
	/**
	 * Memo for getMarginedPositions; null means it has not been built since the last hardReset.
	 */
	@GuardedBy("this")
	private List<Position> currentMarginedPositions;
	/**
	 * Memo for getActiveTrades; null means not built. After it is built, the entity list passed to
	 * later calls is ignored until hardReset.
	 */
	@GuardedBy("this")
	private List<OrderDataNode> currentActiveTrades;
	/**
	 * Per-singleOrderId memos: key 0 holds the result for all selected entities, and a nonzero key
	 * holds the result for entities drawn with that colour index. Every accessor is synchronized
	 * on this object.
	 */
	private final LongHashMap<List<OrderData>> currentActiveTradesByOrderId =
			new LongHashMap<>();
	private final LongHashMap<List<Balance>> currentActiveBalances =
			new LongHashMap<>();
	private final LongHashMap<List<ForexAnalysisDataProvider>> currentActiveForexBalances =
			new LongHashMap<>();
	/**
	 * Memo of getYearCost, using the same singleOrderId keys as the maps above.
	 */
	private final LongHashMap<Double> yearCost = new LongHashMap<>();

	private final ContextDescriptor cd;
	private final AnalysisEntitiesContainer entitiesContainer;
	private final AnalysisModel.CircleColorList colorList;
	private final AccountToBalancesMapWrapper accountToBalancesMapWrapper;

	private final InstrumentAgent instrumentAgent;

	private final CoercedStrikeCalculator coercedStrikeCalculator;

	// state variables
	@GuardedBy("this")
	private AnalysisModelViewMode viewMode;
	@GuardedBy("this")
	private PositionsSubgroup subgroup;

	/**
	 * The instrument agent and the coerced strike calculator are resolved once here from the
	 * context and reused by every margined position built later.
	 */
	public AnalysisModelCache(ContextDescriptor cd, AnalysisEntitiesContainer entitiesContainer, AnalysisModel.CircleColorList colorList,
			AccountToBalancesMapWrapper accountToBalancesMapWrapper, AnalysisModelViewMode viewMode) {
		this.cd = cd;
		this.entitiesContainer = entitiesContainer;
		this.colorList = colorList;
		this.accountToBalancesMapWrapper = accountToBalancesMapWrapper;
		this.viewMode = viewMode;

		instrumentAgent = new InstrumentAgent(cd);
		coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
	}

	/**
	 * Getters see the new mode at once in their early-return checks, but lists memoized under the
	 * old mode are kept until hardReset.
	 */
	public synchronized void setViewMode(AnalysisModelViewMode viewMode) {
		this.viewMode = viewMode;
	}

	/**
	 * Returns true when a subgroup is set for the first time or differs from the current one, so
	 * the caller can decide whether to reset. Example: setting A and then A again returns true,
	 * then false. Memos are not cleared here.
	 */
	public synchronized boolean setSubgroup(PositionsSubgroup subgroup) {
		if (this.subgroup == null || !this.subgroup.equals(subgroup)) {
			this.subgroup = subgroup;
			return true;
		}
		return false;
	}

	/**
	 * Keeps only selected entities whose underlying symbol is in the container. The list is built
	 * once, from the first entityList passed in.
	 */
	public synchronized List<OrderDataNode> getActiveTrades(EntityList<OrderDataNode> entityList) {
		if (viewMode == AnalysisModelViewMode.HIDE_SIMULATIONS)
			return Collections.emptyList(); // simulations are hidden
		if (currentActiveTrades == null) {
			currentActiveTrades = new ArrayList<>(entityList.size());
			for (OrderDataNode entity : entityList)
				if (entitiesContainer.containsSymbol(entity.getUnderlyingSymbol()) && entity.isSelected())
					currentActiveTrades.add(entity);
		}
		// Wrapped so callers cannot modify the memo through the returned list.
		return Collections.unmodifiableList(currentActiveTrades);
	}

	/**
	 * A singleOrderId of 0 selects every selected order; a nonzero id selects draw-selected orders
	 * whose colour index equals it. The memo list itself is returned unwrapped.
	 */
	public synchronized List<OrderData> getTradesList(int singleOrderId) {
		if (viewMode == AnalysisModelViewMode.HIDE_SIMULATIONS)
			return Collections.emptyList(); // simulations are hidden

		List<OrderData> activeTradesLocal = currentActiveTradesByOrderId.get(singleOrderId);
		if (activeTradesLocal != null)
			return activeTradesLocal;

		activeTradesLocal = new ArrayList<>();
		for (String symbol : entitiesContainer.getAllSymbols()) {
			for (OrderDataNode order : entitiesContainer.getEditorEntityAgent(symbol).getEntityList()) {
				// Since && binds tighter than ||, this reads as (nonzero id AND draw-selected AND
				// colour match) OR (id 0 AND selected).
				if (singleOrderId != 0 && order.isDrawSelected() && singleOrderId == colorList.getColorIndex(order) ||
						singleOrderId == 0 && order.isSelected()) {
					// cache a copy of the node rather than the node itself
					activeTradesLocal.add(new OrderDataNode(order));
				}
			}
		}

		currentActiveTradesByOrderId.put(singleOrderId, activeTradesLocal);
		return activeTradesLocal;
	}

	/**
	 * Uses the same id rules as getTradesList, but applied to position entities. Entities whose
	 * first balance is zero are skipped.
	 */
	public synchronized List<Balance> getBalanceList(int singleOrderId) {
		if (viewMode == AnalysisModelViewMode.HIDE_POSITIONS)
			return Collections.emptyList(); // positions are hidden

		List<Balance> balanceListLocal = currentActiveBalances.get(singleOrderId);
		if (balanceListLocal != null)
			return balanceListLocal;

		balanceListLocal = new ArrayList<>();
		for (String uSymbol : entitiesContainer.getAllSymbols()) {
			for (BalanceEntity be : entitiesContainer.getPositionEntities(uSymbol)) {
				// Only the first balance of each entity is examined, so each entity must have at
				// least one balance or get(0) throws.
				Balance bal = be.getBalances().get(0);
				if ((singleOrderId != 0 && be.isDrawSelected() && singleOrderId == colorList.getColorIndex(be) ||
						singleOrderId == 0 && be.isSelected()) &&
						bal.getBalance() != 0D) {
					balanceListLocal.add(bal);
				}
			}
		}

		currentActiveBalances.put(singleOrderId, balanceListLocal);
		return balanceListLocal;
	}

	public synchronized List<ForexAnalysisDataProvider> getForexAnalysisDataProviders(
			int singleOrderId) {
		if (viewMode == AnalysisModelViewMode.HIDE_POSITIONS)
			return Collections.emptyList(); // positions are hidden

		List<ForexAnalysisDataProvider> currActiveForexBalancesList = currentActiveForexBalances.get(singleOrderId);
		if (currActiveForexBalancesList != null)
			return currActiveForexBalancesList;

		// The result list is created on the first symbol and sized from that symbol's entity
		// count. With no symbols it stays null and falls through to the empty-list case below.
		for (String uSymbol : entitiesContainer.getAllSymbols()) {
			ArrayEntityList<BalanceEntity> positionEntities = entitiesContainer.getPositionEntities(uSymbol);
			if (currActiveForexBalancesList == null)
				currActiveForexBalancesList = new ArrayList<>(positionEntities.size());
			for (BalanceEntity be : positionEntities) {
				Balance bal = be.getBalances().get(0);
				if ((singleOrderId != 0 && be.isDrawSelected() && singleOrderId == colorList.getColorIndex(be) ||
						singleOrderId == 0 && be.isSelected()) &&
						bal.getBalance() != 0D && ForexPositionEntity.isForex(be)) {
					currActiveForexBalancesList.add(new ForexAnalysisDataProviderImpl(be));
				}
			}
		}

		// Reached only when the container has no symbols; an immutable empty list is memoized.
		if (currActiveForexBalancesList == null) {
			currActiveForexBalancesList = Collections.emptyList();
		}
		currentActiveForexBalances.put(singleOrderId, currActiveForexBalancesList);
		return currActiveForexBalancesList;
	}

	/**
	 * Not memoized: each call re-reads the current account and returns a fresh list. Each position
	 * has its zeroed, expired balances filtered out.
	 */
	public synchronized Collection<Position> getCurrentAccountPositions() {
		Account account = AccountAgent.getCurrentAccount(cd);
		if (account == null)
			return Collections.emptyList();

		if (PositionsSubgroup.isDefined(subgroup)) {
			SubgroupsDistribution distribution = PositionsGroupsAgent.splitAccountBySubgroups(cd, account);
			// When the subgroup id is absent from the distribution, account becomes null and the
			// method returns an empty list.
			account = distribution.getSubgroupsToAccounts().get(subgroup.getSubgroupId());
		}

		if (account == null)
			return Collections.emptyList();

		List<Position> positions = new ArrayList<>();
		for (Position position : account.getPositionsBySystem(AccountSystem.ALL))
			positions.add(PositionStatementUtil.filterZeroedExpiredBalancesNgoms(position));

		return positions;
	}

	/**
	 * Builds a copy of each account position whose underlying is in the container, then an empty
	 * placeholder for each remaining container symbol. Example: the container holds AAA and BBB
	 * and the account holds AAA, giving AAA with its accepted balances and an empty BBB. The
	 * null-account check runs before the memo on every call.
	 */
	public synchronized List<Position> getMarginedPositions() {
		Account account = AccountAgent.getCurrentAccount(cd);
		if (account == null)
			return Collections.emptyList();

		if (currentMarginedPositions == null) {
			Collection<Position> positions = getCurrentAccountPositions();

			currentMarginedPositions = new ArrayList<>(positions.size());
			// Records the underlyings covered by account positions so the second loop adds
			// placeholders only for the rest.
			Set<String> seenUnderlyings = new HashSet<>(positions.size());

			for (Position position : positions) {
				if (!entitiesContainer.containsSymbol(position.getUnderlyingSymbol())) {
					continue;
				}
				seenUnderlyings.add(position.getUnderlyingSymbol());

				Position activePosition = new Position(position.getUnderlyingInstrument());
				activePosition.setAccountKey(position.getAccountKey());
				activePosition.setCoercedStrikeCalculator(coercedStrikeCalculator);

				// In HIDE_POSITIONS the position is still added, but with no balances, so each
				// symbol keeps one entry.
				if (viewMode != AnalysisModelViewMode.HIDE_POSITIONS) {
					for (Balance balance : position.getAllBalances()) {
						if (accountToBalancesMapWrapper.getUseBalance(account.getAccountKey(), position.getAccountKey(), balance)) {
							activePosition.putBalance(balance);
						}
					}
				}

				assert activePosition.getAccountKey() != null;

				currentMarginedPositions.add(activePosition);
			}

			for (String symbol : entitiesContainer.getAllSymbols()) {
				if (seenUnderlyings.contains(symbol))
					continue;
				Instrument instrument = instrumentAgent.getInstrument(symbol);
				if (instrument == null) {
					// A symbol unknown to the instrument agent gets a synthesized stock root
					// instrument so its placeholder can still be built.
					instrument = Instrument.createRootInstrument(InstrumentType.STOCK, 0, symbol, "");
				}

				Position activePosition = new Position(instrument);
				// Placeholders take the key of the current account fetched at the top of this
				// method, not the subgroup's account.
				activePosition.setAccountKey(account.getAccountKey());
				activePosition.setCoercedStrikeCalculator(coercedStrikeCalculator);

				currentMarginedPositions.add(activePosition);
			}
		}
		return Collections.unmodifiableList(currentMarginedPositions);
	}

	/**
	 * Adds getYearValueCost at most once per underlying symbol, from its first entity that matches
	 * the id rules and has a nonzero first balance. Example: two symbols with matching entities of
	 * costs 5 and 7 give 12, however many entities match in each.
	 */
	public synchronized double getYearCost(int singleOrderId) {
		if (viewMode == AnalysisModelViewMode.HIDE_POSITIONS)
			return 0.0; // positions are hidden

		Double yearCostLocal = yearCost.get(singleOrderId);
		if (yearCostLocal != null)
			return yearCostLocal;

		yearCostLocal = 0.0;

		for (String uSymbol : entitiesContainer.getAllSymbols()) {
			boolean addYearCost = true;

			for (BalanceEntity be : entitiesContainer.getPositionEntities(uSymbol)) {
				Balance bal = be.getBalances().get(0);
				if ((singleOrderId != 0 && be.isDrawSelected() && singleOrderId == colorList.getColorIndex(be) ||
						singleOrderId == 0 && be.isSelected()) &&
						bal.getBalance() != 0D) {
					// The addYearCost flag stops a second matching entity of the same symbol from
					// adding its cost again.
					if (addYearCost) {
						yearCostLocal += be.getPosition().getYearValueCost();
						addYearCost = false;
					}
				}
			}
		}

		yearCost.put(singleOrderId, yearCostLocal);
		return yearCostLocal;
	}

	/**
	 * Clears only the memos; viewMode, subgroup and the static series map are left as they are.
	 */
	public synchronized void hardReset() {
		currentMarginedPositions = null;
		currentActiveTrades = null;
		currentActiveTradesByOrderId.clear();
		currentActiveBalances.clear();
		currentActiveForexBalances.clear();
		yearCost.clear();
	}

	@Nullable
	public static ExpirationSeriesKey composeOptionSeries(Instrument instr) {
		if (!instr.isOption())
			return null;

		synchronized (OPTION_SERIES_STRING_CACHE) {
			// The shared probe is only written while holding the map's lock, so concurrent callers
			// cannot overwrite each other's probe fields.
			SHARED_SERIES_KEY.setFields(instr);
			ExpirationSeriesKey s = OPTION_SERIES_STRING_CACHE.get(SHARED_SERIES_KEY);
			if (s == null) {
				s = new ExpirationSeriesKey(instr);
				// A new key object is stored, because the probe is overwritten on the next call.
				OPTION_SERIES_STRING_CACHE.put(new OptionSeriesKey(instr), s);
			}
			return s;
		}
	}

	/**
	 * Map key built from the four instrument fields that composeOptionSeries groups option series
	 * by.
	 */
	private static class OptionSeriesKey {
		private long expiration;
		private double spc;
		private double dv;
		private String au;

		OptionSeriesKey() {
		}

		OptionSeriesKey(Instrument instrument) {
			setFields(instrument);
		}

		public void setFields(Instrument instrument) {
			expiration = instrument.getExpiration();
			spc = instrument.getSPC();
			dv = instrument.getDV();
			au = instrument.getAdditionalUnderlyings();
		}

		/**
		 * The int cast keeps only the low 32 bits of the expiration; equal keys still share an
		 * expiration, so the result agrees with equals.
		 */
		@Override
		public int hashCode() {
			// hash by expiration only; equals compares the remaining fields
			return (int) expiration;
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof OptionSeriesKey))
				return false;

			OptionSeriesKey another = (OptionSeriesKey) obj;

			boolean equals = expiration == another.expiration;
			// Doubles are compared with ==, so a NaN field never matches and 0.0 matches -0.0.
			equals &= spc == another.spc;
			equals &= dv == another.dv;
			// StringUtils.equals treats two null values as equal.
			equals &= StringUtils.equals(au, another.au);
			return equals;
		}
	}
}
