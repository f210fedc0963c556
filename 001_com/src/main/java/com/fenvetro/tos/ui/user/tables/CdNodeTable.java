/*
 * Extends NodeTable so that each table carries the ContextDescriptor it was opened in. Every
 * instance gets a NodeSelectionModel built over the same model that backs the table.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.NodeSelectionModel;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

/**
 *  Wrapper for NodeTable to keep pointer to ContextDescriptor.
 */
public class CdNodeTable<E> extends NodeTable<E> {

    protected final ContextDescriptor cd;

    public CdNodeTable(ContextDescriptor cd, NodeTableModel<E> model) {
        this(cd, new DefaultTableColumnModel(), model);
    }

    public CdNodeTable(ContextDescriptor cd, TableColumnModel cm,
            NodeTableModel<E> model) {
        super(model, cm, new NodeSelectionModel(model));
        this.cd = cd;
        // The context is assigned before this call, so any column building that runs here can
        // already read it.
        rebuildColumns();
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

}
