/*
 * Draws the first column of the holdings table from one panel reused for every cell. The panel
 * holds a fixed-width block with the row number and symbol, followed by the holding's description.
 * Each getTableCellRendererComponent call overwrites the row number, selection colours, texts and
 * stored description, so nothing from the previous cell carries over. The stored description feeds
 * RendererPanel's tooltip, which appears only when the panel is narrower than its content wants.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Contains row numbers to the left of description
 */
public class EtfHoldingSymbolTableRenderer implements TableCellRenderer {
    /**
     * Package-visible because EtfHoldingsTable converts this value to pixels to shift the tooltip
     * past this block.
     */
    static final float ROW_NUM_AND_SYMBOL_WIDTH = 10f;
    private static final float ROW_NUM_AND_SYMBOL_RIGHT_INSET = 1f;
    private static final float DESCRIPTION_RIGHT_INSET = 0.5f;
    private static final ResourceGetter<LayoutSizeScheme> ROW_NUM_AND_SYMBOL_SIZE_GETTER =
        new SimpleLayoutSizeSchemeGetter(ROW_NUM_AND_SYMBOL_WIDTH, null);

    /**
     * This one component is returned for every cell. Reuse works only because every label and the
     * description are set again on each call.
     */
    private final RendererPanel panel = new RendererPanel(new OneLineFlowLayout(true));
    private final EtfHoldingRowNumPanel rowNumPanel;
    private final CustomLabel symbolLabel;
    private final CustomLabel descriptionLabel;

    public EtfHoldingSymbolTableRenderer() {
        // Fixed-width block: the row number sits on the left edge, the symbol fills the rest, and
        // there is 1 unit of right padding before the description.
        CustomPanel rowNumAndSymbolPanel = new CustomPanel(new BorderLayout());
        rowNumAndSymbolPanel.setLayoutSizeSchemeGetter(ROW_NUM_AND_SYMBOL_SIZE_GETTER);
        rowNumAndSymbolPanel.setBorder(new SeahorseEmptyBorder(0f, 0f, 0f, ROW_NUM_AND_SYMBOL_RIGHT_INSET));

        rowNumPanel = new EtfHoldingRowNumPanel();
        rowNumAndSymbolPanel.add(rowNumPanel, BorderLayout.WEST);

        symbolLabel = new CustomLabel();
        rowNumAndSymbolPanel.add(symbolLabel, BorderLayout.CENTER);
        panel.add(rowNumAndSymbolPanel);


        JPanel descriptionPanel = new JPanel(new BorderLayout());
        descriptionPanel.setBorder(new SeahorseEmptyBorder(0f, 0f, 0f, DESCRIPTION_RIGHT_INSET));

        descriptionLabel = new CustomLabel();
        descriptionPanel.add(descriptionLabel, BorderLayout.CENTER);
        panel.add(descriptionPanel);
    }

    @Override
    public Component getTableCellRendererComponent(
        JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        rowNumPanel.setRowNum(row);
        rowNumPanel.setSelected(isSelected);

        // The cell value must be an EtfHolding. Another type throws ClassCastException, and null
        // throws NullPointerException at getSymbol.
        EtfHolding etfHolding = (EtfHolding) value;

        // Unselected cells get null here, while the row-number panel always sets its own scheme.
        ResourceGetter<ComponentColorScheme> labelColorScheme = getLabelColorScheme(isSelected);

        symbolLabel.setText(etfHolding.getSymbol());
        symbolLabel.setColorSchemeGetter(labelColorScheme);

        descriptionLabel.setText(etfHolding.getDescription());
        descriptionLabel.setColorSchemeGetter(labelColorScheme);

        // Refreshed on every render so the tooltip matches the cell drawn last.
        panel.setDescription(etfHolding.getDescription());
        return panel;
    }

    private ResourceGetter<ComponentColorScheme> getLabelColorScheme(boolean selected) {
        if (selected) {
            return SeahorseTableDefaults.TABLE_SELECTED_CELL_RENDERER_COLOR_SCHEME_GETTER;
        }
        return null;
    }

    /**
     * Panel from which we get rowNum, symbol and description.
     * Shows tooltip for description if it doesn't fit row.
     */
    private static class RendererPanel extends JPanel {
        private String description;

        RendererPanel(LayoutManager layout) {
            super(layout);
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            // A tooltip appears only when the current width is below the preferred width, meaning
            // the content is cut off. For example, width 300 with preferred width 420 shows the
            // description, and width 500 shows none.
            if (getWidth() < getPreferredSize().width) {
                return description;
            }
            return null;
        }
    }
}
