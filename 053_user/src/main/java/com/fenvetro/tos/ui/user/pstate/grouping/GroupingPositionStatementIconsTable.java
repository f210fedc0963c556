/*
 * A borderless table whose rows cannot be selected and whose column headers carry the drop-down's
 * position icons. Header values come from the icons provider and are refreshed when the model
 * fires a header-row event or the UI is updated. While the drop-down is expanded every header
 * value is cleared to null and header mouse actions return nothing. Header mouse events on columns
 * 0 to 2 become action contexts for order side, alerts and CCR strategy. The autotrade column at
 * index 3 gets its own header renderer, and header reordering and resizing are disabled.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.NodeTableHeader;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.AlertsIcon;
import com.fenvetro.tos.ui.user.util.CCRStrategyIcon;
import com.fenvetro.tos.ui.user.util.OrderSideIcon;

import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;

public class GroupingPositionStatementIconsTable extends TosNodeTable<BalanceEntity> {

    /**
     * Shared by every instance and installed in createHeader as the header's default renderer,
     * used for each column without its own renderer.
     */
    private static final NodeTableCellRenderer HEADER_CELL_RENDERER =
        UIName.set(new NodeTableCellRenderer(), "GroupingPositionStatementDropDown.3");
    // Column 3 is Autotrade column
    private static final int AUTOTRADE_COLUMN_INDEX = 3;
    private final GroupingPositionStatementDropDown dropDownPanel;
    private final GroupingPositionStatementIconsProvider iconsProvider;

    public GroupingPositionStatementIconsTable(
        ContextDescriptor cd,
        GroupingPositionStatementDropDown dropDownPanel,
        EntityList<BalanceEntity> balanceEntities,
        ColumnList columnList,
        GroupingPositionStatementIconsProvider iconsProvider,
        GroupingBalanceSortingModel balanceSortingModel
    ) {
        super(cd, ActionGroup.POSITION, createIconsTableModel(cd, balanceEntities, columnList));
        this.dropDownPanel = dropDownPanel;
        this.iconsProvider = iconsProvider;
        // The model is built by the static factory during the super call, so the sorting model can
        // only be attached here, after super returns.
        getModel().setSortingModel(balanceSortingModel);
        setRowSelectionAllowed(false);
        setShowVerticalLines(false);
        setShowHorizontalLines(false);
        JTableHeader header = createHeader();
        setTableHeader(header);
        ActionController.install(header, getHeaderActionProvider());
    }

    private static TosNodeTableModel<BalanceEntity> createIconsTableModel(ContextDescriptor cd, EntityList<BalanceEntity> balanceEntities, ColumnList columnList) {
        return new TosNodeTableModel<>(cd, balanceEntities, columnList);
    }

    /**
     * Every width request, whether from the user or from the table's own auto-resize, is replaced
     * by the preferred width, so column widths are fixed by their preferred sizes.
     */
    protected TableColumn createTableColumn(int modelIndex, int width) {
        return new TableColumn(modelIndex, width) {
            @Override
            public void setWidth(int width) {
                // ignore user width changes, because icons turned on/off in the model and cell preferred size
                // should be the same
                super.setWidth(getPreferredWidth());
            }
        };
    }

    /**
     * Installs a tooltip-aware autotrade renderer when the column has none and the position's
     * underlying instrument is autotrade for its account. If a renderer is already set, any call
     * removes it, whatever the position is. The position must not be null.
     */
    public void updateAutotradeHeaderRenderer(Position position) {
        TableColumn column = getColumnModel().getColumn(AUTOTRADE_COLUMN_INDEX);
        TableCellRenderer currentRenderer = column.getHeaderRenderer();
        Instrument instrument = position.getUnderlyingInstrument();
        int accountId = position.getAccountKey().getAccountId();
        if (currentRenderer == null && TradingIconsCentral.lookup(cd) != null
            && TradingIconsCentral.lookup(cd).isAutotradeInstrument(instrument, accountId)) {
            TableCellRenderer headerRenderer = (AutotradeRenderer) UIName.set(new AutotradeRenderer() {
                @Override
                protected boolean tooltipVisible() {
                    // The header value is read from the column each time rather than captured, so
                    // the tooltip follows later updateIcons calls and appears only while the
                    // drop-down is collapsed and an icon is present.
                    Object icon = GroupingPositionStatementIconsTable.this.getColumnModel().getColumn(AUTOTRADE_COLUMN_INDEX).getHeaderValue();
                    return
                        !GroupingPositionStatementIconsTable.this.dropDownPanel.isExpanded() && icon != null;
                }
            }, "GroupingPositionStatementDropDown.5");
            column.setHeaderRenderer(headerRenderer);
        } else if (currentRenderer != null) {
            column.setHeaderRenderer(null);
        }
    }

    @Override
    public void tableChanged(@NotNull TableModelEvent e) {
        // super runs first because a header-row event can rebuild the columns, and the icons must
        // then be set on the new columns.
        super.tableChanged(e);
        // Only header-row events refresh the icons; ordinary row updates leave the header values
        // alone.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            updateIcons();
        }
    }

    /**
     * Column order 0 to 3 must match the column cases in getHeaderActionProvider and
     * AUTOTRADE_COLUMN_INDEX. With no provider the headers are left as they are. Invalidating the
     * header lets it lay out again when icons appear or disappear.
     */
    public void updateIcons() {
        if (iconsProvider != null) {
            setHeaderValue(0, iconsProvider.getSideIcon());
            setHeaderValue(1, iconsProvider.getAlertIcon());
            setHeaderValue(2, iconsProvider.getCCRStrategyIcon());
            setHeaderValue(3, iconsProvider.getAutoTradeIcon());
            getTableHeader().invalidate();
        }
    }

    protected void setHeaderValue(int columnIndex, Object value) {
        // An expanded drop-down hides every icon by storing null as the header value.
        getColumnModel().getColumn(columnIndex).setHeaderValue(dropDownPanel.isExpanded() ? null : value);
    }

    protected ActionProvider getHeaderActionProvider() {
        // Returns null while the drop-down is expanded, for any column other than 0 to 2, for
        // column 2 without the permission, and when the point is not over a column, where
        // columnAtPoint gives -1.
        return (me, reason) -> {
            if (dropDownPanel.isExpanded()) {
                return null;
            }
            JTableHeader header = getTableHeader();
            int column = header.columnAtPoint(me.getPoint());
            switch (column) {
            case 0 :
                int accountId = dropDownPanel.getAccountKey().getAccountId();
                return OrderSideIcon.getActionContext(me, cd, accountId, getModel().getEntityList());
            case 1:
                return AlertsIcon.getActionContext(me, cd, getModel().getEntityList());
            case 2:
                // When permission is missing, control falls out of the switch to the final return
                // null.
                if (isAllowCCRStrategy()) {
                    return CCRStrategyIcon.getActionContext(me, cd, getModel().getEntityList());
                }
            }
            return null;
        };
    }

    protected boolean isAllowCCRStrategy() {
        UserPassport passport = UserPassportProperty.lookup(cd);
        // A missing passport counts as not allowed.
        return passport != null && passport.isAllowed(FeaturePermission.COVERED_CALL_ROLLING);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // is called inside super constructor call
        if (cd != null) {
            updateIcons();
        }
    }

    private JTableHeader createHeader() {
        // The header shares the table's column model, so header values set in setHeaderValue
        // appear in it directly.
        JTableHeader header = new NodeTableHeader(getColumnModel());
        header.setDefaultRenderer(HEADER_CELL_RENDERER);
        header.setReorderingAllowed(false);
        header.setResizingAllowed(false);
        return header;
    }

}
