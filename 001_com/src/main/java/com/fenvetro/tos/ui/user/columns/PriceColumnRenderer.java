/*
 * Renders price cells with one shared component per alignment, which getInstance creates on demand
 * and caches. Each call to getTableCellRendererComponent reconfigures that same component and
 * returns it: it sets the colour scheme, the focus border state and the value. A caller must
 * therefore use the result immediately and not keep it. Revalidation and repainting are no-ops
 * because the component is only used for painting.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.regsheet.PriceDisplayControl;
import com.fenvetro.util.IntHashMap;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PriceColumnRenderer extends PriceDisplayControl implements TableCellRenderer {
    /**
     * Cache keyed by alignment and filled on demand by getInstance.
     */
    private static final IntHashMap<PriceColumnRenderer> INSTANNCE_BY_ALIGNMENT =
        new IntHashMap<>();

    /**
     * A single border instance whose focused state is switched on each render call.
     */
    protected final SeahorseTableFocusBorder focusBorder = new SeahorseTableFocusBorder();

    public PriceColumnRenderer(int align) {
        super(align);
        setBorder(focusBorder);
    }

    public static PriceColumnRenderer getInstance(int align) {
        return INSTANNCE_BY_ALIGNMENT.computeIfAbsent(align, PriceColumnRenderer::new);
    }

    // revalidation and repainting are suppressed for the renderer component
    @Override
    public void revalidate() {
    }

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
    }

    @Override
    public void repaint(Rectangle r) {
    }

    @Override
    public void repaint() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        // The colour scheme is refreshed on every call, because the component was last configured
        // for whichever cell painted before.
        setColorSchemeGetter(getColorSchemeGetter(table, value, isSelected, hasFocus, row, column));
        focusBorder.setFocused(hasFocus);
        // A null value becomes an empty string, so the cell paints blank.
        setValue(value == null ? "" : value);
        return this;
    }

    protected ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Assumes the table is a NodeTable; any other JTable throws here unless a subclass
        // overrides this method.
        return ((NodeTable) table).getRendererColorSchemeGetter(row, column, isSelected, hasFocus, value);
    }
}
