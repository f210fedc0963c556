/*
 * A node table for position statement entities that runs in its own child context descriptor. It
 * installs a script calculator update handler tied to the parent descriptor and uninstalls it once
 * the child context is no longer connected to the root. When zeroMinWidths is set, both existing
 * and later-created columns get a minimum width of zero. It accepts only More Info subgroup
 * actions and the regional quotes action, and it blanks the add-notes text except on the row under
 * the mouse.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.ActionSource;
import com.fenvetro.tos.ui.user.actions.MoreInfoMenuSubgroup;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;

import java.awt.Dimension;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Graphical representation of position statement.
 */
public class PositionStatementTable<E extends PositionStatementEntity> extends TosNodeTable<E> implements ActionSource {

    /**
     * If column min widths should be zero
     */
    private final boolean zeroMinWidths;

    private final ScriptCalculatorUpdateHandler<E> scriptCalculatorUpdateHandler;

    public PositionStatementTable(ContextDescriptor parentCd, ActionGroup actionGroup, NodeTableModel<E> model, boolean zeroMinWidths) {
        super(new ContextDescriptor(parentCd), actionGroup, model);
        this.zeroMinWidths = zeroMinWidths;

        ContextDescriptor cd = getContextDescriptor();

        // The handler gets the parent descriptor and builds its own child descriptor from it.
        scriptCalculatorUpdateHandler = new ScriptCalculatorUpdateHandler<>(parentCd, this);
        scriptCalculatorUpdateHandler.install();

        // Each root-context event checks whether the table is still connected, and the handler is
        // uninstalled on disconnect.
        cd.addListener(SystemContext.ROOT, key -> {
            if (!SystemContext.ROOT.isConnected(cd))
                scriptCalculatorUpdateHandler.uninstall();
        });

        // hide Symbol regional group
        ActionRegistry.hideAction(cd, SymbolActionItem.REGIONAL);

        // This covers columns already created while the superclass constructor ran;
        // createTableColumn handles columns added later.
        if (zeroMinWidths) {
            TableColumnModel columnModel = getColumnModel();
            for(int i = 0; i < columnModel.getColumnCount(); i++) {
                columnModel.getColumn(i).setMinWidth(0);
            }
        }
    }

    /**
     * Column widths are not stored by this table.
     */
    @Override
    protected void storeWidths() {
        // do nothing
    }

    @Override
    protected TableColumn createTableColumn(int modelIndex, int width) {
        TableColumn tableColumn = super.createTableColumn(modelIndex, width);
        if (zeroMinWidths) {
            tableColumn.setMinWidth(0);
        }
        return tableColumn;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // use preferred size of table as preferred size of viewport
        return getPreferredSize();
    }

    @Override
    public boolean accept(ActionKey key) {
        // Because && binds tighter than ||, a key passes if its subgroup's class is exactly
        // MoreInfoMenuSubgroup (subclasses do not count) or if it is the REGIONAL_QUOTES action
        // itself.
        return key.getMenuSubgroup() != null && key.getMenuSubgroup().getClass().equals(MoreInfoMenuSubgroup.class) ||
                key == OrderActionItem.REGIONAL_QUOTES;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object value = super.getValueAt(row, column);
        EntityColumn<?> entityColumn = getEntityColumn(column);
        // Don't show "add notes" control text unless the mouse is over this row.
        if (entityColumn.getName().equals("NOTES") &&
            value == UserNotesCommon.ADD_NOTES &&
            !UserNotesCommon.isMouseOverRow(this, row))
        {
            value = null;
        }
        return value;
    }
}
