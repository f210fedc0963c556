/*
 * Keeps the price slices shown on the analysis chart for the active symbol, plus one separate
 * default slice, and notifies registered listeners after changes. Slice lists are kept per symbol
 * in a map, and updateSymbol makes the matching list the active one, so later edits change that
 * map entry in place. loadConfiguration rebuilds the map from preferences. storeConfiguration
 * writes it back and drops symbols whose slices still match the default rules. Methods that change
 * slice values recalculate the affected slices before firing the change event.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.analysis.AnalysisPriceRule;
import com.fenvetro.tos.math.analysis.AnalysisPriceRule.PriceMode;
import com.fenvetro.tos.math.analysis.AnalysisPriceRuleOffsetMode;
import com.fenvetro.tos.math.analysis.Pricer;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;

public class ChartModel implements ProbabilityChangeListener {
	private static final Logging log = Logging.getLogging(ChartModel.class);

	/**
	 * storeConfiguration deletes only child nodes with this prefix before rewriting a symbol's
	 * slices.
	 */
	@NonNls private static final String SLICE_PREFIX = "PHE_";
	/**
	 * Symbol nodes are numbered from 0, and the number counts only the symbols actually stored.
	 */
	@NonNls private static final String SYMBOL_PREFIX = "SYMBOL_";

	private static final Node<AnalysisPriceRule> PRICE_OFFSET_ATTR = Node.withCodecs("PRICE MODE", AnalysisPriceRule::store, AnalysisPriceRule::restore);
	private static final Node<Double> STOCK_PRICE_ATTR = Node.ofDouble("STOCK PRICE", 0.0);
	private static final Node<String> TICKER = Node.withCodecs("TICKER", StringEscapeUtils::escapeXml, StringEscapeUtils::unescapeXml);

	/**
	 * isDefaultPHEList compares slice rules against these exact instances, so a slice counts as
	 * default only if it holds the same objects.
	 */
	private static final List<AnalysisPriceRule> DEFAULT_PRICE_RULE_LIST = AnalysisPriceRule.createLiveList(AnalysisPriceRuleOffsetMode.PERCENT, +10, Double.NaN, -10);
	private static final List<AnalysisPriceRule> DEFAULT_STRESS_TEST_PRICE_RULE_LIST = AnalysisPriceRule.createListForStressMode();

	private final AnalysisModel model;
	private final List<ChartModelListener> listeners = new ArrayList<ChartModelListener>();
	private PriceSliceEntity defaultEntity;
	/**
	 * After updateSymbol this is the same list object as the map value, so changes made through it
	 * update the map.
	 */
	private List<PriceSliceEntity> entities = new ArrayList<PriceSliceEntity>();
	/**
	 * Insertion order decides the SYMBOL_ index each symbol gets when stored.
	 */
	private final Map<String, List<PriceSliceEntity>> symbolToSlices = new LinkedHashMap<String, List<PriceSliceEntity>>();

	private final CoercedStrikeCalculator coercedStrikeCalculator;

	public ChartModel(AnalysisModel model, CoercedStrikeCalculator coercedStrikeCalculator) {
		this.model = model;
		this.coercedStrikeCalculator = coercedStrikeCalculator;
		// Builds the default slices and the default entity; no listeners are registered yet, so
		// the event reaches nobody.
		resetSlices();
	}

	/**
	 * Sorts a copy of the prices in ascending order and leaves the slice order untouched, unlike
	 * sort().
	 */
	public double[] getSortedPrices() {
		double[] prices = new double[entities.size()];
		for (int i = 0; i < prices.length; i++)
			prices[i] = entities.get(i).getStockPrice();
		Arrays.sort(prices);
		return prices;
	}

	public List<PriceSliceEntity> getEntities() {
		return entities;
	}

	public PriceSliceEntity getDefaultEntity() {
		return defaultEntity;
	}

	public static <T> Comparator<T> comparingDouble(ToDoubleFunction<? super T> keyExtractor) {
		return (c1, c2) -> TosMath.compare(keyExtractor.applyAsDouble(c1), keyExtractor.applyAsDouble(c2));
	}

	public void sort() {
		// Reversed, so the slice with the highest stock price comes first.
		Collections.sort(entities, comparingDouble(PriceSliceEntity::getStockPrice).reversed());
		fireChartModelEvent();
	}

	public void recalculate(PriceSliceEntity entity) {
		recalculate(Collections.singletonList(entity));
	}

	public void recalculate(List<PriceSliceEntity> list) {
		for (PriceSliceEntity entity : list)
			entity.recalculate();
		fireChartModelEvent();
	}

	public double getPriceAt(int index) {
		return entities.get(index).getStockPrice();
	}

	public void setPriceAt(int index, double value) {
		PriceSliceEntity entity = entities.get(index);
		// The price is rounded for the slice's symbol, and the rule switches to LOCKED, the mode
		// for which storeConfiguration saves the explicit stock price.
		double price = Pricer.round(entity.getSymbol(), value);
		entity.setStockPrice(price);
		entity.setPriceRule(entity.getPriceRule().withPriceMode(PriceMode.LOCKED));
		recalculate(entity);
	}

	public void deleteSlice(PriceSliceEntity phe) {
		// The last remaining slice is never removed; removing a slice that is not in the list
		// still fires the event.
		if (entities.size() == 1)
			return;
		entities.remove(phe);
		fireChartModelEvent();
	}

	public int getPriceBarCount() {
		return entities.size();
	}

	public void setPriceBarCount(int newValue) {
		// Capped at 11, the same limit addSlice uses.
		newValue = Math.min(newValue, 11);
		List<PriceSliceEntity> ne = new ArrayList<PriceSliceEntity>();
		int i = 0;
		while (i < entities.size() && i < newValue)
			ne.add(entities.get(i++));
		List<PriceSliceEntity> list = new ArrayList<PriceSliceEntity>();
		// Adds the shortfall after copying; e.g. with 3 slices and newValue 5, i ends the copy at
		// 3, so two slices are added; with newValue 2, only two are copied and the third is
		// dropped.
		while (i++ < newValue) {
			PriceSliceEntity e = new PriceSliceEntity(model, coercedStrikeCalculator);
			ne.add(e);
			list.add(e);
		}
		// Refilling the same list keeps the map entry in step; only the newly created slices are
		// recalculated.
		entities.clear();
		entities.addAll(ne);
		recalculate(list);
	}

	public void synchronizeWithRules(List<AnalysisPriceRule> rules) {
		entities.clear();
		for (AnalysisPriceRule rule : rules) {
			PriceSliceEntity phe = new PriceSliceEntity(model, coercedStrikeCalculator);
			phe.setPriceRule(rule);
			entities.add(phe);
		}
		recalculate(new ArrayList<PriceSliceEntity>(entities));
	}

	/**
	 * Picks the slice whose price is nearest and keeps the first on ties; e.g. prices 90, 100, 110
	 * and price 104 select index 1, which becomes 104 and locked.
	 */
	public void setNearestPrice(double price) {
		int index = -1;
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < entities.size(); i++)
			if (Math.abs(getPriceAt(i) - price) < min) {
				index = i;
				min = Math.abs(getPriceAt(i) - price);
			}
		// With no slices the index stays -1 and is raised to 0.
		setPriceAt(Math.max(index, 0), price);
	}

	public void addSlice() {
		if (entities.size() >= 11)
			return;
		PriceSliceEntity phe = new PriceSliceEntity(model, coercedStrikeCalculator);
		phe.setPriceRule(AnalysisPriceRule.LIVE_PRICE);
		entities.add(phe);
		recalculate(phe);
	}

	public void resetSlices() {
		// Whether stress or normal defaults are used depends on the model's stress mode at the
		// time of the call.
		setDefaultPHEList(entities, model);
		defaultEntity = new PriceSliceEntity(model, coercedStrikeCalculator);
		recalculateAll();
	}

	public void setDefaultStressModeList() {
		synchronizeWithRules(DEFAULT_STRESS_TEST_PRICE_RULE_LIST);
	}

	public void addChartModelListener(ChartModelListener listener) {
		if (log.debugEnabled())
			log.debug("ChartModelListener was added");
		listeners.add(listener);
	}

	public void removeChartModelListener(ChartModelListener listener) {
		if (log.debugEnabled())
			log.debug("ChartModelListener was removed");
		listeners.remove(listener);
	}

	public void fireChartModelEvent() {
		// Notifies from last to first, so a listener that removes itself during the callback does
		// not cause another to be skipped.
		for (int i = listeners.size(); --i >= 0;) {
			listeners.get(i).chartModelChanged();
		}
	}

	public void loadConfiguration(Preferences prefs) {
		symbolToSlices.clear();
		for (String symbol : prefs.childrenNames()) {
			Preferences symbolNode = prefs.node(symbol);
			// Renames the node to its stored ticker, falling back to the node name, and slices are
			// keyed by that ticker.
			symbolNode.setName(symbolNode.get(TICKER, symbol));
			List<PriceSliceEntity> slices = symbolToSlices.get(symbolNode.name());
			if (slices != null) {
				slices.clear();
			} else {
				slices = new ArrayList<PriceSliceEntity>();
			}
			for (String pheNodeName : symbolNode.childrenNames()) {
				Preferences pheNode = symbolNode.node(pheNodeName);
				AnalysisPriceRule priceRule = pheNode.get(PRICE_OFFSET_ATTR, AnalysisPriceRule.restore(""));
				PriceSliceEntity phe = new PriceSliceEntity(model, coercedStrikeCalculator);
				phe.setPriceRule(priceRule);
				// Only locked rules had a stock price saved, so only they restore one.
				if (priceRule.getPriceMode() == PriceMode.LOCKED) {
					phe.setStockPrice(pheNode.get(STOCK_PRICE_ATTR));
				}
				slices.add(phe);
			}
			symbolToSlices.put(symbolNode.name(), slices);
		}
		recalculateAll();
	}

	public void storeConfiguration(Preferences prefs) {
		// Advances only for symbols that are kept, so stored names stay contiguous.
		int symbolIndex = 0;
		for (Map.Entry<String, List<PriceSliceEntity>> entry : symbolToSlices.entrySet()) {
			String symbol = entry.getKey();
			if (symbol == null)
				continue;
			Preferences symbolNode = prefs.node(SYMBOL_PREFIX + symbolIndex);
			symbolNode.put(TICKER, symbol);
			List<PriceSliceEntity> slices = entry.getValue();
			// Default lists are not saved; the node at this index is removed and reused by the
			// next stored symbol, e.g. a default symbol A followed by symbol B leaves only B,
			// under SYMBOL_0.
			if (isDefaultPHEList(slices)) {
				symbolNode.removeNode();
				continue;
			}
			symbolIndex++;
			// Clears old slice nodes first, so a shorter list leaves no stale slices behind.
			for (String childName : symbolNode.childrenNames())
				if (childName.startsWith(SLICE_PREFIX))
					symbolNode.node(childName).removeNode();
			for (int i = 0; i < slices.size(); i++) {
				PriceSliceEntity phe = slices.get(i);
				AnalysisPriceRule priceRule = phe.getPriceRule();
				if (priceRule == null)
					continue;
				// Zero-pads to two digits, e.g. 3 becomes PHE_03 and 10 stays PHE_10, so names
				// keep numeric order up to 99.
				String nodeName = i < 10 ? SLICE_PREFIX + "0" + i : SLICE_PREFIX + i;
				Preferences sliceNode = symbolNode.node(nodeName);
				sliceNode.put(PRICE_OFFSET_ATTR, priceRule);
				if (priceRule.getPriceMode() == PriceMode.LOCKED) {
					sliceNode.put(STOCK_PRICE_ATTR, phe.getStockPrice());
				}
			}
		}
		// Drops symbol nodes beyond the ones just stored so a shorter map leaves no stale symbols.
		for (String childName : prefs.childrenNames()) {
			if (!childName.startsWith(SYMBOL_PREFIX))
				continue;
			String suffix = childName.substring(SYMBOL_PREFIX.length());
			// Only suffixes of one to nine digits are parsed, which keeps parseInt within int
			// range; with symbolIndex 2, SYMBOL_2 and SYMBOL_5 are removed and SYMBOL_1 is kept.
			if (suffix.matches("\\d{1,9}") && Integer.parseInt(suffix) >= symbolIndex)
				prefs.node(childName).removeNode();
		}
	}

	/**
	 * Sets entities to chart.
	 *
	 * @param symbol Symbol for which slices should be set into chart
	 */
	public void updateSymbol(String symbol) {
		// Returns null for a symbol not seen before; a new list is then registered for it and
		// filled with the defaults.
		entities = symbolToSlices.get(symbol);
		if (entities == null) {
			entities = new ArrayList<PriceSliceEntity>();
			symbolToSlices.put(symbol, entities);
			resetSlices();
		} else {
			recalculateAll();
		}
	}

	public void recalculateAll() {
		for (PriceSliceEntity entity : entities)
			entity.recalculate();
		if (defaultEntity != null) {
			defaultEntity.recalculate();
		}
		fireChartModelEvent();
	}

	private boolean isDefaultPHEList(List<PriceSliceEntity> slices) {
		List<AnalysisPriceRule> defaultList = model.isStressMode() ? DEFAULT_STRESS_TEST_PRICE_RULE_LIST : DEFAULT_PRICE_RULE_LIST;
		if ((slices == null) || (slices.size() != defaultList.size())) {
			return false;
		}
		for (int i = 0; i < slices.size(); i++) {
			// Compares rule references, not values.
			if (slices.get(i).getPriceRule() != defaultList.get(i)) {
				return false;
			}
		}

		return true;
	}

	private void setDefaultPHEList(List<PriceSliceEntity> slices, AnalysisModel model) {
		List<AnalysisPriceRule> defaultList = model.isStressMode() ? DEFAULT_STRESS_TEST_PRICE_RULE_LIST : DEFAULT_PRICE_RULE_LIST;
		// A null list is left alone.
		if (slices != null) {
			slices.clear();
			for (AnalysisPriceRule priceRule : defaultList) {
				PriceSliceEntity phe = new PriceSliceEntity(model, coercedStrikeCalculator);
				phe.setPriceRule(priceRule);
				slices.add(phe);
			}
		}
	}

	@Override
	public void probabilityChanged() {
		// Every slice depends on the probability settings, so all of them are recalculated.
		recalculateAll();
	}
}
