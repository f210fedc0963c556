package com.fenvetro.tos.gui.widgets;

import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.ComponentHeaderPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * UI delegate of a {@link DropDownPanel}: a header over the content. The header is the panel's
 * {@link ComponentHeaderPanel}, which holds the panel's header content; in it the top panel shows
 * the arrow button on the left and the title beside it. The content shows only while the panel is
 * expanded, and the header is hidden while the panel is headless. Clicking the arrow button expands
 * or collapses the panel unless the panel is in static mode.
 * <p>One instance serves one panel. Subclasses create the arrow button and may create their own top
 * panel.
 */
public abstract class DropDownPanelUI extends BasicPanelUI {

    /**
     * Panel properties this delegate follows, see {@link #propertyChanged(PropertyChangeEvent)}.
     */
    private static final String[] HANDLED_PROPERTIES = {
        DropDownPanel.STATIC_MODE_PROPERTY,
        DropDownPanel.TITLE_PROPERTY,
        DropDownPanel.CONTENT_PROPERTY,
        DropDownPanel.BUTTON_TEXT_PROPERTY,
        DropDownPanel.HEADER_MOUSE_LISTENER_PROPERTY,
        DropDownPanel.HEADER_MOUSE_MOTION_LISTENER_PROPERTY,
        DropDownPanel.HEADLESS_PROPERTY,
        DropDownPanel.EXPANDED_PROPERTY,
        DropDownPanel.TOOLTIPS_PROPERTY,
        DropDownPanel.FIXED_BUTTON_WIDTH_PROPERTY,
    };

    /**
     * The header's panel with the arrow button and the title.
     */
    protected JPanel topPanel;

    /**
     * Expands and collapses the panel. Replaced by {@link #reinstallArrowButton(DropDownPanel)}.
     */
    protected ToggleArrowButton arrowButton;

    private DropDownPanel dropDownPanel;
    private JComponent installedTitle;
    private JComponent installedContent;

    private final ActionListener arrowButtonListener = e -> {
        // A static panel cannot be toggled, so its button goes back to the panel's state.
        if (dropDownPanel.isStaticMode()) {
            arrowButton.setSelected(dropDownPanel.isExpanded());
        } else {
            dropDownPanel.setExpanded(arrowButton.isSelected());
        }
    };

    private final PropertyChangeListener propertyListener = this::propertyChanged;

    // -------------- installation --------------

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        DropDownPanel panel = (DropDownPanel) c;
        dropDownPanel = panel;
        panel.setLayout(new BorderLayout());

        topPanel = createTopPanel(panel);
        topPanel.setLayout(new BorderLayout());
        JPanel headerContent = panel.getHeaderContent();
        headerContent.setLayout(new BorderLayout());
        headerContent.add(topPanel, BorderLayout.CENTER);
        panel.add(panel.getComponentScrollableHeaderPanel(), BorderLayout.NORTH);

        installTitle(panel);
        installContent(panel);
        reinstallArrowButton(panel);
        addHeaderMouseListeners(panel.getHeaderMouseListener(), panel.getHeaderMouseMotionListener());
        applyHeadless(panel);
        installListeners(panel);
    }

    @Override
    public void uninstallUI(JComponent c) {
        DropDownPanel panel = (DropDownPanel) c;
        uninstallListeners(panel);
        removeHeaderMouseListeners(panel.getHeaderMouseListener(), panel.getHeaderMouseMotionListener());
        arrowButton.removeActionListener(arrowButtonListener);
        panel.getHeaderContent().remove(topPanel);
        panel.remove(panel.getComponentScrollableHeaderPanel());
        if (installedContent != null) {
            panel.remove(installedContent);
        }
        topPanel = null;
        arrowButton = null;
        installedTitle = null;
        installedContent = null;
        dropDownPanel = null;
        super.uninstallUI(c);
    }

    protected void installListeners(DropDownPanel dropDownPanel) {
        for (String property : HANDLED_PROPERTIES) {
            dropDownPanel.addPropertyChangeListener(property, propertyListener);
        }
    }

    protected void uninstallListeners(DropDownPanel dropDownPanel) {
        for (String property : HANDLED_PROPERTIES) {
            dropDownPanel.removePropertyChangeListener(property, propertyListener);
        }
    }

    /**
     * Creates the header's panel for the arrow button and the title; its layout is set afterwards.
     */
    protected JPanel createTopPanel(DropDownPanel dropDownPanel) {
        return new JPanel();
    }

    /**
     * Creates the arrow button for the panel's button text and static mode.
     */
    protected abstract ToggleArrowButton createToggleArrowButton(DropDownPanel dropDownPanel);

    /**
     * Replaces the arrow button with a new one from {@link #createToggleArrowButton(DropDownPanel)},
     * set to the panel's state.
     */
    protected void reinstallArrowButton(DropDownPanel dropDownPanel) {
        if (arrowButton != null) {
            arrowButton.removeActionListener(arrowButtonListener);
            topPanel.remove(arrowButton);
        }
        arrowButton = createToggleArrowButton(dropDownPanel);
        arrowButton.setSelected(dropDownPanel.isExpanded());
        arrowButton.setToolTipText(dropDownPanel.getButtonToolTip());
        arrowButton.addActionListener(arrowButtonListener);
        applyFixedButtonWidth(dropDownPanel);
        topPanel.add(arrowButton, BorderLayout.WEST);
        topPanel.revalidate();
        topPanel.repaint();
    }

    // -------------- property updates --------------

    /**
     * Called when the panel's static mode changes. Subclasses rebuild what depends on it.
     */
    protected void staticModeUpdated(DropDownPanel dropDownPanel) {
        topPanel.revalidate();
        topPanel.repaint();
    }

    /**
     * Called when the panel's title changes: shows the new title beside the arrow button.
     */
    protected void titleUpdated(DropDownPanel dropDownPanel) {
        installTitle(dropDownPanel);
        topPanel.revalidate();
        topPanel.repaint();
    }

    private void propertyChanged(PropertyChangeEvent evt) {
        DropDownPanel panel = (DropDownPanel) evt.getSource();
        switch (evt.getPropertyName()) {
            case DropDownPanel.STATIC_MODE_PROPERTY:
                staticModeUpdated(panel);
                break;
            case DropDownPanel.TITLE_PROPERTY:
                titleUpdated(panel);
                break;
            case DropDownPanel.CONTENT_PROPERTY:
                installContent(panel);
                panel.revalidate();
                panel.repaint();
                break;
            case DropDownPanel.BUTTON_TEXT_PROPERTY:
                arrowButton.setText(panel.getButtonText());
                break;
            case DropDownPanel.HEADER_MOUSE_LISTENER_PROPERTY:
                removeHeaderMouseListeners((MouseListener) evt.getOldValue(), null);
                addHeaderMouseListeners((MouseListener) evt.getNewValue(), null);
                break;
            case DropDownPanel.HEADER_MOUSE_MOTION_LISTENER_PROPERTY:
                removeHeaderMouseListeners(null, (MouseMotionListener) evt.getOldValue());
                addHeaderMouseListeners(null, (MouseMotionListener) evt.getNewValue());
                break;
            case DropDownPanel.HEADLESS_PROPERTY:
                applyHeadless(panel);
                break;
            case DropDownPanel.EXPANDED_PROPERTY:
                arrowButton.setSelected(panel.isExpanded());
                arrowButton.setToolTipText(panel.getButtonToolTip());
                if (installedContent != null) {
                    installedContent.setVisible(panel.isExpanded());
                }
                panel.revalidate();
                panel.repaint();
                break;
            case DropDownPanel.TOOLTIPS_PROPERTY:
                arrowButton.setToolTipText(panel.getButtonToolTip());
                break;
            case DropDownPanel.FIXED_BUTTON_WIDTH_PROPERTY:
                applyFixedButtonWidth(panel);
                break;
            default:
                break;
        }
    }

    private void installTitle(DropDownPanel panel) {
        if (installedTitle != null) {
            topPanel.remove(installedTitle);
        }
        installedTitle = panel.getTitle();
        if (installedTitle != null) {
            topPanel.add(installedTitle, BorderLayout.CENTER);
        }
    }

    /**
     * The content stays a child of the panel while collapsed, only hidden, so it can still find the
     * panel among its ancestors. A content the panel gives up is shown again wherever it goes next
     * (a position group's column header moves from the group's panel into its list of rows).
     */
    private void installContent(DropDownPanel panel) {
        if (installedContent != null) {
            panel.remove(installedContent);
            installedContent.setVisible(true);
        }
        installedContent = panel.getContent();
        if (installedContent != null) {
            installedContent.setVisible(panel.isExpanded());
            panel.add(installedContent, BorderLayout.CENTER);
        }
    }

    /**
     * A headless panel hides its header, including the header content where it floats elsewhere.
     */
    private void applyHeadless(DropDownPanel panel) {
        boolean headerShown = !panel.isHeadless();
        panel.getComponentScrollableHeaderPanel().setVisible(headerShown);
        panel.getHeaderContent().setVisible(headerShown);
        panel.revalidate();
        panel.repaint();
    }

    private void addHeaderMouseListeners(MouseListener mouseListener, MouseMotionListener motionListener) {
        if (mouseListener != null) {
            topPanel.addMouseListener(mouseListener);
        }
        if (motionListener != null) {
            topPanel.addMouseMotionListener(motionListener);
        }
    }

    private void removeHeaderMouseListeners(MouseListener mouseListener, MouseMotionListener motionListener) {
        if (mouseListener != null) {
            topPanel.removeMouseListener(mouseListener);
        }
        if (motionListener != null) {
            topPanel.removeMouseMotionListener(motionListener);
        }
    }

    /**
     * A fixed width replaces the button's own preferred width; null gives the button its own width
     * back.
     */
    private void applyFixedButtonWidth(DropDownPanel panel) {
        arrowButton.setPreferredSize(null);
        arrowButton.setMinimumSize(null);
        Integer width = panel.getFixedButtonWidth();
        if (width != null) {
            Dimension size = new Dimension(width, arrowButton.getPreferredSize().height);
            arrowButton.setPreferredSize(size);
            arrowButton.setMinimumSize(size);
        }
        topPanel.revalidate();
    }

    // -------------- geometry --------------

    /**
     * @return the header's preferred height, 0 while the panel is headless
     */
    public int getHeaderHeight() {
        return dropDownPanel.isHeadless() ? 0
            : dropDownPanel.getComponentScrollableHeaderPanel().getPreferredSize().height;
    }

    /**
     * @return the arrow button's bounds in the panel's coordinates
     */
    public Rectangle getButtonBounds() {
        return SwingUtilities.convertRectangle(arrowButton.getParent(), arrowButton.getBounds(), dropDownPanel);
    }

    /**
     * @return the arrow button's preferred width, which is the fixed width when one is set
     */
    public int getButtonWidth() {
        return arrowButton.getPreferredSize().width;
    }
}
