/*
 * Provides the placeholder shown in place of a chart and keeps its status in step with the chart's
 * data state. While data is awaited it runs an animation with progress text. When the chart is
 * empty it shows a prompt text. Any other state shows that state's own message. All status keys
 * live on a child context descriptor built from the parent.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderComponent;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.core.runtime.ChartDataStateType;
import com.fenvetro.toschart.stub.api.StubComponentProvider;

import javax.swing.JComponent;

/**
 * TOS placeholder for chart stub panel.
 */
public class TosChartPlaceholderComponentProvider implements StubComponentProvider {

    private final ContextDescriptor cd;
    private final TosPlaceholderComponent placeholderComponent;

    public TosChartPlaceholderComponentProvider(ContextDescriptor parentCd) {
        cd = new ContextDescriptor(parentCd);
        // Status keys are bound on the child descriptor before the placeholder component is built
        // on it.
        TosPlaceholderStatusKeyUtil.bind(cd, true);
        placeholderComponent = UIName.set(new TosPlaceholderComponent(cd, true), "TosChartPlaceholderComponentProvider.1");
        // Starts in the EMPTY state, so the prompt text shows before any data-state event arrives.
        updateState(ChartDataStateType.EMPTY, null);
    }

    public JComponent getStubComponent() {
        return placeholderComponent;
    }

    @Override
    public void dataStateChanged(ChartDataState newState) {
        updateState(newState.getType(), newState.getMessage());
    }

    private void updateState(ChartDataStateType type, String message) {
        // The animation runs only in WAITING_FOR_DATA; every other state, EMPTY included, stops
        // it.
        if (type == ChartDataStateType.WAITING_FOR_DATA) {
            TosPlaceholderStatusKeyUtil.startAnimation(cd);
        } else {
            TosPlaceholderStatusKeyUtil.stopAnimation(cd);
        }
        if (type == ChartDataStateType.WAITING_FOR_DATA) {
            TosPlaceholderStatusKeyUtil.setText(cd, SymbolSelector.PROGRESS_TEXT);
        } else if (type == ChartDataStateType.EMPTY) {
            TosPlaceholderStatusKeyUtil.setText(cd, SymbolSelector.WAIT_ACTION_TEXT);
        } else {
            // Any other state shows its message as given, even when that message is null.
            TosPlaceholderStatusKeyUtil.setText(cd, message);
        }
    }
}
