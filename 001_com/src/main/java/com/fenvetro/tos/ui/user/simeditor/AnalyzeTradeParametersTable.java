/*
 * Table with one row per expiration series, showing volatility adjustment and price for each row
 * with lock checkboxes, in seven columns laid out by the table model: month, vol name, vol value,
 * vol lock, price name, price value, price lock. Value columns edit through spinners and lock
 * columns through icon checkboxes, and editing is reported to the model before the editor opens.
 * Column setup is rebuilt on each look-and-feel change, which also recomputes column widths from
 * font size and icon size. Both colour schemes make row hover transparent.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.columns.SwitchableCheckBoxRenderer;
import com.fenvetro.tos.ui.user.columns.SwitchableUpDownRenderer;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.spinner.SpinnerCellEditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class AnalyzeTradeParametersTable extends TosNodeTable<ExpirationSeriesKey> implements LAFAware {

  /**
   * A lock cell shows LOCKED_ICON when its checkbox is selected and UNLOCKED_ICON otherwise.
   */
  public static final Icon LOCKED_ICON = TosIconFactory.getLockIcon();
  public static final Icon UNLOCKED_ICON = TosIconFactory.getUnlockIcon();

  public AnalyzeTradeParametersTable(ContextDescriptor descriptor, AnalyzeTradeParametersTableModel model) {
    super(descriptor, null, model);
    // With selection off and hover transparent, rows carry no highlight, so only the cell editors
    // show interaction.
    setRowSelectionAllowed(false);
    setShowGrid(false);
    initColumns();
    // Both the dark and bright schemes keep their usual selection and focus colours and only
    // override hover to transparent.
    setColorSchemeGetter(new ResourceGetter<TableColorScheme>() {
      @Override
      public TableColorScheme getDarkResource(SeahorseLookAndFeel lookAndFeel) {
        final ColorScheme colorScheme = lookAndFeel.getColorScheme();
        return new DarkTableColorScheme(lookAndFeel.getColorPalette(),
            colorScheme.getTableSelectionColorScheme(), colorScheme.getFocusColorScheme()) {

          @Override
          public Color getHoverColor() {
            return colorPalette.getTransparent();
          }
        };
      }

      @Override
      public TableColorScheme getBrightResource(SeahorseLookAndFeel lookAndFeel) {
        final ColorScheme colorScheme = lookAndFeel.getColorScheme();
        return new BrightTableColorScheme(lookAndFeel.getColorPalette(),
            colorScheme.getTableSelectionColorScheme(), colorScheme.getFocusColorScheme()) {

          @Override
          public Color getHoverColor() {
            return colorPalette.getTransparent();
          }
        };
      }
    });
  }

  /**
   * Called again from lookAndFeelUpdated, so renderers and editors are rebuilt with the current
   * look and feel. The column indices must match the column list order set in
   * AnalyzeTradeParametersTableModel.
   */
  private void initColumns() {
    // Vol adjustment editor steps by 0.001 within -999.99 to 999.99 and formats values as a
    // percent adjustment.
    UpDownTableCellSpinner<Number, SpinnerModeInterface, FormattedPriceUpDownModel> volEditor = 
        UIName.set(new UpDownTableCellSpinner<Number, SpinnerModeInterface, FormattedPriceUpDownModel>(
        new FormattedPriceUpDownModel(0.001, -999.99, 999.99, Double.NaN,
                                      DoubleFormat.PERCENT_ADJUSTMENT)), "AnalyzeTradeParametersTable.1");
    getColumnModel().getColumn(2).setCellRenderer(SwitchableUpDownRenderer.DEFAULT_RENDERER);
    getColumnModel().getColumn(2).setCellEditor(volEditor);

    // The price editor is a spinner built from a price model given only NaN, so it has none of the
    // explicit step or bounds used for the vol editor.
    TableCellEditor priceEditor = new SpinnerCellEditor<>(UIName.set(
        new UpDownSpinner<Number, SpinnerModeInterface, FormattedPriceUpDownModel>(new FormattedPriceUpDownModel(Double.NaN)),
            "AnalyzeTradeParametersTable.2"));
    getColumnModel().getColumn(5).setCellRenderer(SwitchableUpDownRenderer.DEFAULT_RENDERER);
    getColumnModel().getColumn(5).setCellEditor(priceEditor);

    configureLockColumn(getColumnModel().getColumn(3));
    configureLockColumn(getColumnModel().getColumn(6));
  }

  @Override
  public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
    // Clearing the border on every cell keeps the grid-free look even for cells the renderer would
    // otherwise outline.
    final JComponent comp = (JComponent) super.prepareRenderer(renderer, row, column);
    comp.setBorder(null);
    // The month column and the two name columns are cast to JLabel, so their renderers must return
    // labels.
    if (column == 0) {
      ((JLabel)comp).setHorizontalAlignment(SwingConstants.LEFT);
    }
    if (column == 1 || column == 4) {
      ((JLabel)comp).setHorizontalAlignment(SwingConstants.RIGHT);
    }
    return comp;
  }

  @Override
  public Component prepareEditor(TableCellEditor editor, int row, int column) {
    ((AnalyzeTradeParametersTableModel)getModel()).processStartEdit(row, column);
    return super.prepareEditor(editor, row, column);
  }

  /**
   * Renderer and editor each get their own checkbox, so painting other cells cannot disturb the
   * one being edited. DefaultCellEditor passes the checkbox state to the model as a Boolean.
   */
  private static void configureLockColumn(TableColumn column) {
    final JCheckBox priceModeRendererComp = UIName.set(new JCheckBox(), "AnalyzeTradeParametersTable.4");
    priceModeRendererComp.setIcon(UNLOCKED_ICON);
    priceModeRendererComp.setSelectedIcon(LOCKED_ICON);

    TableCellRenderer cellRenderer = UIName.set(new SwitchableCheckBoxRenderer(priceModeRendererComp),
        "AnalyzeTradeParametersTable.3");

    JCheckBox priceMode = UIName.set(new JCheckBox(), "AnalyzeTradeParametersTable.5");
    priceMode.setHorizontalAlignment(SwingConstants.CENTER);
    priceMode.setIcon(UNLOCKED_ICON);
    priceMode.setSelectedIcon(LOCKED_ICON);
    TableCellEditor cellEditor = new DefaultCellEditor(priceMode);
    column.setCellRenderer(cellRenderer);
    column.setCellEditor(cellEditor);
  }

  @Override
  public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
    setBackground(laf.getColorScheme().getDropDownPanelColorScheme().getHeaderBackgroundColor());
    // Re-running initColumns replaces renderers and editors so they pick up the new look and feel.
    initColumns();

    // Widths are counts of characters turned into pixels for the current font. Name columns use
    // the length of their header text, value columns 10 characters, and month 17.
    int volumeValueWidth = LAFUtil.convertFontSizeToPixels(laf, 10);
    int volumeNameWidth = LAFUtil.convertFontSizeToPixels(laf, getColumnName(1).length());
    int priceValueWidth = LAFUtil.convertFontSizeToPixels(laf, 10);
    int priceNameWidth = LAFUtil.convertFontSizeToPixels(laf, getColumnName(4).length());
    int monthWidth = LAFUtil.convertFontSizeToPixels(laf, 17);

    getColumnModel().getColumn(0).setPreferredWidth(monthWidth);

    getColumnModel().getColumn(1).setPreferredWidth(volumeNameWidth);
    // The vol name column gets both a preferred width and a fixed width of the same value.
    ColumnHelper.fixColumnWidth(getColumnModel().getColumn(1), volumeNameWidth);
    ColumnHelper.setAllWidth(getColumnModel().getColumn(2), volumeValueWidth);

    ColumnHelper.setAllWidth(getColumnModel().getColumn(4), priceNameWidth);
    ColumnHelper.setAllWidth(getColumnModel().getColumn(5), priceValueWidth);

    // Lock columns fit the wider of the two icons plus 1 pixel, then 5 more pixels of padding:
    // with 16- and 14-pixel icons this gives 17, fixed at 22.
    int cellWidth = 1 + Math.max(LOCKED_ICON.getIconWidth(), UNLOCKED_ICON.getIconWidth());
    ColumnHelper.fixColumnWidth(getColumnModel().getColumn(6), cellWidth + 5);
    ColumnHelper.fixColumnWidth(getColumnModel().getColumn(3), cellWidth + 5);
  }
}
