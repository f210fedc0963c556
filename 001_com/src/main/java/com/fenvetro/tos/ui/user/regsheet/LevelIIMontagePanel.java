/*
 * Shows a level II montage for the context's symbol: a bid table and an ask table side by side in
 * one scroll pane, under a shared header row and an instrument header with bid/ask info and a mode
 * combo. Changes to the symbol and user-passport properties arrive through propertyFired, which
 * resubscribes the full-book lists, re-applies the current mode and rebuilds the symbol header.
 * The mode combo swaps each table model's entity list between the regional lists from the
 * full-quote agent and per-side full-book lists. Standalone instances add a descriptive symbol
 * selector, which the symbol getters and setters read through; the panel also exports both tables
 * and persists its symbol and group.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.account.QuotePermission;
import com.fenvetro.tos.permissions.account.QuoteSource;
import com.fenvetro.tos.ui.BasicComboRenderer;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosEmptySymbolSelectorPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.NoMarginLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleComponentResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.centrals.OrderBookAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.LevelIIQuoteInfo;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.SymbolSelectorGadget;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.qsheet.LevelIIPanel;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.widgets.RubberScrollPane;
import com.dxfeed.event.market.Side;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;

/**
 * A LEVEL_II gadget that reacts to context property changes and exports its bid and ask tables
 * together as one grid.
 */
@SuppressWarnings({"ClassWithTooManyMethods", "OverlyCoupledClass"})
public class LevelIIMontagePanel extends SymbolSelectorGadget
    implements PropertyListener, Exportable
{
    // Shared factory that builds the standalone, GPanel and core variants of this panel.
    public static final LevelIIMontagePanelGadgetFactory FACTORY = new LevelIIMontagePanelGadgetFactory();

    // Sizes in font-size units, which calcMinimumSize and calcDefaultHeight convert to pixels
    // through a FontSizeResolver.
    private static final float MINIMUM_WIDTH_FS  = 14.5f;
    private static final float MINIMUM_HEIGHT_FS = 5f;
    private static final float DEFAULT_HEIGHT_FS = 14f;

    // Splits a symbol into parts, each an optional leading sign or colon followed by letters,
    // digits, slashes or dots; for example "ABC:XYZ" yields "ABC" and ":XYZ".
    private static final Pattern SYMBOL_PART_PATTERN = Pattern.compile("[-+*:]?[A-Za-z0-9/.]+");

    // Colors applied only to symbol parts that start with ':', as decided by isNamespacePart.
    private static final SimpleComponentResourceGetter NAMESPACE_COLOR_GETTER =
            new SimpleComponentResourceGetter(ColorKey.D_126, ColorKey.D_132,
                    ColorKey.B_208, ColorKey.B_232);

    private static final String EXPORT_CAPTION =
        LocalizerHook.getString_u("userbase.regsheet.LevelIIMontagePanel.ExportCaption", "Trade Grid for ");

    private final SimpleFullQuoteEntityAgent fqeAgent;
    private final InstrumentAgent instrumentAgent;

    // Symbol Header
    private final JPanel symbolPanel = UIName.set(new JPanel(), "LevelIIMontagePanel.13");
    // Starts as a long run of spaces, so createInstrumentHeader, which runs before any symbol text
    // is set, fixes a wide maximum size from this preferred size.
    private final JLabel description = UIName.set(
        new JLabel("                                                                                          "),
        "LevelIIMontagePanel.14");
    // Half-unit left and right padding, applied by addGaps to every header component.
    private static final Border BORDER = new SeahorseEmptyBorder(0, 0.5f, 0, 0.5f);

    // Regional lists taken once from fqeAgent; switchMode puts them back into the models for any
    // mode other than BATS_EDGE or NASDAQ.
    private final EntityList<LevelIIQuoteInfo> bidEntityList;
    private final EntityList<LevelIIQuoteInfo> askEntityList;

    private final FullBookEntityListsManager fullBookManager;
    // Replaced on every symbol change; switchMode reads it for the full-book modes, so a symbol
    // event must have set it before those modes are selected.
    private FullBookEntityListsHolder bookEntityListsHolder;

    private final JComboBox<LevelIIMode> modeSwitcher;
    // Last mode given to switchMode, re-applied after a symbol change so the models pick up the
    // new holder's lists.
    private LevelIIMode currentMode;

    private final LevelIIMontageTableModel bidModel;
    private final LevelIIMontageTableModel askModel;

    // Null when the panel is not standalone, so setSymbol, getSymbol, getEntityList and
    // getDescription need a standalone instance.
    private final DescriptiveSymbolSelector css;

    private final JPanel content;

    // Column specs resolved against FullBookColumn.getColumns() by TosColumnListFactory; the two
    // differ only in their price and size columns.
    @NonNls
    private static final String ASK_COLUMNS = "EXCHANGE:39,ASK:42,ASK_SIZE:21,<arrow>:9:F:F";
    @NonNls
    private static final String BID_COLUMNS = "EXCHANGE:39,BID:42,BID_SIZE:21,<arrow>:9:F:F";

    protected LevelIIMontagePanel(ContextDescriptor cd, int minRows, int maxRows) {
        this(cd, minRows, maxRows, true);
    }

    // min_rows and max_rows set the scroll pane's height limits in table rows, with 0 for max_rows
    // meaning no upper limit; standalone selects whether a symbol selector and placeholder wrap
    // the tables.
    protected LevelIIMontagePanel(ContextDescriptor parentCd, int min_rows, int max_rows, boolean standalone) {
        super(parentCd, GadgetType.LEVEL_II, standalone);

        fqeAgent = new SimpleFullQuoteEntityAgent(cd, null, true);
        instrumentAgent = new InstrumentAgent(cd);
        fullBookManager = new FullBookEntityListsManager(new OrderBookAgent(cd));

        // Kept in fields so switchMode can restore the regional lists after a full-book mode.
        bidEntityList = fqeAgent.getLevelLLBidEntityList();
        askEntityList = fqeAgent.getLevelLLAskEntityList();

        OrderOriginPathManager.saveOriginBranch(cd, "level2");

        // Bid Quote Table panel
        bidModel = new LevelIIMontageTableModel(cd,
                                                bidEntityList,
                                                TosColumnListFactory.createColumnList(FullBookColumn.getColumns(),
                                                                                      BID_COLUMNS),
                                                FullQuoteColoring.COLORING_BID);
        // Bid rows are sorted by BID descending and ask rows by ASK ascending, so the highest bid
        // and the lowest ask sit at the top of their tables.
        TosNodeTable<LevelIIQuoteInfo> bidTable = new LevelIIMontageTable.Builder(cd, bidModel)
            .setSorting((EntityColumn<LevelIIQuoteInfo>) FullBookColumn.getColumns().get("BID"), SortingMode.DESC)
            .build();
        // The tables are display-only: no row or cell selection.
        bidTable.setRowSelectionAllowed(false);
        bidTable.setCellSelectionEnabled(false);

        // Ask Quote Table panel
        askModel = new LevelIIMontageTableModel(cd,
                                                askEntityList,
                                                TosColumnListFactory.createColumnList(FullBookColumn.getColumns(),
                                                                                      ASK_COLUMNS),
                                                FullQuoteColoring.COLORING_ASK);
        TosNodeTable<LevelIIQuoteInfo> askTable = new LevelIIMontageTable.Builder(cd, askModel)
            .setSorting((EntityColumn<LevelIIQuoteInfo>) FullBookColumn.getColumns().get("ASK"), SortingMode.ASC)
            .build();
        askTable.setRowSelectionAllowed(false);
        askTable.setCellSelectionEnabled(false);

        // Headers panel
        JPanel header_panel = new ScrollablePanel(new GridLayout(1, 2, 2, 0));
        header_panel.add(bidTable.getTableHeader());
        header_panel.add(askTable.getTableHeader());

        // Table panel
        JPanel content_panel = new ScrollablePanel(new GridLayout(1, 2, 2, 0));
        content_panel.add(bidTable);
        content_panel.add(askTable);

        // Height limits in pixels: with min_rows 1 and a row height of 20, the minimum is 20;
        // max_rows 0 gives Integer.MAX_VALUE, so there is no upper bound.
        JScrollPane scroll_pane = UIName.set(new RubberScrollPane(
                        content_panel,
                        false,
                        min_rows * bidTable.getRowHeight(),
                        max_rows == 0 ? Integer.MAX_VALUE : max_rows * bidTable.getRowHeight()
                ), "LevelIIMontagePanel.1");
        scroll_pane.setColumnHeaderView(header_panel);
        // One scroll step moves exactly one table row.
        scroll_pane.getVerticalScrollBar().setUnitIncrement(bidTable.getRowHeight());

        content = UIName.set(new JPanel(new BorderLayout()), "LevelIIMontagePanel.8");
        // Created before createInstrumentHeader, which places this combo on the right side of the
        // header.
        modeSwitcher = createModeSwitcher();
        if (standalone) {
            css = UIName.set(new DescriptiveSymbolSelector(cd), "LevelIIMontagePanel.3");
            content.add(css, BorderLayout.NORTH);

            JPanel tablePanel = UIName.set(new JPanel(new BorderLayout()), "LevelIIMontagePanel.9");
            tablePanel.add(createInstrumentHeader(true), BorderLayout.NORTH);
            tablePanel.add(scroll_pane, BorderLayout.CENTER);

            // The placeholder panel wraps the header and tables, and the selector stays above it
            // in NORTH.
            content.add(UIName.set(new TosEmptySymbolSelectorPlaceholderPanel(cd, tablePanel), "LevelIIMontagePanel.10"), BorderLayout.CENTER);
        } else {
            symbolPanel.setLayout(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT, 0, 0));
            css = null;
            // The symbol, description and quote controls go into the header only when
            // IS_TRADE_GRID_PANEL has no value in the context.
            content.add(createInstrumentHeader(LevelIIPanel.IS_TRADE_GRID_PANEL.getValue(cd) != null), BorderLayout.NORTH);
            content.add(scroll_pane, BorderLayout.CENTER);
        }
        setContent(content);
        // Registered only after setContent, so the first symbol event can build the header and set
        // bookEntityListsHolder.
        cd.addAndFireListener(SymbolProperty.KEY, this);
        cd.addAndFireListener(UserPassportProperty.KEY, this);

        // Starts every panel in the regional LEVELII view.
        switchMode(LevelIIMode.LEVELII);
    }

    public JComponent getContent() {
        return content;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            String symbol = SymbolProperty.KEY.getValue(cd);
            fqeAgent.setRegionalItem(symbol);
            // Each symbol change resubscribes the full book and replaces the holder that
            // switchMode reads.
            bookEntityListsHolder = fullBookManager.subscribe(symbol);
            // Re-points the models at the new holder's lists; while currentMode is still null this
            // falls to the regional branch.
            switchMode(currentMode);
            updateHeader(symbol);
        } else if (key == UserPassportProperty.KEY) {
            // Without LEVEL2 quote permission the combo is hidden and forced back to LEVELII; that
            // selection change reaches switchMode through the combo's item listener.
            boolean hasPermission = UserPassportProperty.isAllowed(cd, QuotePermission.get(QuoteSource.LEVEL2));
            modeSwitcher.setVisible(hasPermission);
            if (!hasPermission) {
                modeSwitcher.setSelectedItem(LevelIIMode.LEVELII);
            }
        }
    }

    public void setSymbol(String symbol) {
        css.setSymbol(symbol);
    }

    public String getSymbol() {
        return css.getSymbol();
    }

    public EntityList<FullQuoteEntity> getEntityList() {
        return css.getEntityList();
    }

    // Returns "" with no symbol; otherwise returns the trimmed localized instrument description,
    // falling back to the symbol when there is no quote, no instrument or the description is
    // blank.
    public String getDescription() {
        String symbol = getSymbol();
        if (symbol == null) {
            return "";
        }

        final FullQuote fq = css.getFullQuote(symbol);
        final String description = fq != null && fq.getInstrument() != null
            ? fq.getInstrument().getLocalizedGUIDescription().trim()
            : symbol;
        return description.isEmpty() ? symbol : description;
    }


    @Override
    public boolean canExport() {
        String symbol = SymbolProperty.KEY.getValue(cd);
        return symbol != null && !symbol.trim().isEmpty();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void exportTo(Exporter exporter) {
        if (SymbolProperty.KEY.getValue(cd) == null) {
            return;
        }

        List<LevelIIQuoteInfo> bid_list = EntityExporter.getEntities(bidModel, null);
        List<LevelIIQuoteInfo> ask_list = EntityExporter.getEntities(askModel, null);

        // normalize - add empty row into bottom if table sizes are not equal
        List<LevelIIQuoteInfo> min_list = bid_list.size() > ask_list.size() ? ask_list : bid_list;
        List<LevelIIQuoteInfo> max_list = bid_list.size() > ask_list.size() ? bid_list : ask_list;
        while (min_list.size() < max_list.size()) {
            min_list.add(new FullQuoteEntity("", GlobalTimingConfigurationProperty.getTimingContext(cd),
                                             CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)));
        }

        // Both tables are exported together under a caption ending with the symbol, each with its
        // own model's column list.
        EntityExporter.exportTables(cd, EXPORT_CAPTION + SymbolProperty.KEY.getValue(cd),
                                    new List[] { bid_list, ask_list },
                                    new ColumnList[] { bidModel.getColumnList(), askModel.getColumnList() }, exporter);
    }

    @NonNls
    @Override
    public String getFileNameSuffix() {
        return "RegionalQuotes";
    }

    @Override
    public long getFileTimestamp() {
        // Every export is stamped with the current time.
        return System.currentTimeMillis();
    }

    @Override
    public String getTitle() {
        return GadgetType.LEVEL_II.getVisibleName();
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // Only a standalone panel restores its symbol and group, while storeConfiguration writes
        // them for every variant.
        if (standalone) {
            SymbolSelector.restoreSymbolAndGroup(cd, node);
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        SymbolSelector.storeSymbolAndGroup(cd, node);
    }

    // BATS_EDGE and NASDAQ take per-side lists from bookEntityListsHolder (BUY for bids, SELL for
    // asks); every other value, null included, uses the regional lists.
    private void switchMode(LevelIIMode mode) {
        currentMode = mode;
        if (mode == LevelIIMode.BATS_EDGE || mode == LevelIIMode.NASDAQ) {
            bidModel.setEntityList(bookEntityListsHolder.getEntityList(Side.BUY, mode));
            askModel.setEntityList(bookEntityListsHolder.getEntityList(Side.SELL, mode));
        } else {
            bidModel.setEntityList(bidEntityList);
            askModel.setEntityList(askEntityList);
        }
    }

    // With no symbol selector present, the left side also holds the symbol parts, the description
    // and quote controls; the bid and ask info panels are always added, and the mode combo goes on
    // the right.
    private JComponent createInstrumentHeader(boolean isSymbolSelectorPresent) {
        QuoteBidAskPanelHelper bidAskPanelHelper = new QuoteBidAskPanelHelper(cd);
        List<Component> leftPanel = new ArrayList<>();
        if (!isSymbolSelectorPresent) {
            // Fixes the symbol panel's size at its current preferred size before it is placed in
            // the header.
            symbolPanel.setSize(symbolPanel.getPreferredSize());
            leftPanel.add(addGaps(symbolPanel));
            description.setMaximumSize(description.getPreferredSize());
            // A zero minimum width lets the description shrink away when the header is narrow.
            description.setMinimumSize(new Dimension(0, description.getHeight()));
            leftPanel.add(addGaps(description));

            leftPanel.add(addGaps(UIName.set(new QuoteDisplayControl(cd, QuotePriceType.LAST), "LevelIIMontagePanel.5")));
            leftPanel.add(addGaps(UIName.set(new QuoteDisplayControl(cd, QuotePriceType.LAST), "LevelIIMontagePanel.6")));
        }
        leftPanel.add(addGaps(bidAskPanelHelper.getFullBidInfoPanel()));
        leftPanel.add(addGaps(bidAskPanelHelper.getFullAskInfoPanel()));

        return UIName.set(new StaticSection(UIName.set(new DefaultTitlePanel(
                leftPanel.toArray(new Component[leftPanel.size()]),
                new Component[]{modeSwitcher}, true), "LevelIIMontagePanel.11")), "LevelIIMontagePanel.7");
    }

    // Sets the shared padding border and returns the same component, so calls can be chained
    // inline.
    private static Component addGaps(JComponent component) {
        component.setBorder(BORDER);
        return component;
    }

    private JComboBox<LevelIIMode> createModeSwitcher() {
        JComboBox<LevelIIMode> switcher = UIName.set(new FlatComboBox<>(LevelIIMode.values()), "LevelIIMontagePanel.12");
        // Clicks on the combo never take keyboard focus away from the tables.
        switcher.setFocusable(false);
        switcher.setRenderer(UIName.set(new BasicComboRenderer() {
            @Override
            protected Object convert(Object value) {
                if (switcher.getWidth() > 0) {
                    FontMetrics metrics = switcher.getFontMetrics(switcher.getFont());
                    int minimalFullSize = metrics.stringWidth(((LevelIIMode) switcher.getSelectedItem()).uiName) + 5;
                    if (switcher.getWidth() >= minimalFullSize) {
                        return value;
                    }
                    return ((LevelIIMode) value).shortenName;
                }
                return value;
            }
        }, "LevelIIMontagePanel.2"));
        // A selection change also fires a DESELECTED event for the old item, so only the SELECTED
        // event switches the mode.
        switcher.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                switchMode((LevelIIMode) e.getItem());
            }
        });
        return switcher;
    }

    private void updateHeader(String symbol) {
        // A null symbol is treated as "", so the header is cleared rather than left showing the
        // old symbol.
        if (symbol == null) {
            symbol = "";
        }
        setSymbolPanel(symbol);
        Instrument instrument = instrumentAgent.getInstrument(symbol);
        // The tooltip repeats the description, which may be cut off by its fixed maximum width.
        description.setText(instrument != null ? instrument.getLocalizedGUIDescription().trim() : symbol);
        symbolPanel.setToolTipText(description.getText());
    }

    private void setSymbolPanel(final String symbol) {
        // The panel is rebuilt from scratch on each symbol change, so old labels must be removed
        // first.
        symbolPanel.removeAll();
        String parsedSymbol = FutureUtil.dropDefaultNamespace(symbol);

        final Matcher matcher = SYMBOL_PART_PATTERN.matcher(parsedSymbol);
        while (matcher.find()) {
            CustomLabel label = UIName.set(new NoMarginLabel(matcher.group()), "LevelIIMontagePanel.4");
            // Parts that start with ':' get the namespace colors; all other parts keep the default
            // label colors.
            if (isNamespacePart(matcher.group())) {
                label.setColorSchemeGetter(NAMESPACE_COLOR_GETTER);
            }

            symbolPanel.add(label);
        }
    }

    private static boolean isNamespacePart(String matchedSymbolPart) {
        return matchedSymbolPart.startsWith(String.valueOf(':'));
    }

    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        return new Dimension(
                fontSizeResolver.convertFontSizeToPixels(MINIMUM_WIDTH_FS),
                fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS)
        );
    }

    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }

    // The panel follows the viewport's width and keeps its own preferred height, so the two tables
    // share the width and only vertical scrolling occurs.
    private static class ScrollablePanel extends JPanel implements Scrollable {
        private ScrollablePanel(LayoutManager layout) {
            super(layout);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visible_rect, int orientation, int direction) {
            // A fixed 10 px step, used when the scroll pane's own unit increment does not override
            // it.
            return 10;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visible_rect, int orientation, int direction) {
            // Block scrolling moves by one full visible page along the given orientation.
            return orientation == SwingConstants.VERTICAL ? visible_rect.height : visible_rect.width;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }

}
