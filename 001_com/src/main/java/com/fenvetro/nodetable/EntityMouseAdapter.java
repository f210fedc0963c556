/*
 * Turns mouse clicks, presses and releases on a NodeTable into callbacks that name the entity, its
 * offset and the entity column under the pointer; subclasses override only the empty hooks they
 * need. Events from any other component are ignored. So are points outside every row or column,
 * where rowAtPoint or columnAtPoint return -1.
 */
package com.fenvetro.nodetable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class EntityMouseAdapter<E> extends MouseAdapter {

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() instanceof NodeTable) {
            NodeTable<E> nt = (NodeTable<E>)e.getSource();
            int row = nt.rowAtPoint(e.getPoint());
            int table_column = nt.columnAtPoint(e.getPoint());
            if (row == -1 || table_column == -1) return;
            // The row is resolved through the table to its entity and offset, and the view column
            // index to its entity column.
            entityClicked(nt, nt.getEntity(row), nt.getOffset(row), nt.getEntityColumn(table_column), e);
        }
    }

    public void mousePressed(MouseEvent e) {
        if (e.getSource() instanceof NodeTable) {
            NodeTable<E> nt = (NodeTable<E>)e.getSource();
            int row = nt.rowAtPoint(e.getPoint());
            int table_column = nt.columnAtPoint(e.getPoint());
            if (row == -1 || table_column == -1) return;
            entityPressed(nt, nt.getEntity(row), nt.getOffset(row), nt.getEntityColumn(table_column), e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.getSource() instanceof NodeTable) {
            NodeTable<E> nt = (NodeTable<E>)e.getSource();
            int row = nt.rowAtPoint(e.getPoint());
            int table_column = nt.columnAtPoint(e.getPoint());
            if (row == -1 || table_column == -1) return;
            entityReleased(nt.getEntity(row), nt.getOffset(row), nt.getEntityColumn(table_column), e);
        }
    }

    public void entityClicked(NodeTable<E> nt, E entity, int offset, EntityColumn<E> col, MouseEvent e) {
    }

    public void entityPressed(NodeTable<E> nt, E entity, int offset, EntityColumn<E> col, MouseEvent e) {
    }

    /**
     * Unlike the other two hooks, the release hook gets no table argument.
     */
    public void entityReleased(E entity, int offset, EntityColumn<E> col, MouseEvent e) {
    }
}
