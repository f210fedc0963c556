/*
 * Extends the price renderer to draw an up/down spinner in editable cells and a plain price
 * elsewhere. Each render call asks showSpinner, which by default asks whether the table reports
 * the cell editable. The call then hands rendering to the spinner control or to the base renderer.
 * getSpinnerUI uses the same test, so it returns a UI only for cells actually drawn as spinners. A
 * shared default instance uses centered alignment and a placeholder model.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellWithSpinner;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.PriceUpDownControl;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DummyUpDownSpinnerModel;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class PriceSwitchableUpDownRenderer extends PriceColumnRenderer
    implements TableCellWithSpinner
{
    /**
     * Built once when the class initialises, using a placeholder spinner model, and shared by
     * every caller that takes the default.
     */
    public static final PriceSwitchableUpDownRenderer DEFAULT_RENDERER = createDefaultRenderer();

    protected final PriceUpDownControl priceSpinner;

    public PriceSwitchableUpDownRenderer(int align, PriceUpDownControl priceSpinner) {
        this(align, priceSpinner, true);
    }

    /**
     * With makeFlat set, the spinner's border is replaced by an empty one so it sits flush in the
     * cell.
     */
    public PriceSwitchableUpDownRenderer(int align, PriceUpDownControl priceSpinner, boolean makeFlat) {
        super(align);
        this.priceSpinner = priceSpinner;
        if (makeFlat) {
            priceSpinner.setBorder(BorderFactory.createEmptyBorder());
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // priceSpinner is final, but it is still null if updateUI runs during super(align), before
        // the field is assigned.
        if (priceSpinner != null) {
            LAFUtil.updateComponentTreeUI(priceSpinner);
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        // The test runs on every call, so a cell switches between spinner and plain text as soon
        // as its editability changes.
        if (showSpinner(table, row, column)) {
            return priceSpinner.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * Override point for a different rule about which cells show the spinner.
     */
    protected boolean showSpinner(JTable table, int row, int column) {
        return table.isCellEditable(row, column);
    }

    private static PriceSwitchableUpDownRenderer createDefaultRenderer() {
        // Both components are given UI names so they can be identified in the component tree.
        PriceUpDownControl udc = UIName.set(
            new PriceUpDownControl((AbstractUpDownSpinnerModel) new DummyUpDownSpinnerModel()), "PriceSwitchableUpDownRenderer.2");
        return UIName.set(new PriceSwitchableUpDownRenderer(SwingConstants.CENTER,
            udc), "PriceSwitchableUpDownRenderer.1");
    }

    @Override
    public SeahorseSpinnerUI getSpinnerUI(JTable table, int row, int column) {
        // Returns null when the cell is drawn without a spinner.
        return showSpinner(table, row, column) ? (SeahorseSpinnerUI) priceSpinner.getUI() : null;
    }
}
