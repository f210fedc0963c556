/*
 * Base widget that places subclass content under a title header inside a HoverPanel, then puts the
 * resulting layer in the AnimatedStatePanel that getView returns. It owns a child
 * ContextDescriptor named after guiName and detaches it on dispose. Loading and storing
 * configuration do nothing by default.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.AnimatedStatePanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetTitlePanel;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public abstract class DefaultWidget<W extends JComponent> implements Widget {

    protected final String guiName;
    private final ContextDescriptor cd;

    protected final AnimatedStatePanel view = UIName.set(new AnimatedStatePanel(), "DefaultWidget.2");
    protected final Component widgetView;
    protected final W widgetContent;
    protected final ActionListener listener;
    private final HoverPanel hoverPanel;

    /**
     * guiName and listener are set first because createWidgetHeader reads them. Both factory
     * methods run here, before subclass field initializers, so overrides must not rely on subclass
     * fields.
     */
    protected DefaultWidget(ContextDescriptor cd, String guiName, ActionListener listener) {
        this.guiName = guiName;
        this.listener = listener;
        this.cd = new ContextDescriptor(cd, guiName);
        widgetContent = createWidgetContentView();
        hoverPanel = new HoverPanel(widgetContent, createWidgetHeader());
        widgetView = hoverPanel.getWidgetLayer();
        view.add(widgetView);
    }

    /**
     * Creates content component for this widget
     */
    protected abstract W createWidgetContentView();

    @Override
    public JComponent getView() {
        return view;
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    @Override
    public void dispose() {
        cd.detachFromParent();
    }

    protected JComponent createWidgetHeader() {
        return UIName.set(new WidgetTitlePanel(guiName, listener), "DefaultWidget.1");
    }

    /**
     * Widgets with settings override these methods, and the defaults read and write nothing.
     */
    @Override
    public void loadConfiguration(Preferences node) {
        // Do nothing
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Do nothing
    }

    @Override
    public void hideHoverPanel() {
        hoverPanel.hideHoverPanelNow();
    }
}
