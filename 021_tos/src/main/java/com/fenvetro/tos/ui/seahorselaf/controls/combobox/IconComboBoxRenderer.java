/*
 * Renders IconComboBoxItem entries as labels with an icon and text. One label is reused for the
 * combo's own selected-value display and another for all list rows. Padding and the combo's
 * preferred height are set only in lookAndFeelUpdated and stay zero until that first call. With
 * scaling on, the selected-value icon is shrunk by ScaledIcon to fit the combo height; list rows
 * show icons unscaled.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.combobox;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;

/**
 * Cell renderer for {@link IconComboBox}
 *
 */
public class IconComboBoxRenderer<E extends IconComboBoxItem> implements LAFAware, ListCellRenderer<E> {

    private static final float PADDING_X_FS = 0.25f;
    private static final float PADDING_Y_FS = 0.5f;

    private final JComboBox<E> parent;
    private final boolean withIconScaling;

    private int paddingX;
    private int paddingY;
    private int parentHeight;
    private CustomLabel mainLabel;
    private JLabel listLabel;
    private SeahorseLookAndFeel laf;

    public IconComboBoxRenderer(@NotNull JComboBox<E> parent, boolean withIconScaling) {
        this.parent = parent;
        this.withIconScaling = withIconScaling;
        laf = LAFUtil.getCurrent(parent);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        // Swing passes index -1 when painting the combo's selected value, which goes to the main
        // label. List rows go to the list label.
        JLabel label = index < 0 ? getMainLabel(value) : getListLabel(value);
        if (list == null) {
            return label;
        }
        // Passing -1 clears any fixed cell height, so the list sizes each row from the label's
        // preferred size.
        list.setFixedCellHeight(-1);

        label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

        return label;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        paddingX = fontSizeResolver.convertFontSizeToPixels(PADDING_X_FS);
        paddingY = fontSizeResolver.convertFontSizeToPixels(PADDING_Y_FS);
        parentHeight = parent.getPreferredSize().height;
        // Borders are created only when a label is built. Clearing the cache on a new look and
        // feel makes the next render rebuild both labels with the new padding, while an unchanged
        // look and feel keeps the existing borders.
        if (!laf.equals(this.laf)) {
            this.laf = laf;
            mainLabel = null;
            listLabel = null;
        }
    }

    @NotNull
    private JLabel getMainLabel(IconComboBoxItem item) {
        // An empty selection is shown with no text and no icon.
        String text = item == null ? "" : item.getText();
        Icon itemIcon = item == null ? null : item.getIcon();
        // The first call builds the label with a border and size scheme; later calls only swap its
        // text and icon. A null icon, or scaling turned off, shows the item's icon as is.
        if (mainLabel == null) {
            Icon icon;
            if (withIconScaling && itemIcon != null) {
                icon = ScaledIcon.create(itemIcon, parentHeight, paddingX, paddingY);
            } else {
                icon = itemIcon;
            }
            mainLabel = new CustomLabel(text, icon);
            mainLabel.setBorder(createBorder());
            mainLabel.setSizeSchemeGetter(
                SeahorseLabelDefaults.COMBOBOX_SELECTED_LIST_CELL_RENDERER_SIZE_SCHEME_GETTER);
        } else {
            mainLabel.setText(text);
            if (withIconScaling && itemIcon != null) {
                mainLabel.setIcon(ScaledIcon.create(itemIcon, parentHeight, paddingX, paddingY));
            } else {
                mainLabel.setIcon(itemIcon);
            }
        }
        return mainLabel;
    }

    @NotNull
    private JLabel getListLabel(@NotNull IconComboBoxItem item) {
        // One JLabel is reused for every row, so the returned component is valid only until the
        // next call.
        if (listLabel == null) {
            listLabel = new JLabel(item.getText(), item.getIcon(), SwingConstants.LEADING);
            listLabel.setBorder(createBorder());
        } else {
            listLabel.setText(item.getText());
            listLabel.setIcon(item.getIcon());
        }
        return listLabel;
    }

    @NotNull
    private Border createBorder() {
        return new EmptyBorder(paddingY, paddingX, paddingY, paddingX);
    }

    /**
     * Draws another icon scaled by a fixed factor. It reports the wrapped icon's width and height
     * multiplied by the factor and truncated to int.
     */
    private static final class ScaledIcon implements Icon {

        private final Icon icon;
        private final int width;
        private final int height;
        private final int paddingX;
        private final int paddingY;
        private final float factor;

        ScaledIcon(@NotNull Icon icon, int width, int height, int paddingX, int paddingY, float factor) {
            this.icon = icon;
            this.width = (int) (width * factor);
            this.height = (int) (height * factor);
            this.paddingX = paddingX;
            this.paddingY = paddingY;
            this.factor = factor;
        }

        @NotNull
        static Icon create(@NotNull Icon icon, int height, int paddingX, int paddingY) {
            // Example: height 30 and paddingY 6 give maxHeight 18. A 32 by 40 icon is taller than
            // 30, so the factor is 0.45 and the result reports 14 by 18. Icons no taller than
            // height, or a maxHeight of zero or less, come back unchanged.
            int maxHeight = height - 2 * paddingY;
            if (maxHeight <= 0) {
                return icon;
            }
            int iconHeight = icon.getIconHeight();
            if (iconHeight <= height) {
                return icon;
            }
            float factor = (float) maxHeight / iconHeight;
            return new ScaledIcon(icon, icon.getIconWidth(), iconHeight, paddingX, paddingY, factor);
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Scaling is applied to a copy of the Graphics that is disposed afterwards, so the
            // caller's transform is left untouched.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.scale(factor, factor);
            icon.paintIcon(c, g2, x + paddingX, y + paddingY);
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return width;
        }

        @Override
        public int getIconHeight() {
            return height;
        }
    }

}
