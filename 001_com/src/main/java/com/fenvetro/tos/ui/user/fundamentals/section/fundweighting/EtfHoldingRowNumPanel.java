/*
 * Shows a 1-based row number in one of two labels: numbers of up to two digits go into a label
 * given a fixed layout width, longer ones into a label with no width set. Each setRowNum call
 * shows one label and hides the other. setSelected changes the colour scheme on both labels
 * together, so a renderer can call the two methods in either order for every cell.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EtfHoldingRowNumPanel extends JPanel {
    private static final float MIN_ROW_NUM_WIDTH = 1.3f;
    private static final float ROW_NUM_LEFT_INSET = 1f;
    private static final float ROW_NUM_RIGHT_INSET = 0.5f;
    /**
     * Total horizontal space the panel takes with its border: 1.3 + 1 + 0.5 = 2.8, in the same
     * scaled units as the insets.
     */
    static final float ROW_NUM_WIDTH_WITH_INSETS = MIN_ROW_NUM_WIDTH + ROW_NUM_LEFT_INSET + ROW_NUM_RIGHT_INSET;
    private static final SimpleForegroundLabelResourceGetter ROW_NUM_LABEL_COLOR_SCHEME =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);
    /**
     * Gives the short-number label MIN_ROW_NUM_WIDTH as its layout width and passes null for the
     * second argument.
     */
    private static final ResourceGetter<LayoutSizeScheme> FIXED_SIZE_SCHEME_GETTER =
        new SimpleLayoutSizeSchemeGetter(MIN_ROW_NUM_WIDTH, null);
    /**
     * Texts of up to this many characters use the fixed-width label, e.g. "99" (2 characters) does
     * and "100" (3 characters) does not.
     */
    private static final int MAX_DIGITS_FOR_FIXED_LABEL = 2;

    private final CustomLabel fixedWidthRowNumLabel; // for one-two digital numbers
    private final CustomLabel unlimitedWidthRowNumLabel; // for numbers with >= 3 digits

    public EtfHoldingRowNumPanel() {
        super(new OneLineFlowLayout());
        setBorder(new SeahorseEmptyBorder(0f, ROW_NUM_LEFT_INSET, 0f, ROW_NUM_RIGHT_INSET));

        fixedWidthRowNumLabel = new CustomLabel();
        fixedWidthRowNumLabel.setColorSchemeGetter(ROW_NUM_LABEL_COLOR_SCHEME);
        fixedWidthRowNumLabel.setLayoutSizeSchemeGetter(FIXED_SIZE_SCHEME_GETTER);
        add(fixedWidthRowNumLabel);

        unlimitedWidthRowNumLabel = new CustomLabel();
        unlimitedWidthRowNumLabel.setColorSchemeGetter(ROW_NUM_LABEL_COLOR_SCHEME);
        add(unlimitedWidthRowNumLabel);
    }

    public void setRowNum(int rowNum) {
        // Index 98 gives "99" and index 99 gives "100", so the label switch happens at the
        // hundredth row.
        String rowNumText = String.valueOf(rowNum + 1); // human numbering from 1
        JLabel rowNumLabel = getRowNumLabel(rowNumText);
        rowNumLabel.setText(rowNumText);
    }

    private JLabel getRowNumLabel(String rowNumText) {
        // Visibility is set on both labels on every call, so a label left showing by an earlier
        // row of different length is hidden. The hidden label keeps its old text, but it is not
        // shown.
        boolean isFixedWidth = rowNumText.length() <= MAX_DIGITS_FOR_FIXED_LABEL;
        fixedWidthRowNumLabel.setVisible(isFixedWidth);
        unlimitedWidthRowNumLabel.setVisible(!isFixedWidth);
        return isFixedWidth ? fixedWidthRowNumLabel : unlimitedWidthRowNumLabel;
    }

    public void setSelected(boolean selected) {
        ResourceGetter<ComponentColorScheme> colorScheme = getLabelColorScheme(selected);
        // Both labels are updated, not just the visible one, so whichever label setRowNum shows
        // next already has the matching colours.
        fixedWidthRowNumLabel.setColorSchemeGetter(colorScheme);
        unlimitedWidthRowNumLabel.setColorSchemeGetter(colorScheme);
    }

    private ResourceGetter<ComponentColorScheme> getLabelColorScheme(boolean selected) {
        // Unselected rows go back to the panel's own foreground scheme.
        if (selected) {
            return SeahorseTableDefaults.TABLE_SELECTED_CELL_RENDERER_COLOR_SCHEME_GETTER;
        }
        return ROW_NUM_LABEL_COLOR_SCHEME;
    }
}
