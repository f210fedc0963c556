/*
 * Summarizes the quotes of an IWModel into a fixed three-row table of advancing, declining and
 * optionable issues, with columns for issue count, volume, capital and a market-cap-weighted
 * put/call ratio. The panel registers itself as the model's listener. Both symbol-list changes and
 * quote changes rerun updateTableData, which recomputes every total from scratch, writes formatted
 * strings into the shared values array and fires a data change. MyTableModel only reads that
 * array. Body and header colors come from an IndexWatchColorScheme, resolved for the current look
 * and feel by the nested scheme classes.
 */
package com.fenvetro.tos.ui.user.watch;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableHeaderRenderer;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTransparentTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTransparentTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class IWTablePanel extends CustomPanel implements IWModelListener {
    private static final String ISSUES = LocalizerHook.getString_u("userbase.watch.IWTablePanel.Issues", "Issues");
    private static final String VOLUME =
        LocalizerHook.getString_u("userbase.watch.IWTablePanel.Volume", "Volume");
    private static final String CAPITAL =
        LocalizerHook.getString_u("userbase.watch.IWTablePanel.Capital", "Capital");
    private static final String PUT_CALL_RATIO =
        LocalizerHook.getString_u("userbase.watch.IWTablePanel.PutCallRatio", "Put/Call Ratio");
    private static final String ADVANCING =
        LocalizerHook.getString_u("userbase.watch.IWTablePanel.Advancing", "Advancing");
    private static final String DECLINING =
        LocalizerHook.getString_u("userbase.watch.IWTablePanel.Declining", "Declining");
    private static final String OPTIONABLE =
        LocalizerHook.getString_u("userbase.watch.IWTablePanel.Optionable", "Optionable");

    /**
     * The empty first name heads the row-label column. Each name's index is also the column index
     * used in values and in the sums of updateTableData.
     */
    private static final String[] COLUMN_NAMES = {"", ISSUES, VOLUME, CAPITAL, PUT_CALL_RATIO};
    private static final float PREFERRED_WIDTH_FS = 42;

    private final IWModel model;
    private final MyTableModel tableModel;
    /**
     * Row 0 is advancing, row 1 declining and row 2 optionable, with one column per COLUMN_NAMES
     * entry. Column 0 holds labels set once in the constructor; columns 1 and up are rewritten as
     * strings on every update.
     */
    private final String[][] values = new String[3][COLUMN_NAMES.length];

    public IWTablePanel(IWModel model,
        final ResourceGetter<IndexWatchColorScheme> indexWatchColorSchemeGetter)
    {
        super(new BorderLayout());
        this.model = model;
        tableModel = new MyTableModel();
        values[0][0] = ADVANCING;
        values[1][0] = DECLINING;
        values[2][0] = OPTIONABLE;

        CustomTableImpl table = UIName.set(new CustomTableImpl(tableModel), "IWTablePanel.1");
        table.setRowSelectionAllowed(false);
        table.setShowVerticalLines(false);
        // Each call resolves the index watch scheme for the look and feel it is given, then wraps
        // it in the matching dark or bright table scheme.
        table.setColorSchemeGetter(new ResourceGetter<TableColorScheme>() {
            public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new MyDarkTableColorScheme(laf, LAFUtil.resolve(laf, indexWatchColorSchemeGetter));
            }

            public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new MyBrightTableColorScheme(laf, LAFUtil.resolve(laf, indexWatchColorSchemeGetter));
            }
        });

        model.addIWModelListener(this);

        // The header is added by hand because the table is not inside a JScrollPane, which is
        // where a JTable normally places its header.
        add(table.getTableHeader(), BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);

        SeahorseDefaultTableHeaderRenderer headerRenderer =
            UIName.set(new SeahorseDefaultTableHeaderRenderer(),
                "IWTablePanel.2");
        headerRenderer.setColorSchemeGetter(new SingleResourceGetter<ComponentColorScheme>(
            laf -> new MyHeaderRendererColorScheme(LAFUtil.resolve(laf, indexWatchColorSchemeGetter))));
        headerRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        table.getTableHeader().setDefaultRenderer(headerRenderer);

        SeahorseDefaultTableCellRenderer cellRenderer =
            UIName.set(new SeahorseDefaultTableCellRenderer(), "IWTablePanel.3");
        cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        // Only the numeric columns, from 1 up, get the right-aligned renderer; column 0 keeps the
        // table's default renderer for the labels.
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 1; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setCellRenderer(cellRenderer);
        }

        setLayoutSizeSchemeGetter(new SingleResourceGetter(
            laf -> new LayoutSizeSchemeImpl(
                new FontSizeDimension(PREFERRED_WIDTH_FS, null),
                new FontSizeDimension(0F, null))));

        // Fills the initial values once every part exists; fireTableDataChanged needs tableModel,
        // which is assigned above.
        updateTableData();
    }

    @Override
    public void symbolListChanged() {
        updateTableData();
    }

    @Override
    public void quotesUpdated() {
        updateTableData();
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    private void updateTableData() {
        // Sums start at zero on each call, so totals never carry over between updates. v mirrors
        // values by row and column, and mcSum holds each row's market-cap denominator for the
        // put/call ratio.
        double[][] v = new double[values.length][COLUMN_NAMES.length];
        double[] mcSum = new double[values.length];

        for (int i = 0; i < model.getSymbolCount(); i++) {
            FullQuote fullQuote = model.getFullQuote(i);
            double netChange = fullQuote.getNetChange();
            double volume = fullQuote.getVolume();
            // Quotes with an unknown or zero net change, or an unknown volume, are skipped
            // entirely, so they count in no row, not even the optionable row.
            if (Double.isNaN(netChange) || netChange == 0 || Double.isNaN(volume)) {
                continue;
            }

            // Zero change was excluded above, so k is 0 for a rise and 1 for a fall.
            int k = netChange > 0 ? 0 : 1;
            // Example: for two rising quotes, one with net change 1 and volume 100 and one with
            // 0.5 and volume 200, row 0 gets 2 issues, volume 300 and capital |1*100| + |0.5*200|
            // = 200.
            v[k][1] += 1;
            v[k][2] += volume;
            v[k][3] += Math.abs(netChange * volume);

            // A quote counts as optionable when it has a volatility container; such a quote adds
            // to row 2 as well as to its rise or fall row.
            if (fullQuote.getVolatilityContainer() != null) {
                double pcrWeightened = fullQuote.getMarketCap() * fullQuote.getPutCallRatio();
                // A NaN or infinite product is left out of both the ratio sum and the market-cap
                // sum, so numerator and denominator cover the same quotes. The quote still counts
                // in row 2's issues, volume and capital below.
                if (!Double.isNaN(pcrWeightened) && !Double.isInfinite(pcrWeightened)) {
                    v[k][4] += pcrWeightened;
                    v[2][4] += pcrWeightened;
                    mcSum[k] += fullQuote.getMarketCap();
                    mcSum[2] += fullQuote.getMarketCap();
                }
                v[2][1] += 1;
                v[2][2] += volume;
                v[2][3] += Math.abs(netChange * volume);
            }
        }

        for (int k = 0; k < values.length; k++) {
            values[k][1] = CommonFormatters.formatVolume(v[k][1]);
            values[k][2] = CommonFormatters.formatVolume(v[k][2]);
            values[k][3] = InstrumentFormatters.formatMoney(v[k][3]);
            // The ratio is a market-cap-weighted mean: caps 10 and 30 with ratios 0.8 and 1.2 give
            // (8 + 36) / 40 = 1.1. When no quote contributed, the division is 0/0 and NaN is
            // passed to the formatter.
            values[k][4] = DoubleFormat.DOUBLE4.format(v[k][4] / mcSum[k]);
        }

        // The table is notified only after every cell has been rewritten, so all rows update at
        // once.
        tableModel.fireTableDataChanged();
    }

    /**
     * A fixed-size view over the values array, with three rows and one column per name; it stores
     * no data of its own.
     */
    private class MyTableModel extends AbstractTableModel {
        public int getRowCount() {
            return 3;
        }

        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        public Object getValueAt(int row, int column) {
            return values[row][column];
        }
    }

    /**
     * Keeps the dark transparent table's selection and focus colors from the look and feel, but
     * takes grid and text colors from the index watch scheme.
     */
    private static class MyDarkTableColorScheme extends DarkTransparentTableColorScheme {
        private final IndexWatchColorScheme indexWatchColorScheme;

        public MyDarkTableColorScheme(SeahorseLookAndFeel laf, IndexWatchColorScheme indexWatchColorScheme) {
            super(laf.getColorPalette(), laf.getColorScheme().getTableSelectionColorScheme(),
                laf.getColorScheme().getFocusColorScheme());
            this.indexWatchColorScheme = indexWatchColorScheme;
        }

        @Override
        public Color getDefaultGridColor(TableSizeScheme sizeScheme) {
            return indexWatchColorScheme.getGridColor();
        }

        @Override
        public Color getForegroundColor() {
            return indexWatchColorScheme.getTextColor();
        }
    }

    /**
     * The bright counterpart of MyDarkTableColorScheme, with the same two overrides.
     */
    private static class MyBrightTableColorScheme extends BrightTransparentTableColorScheme {
        private final IndexWatchColorScheme indexWatchColorScheme;

        public MyBrightTableColorScheme(SeahorseLookAndFeel laf, IndexWatchColorScheme indexWatchColorScheme) {
            super(laf.getColorPalette(), laf.getColorScheme().getTableSelectionColorScheme(),
                laf.getColorScheme().getFocusColorScheme());
            this.indexWatchColorScheme = indexWatchColorScheme;
        }

        @Override
        public Color getDefaultGridColor(TableSizeScheme sizeScheme) {
            return indexWatchColorScheme.getGridColor();
        }

        @Override
        public Color getForegroundColor() {
            return indexWatchColorScheme.getTextColor();
        }
    }

    /**
     * Colors the header renderer with the index watch scheme's header background and header text
     * colors.
     */
    private static class MyHeaderRendererColorScheme implements ComponentColorScheme {
        private final IndexWatchColorScheme indexWatchColorScheme;

        public MyHeaderRendererColorScheme(IndexWatchColorScheme indexWatchColorScheme) {
            this.indexWatchColorScheme = indexWatchColorScheme;
        }

        @Override
        public Color getBackgroundColor() {
            return indexWatchColorScheme.getHeaderBackgroundColor();
        }

        @Override
        public Color getForegroundColor() {
            return indexWatchColorScheme.getHeaderTextColor();
        }
    }

}
