/*
 * Lays out the snap quote table with a small header row drawn on top of the table's first column
 * header. The header holds the "Quotes" title and, for polling models, an "as of" time and an
 * update button. doLayout places both children at the origin by hand: the table panel fills the
 * whole area, and the header panel takes exactly the width of column 0 and the height of the table
 * header. The z-order keeps the header above the table. The first column width comes from the look
 * and feel and is applied when the columns are rebuilt. The time label is refreshed whenever the
 * model fires a table change and whenever the user's time zone changes.
 */
package com.fenvetro.tos.ui.user.oeditor.snapquote;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.ButtonColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.fullquote.BaseQuoteTable;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import javax.swing.JPanel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;

public class SnapQuotePanel extends JPanel implements LAFAware {

    private static final String QUOTES = LocalizerHook.getString_u("userbase.oeditor.SnapQuotePanel.Quotes", "Quotes");
    private static final String AS_OF = LocalizerHook.getString_u("userbase.oeditor.SnapQuotePanel.AsOf", "as of %s");

    private static final ResourceGetter<ComponentColorScheme> QUOTES_LABEL_COLOR =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_113, ColorKey.B_202);

    private static final ResourceGetter<ComponentColorScheme> TIME_LABEL_COLOR =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);

    private static final ResourceGetter<TableColorScheme> TABLE_COLOR_SCHEME =
            SeahorseTableDefaults.customizeRowColor(ColorKey.D_105, ColorKey.B_236);

    private static final ResourceGetter<ButtonColorScheme> UPDATE_BUTTON_COLOR_SCHEME =
            new SingleResourceGetter<>(laf -> new ButtonColorSchemeAdapter(laf.getColorScheme()
                    .getIconButtonColorScheme()) {
                @Override
                public Color getIconColor() {
                    return LAFUtil.resolve(laf, QUOTES_LABEL_COLOR).getForegroundColor();
                }
            });

    private static final ResourceGetter<ButtonSizeScheme> UPDATE_BUTTON_SIZE_SCHEME =
            new FixedResourceGetter<>(new ButtonSizeSchemeImpl(0f, 0f, null, null));

    private static final float HEADER_H_GAP = 0.5f;
    private static final float HEADER_L_INSET = 1f;
    /**
     * Given in font-size units; lookAndFeelUpdated converts it to pixels and stores the result in
     * firstColumnWidth.
     */
    private static final float FIRST_COLUMN_WIDTH = 25.5f;

    /**
     * Short date with medium time, laid out by the default locale's pattern.
     */
    private static final DateTimeFormatter TIME_FORMATTER =
            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT, FormatStyle.MEDIUM);

    private final ContextDescriptor cd;
    private final SnapQuotePanelModel model;

    @NotNull
    private final JPanel tablePanel;
    @NotNull
    private final JPanel headerPanel;

    private CustomLabel timeLabel;
    private BaseQuoteTable table;

    /**
     * Zero until lookAndFeelUpdated runs; setupTableColumn reads it each time the columns are
     * rebuilt, so a new value takes effect only after a rebuild.
     */
    private int firstColumnWidth;

    public SnapQuotePanel(ContextDescriptor cd, SnapQuotePanelModel model) {
        this.cd = cd;
        this.model = model;
        headerPanel = createHeaderPanel();
        tablePanel = createTablePanel();
        add(headerPanel);
        add(tablePanel);
        // In Swing the child at index 0 is painted last, so the header panel is drawn over the
        // table's first header cell.
        setComponentZOrder(tablePanel, 1);
        setComponentZOrder(headerPanel, 0);
    }

    @NotNull
    private JPanel createTablePanel() {
        NodeTableModel<FullQuoteEntity> tableModel = model.getTableModel();
        tableModel.setSortingModel(null);
        if (model.isRequestQuotesAvailable()) {
            // Fires after every applied polling reply and refreshes the "as of" text.
            tableModel.addTableModelListener(e -> updateTimeLabel());
        }

        table = UIName.set(new BaseQuoteTable(cd, ActionGroup.SYMBOL, tableModel) {
            @Override
            protected void setupTableColumn(int viewColumnIndex) {
                super.setupTableColumn(viewColumnIndex);
                // Column 0 is the symbol column that the header panel sits over, so its fixed
                // width also sets the header panel's width in doLayout.
                if (viewColumnIndex == 0) {
                    TableColumn column = getColumnModel().getColumn(viewColumnIndex);
                    column.setCellRenderer(new SnapQuoteSymbolColumnRenderer());
                    ColumnHelper.fixColumnWidth(column, firstColumnWidth);
                }
            }

            // The first column header is covered by the header panel, so it shows no text.
            @Override
            public Object getHeaderValue(int column) {
                if (column == 0) {
                    return "";
                }
                return super.getHeaderValue(column);
            }

            @Override
            public ActionContext getActionContext(MouseEvent me, ActionReason actionReason) {
                return null;
            }
        }, "SnapQuotePanel.1");
        table.setColorSchemeGetter(TABLE_COLOR_SCHEME);
        table.setShowVerticalLines(false);
        table.setCellSelectionEnabled(false);

        JTableHeader tableHeader = table.getTableHeader();
        // With resizing and reordering off, column 0 stays the symbol column at its fixed width,
        // which the overlaid header relies on.
        tableHeader.setResizingAllowed(false);
        tableHeader.setReorderingAllowed(false);

        JPanel tablePanel = new JPanel(new BorderLayout());
        // The table is not inside a JScrollPane, which would add the header itself, so the header
        // is placed above the table by hand.
        tablePanel.add(tableHeader, BorderLayout.NORTH);
        tablePanel.add(table, BorderLayout.CENTER);
        return tablePanel;
    }

    @NotNull
    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, HEADER_H_GAP));
        headerPanel.setBorder(new SeahorseEmptyBorder(0, HEADER_L_INSET, 0, 0));

        CustomLabel quotesLabel = new CustomLabel(QUOTES);
        quotesLabel.setColorSchemeGetter(QUOTES_LABEL_COLOR);
        quotesLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        headerPanel.add(quotesLabel);

        // Real time quotes do not present time label and request updates button,
        // but polling quotes do.
        if (model.isRequestQuotesAvailable()) {
            timeLabel = new CustomLabel("");
            timeLabel.setColorSchemeGetter(TIME_LABEL_COLOR);
            headerPanel.add(timeLabel);
            // Re-formats the stored time in the new zone; the stored instant does not change.
            cd.addListener(TimeZoneManager.CURRENT_TIMEZONE, key -> updateTimeLabel());
            // Fills the label right away; it stays empty while the model has no time.
            updateTimeLabel();

            CustomButton updateButton = new IconButton(IconFontCharacter.RESET);
            updateButton.setColorSchemeGetter(UPDATE_BUTTON_COLOR_SCHEME);
            updateButton.setSizeSchemeGetter(UPDATE_BUTTON_SIZE_SCHEME);
            // The label changes only when the reply fires its table change, not on the click
            // itself.
            updateButton.addActionListener(e -> model.requestQuotes());

            headerPanel.add(updateButton);
        }

        return headerPanel;
    }

    /**
     * Example: a last request time of 14:30:05 UTC with a current zone of UTC-5 is shown as
     * 09:30:05 on that day inside the "as of" text, with date and time laid out by the locale. The
     * method returns with no change while disconnected, or when no time label was created because
     * the model has no manual requests.
     */
    private void updateTimeLabel() {
        if (!SystemContext.ROOT.isConnected(cd)) {
            return;
        }
        if (timeLabel == null) {
            return;
        }
        ZonedDateTime time = model.getLastRequestQuotesTime();
        if (time != null) {
            String timeString = TIME_FORMATTER.format(time.withZoneSameInstant(TimeZoneManager.getCurrentZoneId(cd)));
            timeLabel.setText(String.format(AS_OF, timeString));
        } else {
            // No quotes have been received yet
            timeLabel.setText("");
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        firstColumnWidth = laf.getFontSizeResolver().convertFontSizeToPixels(FIRST_COLUMN_WIDTH);
        // Rebuilding re-runs setupTableColumn so column 0 takes the new width; revalidate then
        // re-runs doLayout so the header panel follows it.
        table.rebuildColumns(true);
        revalidate();
        repaint();
    }

    @Override
    public void doLayout() {
        // Both children start at the origin, and the header panel covers only the first column's
        // header cell.
        tablePanel.setBounds(0, 0, getWidth(), getHeight());
        headerPanel.setBounds(0, 0, getFirstColumnHeaderWidth(), getFirstColumnHeaderHeight());
    }

    @Override
    public Dimension getPreferredSize() {
        // The header panel lies inside the table's area, so only the table panel sets the size.
        return tablePanel.getPreferredSize();
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        // Returning false tells Swing that children overlap, so repaints go through this panel and
        // paint both children in z-order.
        return false;
    }

    private int getFirstColumnHeaderWidth() {
        return table.getTableHeader().getColumnModel().getColumn(0).getWidth();
    }

    private int getFirstColumnHeaderHeight() {
        return table.getTableHeader().getHeight();
    }

}
