/*
 * Popup form that lets the user pick the period of a FundamentalInfo column. The constructor fills
 * a combo box with only the periods the field allows, in a fixed order: CURRENT, then
 * AVERAGE_3_YEARS if the field supports it, AVERAGE_5_YEARS, then CHANGE_FROM_AVERAGE for
 * GROWTH_RATES fields. The selection is committed to the column only when the popup is hidden.
 */
package com.fenvetro.tos.ui.user.columns.fundamentals;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.data.fundamental.InfoPeriod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.user.util.FormLayoutPanel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

public class FundamentalInfoPopup extends FormPopupMenu {
    private static final String VALUE = LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalInfoPopup.Value", "Value:");
    @NotNull
    private final FundamentalInfo fundamental;
    private final JComboBox<InfoPeriod> periodComboBox;

    public FundamentalInfoPopup(@NotNull FundamentalInfo fundamental) {
        this(UIName.set(new FormLayoutPanel(), "FundamentalInfoPopup.3"), fundamental);
    }

    private FundamentalInfoPopup(FormLayoutPanel panel, @NotNull FundamentalInfo fundamental) {
        super(panel);
        this.fundamental = fundamental;
        periodComboBox = UIName.set(new JComboBox<>(), "FundamentalInfoPopup.1");
        periodComboBox.addItem(InfoPeriod.CURRENT);
        if (fundamental.getField().supports3YearAvg())
            periodComboBox.addItem(InfoPeriod.AVERAGE_3_YEARS);
        periodComboBox.addItem(InfoPeriod.AVERAGE_5_YEARS);
        if (fundamental.getField().getGroup() == InfoField.Group.GROWTH_RATES)
            periodComboBox.addItem(InfoPeriod.CHANGE_FROM_AVERAGE);
        // On a non-editable JComboBox, an item not in the list is not selected, so a period the
        // field does not offer leaves CURRENT selected, the first item added, and hiding then
        // commits CURRENT.
        periodComboBox.setSelectedItem(fundamental.getPeriod());
        // The renderer shows localized period names instead of the enum's string form.
        periodComboBox.setRenderer(new PeriodComboBoxRenderer());
        panel.addField(VALUE, periodComboBox);
    }

    @Override
    public void setVisible(boolean visible) {
        // The selection is written back on every hide, even if unchanged; setVisible(true) does
        // not touch the column.
        if (!visible) {
            fundamental.setPeriod((InfoPeriod) periodComboBox.getSelectedItem());
        }
        super.setVisible(visible);
    }

    private static class PeriodComboBoxRenderer implements ListCellRenderer<InfoPeriod> {
        protected DefaultListCellRenderer defaultRenderer = UIName.set(new DefaultListCellRenderer(), "FundamentalInfoPopup.2");

        @Override
        public Component getListCellRendererComponent(JList<? extends InfoPeriod> list, InfoPeriod value, int index, boolean isSelected, boolean cellHasFocus) {
            // Delegates to the default renderer for selection colours and focus, then only
            // replaces the text.
            JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            renderer.setText(FundamentalNames.getName(value));
            return renderer;
        }
    }

}
