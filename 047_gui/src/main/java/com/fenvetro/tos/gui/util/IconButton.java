package com.fenvetro.tos.gui.util;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

/**
 * A push button that displays specified icons without border, focus painting or filled content area.
 */
public class IconButton extends JButton {

    /**
     * Constructor for creating the button with the base and rollover icons looked up in UIManager by name.
     * @param icon_name base icon name
     * @param rollover_icon_name rollover icon name
     * @param listener action listener, may be null
     */
    public IconButton(@NonNls String icon_name, @NonNls String rollover_icon_name, ActionListener listener) {
        // Every constructor ends in the four-icon constructor. A null name becomes a null icon
        // there and leaves that icon unset.
        this(icon_name, rollover_icon_name, null, listener);
    }

    /**
     * Constructor for creating the button with the three icons looked up in UIManager by name.
     * @param icon_name base icon name
     * @param rollover_icon_name rollover icon name
     * @param disabled_icon_name disabled icon name
     * @param listener action listener, may be null
     */
    public IconButton(@NonNls String icon_name, @NonNls String rollover_icon_name,
        @NonNls String disabled_icon_name, ActionListener listener)
    {
        this(icon_name, rollover_icon_name, disabled_icon_name, null, listener);
    }

    /**
     * Constructor for creating the button with the four icons looked up in UIManager by name.
     * @param icon_name base icon name
     * @param rollover_icon_name rollover icon name
     * @param disabled_icon_name disabled icon name
     * @param pressed_icon_name pressed icon name
     * @param listener action listener, may be null
     */
    public IconButton(@NonNls String icon_name, @NonNls String rollover_icon_name,
        @NonNls String disabled_icon_name, @NonNls String pressed_icon_name, ActionListener listener)
    {
        // A null name, or a name UIManager has no icon for, yields null, and the last constructor
        // skips null icons.
        this(nullableIcon(icon_name), nullableIcon(rollover_icon_name), nullableIcon(disabled_icon_name),
            nullableIcon(pressed_icon_name), listener);
    }

    /**
     * Constructor for creating the button with the three icons.
     * @param icon base icon
     * @param rollover_icon rollover icon
     * @param disabled_icon disabled icon
     * @param listener action listener, may be null
     */
    public IconButton(Icon icon, Icon rollover_icon, Icon disabled_icon, ActionListener listener) {
        this(icon, rollover_icon, disabled_icon, null, listener);
    }

    /**
     * Constructor for creating the button with the four icons.
     * @param icon base icon
     * @param rollover_icon rollover icon
     * @param disabled_icon disabled icon
     * @param pressed_icon pressed icon
     * @param listener action listener, may be null
     */
    public IconButton(Icon icon, Icon rollover_icon, Icon disabled_icon, Icon pressed_icon,
        ActionListener listener)
    {
        // JButton's constructor calls updateUI, so the border and focus settings below are already
        // applied before the extra icons are set.
        super(icon);
        // icons
        if (rollover_icon != null) {
            setRolloverIcon(rollover_icon);
        }
        if (disabled_icon != null) {
            setDisabledIcon(disabled_icon);
        }
        if (pressed_icon != null) {
            setPressedIcon(pressed_icon);
        }
        // listener
        addActionListener(listener);
    }

    /** Ignores null listeners and never registers the same listener twice. */
    @Override
    public void addActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        // Removing before adding keeps at most one registration of the same listener. Removing a
        // listener that is absent has no effect.
        listenerList.remove(ActionListener.class, l);
        super.addActionListener(l);
    }

    @Override
    public void updateUI() {
        // A look-and-feel change calls updateUI again and reinstalls borders and painting flags,
        // so the flat appearance is reapplied after super.updateUI every time.
        super.updateUI();
        // border stuff
        setContentAreaFilled(false);
        setFocusPainted(false);
        // Not focusable, so clicking the button does not take keyboard focus from other
        // components.
        setFocusable(false);
        setBorder(null);
        setBorderPainted(false);
    }

    /** Utility method that gets icon from UIManager if name != null. */
    private static Icon nullableIcon(String icon_name) {
        return icon_name != null ? UIManager.getIcon(icon_name) : null;
    }
}
