/*
 * Home-screen widget whose content is a big-number panel of community counters. The panel is
 * backed by a new counters model bound to the widget's context, and the result is given a
 * component name.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.counters;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.DefaultWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultBigNumberRendererFactory;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class CommunityCountersWidget extends DefaultWidget<JComponent> {

    public CommunityCountersWidget(ContextDescriptor cd, String guiName, ActionListener resizeActionListener) {
        super(cd, guiName, resizeActionListener);
    }

    @Override
    protected JComponent createWidgetContentView() {
        // Titles and values are both already strings, so the renderer factory gets two identity
        // mappers. Each call builds a new model, and with it a new statistics agent.
        return UIName.set(new BigNumberPanel<>(new CommunityCountersBigNumbersModel(getContextDescriptor()),
                        new DefaultBigNumberRendererFactory<>(t -> t, t -> t)),
                "CommunityCountersWidget.1");
    }

}
