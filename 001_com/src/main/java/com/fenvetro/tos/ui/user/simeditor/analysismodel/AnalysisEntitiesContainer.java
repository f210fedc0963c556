/*
 * Keeps one holder per underlying symbol. Each holder pairs that symbol's position entities with
 * the order entities of a FilteredEntityAgent, plus the distinct option expiration series found
 * among its trades and positions. rebuild creates missing holders, drops those whose symbol was
 * not passed, and empties every remaining holder's positions and series. initHoldersOptionSeries
 * then refills series for symbols that already have a holder. Selection flags on both entity kinds
 * are read and written here to give per-symbol and global tri-state check states and the set of
 * analysed symbols.
 */
package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.gui.widgets.SpecialCheckBox;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.simeditor.ExpirationSeriesKey;
import com.fenvetro.tos.ui.user.simeditor.FilteredEntityAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class AnalysisEntitiesContainer {

    /**
     * The position list and series list are owned by this holder; the order entities come from the
     * agent supplied at construction.
     */
    private static class EntityListHolder {

        final FilteredEntityAgent editorEntityAgent;

        private final ArrayEntityList<BalanceEntity> positionEntities;
        private final List<ExpirationSeriesKey> sortedSeries;

        /**
         * The listener is attached once, so it hears every later change to the position list,
         * including the clears done by rebuild.
         */
        EntityListHolder(FilteredEntityAgent editorEntityAgent, EntityListListener<BalanceEntity> entityEntityListListener) {
            this.editorEntityAgent = editorEntityAgent;
            sortedSeries = new ArrayList<>();
            positionEntities = new ArrayEntityList<>();
            positionEntities.addEntityListListener(entityEntityListListener);
        }

        private void clearPositionData() {
            getPositionEntities().clear();
            sortedSeries.clear();
        }

        private ArrayEntityList<BalanceEntity> getPositionEntities() {
            return positionEntities;
        }

        /**
         * Looks only at positions, not orders, and builds a new set on each call.
         */
        private Set<BalanceEntity> getUncheckedPositions() {
            Set<BalanceEntity> uncheckedPositions = new HashSet<>();
            for (BalanceEntity be : positionEntities) {
                if (!be.isSelected()) {
                    uncheckedPositions.add(be);
                }
            }
            return uncheckedPositions;
        }

        /**
         * Linear scan that returns the first entity with an equal balance id, or null.
         */
        private BalanceEntity findPosition(String balanceId) {
            for (BalanceEntity be : positionEntities) {
                if (balanceId.equals(be.getBalanceId())) {
                    return be;
                }
            }
            return null;
        }

        /**
         * Unlike setSymbolCheckState, this ignores isAnalysisModeEditable and fires no list event.
         */
        private void setAllEntitiesSelected() {
            for (BalanceEntity entity : positionEntities) {
                entity.setSelected(true);
            }
            for (OrderDataNode entity : editorEntityAgent.getEntityList()) {
                entity.setSelected(true);
            }

        }

        private List<ExpirationSeriesKey> getSortedSeries() {
            return sortedSeries;
        }

        private void clearSortedSeries() {
            sortedSeries.clear();
        }

        private void addSortedSerie(ExpirationSeriesKey expirationSeriesKey) {
            sortedSeries.add(expirationSeriesKey);
        }

        private FilteredEntityAgent getEditorEntityAgent() {
            return editorEntityAgent;
        }
    }

    private final Map<String, EntityListHolder> map = new HashMap<>();

    public Set<String> getAllSymbols() {
        return map.keySet();
    }

    public boolean containsSymbol(String symbol) {
        return map.containsKey(symbol);
    }

    /**
     * Gathers every leg instrument of each trade and every balance instrument of each position
     * under its underlying symbol. Series are then rebuilt only for symbols that already have a
     * holder, so call this after rebuild.
     */
    public void initHoldersOptionSeries(Collection<OrderDataNode> visibleTrades, Collection<Position> visiblePositions) {
        Map<String, List<Instrument>> symbolToInstruments = new HashMap<>();
        fillWithTradeInstruments(symbolToInstruments, visibleTrades);
        fillWithPositionInstruments(symbolToInstruments, visiblePositions);
        addOptionSeries(symbolToInstruments);
    }

    private static void fillWithTradeInstruments(Map<String, List<Instrument>> symbolToInstruments, Collection<OrderDataNode> visibleTrades) {
        for (OrderData order : visibleTrades) {
            String symbol = order.getUnderlyingSymbol();
            List<Instrument> symbolInstruments = symbolToInstruments.computeIfAbsent(symbol, s -> new ArrayList<>());
            for (OrderLeg orderLeg : order.getLegs()) {
                symbolInstruments.add(orderLeg.getInstrument());
            }
        }
    }

    private static void fillWithPositionInstruments(Map<String, List<Instrument>> symbolToInstruments,
                                                    Collection<Position> positions) {
        for (Position position : positions) {
            String symbol = position.getUnderlyingSymbol();
            List<Instrument> instruments = symbolToInstruments.computeIfAbsent(symbol, s -> new ArrayList<>());
            for (Balance balance : position.getAllBalances()) {
                instruments.add(balance.getInstrument());
            }
        }
    }

    /**
     * Holders whose symbol has no gathered instruments keep their previous series. Sorting in the
     * instruments' natural order first means each series is listed when its earliest instrument
     * appears, and the set skips repeats. For example, sorted options in series A, A, B, A give
     * [A, B].
     */
    private void addOptionSeries(Map<String, List<Instrument>> symbolToInstruments) {
        for (Map.Entry<String, EntityListHolder> entry : map.entrySet()) {
            List<Instrument> instruments = symbolToInstruments.get(entry.getKey());
            if (instruments == null) {
                continue;
            }
            Collections.sort(instruments);
            Set<ExpirationSeriesKey> series = new HashSet<>();
            EntityListHolder holder = entry.getValue();
            holder.clearSortedSeries();
            instruments.stream().filter(Instrument::isOption).forEach(instrument -> {
                ExpirationSeriesKey optionSeries = AnalysisModelCache.composeOptionSeries(instrument);
                if (series.add(optionSeries)) {
                    holder.addSortedSerie(optionSeries);
                }
            });
        }
    }

    /**
     * Order matters: holders are created first, then symbols outside the given set are dropped,
     * then every surviving holder, new or old, has its positions and series cleared. Existing
     * holders keep their agent, because feaFunction runs only for symbols that are new.
     */
    public void rebuild(Set<String> symbols, Function<String, FilteredEntityAgent> feaFunction,
                        EntityListListener<BalanceEntity> balanceListener) {
        ensureHolderExists(symbols, feaFunction, balanceListener);
        map.keySet().retainAll(symbols);
        map.values().forEach(EntityListHolder::clearPositionData);
    }

    private void ensureHolderExists(Set<String> symbols, Function<String, FilteredEntityAgent> feaFunction,
                                    EntityListListener<BalanceEntity> balanceListener) {
        for (String symbol : symbols) {
            map.computeIfAbsent(symbol, s -> new EntityListHolder(feaFunction.apply(s), balanceListener));
        }
    }

    public ArrayEntityList<BalanceEntity> getPositionEntities(String symbol) {
        EntityListHolder holder = map.get(symbol);
        return holder != null ? holder.getPositionEntities() : null;
    }

    public FilteredEntityAgent getEditorEntityAgent(String symbol) {
        EntityListHolder holder = map.get(symbol);
        return holder != null ? holder.getEditorEntityAgent() : null;
    }

    public Set<BalanceEntity> getUncheckedPositions(String symbol) {
        EntityListHolder holder = map.get(symbol);
        return holder != null ? holder.getUncheckedPositions() : null;
    }

    public BalanceEntity findPosition(String symbol, String balanceId) {
        EntityListHolder holder = map.get(symbol);
        return holder != null ? holder.findPosition(balanceId) : null;
    }

    public void setAllEntitiesSelected() {
        map.values().forEach(EntityListHolder::setAllEntitiesSelected);
    }

    /**
     * Expects a symbol that has a holder.
     */
    public List<ExpirationSeriesKey> getOptionSeries(String symbol) {
        EntityListHolder holder = map.get(symbol);
        return holder.getSortedSeries();
    }

    /**
     * Union of every holder's series, so a series shared by several symbols appears once.
     */
    public Set<ExpirationSeriesKey> getVisibleExpirationSeries() {
        Set<ExpirationSeriesKey> visibleSet = new HashSet<>();
        for (String symbol : getAllSymbols()) {
            visibleSet.addAll(getOptionSeries(symbol));
        }
        return visibleSet;
    }

    /**
     * Only STATE_SELECTED selects; any other state, including STATE_THIRD, clears. Entities that
     * are not analysis-mode editable keep their flag. Afterwards a single event with a null
     * argument is fired on the position list, and none on the order list.
     */
    public void setSymbolCheckState(String symbol, com.fenvetro.tos.gui.widgets.SpecialCheckBox.State state) {
        EntityListHolder holder = map.get(symbol);
        if (holder == null) { return; }
        for (BalanceEntity entity : holder.getPositionEntities()) {
            if (entity.isAnalysisModeEditable()) {
                entity.setSelected(state == SpecialCheckBox.State.STATE_SELECTED);
            }
        }
        for (OrderDataNode entity : holder.getEditorEntityAgent().getEntityList()) {
            if (entity.isAnalysisModeEditable()) {
                entity.setSelected(state == SpecialCheckBox.State.STATE_SELECTED);
            }
        }
        holder.getPositionEntities().fireEntityListChanged(null);
    }

    /**
     * Symbols with no entities are skipped. If no symbol counts, both flags stay true and the
     * result is STATE_CLEARED. For example, one selected and one cleared symbol give STATE_THIRD,
     * and two selected symbols give STATE_SELECTED.
     */
    public com.fenvetro.tos.gui.widgets.SpecialCheckBox.State getGlobalCheckState() {
        boolean all_selected = true;
        boolean all_cleared = true;
        for (String symbol: getAllSymbols()) {
            com.fenvetro.tos.gui.widgets.SpecialCheckBox.State symbol_state = getSymbolCheckStateInternal(symbol);
            if (symbol_state != null) {
                all_selected &= symbol_state == SpecialCheckBox.State.STATE_SELECTED;
                all_cleared &= symbol_state == SpecialCheckBox.State.STATE_CLEARED;
            }
        }
        return all_cleared ? SpecialCheckBox.State.STATE_CLEARED :
            all_selected ? SpecialCheckBox.State.STATE_SELECTED :
            SpecialCheckBox.State.STATE_THIRD;
    }

    /**
     * Keeps symbols whose state is SELECTED or THIRD. A symbol without entities reads as CLEARED
     * through getSymbolCheckState and is left out.
     */
    public Set<String> getAnalyzedSymbols() {
        Set<String> result = new HashSet<>();
        for (String symbol : getAllSymbols()) {
            if (getSymbolCheckState(symbol) != SpecialCheckBox.State.STATE_CLEARED) {
                result.add(symbol);
            }
        }
        return result;
    }

    /**
     * Turns the null case for an unknown or empty symbol into STATE_CLEARED.
     */
    public com.fenvetro.tos.gui.widgets.SpecialCheckBox.State getSymbolCheckState(String symbol) {
        com.fenvetro.tos.gui.widgets.SpecialCheckBox.State symbol_state = getSymbolCheckStateInternal(symbol);
        return symbol_state == null ? SpecialCheckBox.State.STATE_CLEARED : symbol_state;
    }

    /** Returns null if the symbol is unknown or has no entities. */
    private com.fenvetro.tos.gui.widgets.SpecialCheckBox.State getSymbolCheckStateInternal(String symbol) {
        // Positions and orders are judged together, and the symbol counts as empty only when both
        // lists are empty.
        EntityListHolder holder = map.get(symbol);
        if (holder == null) {
            return null;
        }
        boolean allSelected = true;
        boolean allCleared = true;
        boolean empty = holder.getPositionEntities().isEmpty();
        for (BalanceEntity entity : holder.getPositionEntities()) {
            allSelected &= entity.isSelected();
            allCleared &= !entity.isSelected();
        }
        EntityList<OrderDataNode> entityList = holder.getEditorEntityAgent().getEntityList();
        empty &= entityList.isEmpty();
        for (OrderDataNode entity : entityList) {
            allSelected &= entity.isSelected();
            allCleared &= !entity.isSelected();
        }
        // For a non-empty symbol, allCleared and allSelected cannot both be true, so the order of
        // the tests only matters for the empty case. For example, two selected positions and one
        // unselected order give STATE_THIRD.
        return empty ? null :
                allCleared ? SpecialCheckBox.State.STATE_CLEARED :
                        allSelected ? SpecialCheckBox.State.STATE_SELECTED :
                                SpecialCheckBox.State.STATE_THIRD;
    }
}
