/*
 * Spinner price editor for the simulation table that, before each edit, sets the spin step from
 * the row's entity. A forex entity with a symbol uses that symbol's tick size, otherwise an
 * underlying with fractional increments supplies its own increments, and everything else uses a
 * fixed default increment table.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.user.columns.PriceUpDownEditor;
import com.fenvetro.tos.ui.user.util.PriceUpDownModel;
import com.fenvetro.tos.util.SymbolUtil;
import com.dxfeed.glossary.PriceIncrements;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;

public class AnalysisStockPriceCellEditor extends PriceUpDownEditor {

    private static final PriceIncrements SIM_DEFAULT_EXTENT = PriceIncrements.valueOf(new double[]{0.05, 10000, 1});

    public AnalysisStockPriceCellEditor(PriceUpDownModel priceModel) {
        super(priceModel);
        setBorder(BorderFactory.createEmptyBorder());
    }

    @Override
    public Component getTableCellEditorComponent(
        JTable table, Object value, boolean isSelected, int row, int column) {

        Object entity = ((NodeTable) table).getEntity(row);
        PriceSliceEntity simPhe = (PriceSliceEntity) entity;
        String symbol = simPhe.getSymbol();
        Instrument underlying = simPhe.getUnderlyingInstrument();
        PriceUpDownModel model = (PriceUpDownModel) getModel();

        // Forex is checked first; a forex row without a symbol falls through to the underlying
        // check.
        if (simPhe.isForex() && symbol != null) {
            model.setExtent(SymbolUtil.getTickSize(symbol));
        } else if (underlying != null && underlying.hasFractionalIncrement()) {
            model.setExtent(underlying.getPriceIncrements());
        } else {
            model.setExtent(SIM_DEFAULT_EXTENT);
        }
        // The step must be set before the base editor builds its component for this value.
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
