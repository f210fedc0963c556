/*
 * Draws the symbol column of the snap quote table as a symbol label followed by a description
 * label. The cell value is a pair whose first element is the symbol and whose second is the
 * description. One panel with its two labels is reused for every cell, so each call overwrites
 * both texts and both color schemes before returning the panel.
 */
package com.fenvetro.tos.ui.user.oeditor.snapquote;

import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SnapQuoteSymbolColumnRenderer implements TableCellRenderer {

    private static final float H_GAP = 0.5f;
    private static final float L_INSET = 1f;

    private static final ResourceGetter<ComponentColorScheme> SYMBOL_COLOR =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_113, ColorKey.B_202);
    private static final ResourceGetter<ComponentColorScheme> DESCRIPTION_COLOR =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);
    private static final ResourceGetter<ComponentColorScheme> SELECTED_COLOR =
            SeahorseTableDefaults.TABLE_SELECTED_CELL_RENDERER_COLOR_SCHEME_GETTER;

    private final JPanel panel = new JPanel(new SeahorseBorderLayout(H_GAP, 0));
    private final CustomLabel symbolLabel;
    private final CustomLabel descriptionLabel;

    public SnapQuoteSymbolColumnRenderer() {
        panel.setBorder(new SeahorseEmptyBorder(0, L_INSET, 0, 0));
        symbolLabel = new CustomLabel();
        panel.add(symbolLabel, BorderLayout.WEST);
        descriptionLabel = new CustomLabel();
        panel.add(descriptionLabel, BorderLayout.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        @SuppressWarnings("unchecked")
        Pair<String, String> pair = (Pair<String, String>)value;
        symbolLabel.setText(pair.getFirst());
        // When the row is selected, both labels switch to the table's selected-cell scheme instead
        // of their separate symbol and description colors. Because the panel is shared, the
        // unselected branch must restore those colors on the next cell.
        symbolLabel.setColorSchemeGetter(isSelected ? SELECTED_COLOR : SYMBOL_COLOR);
        descriptionLabel.setText(pair.getSecond());
        descriptionLabel.setColorSchemeGetter(isSelected ? SELECTED_COLOR : DESCRIPTION_COLOR);
        return panel;
    }
}
