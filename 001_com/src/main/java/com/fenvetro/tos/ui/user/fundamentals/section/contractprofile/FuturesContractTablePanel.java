/*
 * Lists the contracts related to a futures symbol in a read-only quote table and flags the one its
 * root instrument refers to as the active future. Setting a symbol subscribes an instrument agent
 * to the symbol's class. The instrument data then decides what the quote agent streams: every
 * underlying of the class, or just the symbol's own instrument. Instrument updates for the symbol
 * re-run that choice. Each change to the quote entity list re-applies the active flag and, through
 * the nested agent, a shared tick value calculator to every entity.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.contractprofile;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.dashboard.TickValueCalculator;
import com.fenvetro.tos.ui.user.fullquote.BaseQuoteTable;
import com.fenvetro.tos.ui.user.qsheet.ActiveFuturesTableColorScheme;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

/**
 * Panel that contains the table with the information about the current contract.
 */
class FuturesContractTablePanel extends JPanel {
    private final ContextDescriptor cd;
    private final InstrumentAgent instrumentAgent;
    private final SimpleFullQuoteEntityAgent fullQuoteEntityAgent;
    private final TosNodeTableModel<FullQuoteEntity> tableModel;

    private String symbol;

    public FuturesContractTablePanel(ContextDescriptor cd) {
        this.cd = cd;

        instrumentAgent = new InstrumentAgent(cd);
        // Root or class data may arrive after setSymbol, so this listener recomputes the quote
        // subscription once that data is known.
        instrumentAgent.setListener(this::onInstrumentEvent);

        fullQuoteEntityAgent = new TickValueCalculatorFullQuoteEntityAgent(cd, this);
        // Runs on each entity list change, so newly created entities also get the correct active
        // flag.
        fullQuoteEntityAgent.getEntityList().addEntityListListener((list, lsc) -> updateActiveFutureFlag(list));

        // The spec string fixes which columns appear and in what order.
        TosColumnList columnList = TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(),
            "SYMBOL:70,I.DAYS_LEFT,EXPIRATION,LASTX,NET_CHANGE,BIDX,ASKX,I.FIRST_NOTICE_DATE:55,I.LAST_TRADE_DATE:55,INITIAL_MARGIN:55");
        tableModel = new TosNodeTableModel<>(cd, fullQuoteEntityAgent.getEntityList(), columnList);
        tableModel.setSortingModel(null);

        createLayout();
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        JTable table = createTable();
        // A JTable shows its header automatically only inside a scroll pane, and this table has
        // none, so the header is added by hand above it.
        add(table.getTableHeader(), BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
    }

    private JTable createTable() {
        BaseQuoteTable table = new BaseQuoteTable(cd, ActionGroup.SYMBOL, tableModel);
        table.setShowVerticalLines(false);
        table.setRowSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setColorSchemeGetter(new SingleResourceGetter<>(laf -> new ActiveFuturesTableColorScheme(
            laf.getColorScheme().getTableColorScheme(), laf, table::getEntity)));
        return table;
    }

    /**
     * A null symbol clears both subscriptions and leaves the table empty. The quote subscription
     * is refreshed at once with whatever instrument data the agent already holds, and again by
     * onInstrumentEvent when updates arrive.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
        instrumentAgent.setSubscription(symbol != null ? Collections.singleton(InstrumentAgent.getClassSymbol(symbol)) : Collections.emptySet());
        updateFullQuoteSubscription();
    }

    String getSymbol() {
        return symbol;
    }

    @NotNull
    TosNodeTableModel<FullQuoteEntity> getTableModel() {
        return tableModel;
    }

    private void onInstrumentEvent(InstrumentEvent e) {
        // Only root instrument and class updates that name the current symbol trigger a refresh;
        // other event types and symbols are ignored.
        if ((e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE ||
            e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE) &&
            e.getSymbols().contains(symbol))
            updateFullQuoteSubscription();
    }

    private void updateFullQuoteSubscription() {
        Instrument[] instruments = getInstrumentsToShow().stream().toArray(Instrument[]::new);
        fullQuoteEntityAgent.setInstruments(instruments, '\0');
    }

    private List<Instrument> getInstrumentsToShow() {
        if (symbol == null)
            return Collections.emptyList();

        // A known class yields all of its underlyings; without class data, only the symbol's own
        // instrument is shown.
        InstrumentClass instrumentClass = instrumentAgent.getInstrumentClass(symbol);
        if (instrumentClass != null)
            return instrumentClass.getUnderlyings();
        else
            return Collections.singletonList(instrumentAgent.getInstrument(symbol));
    }

    private void updateActiveFutureFlag(EntityList<FullQuoteEntity> list) {
        String activeSymbol = getActiveContractSymbol();
        // Only the entity whose symbol equals the active symbol is flagged; a null active symbol
        // clears every flag. For example, with active symbol X and rows X and Y, X gets true and Y
        // gets false.
        list.forEach(entity -> entity.setActiveFuture(activeSymbol != null && activeSymbol.equals(entity.getSymbol())));
    }

    private String getActiveContractSymbol() {
        // Goes from symbol to instrument, then to its root instrument, then to that root's
        // reference symbol; a null at any step yields null.
        return Optional.ofNullable(symbol).map(instrumentAgent::getInstrument)
            .map(Instrument::getRootInstrument)
            .map(Instrument::getRefSymbol)
            .orElse(null);
    }

    /**
     * Quote agent that gives one tick value calculator, built on the inherited quote agent, to
     * every entity each time the entity list changes.
     */
    private static class TickValueCalculatorFullQuoteEntityAgent extends SimpleFullQuoteEntityAgent {
        private final TickValueCalculator tickValueCalculator = new TickValueCalculator(fullQuoteAgent);

        public TickValueCalculatorFullQuoteEntityAgent(ContextDescriptor cd, Component component) {
            super(cd, component);
        }

        @Override
        protected void entityListChanged() {
            super.entityListChanged();
            // Runs after the superclass handling, so the calculator is set on the list as it then
            // stands.
            entityList.forEach(entity -> entity.setTickValueCalculator(tickValueCalculator));
        }
    }

}
