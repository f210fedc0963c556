/*
 * Wraps a widget's content and header in a SlideHeaderContainer, then in a JLayer whose
 * hover-tracking UI expands or collapses the header through setExpanded.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets;

import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetHoverTrackingLayerUI;
import com.fenvetro.tos.ui.user.util.slide.SlideHeaderContainer;

import java.awt.AWTEvent;
import java.awt.Component;

import javax.swing.JLayer;

public class HoverPanel {
    private SlideHeaderContainer widgetPanel;
    private JLayer<Component> widgetLayer;

    public HoverPanel(Component view, Component header) {
        widgetPanel = new SlideHeaderContainer(view, header);
        widgetPanel.onHeaderCreate();
        widgetLayer = new JLayer<>(widgetPanel, new WidgetHoverTrackingLayerUI(widgetPanel::setExpanded));
        // JLayer passes AWT events to its LayerUI only for the event types in this mask, so
        // without this line the hover tracking would get no mouse events.
        widgetLayer.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public JLayer<Component> getWidgetLayer() {
        return widgetLayer;
    }

    public void hideHoverPanelNow() {
        widgetPanel.setExpandedNow(false);
    }
}
