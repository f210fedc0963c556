/*
 * Narrows the inherited price-slice explain-margin action to a single underlying. executeAction
 * stores the underlying taken from the context data and then delegates to the superclass.
 * skipPositionMargining reads that stored value, so the filter depends on executeAction having set
 * it first. A null underlying disables the extra filter.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import java.util.Collection;
import java.util.Objects;

public class SimulatedPositionExplainMarginActionItem extends
    PriceSliceExplainMarginActionItem {

    public static final ActionKey EXPLAIN_MARGIN =
        new ActionKey("EXPLAIN_MARGIN", ActionGroup.POSITION,
            420);

    /**
     * Overwritten on every executeAction call and kept until the next one.
     */
    private String underlying;

    @Override
    public void executeAction(ActionContext actionContext) {
        underlying = extractUnderlying(actionContext);
        super.executeAction(actionContext);
    }

    @Override
    protected boolean skipPositionMargining(PositionMargining pm) {
        if (super.skipPositionMargining(pm)) {
            return true;
        }
        // With no underlying, only the inherited skip rule applies.
        if (underlying == null) {
            return false;
        } else {
           return !Objects.equals(pm.getUnderlyingSymbol(), underlying);
        }
    }

    /**
     * A String in the data is used directly; otherwise the first element of a non-empty Collection
     * is used if it is a String. For example, a list of "XYZ" then 5 gives "XYZ", while a list
     * starting with 5 gives null.
     */
    protected String extractUnderlying(ActionContext context) {
        String underlying = null;
        if (context.getData() instanceof Collection) {
            Collection<?> contextData = (Collection<?>) context.getData();
            if (!contextData.isEmpty()) {
                Object first = contextData.iterator().next();

                if (first instanceof String) {
                    underlying = (String) first;
                }
            }
        }
        if (context.getData() instanceof String) {
            underlying =  (String) context.getData();
        }
        return underlying;
    }
}
