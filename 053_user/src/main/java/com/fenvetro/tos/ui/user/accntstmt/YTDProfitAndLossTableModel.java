/*
 * Table model of year-to-date profit-and-loss position rows, together with a separate summary list
 * and a money total. setData sums the yearly P/L of the non-aggregate rows through the currency
 * calculator, then replaces both lists and fires a table change. An instrument event of root or
 * class update that names a symbol in the table rebuilds the rows from the stored account and
 * historical account, using the grouping selected in the combo box. setAccount must have been
 * called for such a rebuild to yield rows; a null account yields the empty set.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.multicurrency.CurrencySumCalculator;

import java.util.Collection;
import java.util.List;

import javax.swing.ComboBoxModel;

public class YTDProfitAndLossTableModel extends TosNodeTableModel<PositionHeaderEntity> implements InstrumentListener {

    private final ContextDescriptor cd;
    private final ArrayEntityList<PositionHeaderEntity> entities;
    /**
     * NaN until the first setData, so the summary string formats NaN before any data arrives.
     */
    private double summaryValue = Double.NaN;
    private final ComboBoxModel<PLSecuritiesGrouping> model;
    private final ArrayEntityList<PositionHeaderEntity> entitiesForSummary;
    private Account historicalAccount;
    private Account account;

    public YTDProfitAndLossTableModel(ContextDescriptor cd, TosColumnList columnList, ComboBoxModel<PLSecuritiesGrouping> model) {
        super(cd, new ArrayEntityList(), columnList);
        this.cd = cd;
        InstrumentAgent instrument_agent = new InstrumentAgent(cd);
        // Typed handle on the list held by the superclass, so setData changes the rows the table
        // shows.
        entities = (ArrayEntityList<PositionHeaderEntity>) entityList;
        entitiesForSummary = new ArrayEntityList<>();
        // The agent lives only in this constructor; its events come to onInstrumentEvent.
        instrument_agent.setListener(this);
        this.model = model;
    }

    public void setData(final YtdPositionHeaderEntities data) {
        summaryValue = 0;

        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(cd);
        final List<PositionHeaderEntity> entities = data.getEntities();
        // Aggregate rows are skipped, so only single positions feed the total.
        for (PositionHeaderEntity entity : entities) {
            if (!entity.isAggregate()) {
                calc.add(entity.getPLYear(cd), entity);
            }
        }
        summaryValue = calc.getResult();
        // this.entities is the shown list; the local entities holds the incoming rows.
        this.entities.setEntities(entities);
        entitiesForSummary.setEntities(data.getEntitiesForSummary());

        fireTableDataChanged();
    }

    public void setHistoricalAccount(Account historicalAccount) {
        this.historicalAccount = historicalAccount;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        if (e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE ||
            e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE)
        {
            // Stops at the first matching symbol, so one event causes at most one rebuild however
            // many rows match.
            for (int i = 0; i < entities.size(); i++) {
                PositionHeaderEntity entity = entities.get(i);
                if (e.getSymbols().contains(entity.getSymbol())) {
                    setData(getPositionHeaderEntitiesOnInstrumentEvent(account));
                    return;
                }
            }
        }
    }

    private YtdPositionHeaderEntities getPositionHeaderEntitiesOnInstrumentEvent(final Account account) {
        if (account == null) {
            return YtdPositionHeaderEntities.EMPTY;
        }
        final PLSecuritiesGrouping selected = (PLSecuritiesGrouping) model.getSelectedItem();
        final Collection<Position> positions = account.getPositionsBySystem(AccountSystem.TOS);
        // Stays null when no historical account is set, and is passed on as null to the wrappers.
        Collection<Position> historicalPositions = null;

        if (historicalAccount != null) {
            historicalPositions = historicalAccount.getPositionsBySystem(AccountSystem.TOS);
        }
        final List<PositionHeaderEntity> entities = wrapPositions(account, positions, historicalPositions, selected);
        final List<PositionHeaderEntity> entitiesForSummary = calculateEntitiesForSummary(entities, positions, account, historicalPositions, null);
        return new YtdPositionHeaderEntities(entities, entitiesForSummary);
    }

    private List<PositionHeaderEntity> wrapPositions(Account account, Collection<Position> positions, Collection<Position> historicalPositions, PLSecuritiesGrouping selected) {
        // A missing selection, or any grouping other than position subgroups, uses the
        // underlying-symbol wrapper.
        if (selected == null) {
            return PositionsWrapper.UNDERLYING_SYMBOL_WRAPPER.wrap(cd, positions, account, historicalPositions, null);
        }
        switch (selected) {
            case POSITIONS_SUBGROUP_GROUPING:
                return PositionsWrapper.POSITIONS_SUBGROUPS_WRAPPER.wrap(cd, positions, account, historicalPositions, null);
            default:
                return PositionsWrapper.UNDERLYING_SYMBOL_WRAPPER.wrap(cd, positions, account, historicalPositions, null);
        }
    }

    public String getSummaryValueString() {
        // Formatted in the context's display currency.
        return ExtCommonFormatters.formatMoney(summaryValue, DisplayCurrencyProperty.KEY.getValue(cd));
    }

    public EntityList<PositionHeaderEntity> getEntitiesForSummary() {
        return entitiesForSummary;

    }

    public List<PositionHeaderEntity> calculateEntitiesForSummary(List<PositionHeaderEntity> entities, Collection<Position> positions, Account account, Collection<Position> historicalPositions, EntityFilter<Instrument> filter) {
        PLSecuritiesGrouping selected = (PLSecuritiesGrouping) model.getSelectedItem();
        // For subgroup grouping the summary is rebuilt from the raw positions with the
        // underlying-symbol sorter and the given filter. For any other selection the summary is
        // the row list itself.
        if (selected == PLSecuritiesGrouping.POSITIONS_SUBGROUP_GROUPING) {
            return PositionsWrapper.UNDERLYING_SYMBOL_SORTER.wrap(cd, positions, account, historicalPositions, filter);

        }
        return entities;

    }
}
