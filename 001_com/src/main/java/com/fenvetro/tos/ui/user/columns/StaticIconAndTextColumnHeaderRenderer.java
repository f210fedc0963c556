/*
 * Column header renderer whose icon is fixed at construction and returned for every table and
 * column index. The constructors chain, defaulting the icon to ArrowColumn.HEADER_ICON and the
 * layout constraints to "Center".
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableWithEditableHeader;

import javax.swing.Icon;

public class StaticIconAndTextColumnHeaderRenderer<T extends TosNodeTableWithEditableHeader<?>>
    extends ButtonAndTextColumnHeader<T>
{
    private final Icon icon;

    public StaticIconAndTextColumnHeaderRenderer(TosAbstractEntityColumn<?> column) {
        this(column, ArrowColumn.HEADER_ICON);
    }

    public StaticIconAndTextColumnHeaderRenderer(TosAbstractEntityColumn<?> column, Icon icon) {
        this(column, icon, "Center");
    }

    public StaticIconAndTextColumnHeaderRenderer(TosAbstractEntityColumn<?> column, Icon icon, String constraints) {
        super(column, constraints);
        this.icon = icon;
    }

    /**
     * The constructor without a column passes only the constraints to the base class.
     */
    public StaticIconAndTextColumnHeaderRenderer(Icon icon) {
        super("Center");
        this.icon = icon;
    }

    @Override
    protected Icon getIcon(TosNodeTable<?> table, int columnViewIndex) {
        return icon;
    }
}
