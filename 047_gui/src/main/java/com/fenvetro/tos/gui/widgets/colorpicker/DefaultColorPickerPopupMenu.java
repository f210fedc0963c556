/*
 * Shows a popup with a grid of palette color buttons above a "More..." button that opens a color
 * chooser dialog seeded with the initial color. A palette click goes through a wrapper listener
 * that hides the popup and then passes the palette and the clicked index to the caller's listener.
 * The "More..." button hides the popup itself and reports only a color the dialog actually
 * returned. The popup is centered horizontally on the requested show point, and each layout pass
 * resizes it and its containers to the preferred size.
 */
package com.fenvetro.tos.gui.widgets.colorpicker;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class DefaultColorPickerPopupMenu extends JPopupMenu {

    public DefaultColorPickerPopupMenu(final Color[] colorPalette,
                                       final Color initialColor, final ColorPickerListener listener) {
        this.initialColor = initialColor;
        setLayout(new BorderLayout());
        // Both overloads hide the popup before notifying the caller, so a palette pick always
        // closes the menu.
        final var paletteButtonListener = new ColorPickerListener() {
            @Override
            public void colorChanged(final Color color) {
                DefaultColorPickerPopupMenu.this.setVisible(false);
                listener.colorChanged(color);
            }

            @Override
            public void colorChanged(final Color[] palette, final int selectedItem) {
                DefaultColorPickerPopupMenu.this.setVisible(false);
                listener.colorChanged(palette, selectedItem);
            }
        };
        add(createButtonsCellPanel(colorPalette, paletteButtonListener, 0), BorderLayout.CENTER);
        add(createMoreButtonPanel(listener), BorderLayout.SOUTH);
    }

    @Override
    public void show(final Component invoker, final int x, final int y) {
        // Shifts x left by half the preferred width so the popup is centered on x; for example, a
        // width of 120 at x 300 is shown at x 240.
        super.show(invoker, x - (int) getPreferredSize().getWidth() / 2, y);
    }

    @Override
    public void setVisible(final boolean b) {
        if (!b) {
            // Hiding clears the invoker, so getInvoker() returns null from then on.
            setInvoker(null);
        }
        super.setVisible(b);
    }

    private JComponent createMoreButtonPanel(final ColorPickerListener listener) {
        final JButton button = new JButton(MORE_BUTTON_TEXT);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setVisible(false);
                final Color newColor = JColorChooser.showDialog(getInvoker(),
                        COLOR_CHOOSER_CAPTION, initialColor);
                // JColorChooser.showDialog returns null on cancel; the initial color is compared
                // by reference, and the listener is not notified when it is null.
                if ((newColor != null) && (newColor != initialColor) && (listener != null)) {
                    listener.colorChanged(newColor);
                }
            }
        });

        final JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setBorder(new EmptyBorder(0, INSET, INSET, INSET));
        buttonPanel.add(button, BorderLayout.CENTER);

        return buttonPanel;
    }

    private static JPanel createButtonsCellPanel(final Color[] colorPalette, final ColorPickerListener listener,
        final int panelVertiInset) {
        // The grid is made roughly square: 16 colors give rows 4, cols 4, and 10 colors give rows
        // 4, cols 2. The palette must not be empty, because with zero colors rows is 0 and the
        // division throws ArithmeticException.
        final int rows = (int) Math.ceil(Math.sqrt(colorPalette.length));
        final int cols = colorPalette.length / rows;

        final JPanel panel = new JPanel(new GridLayout(rows, cols));
        final int cbInset = INSET;
        // Each button is a square whose side is the font's line height.
        final int buttonSize = panel.getFontMetrics(panel.getFont()).getHeight();
        panel.setBorder(new EmptyBorder(cbInset - panelVertiInset, cbInset, cbInset, cbInset));

        for (int i = 0; i < colorPalette.length; ++i) {
            // The loop index is copied into a final local so that each button's listener reports
            // its own position.
            final int index = i;
            final JButton colorButton = new JButton();
            colorButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            colorButton.setBackground(colorPalette[i]);
            colorButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    listener.colorChanged(colorPalette, index);
                }
            });

            panel.add(colorButton);
        }
        return panel;
    }

    @Override
    public void doLayout() {
        final Dimension newSize = getPreferredSize();
        // While the popup is showing, the popup, its parent, and any separate popup window are
        // forced to the preferred size so they follow content changes. The window is resized only
        // when it differs from the invoker's window.
        if (isVisible()) {
            setSize(newSize);
            if (getParent() != null) {
                getParent().setSize(newSize);
            }

            final var invoker = getInvoker();
            final Window invokerWindow = (invoker != null) ? SwingUtilities.getWindowAncestor(getInvoker()) : null;
            final Window popupWindow = SwingUtilities.getWindowAncestor(this);
            if ((invokerWindow != popupWindow) && (popupWindow != null)) {
                popupWindow.setSize(newSize);
            }
        }
        super.doLayout();

        if (getParent() != null) {
            // The parent is resized again after the current event finishes; it is fetched again at
            // that point because it may have changed or been removed.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    final Container parent = getParent();
                    if (parent != null) {
                        parent.setSize(newSize);
                    }
                }
            });
        }
    }

    private static final String MORE_BUTTON_TEXT = LocalizerHook.getString_u(
            "toscommonclient.gui.widgets.colorpicker.DefaultColorPickerPopupMenu.More", "More...");
    private static final String COLOR_CHOOSER_CAPTION = LocalizerHook.getString_u(
            "toscommonclient.gui.widgets.colorpicker.DefaultColorPickerPopupMenu.SelectColor", "Select Color");
    private static final int INSET = 8;
    private static final int COLOR_BUTTON_INSET = 8;
    private final Color initialColor;

}
