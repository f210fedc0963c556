/*
 * Keeps the futures quote rows shown for one product and the futures spreads offered beside them.
 * Quotes come from a quote agent whose entity list is wrapped by ActiveFuturesEntityList, which
 * filters it by the current displaying mode. Any change to the unfiltered list rebuilds the
 * filtered one, and each change to the filtered list re-flags the row matching the reference
 * symbol and asks the panel to redraw its futures panels. Symbol, instrument, mode, spread and
 * active-symbol changes each end by pushing a recomputed spread list to the panel. Until setMode
 * is called, mode is null and rebuild leaves the filtered list empty.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListDecorator;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.enums.FuturesDislplayingMode;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.futures.FuturesSpreadAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.pcontext.ActiveSymbolsProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;
import com.fenvetro.util.IntHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 *  Entity list for series tab.
 */
public class ProductPanelModel {
    private final ContextDescriptor cd;
    private final ProductPanel panel;

    private final SimpleFullQuoteEntityAgent quoteAgent;
    private final InstrumentAgent instrumentAgent;
    private final FuturesSpreadAgent spreadsAgent;

    /**
     * Product root symbol. For a futures spread it is the root of the spread's first leg.
     */
    private String symbol;
    /**
     * Full spread symbol when setSymbol received a futures spread, otherwise null.
     */
    private String spread;
    /**
     * Exchange passed along with the instruments to the quote agent in updateInstruments.
     */
    private char exchange;
    private final ActiveFuturesEntityList futuresList;
    private FuturesDislplayingMode mode;

    public ProductPanelModel(ContextDescriptor cd, ProductPanel panel) {
        this.cd = cd;
        this.panel = panel;
        quoteAgent = new SimpleFullQuoteEntityAgent(cd, panel);
        quoteAgent.setInstruments(new Instrument[] {null}, (char)0);
        quoteAgent.getEntityList().addEntityListListener(this::unfilteredListChanged);
        spreadsAgent = new FuturesSpreadAgent(cd);
        spreadsAgent.setListener(this::spreadsUpdated);
        instrumentAgent = new InstrumentAgent(cd);
        // Reloads instruments only when a root-instrument or instrument-class update names the
        // current product after Util.dropExchange strips the exchange part. It stops at the first
        // match, so one event triggers at most one reload.
        instrumentAgent.setListener(e -> {
            if (symbol == null) {
                return;
            }
            if (e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE || e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE) {
                for (String eventSymbol : e.getSymbols()) {
                    String exchange = Util.dropExchange(eventSymbol);
                    if (exchange != null && exchange.equals(symbol)) {
                        updateInstruments();
                        return;
                    }
                }
            }
        });
        // While this list is built, symbol is still null, so any getSpreads call made during
        // construction returns null before it reads futuresList.
        this.futuresList = new ActiveFuturesEntityList(cd, quoteAgent.getEntityList());
        futuresList.addEntityListListener(this::filteredListChanged);
    }

    /**
     * Returns early on the same mode. Otherwise it rebuilds the filtered list and resends spreads,
     * because the spread filter depends on which rows survive the mode.
     */
    public void setMode(FuturesDislplayingMode mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        futuresList.rebuild();
        panel.updateSeriesList(getSpreads());
    }

    /**
     * For a true composite futures spread, symbol becomes the futures root of leg 0 and spread
     * keeps the whole string. Plain symbols and any parse exception leave spread null. The quote
     * agent is still subscribed to the argument exactly as given.
     */
    public void setSymbol(String symbol) {
        try {
            CompositeSymbol cs = CompositeSymbol.parseSymbol(symbol);
            if (cs != null && cs.isTrueComposite() && cs.isFuturesSpread()) {
                this.symbol = SymbolUtil.getFuturesRootSymbol(cs.getSymbol(0));
                this.spread = symbol;
            } else {
                this.symbol = symbol;
                this.spread = null;
            }
        } catch (Exception e) {
            this.symbol = symbol;
            this.spread = null;
        }
        quoteAgent.setSymbols(Collections.singleton(symbol));
        panel.updateSeriesList(getSpreads());
    }

    /**
     * Unlike setSymbol, this clears nothing about spread; it reloads the product's instruments on
     * the given exchange and then resends spreads.
     */
    public void setInstrument(Instrument instrument, char exchange) {
        this.symbol = instrument.getSymbol();
        this.exchange = exchange;
        updateInstruments();
        panel.updateSeriesList(getSpreads());
    }

    /**
     * Ignores spread lists for other products. If the remembered spread appears in the new list,
     * the quote agent is switched to that spread so its quote is shown.
     */
    public void spreadsUpdated(String product, List<String> spreads) {
        if (product.equals(symbol)) {
            panel.updateSeriesList(getSpreads(spreads));
            if (spread != null && spreads.stream().filter(s -> s.equals(spread)).findAny().isPresent()) {
                quoteAgent.setSymbols(Collections.singletonList(spread));
            }
        }
    }

    /**
     * Uses the instrument class's underlyings when a class is known for symbol. Otherwise it uses
     * a one-element list holding whatever getInstrument returns for symbol.
     */
    public void updateInstruments() {
        InstrumentClass ic = instrumentAgent.getInstrumentClass(symbol);
        List<Instrument> list = ic != null ? ic.getUnderlyings() : Collections.singletonList(instrumentAgent.getInstrument(symbol));
        quoteAgent.setInstruments(list.toArray(new Instrument[list.size()]), exchange);
    }

    /**
     * Looks only at the first row's symbol and returns false for an empty list. Validity is
     * decided by CompositeSymbolUtils.isAllValid, using an instrument lookup in this context.
     */
    public boolean hasValidInstruments() {
        EntityList<FullQuoteEntity> list = quoteAgent.getEntityList();
        if (list.isEmpty()) {
            return false;
        }
        String symbol = list.get(0).getFullQuote().getSymbol();
        return CompositeSymbolUtils.isAllValid(symbol, s -> InstrumentAgent.getInstrument(cd, s));
    }

    public ActiveFuturesEntityList getFuturesList() {
        return futuresList;
    }

    private void unfilteredListChanged(EntityList<FullQuoteEntity> list, List<FullQuoteEntity> changedEntities) {
        futuresList.rebuild();
    }

    /**
     * Reads the context's current symbol and resolves it to its root instrument. It returns that
     * root's ref symbol, or the root's own symbol when there is no ref symbol. It returns null
     * when the property or the instrument is missing.
     */
    public String getRefSymbol() {
        String symbol = SymbolProperty.KEY.getValue(cd);
        if (symbol != null) {
            Instrument instrument = FullQuoteAgent.getFullQuote(cd, symbol).getInstrument();
            if (instrument != null) {
                instrument = instrument.getRootInstrument();
                return instrument.getRefSymbol() != null ? instrument.getRefSymbol() : instrument.getSymbol();
            }
        }
        return null;
    }

    public List<String> getSpreads() {
        return getSpreads(spreadsAgent.getSpreads(symbol));
    }

    /**
     * Keeps each spread that has at least one leg whose symbol is a currently displayed futures
     * row. The break adds a spread once even if both legs match: with rows A and B, a spread of A
     * and B is kept once, and a spread of C and D is dropped. Spreads that fail to parse are
     * skipped. The result is null when symbol or the input list is null.
     */
    public List<String> getSpreads(List<String> spreads) {
        if (symbol != null && spreads != null) {
            List<String> result = new ArrayList<>();
            Set<String> symbolSet = futuresList.stream().map(FullQuoteEntity::getSymbol).filter(symbol -> symbol != null).collect(Collectors.toSet());
            for (String spread : spreads) {
                try {
                    for (CompositeSymbol.Component component : CompositeSymbol.parseSymbol(spread)) {
                        if (symbolSet.contains(component.getSymbol())) {
                            result.add(spread);
                            break;
                        }
                    }
                } catch (IllegalArgumentException e) {
                }
            }
            return result;
        }

        return null;
    }

    /**
     * Flags as the active future exactly the rows whose symbol equals the reference symbol. With a
     * null reference symbol, every row is cleared.
     */
    private void filteredListChanged(EntityList<FullQuoteEntity> list, List<FullQuoteEntity> changedEntities) {
        String refSymbol = getRefSymbol();
        for (int i = 0; i < list.size(); i++) {
            FullQuoteEntity fqe = list.get(i);
            fqe.setActiveFuture(fqe.getSymbol() != null && fqe.getSymbol().equals(refSymbol));
        }
        panel.updateFuturesPanels();
    }

    /**
     * Filtered view over the quote agent's entity list. Its filter reads the outer mode and
     * rebuilds whenever the active-symbols property fires.
     */
    public class ActiveFuturesEntityList extends EntityListDecorator<FullQuoteEntity> implements PropertyListener {

        private ActiveFuturesEntityList(ContextDescriptor cd, EntityList<FullQuoteEntity> parent) {
            super(parent);
            cd.addAndFireListener(ActiveSymbolsProperty.KEY, this);
        }

        @Override
        protected void rebuild() {
            // Rebuilding always starts from an empty list, so a null parent, or a mode matching no
            // branch, leaves the view empty.
            entities.clear();
            if (parent == null) {
                return;
            }
            int n = parent.size();
            if (mode == FuturesDislplayingMode.ALL) {
                for (int i = 0; i < n; i++) {
                    entities.add(parent.get(i));
                }
                clearDirty();
                fireEntityListChanged(null);
                return;
            }

            Collection<String> activeSymbols = getActiveUnderlyings();

            if (mode == FuturesDislplayingMode.CLOSEST_3_MONTHS) {
                // Counts distinct expiration day ids in parent order and keeps a row while three
                // or fewer have been seen. For example, expirations A, A, B, C, D keep the first
                // four rows, and the D row is kept only if its instrument symbol is active. Rows
                // without an instrument add no expiration, so they are kept while the count is at
                // most three.
                Set<Integer> expirations = new IntHashSet();
                for (int i = 0; i < n; i++) {
                    FullQuoteEntity fqe = parent.get(i);
                    Instrument instrument = fqe.getFullQuote().getInstrument();
                    boolean addMandatory = false;
                    if (instrument != null) {
                        addMandatory = activeSymbols.contains(instrument.getSymbol());
                        expirations.add(instrument.getExpirationDayId());
                    }
                    if (expirations.size() <= 3 || addMandatory) {
                        entities.add(fqe);
                    }
                }
                clearDirty();
                fireEntityListChanged(null);
                return;
            }

            if (mode == FuturesDislplayingMode.ACTIVE_ONLY) {
                String refSymbol = ProductPanelModel.this.getRefSymbol();
                // Keeps rows whose symbol is an active underlying or the reference symbol. When
                // there is neither a reference symbol nor any active symbol, it falls through and
                // shows every row.
                if (refSymbol != null || !activeSymbols.isEmpty()) {
                    for (int i = 0; i < n; i++) {
                        FullQuoteEntity fqe = parent.get(i);
                        if (activeSymbols.contains(fqe.getSymbol()) || (fqe.getSymbol() != null && fqe.getSymbol().equals(refSymbol))) {
                            entities.add(fqe);
                        }
                    }
                    clearDirty();
                    fireEntityListChanged(null);
                    return;
                }

                for (int i = 0; i < n; i++) {
                    entities.add(parent.get(i));
                }
                clearDirty();
                fireEntityListChanged(null);
            }
        }

        @Override
        public void propertyFired(PropertyKey<?> key) {
            if (key == ActiveSymbolsProperty.KEY) {
                rebuild();
                fireEntityListChanged(null);
                panel.updateSeriesList(getSpreads());
            }
        }

        /**
         * Maps each active symbol to its instrument's underlying symbol when one is known, and
         * otherwise keeps the symbol itself. This lets quote rows match the symbol an active
         * instrument is based on.
         */
        private Set<String> getActiveUnderlyings() {
            Set<String> activeSymbols = ActiveSymbolsProperty.KEY.getActiveSymbols(cd);
            Set<String> uns = new HashSet<>();
            for (String symbol : activeSymbols) {
                Instrument ins = FullQuoteAgent.getFullQuote(cd, symbol).getInstrument();
                if (ins != null && ins.getUnderlyingSymbol() != null) {
                    uns.add(ins.getUnderlyingSymbol());
                } else {
                    uns.add(symbol);
                }
            }
            return uns;
        }
    }
}
