/*
 * Renders and drives a toggle switch in Swing. Normally it shows a label on each side with a
 * switcher icon between them; as a checkbox it shows only the icon followed by the right label.
 * Installing the UI adds a mouse and focus listener for each toggle, a property listener shared by
 * every toggle this instance serves, and a keyboard action map shared through the look-and-feel
 * defaults. It also applies the label color and font and caches an icon in a client property, and
 * uninstalling removes these again. A mouse release or the "switch" key action changes the
 * toggle's position, which decides which label is drawn bold and in its selected color.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.toggle;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggle;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.DefaultToggleModel;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ComponentUI;

import sun.swing.DefaultLookup;
import sun.swing.UIAction;

/**
 * createUI hands out the instance held by the current look and feel instead of a new one, so the
 * fields here are shared by every toggle it serves. State that belongs to one toggle lives in its
 * listeners and client properties.
 */
public class SeahorseToggleUI extends ButtonUI implements LafAwareUI {
    public static final String SWITCH_ACTION_NAME = "switch";
    protected static final FontSettings DEFAULT_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;
    /**
     * Used when a toggle supplies no getter of its own; it reads the toggle scheme from the look
     * and feel's current color scheme.
     */
    protected static final ResourceGetter<ToggleColorScheme> DEFAULT_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getToggleColorScheme());

    /**
     * Client property key under which each toggle's cached icon is stored.
     */
    private static final String ICON_PROPERTY = "SeahorseToggleUI.Toggle.icon";
    /**
     * UIManager key under which the single action map is cached after the first install.
     */
    private static final String ACTION_MAP_KEY = "Toggle.actionMap";
    private static final String FOCUS_INPUT_MAP_KEY = "Toggle.focusInputMap";

    private static final float TEXT_ICON_GAP = 0.8f;

    protected final SeahorseLookAndFeel laf;
    protected final PropertyChangeListener propertyChangeListener;

    public SeahorseToggleUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
        // The listener finds its toggle through evt.getSource(), so one instance can be registered
        // on many toggles. A color scheme change also rebuilds the icon, because the icon keeps
        // the scheme that was resolved when it was created.
        this.propertyChangeListener = evt -> {
            String prop = evt.getPropertyName();
            if ("fontScheme".equals(prop)) {
                applyFontSettings((JComponent) evt.getSource());
            } else if ("colorSchemeGetter".equals(prop)) {
                applyColorScheme((JComponent) evt.getSource());
                installIcon((Toggle) evt.getSource());
            }
        };
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return (laf.getUiSingletons()).getToggleUI();
    }

    public void update(Graphics g, JComponent c) {
        // The rounded background is drawn before the content so that the labels and icon paint
        // over it.
        SeahorseUIHints.tuneGraphics(g);
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawRoundedBackground(g, c, c.getBackground(), laf.getFontSizeResolver());
    }

    public void installUI(JComponent component) {
        super.installUI(component);
        Toggle toggle = (Toggle) component;
        installListeners(toggle);
        installKeyboardActions(toggle);
        applyColorScheme(toggle);
        applyFontSettings(toggle);
        // The icon is created eagerly here, and getIcon recreates it later if the client property
        // is missing.
        installIcon(toggle);
        AwrySwingUtil.setForceFalseOpaque(component);

        laf.getPropertiesTracker().install(component);
    }

    protected void installListeners(Toggle toggle) {
        ToggleListener toggleListener = createToggleListener(toggle);
        toggle.addMouseListener(toggleListener);
        toggle.addFocusListener(toggleListener);
        toggle.addPropertyChangeListener(propertyChangeListener);
    }

    protected void installKeyboardActions(Toggle toggle) {
        InputMap inFocusedWindowInputMap =
                SwingUtilities.getUIInputMap(toggle, JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (inFocusedWindowInputMap != null) {
            inFocusedWindowInputMap.clear();
        }

        ActionMap actionMap = (ActionMap) UIManager.get(ACTION_MAP_KEY);
        // The map is built once and stored in the look-and-feel defaults, so later installs reuse
        // the same instance.
        if (actionMap == null) {
            actionMap = createActionMap();
            UIManager.getLookAndFeelDefaults().put(ACTION_MAP_KEY, actionMap);
        }
        SwingUtilities.replaceUIActionMap(toggle, actionMap);

        // The focused input map is looked up in the UI defaults under FOCUS_INPUT_MAP_KEY; its
        // bindings decide which keys reach the switch action.
        InputMap focusedInputMap = (InputMap) DefaultLookup.get(toggle, this, FOCUS_INPUT_MAP_KEY);
        SwingUtilities.replaceUIInputMap(toggle, JComponent.WHEN_FOCUSED, focusedInputMap);
    }

    protected ActionMap createActionMap() {
        ActionMap map = new ActionMapUIResource();
        Action switchAction = new SwitchToggleUIAction();
        // The action is keyed by its name, "switch", which is the name input map bindings must
        // refer to.
        map.put(switchAction.getValue(Action.NAME), switchAction);
        return map;
    }

    public void uninstallUI(JComponent component) {
        AwrySwingUtil.clearForceFalseOpaque(component);
        laf.getPropertiesTracker().uninstall(component);
        super.uninstallUI(component);
        Toggle toggle = (Toggle) component;
        uninstallListeners(toggle);
        uninstallKeyboardActions(toggle);
        uninstallIcon(toggle);
    }

    protected void uninstallListeners(Toggle toggle) {
        // No field keeps the listener, so it is found again by scanning the toggle's mouse
        // listeners; a null result is ignored by the AWT remove methods.
        ToggleListener toggleListener = getToggleListener(toggle);
        toggle.removeMouseListener(toggleListener);
        toggle.removeFocusListener(toggleListener);
        toggle.removePropertyChangeListener(propertyChangeListener);
    }

    protected void uninstallKeyboardActions(Toggle toggle) {
        // Clearing the UI-level maps removes this UI's bindings and leaves any the application set
        // directly.
        SwingUtilities.replaceUIInputMap(toggle, JComponent.WHEN_IN_FOCUSED_WINDOW, null);
        SwingUtilities.replaceUIInputMap(toggle, JComponent.WHEN_FOCUSED, null);
        SwingUtilities.replaceUIActionMap(toggle, null);
    }

    protected ToggleColorScheme resolveColorScheme(JComponent component) {
        ResourceGetter<ToggleColorScheme> colorSchemeGetter = null;
        // Only a CustomToggle can override the scheme; a null getter falls back to the
        // look-and-feel default.
        if (component instanceof CustomToggle) {
            colorSchemeGetter = ((CustomToggle) component).getColorSchemeGetter();
        }
        if (colorSchemeGetter == null) {
            colorSchemeGetter = DEFAULT_COLOR_SCHEME_GETTER;
        }
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    protected FontSettings resolveFontSettings(JComponent component) {
        FontSettings fontSettings = null;
        if (component instanceof CustomToggle) {
            fontSettings = ((CustomToggle) component).getFontSettings();
        }
        return fontSettings == null ? DEFAULT_FONT_SETTINGS : fontSettings;
    }

    protected void applyColorScheme(JComponent component) {
        ToggleColorScheme colorScheme = resolveColorScheme(component);
        SeahorseUIUtil.installForeground(component, colorScheme.getLabelColor());
    }

    protected void applyFontSettings(JComponent component) {
        FontSettings fontSettings = resolveFontSettings(component);
        SeahorseUIUtil.installFont(component, laf.getFontResolver().resolveFont(fontSettings));
    }

    /**
     * A new icon is created with the color scheme resolved right now and cached on the toggle. It
     * is also returned so getIcon can use it without reading the property again.
     */
    protected Icon installIcon(Toggle toggle) {
        ToggleIcon icon = new ToggleIcon(laf.getFontSizeResolver(), laf.getFontResolver(),
                resolveColorScheme(toggle));
        toggle.putClientProperty(ICON_PROPERTY, icon);
        return icon;
    }

    protected void uninstallIcon(Toggle toggle) {
        toggle.putClientProperty(ICON_PROPERTY, null);
    }

    public void paint(Graphics g, JComponent c) {
        Toggle toggle = (Toggle) c;

        // The graphics color and font are saved and restored at the end so the label styles don't
        // carry over into later painting.
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();

        // Layout runs left to right. For example, with width 100, icon 20, gap 4 and a left split
        // of 54, the left label gets 0..53, the icon sits at 58, and the right label starts at 82
        // with 18 pixels.
        int x = 0;
        if (!toggle.isCheckbox()) {
            g.setColor(resolveLeftLabelColor(toggle));
            // The left label is bold exactly when the position is LEFT.
            g.setFont(resolveLabelFont(toggle, toggle.getPosition() == TogglePosition.LEFT));

            int leftLabelWidth  = calcLeftLabelWidth(toggle);
            drawLabel(g, toggle.getLeftText(), x, leftLabelWidth, toggle, SwingUtilities.RIGHT);

            x += leftLabelWidth + calcTextIconGap(toggle);
        }

        Icon icon = getIcon(toggle);
        // Adding 1 before halving rounds an odd leftover up: a height of 25 and an icon of 20 give
        // y 3 instead of 2.
        int iconY = (toggle.getHeight() - icon.getIconHeight() + 1) / 2;
        icon.paintIcon(toggle, g, x, iconY);

        x += icon.getIconWidth();
        x += calcTextIconGap(toggle);
        g.setColor(resolveRightLabelColor(toggle));
        g.setFont(resolveLabelFont(toggle,
                toggle.getPosition() == TogglePosition.RIGHT && !toggle.isCheckbox()));

        // The right label takes whatever width remains, so rounding in the left split leaves no
        // unused strip at the right edge.
        int rightLabelWidth = toggle.getWidth() - x;
        drawLabel(g, toggle.getRightText(), x, rightLabelWidth, toggle, SwingUtilities.LEFT);

        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    protected void drawLabel(Graphics g, String text, int x, int width, Toggle toggle, int hAlignment) {
        Rectangle viewRect = new Rectangle(x, 0, width, toggle.getHeight());
        Rectangle textRect = new Rectangle();

        FontMetrics fontMetrics = toggle.getFontMetrics(g.getFont());
        String textToDraw = layoutText(toggle, fontMetrics, text, hAlignment, viewRect, textRect);
        // drawString takes a baseline, so the ascent is added to the top of the laid-out text
        // rectangle.
        g.drawString(textToDraw, textRect.x, textRect.y + fontMetrics.getAscent());
    }

    private static String layoutText(Toggle toggle,
                                     FontMetrics fontMetrics,
                                     String text,
                                     int hAlignment,
                                     Rectangle viewRect,
                                     Rectangle textRectOut) {
        // The layout uses no icon and centers the text vertically. hAlignment serves both as
        // alignment and as text position, and text wider than viewRect comes back shortened by
        // layoutCompoundLabel.
        return SwingUtilities.layoutCompoundLabel(
                toggle,
                fontMetrics,
                text,
                null,
                SwingUtilities.CENTER,
                hAlignment,
                SwingUtilities.CENTER,
                hAlignment,
                viewRect,
                new Rectangle(),
                textRectOut,
                0);
    }

    public Dimension getPreferredSize(JComponent c) {
        Toggle toggle = (Toggle) c;
        Icon icon = getIcon(toggle);

        // Example: with icon 20, gap 4, max right 10 and max left 30, a non-checkbox toggle gets a
        // width of 20+4+10+30+4 = 68.
        int width =  icon.getIconWidth() + calcTextIconGap(toggle) + calcMaxRightLabelWidth(toggle);
        if (!toggle.isCheckbox()) {
            width += calcMaxLeftLabelWidth(toggle) + calcTextIconGap(toggle);
        }

        // The height fits whichever is taller, the icon or one line of the bold label font.
        int height = Math.max(icon.getIconHeight(), calcMaxLabelHeight(toggle));

        return new Dimension(width, height);
    }

    protected Icon getIcon(Toggle toggle) {
        Object value = toggle.getClientProperty(ICON_PROPERTY);
        // Any other value, including null after uninstallIcon, causes a fresh icon to be built and
        // cached.
        if (value instanceof ToggleIcon) {
            return (ToggleIcon) value;
        } else {
            return installIcon(toggle);
        }
    }

    /**
     * Calculates the gap in pixels between icon and text (left and right) labels of this Toggle.
     *
     * @param toggle    the Toggle
     * @return int pixel gap between Toggle label and icon
     */
    protected int calcTextIconGap(Toggle toggle) {
        return laf.getFontSizeResolver().convertFontSizeToPixels(TEXT_ICON_GAP);
    }

    protected int calcLeftLabelWidth(Toggle toggle) {
        // This is the width left for both labels after the icon and the two gaps.
        int totalWidth = (toggle.getWidth() - getIcon(toggle).getIconWidth() -
                2 * calcTextIconGap(toggle));
        int maxLeftLabelWidth = calcMaxLeftLabelWidth(toggle);
        int maxRightLabelWidth = calcMaxRightLabelWidth(toggle);

        // The remaining width is split in proportion to the widest text of each side. For example,
        // 72 pixels with max widths 30 and 10 give round(72*30/40) = 54. When both widths are 0,
        // the float division yields NaN and Math.round returns 0.
        return Math.round(1.0f * totalWidth * maxLeftLabelWidth /
                (maxLeftLabelWidth + maxRightLabelWidth));
    }

    protected int calcMaxLeftLabelWidth(Toggle toggle) {
        int leftWidth = calcMaxLabelWidth(toggle, toggle.getLeftText());

        // With a centered switcher, both sides report the wider of the two labels, so the
        // proportional split is even and the icon sits in the middle.
        if (!toggle.isCenteredSwitcher()) {
            return leftWidth;
        }

        return Math.max(leftWidth, calcMaxLabelWidth(toggle, toggle.getRightText()));
    }

    protected int calcMaxRightLabelWidth(Toggle toggle) {
        int rightWidth = calcMaxLabelWidth(toggle, toggle.getRightText());

        // A checkbox has no left label, so its right side keeps its own width even when the
        // switcher is centered.
        if (!toggle.isCenteredSwitcher() || toggle.isCheckbox()) {
            return rightWidth;
        }

        return Math.max(rightWidth, calcMaxLabelWidth(toggle, toggle.getLeftText()));
    }

    protected int calcMaxLabelWidth(Toggle toggle, String text) {
        // Labels are always measured in the bold, selected font, so the preferred size does not
        // depend on the current position.
        FontMetrics fm = toggle.getFontMetrics(resolveLabelFont(toggle, true));

        // The view is very large so layoutCompoundLabel never shortens the text, and textRect
        // reports its full width.
        Rectangle viewRect = new Rectangle(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
        Rectangle textRect = new Rectangle();
        layoutText(toggle, fm, text, SwingUtilities.CENTER, viewRect, textRect);

        return textRect.width;
    }

    protected int calcMaxLabelHeight(Toggle toggle) {
        FontMetrics fm = toggle.getFontMetrics(resolveLabelFont(toggle, true));

        return fm.getAscent() + fm.getDescent();
    }

    protected Font resolveLabelFont(Toggle toggle, boolean selectedLabel) {
        FontSettings fontSettings = resolveFontSettings(toggle);
        if (selectedLabel) {
            fontSettings = fontSettings.derive(FontStyle.BOLD);
        }
        return laf.getFontResolver().resolveFont(fontSettings);
    }

    protected Color resolveLeftLabelColor(Toggle toggle) {
        ToggleColorScheme toggleColorScheme = resolveColorScheme(toggle);
        // The left label gets its selected color for any position other than RIGHT.
        return toggle.getPosition() == TogglePosition.RIGHT ?
                toggleColorScheme.getLabelColor() :
                toggleColorScheme.getLeftLabelSelectedColor();
    }

    protected Color resolveRightLabelColor(Toggle toggle) {
        ToggleColorScheme toggleColorScheme = resolveColorScheme(toggle);
        return toggle.getPosition() == TogglePosition.RIGHT ?
                toggleColorScheme.getRightLabelSelectedColor() :
                toggleColorScheme.getLabelColor();
    }

    protected ToggleListener createToggleListener(Toggle toggle) {
        return new ToggleListener();
    }

    /**
     * Returns the first ToggleListener found, or null if none is registered.
     */
    private static ToggleListener getToggleListener(Toggle toggle) {
        MouseListener[] listeners = toggle.getMouseListeners();
        if (listeners != null) {
            for (MouseListener listener : listeners) {
                if (listener instanceof ToggleListener) {
                    return (ToggleListener) listener;
                }
            }
        }

        return null;
    }

    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }

    protected class ToggleListener extends MouseAdapter implements FocusListener {
        /**
         * This holds the part under the pointer at press time. It is null when the press was
         * ignored, which makes the following release do nothing.
         */
        protected TogglePart pressedPart;

        @Override
        public void mousePressed(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            Object source = e.getSource();

            if (!(source instanceof Toggle)) {
                return;
            }

            Toggle toggle = (Toggle) source;
            ButtonModel model = toggle.getModel();

            // A press on a disabled toggle, or outside its shape, clears the pressed part.
            if (model.isEnabled() && toggle.contains(e.getX(), e.getY())) {
                requestFocus(toggle);
                pressedPart = getAffectedPart(e, toggle);
            } else {
                pressedPart = null;
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            Object source = e.getSource();

            if (!(source instanceof Toggle)) {
                return;
            }

            Toggle toggle = (Toggle) source;
            ButtonModel model = toggle.getModel();

            if (pressedPart != null && model.isEnabled() && toggle.contains(e.getX(), e.getY())) {
                TogglePart releasedPart = getAffectedPart(e, toggle);
                // A release over a different part from the one pressed cancels the click, for
                // example pressing on the left label and releasing over the icon.
                if (releasedPart == pressedPart) {
                    toggle.clickOn(mouseActionResult(releasedPart, toggle));
                }
            }

            // The part is reset after every left release so a stale value cannot trigger a later
            // click.
            pressedPart = null;
        }

        protected TogglePart getAffectedPart(MouseEvent e, Toggle toggle) {
            // The icon covers iconFromX to iconToX inclusive. For example, a left width of 54, a
            // gap of 4 and an icon of 20 give 58..77, so x = 78 counts as RIGHT.
            int iconFromX = calcLeftLabelWidth(toggle) + calcTextIconGap(toggle);
            if (e.getX() < iconFromX) {
                return TogglePart.LEFT;
            }

            int iconToX = iconFromX + getIcon(toggle).getIconWidth() - 1;
            if (e.getX() > iconToX) {
                return TogglePart.RIGHT;
            }

            // One edge case is if toggle is checkbox and part is CENTER.
            // Then we should toggle it.
            return TogglePart.CENTER;
        }

        protected TogglePosition mouseActionResult(TogglePart togglePart, Toggle toggle) {
            // A checkbox flips on a click anywhere, whichever part was hit.
            if (toggle.isCheckbox()) {
                return toggle.getPosition().opposite();
            }

            // If part is LEFT of RIGHT we should set position irrelevantly to current condition.
            if (togglePart == TogglePart.LEFT) {
                return TogglePosition.LEFT;
            } else if (togglePart == TogglePart.RIGHT) {
                return TogglePosition.RIGHT;
            }

            // A CENTER click on a two-sided toggle flips the current position.
            return toggle.getPosition().opposite();
        }

        protected void requestFocus(Toggle toggle) {
            // Focus is requested only when the toggle lacks it and allows click focus.
            if (!toggle.hasFocus() && toggle.isRequestFocusEnabled()) {
                toggle.requestFocus();
            }
        }

        public void focusGained(FocusEvent e) {
            // The toggle repaints so it is redrawn in its new focus state.
            e.getComponent().repaint();
        }

        public void focusLost(FocusEvent e) {
            e.getComponent().repaint();
        }
    }

    protected enum TogglePart {
        LEFT, RIGHT, CENTER
    }

    /**
     * This is the single "switch" action placed in the shared action map.
     */
    private static class SwitchToggleUIAction extends UIAction {
        SwitchToggleUIAction() {
            super(SWITCH_ACTION_NAME);
        }

        public void actionPerformed(ActionEvent e) {
            // The model must be a DefaultToggleModel; the action flips its position directly.
            DefaultToggleModel model = (DefaultToggleModel) ((AbstractButton) e.getSource()).getModel();
            model.setPosition(model.getPosition().opposite());
        }

        @Override
        public boolean accept(Object sender) {
            // Non-Toggle senders and disabled models are refused, so the bound key does nothing
            // for them.
            if (!(sender instanceof Toggle)) {
                return false;
            }

            return ((AbstractButton) sender).getModel().isEnabled();
        }
    }
}
