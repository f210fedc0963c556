package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.FundamentalsValueType;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;

import org.junit.jupiter.api.Test;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ScanFieldComboBoxPanelTest {

    /**
     * A fundamental filter's field panel cleared and refilled from its model (as
     * FilterProcessorPanel.updateViewFromModel does) lists each fundamental type once and keeps
     * its 3-year average.
     */
    @Test
    void refillingAFundamentalFilterListsEachTypeOnce() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FundamentalType type = FundamentalType.getValuesForScanner().stream()
                .filter(FundamentalType::isSupports3YearAvg).findFirst().get();
            ScannerField field = ScannerField.find(ScannerField.createFundamentalName(
                type, null, FundamentalsValueType.AVERAGE_3_YEARS).get()).get();

            ScanFieldComboBoxPanel panel = new ScanFieldComboBoxPanel();
            panel.resetByLabel(FilterProcessorPanelModel.FilterLabel.FUNDAMENTAL);
            for (int i = 0; i < 2; i++) {
                panel.removeAllItems();
                panel.addItems(List.of());
                panel.setSelectedItem(field);
            }

            JComboBox<?> combo = (JComboBox<?>) panel.getComponent(0);
            assertEquals(FundamentalType.getValuesForScanner().size(), combo.getItemCount());
            assertEquals(field, panel.getSelectedField().get());
        });
    }

    /**
     * A fundamental type chosen in the combo is in the model when the combo's SELECTED event
     * reaches a listener added after the panel's own, as FilterProcessorPanel's is, so the row
     * asks for the histogram of the chosen type.
     */
    @Test
    void aChosenFundamentalTypeIsInTheModelWhenItsSelectionIsHandedOn() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ScanFieldComboBoxPanel panel = new ScanFieldComboBoxPanel();
            panel.resetByLabel(FilterProcessorPanelModel.FilterLabel.FUNDAMENTAL);
            panel.addItems(List.of());
            JComboBox<?> combo = (JComboBox<?>) panel.getComponent(0);
            List<ScannerField> seen = new ArrayList<>();
            panel.addItemListener(e -> {
                if (e.getSource() == combo && e.getStateChange() == ItemEvent.SELECTED)
                    seen.add(panel.getSelectedField().orElse(null));
            });

            combo.setSelectedIndex(1);

            assertEquals(List.of(panel.getSelectedField().get()), seen);
        });
    }
}
