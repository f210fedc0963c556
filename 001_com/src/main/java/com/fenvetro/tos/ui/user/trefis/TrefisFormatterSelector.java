/*
 * Combo box that lets the user choose how Trefis values are formatted. Its renderer shows each
 * ValueFormatter's getText instead of its toString, and it is filled with two formatters in a
 * fixed order: the Sankey percent formatter, then the one-fraction-digit dollar formatter.
 */
package com.fenvetro.tos.ui.user.trefis;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.ValueFormatter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.TrefisUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class TrefisFormatterSelector extends FlatComboBox<ValueFormatter> {

    public TrefisFormatterSelector() {
        setRenderer((ListCellRenderer) UIName.set(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected, boolean cellHasFocus
            ) {
                // Every item must be a ValueFormatter, since the value is cast before its text is
                // read.
                String text = ((ValueFormatter) value).getText();
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        }, "TrefisFormatterSelector.1"));
        addItem(TrefisUtils.SANKEY_PERCENT_VALUE_FORMATTER);
        addItem(TrefisUtils.DOLLAR_VALUE_FORMATTER_ONE_FRAQ_DIGIT);
    }

}
