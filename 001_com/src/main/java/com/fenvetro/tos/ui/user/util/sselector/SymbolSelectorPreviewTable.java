/*
 * Renders rows of the symbol preview popup. The first two columns, symbol and description, are
 * left-aligned with left padding and match highlighting. Other columns are right-aligned with
 * right padding and shown as plain text.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import com.fenvetro.tos.ui.user.util.predict.PredictiveTextField;
import com.fenvetro.tos.ui.user.util.predict.PreviewTable;
import com.fenvetro.tos.ui.user.util.predict.PreviewTableModel;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class SymbolSelectorPreviewTable extends PreviewTable {

    SymbolSelectorPreviewTable(PreviewTableModel model, PredictiveTextField textField) {
      super(model, textField);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
      // The base renderer must produce a JLabel, and cell values must be Strings, or the casts
      // throw.
      JLabel label = (JLabel)super.prepareRenderer(renderer, row, column);
      String colValue = (String)getValueAt(row, column);
      // highlights only two first column with symbol and description
      Border border;
      String text;
      if (column < 2) {
        border = BorderFactory.createEmptyBorder(0, 7, 0, 0);
        // In the symbol column, a value that changes when the default namespace is dropped is
        // highlighted first and then passed through removeHighlightNamespace.
        text = column == 0 && !colValue.equals(FutureUtil.dropDefaultNamespace(colValue)) ?
          removeHighlightNamespace(highlight(colValue)) : highlight(colValue);
        label.setHorizontalAlignment(SwingConstants.LEFT);
      } else {
        border = BorderFactory.createEmptyBorder(0, 0, 0, 7);
        text = colValue;
        label.setHorizontalAlignment(SwingConstants.RIGHT);
      }
      label.setBorder(border);
      label.setText(text);

      return label;
    }
  }
