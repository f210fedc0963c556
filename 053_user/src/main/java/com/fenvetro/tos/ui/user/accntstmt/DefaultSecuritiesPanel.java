/*
 * Shows an account's security positions as a table of balance rows, with a one-row summary table
 * and a money label beside it. updatePositions turns each position's nonzero, filter-accepted
 * balances into rows and sums their converted values into the label. While the table is sorted
 * ascending by the I.SYMBOL_SPC column, it also appends subtotal rows for each underlying symbol.
 * It then builds a new summary entity and fills it through updateSummaryTable, which totals either
 * every row or only the selected ones and skips subtotal rows. createSecurityTable sets that
 * ascending symbol sort as the initial state, so subtotals appear until the user sorts
 * differently.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.AbstractEntityList;
import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.ConversionRateUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;

/**
 * The fields table, filter, fullEntityList, summaryLabel, summaryModel and summaryEntity used
 * below are inherited from AbstractSecuritiesPanel.
 */
class DefaultSecuritiesPanel extends AbstractSecuritiesPanel<BalanceEntity> {

    /**
     * Caption for the summary row when its totals cover every row; SELECTED_TOTALS is used when
     * they cover only the current selection.
     */
    private static final String OVERALL_TOTALS = LocalizerHook.getString_u("usermonitor.accntstmt.DefaultSecuritiesPanel.OverallTotals", "OVERALL TOTALS");
    private static final String SELECTED_TOTALS = LocalizerHook.getString_u("usermonitor.accntstmt.DefaultSecuritiesPanel.SelectedTotals", "SELECTED TOTALS");
    /**
     * Format pattern whose %s receives the underlying symbol, giving each subtotal row its
     * caption.
     */
    private static final String AGGREGATE_DESCRIPTION = LocalizerHook.getString_u("usermonitor.accntstmt.DefaultSecuritiesPanel.AggregateDescription", "%s Subtotal");

    /**
     * Name of the column that defines the natural ordering; subtotal rows are generated only while
     * the table is sorted ascending by it.
     */
    @NonNls
    private static final String SPC_COLUMN = "I.SYMBOL_SPC";

    /**
     * Each convenience constructor delegates to the full one. A collection of instrument types is
     * wrapped in a TypeFilter, and callers that omit them get null non-removable columns and an
     * empty branch name.
     */
    DefaultSecuritiesPanel(ContextDescriptor cd, String name, ColumnListDesc<BalanceEntity> columnListDesc, String configName, Collection<InstrumentType> types) {
        this(cd, name, columnListDesc, configName, null, new TypeFilter(types), "");
    }

    DefaultSecuritiesPanel(ContextDescriptor cd, String name, ColumnListDesc<BalanceEntity> columnListDesc, String configName, Collection<InstrumentType> types, String orderOriginBranchName) {
        this(cd, name, columnListDesc, configName, null, new TypeFilter(types), orderOriginBranchName);
    }

    DefaultSecuritiesPanel(ContextDescriptor cd, String name, ColumnListDesc<BalanceEntity> columnListDesc, String configName, EntityFilter<Instrument> entityFilter) {
        this(cd, name, columnListDesc, configName, null, entityFilter, "");
    }

    DefaultSecuritiesPanel(ContextDescriptor cd, String name, ColumnListDesc<BalanceEntity> columnListDesc, String configName, String nonRemovableColumns, Collection<InstrumentType> types, String orderOriginBranchName) {
        this(cd, name, columnListDesc, configName, nonRemovableColumns, new TypeFilter(types), orderOriginBranchName);
    }

    /**
     * Full constructor; all state setup happens in the superclass.
     */
    DefaultSecuritiesPanel(ContextDescriptor cd, String name, ColumnListDesc<BalanceEntity> columnListDesc, String configName, String nonRemovableColumns, EntityFilter<Instrument> entityFilter, String orderOriginBranchName) {
        super(cd, name, columnListDesc, configName, nonRemovableColumns, entityFilter, orderOriginBranchName);
    }

    /**
     * Builds the aggregate row for the summary table; it has no account until the caller sets one,
     * which updatePositions does before totals are computed.
     */
    @Override
    protected BalanceEntity createSummaryEntity() {
        BalanceEntity entity = new BalanceEntity(CurrencyConverterProperty.getCurrencyConverter(cd));
        entity.setAggregate(true);
        return entity;
    }

    @Override
    protected JLabel createSummaryLabel() {
        return createMaskedLabel(cd);
    }

    /**
     * Recomputes the summary row from the main table, then tells the summary model its data
     * changed. allForce totals every row regardless of selection.
     */
    @Override
    protected void updateSummaryTable(TosNodeTable<BalanceEntity> table, BalanceEntity summaryEntity, TosNodeTableModel<BalanceEntity> summaryTableModel, boolean allForce) {
        List<Balance> balances = new ArrayList<Balance>();
        List<double[]> beta_prices = new ArrayList<double[]>();
        List<BalanceEntity> selected_entities = table.getSelectedEntities();
        EntityList<BalanceEntity> entities = table.getModel().getEntityList();
        // With no selection, or with a forced update, every row is used; otherwise only the
        // selected rows are.
        List<BalanceEntity> entity_list = (table.getSelectionModel().isSelectionEmpty() || allForce) ? AbstractEntityList.asList(entities) : selected_entities;
        Collection<Position> selected_positions = new ArrayList<Position>(entity_list.size());
        for (BalanceEntity balance_entity : entity_list) {
            // Subtotal rows already combine other rows' balances, so counting them too would
            // double the totals.
            if (balance_entity.isSubtotal())
                continue;
            // Rows built by updatePositions hold a single balance and a one-element beta price
            // array, so only index 0 is used here.
            balances.add(balance_entity.getBalances().get(0));
            beta_prices.add(balance_entity.getBetaPrices());
            selected_positions.add(balance_entity.getPosition());
        }
        // Flattens the beta prices into one array with one entry per kept balance, in the same
        // order as balances.
        double[] bps = new double[balances.size()];
        for (int i = 0; i < balances.size(); i++)
            bps[i] = beta_prices.get(i)[0];
        // Example: with 5 rows, selecting none or all 5 gives OVERALL TOTALS, while selecting 2
        // gives SELECTED TOTALS. The row count includes subtotal rows.
        summaryEntity.setAggregateDescription(selected_entities.isEmpty() || selected_entities.size() == entities.size() || allForce ? OVERALL_TOTALS : SELECTED_TOTALS);
        summaryEntity.updateBalances(balances, bps, null);
        // The forex entity is built from the same positions that were totalled. It needs the
        // summary's account, so that account must already be set.
        ForexPositionEntity fxPos = ForexPositionEntity.getInstance(summaryEntity.getAccount(), CurrencyConverterProperty.getCurrencyConverter(cd), selected_positions, summaryEntity);
        summaryEntity.setForexPositionEntity(fxPos);
        summaryTableModel.fireTableDataChanged();
    }

    /**
     * Creates the main table with POSITION actions and an initial ascending sort on the symbol
     * column, which makes isTableNaturallySorted true until the sort changes.
     */
    @Override
    protected TosNodeTable<BalanceEntity> createSecurityTable(TosNodeTableModel<BalanceEntity> model) {
        TosNodeTable<BalanceEntity> table = UIName.set(new ConfigurableNodeTable<BalanceEntity>(cd, ActionGroup.POSITION, model), "DefaultSecuritiesPanel.1");
        table.getSortingModel().setSorting(columnListDesc.getColumnMap().get(SPC_COLUMN), SortingMode.ASC);
        return table;
    }

    /**
     * Rebuilds all rows and refreshes the label and summary row. The label total starts as NaN
     * when there are no positions and as 0 otherwise. It stays 0 if positions exist but every
     * balance is zero or filtered out.
     */
    @Override
    public void updatePositions(List<Position> positions, Account account, Currency currency) {
        // generate subtotals only when the list is sorted by ascending by symbol descendants
        List<BalanceEntity> entities = new ArrayList<BalanceEntity>();
        double summaryValue = positions.isEmpty() ? Double.NaN : 0;
        for (Position position : positions) {
            // One beta price per position, taken from the underlying's quote and shared by all of
            // that position's balances.
            double beta_price = FullQuoteAgent.getFullQuote(cd, position.getUnderlyingSymbol()).getBetaPrice(Utils.getOms(cd));
            List<Balance> balances = position.getAllBalances();
            for (Balance balance : balances)
                if (balance.getBalance() != 0 && (filter == null || filter.accept(balance.getInstrument()))) {
                    BalanceEntity entity = new BalanceEntity(account, CurrencyConverterProperty.getCurrencyConverter(cd));
                    entity.updateBalances(Collections.singletonList(balance), new double[] {beta_price}, position);
                    InstrumentType type = balance.getInstrument().getType();
                    entities.add(entity);
                    double value;
                    // The amount added to the label depends on type: open P/L for forex, day P/L
                    // for futures, and market value for everything else.
                    if (type == InstrumentType.FOREX) {
                        value = balance.getPLOpen();
                    } else if (type == InstrumentType.FUTURE) {
                        value = balance.getPLDay();
                    } else {
                        value = balance.getValue();
                    }

                    // Forex amounts are converted with the markup-rate variant, all others with
                    // the plain real-time and historic conversion.
                    summaryValue += (type == InstrumentType.FOREX ?
                            ConversionRateUtil.convertToDisplayCurrencyRealtimeAndHistoricWithMarkupRate(value, getContextDescriptor(), balance.getCurrency(), account) :
                            ConversionRateUtil.convertToDisplayCurrencyRealtimeAndHistoric(value, getContextDescriptor(), balance.getCurrency(), account));
                }
        }
        // add only if table has column SPC and is sorted by SPC asc (namely that it is "naturally" sorted)
        if (isTableNaturallySorted())
            addSubtotals(entities, getSubtotalsThreshold(), needHideBalance());
        // The panel hides itself when no rows remain.
        setVisible(!entities.isEmpty());
        fullEntityList.setEntities(entities);
        summaryLabel.setText(ExtCommonFormatters.formatMoney(summaryValue, currency));
        // A new summary entity replaces the previous one in the summary model on every update.
        summaryEntity = createSummaryEntity();
        summaryModel.setEntityList(new ArrayEntityList<BalanceEntity>(
                Collections.singletonList(summaryEntity)
        ));
        // The account must be set before updateSummaryTable runs, because that method passes it to
        // ForexPositionEntity.getInstance. Passing false lets the current selection decide which
        // rows are totalled.
        summaryEntity.setAccount(account);
        updateSummaryTable(table, summaryEntity, summaryModel, false);
    }

    /**
     * Returns true only when a sorting model exists and it sorts ascending by I.SYMBOL_SPC; a
     * missing model or sort column yields false.
     */
    private boolean isTableNaturallySorted() {
        SortingModel<BalanceEntity> model = table.getSortingModel();
        return model != null &&
                model.getSortingColumn() != null &&
                model.getSortingColumn().getName().equals(SPC_COLUMN) &&
                model.getSorting() == SortingMode.ASC;
    }

    /**
     * Groups rows by their instrument's underlying symbol and appends one subtotal row for each
     * group of at least subtotalsThreshold members. Example: with threshold 2, three rows under
     * one symbol and one row under another, a single subtotal is added for the first symbol.
     */
    private void addSubtotals(List<BalanceEntity> balanceEntities, int subtotalsThreshold, boolean hideBalance) {
        Map<String, List<BalanceEntity>> symbol2entities = new HashMap<String, List<BalanceEntity>>();
        // collect entities
        for (BalanceEntity entity : balanceEntities) {
            Instrument instrument = entity.getInstrument();
            // Rows without an instrument or an underlying symbol are left out of every group.
            if (instrument == null)
                continue;
            String underlyingSymbol = instrument.getUnderlyingSymbol();
            if (underlyingSymbol == null)
                continue;

            List<BalanceEntity> entities = symbol2entities.get(underlyingSymbol);
            if (entities == null)
                symbol2entities.put(underlyingSymbol, entities = new ArrayList<BalanceEntity>());
            entities.add(entity);
        }

        // Subtotals are appended in HashMap iteration order, which is unspecified.
        for (Map.Entry<String,List<BalanceEntity>> entry : symbol2entities.entrySet()) {
            if (entry.getValue().size() < subtotalsThreshold)
                continue;
            // add new composite entity
            BalanceEntity compositeEntity = new BalanceEntity(CurrencyConverterProperty.getCurrencyConverter(cd));
            // The subtotal takes the account of the group's first row.
            compositeEntity.setAccount(entry.getValue().get(0).getAccount());
            List<Balance> balances = new ArrayList<Balance>();

            Collection<Position> selected_positions = new ArrayList<Position>(entry.getValue().size());
            for (BalanceEntity entity : entry.getValue()) {
                // All balances of the group are merged into the subtotal; unlike ordinary rows, it
                // is given no beta prices.
                balances.addAll(entity.getBalances());
                selected_positions.add(entity.getPosition());
            }

            compositeEntity.updateBalances(balances, null, null);
            // The subtotal flag is what makes updateSummaryTable skip this row.
            compositeEntity.setSubtotal(true);
            compositeEntity.setAggregateDescription(String.format(AGGREGATE_DESCRIPTION, entry.getKey()));
            compositeEntity.setHideBalance(hideBalance);
            ForexPositionEntity fxPos = ForexPositionEntity.getInstance(compositeEntity.getAccount(), CurrencyConverterProperty.getCurrencyConverter(cd), selected_positions, compositeEntity);
            compositeEntity.setForexPositionEntity(fxPos);
            // This adds to the caller's list while the loop walks the map, not that list, so no
            // concurrent modification arises.
            balanceEntities.add(compositeEntity);
        }
    }
}
