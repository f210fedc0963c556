package com.fenvetro.tos.gui.widgets;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicToggleButtonUI;

import org.jetbrains.annotations.NonNls;

/**
 * A toggle button with an arrow that points right while unselected (collapsed) and down while
 * selected (expanded), as used in the header of a {@link DropDownPanel}.
 */
public class ToggleArrowButton extends JToggleButton {

    /**
     * How the arrow is shown for a button that cannot be toggled by the user.
     */
    public enum DisableMode {
        /**
         * The button toggles and shows its arrow.
         */
        NONE,
        /**
         * No arrow is shown.
         */
        NO_ARROW,
        /**
         * The arrow's space is kept, but nothing is drawn in it.
         */
        TRANSPARENT_ARROW
    }

    /**
     * @see #getUIClassID()
     */
    private static final @NonNls String UI_CLASS_ID = "ToggleArrowButtonUI";

    private final DisableMode disableMode;

    public ToggleArrowButton() {
        this(null, DisableMode.NONE);
    }

    public ToggleArrowButton(String text, DisableMode disableMode) {
        super(text);
        this.disableMode = disableMode;
        // The UI delegate reads the disable mode, which the super constructor's call could not.
        updateUI();
    }

    public DisableMode getDisableMode() {
        return disableMode;
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    /**
     * Installs the look and feel's "ToggleArrowButtonUI", or a basic toggle button UI with
     * {@link ArrowIcon}s where the look and feel has none.
     */
    @Override
    public void updateUI() {
        if (disableMode == null) {
            // called by the super constructor; the constructor here calls it again
            return;
        }
        if (UIManager.get(UI_CLASS_ID) != null) {
            setUI((ButtonUI) UIManager.getUI(this));
            return;
        }
        setUI((ButtonUI) BasicToggleButtonUI.createUI(this));
        setRolloverEnabled(true);
        setIcon(createArrowIcon(ArrowIcon.Direction.RIGHT, false));
        setSelectedIcon(createArrowIcon(ArrowIcon.Direction.DOWN, false));
        setRolloverIcon(createArrowIcon(ArrowIcon.Direction.RIGHT, true));
        setRolloverSelectedIcon(createArrowIcon(ArrowIcon.Direction.DOWN, true));
    }

    private Icon createArrowIcon(ArrowIcon.Direction direction, boolean over) {
        if (disableMode == DisableMode.NO_ARROW) {
            return null;
        }
        Icon arrow = new ArrowIcon(direction, over);
        if (disableMode == DisableMode.NONE) {
            return arrow;
        }
        // TRANSPARENT_ARROW: same size, nothing painted
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }

            @Override
            public int getIconWidth() {
                return arrow.getIconWidth();
            }

            @Override
            public int getIconHeight() {
                return arrow.getIconHeight();
            }
        };
    }
}
