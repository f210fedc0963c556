/*
 * Renders each keyword suggestion as a left-aligned label with 7 pixels of empty padding on each
 * side. The label text is the cell value passed through the inherited highlight method.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.ui.user.util.predict.PredictiveTextField;
import com.fenvetro.tos.ui.user.util.predict.PreviewTable;
import com.fenvetro.tos.ui.user.util.predict.PreviewTableModel;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class SearchNewsByKeywordPreviewTable extends PreviewTable {

    protected SearchNewsByKeywordPreviewTable(PreviewTableModel model, PredictiveTextField textField) {
        super(model, textField);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        // The cast assumes the base renderer returns a JLabel. The label's text, border and
        // alignment are reset on every call because renderers are reused across cells.
        JLabel label = (JLabel) super.prepareRenderer(renderer, row, column);
        String original = (String) getValueAt(row, column);
        Border border = BorderFactory.createEmptyBorder(0, 7, 0, 7);
        String text = highlight(original);
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setBorder(border);
        label.setText(text);
        return label;
    }
}
