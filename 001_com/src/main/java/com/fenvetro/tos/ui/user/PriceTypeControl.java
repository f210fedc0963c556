/*
 * Wraps a combo box of four candle price types, starting on LAST, and keeps the current choice in
 * a field. Every selection the combo reports is stored and passed to the listener given at
 * construction.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.util.GenericListener;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Control that shows combo with price types and allows switching between them
 */
public class PriceTypeControl {
    private final JComboBox priceTypeCombo;
    private CandlePrice priceType = CandlePrice.LAST;

    public PriceTypeControl(final GenericListener<CandlePrice> listener) {
        priceTypeCombo = UIName.set(new JComboBox<>(
                new CandlePrice[]{CandlePrice.BID, CandlePrice.ASK, CandlePrice.MARK, CandlePrice.LAST}
                ),
                "PriceTypeControl.1");
        // Only the displayed text is upper-cased; the model still holds CandlePrice values, so
        // getSelectedItem can be cast back.
        priceTypeCombo.setRenderer(UIName.set(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, value.toString().toUpperCase(), index, isSelected, cellHasFocus);
            } //uppercase model values for rendering
        }, "PriceTypeControl.2"));
        // The initial selection is made before the action listener exists, so the listener is not
        // told about LAST at construction.
        priceTypeCombo.setSelectedItem(priceType);
        priceTypeCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // setPriceType only changes the combo; priceType and the listener are updated here
                // from the action event the combo raises.
                priceType = (CandlePrice) priceTypeCombo.getSelectedItem();
                listener.onEvent(priceType);
            }
        });
    }

    public JComponent getControl() {
        return priceTypeCombo;
    }

    public CandlePrice getPriceType() {
        return priceType;
    }

    /**
     * A non-editable JComboBox selects only items in its model, so a price type other than these
     * four leaves the selection unchanged.
     */
    public void setPriceType(CandlePrice newPriceType) {
        priceTypeCombo.setSelectedItem(newPriceType);
    }

    /**
     * Label text for callers to place beside the control; this class does not use it.
     */
    public static final String PRICE_TYPE = LocalizerHook.getString_u("userbase.PriceTypeControl.PriceType", "FX Price Type:  ");
}
