package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.FundamentalsValueType;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;

import org.junit.jupiter.api.Test;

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
}
