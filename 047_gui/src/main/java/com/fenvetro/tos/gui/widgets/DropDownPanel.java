/*
 * A panel whose header button switches it between an expanded and a collapsed state, holding a
 * button text, an optional title component and an optional content component. The setters store
 * their value and fire a property change under the matching *_PROPERTY name, which the UI delegate
 * and other listeners can react to. Layout queries such as header height and button bounds are
 * forwarded to that delegate, which setUI restricts to a DropDownPanelUI. Changing the expanded
 * state fires EXPANDED_PROPERTY and then an ActionEvent carrying EXPANDED or COLLAPSED to the
 * registered action listeners. The nested DefaultUI is used when the look and feel registers no
 * DropDownPanelUI, and it colours the top panel, button and title from the UIManager keys stored
 * on the panel.
 */
package com.fenvetro.tos.gui.widgets;

import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.ComponentHeaderPanel;
import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.ComponentWithHeader;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

import org.jetbrains.annotations.NonNls;

/**
 * A swing panel with a drop down button to switch between two modes: minimized and maximized.
 * <p>Supports scrollable components through {@link ComponentHeaderPanel}.
 */
public class DropDownPanel extends JPanel
    implements ComponentWithHeader,
               ExpandableProxy
{

    // -------------- static constants --------------
    /**
     * An action command for expanded state. Could be checked in the corresponding action listener.
     */
    public static final @NonNls String EXPANDED = "DropDownPanel.Expanded";

    /**
     * An action command for collapsed state. Could be checked in the corresponding action listener.
     */
    public static final @NonNls String COLLAPSED = "DropDownPanel.Collapsed";

    /**
     * Default background color key for the panel.
     */
    public static final @NonNls String DEFAULT_TOP_BACKGROUND_KEY = "DropDownPanel.topBackground";

    /**
     * Default foreground color key for the button.
     */
    public static final @NonNls String DEFAULT_BUTTON_FOREGROUND_KEY = "DropDownPanel.Foreground";

    /**
     * @see #getUIClassID()
     */
    private static final @NonNls String UI_CLASS_ID = "DropDownPanelUI";

    /**
     * Property change names fired by the matching setters below; DefaultUI subscribes only to the
     * top background and button foreground key names.
     */
    public static final @NonNls String TOP_BACKGROUND_KEY_PROPERTY = "DropDownPanel.topBackgroundKey.property";
    public static final @NonNls String BUTTON_FOREGROUND_KEY_PROPERTY = "DropDownPanel.buttonForegroundKey.property";
    public static final @NonNls String STATIC_MODE_PROPERTY = "DropDownPanel.staticMode.property";
    public static final @NonNls String TITLE_PROPERTY = "DropDownPanel.title.property";
    public static final @NonNls String CONTENT_PROPERTY = "DropDownPanel.content.property";
    public static final @NonNls String BUTTON_TEXT_PROPERTY = "DropDownPanel.buttonText.property";
    public static final @NonNls String HEADER_MOUSE_LISTENER_PROPERTY = "DropDownPanel.headerMouseListener.property";
    public static final @NonNls
    String HEADER_MOUSE_MOTION_LISTENER_PROPERTY = "DropDownPanel.headerMouseMotionListener.property";
    public static final @NonNls String HEADLESS_PROPERTY = "DropDownPanel.headless.property";
    public static final @NonNls String EXPANDED_PROPERTY = "DropDownPanel.expanded.property";
    public static final @NonNls String TOOLTIPS_PROPERTY = "DropDownPanel.tooltips.property";
    public static final @NonNls String FIXED_BUTTON_WIDTH_PROPERTY = "DropDownPanel.fixedButtonWidth.property";

    // -------------- state --------------
    private String buttonText;
    /**
     * May be null: the one- and two-argument constructors pass null for title and content.
     */
    private JComponent title;
    private JComponent content;
    /**
     * Starts false and is changed only through setExpanded, which fires events only when the value
     * really changes.
     */
    private boolean expanded;

    /**
     * The tooltip pair is stored together; getButtonToolTip picks one according to the current
     * expanded state.
     */
    private String maximizedToolTip;
    private String minimizedToolTip;

    /**
     * Only stored and announced through property changes; nothing in this class attaches them to a
     * component.
     */
    private MouseListener headerMouseListener;
    private MouseMotionListener headerMouseMotionListener;

    /**
     * Keys into UIManager colours; DefaultUI.resolveColor turns a null key into a null colour.
     */
    private String topBackgroundKey = DEFAULT_TOP_BACKGROUND_KEY;
    private String buttonForegroundKey = DEFAULT_BUTTON_FOREGROUND_KEY;

    private boolean headless;

    /**
     * Optional panel for header setup.
     */
    private final JPanel headerContent = new JPanel();

    /**
     * Header panel for scrollable components alignment support.
     */
    private final ComponentHeaderPanel header;

    private boolean staticMode;
    /**
     * A boxed Integer so that null can mean no fixed width.
     */
    private Integer fixedButtonWidth;

    // -------------- constructors --------------

    public DropDownPanel(String buttonText) {
        // Delegates with null title and null content.
        this(buttonText, null, null);
    }

    public DropDownPanel(String buttonText, JComponent title) {
        this(buttonText, title, null);
    }

    public DropDownPanel(String buttonText, JComponent title, JComponent content) {
        // The header must be assigned before updateUI runs, because updateUI installs nothing
        // while header is null.
        super();
        // headerContent is already built here, since field initializers run right after super().
        this.header = new ComponentHeaderPanel(headerContent);
        this.buttonText = buttonText;
        this.title = title;
        this.content = content;
        // This second updateUI call is the one that installs the delegate, now that header is set.
        updateUI();
    }

    // -------------- UI management --------------

    @Override
    public void setUI(PanelUI newUI) {
        // A null delegate is let through, so the current UI can still be removed.
        if (newUI != null && !(newUI instanceof DropDownPanelUI)) {
            throw new IllegalArgumentException(
                "Only DropDownPanelUI instance is allowed as a DropDownPanel UI delegate");
        }
        super.setUI(newUI);
    }

    /**
     * Installs the look and feel's "DropDownPanelUI", or {@link DefaultUI} where it has none.
     */
    @Override
    public void updateUI() {
        // JPanel's constructor calls this before the header exists; the constructor here calls it
        // again.
        if (header != null) {
            // UIManager.getUI(this) creates the delegate registered under getUIClassID(); the
            // PanelUI cast and the check in setUI both require that registration to yield a
            // DropDownPanelUI.
            setUI(UIManager.get(UI_CLASS_ID) != null ? (PanelUI) UIManager.getUI(this) : new DefaultUI());
        }
    }

    public void setHeadless(boolean newHeadless) {
        boolean old = headless;
        this.headless = newHeadless;
        // JComponent fires a boolean change only when old and new differ, so setting the same
        // value sends no event.
        firePropertyChange(HEADLESS_PROPERTY, old, this.headless);
    }

    public boolean isHeadless() {
        return headless;
    }

    public void setStaticMode(boolean staticMode) {
        boolean old = this.staticMode;
        this.staticMode = staticMode;
        // Uses the same pattern as setHeadless; DefaultUI reacts through staticModeUpdated by
        // rebuilding the arrow button.
        firePropertyChange(STATIC_MODE_PROPERTY, old, this.staticMode);
    }

    public boolean isStaticMode() {
        return staticMode;
    }

    public String getTopBackgroundKey() {
        return topBackgroundKey;
    }

    public void setTopBackgroundKey(String topBackgroundKey) {
        String old = this.topBackgroundKey;
        this.topBackgroundKey = topBackgroundKey;
        // DefaultUI's topBackgroundKeyListener receives this event and re-applies the colour to
        // the top panel, button and title.
        firePropertyChange(TOP_BACKGROUND_KEY_PROPERTY, old, this.topBackgroundKey);
    }

    public String getButtonForegroundKey() {
        return buttonForegroundKey;
    }

    public void setButtonForegroundKey(String buttonForegroundKey) {
        String old = this.buttonForegroundKey;
        this.buttonForegroundKey = buttonForegroundKey;
        // Received by DefaultUI's buttonForegroundKeyListener, which re-colours the arrow button.
        firePropertyChange(BUTTON_FOREGROUND_KEY_PROPERTY, old, this.buttonForegroundKey);
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String newButtonText) {
        String old = buttonText;
        this.buttonText = newButtonText;
        firePropertyChange(BUTTON_TEXT_PROPERTY, old, buttonText);
    }

    /**
     * Returns current header component.
     *
     * @return Current JComponent or null if not set.
     */
    public JComponent getTitle() {
        return title;
    }

    public void setTitle(JComponent newTitle) {
        JComponent old = title;
        this.title = newTitle;
        // The old title keeps whatever background was applied to it; DefaultUI.titleUpdated
        // colours the new one.
        firePropertyChange(TITLE_PROPERTY, old, this.title);
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getContent() {
        return content;
    }

    public void setContent(JComponent newContent) {
        JComponent old = content;
        this.content = newContent;
        firePropertyChange(CONTENT_PROPERTY, old, this.content);
    }

    public MouseListener getHeaderMouseListener() {
        return headerMouseListener;
    }

    public void setHeaderMouseListener(MouseListener newHeaderMouseListener) {
        MouseListener old = headerMouseListener;
        this.headerMouseListener = newHeaderMouseListener;
        firePropertyChange(HEADER_MOUSE_LISTENER_PROPERTY, old, this.headerMouseListener);
    }

    public MouseMotionListener getHeaderMouseMotionListener() {
        return headerMouseMotionListener;
    }

    public void setHeaderMouseMotionListener(MouseMotionListener newHeaderMouseMotionListener) {
        MouseMotionListener old = headerMouseMotionListener;
        this.headerMouseMotionListener = newHeaderMouseMotionListener;
        firePropertyChange(HEADER_MOUSE_MOTION_LISTENER_PROPERTY, old, this.headerMouseMotionListener);
    }

    // -------------- Expandable interface --------------

    /**
     * {@inheritDoc}
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * {@inheritDoc}
     *
     * @see #doSetExpanded(boolean)
     */
    public void setExpanded(boolean b) {
        // The guard keeps repeated calls with the same value from firing duplicate property and
        // action events.
        if (expanded != b) {
            expanded = b;
            // The new value is passed on; doSetExpanded is protected so subclasses can add work
            // while keeping both events.
            doSetExpanded(expanded);
        }
    }

    /**
     * Fires EXPANDED_PROPERTY event and action command.
     */
    protected void doSetExpanded(boolean b) {
        // firing the corresponding state changes
        firePropertyChange(EXPANDED_PROPERTY, !b, b);
        // Fire the appropriate event
        fireActionCommand(new ActionEvent(this, 0, b ? EXPANDED : COLLAPSED));
    }

    // -------------- public API --------------

    public void setButtonToolTips(String newMaximizedToolTip, String newMinimizedToolTip) {
        // Old and new pairs are fresh arrays, which compare by identity, so this event fires even
        // when both tooltips are unchanged.
        String[] old = {maximizedToolTip, minimizedToolTip};
        maximizedToolTip = newMaximizedToolTip;
        minimizedToolTip = newMinimizedToolTip;
        firePropertyChange(TOOLTIPS_PROPERTY, old, new String[]{maximizedToolTip, minimizedToolTip});
    }

    public String getButtonToolTip() {
        // For example, after setExpanded(true) this returns the maximized tooltip; a panel that
        // was never expanded returns the minimized one.
        return isExpanded() ? maximizedToolTip : minimizedToolTip;
    }

    // -------------- action listener support --------------

    /**
     * Fires ActionEvent on maximize/minimize state updates.
     */
    public void addActionListener(ActionListener al) {
        // Stored in JComponent's shared listenerList under the ActionListener class key, next to
        // any other listener types.
        listenerList.add(ActionListener.class, al);
    }

    public void removeActionListener(ActionListener al) {
        listenerList.remove(ActionListener.class, al);
    }

    protected void fireActionCommand(ActionEvent ae) {
        Object[] listeners = listenerList.getListenerList();
        // The list alternates class and listener, so starting at length - 2 and stepping by 2
        // visits each class slot; with two action listeners (length 4), i is 2 and then 0, so the
        // one added last is notified first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(ae);
            }
        }
    }

    // -------------- implemented methods --------------

    /**
     * {@inheritDoc}
     */
    public String getUIClassID() {
        // The key updateUI looks up in UIManager to decide between the registered delegate and
        // DefaultUI.
        return UI_CLASS_ID;
    }

    // -------------- properties --------------

    /**
     * Returns JPanel to put header setup into.
     */
    JPanel getHeaderContent() {
        // Package-private: reached by the UI delegate in this package, not by outside code.
        return headerContent;
    }

    public ComponentHeaderPanel getComponentScrollableHeaderPanel() {
        return header;
    }

    /**
     * Sets the button text.
     * Equivalent to <code>setButtonText(titleText)</code>.
     */
    public void setText(String titleText) {
        setButtonText(titleText);
    }

    /**
     * Returns the button text.
     * Equivalent to <code>getButtonText()</code>.
     */
    public String getText() {
        return getButtonText();
    }

    public int getHeaderHeight() {
        // Requires an installed delegate; setUI accepts only DropDownPanelUI, so the cast holds
        // while getUI() is not null.
        return ((DropDownPanelUI) getUI()).getHeaderHeight();
    }

    public Rectangle getButtonBounds() {
        return ((DropDownPanelUI) getUI()).getButtonBounds();
    }

    public int getButtonWidth() {
        return ((DropDownPanelUI) getUI()).getButtonWidth();
    }

    public void setFixedButtonWidth(Integer newFixedButtonWidth) {
        Integer old = fixedButtonWidth;
        fixedButtonWidth = newFixedButtonWidth;
        // Integer values are compared with equals, so setting an equal width again fires nothing.
        firePropertyChange(FIXED_BUTTON_WIDTH_PROPERTY, old, fixedButtonWidth);
    }

    public Integer getFixedButtonWidth() {
        return fixedButtonWidth;
    }

    // -------------- UI

    public static class DefaultUI extends DropDownPanelUI {

        /**
         * UIManager-style factory; the component argument is not used, each call returns a new
         * delegate.
         */
        public static ComponentUI createUI(JComponent c) {
            return new DefaultUI();
        }

        // -------------- attribute fields --------------
        /**
         * Uses topBackground color as a source.
         */
        private final PropertyChangeListener topBackgroundKeyListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The source cast holds because installListeners registers this listener only on a
                // DropDownPanel.
                applyTopBackground((DropDownPanel) evt.getSource());
            }
        };

        private final PropertyChangeListener buttonForegroundKeyListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                applyButtonForeground((DropDownPanel) evt.getSource());
            }
        };

        // -------------- constructor --------------

        protected DefaultUI() {
        }

        // -------------- DropDownPanelUI overrides

        protected void staticModeUpdated(DropDownPanel dropDownPanel) {
            // The base update runs first, then the button is reinstalled so its disable mode
            // follows the new static mode.
            super.staticModeUpdated(dropDownPanel);
            // recreate the arrow button to reflect the new static mode
            reinstallArrowButton(dropDownPanel);
        }


        protected void titleUpdated(DropDownPanel dropDownPanel) {
            // The base class handles the title swap first; the new title then gets the top
            // background.
            super.titleUpdated(dropDownPanel);
            // apply the top background to the new title
            applyTopBackgroundToTitle(dropDownPanel);
        }

        protected void applyTopBackground(DropDownPanel dropDownPanel) {
            // apply both on the top panel and the button
            topPanel.setBackground(resolveColor(dropDownPanel.getTopBackgroundKey()));
            // The key is resolved again for the button, giving the same colour as the top panel.
            arrowButton.setBackground(resolveColor(dropDownPanel.getTopBackgroundKey()));
            // apply background on title also
            applyTopBackgroundToTitle(dropDownPanel);
        }

        protected void applyTopBackgroundToTitle(DropDownPanel dropDownPanel) {
            JComponent title = dropDownPanel.getTitle();
            // A null title is skipped, so a panel without a title still gets colours on its top
            // panel and button.
            if (title != null)
                title.setBackground(resolveColor(dropDownPanel.getTopBackgroundKey()));
        }

        protected void applyButtonForeground(DropDownPanel dropDownPanel) {
            arrowButton.setForeground(resolveColor(dropDownPanel.getButtonForegroundKey()));
        }

        public void installUI(JComponent c) {
            // topPanel and arrowButton are inherited fields, so colours are applied only after
            // super.installUI has run.
            super.installUI(c);
            // apply topBackground on top
            applyTopBackground((DropDownPanel) c);
            // apply foreground on button
            applyButtonForeground((DropDownPanel) c);
        }

        protected void installListeners(DropDownPanel dropDownPanel) {
            super.installListeners(dropDownPanel);
            // Only the two colour-key properties are handled here; the base class's listeners are
            // added first by the super call.
            dropDownPanel.addPropertyChangeListener(TOP_BACKGROUND_KEY_PROPERTY, topBackgroundKeyListener);
            dropDownPanel.addPropertyChangeListener(BUTTON_FOREGROUND_KEY_PROPERTY, buttonForegroundKeyListener);
        }

        protected void uninstallListeners(DropDownPanel dropDownPanel) {
            super.uninstallListeners(dropDownPanel);
            // The same final listener instances are removed, so an uninstall followed by an
            // install never leaves duplicates.
            dropDownPanel.removePropertyChangeListener(TOP_BACKGROUND_KEY_PROPERTY, topBackgroundKeyListener);
            dropDownPanel.removePropertyChangeListener(BUTTON_FOREGROUND_KEY_PROPERTY, buttonForegroundKeyListener);
        }

        /**
         * Static mode maps to DisableMode.NO_ARROW, otherwise NONE, taken from the panel when the
         * button is created.
         */
        protected ToggleArrowButton createToggleArrowButton(DropDownPanel dropDownPanel) {
            // return modified button with properties applied
            ToggleArrowButton button = new ToggleArrowButton(dropDownPanel.getButtonText(),
                dropDownPanel.isStaticMode() ? ToggleArrowButton.DisableMode.NO_ARROW : ToggleArrowButton.DisableMode.NONE);
            // strictly left alignment for the text
            button.setHorizontalAlignment(SwingConstants.LEFT);
            // no focus painted
            button.setFocusPainted(false);
            // reset left and right margins to 0, keep existing top and bottom ones
            Insets insets = button.getMargin();
            // A null margin is treated as all zeros so the top and bottom values can be read.
            if (insets == null)
                insets = new Insets(0, 0, 0, 0);
            // Only the sides are reset: a margin of (2, 14, 2, 14) becomes (2, 0, 2, 0).
            button.setMargin(new Insets(insets.top, 0, insets.bottom, 0));
            // done
            return button;
        }

        // -------------- utilities --------------

        protected static Color resolveColor(String key) {
            // A null key gives a null colour without a lookup; an unknown key also yields null
            // from UIManager.getColor.
            return key != null ? UIManager.getColor(key) : null;
        }
    }



}
