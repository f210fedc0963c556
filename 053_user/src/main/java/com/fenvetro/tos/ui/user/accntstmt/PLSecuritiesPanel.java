/*
 * Shows profit-and-loss positions in a table grouped by a mode picked in a combo box, with a
 * one-row summary table that totals either every row or only the selected ones. Positions arrive
 * through updatePositions, which fits the combo's items to the account, wraps the positions into
 * header entities for the chosen grouping, passes them to the YTD table model and then rebuilds
 * the summary row. A change of grouping, or a change in the groups selection model, asks the
 * AccountPositionsProvider to push positions again. Turning on column sorting forces the OVERALL
 * grouping, while choosing any other grouping turns sorting off. A grouping saved in preferences
 * is applied only once the combo actually holds that item.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.AbstractEntityList;
import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.nodetable.SortingModelListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntityImpl;
import com.fenvetro.tos.ui.user.pstate.PositionStatementPanelUtil;
import com.fenvetro.tos.ui.user.pstate.SubgroupPositionHeaderEntity;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupsSelectionModel;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Securities panel for Profit&Loss statement panel.
 */
class PLSecuritiesPanel extends AbstractSecuritiesPanel<PositionHeaderEntity>
    implements SortingModelListener<PositionHeaderEntity>, ItemListener, ChangeListener
{
    /**
     * Preference key under which the selected grouping enum is saved and read back.
     */
    private static final Node<PLSecuritiesGrouping> GROUP_MODE_INDEX = Node.ofEnum("GROUP_MODE_INDEX", PLSecuritiesGrouping.class);

    /**
     * Text of the summary row when every row is totalled.
     */
    private static final String OVERALL_TOTALS =
        LocalizerHook.getString_u("usermonitor.accntstmt.PLSecuritiesPanel.OverallTotals", "OVERALL TOTALS");
    /**
     * Text of the summary row when only part of the rows is selected.
     */
    private static final String SELECTED_TOTALS =
        LocalizerHook.getString_u("usermonitor.accntstmt.PLSecuritiesPanel.SelectedTotals", "SELECTED TOTALS");

    /**
     * Created on first need by ensureGroupModeBoxCreated, from whichever of createModel or
     * createManagePanel runs first.
     */
    private FlatComboBox<PLSecuritiesGrouping> groupModeBox;
    /**
     * May be null; every use checks for null before asking it to push positions.
     */
    private final AccountPositionsProvider updater;
    private final GroupsSelectionModel groupsSelectionModel;
    /**
     * Source of historical positions; while it is null, the summary row's historical positions are
     * invalidated.
     */
    private Account historicalAccount;

    /**
     * It is needed to handle grouping store in the configuration and appearing of the grouping mode in combobox.
     * By this reason two fields is used to specify the state, the combo contains this grouping and
     * grouping is selected by user.
     */
    private PLSecuritiesGrouping groupingFromConfiguration;
    /**
     * Set true by any SELECTED event from the combo, including the one that tryConfigureGroupMode
     * itself triggers through setSelectedItem, so a loaded grouping is applied at most once.
     */
    private boolean isConfigured;

    PLSecuritiesPanel(ContextDescriptor cd, String name, ColumnListDesc<PositionHeaderEntity> columnList,
                      String configName, String nonRemovableColumns, AccountPositionsProvider updater,
                      EntityFilter<Instrument> entityFilter)
    {
        super(cd, name, columnList, configName, nonRemovableColumns, entityFilter);
        // Runs before the fields below are assigned and does nothing if the model has not been
        // built yet.
        addSortingModelListener();
        this.updater = updater;
        this.groupsSelectionModel = new GroupsSelectionModel(cd);
        // Any change in group selection reaches stateChanged and reloads the positions.
        groupsSelectionModel.addListener(this);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        // The cast is needed because getSelectedItem returns Object.
        node.put(GROUP_MODE_INDEX, (PLSecuritiesGrouping) groupModeBox.getSelectedItem());
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        // A null value means nothing was saved, and the current grouping is kept.
        groupingFromConfiguration = node.get(GROUP_MODE_INDEX);
        if (groupingFromConfiguration != null) {
            // Clearing the flag lets the saved grouping win. If the combo lacks that item now, for
            // example ACCOUNT_GROUPING before a total-mode account arrives,
            // updateGroupModeBoxContent retries later.
            isConfigured = false;
            tryConfigureGroupMode();
        }
    }

    public void reset() {
        // Index 0 always holds SYMBOL_GROUPING, because other modes are only inserted at index 1.
        // A real change fires itemStateChanged, which reloads the positions.
        groupModeBox.setSelectedIndex(0);
    }

    /**
     * Does not refresh anything itself; the new account is used on the next updatePositions or
     * summary update.
     */
    public void setHistoricalAccount(Account historicalAccount) {
        this.historicalAccount = historicalAccount;
        ((YTDProfitAndLossTableModel) model).setHistoricalAccount(historicalAccount);
    }

    @Override
    protected TosNodeTableModel<PositionHeaderEntity> createModel() {
        ensureGroupModeBoxCreated();
        // The model gets the combo's model so it can read the current grouping.
        return new YTDProfitAndLossTableModel(cd, columnList, groupModeBox.getModel());
    }

    @Override
    protected JComponent createManagePanel() {
        ensureGroupModeBoxCreated();
        return groupModeBox;
    }

    @Override
    protected JLabel createSummaryLabel() {
        return createMaskedLabel(cd);
    }

    @Override
    protected PositionHeaderEntity createSummaryEntity() {
        // The aggregate flag marks this entity as the totals row rather than a position row.
        SubgroupPositionHeaderEntity headerEntity =
            new SubgroupPositionHeaderEntity(null, CurrencyConverterProperty.getCurrencyConverter(cd), null);
        headerEntity.setAggregate(true);
        return headerEntity;
    }

    @Override
    protected void updateSummaryTable(TosNodeTable<PositionHeaderEntity> table, PositionHeaderEntity summaryEntity,
        TosNodeTableModel<PositionHeaderEntity> summaryTableModel, boolean allForce)
    {
        List<Position> positions = new ArrayList<>();
        List<PositionHeaderEntity> selectedEntities = table.getSelectedEntities();
        EntityList<PositionHeaderEntity> entities = table.getModel().getEntityList();
        // A forced update is handled like an empty selection, so everything is totalled.
        boolean isSelectionEmpty = table.getSelectionModel().isSelectionEmpty() || allForce;
        // Overall totals use the model's separate summary entities, not the rows shown in the
        // table.
        List<PositionHeaderEntity> entityList = isSelectionEmpty ? getOverallEntities() : selectedEntities;

        for (PositionHeaderEntity positionEntity : entityList) {
            // Subtotal rows add no positions; only plain rows contribute.
            if (!positionEntity.isSubtotal()) {
                positions.addAll(positionEntity.getPositions());
            }
        }

        List<Position> nonNullPositions = PositionStatementPanelUtil.getNonNullPositions(positions);
        PositionHeaderEntityImpl summaryEntityImpl = (PositionHeaderEntityImpl) summaryEntity;
        summaryEntityImpl.setPositions(nonNullPositions, PositionStatementPanelUtil.getFullQuotes(cd, nonNullPositions));

        if (historicalAccount != null) {
            Collection<Position> historicalPositions = historicalAccount.getPositionsBySystem(AccountSystem.TOS);
            // Historical positions are narrowed by selectPositions against the current non-null
            // positions before nulls are dropped again.
            summaryEntityImpl.setHistoricalPositions(PositionStatementPanelUtil.getNonNullPositions(
                PositionsWrapperUtils.selectPositions(nonNullPositions, historicalPositions)));
        } else {
            summaryEntityImpl.invalidateHistoricalPositions();
        }

        setSubgroupForSummaryEntity(summaryEntity, entityList, isSelectionEmpty);
        // SELECTED TOTALS appears only when some, but not all, rows are selected and the update is
        // not forced. With 10 rows, 3 selected gives SELECTED TOTALS, while 0 or 10 selected gives
        // OVERALL TOTALS.
        summaryEntityImpl.setAggregateDescription(!selectedEntities.isEmpty() &&
            selectedEntities.size() != entities.size() && !allForce ? SELECTED_TOTALS : OVERALL_TOTALS);
        summaryTableModel.fireTableDataChanged();
    }

    @Override
    protected TosNodeTable<PositionHeaderEntity> createSecurityTable(
        TosNodeTableModel<PositionHeaderEntity> model)
    {
        return (TosNodeTable<PositionHeaderEntity>) UIName.set(
            new ConfigurableNodeTable<>(cd, ActionGroup.SYMBOL, model), "PLSecuritiesPanel.2");
    }

    @Override
    protected void updatePositions(List<Position> positions, Account account, Currency currency) {
        // Updates are dropped entirely while the root context is not connected.
        if (!SystemContext.ROOT.isConnected(cd)) {
            return;
        }
        // The combo is adjusted first so that getPositionHeaderEntities reads a grouping that is
        // valid for this account.
        updateGroupModeBoxContent(account);
        ((YTDProfitAndLossTableModel) model).setData(getPositionHeaderEntities(positions, account));
        ((YTDProfitAndLossTableModel) model).setAccount(account);
        summaryLabel.setText(((YTDProfitAndLossTableModel) model).getSummaryValueString());
        ((PositionHeaderEntityImpl) summaryEntity).setAccount(account);
        // A false value keeps any current row selection for the summary.
        updateSummaryTable(table, summaryEntity, summaryModel, false);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // The combo fires both DESELECTED and SELECTED on a change, so filtering on SELECTED
        // reloads only once.
        if (e.getSource() == groupModeBox && e.getStateChange() == ItemEvent.SELECTED) {
            isConfigured = true;
            updateContent();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == groupsSelectionModel) {
            updateContent();
        }
    }

    @Override
    public void sortingChanged(SortingModel<PositionHeaderEntity> sortingModel) {
        if (model != null) {
            SortingModel<PositionHeaderEntity> aSortingModel = model.getSortingModel();
            // Only active sorting on a real column counts; clearing sorting through setSorting
            // does not reach this branch.
            if (aSortingModel != null && aSortingModel.getSorting() != SortingMode.OFF &&
                aSortingModel.getSortingColumn() != null)
            {
                // If this changes the selection, itemStateChanged also reloads, and sorting is
                // kept because the mode is OVERALL.
                groupModeBox.setSelectedItem(PLSecuritiesGrouping.OVERALL);
                if (updater != null) {
                    updater.updatePositions(this);
                }
            }
        }
    }

    /**
     * Comparison uses equals on each item, so a null saved grouping never matches and nothing is
     * selected.
     */
    private void tryConfigureGroupMode() {
        boolean contains = false;
        for (int i = 0; i < groupModeBox.getItemCount(); i++) {
            if (groupModeBox.getItemAt(i).equals(groupingFromConfiguration)) {
                contains = true;
                break;
            }
        }
        if (!isConfigured && contains) {
            groupModeBox.setSelectedItem(groupingFromConfiguration);
        }
    }

    private void updateGroupModeBoxContent(Account account) {
        // An account id of -1 selects total mode, where ACCOUNT_GROUPING replaces subgroup
        // grouping at index 1. A null account leaves the combo untouched.
        boolean totalMode = account != null && account.getAccountId() == -1;
        if (account != null) {
            if (totalMode) {
                Util.removeFromCombo(groupModeBox, PLSecuritiesGrouping.POSITIONS_SUBGROUP_GROUPING);
                Util.insertInCombo(groupModeBox, PLSecuritiesGrouping.ACCOUNT_GROUPING, 1);
            } else {
                Util.removeFromCombo(groupModeBox, PLSecuritiesGrouping.ACCOUNT_GROUPING);
                // For ordinary accounts, subgroup grouping is offered only when the context allows
                // access to subgroups.
                if (PositionsSubgroupUiUtils.isAccessToSubgroupsAllowed(cd)) {
                    Util.insertInCombo(groupModeBox, PLSecuritiesGrouping.POSITIONS_SUBGROUP_GROUPING, 1);
                } else {
                    Util.removeFromCombo(groupModeBox, PLSecuritiesGrouping.POSITIONS_SUBGROUP_GROUPING);
                }
            }
            tryConfigureGroupMode();
        }
    }

    /**
     * Chooses the wrapper by the selected grouping using identity on enum constants. OVERALL, and
     * any other value, falls through to UNDERLYING_SYMBOL_SORTER.
     */
    private YtdPositionHeaderEntities getPositionHeaderEntities(List<Position> positions, Account account) {
        List<PositionHeaderEntity> entities = new ArrayList<>();
        Object selectedItem = groupModeBox.getSelectedItem();
        Collection<Position> historicalPositions = null;
        if (historicalAccount != null) {
            historicalPositions = historicalAccount.getPositionsBySystem(AccountSystem.TOS);
        }
        if (selectedItem == PLSecuritiesGrouping.ACCOUNT_GROUPING) {
            entities.addAll(PositionsWrapper.ACCOUNT_KEY_WRAPPER.wrap(cd, positions, account, historicalPositions, filter));
        } else if (selectedItem == PLSecuritiesGrouping.SYMBOL_GROUPING) {
            entities.addAll(PositionsWrapper.UNDERLYING_SYMBOL_WRAPPER.wrap(cd, positions, account, historicalPositions, filter));
        } else if (selectedItem == PLSecuritiesGrouping.POSITIONS_SUBGROUP_GROUPING) {
            entities.addAll(PositionsWrapper.POSITIONS_SUBGROUPS_WRAPPER.wrap(cd, positions, account, historicalPositions, filter));
        } else {
            entities.addAll(PositionsWrapper.UNDERLYING_SYMBOL_SORTER.wrap(cd, positions, account, historicalPositions, filter));
        }

        // Summary entities are computed by the model from the same inputs, so the overall totals
        // match this grouping's data.
        List<PositionHeaderEntity> entitiesForSummary = ((YTDProfitAndLossTableModel) model)
            .calculateEntitiesForSummary(entities, positions, account, historicalPositions, filter);

        return new YtdPositionHeaderEntities(entities, entitiesForSummary);
    }

    private void addSortingModelListener() {
        if (model != null) {
            SortingModel<PositionHeaderEntity> sortingModel = model.getSortingModel();
            if (sortingModel != null) {
                sortingModel.addSortingModelListener(this);
            }
        }
    }

    /**
     * Sorting is switched off for every grouping except OVERALL, after asking for a reload.
     */
    private void updateContent() {
        if (updater != null) {
            updater.updatePositions(this);
        }
        if (groupModeBox.getSelectedItem() != PLSecuritiesGrouping.OVERALL) {
            setSorting();
        }
    }

    private void setSorting() {
        if (model != null) {
            SortingModel<PositionHeaderEntity> sortingModel = model.getSortingModel();
            if (sortingModel != null) {
                // A null column with OFF clears the sorting. The resulting event fails the check
                // in sortingChanged, so it does not loop.
                sortingModel.setSorting(null, SortingMode.OFF);
            }
        }
    }

    /**
     * The summary takes its subgroup from the first entity in the list, but only when there is a
     * real selection and that entity carries a subgroup; otherwise it is UNDEFINED. For example,
     * selecting two subgroup rows uses the first row's subgroup.
     */
    private static void setSubgroupForSummaryEntity(PositionHeaderEntity summaryEntity,
        List<PositionHeaderEntity> entityList, boolean isSelectionEmpty)
    {
        if (!(summaryEntity instanceof SubgroupPositionHeaderEntity)) {
            return;
        }

        SubgroupPositionHeaderEntity subgroupSummary = (SubgroupPositionHeaderEntity) summaryEntity;

        if (isSelectionEmpty || entityList.isEmpty()) {
            subgroupSummary.setSubgroup(PositionsSubgroup.UNDEFINED);
            return;
        }

        PositionHeaderEntity selectedEntity = entityList.iterator().next();
        if (!(selectedEntity instanceof SubgroupPositionHeaderEntity)) {
            subgroupSummary.setSubgroup(PositionsSubgroup.UNDEFINED);
            return;
        }

        SubgroupPositionHeaderEntity selectedSubgroupEntity = (SubgroupPositionHeaderEntity) selectedEntity;
        subgroupSummary.setSubgroup(selectedSubgroupEntity.getSubgroup());
    }

    private void ensureGroupModeBoxCreated() {
        if (groupModeBox == null) {
            // Starts with SYMBOL_GROUPING and OVERALL. Later inserts at index 1 give, for example,
            // SYMBOL_GROUPING, ACCOUNT_GROUPING, OVERALL.
            groupModeBox = (FlatComboBox) UIName.set(new FlatComboBox<PLSecuritiesGrouping>(
                new PLSecuritiesGrouping[] {PLSecuritiesGrouping.SYMBOL_GROUPING, PLSecuritiesGrouping.OVERALL}),
                "PLSecuritiesPanel.1");
            groupModeBox.addItemListener(this);
        }
    }

    private List<PositionHeaderEntity> getOverallEntities() {
        // Exposes the model's summary entities as a list for totalling when nothing is selected.
        return AbstractEntityList.asList(((YTDProfitAndLossTableModel) model).getEntitiesForSummary());
    }
}
