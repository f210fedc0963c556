package com.fenvetro.nodetable;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Creates tables that display a single entity.
 */
public class SingleEntryTableHelper<E> {

    /**
     * The column name is both the visible list and the editable list, so only that column is shown
     * and editable.
     */
    public static <E> NodeTable<E> prepareTable(ContextDescriptor cd,
        Map<String, TosEntityColumn> all, TosEntityColumn column, E entity)
    {
        return new SingleEntryTableHelper<E>().prepareTable(cd, all, column.getName(), column.getName(), entity);
    }

    /**
     * Returns single-entry table for specified entity and columns
     *
     * @param cd             context descriptor
     * @param all            all possible columns
     * @param visibleList    list of initial visible column names
     * @param editableList   filter for editable column names. Cell {@link TosNodeTableModel#isCellEditable(int, int)}
     *                       is editable only if column name is in this list
     * @param entity         initial entity to display in the table
     * @return single-entry table
     */
    public NodeTable<E> prepareTable(ContextDescriptor cd,
        Map<String, TosEntityColumn> all, String visibleList, String editableList, E entity)
    {
        MagicNodeModel<E> model = prepareModel(cd, all, visibleList, 0);

        // report no rows while the table is being set up
        model.setZero(true);
        model.getEntityList().add(entity);

        // The table is built while the model reports no rows. Rows appear only after the editing
        // strategy and selection model are set.
        NodeTable<E> table = createTable(cd, model);
        table.setRowSelectionAllowed(false);
        table.getModel().setEditingStrategy(new TosDefaultEditingStrategy<E>(editableList) {
            @NonNls
            public String toString() {
                return "SingleEntryTableHelper.DefaultEditingStrategy";
            }
        });
        // setSelectionInterval is a no-op, so selections cannot be made through this selection
        // model.
        table.setSelectionModel(new NodeSelectionModel<E>(model) {
            @Override
            public void setSelectionInterval(int index0, int index1) {
            }
        }); // disable selection
        // From here on, rows, offsets and lengths come from the base model again.
        model.setZero(false);
        return table;
    }

    public NodeTable<E> createTable(ContextDescriptor cd, NodeTableModel<E> model) {
        return (NodeTable<E>) UIName.set(new CdNodeTable<E>(cd, model), "SingleEntryTableHelper.1");
    }

    private static <E> MagicNodeModel<E> prepareModel(ContextDescriptor cd,
        Map<String, TosEntityColumn> all, String visibleList, int offset)
    {
        EntityList<E> entityList = new ArrayEntityList<E>();
        TosColumnList columnList = TosColumnListFactory.createColumnList(all, visibleList);
        return new MagicNodeModel<E>(cd, entityList, columnList, offset);
    }

    /**
     * Shifts offsets and entity lengths by a fixed amount. While zero is set, it reports 0 for
     * rows, offsets and lengths.
     */
    private static class MagicNodeModel<E> extends TosNodeTableModel<E> {

        private final int offset;
        private boolean zero;

        MagicNodeModel(ContextDescriptor cd,
            EntityList<E> entityList,
            TosColumnList columnList, int offset)
        {
            super(cd, entityList, columnList);
            this.offset = offset;
        }

        @Override
        public int getOffset(int row) {
            // For example, with offset 2, a base offset of 1 becomes 3.
            return zero ? 0 : super.getOffset(row) + offset;
        }

        @Override
        public int getEntityLength(int row) {
            return zero ? 0 : super.getEntityLength(row) + offset;
        }

        @Override
        public int getRowCount() {
            return zero ? 0 : super.getRowCount();
        }

        public void setZero(boolean zero) {
            this.zero = zero;
        }

        @Override
        @NonNls
        public String toString() {
            return "SingleEntryTableHelper.Model" + hashCode();
        }
    }
}
