/*
 * Specializes only the choice of each order's anchor instrument in the complex group template;
 * every other step of group creation is inherited.
 */
package com.fenvetro.tos.orders.template;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionPair;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.List;

/* Complex template whose orders all use the anchor order's own instrument when the anchor order is a single-leg option. */
class BuiltInComplexOrderGroupTemplateForOptions extends ComplexOrderGroupTemplate {
    private static final long serialVersionUID = 2476222922801537355L;

    BuiltInComplexOrderGroupTemplateForOptions(OrderGroupMarker marker, List<OrderTemplateRecord> templates) {
        super(marker, templates);
    }

    @Override
    protected Instrument getAnchorInstrument(OrderData anchorOrder, Instrument instrument, OptionPair[] anchors, boolean mixOfStocksAndOptions, int index, OrderTemplateRecord template) {
        // createOrderGroup passes leg 0's instrument here, so for a single-leg option anchor every
        // record gets that same option, and the pairs and the stock/option mix are ignored.
        return singleLegOption(anchorOrder) ? instrument : super.getAnchorInstrument(anchorOrder, instrument, anchors, mixOfStocksAndOptions, index, template);
    }

    private static boolean singleLegOption(OrderData anchorOrder) {
        // Needs exactly one leg; a two-leg option spread falls through to the parent rule.
        return anchorOrder.getLegsCount() == 1 && anchorOrder.getLeg(0).getInstrument().isOption();
    }
}
