/*
 * Renders read-only cells through the node-table renderer and editable cells with a spinner whose
 * value is whatever setValue last recorded. The superclass call runs first, so any setValue it
 * makes for the current cell lands in settedValue before the spinner reads it. The spinner then
 * copies the plain component's alignment.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellWithSpinner;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DummyUpDownSpinnerModel;

import java.awt.Component;

import javax.swing.JTable;

@SuppressWarnings("MagicName")
public class SwitchableUpDownRenderer <V, M extends SpinnerModeInterface>
    extends NodeTableCellRenderer implements TableCellWithSpinner {
    /**
     * Shared instance built on a dummy spinner model, with a component name set.
     */
    public static final SwitchableUpDownRenderer DEFAULT_RENDERER = new SwitchableUpDownRenderer(
        (UpDownTableCellSpinner) UIName.set(new UpDownTableCellSpinner(new DummyUpDownSpinnerModel()),
            "SwitchableUpDownRenderer.1"));

    protected CustomSpinner<V, M> spinner;

    /**
     * The last value passed to setValue; read on the editable render path.
     */
    protected Object settedValue;

    /**
     * With makeFlat false, the spinner keeps its own border instead of the inherited focus border.
     */
    public SwitchableUpDownRenderer(UpDownTableCellSpinner<V, M, ? extends AbstractUpDownSpinnerModel<V>> spinner, boolean makeFlat) {
        this.spinner = spinner;
        if (makeFlat) {
            spinner.setBorder(focusBorder);
        }
    }

    public SwitchableUpDownRenderer(UpDownTableCellSpinner<V, M, ? extends AbstractUpDownSpinnerModel<V>> spinner) {
        this(spinner, true);
    }

    public void updateUI() {
        super.updateUI();
        // Covers calls made before the constructor has assigned the field.
        if (spinner != null) {
            LAFUtil.updateComponentTreeUI(spinner);
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
        if (!table.isCellEditable(row, column)) {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } else {
            // Focus is passed as false; only the alignment of the returned component is used.
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            ((CustomSpinner) spinner).setValue(settedValue);
            spinner.setAlignmentX(comp.getAlignmentX());
            return spinner;
        }
    }

    public void setValue(Object value) {
        settedValue = value;
        super.setValue(value);
    }

    @Override
    public SeahorseSpinnerUI getSpinnerUI(JTable table, int row, int column) {
        // Ignores the cell coordinates. The cast fails with ClassCastException if the spinner has
        // a different UI installed.
        return (SeahorseSpinnerUI) (Object) spinner.getUI();
    }
}
