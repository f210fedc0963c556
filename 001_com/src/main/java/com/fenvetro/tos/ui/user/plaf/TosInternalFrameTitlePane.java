/*
 * Restyles the Metal internal-frame title pane with icon-font glyphs and flat buttons, and adds a
 * detach button when the frame is a DetachableInternalFrame. Each detach step checks
 * isDetachSupported, so plain frames get only the restyled standard buttons. The inherited install
 * sequence drives the parts: createActions builds the DetachAction, createButtons wires it to the
 * button, addSubComponents adds the button, enableActions keeps the action in step with the frame,
 * and doLayout places the button.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.metal.MetalInternalFrameTitlePane;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class TosInternalFrameTitlePane extends MetalInternalFrameTitlePane {
    private static final String DETACH_TOOLTIP =
        LocalizerHook.getString_u("userbase.plaf.TosInternalFrameTitlePane.DetachTooltip",
            "Detach inner frame out of admin application");
    /**
     * UIManager may have no value for these keys, so createButtons only sets a tooltip that is
     * non-null and non-empty.
     */
    private static final String CLOSE_TOOLTIP = UIManager.getString("InternalFrame.closeButtonToolTip");
    private static final String ICONIFY_TOOLTIP = UIManager.getString("InternalFrame.iconButtonToolTip");
    private static final Icon CLOSE_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.CLOSE);
    private static final Icon MAXIMIZE_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.MAXIMIZE);
    private static final Icon RESTORE_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.RESTORE_WINDOW);
    private static final Icon MINIMIZE_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.MINIMIZE);

    private JButton detach_button;
    protected Action detach_action;

    public class DetachAction extends AbstractAction {
        public DetachAction() {
            super("Detach");
        }

        public void actionPerformed(ActionEvent evt) {
            if (!isDetachSupported())
                return;

            DetachableInternalFrame df = (DetachableInternalFrame) frame;
            // Only a frame that allows detaching and is still attached gets detached; a vetoed
            // change leaves it attached with no feedback.
            if (df.isDetachable() && !df.isDetached())
                try {
                    df.setDetached(true);
                } catch (PropertyVetoException e) {
                    // ignore
                }
        }
    }

    static {
        // make new look for title pane
        List<Object> list = new ArrayList<>(5);
        // Runs once at class load and changes the UIManager default for the whole process. All
        // three colors are the control highlight, so inactive title bars get one flat color
        // instead of a shaded gradient.
        list.add(Integer.valueOf(0));
        list.add(Integer.valueOf(1));
        list.add(MetalLookAndFeel.getControlHighlight());
        list.add(MetalLookAndFeel.getControlHighlight());
        list.add(MetalLookAndFeel.getControlHighlight());
        UIManager.put("InternalFrame.inactiveTitleGradient", list);
    }

    public TosInternalFrameTitlePane(JInternalFrame f) {
        super(f);
    }

    protected void addSubComponents() {
        super.addSubComponents();
        if (isDetachSupported())
            add(detach_button);
    }

    protected void createActions() {
        super.createActions();
        if (isDetachSupported())
            detach_action = new DetachAction();
    }

    protected void installDefaults() {
        super.installDefaults();
        // setButtonIcons picks among these fields by frame state, and the base pane shows minIcon
        // as the restore icon for a maximized or iconified frame, so minIcon gets the restore
        // glyph.
        maxIcon = MAXIMIZE_ICON;
        minIcon = RESTORE_ICON;
        iconIcon = MINIMIZE_ICON;
        closeIcon = CLOSE_ICON;
    }

    private static class AdminPanelButton extends FlatButton {
        private AdminPanelButton(Action a, boolean paintActive) {
            super(a);
            setFocusPainted(false);
            setBorder(handyEmptyBorder);
            putClientProperty("paintActive", paintActive);
        }

        @Override
        public void setContentAreaFilled(boolean b) {
            // Requests to turn the content fill off are ignored, so once a button is filled it
            // stays filled.
            if (b) {
                super.setContentAreaFilled(true);
            }
        }
    }

    protected void createButtons() {
        Boolean paintActive = frame.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        maxButton = new AdminPanelButton(maximizeAction, paintActive) {
            // The maximize button ignores disable requests, so it stays enabled once it has been
            // enabled.
            public void setEnabled(boolean b) {
                if (b)
                    super.setEnabled(true);
            }
        };
        maxButton.setIcon(maxIcon);

        iconButton = new AdminPanelButton(iconifyAction, paintActive);
        iconButton.setIcon(iconIcon);
        if (ICONIFY_TOOLTIP != null && !ICONIFY_TOOLTIP.isEmpty()) {
            iconButton.setToolTipText(ICONIFY_TOOLTIP);
        }
        closeButton = new AdminPanelButton(closeAction, paintActive);
        closeButton.setIcon(closeIcon);
        if (CLOSE_TOOLTIP != null && !CLOSE_TOOLTIP.isEmpty()) {
            closeButton.setToolTipText(CLOSE_TOOLTIP);
        }

        setButtonIcons();

        if (!isDetachSupported())
            return;

        detach_button = (JButton) UIName.set(new FlatButton(TosIconFactory.getDetachIcon()), "TosInternalFrameTitlePane.1");
        detach_button.setToolTipText(DETACH_TOOLTIP);
        // detach_action is set by createActions, which must run before this so that a real
        // listener gets attached.
        detach_button.addActionListener(detach_action);
        detach_button.putClientProperty("paintActive", paintActive);
        detach_button.setFocusPainted(false);

        // The foreground turns white only when the look and feel reports colors enabled; otherwise
        // the buttons keep their defaults.
        if (AdminTosBrightLookAndFeel.areColorsEnabled()) {
            detach_button.setForeground(Color.white);
            iconButton.setForeground(Color.white);
            maxButton.setForeground(Color.white);
            closeButton.setForeground(Color.white);
        }
    }

    protected void addSystemMenuItems(JMenu systemMenu) {
        super.addSystemMenuItems(systemMenu);
        if (isDetachSupported()) {
        }
    }

    protected void enableActions() {
        super.enableActions();
        if (isDetachSupported()) {
            DetachableInternalFrame df = (DetachableInternalFrame) frame;
            // The action is disabled once the frame is detached or when the frame forbids
            // detaching, so the button cannot fire a second detach.
            detach_action.setEnabled(df.isDetachable() && !df.isDetached());
        }
    }

    private static final Border handyEmptyBorder = new EmptyBorder(0, 12, 0, 0);

    public void doLayout() {
        super.doLayout();

        if (!isDetachSupported())
            return;

        DetachableInternalFrame df = (DetachableInternalFrame) frame;

        // The walk starts at the right edge for left-to-right and at 0 otherwise, then steps past
        // each standard button the frame shows. It assumes every button is as wide and tall as the
        // close icon.
        boolean leftToRight = frame.getComponentOrientation().isLeftToRight();
        int w = getWidth();
        int x = leftToRight ? w : 0;
        int y = 3;
        int spacing;
        int buttonHeight;
        int buttonWidth;

        buttonHeight = closeButton.getIcon().getIconHeight();
        buttonWidth = closeButton.getIcon().getIconWidth();

        // Example, left-to-right, with width 200 and 16-pixel icons on a closable, maximizable and
        // iconifiable frame: close 200-4-16=180, maximize 180-10-16=154, iconify 154-2-16=136,
        // detach 136-4-16=116. Right-to-left, the same frame gives 20, 46 and 64, with detach at
        // 68.
        if (frame.isClosable()) {
            // A palette frame counts only the close button, with 3-pixel spacing and 2 extra
            // pixels of width.
            if (isPalette) {
                spacing = 3;
                x += leftToRight ? -spacing - (buttonWidth + 2) : spacing;
                if (!leftToRight)
                    x += (buttonWidth + 2);
            } else {
                spacing = 4;
                x += leftToRight ? -spacing - buttonWidth : spacing;
                if (!leftToRight)
                    x += buttonWidth;
            }
        }
        if (frame.isMaximizable() && !isPalette) {
            spacing = frame.isClosable() ? 10 : 4;
            x += leftToRight ? -spacing - buttonWidth : spacing;
            if (!leftToRight)
                x += buttonWidth;
        }
        if (frame.isIconifiable() && !isPalette) {
            spacing = frame.isMaximizable()
                ? 2
                : (frame.isClosable() ? 10 : 4);
            x += leftToRight ? -spacing - buttonWidth : spacing;
            if (!leftToRight)
                x += buttonWidth;
        }
        // For a frame that is not detachable, this method sets no bounds on the detach button.
        if (df.isDetachable()) {
            spacing = 4;
            x += leftToRight ? -spacing - buttonWidth : spacing;
            detach_button.setBounds(x, y, buttonWidth, buttonHeight);
        }
    }

    private boolean isDetachSupported() {
        return frame instanceof DetachableInternalFrame;
    }

}
