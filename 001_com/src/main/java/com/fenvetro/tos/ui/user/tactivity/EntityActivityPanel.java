/*
 * Base for activity panels that show order-book entities in a table. The constructor runs the
 * hooks in a fixed order: column list, then entity list, then a table over both. It then builds a
 * view that can switch between this panel's columns and the context's order columns. Subclasses
 * supply names, title text and the refresh that loads entities, while the export and title helpers
 * work on the shared table and list.
 */
package com.fenvetro.tos.ui.user.tactivity;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.obook.OrderBookPanel;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListSwitcher;
import com.fenvetro.tos.ui.user.util.switcher.SwitchableView;

import java.awt.Dimension;
import java.util.Collection;

import javax.swing.JPanel;

public abstract class EntityActivityPanel<T extends OrderBookEntity> extends JPanel {

    protected final ArrayEntityList<T> entityList;

    protected final TosNodeTable<T> table;

    private final SwitchableView view;

    private final int preferredWidth;

    public abstract String getPanelName();
    public abstract String getPreferenceNodeName();
    public abstract String getTitleText(Account account);

    /**
     * Creates the column list for this activity. Called from the constructor
     * before the entity list and the table are created.
     */
    protected abstract TosColumnList createColumnList(ContextDescriptor cd);

    /**
     * Creates EntityList for containing pure data for this activity. Subclass should override this method.
     */
    protected abstract ArrayEntityList<T> createEntityList();

    /**
     * Creates the table showing the given entity list with the given columns.
     */
    protected abstract TosNodeTable<T> createTable(ContextDescriptor cd, EntityList<T> entityList,
        TosColumnList columnList);

    /**
     * Refreshes the activity data from the given account.
     */
    protected abstract void updateActivity(ContextDescriptor cd, Account account);


    /**
     * These hooks run before the subclass constructor body and its field initializers, so
     * overrides may use only their arguments and static state; the column list comes first because
     * createTable needs it.
     */
    protected EntityActivityPanel(ContextDescriptor cd, int preferredWidth) {
        this.preferredWidth = preferredWidth;
        TosColumnList columnList = createColumnList(cd);
        entityList = createEntityList();
        table = createTable(cd, entityList, columnList);
        view = new ColumnListSwitcher(table.getModel(), columnList, OrderBookPanel.getOrderColumnList(cd));
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // The width is pinned to the value given at construction; only the height comes from the
        // layout.
        return new Dimension(preferredWidth, preferredSize.height);
    }

    protected ArrayEntityList<T> getEntityList() {
        return entityList;
    }

    protected void setEntities(Collection<T> entities) {
        entityList.setEntities(entities);
    }

    public void exportTo(Exporter exporter) {
        EntityExporter.exportTable(getPanelName(), table, exporter);
    }

    public boolean canExport() {
        // Export is offered only when the table has at least one row.
        return table.getRowCount() > 0;
    }

    SwitchableView getView() {
        return view;
    }

    @SuppressWarnings("WeakerAccess")
    protected String createTitleText(String initial_title, String item_name,
        String multiple_item_name, int count) {
        // For example, a count of 1 gives "Cancelled Orders: 1 order" and 3 gives "Cancelled
        // Orders: 3 orders", while zero or a negative count leaves the bare title.
        StringBuilder sb = new StringBuilder(initial_title);
        if (count > 0) {
            sb.append(": ").append(count).append(' ');
            if (count > 1)
                sb.append(multiple_item_name);
            else
                sb.append(item_name);
        }
        return sb.toString();
    }

}
