/*
 * Gives the big-number panel its P/L Open single-value and multi-value renderers. Everything else
 * comes from the default factory.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.plopen;

import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultBigNumberRendererFactory;

class PLOpenBigNumberRendererFactory extends DefaultBigNumberRendererFactory<String, PLOpenValue> {
    public PLOpenBigNumberRendererFactory() {
        // t -> t leaves each title string exactly as the model returns it.
        super(t -> t, null);
    }

    @Override
    public BigNumberRenderer<PLOpenValue> createSingleValueRenderer() {
        return new PLOpenSingleValueRenderer();
    }

    @Override
    public BigNumberRenderer<PLOpenValue> createMultiValueRenderer() {
        return new PLOpenMultiValueRenderer();
    }
}
