/*
 * Shows one position as a collapsible block. A one-row title table forms the header and a balance
 * panel built on first expand forms the content; once any icon needs showing, an icons column is
 * added on the left. The grouping sorting model calls getBalanceColumn, sort and resetSorting to
 * get a sort key per block and to order the balance rows inside it. Position changes go through
 * setPosition, which updates the panel model, switches static mode and refreshes icons. The export
 * methods write the title row and then one row per balance entry offset.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.DefaultEditingStrategy;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DropDownTable;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntitySupplier;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.BalanceTableFactory;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntityImpl;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumnHelper;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GroupingPositionStatementDropDown extends DropDownTable implements ActionProvider {

    @NonNls private static final String VOLATILITY = "VOLATILITY";

    private final ContextDescriptor cd;
    private final InstrumentAgent instrumentAgent;
    private final TosNodeTable<PositionHeaderEntityImpl> titleTable;
    private final GroupingPositionStatementIconsProvider iconsProvider;
    private final JPanel iconsHeaderContainer;
    private final TosNodeTableModel<BalanceEntity> balanceModel;
    private final TosNodeTableModel<PositionHeaderEntityImpl> titleModel;
    private final GroupingPositionStatementPanelModel contentPanelModel;
    /**
     * Each block has its own instance, handed to every getComparableAt call as the value to fill.
     */
    private final ComparableValue comparableValue;
    private final GroupingBalanceSortingModel balanceSortingModel;

    /**
     * Null until the block is first expanded or asked to select entities.
     */
    private GroupingPositionStatementPanel balancePanel;
    /**
     * Cached underlying symbol used as the sorting tie-break; null when there is no position.
     */
    private String symbol;
    private Position position;
    /**
     * Created at most once, the first time the icons provider reports something to show.
     */
    private GroupingPositionStatementIconsTable iconsTable;

    public GroupingPositionStatementDropDown(ContextDescriptor cd,
                                             Account account,
                                             Position position,
                                             BetaWeightingModel betaModel,
                                             GroupingPositionStatementSizeModel sizeModel,
                                             PositionAcceptor acceptor,
                                             BalanceTableFactory balanceTableFactory)
    {
        setLayout(new EnhancedGridBagLayout());
        this.cd = cd;
        instrumentAgent = new InstrumentAgent(cd);
        // The title and balance models come from this panel model, so it must exist before the
        // sorting model and createTitleTable below.
        contentPanelModel = new GroupingPositionStatementPanelModel(cd,
            account, betaModel, sizeModel, acceptor, balanceTableFactory);
        balanceModel = contentPanelModel.getBalanceModel();
        titleModel = contentPanelModel.getTitleModel();
        comparableValue = new ComparableValue();
        comparableValue.setContextDescriptor(cd);
        balanceSortingModel = new GroupingBalanceSortingModel();
        balanceModel.setSortingModel(balanceSortingModel);
        titleTable = createTitleTable(sizeModel.getColumnList(acceptor, true));
        iconsProvider = createIconsProvider();
        iconsHeaderContainer = new IconsHeaderContainerPanel();

        AlertAgent alertAgent = new AlertAgent(cd);
        // Alerts and action events both just refresh icons; the first refresh that finds an icon
        // to show also builds the icons table.
        alertAgent.setListener(a -> updateIcons());
        addActionListener(e -> updateIcons());

        setHeaderTable(titleTable);
        setStaticMode(true);
        // Runs last because it calls updateIcons, which needs iconsProvider and
        // iconsHeaderContainer, and it sets static mode from the position.
        setPosition(account, position);
    }

    private TosNodeTable<PositionHeaderEntityImpl> createTitleTable(ColumnList columnList) {
        titleModel.setColumnList(columnList);
        ((DefaultEditingStrategy) titleModel.getEditingStrategy()).setEditableColumn(VOLATILITY, true);
        return UIName.set(
            new GroupingPositionStatementTitleTable(cd, titleModel), "GroupingPositionStatementDropDown.2");
    }

    @Override
    public void setExpanded(boolean expanded) {
        // The balance panel is built lazily on first expansion; collapsing keeps it.
        if (expanded && balancePanel == null) {
            initBalancePanelAndSetContent();
        }
        super.setExpanded(expanded);
    }

    @Nullable
    ComparableValue sort(@NotNull TosEntityColumn<PositionHeaderEntity> column,
                         @NotNull SortingMode sortingMode,
                         @Nullable TosEntityColumn<BalanceEntity> balanceColumn)
    {
        // The balance table takes the same mode as the outer sort, on the balance column of the
        // same name, which may be null.
        balanceSortingModel.setSorting(balanceColumn, sortingMode);
        // The key is the first usable value in the title rows; balance rows are consulted only
        // when the title gives none and a matching balance column exists. Null means no key, which
        // PairComparator puts first in ascending order.
        ComparableValue value = getComparableValue(column, titleModel);
        if (value == null && balanceColumn != null) {
            value = getComparableValue(balanceColumn, balanceModel);
        }
        return value;
    }

    void resetSorting() {
        balanceSortingModel.setSorting(null, SortingMode.OFF);
    }

    @Nullable
    TosEntityColumn<BalanceEntity> getBalanceColumn(@NotNull TosEntityColumn<PositionHeaderEntity> column) {
        // Exact, case-sensitive name match against this block's balance columns; null when none
        // has the name.
        String name = column.getName();
        int n = balanceModel.getColumnCount();
        for (int i = 0; i < n; i++) {
            TosEntityColumn<BalanceEntity> balanceColumn = balanceModel.getEntityColumn(i);
            if (name.equals(balanceColumn.getName())) {
                return balanceColumn;
            }
        }
        return null;
    }

    @Nullable
    private <T> ComparableValue getComparableValue(@NotNull TosEntityColumn<T> column,
                                                   @NotNull TosNodeTableModel<? extends T> model)
    {
        int n = model.getRowCount();
        for (int i = 0; i < n; i++) {
            ComparableValue value = getComparableAt(column, model.getEntity(i), model.getOffset(i));
            // NA values are skipped like nulls, so a row without data does not decide the key; an
            // empty model yields null.
            if (value != null && !value.isNA()) {
                return value;
            }
        }
        return null;
    }

    private <T> ComparableValue getComparableAt(TosEntityColumn<T> column, T entity, int offset) {
        // Full-quote columns read the quote entity for the row's offset rather than the row entity
        // itself.
        if (column instanceof FullQuoteColumn && entity instanceof FullQuoteEntitySupplier) {
            return ((FullQuoteColumn) column).getComparableAt(
                ((FullQuoteEntitySupplier) entity).getFullQuoteEntity(offset), comparableValue);
        }
        return column.getComparableAt(entity, comparableValue);
    }

    private void initBalancePanelAndSetContent() {
        balancePanel = UIName.set(
            new GroupingPositionStatementPanel(contentPanelModel), "GroupingPositionStatementDropDown.1");
        setContent(balancePanel);
    }

    private void updateIcons() {
        // Creation happens once. The icons header goes into the fixed-width left cell, and the
        // layout is rebuilt so the new table gets its grid cell.
        if (iconsTable == null && iconsProvider.isAnyIconsShouldBeShown()) {
            initIconsTable();
            iconsHeaderContainer.add(iconsTable.getTableHeader(), BorderLayout.CENTER);
            rebuildContent();
        }

        if (iconsTable != null) {
            iconsTable.updateIcons();
        }
    }

    private void initIconsTable() {
        EntityList<BalanceEntity> balanceEntities = balanceModel.getEntityList();
        ColumnList columnList = contentPanelModel.getSizeModel().getIconsColumnList();
        iconsTable = new GroupingPositionStatementIconsTable(cd,
            this, balanceEntities, columnList, iconsProvider, balanceSortingModel);
    }

    protected GroupingPositionStatementIconsProvider createIconsProvider() {
        return new GroupingPositionStatementIconsProvider(cd, this);
    }

    public boolean selectEntities(Predicate<BalanceEntity> selector) {
        // Building the panel without expanding lets selection run on a collapsed block; it expands
        // only when something was selected.
        if (balancePanel == null) {
            initBalancePanelAndSetContent();
        }

        boolean selected = balancePanel.selectEntities(selector);
        if (selected) {
            setExpanded(true);
        }
        return selected;
    }

    public void setPosition(Account account, Position position) {
        this.position = position;
        // A null position clears the symbol, which then sorts first among ties.
        this.symbol = position != null ? position.getUnderlyingSymbol() : null;
        contentPanelModel.setPosition(account, position);
        // No position forces static mode. With a position, static mode is left only when the
        // instrument agent knows the underlying symbol; a block already out of static mode stays
        // that way.
        if (position == null) {
            if (!isStaticMode()) {
                setStaticMode(true);
            }
        } else {
            if (isStaticMode() && instrumentAgent.getInstrument(position.getUnderlyingSymbol()) != null) {
                setStaticMode(false);
            }
        }
        doLayout();
        updateIcons();
        if (iconsTable != null) {
            iconsTable.updateAutotradeHeaderRenderer(position);
        }
    }

    /**
     * Requires a position; with none set this throws NullPointerException.
     */
    public AccountKey getAccountKey() {
        return position.getAccountKey();
    }

    public Position getPosition() {
        return position;
    }

    public void recalculatePosition() {
        contentPanelModel.recalculatePosition();
        updateIcons();
    }

    public String getUnderlyingSymbol() {
        return symbol;
    }

    /**
     * Writes one row: the underlying symbol with its default namespace dropped, then each
     * exportable title column for the first title row at offset zero. It needs a position and at
     * least one title row, and passes the cd argument rather than the field to the columns.
     */
    public void addTitlesRow(ContextDescriptor cd, Exporter exporter) {
        exporter.beginRow(RowStyle.NORMAL_MARKED);
        String symbolWithoutDefaultNamespace = FutureUtil.dropDefaultNamespace(
            position.getUnderlyingInstrument(), position.getUnderlyingSymbol());
        exporter.addTextCell(CellStyle.NORMAL, symbolWithoutDefaultNamespace);
        Collection<TosEntityColumn> cList = TosEntityColumnHelper.filterExportableColumns(titleModel.getColumnList());
        PositionHeaderEntity entity = titleModel.getEntity(0);
        for (TosEntityColumn column : cList) {
            column.export(cd, entity, 0, exporter);
        }
        exporter.endRow();
    }

    public void addBalanceRows(Exporter exporter) {
        ColumnList balanceColumnList = balanceModel.getColumnList();
        Collection<TosEntityColumn> cList = TosEntityColumnHelper.filterExportableColumns(balanceColumnList);
        ColumnList titleColumnList = titleModel.getColumnList();
        Collection<TosEntityColumn> tList = TosEntityColumnHelper.filterExportableColumns(titleColumnList);
        // Pads each balance row to the width of the title row, which is one symbol cell plus the
        // title columns. Example: 8 title and 5 balance columns give 8 - 5 + 1 = 4 empty cells, so
        // both rows have 9 cells. When balance columns outnumber title columns by two or more, the
        // count is not positive and no padding is added.
        int emptyCellsCount = tList.size() - cList.size() + 1; // symbolWithoutDefaultNamespace
        EntityList<BalanceEntity> eList = balanceModel.getEntityList();
        for (BalanceEntity entity : eList) {
            // An entity can span several rows; each offset becomes its own exported row, with the
            // balance cells first and the padding after.
            for (int offset = 0; offset < entity.getLength(); offset++) {
                exporter.beginRow(RowStyle.NORMAL);
                for (TosEntityColumn column : cList) {
                    column.export(cd, entity, offset, exporter);
                }
                for (int j = 0; j < emptyCellsCount; j++) {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                }
                exporter.endRow();
            }
        }
    }

    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
        // Cursor requests get a context holding only the descriptor and the event.
        if (reason == ACTION_CURSOR) {
            return new ActionContext(cd, null, null, null, null, me);
        }
        // Other requests are re-targeted to the title table at point (0, 0), so the title row
        // answers wherever the block was clicked. The result keeps the title table's descriptor,
        // group and data but carries the original event.
        ActionContext ac = titleTable.getActionContext(new MouseEvent(
            titleTable, me.getID(), me.getWhen(), me.getModifiers(),
            0, 0, me.getClickCount(), me.isPopupTrigger()), reason);
        if (ac == null) {
            return null;
        }
        return new ActionContext(ac.getContextDescriptor(), ac.getBaseActionGroup(),
            null, ac.getData(), ac.getDataContainer(), me);
    }

    protected void rebuildContent() {
        // Lays out a 2x2 grid: the left column holds the icons header above the icons table, and
        // the right column holds the header table above the content. Only right-hand cells get
        // horizontal weight, so extra width goes to the tables and the left column keeps its
        // preferred width.
        removeAll();
        GridBagConstraints constraints;

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        add(iconsHeaderContainer, constraints);

        JTable headerTable = getHeaderTable();
        if (headerTable != null) {
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.BOTH;
            add(headerTable, constraints);
        }

        if (iconsTable != null) {
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.fill = GridBagConstraints.BOTH;
            add(iconsTable, constraints);
        }

        JComponent content = getContent();
        if (content != null) {
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.BOTH;
            add(content, constraints);
        }

        // Reapplied after every rebuild so the icons table follows the expanded state.
        updateContentVisibility();
    }

    @Override
    protected void updateContentVisibility() {
        super.updateContentVisibility();
        if (iconsTable != null) {
            // The icons table sits beside the content, so it shows only while expanded.
            iconsTable.setVisible(isExpanded());
        }
    }

    /**
     * Left header cell sized from the size model's icons width; the minimum equals the preferred
     * size so the grid does not squeeze it below that width.
     */
    private class IconsHeaderContainerPanel extends JPanel {

        IconsHeaderContainerPanel() {
            super(new BorderLayout());
        }

        @Override
        public Dimension getPreferredSize() {
            // A preferred height of 0 leaves the row height to the header table, and the panel's
            // fill stretches it to match.
            return new Dimension(contentPanelModel.getSizeModel().getIconsWidth(), 0);
        }

        @Override
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }
    }
}
