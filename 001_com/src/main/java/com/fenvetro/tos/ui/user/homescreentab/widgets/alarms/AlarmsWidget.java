package com.fenvetro.tos.ui.user.homescreentab.widgets.alarms;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.DefaultWidget;

import java.awt.event.ActionListener;

/**
 * "Alarms" widget for the home screen.
 *
 * It shows {@link AlarmsWidgetPanel} as widget's view.
 *
 * @see DefaultWidget
 * @see AlarmsWidgetPanel
 * @see AlarmsBigNumberModel
 */
public class AlarmsWidget extends DefaultWidget<AlarmsWidgetPanel> {
    public AlarmsWidget(ContextDescriptor cd, String guiName, ActionListener listener) {
        super(cd, guiName, listener);
    }

    @Override
    protected AlarmsWidgetPanel createWidgetContentView() {
        // The panel reuses this widget's context descriptor. "AlarmsWidget.1" is the component
        // name passed to UIName.set.
        return UIName.set(new AlarmsWidgetPanel(getContextDescriptor()), "AlarmsWidget.1");
    }
}
