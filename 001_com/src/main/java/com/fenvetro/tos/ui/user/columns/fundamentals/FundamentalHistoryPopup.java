/*
 * Shows a popup form for editing a history column's reporting period and, for fields reported
 * quarterly, its period type. Both combo boxes start from the values held by the
 * FundamentalHistory they edit, and nothing is written back until the popup is hidden, when
 * setVisible copies the selections over. The period list is drawn using the currently selected
 * period type, so its labels change when the type changes.
 */
package com.fenvetro.tos.ui.user.columns.fundamentals;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.HistoryPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.user.util.FormLayoutPanel;

import java.awt.Component;
import java.util.stream.Stream;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * The <code>FundamentalHistoryPopup</code> class is responsible for
 * creation of a popup menu to allow a user change the period and period type of the column.
 */
public class FundamentalHistoryPopup extends FormPopupMenu {

    public FundamentalHistoryPopup(@NotNull FundamentalHistory fundamental) {
        this(UIName.set(new FormLayoutPanel(), "FundamentalHistoryPopup.4"), fundamental);
    }

    /**
     * The period combo lists every HistoryPeriod and always appears; the period-type row exists
     * only for quarterly-reported fields and is added to the panel before the value row.
     */
    private FundamentalHistoryPopup(FormLayoutPanel panel, @NotNull FundamentalHistory fundamental) {
        super(panel);
        this.fundamental = fundamental;
        periodComboBox = UIName.set(new JComboBox<>(), "FundamentalHistoryPopup.1");
        Stream.of(HistoryPeriod.values()).forEach(periodComboBox::addItem);
        periodComboBox.setSelectedItem(fundamental.getPeriod());
        periodComboBox.setRenderer(new PeriodComboBoxRenderer<>());

        if (fundamental.getField().isReportedQuarterly()) {
            periodTypeComboBox = UIName.set(new JComboBox<>(), "FundamentalHistoryPopup.2");
            Stream.of(HistoryPeriodType.values()).forEach(periodTypeComboBox::addItem);
            periodTypeComboBox.setSelectedItem(fundamental.getPeriodType());
            // Period labels depend on the selected type, so the period combo is repainted to
            // relabel its items whenever the type changes.
            periodTypeComboBox.addItemListener(e -> periodComboBox.repaint());
            periodTypeComboBox.setRenderer(new PeriodTypeComboBoxRenderer());
            panel.addField(HISTORICAL_PERIOD, periodTypeComboBox);
        } else {
            // Null marks a field without a type choice; setVisible and the period renderer both
            // test for it.
            periodTypeComboBox = null;
        }

        panel.addField(VALUE, periodComboBox);
    }

    private static final String HISTORICAL_PERIOD =
        LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalHistoryPopup.HistoricalPeriod",
            "Historical Period:");
    private static final String VALUE =
        LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalHistoryPopup.Value",
            "Value:");
    @NotNull
    private final FundamentalHistory fundamental;
    private final JComboBox<HistoryPeriod> periodComboBox;
    private final JComboBox<HistoryPeriodType> periodTypeComboBox;

    /**
     * Only hiding commits: the current selections are copied into the edited object before the
     * popup is hidden, whatever closed it. The type is written only when its combo exists, so a
     * non-quarterly column keeps its ANNUAL type.
     */
    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            fundamental.setPeriod((HistoryPeriod) periodComboBox.getSelectedItem());
            if (periodTypeComboBox != null) {
                fundamental.setPeriodType((HistoryPeriodType) periodTypeComboBox.getSelectedItem());
            }
        }
        super.setVisible(visible);
    }

    /**
     * Inner rather than static because each label needs the type chosen in this popup's own combo.
     */
    class PeriodComboBoxRenderer<E> implements ListCellRenderer<E> {

        /** The default list cell renderer. */
        protected DefaultListCellRenderer defaultRenderer = UIName.set(new DefaultListCellRenderer(), "FundamentalHistoryPopup.3");

        @Override
        public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected,
                boolean cellHasFocus) {
            var renderer = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Falls back to ANNUAL when there is no type combo, the type FundamentalHistoryColumn
            // forces for such fields.
            var periodType = periodTypeComboBox != null ? (HistoryPeriodType) periodTypeComboBox.getSelectedItem() : HistoryPeriodType.ANNUAL;
            // Keeps the default renderer's colors and selection look and replaces only its text;
            // the flag is false here, unlike in the column header.
            renderer.setText(FundamentalNames.getNameWithPeriod((HistoryPeriod) value, periodType, false));
            return renderer;
        }
    }

    /**
     * Static, since a type label needs no popup state; each type is shown by its display name.
     */
    public static class PeriodTypeComboBoxRenderer implements ListCellRenderer<HistoryPeriodType> {
        protected DefaultListCellRenderer defaultRenderer = UIName.set(new DefaultListCellRenderer(), "FundamentalHistoryPopup.4");

        @Override
        public Component getListCellRendererComponent(JList<? extends HistoryPeriodType> list, HistoryPeriodType value,
                int index, boolean isSelected, boolean cellHasFocus) {
            var renderer = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            renderer.setText(FundamentalNames.getName(value));
            return renderer;
        }
    }
}
