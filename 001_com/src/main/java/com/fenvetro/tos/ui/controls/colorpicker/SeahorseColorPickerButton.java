/*
 * Small colour button that opens and closes a colour-picker popup below its centre. It keeps its
 * own colour, its background and the popup's selection in step. Picks made in the popup reach a
 * ButtonColorListener, which first updates this button through setColor and then forwards the
 * event to the caller's listener, if there is one. The popup is built once in the constructor and
 * re-themed whenever the button's UI is updated.
 */
package com.fenvetro.tos.ui.controls.colorpicker;

import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerButton;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListener;
import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.ColorMiniButton;
import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.overswing.SeahorseMenuSelectionManagerUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

public class SeahorseColorPickerButton extends ColorMiniButton implements ColorPickerButton, ActionListener {

    protected Color color;

    private final JPopupMenu popupMenu;

    public SeahorseColorPickerButton(Color[] palette, Color initialCustomColor, ColorPickerListener listener) {
        super(initialCustomColor);
        this.color = initialCustomColor;

        popupMenu = SeahorseColorPickers.createColorPickerPopup(palette, color, new ButtonColorListener(listener));

        addActionListener(this);
        AwrySwingUtil.doNotCancelPopup(this);
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
        setBackground(color);
        ((SeahorseColorPickerPopupMenu) popupMenu).setColor(color);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A click while the popup is open hides it. A button that is not on screen opens nothing,
        // because JPopupMenu.show needs a showing invoker.
        if (popupMenu.isVisible()) {
            SeahorseMenuSelectionManagerUtil.hideMenuElement(popupMenu);
        } else if (isShowing()) {
            // Anchored at the bottom edge, centred horizontally: for a 20×16 button the popup's
            // top-left corner is placed at (10, 16) relative to the button.
            popupMenu.show(this, getWidth() / 2, getHeight());
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // popupMenu is still null if updateUI runs during superclass construction, before this
        // field is assigned.
        if (popupMenu != null) {
            LAFUtil.updateComponentTreeUI(popupMenu);
        }
    }

    protected class ButtonColorListener implements ColorPickerListener {

        protected final ColorPickerListener listener;

        private ButtonColorListener(ColorPickerListener listener) {
            this.listener = listener;
        }

        @Override
        public void colorChanged(Color color) {
            // The button is updated first, so the forwarded listener already sees getColor return
            // the new colour.
            setColor(color);
            if (listener != null) {
                listener.colorChanged(color);
            }
        }

        @Override
        public void colorChanged(Color[] palette, int selectedItem) {
            // selectedItem must be a valid index into palette; otherwise
            // ArrayIndexOutOfBoundsException is thrown before anything is forwarded.
            setColor(palette[selectedItem]);
            if (listener != null) {
                listener.colorChanged(palette, selectedItem);
            }
        }
    }
}
