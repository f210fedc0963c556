/*
 * Gives each editable column header its own set of cell-editor listeners, registered and removed
 * per header column. Stopping a header edit sends one ChangeEvent to every listener of that
 * header. The customize menu is left for subclasses to provide.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class TosNodeTableWithEditableHeader<E> extends TosNodeTable<E> {

    /**
     * Sets are created on the first listener for a header and are not removed even when they
     * become empty.
     */
    private final Map<TableColumnWithEditableHeader<?>, Set<CellEditorListener>> headerEditorListeners
        = new HashMap<TableColumnWithEditableHeader<?>, Set<CellEditorListener>>();

    public TosNodeTableWithEditableHeader(ContextDescriptor cd, ActionGroup baseActionGroup, NodeTableModel<E> eNodeTableModel) {
        super(cd, baseActionGroup, eNodeTableModel);
    }

    public void addHeaderColumnListener(TableColumnWithEditableHeader<?> headerColumn, CellEditorListener listener) {
        Set<CellEditorListener> listeners = headerEditorListeners.get(headerColumn);
        if (listeners == null)
            headerEditorListeners.put(headerColumn, listeners = new HashSet<CellEditorListener>());
        listeners.add(listener);
    }

    public void removeHeaderColumnListener(TableColumnWithEditableHeader<?> headerColumn, CellEditorListener listener) {
        Set<CellEditorListener> listeners = headerEditorListeners.get(headerColumn);
        if (listeners != null)
            listeners.remove(listener);
    }

    /**
     * Returns true whether or not the header has listeners.
     */
    public boolean stopHeaderCellEditing(TableColumnWithEditableHeader<?> headerColumn) {
        Set<CellEditorListener> listeners = headerEditorListeners.get(headerColumn);
        if (listeners == null)
            return true;
        // Listeners are called on a copy, so one may remove itself during editingStopped without a
        // ConcurrentModificationException.
        Set<CellEditorListener> hs = new HashSet<CellEditorListener>(listeners);
        ChangeEvent ce = new ChangeEvent(this);
        for (CellEditorListener listener : hs) {
            listener.editingStopped(ce);
        }
        return true;
    }

    public JPopupMenu getCustomizeMenu(){
        // Subclasses must override this before a customize menu is requested.
        throw new UnsupportedOperationException("please override");
    }
}
