package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.util.text.Constants;

import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;

/**
 * Creates an empty column of a given width.
 */
@Deprecated
public class EmptyEntityColumn<T> extends TosAbstractEntityColumn<T> {
    /**
     * This is the internal column name. The name shown in the GUI is set separately, in the
     * constructor.
     */
    @NonNls
    private static final String EMPTY = "<empty>";
    
    /**
     * Creates a new empty column of the default width.
     *
     * @return new empty column of the default width
     */
    public static <T> EmptyEntityColumn<T> create() {
        // Default width is 20 pixels.
        return new EmptyEntityColumn<>(20);
    }
    
    private final int width;
    
    public EmptyEntityColumn(int width) {
        super(null, EMPTY, ColumnCategory.BASIC, false, 2, false, null);
        this.width = width;
        setGuiName(Constants.EMPTY);
    }
    
    /**
     * Pins the column to the given width and turns off resizing, so it stays a fixed spacer with
     * no content.
     */
    @Override
    public void setupTableColumn(TableColumn c, NodeTable<T> table) {
        c.setMaxWidth(width);
        c.setMinWidth(width);
        c.setResizable(false);
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, T entry, int offset) {
        return null;
    }

}
