/*
 * Opens explain-margin panels for one instrument, taken from a simulated balance row or from an
 * order leg. executeAction first runs available, which calls extractInstrument. It then calls
 * extractInstrument again and walks the inherited margining map. For each TDAML_PM or RBM entity
 * whose underlying symbol matches the instrument's, it builds one BalanceExplainMarginPanel and
 * shows the collected panels in a window. extractInstrument prefers the first balance entity. If
 * the context carries no balance entities, it reads the leg of the first composite at the index
 * stored under ORDER_LEG_INDEX_KEY.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.margingroups.BalanceExplainMarginPanel;
import com.fenvetro.tos.ui.user.margingroups.ExplainMarginEntity;
import com.fenvetro.tos.ui.user.margingroups.ExplainMarginingMap;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class SimulatedBalanceExplainMarginActionItem extends
    AbstractPriceSliceExplainMarginActionItem {

    public static final ActionKey EXPLAIN_MARGIN =
        new ActionKey("EXPLAIN_MARGIN", ActionGroup.POSITION,
            217);
    
    /**
     * Context property holding an Integer leg index into the first composite; it is read only when
     * the context carries no balance entities.
     */
    @NonNls
    public static final String ORDER_LEG_INDEX_KEY = "order.leg.index";

    @Override
    public void executeAction(ActionContext actionContext) {
        if (!available(actionContext)) {
            return;
        }
        ExplainMarginingMap map = extractPositionMarginingsMap(actionContext);
        ContextDescriptor cd  = actionContext.getContextDescriptor();
        // The instrument is resolved again here, separately from the lookup inside available, so
        // this null check guards the result used below.
        Instrument i = extractInstrument(actionContext);
        if (i == null) {
            return;
        }

        // One panel is added per matching entity, in the map's iteration order, so the window can
        // hold several panels or none.
        List<JPanel> panels = new ArrayList<>();
        map.forEach((type, marginings) -> {
            switch (type) {
                // Only these two margining types produce panels; every other type is ignored by
                // the default branch.
                case TDAML_PM:
                case RBM:
                    for (ExplainMarginEntity p : marginings) {
                        // Objects.equals treats two null underlying symbols as a match.
                        if (Objects.equals(i.getUnderlyingSymbol(), p.getPositionMargining().getUnderlyingSymbol())) {
                            panels.add(
                                BalanceExplainMarginPanel.create(cd,
                                    Collections.singleton(p), type, i));
                        }
                    }
                    break;
            default:
                break;
            }
        });
        // The window is anchored to the component that received the mouse event; it is shown even
        // when no panel matched.
        showWindow(actionContext.getMouseEvent().getComponent(), panels);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        return null;
    }

    @Override
    protected boolean available(ActionContext actionContext) {
        // Tightens the inherited check by also requiring that an instrument can be resolved from
        // the context.
        if (!super.available(actionContext)) {
            return false;
        }
        Instrument instrument = extractInstrument(actionContext);
        return  instrument != null;
    }

    private static Instrument extractInstrument(ActionContext actionContext) {
        List<BalanceEntity> balanceList = actionContext.getBalanceEntities();
        if (CollectionUtils.isNotEmpty(balanceList)) {
            return balanceList.get(0).getInstrument();
        } else {
            // The cast requires the property to be an Integer; any other type throws
            // ClassCastException.
            Integer legIndex = (Integer)
                actionContext.getProperty(ORDER_LEG_INDEX_KEY);
            if (legIndex == null) {
                return null;
            }
            List<Composite<?>> composites = actionContext.getComposites();
            if (CollectionUtils.isEmpty(composites)) {
                return null;
            }
            Composite<?> composite = composites.get(0);
            // Bounds check on the upper side: with two legs, index 1 returns the second leg's
            // instrument, while index 2 falls through to null.
            if (composite.getLegs() != null
                && composite.getLegs().size() > legIndex) {
                return ((CompositeLeg) composite.getLegs().get(legIndex))
                    .getInstrument();
            }
        }
        return null;
    }
}
