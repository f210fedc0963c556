/*
 * Draws price-slice levels on a gadget's chart and holds requests made before the chart exists.
 * execute applies the levels at once when the CHARTING property has a value, and otherwise queues
 * them. As a property listener, propertyFired drains the queue when CHARTING gets a value and
 * discards it when CHARTING is cleared.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.toschart.facade.Charting;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CellPanelPriceLevelsSetter implements PropertyListener {
    private static final String PRICE_SLICE_MSG =
            LocalizerHook.getString_u("userbase.util.CellPanelPriceLevelsSetter.PriceSliceMsg",
                    "Price Slice %d");


    /**
     * Holds the level lists requested while no chart was available, in request order.
     */
    private final Queue<List<Double>> queue = new LinkedList<List<Double>>();
    private final ContextDescriptor gadgetCd;

    public CellPanelPriceLevelsSetter(ContextDescriptor gadgetCd) {
        this.gadgetCd = gadgetCd;
    }

    /**
     * Looks up the chart at each call instead of caching it, so it follows CHARTING changes.
     */
    public void execute(List<Double> priceLevels) {
        Charting charting = ChartGadget.CHARTING.getValue(gadgetCd);
        if (charting != null)
            setPriceLevels(charting, priceLevels);
        else
            queue.add(priceLevels);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == ChartGadget.CHARTING) {
            Charting charting = ChartGadget.CHARTING.getValue(gadgetCd);
            if (charting != null) {
                // All queued lists are applied in order per CHARTING event, so the newest one
                // ends up drawn.
                List<Double> priceLevels;
                while ((priceLevels = queue.poll()) != null)
                    setPriceLevels(charting, priceLevels);
            } else {
                // With no chart available, the pending requests are dropped instead of being kept
                // for later.
                queue.clear();
            }
        }
    }

    private static void setPriceLevels(Charting charting, List<Double> priceLevels) {
        // Removes the labels numbered 1 through 11 first, so levels from an earlier slice do not
        // linger. A list of three prices then yields labels 1 to 3.
        for (int i = 1; i <= 11; i++) {
            charting.removePriceLevel(String.format(PRICE_SLICE_MSG, i));
        }

        for (int i = 0; i < priceLevels.size(); i++) {
            charting.addPriceLevel(priceLevels.get(i), 0L, String.format(PRICE_SLICE_MSG, i + 1));
        }
    }
}
