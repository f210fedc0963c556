/*
 * Wraps the version panel as a home-screen widget, building it from the widget's own context
 * descriptor when the base class asks for content.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.version;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.DefaultWidget;

import java.awt.event.ActionListener;

public class AppVersionWidget extends DefaultWidget<AppVersionPanel> {
    public AppVersionWidget(ContextDescriptor cd, String guiName, ActionListener listener) {
        super(cd, guiName, listener);
    }

    @Override
    protected AppVersionPanel createWidgetContentView() {
        // A new panel is built on each call.
        return UIName.set(new AppVersionPanel(getContextDescriptor()), "AppVersionWidget.1");
    }
}
