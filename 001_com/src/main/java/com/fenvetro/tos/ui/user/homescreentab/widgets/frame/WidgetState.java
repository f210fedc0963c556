/*
 * A panel that holds at most one widget's view plus a fixed "unavailable" placeholder, with
 * MonocleLayout showing one of them at a time. installWidget sets type and widget together, and
 * disposeWidget clears both. The widget type is saved by name, and the widget's own settings go
 * under a child node called WIDGET.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.frame;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.MonocleLayout;
import com.fenvetro.tos.ui.user.homescreentab.widgets.HoverPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.Widget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.WidgetType;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetPlaceholderPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetTitlePanel;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class WidgetState extends JPanel implements Configurable {

    private static final String UNAVAILABLE_TITLE = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.WidgetState.UnavailableTitle",
            "Widget unavailable");
    private static final String UNAVAILABLE_LABEL = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.WidgetState.UnavailableLabel",
            "<html><p align='center'>Widget is currently<br/>unavailable</p></html>");
    private static final Node<WidgetType> WIDGET_NAME_PROPERTY = Node.ofEnum("WIDGET_NAME", WidgetType.class);
    @NonNls
    public static final String WIDGET_PROPERTY = "WIDGET";

    private final JComponent unavailableState;
    private final MonocleLayout layout;
    private final ActionListener listener;
    private final ContextDescriptor cd;

    private Widget widget;
    private WidgetType type;

    /**
     * The listener is given to the placeholder's title panel and to each created widget, so their
     * actions reach the frame.
     */
    WidgetState(ContextDescriptor cd, ActionListener listener) {
        super(null);
        setLayout(layout = new MonocleLayout());
        this.cd = cd;
        this.listener = listener;
        HoverPanel hoverPanel = new HoverPanel(new WidgetPlaceholderPanel(UNAVAILABLE_LABEL),
                new WidgetTitlePanel(UNAVAILABLE_TITLE, this.listener));
        // Only the hover panel's widget layer is added as the placeholder component.
        unavailableState = hoverPanel.getWidgetLayer();
        add(unavailableState);
    }

    public WidgetType getType() {
        return type;
    }

    public boolean isEmpty() {
        return widget == null;
    }

    /**
     * The view is removed from the panel before dispose. Does nothing when empty.
     */
    void disposeWidget() {
        if (!isEmpty()) {
            remove(widget.getView());
            widget.dispose();
            widget = null;
            type = null;
        }
    }

    /**
     * Creates and installs entry for widget.
     *
     * @param type widget type
     */
    void installWidget(WidgetType type) {
        // An earlier widget's view is not removed here, so callers that replace a widget dispose
        // it first, as switchToWidget does.
        this.type = type;
        widget = type.createWidget(cd, listener);
        add(widget.getView());
    }

    void setWidgetAvailable(boolean available) {
        // The placeholder shows when the widget is disabled, and also when the panel is empty even
        // if available is true.
        layout.show(available && !isEmpty() ? widget.getView() : unavailableState);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // With no stored type nothing is installed and the panel is unchanged.
        WidgetType type = node.get(WIDGET_NAME_PROPERTY);
        if (type != null) {
            installWidget(type);
            Preferences widgetNode = node.node(WIDGET_PROPERTY);
            widget.loadConfiguration(widgetNode);
            // The hover panel is hidden after restoring.
            widget.hideHoverPanel();
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // An empty panel writes nothing.
        if (widget != null && type != null) {
            node.put(WIDGET_NAME_PROPERTY, type);
            Preferences widgetNode = node.node(WIDGET_PROPERTY);
            widget.storeConfiguration(widgetNode);
        }
    }
}
