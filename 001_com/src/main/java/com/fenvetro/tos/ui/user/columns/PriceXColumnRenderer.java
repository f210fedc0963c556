/*
 * Draws one table cell as a price display with a fixed-width exchange label to its right, split by
 * a thin vertical line. On each render call it takes a color scheme from the NodeTable and passes
 * it to itself, the price control and the label. It then updates the focus border and fills both
 * parts from the value. The one panel is returned for every cell, so each call overwrites all
 * state left by the previous one.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSeparator;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.util.TableColorSchemeUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.SeparatorSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.pstate.BalanceTotalEntity;
import com.fenvetro.tos.ui.user.regsheet.PriceDisplayControl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Price x column renderer
 */
public class PriceXColumnRenderer extends CustomPanel implements TableCellRenderer {

    /**
     * Built from the look-and-feel's transparent color and the table's default grid color, so the
     * separator line matches the table's own grid lines.
     */
    private static final ResourceGetter<ComponentColorScheme> DEFAULT_SEPARATAOR_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf ->
            new ComponentColorSchemeImpl(
                () -> laf.getColorPalette().getTransparent(),
                () -> TableColorSchemeUtil.getDefaultGridColor(laf)
            ));

    /**
     * Kept as a field so each render call can switch only its focused state instead of building a
     * new border.
     */
    protected final SeahorseTableFocusBorder border = new SeahorseTableFocusBorder();

    protected final JSeparator separator;
    protected final PriceDisplayControl priceControl;
    protected final CustomLabel label;

    public PriceXColumnRenderer(int priceAlignment) {
        // Uses a default exchange column width of 1.3 em.
        this(priceAlignment, 1.3f);
    }

    /**
     * The price control fills the center; the exchange panel sits east, with the separator on that
     * panel's west side so the line falls between price and exchange text.
     */
    public PriceXColumnRenderer(int priceAlignment, float exchangeWidthInEm) {
        setLayout(new BorderLayout());
        add(priceControl = UIName.set(new PriceDisplayControl(priceAlignment), "PriceXColumnRenderer.1"), BorderLayout.CENTER);
        CustomPanel exchangePanel = UIName.set(new CustomPanel(new BorderLayout()), "PriceXColumnRenderer.2");
        exchangePanel.add(label = UIName.set(new CustomLabel(), "PriceXColumnRenderer.3"), BorderLayout.CENTER);
        exchangePanel.add(separator = createSeparator(), BorderLayout.WEST);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        // Fixes the exchange panel's width in em units, so it scales with font size and does not
        // change with the label text.
        exchangePanel.setLayoutSizeSchemeGetter(
            new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(exchangeWidthInEm, null)))
        );
        add(exchangePanel, BorderLayout.EAST);
        setBorder(border);
    }

    @Override
    public void setColorSchemeGetter(ResourceGetter<? extends ComponentColorScheme> getter) {
        // The children keep their own scheme getters, so each one must get the same getter for the
        // whole cell to follow selection and focus colors.
        super.setColorSchemeGetter(getter);
        priceControl.setColorSchemeGetter(getter);
        label.setColorSchemeGetter(getter);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        // The scheme is set before the values so the colors match this row's selection and focus
        // state.
        setColorSchemeGetter(getColorSchemeGetter(table, value, isSelected, hasFocus, row, column));
        // The separator is shown only when the table draws vertical grid lines, so it never adds a
        // line the rest of the grid lacks.
        separator.setVisible(table.getShowVerticalLines());
        border.setFocused(hasFocus);
        setValue(value, table, row);
        return this;
    }

    @Override
    public String getToolTipText() {
        return priceControl.getToolTipText();
    }

    /**
     * Returns the index of the direct child whose horizontal span holds x, or -1 outside the cell
     * or between children. x is first made relative to the cell rectangle r. Children were added
     * price control first, then exchange panel. Example: r.x 100, width 80, x 170 gives 70; if the
     * exchange panel spans 55 to 80, the result is 1. Each child's own y is passed so that only x
     * is tested.
     */
    public int componentIndexAtX(Rectangle r, int x) {
        x -= r.x;
        if (x < 0 || x >= r.width)
            return -1;
        for (int i = 0; i < getComponentCount(); i++) {
            Rectangle bounds = getComponent(i).getBounds();
            if (bounds.contains(x, bounds.y))
                return i;
        }
        return -1;
    }

    /**
     * Protected so subclasses can supply another separator; the constructor calls it once and
     * stores the result.
     */
    protected JSeparator createSeparator() {
        CustomSeparator separator = UIName.set(new CustomSeparator(SwingConstants.VERTICAL), "PriceXColumnRenderer.4");
        separator.setColorSchemeGetter(DEFAULT_SEPARATAOR_COLOR_SCHEME_GETTER);
        separator.setSizeSchemeGetter(new FixedResourceGetter<>(new SeparatorSizeSchemeImpl(0.1f, 0.1f)));
        return separator;
    }

    /**
     * A PriceX value fills both price and exchange text; any other value, null included, clears
     * the exchange label.
     */
    private void setValue(Object value, JTable table, int row) {
        if (value instanceof PriceX) {
            PriceX priceEx = (PriceX) value;
            priceControl.setValue(priceEx.getValue());
            label.setText(priceEx.getExchangeString());
        } else {
            boolean isBalanceTotal = isBalanceTotalEntity(table, row);
            // A dash marks a missing price, except on balance total rows, which show nothing.
            priceControl.setValue(isBalanceTotal ? "" : "-");
            label.setText(" ");
        }
    }

    /**
     * Only a NodeTable can map a row to its entity, so any other table is treated as a normal row.
     */
    private static boolean isBalanceTotalEntity(JTable table, int row) {
        if (table instanceof NodeTable) {
            Object entity = ((NodeTable) table).getEntity(row);
            return entity instanceof BalanceTotalEntity;
        }
        return false;
    }

    protected ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter(JTable table, Object value,
                                                                                  boolean isSelected, boolean hasFocus,
                                                                                  int row, int column)
    {
        // Assumes the table is a NodeTable; any other table makes this cast throw.
        return ((NodeTable) table).getRendererColorSchemeGetter(row, column, isSelected, hasFocus, value);
    }
}
