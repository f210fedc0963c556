/*
 * Builds a self-contained preview of a quote table and a chart so that a Seahorse look and feel
 * can be seen on them. The constructor creates its own ContextDescriptor, binds the keys the
 * embedded widgets read, fills a SearchSymbolPanel with two sample symbols and a ChartPreview with
 * a third, and wraps each in an expanded DropDownPanel stacked inside contentPanel. setLaf then
 * restyles that tree and the chart, and builds new table cell and header renderers for the given
 * look and feel. The static COLUMNS_LIST fixes the table's column order, both in the COLUMNS
 * string handed to the table and in the index lookups done by setLaf, so the two must stay in
 * step.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.renderers.IconWithTooltipHeaderRenderer;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableHeaderRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseLAFSupport;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.columns.PriceColumnRenderer;
import com.fenvetro.tos.ui.user.columns.StrengthColumnRenderer;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.fullquote.SymbolColumnRenderer;
import com.fenvetro.tos.ui.user.mticker.SearchSymbolPanel;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.SimpleLayeredPane;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NonNls;

/**
 * Used to preview seahorse LAF.
 */
public class LAFPreviewPanel extends CustomPanel {
    /**
     * Localized titles for the two drop-down sections, resolved once when the class loads.
     */
    private static final String PREVIEW_OF_TABLE =
        LocalizerHook.getString_u("userbase.prefs.impl.LAFPreviewPanel.PreviewOfTable",
        "Preview of table");
    private static final String PREVIEW_OF_CHART =
        LocalizerHook.getString_u("userbase.prefs.impl.LAFPreviewPanel.PreviewOfChart",
        "Preview of chart");
    /**
     * Index-aligned with the preview table's column model: entry i describes column i, and its
     * function builds that column's renderer for a given look and feel. The arrow column sits last
     * and its function returns null, which setLaf relies on by skipping the final index.
     */
    private static final List<Pair<ConfiguredEntityColumn, Function<SeahorseLookAndFeel, TableCellRenderer>>>
        COLUMNS_LIST = new ArrayList<>();

    /**
     * Serialized form of the column list, built in the static block and passed to
     * SearchSymbolPanel so the table is created with these columns in list order.
     */
    public static final String COLUMNS;

    /**
     * Resolves the outer border color from a look and feel's default table grid color for its
     * current table size scheme.
     */
    private static final ResourceGetter<Color> BORDER_COLOR_GETTER =
        new SingleResourceGetter<>(
            laf -> laf.getColorScheme().getTableColorScheme().getDefaultGridColor(laf.getControlsSizeScheme().getTableSizeScheme()));
    /**
     * Color of the chart section's bottom border, taken from the drop-down panel color scheme.
     */
    private static final ResourceGetter<Color> DD_BORDER_COLOR_GETTER =
        new SingleResourceGetter<>(
            laf -> laf.getColorScheme().getDropDownPanelColorScheme().getStaticHeaderBorderColor());
    /**
     * Supplies contentPanel's component color scheme from whichever look and feel it is asked
     * with.
     */
    private static final ResourceGetter<ComponentColorScheme> COMPONENT_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getComponentColorScheme());

    /**
     * Sample symbols shown in the preview table; the chart uses a separate symbol, SYM3.
     */
    @NonNls
    private static final String[] SYMBOLS = {"SYM1", "SYM2"};

    static {
        // add columns
        COLUMNS_LIST.add(new Pair<ConfiguredEntityColumn, Function<SeahorseLookAndFeel, TableCellRenderer>>(
            new ConfiguredEntityColumn<>(FullQuoteColumn.SYMBOL_COLUMN, 48), laf -> new LafSymbolColumnRenderer(laf)));
        COLUMNS_LIST.add(new Pair<ConfiguredEntityColumn, Function<SeahorseLookAndFeel, TableCellRenderer>>(
            new ConfiguredEntityColumn<>(FullQuoteColumn.DESCRIPTION_COLUMN, 70), laf -> new LafSeahorseDefaultTableCellRenderer(laf)));
        COLUMNS_LIST.add(new Pair<ConfiguredEntityColumn, Function<SeahorseLookAndFeel, TableCellRenderer>>(
            new ConfiguredEntityColumn<>(FullQuoteColumn.NET_CHANGE_COLUMN, 40), laf -> new LafPriceColumnRenderer(FullQuoteColumn.NET_CHANGE_COLUMN.getAlignment(), laf)));
        COLUMNS_LIST.add(new Pair<ConfiguredEntityColumn, Function<SeahorseLookAndFeel, TableCellRenderer>>(
            new ConfiguredEntityColumn<>(FullQuoteColumn.STRENGTH_METER_COLUMN, 20), laf -> new LafStrengthColumnRenderer(laf)));
        COLUMNS_LIST.add(new Pair<ConfiguredEntityColumn, Function<SeahorseLookAndFeel, TableCellRenderer>>(
            new ConfiguredEntityColumn<>(FullQuoteColumn.VOLUME_COLUMN, 49), laf -> new LafPriceColumnRenderer(FullQuoteColumn.VOLUME_COLUMN.getAlignment(), laf)));
        COLUMNS_LIST.add(new Pair<ConfiguredEntityColumn, Function<SeahorseLookAndFeel, TableCellRenderer>>(
            new ConfiguredEntityColumn<>(FullQuoteColumn.BID_COLUMN, 34), laf -> new LafPriceColumnRenderer(FullQuoteColumn.BID_COLUMN.getAlignment(), laf)));
        COLUMNS_LIST.add(new Pair<ConfiguredEntityColumn, Function<SeahorseLookAndFeel, TableCellRenderer>>(
            new ConfiguredEntityColumn<>(FullQuoteColumn.ASK_COLUMN, 34), laf -> new LafPriceColumnRenderer(FullQuoteColumn.ASK_COLUMN.getAlignment(), laf)));
        COLUMNS_LIST.add(new Pair<ConfiguredEntityColumn, Function<SeahorseLookAndFeel, TableCellRenderer>>(
            new ConfiguredEntityColumn<>(FullQuoteColumn.ARROW_COLUMN, 10), laf -> null));

        // storeColumnList receives only the ConfiguredEntityColumn half of each pair, in list
        // order; the renderer functions stay in COLUMNS_LIST for setLaf.
        COLUMNS = ConfiguredEntityColumn.storeColumnList(COLUMNS_LIST.stream().map(Pair::getFirst).collect(Collectors.toList()));
    }

    private final CustomPanel contentPanel;
    private final ChartPreview chartPanel;
    private final SearchSymbolPanel quotesPanel;

    public LAFPreviewPanel() {
        super(new BorderLayout());
        // The preview's bindings live on this new descriptor, and every widget below is built
        // against it.
        ContextDescriptor cd = new ContextDescriptor();
        // some bindings
        cd.bind(ConfigurationPoint.KEY);
        ConfigurationPoint.KEY.setValue(cd, new ConfigurableContainer(() -> ""));
        // Neither object is kept in a field; they are constructed on cd after the configuration
        // binding and before the table and chart panels are created from cd.
        new PreviewInstrumentCentral(cd);
        new PreviewFullQuoteCentral(cd);

        // Thin outline whose color is looked up through BORDER_COLOR_GETTER.
        setBorder(new SeahorseLineBorder(0.1f, BORDER_COLOR_GETTER));
        JLayeredPane layeredPane = new SimpleLayeredPane();
        contentPanel = new CustomPanel(new BorderLayout());
        contentPanel.setColorSchemeGetter(COMPONENT_COLOR_SCHEME_GETTER);

        // SymbolProperty.KEY is bound on cd before SearchSymbolPanel is constructed from the same
        // descriptor.
        cd.bind(SymbolProperty.KEY);
        quotesPanel = new SearchSymbolPanel(cd, COLUMNS, true, false);
        // initialize data in table
        quotesPanel.setQuickQuoteSymbol(SYMBOLS);

        // The table section gets the quotes panel's root container as its body and starts expanded
        // with an empty border, unlike the chart section below, which keeps a bottom divider.
        DropDownPanel quotesDropDown = new DropDownPanel(PREVIEW_OF_TABLE, getMenuPanel(), quotesPanel.getRootContainer());
        quotesDropDown.setBorder(BorderFactory.createEmptyBorder());
        quotesDropDown.setExpanded(true);
        contentPanel.add(quotesDropDown, BorderLayout.NORTH);

        // The chart starts with a chart look and feel derived from the look and feel current for
        // this panel; setLaf later passes a different one through lookAndFeelUpdated.
        chartPanel = new ChartPreview(cd, new TosChartLookAndFeel(cd, LAFUtil.getCurrent(this)), "SYM3");
        DropDownPanel chartDropDown = new DropDownPanel(PREVIEW_OF_CHART, getMenuPanel(), chartPanel);
        chartDropDown.setStaticMode(true);
        // bottom border in the look-and-feel's static header border color
        chartDropDown.setBorder(new SeahorseMatteBorder(0.0f, 0.0f, 0.1f, 0f, DD_BORDER_COLOR_GETTER));
        chartDropDown.setExpanded(true);
        contentPanel.add(chartDropDown, BorderLayout.CENTER);

        // controlPanel goes into a separate layer from contentPanel; its do-nothing mouse listener
        // makes Swing deliver mouse events to it, so clicks landing on it do not reach preview
        // controls wherever it overlaps them.
        JPanel controlPanel = new JPanel();
        controlPanel.addMouseListener(new EmptyMouseAdapter());
        layeredPane.add(contentPanel, SimpleLayeredPane.LAYER_0);
        layeredPane.add(controlPanel, SimpleLayeredPane.LAYER_1);
        add(layeredPane);
    }

    /**
     * Builds a fresh title area holding one MenuButton on every call, because each drop-down needs
     * its own instance: a Swing component can sit in only one container at a time.
     */
    private static DefaultTitlePanel getMenuPanel() {
        return new DefaultTitlePanel(null, new JComponent[]{new MenuButton()});
    }

    /**
     * The look and feel is overridden on the whole contentPanel tree and passed to the chart, then
     * renderers are replaced. New renderers are created on every call because each applies laf to
     * itself in its constructor. Example: for index 2 the NET_CHANGE entry's function builds a
     * LafPriceColumnRenderer with that column's alignment.
     */
    public void setLaf(SeahorseLookAndFeel laf) {
        SeahorseLAFSupport.overrideLAFOnTree(contentPanel, laf);
        chartPanel.lookAndFeelUpdated(laf);
        // Column indexes are assumed to match the order of COLUMNS_LIST.
        TableColumnModel model = quotesPanel.getTable().getColumnModel();
        // Runs over indexes 0 to size minus 2, that is 0 through 6 for the eight entries, leaving
        // out the last entry, the arrow column, whose renderer function would return null.
        for (int i = 0; i < COLUMNS_LIST.size() - 1; ++i) {
            model.getColumn(i).setCellRenderer(COLUMNS_LIST.get(i).getSecond().apply(laf));
        }
        int strengthMeterIndex;
        // get index of 'Strength Meter' column
        for (strengthMeterIndex = 0; strengthMeterIndex < COLUMNS_LIST.size(); ++strengthMeterIndex) {
            if (COLUMNS_LIST.get(strengthMeterIndex).getFirst().column.equals(FullQuoteColumn.STRENGTH_METER_COLUMN)) {
                break;
            }
        }
        // Icon header with the strength meter text as its tooltip, built for laf like the cell
        // renderers.
        model.getColumn(strengthMeterIndex).setHeaderRenderer(new LafIconWithTooltipHeaderRenderer(laf,
            TosIconFactory.getTrentBullIcon(), FullQuoteColumn.STRENGTH_METER));
        // set header renderer for 'Arrow' column
        model.getColumn(COLUMNS_LIST.size() - 1).setHeaderRenderer(new LafIconWithTooltipHeaderRenderer(laf,
            ArrowColumn.HEADER_ICON, null));
        // set header-renderer
        quotesPanel.getTable().getTableHeader().setDefaultRenderer(new LafSeahorseDefaultTableHeaderRenderer(laf));
    }

    /**
     * These renderer subclasses differ from their bases only by applying laf when constructed;
     * this one applies it to the inherited symbolLabel alone, not to itself.
     */
    private static class LafSymbolColumnRenderer extends SymbolColumnRenderer {
        private LafSymbolColumnRenderer(SeahorseLookAndFeel laf) {
            SeahorseLAFSupport.overrideLAFOnTree(symbolLabel, laf);
        }
    }

    private static class LafSeahorseDefaultTableCellRenderer extends SeahorseDefaultTableCellRenderer {
        private LafSeahorseDefaultTableCellRenderer(SeahorseLookAndFeel laf) {
            SeahorseLAFSupport.overrideLAFOnTree(this, laf);
        }
    }

    private static class LafStrengthColumnRenderer extends StrengthColumnRenderer {
        private LafStrengthColumnRenderer(SeahorseLookAndFeel laf) {
            SeahorseLAFSupport.overrideLAFOnTree(this, laf);
        }
    }

    /**
     * align goes to the base constructor first; laf is then applied to the renderer itself and,
     * separately, to the inherited mainLabel and suffixLabel.
     */
    private static class LafPriceColumnRenderer extends PriceColumnRenderer {
        public LafPriceColumnRenderer(int align, SeahorseLookAndFeel laf) {
            super(align);
            SeahorseLAFSupport.overrideLAFOnTree(this, laf);
            SeahorseLAFSupport.overrideLAFOnTree(mainLabel, laf);
            SeahorseLAFSupport.overrideLAFOnTree(suffixLabel, laf);
        }
    }

    private static class LafSeahorseDefaultTableHeaderRenderer extends SeahorseDefaultTableHeaderRenderer {
        public LafSeahorseDefaultTableHeaderRenderer(SeahorseLookAndFeel laf) {
            SeahorseLAFSupport.overrideLAFOnTree(this, laf);
        }
    }

    /**
     * The icon and tooltip text go to the base constructor; tooltipText may be null, as for the
     * arrow column.
     */
    private static class LafIconWithTooltipHeaderRenderer extends IconWithTooltipHeaderRenderer {
        public LafIconWithTooltipHeaderRenderer(SeahorseLookAndFeel laf, Icon icon, String tooltipText) {
            super(icon, tooltipText);
            SeahorseLAFSupport.overrideLAFOnTree(this, laf);
        }
    }

    /**
     * Handles clicks by doing nothing; it exists only to be registered as a listener on
     * controlPanel.
     */
    private static class EmptyMouseAdapter extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
        }
    }
}
