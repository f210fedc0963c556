/*
 * Swing panel that stacks a header table above a content component and shows or hides the content
 * from an expanded flag. Left clicks on the header's first column toggle the flag, unless static
 * mode is on or an EditConsumingRenderer in a CdNodeTable consumes the click. Each toggle updates
 * the header's EXPANDED client property and the content's visibility, then notifies action
 * listeners. Tables are tagged with client properties for the drop-down and header markers, arrow
 * column, static mode and expanded state. setHeaderTable must come before setExpanded or
 * setStaticMode, since both write to the header table.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.gui.widgets.Expandable;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.fullquote.EditConsumingRenderer;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NonNls;

/**
 * <p>DropDownTable is a component, which consists of 2 parts (table header & content table)
 *
 * <p>Content table can be expanded by clicking on table header in the first column.
 * First column can be decorated with a delegated renderer, e.g. {@link EditConsumingRenderer}.
 * If this renderer consumes the click event, the table is not expanded or collapsed.
 *
 * <p>The content part is {@link Expandable} so, it can be expanded and collapsed depending
 * upon its state.
 */
public class DropDownTable extends JPanel implements Expandable, LAFAware {

    @NonNls
    public static final String IS_DROP_DOWN_TABLE = "DropDownTable";
    @NonNls
    public static final String IS_HEADER_TABLE = "DropDownTable.HeaderTable";
    @NonNls
    public static final String STATIC_MODE = "DropDownTable.StaticMode";
    @NonNls
    public static final String ARROWED_COLUMN_INDEX = "DropDownTable.ArrowedColumnIndex";
    @NonNls
    public static final String EXPANDED = "DropDownTable.Expanded";

    /**
     * Index of the arrow column: only clicks in this column toggle, and it is also published as
     * ARROWED_COLUMN_INDEX.
     */
    private static final int ARROW_POSITION = 0;

    /**
     * Starts false, so content is hidden until the panel is first expanded.
     */
    private boolean expanded;

    /*
     * Disable expand on mouse click
     */
    private boolean staticMode;

    private JTable headerTable;
    private JComponent content;

    /**
     * Pixel inset applied to the first cell's bounds before they go to the renderer; it stays 0
     * until lookAndFeelUpdated runs.
     */
    private int offsetX;

    public DropDownTable() {
        setLayout(new BorderLayout());
    }

    public void setHeaderTable(JTable headerTable) {
        this.headerTable = headerTable;
        // Header-specific setup (selection, mouse listener, properties) runs before the shared
        // table setup, and the rebuild then places the new header in the panel.
        configureHeaderTable(headerTable);
        configureTable(headerTable);
        rebuildContent();
    }

    public void setContent(JComponent content) {
        this.content = content;
        // Rebuilding re-adds the new content and applies the current expanded state to its
        // visibility.
        rebuildContent();
    }

    public void setContentTable(JTable contentTable) {
        configureTable(contentTable);
        // Only the content table's client property is set; this panel's own staticMode flag is
        // left unchanged.
        contentTable.putClientProperty(STATIC_MODE, Boolean.TRUE);
        setContent(contentTable);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        // Static mode blocks programmatic changes as well as clicks, and no action event is fired.
        if (isStaticMode()) {
            return;     // Disable all events if we are in a staticMode
        }

        this.expanded = expanded;
        // The header property is updated first, then content visibility, then listeners, so
        // listeners see a consistent state.
        headerTable.putClientProperty(EXPANDED, expanded);
        updateContentVisibility();
        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }

    /**
     * This flag should be set to false if the table should expand and collapse on mouse click.
     */
    public void setStaticMode(boolean staticMode) {
        this.staticMode = staticMode;
        // Requires a header table to be set; the repaint lets the header show the new mode.
        headerTable.putClientProperty(STATIC_MODE, staticMode);
        headerTable.repaint();
    }

    public boolean isStaticMode() {
        return staticMode;
    }

    public JTable getHeaderTable() {
        return headerTable;
    }

    public JComponent getContent() {
        return content;
    }

    @Override
    public void addActionListener(ActionListener l) {
        // Listeners go into the listener list inherited from JComponent.
        listenerList.add(ActionListener.class, l);
    }

    @Override
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    protected void fireActionPerformed(ActionEvent event) {
        // The list alternates class and listener; stepping back by two visits each pair, newest
        // registration first.
        Object[] listeners = listenerList.getListenerList();
        ActionEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                // One copy of the event, with this panel as source and the command, time and
                // modifiers copied, is built lazily and shared by every listener.
                if (e == null) {
                    e = new ActionEvent(DropDownTable.this,
                            ActionEvent.ACTION_PERFORMED,
                            event.getActionCommand(),
                            event.getWhen(),
                            event.getModifiers());

                }
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }

    /* ************************* *
     *       PROTECTED           *
     * ************************* */
    protected void configureTable(JTable table) {
        table.putClientProperty(ARROWED_COLUMN_INDEX, ARROW_POSITION);
        table.putClientProperty(IS_DROP_DOWN_TABLE, true);
        // updateUI runs after the properties are set so the UI delegate is reinstalled with them
        // in place.
        table.updateUI();
    }

    protected void configureHeaderTable(final JTable table) {
        // Selection is disabled on the header so a click only toggles and never selects.
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setShowVerticalLines(false);
        table.getColumnModel().setColumnMargin(0);

        table.putClientProperty(IS_HEADER_TABLE, Boolean.TRUE);
        // The header starts with the panel's current expanded state.
        table.putClientProperty(EXPANDED, expanded);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (isStaticMode()) {
                    return;
                }

                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }

                int column = table.columnAtPoint(e.getPoint());
                if (column == ARROW_POSITION) {
                    // The first cell (row 0, column 0) is checked regardless of which row was
                    // clicked.
                    TableCellRenderer renderer = table.getCellRenderer(0, 0);
                    Component c = table.prepareRenderer(renderer, 0, 0);
                    if (c instanceof EditConsumingRenderer && table instanceof CdNodeTable) {
                        ContextDescriptor cd = ((CdNodeTable) table).getContextDescriptor();
                        Rectangle bounds = table.getCellRect(0, 0, false);
                        // The cell is shifted right and narrowed by offsetX: with offsetX 12 and a
                        // cell at x 0 and width 100, the renderer sees x 12 and width 88.
                        bounds.x += offsetX;
                        bounds.width -= offsetX;
                        if (((EditConsumingRenderer) c).consumeEditEvent(cd, table, 0, 0, bounds, e)) {
                            return;
                        }
                    }

                    // Only the arrow cell is repainted after the toggle.
                    setExpanded(!isExpanded());
                    table.repaint(table.getCellRect(0, 0, false));
                }
            }
        });
    }

    protected void rebuildContent() {
        // Clearing and re-adding keeps a replaced header or content from lingering; either one may
        // still be null.
        removeAll();
        if (headerTable != null) {
            add(headerTable, BorderLayout.NORTH);
        }
        if (content != null) {
            add(content, BorderLayout.CENTER);
        }
        updateContentVisibility();
    }

    protected void updateContentVisibility() {
        if (content != null) {
            content.setVisible(isExpanded());
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The inset is recomputed on each look-and-feel update from a 1.7 font-size value
        // converted to pixels.
        offsetX = laf.getFontSizeResolver().convertFontSizeToPixels(1.7f); // crutch
    }
}
