/*
 * Implements "Explain Margin" for a price slice. The action runs only when a mouse event is
 * present and a current account is set. It takes the slice from the action context, or falls back
 * to the analysis model's default entity. It then builds one ExplainMarginingMap by passing each
 * position margining that skipPositionMargining does not exclude to ExplainMarginUtils, together
 * with the slice's account.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.margingroups.ExplainMarginUtils;
import com.fenvetro.tos.ui.user.margingroups.ExplainMarginingMap;
import com.fenvetro.tos.ui.user.margingroups.PositionExplainMarginActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;

import java.awt.event.MouseEvent;

import org.jetbrains.annotations.NonNls;

/**
 * Action for the "Explain Margin" context menu item of a price slice.
 */
public abstract class AbstractPriceSliceExplainMarginActionItem extends PositionExplainMarginActionItem {

    @NonNls
    public static final String EXPLAIN_MARGIN_ACTION_KEY_TXT = "EXPLAIN_MARGIN";

    /**
     * Registers the action in the LOCAL group under the EXPLAIN_MARGIN text key.
     */
    public static final ActionKey EXPLAIN_MARGIN =
        new ActionKey(EXPLAIN_MARGIN_ACTION_KEY_TXT, ActionGroup.LOCAL, 420);

    public AbstractPriceSliceExplainMarginActionItem() {
        super();
    }

    /**
     * Executes the action only when it is available.
     */
    @Override
    public void executeAction(final ActionContext actionContext) {
        if (!available(actionContext))
            return;

        super.executeAction(actionContext);
    }

    /**
     * Builds the margining map for the price slice of the context,
     * or for the default entity of the analysis model if there is none.
     */
    @Override
    protected ExplainMarginingMap extractPositionMarginingsMap(final ActionContext actionContext) {
        PriceSliceEntity priceSlice = extractPriceSliceEntity(actionContext);
        return createExplainMarginingMap(priceSlice);
    }

    /**
     * A null slice yields an empty map rather than null. Each kept margining is merged into the
     * same result map, so the map covers the whole slice.
     */
    protected ExplainMarginingMap createExplainMarginingMap(final PriceSliceEntity priceSlice) {
        ExplainMarginingMap result = new ExplainMarginingMap();

        if (priceSlice == null) {
            return result;
        }

        Account account = priceSlice.getAccount();

        for (PositionMargining pm : priceSlice.getPositionMarginings()) {
            if (skipPositionMargining(pm))
                continue;

            ExplainMarginUtils.processMargining(result, account, pm, "");
        }

        return result;
    }

    /**
     * Returns null when the context has no slice and the context descriptor holds no analysis
     * model.
     */
    protected PriceSliceEntity extractPriceSliceEntity(final ActionContext actionContext) {
        PriceSliceEntity priceSlice = actionContext.getPriceSliceEntity();
        if (priceSlice == null) {
            AnalysisModel model = AnalysisModel.KEY.getValue(actionContext.getContextDescriptor());
            return model == null ? null : model.getDefaultEntity();
        } else
            return priceSlice;
    }

    /**
     * Requires a mouse event on the context and a current account. getAccountId returning -1 is
     * treated as no account selected.
     */
    protected boolean available(final ActionContext actionContext) {
        MouseEvent me = actionContext.getMouseEvent();
        if (me == null) {
            return false;
        }
        return CurrentAccountProperty.KEY.getAccountId(actionContext.getContextDescriptor()) != -1;
    }

    @Override
    protected boolean isDetailed() {
        return true;
    }
}
