/*
 * Builds the overview section of the fundamentals panel: a quote area with the current symbol
 * split into coloured parts, the last price and price change, buy/sell buttons, a row of open,
 * close, high, low and volume labels, and a chart beside them. Subclasses supply the bottom
 * component and may add description and category labels. A FullQuoteAgent subscribed to the
 * current symbol calls fullQuotesUpdated, which passes each matching quote to every label in
 * priceLabels and to the buttons panel. symbolChanged re-subscribes, retargets the chart and
 * rebuilds the symbol labels. Export reads the stored symbol, the button texts and the label texts
 * back into a two-column table, then calls the subclass export hooks.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.NoMarginLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleComponentResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.fundamentals.chart.FundamentalsChartPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.SwitchEvent;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.ui.user.util.text.Market;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.TradingTime;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;

/**
 * The {@link com.fenvetro.tos.ui.user.fundamentals.FundamentalsPanel Fundamentals} panel overview section panel.
 */
public abstract class OverviewSectionPanel extends AbstractSectionPanel implements FullQuoteListener {

    /**
     * Height of the quote panel in font-size units, paired with QUOTE_PANEL_FS_WIDTH in
     * QUOTE_SIZE_GETTER.
     */
    static final float CONTENT_PANEL_FS_HEIGHT = 10;

    public static final float TABLE_TOP_INSET = 0.7f;

    private static final String TITLE = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.OverviewSectionPanel.TitleOverview",
        "Overview");

    private static final String VOL = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.OverviewSectionPanel.Vol",
        "Vol");

    /**
     * The %S conversion upper-cases the inserted date-time text when String.format builds the
     * export title.
     */
    private static final String FUNDAMENTALS_OVERVIEW_ON = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.OverviewSectionPanel.FundamentalsOverviewOn",
        "Fundamentals-Overview on %S");

    private static final String FUNDAMENTALS_OVERVIEW = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.OverviewSectionPanel.FundamentalsOverview",
        "Fundamentals-Overview");


    /**
     * Font size shared by the last price label and every symbol part label.
     */
    private static final FontSize DOUBLE_BIG_FONT_SIZE = new FontSize(2.46f);

    /**
     * Line colour for every border made by createBoundBorder, so all separators in the section
     * match.
     */
    public static final ResourceGetter<Color> BORDER_COLOR_GETTER =
        (ResourceGetter) new SimpleOpacityColorGetter(ColorKey.D_108, 1, ColorKey.B_202, 0.2f);

    /**
     * Insets and gaps below are in font-size units, as the Seahorse borders and struts take them.
     */
    private static final float PRICE_LABELS_FS_BORDER = 1;
    private static final float QUOTE_PANEL_FS_BORDER_LEFT_RIGHT = 1;
    private static final float QUOTE_PANEL_FS_BORDER_TOP = 1.6f;
    public static final float QUOTE_PANEL_FS_WIDTH = 27;
    private static final float DESCRIPTION_LABEL_FS_GAP = 0.3f;
    private static final float CATEGORY_LABEL_FS_GAP = 0.5f;
    /**
     * Each match is one of - + * : (optional) followed by letters, digits, slashes or dots. For
     * "ABC:XYZ" the matches are "ABC" and ":XYZ"; characters outside the class, such as a space,
     * only separate parts and are never shown.
     */
    private static final Pattern SYMBOL_PART_PATTERN = Pattern.compile("[-+*:]?[A-Za-z0-9/.]+");

    /**
     * Colour scheme for symbol parts that isNamespacePart accepts, which are those starting with
     * ':'.
     */
    private static final SimpleComponentResourceGetter NAMESPACE_COLOR_GETTER =
        new SimpleComponentResourceGetter(ColorKey.D_126, ColorKey.D_132, 
            ColorKey.B_208, ColorKey.B_232);             

    /**
     * Fixes the quote panel at 27 by 10 font-size units; the lambda builds a new scheme each time
     * the look and feel asks for it.
     */
    private static final ResourceGetter<LayoutSizeScheme> QUOTE_SIZE_GETTER = 
        new SingleResourceGetter(laf -> {
            FontSizeDimension size = new FontSizeDimension(QUOTE_PANEL_FS_WIDTH, CONTENT_PANEL_FS_HEIGHT);
            return new LayoutSizeSchemeImpl(size);
        });

    private static final ResourceGetter<ComponentColorScheme> PRICE_COLOR_GETTER = 
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_202);

    public static final float BORDER_THICKNESS = 0.1f;

    /**
     * Created per panel with this panel as its listener, so quote updates arrive through
     * fullQuotesUpdated.
     */
    private final FullQuoteAgent fullQuoteAgent;

    /**
     * Holds one label per symbol part; setupSymbolPanel empties and refills it on each symbol
     * change.
     */
    private final JPanel symbolPanel = set(new JPanel(new MigLayout("ins 0, gap 0")), "OverviewSectionPanel.22");

    /**
     * Symbol with the default namespace dropped, as shown in symbolPanel; export writes this
     * value, so it stays null until setupSymbolPanel first runs.
     */
    private String storedSymbol;

    private final BuySellButtonsPanel buttonsPanel;
    private final PriceChangeLabel priceChangeLabel = set(new PriceChangeLabel(), "OverviewSectionPanel.14");
    private final IncompressibleMinWidthBox priceChangeBox = 
        set(new IncompressibleMinWidthBox(priceChangeLabel), "OverviewSectionPanel.10");

    /**
     * Every label that receives quote updates; the order of insertion (last price, change, open,
     * close, high, low, volume) is also the order of the export rows.
     */
    private final List<FullQuoteLabel> priceLabels = new ArrayList<>();

    private final FundamentalsChartPanel chartPanel;

    /**
     * Assigned in initialize rather than at declaration because it wraps the last price label
     * built there.
     */
    private IncompressibleMinWidthBox lastPriceBox;

    private Exportable exportable;

    /**
     * The agent, buttons panel and chart are created before initialize, which places the latter
     * two in the layout and reads the agent for the first quote.
     */
    protected OverviewSectionPanel(ContextDescriptor cd) {
        super(cd, TITLE);
        this.fullQuoteAgent = new FullQuoteAgent(cd);
        this.fullQuoteAgent.setListener(this);

        buttonsPanel = set(new BuySellButtonsPanel(cd), "OverviewSectionPanel.4");

        chartPanel = set(new FundamentalsChartPanel(cd), "OverviewSectionPanel.5");

        initialize();
    }

    /**
     * Only MARKET and SUBSCRIPTION updates are applied; other update types are ignored, and so is
     * a map without an entry for the current symbol.
     */
    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        if (updateType == FullQuoteUpdateType.MARKET || updateType == FullQuoteUpdateType.SUBSCRIPTION) {
            FullQuote fullQuote = updates.get(symbol);
            if (fullQuote != null) {
                updateLabels(fullQuote);
            }
        }
    }

    /**
     * Pushes one quote to all registered labels and then to the buy/sell buttons.
     */
    private void updateLabels(FullQuote fullQuote) {
        for (FullQuoteLabel priceLabel : priceLabels) {
            priceLabel.updated(fullQuote);
        }
        buttonsPanel.setFullQuote(fullQuote);
    }

    @Override
    public boolean isSwitchable() {
        return false;
    }

    /**
     * The section is fixed as always on, so changing the switch state is rejected with an
     * exception instead of being ignored.
     */
    @Override
    public void setSwitchedOn(boolean switchedOn) {
        throw new UnsupportedOperationException("The 'switchedOn' property of View Section cannot be changed.");
    }

    @Override
    public boolean isSwitchedOn() {
        return true;
    }

    @Override
    public void addSwitchListener(Consumer<SwitchEvent> listener) {
        // do nothing, the section is always switched on
    }

    @Override
    public void removeSwitchListener(Consumer<SwitchEvent> listener) {
        // do nothing, the section is always switched on
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * A singleton subscription replaces the previous one, so quotes for the old symbol stop
     * matching in fullQuotesUpdated.
     */
    @Override
    protected void symbolChanged() {
        Set<String> subscription = Collections.singleton(symbol);
        fullQuoteAgent.setSubscription(subscription);
        chartPanel.setSymbol(symbol);
        setupSymbolPanel(symbol);
        lastPriceBox.reset();
        priceChangeBox.reset();
    }

    /**
     * Built lazily on first request and reused afterwards.
     */
    @Override
    public Exportable getExportable() {
        if (exportable == null) {
            exportable = new ExportableImpl();
        }

        return exportable;
    }

    /**
     * The last price and price change labels are registered first so they lead the export rows;
     * initPrices runs last so the cached quote reaches every label, including the five added while
     * building the price panel.
     */
    private void initialize() {
        PriceLabel lastPriceLabel = set(new PriceLabel("", PRICE_COLOR_GETTER) {
            @Override
            String getFormattedValue(FullQuote fullQuote) {
                // Unlike the other price labels, this one asks getQuoteFormat for the format with
                // a true argument.
                return fullQuote.getQuoteFormat(true).format(fullQuote.getLast());
            }
        }, "OverviewSectionPanel.6");
        lastPriceLabel.setFontSettings(new FontSettings(DOUBLE_BIG_FONT_SIZE, FontStyle.BOLD));
        lastPriceBox = set(new IncompressibleMinWidthBox(lastPriceLabel), "OverviewSectionPanel.20");
        priceLabels.add(lastPriceLabel);
        priceLabels.add(priceChangeLabel);

        CustomPanel content = set(new CustomPanel(new BorderLayout()), "OverviewSectionPanel.1");
        content.add(createContentPanel(), BorderLayout.WEST);
        content.add(chartPanel, BorderLayout.CENTER);
        content.setBorder(createBoundBorder(SwingConstants.BOTTOM));
        setContent(content);

        initPrices();
    }

    /**
     * Stacks the top quote area above the subclass bottom component; the right border separates
     * this column from the chart in the centre.
     */
    @NotNull
    private CustomPanel createContentPanel() {
        CustomPanel contentPanel = new CustomPanel(new VerticalLineLayout());
        contentPanel.setBorder(createBoundBorder(SwingConstants.RIGHT));
        contentPanel.add(createTopPanel());
        contentPanel.add(getBottomComponent());
        return contentPanel;
    }

    /**
     * The quote panel sits west, the buy/sell buttons east, and the price row spans the bottom.
     */
    @NotNull
    private CustomPanel createTopPanel() {
        CustomPanel panel = new CustomPanel(new BorderLayout());
        panel.setBorder(createBoundBorder(SwingConstants.BOTTOM));
        panel.add(createQuotePanel(), BorderLayout.WEST);
        panel.add(buttonsPanel, BorderLayout.EAST);
        panel.add(createPricePanel(), BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Each listed side gets BORDER_THICKNESS and all others stay zero; repeated sides change
     * nothing, unknown values are ignored, and no arguments gives a border of zero width. For
     * example, createBoundBorder(TOP, RIGHT) yields thicknesses (0.1, 0, 0.1 right) as top 0.1,
     * left 0, bottom 0, right 0.1.
     */
    public static Border createBoundBorder(int... sides) {
        float top = 0, left = 0, bottom = 0, right = 0;
        for (int side : sides) {
            switch (side) {
                case SwingConstants.TOP:
                    top = BORDER_THICKNESS;
                    break;
                case SwingConstants.LEFT:
                    left = BORDER_THICKNESS;
                    break;
                case SwingConstants.BOTTOM:
                    bottom = BORDER_THICKNESS;
                    break;
                case SwingConstants.RIGHT:
                    right = BORDER_THICKNESS;
                    break;
            }
        }
        return new SeahorseMatteBorder(top, left, bottom, right, BORDER_COLOR_GETTER);
    }

    /**
     * The compound border puts the right separator line outside and the empty insets inside it, so
     * the padding stays within the line.
     */
    @NotNull
    private CustomPanel createQuotePanel() {
        CustomPanel quotePanel = set(new CustomPanel(new BorderLayout()), "OverviewSectionPanel.15");
        quotePanel.setLayoutSizeSchemeGetter(QUOTE_SIZE_GETTER);
        quotePanel.add(createQuotePanelSymbolPart(), BorderLayout.CENTER);
        quotePanel.add(createQuotePanelPricePart(), BorderLayout.EAST);
        SeahorseEmptyBorder insetBorder =
            new SeahorseEmptyBorder(QUOTE_PANEL_FS_BORDER_TOP, QUOTE_PANEL_FS_BORDER_LEFT_RIGHT, 0, QUOTE_PANEL_FS_BORDER_LEFT_RIGHT);
        quotePanel.setBorder(new SeahorseCompoundBorder(createBoundBorder(SwingConstants.RIGHT), insetBorder));
        return quotePanel;
    }

    /**
     * Symbol parts first, then the optional description and category, each preceded by its own gap
     * only when the subclass supplies the label, so no empty strut is left.
     */
    private JPanel createQuotePanelSymbolPart() {
        JPanel panel = new JPanel(new SeahorseVerticalLineLayout(0, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.LEFT));

        panel.add(symbolPanel);

        // 'description'
        getDescriptionLabel().ifPresent(descriptionLabel -> {
            panel.add(SeahorseBox.createVerticalStrut(DESCRIPTION_LABEL_FS_GAP));
            panel.add(descriptionLabel);
        });

        // 'category'
        getCategoryLabel().ifPresent(categoryLabel -> {
            panel.add(SeahorseBox.createVerticalStrut(CATEGORY_LABEL_FS_GAP));
            panel.add(categoryLabel);
        });

        return panel;
    }

    /**
     * Right-aligned column holding the boxed last price above the boxed price change.
     */
    private JPanel createQuotePanelPricePart() {
        JPanel panel = new JPanel(new SeahorseVerticalLineLayout(0, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.RIGHT));
        panel.add(lastPriceBox);
        panel.add(priceChangeBox);
        return panel;
    }

    /**
     * Close shows yesterday's close; high and low use the up and down price colours while the rest
     * use the plain price colour, and volume is formatted as a volume rather than with the quote
     * format.
     */
    private JPanel createPricePanel() {
        JPanel pricePanel = set(new JPanel(new MigLayout("ins 0, gap 0")), "OverviewSectionPanel.17");
        pricePanel.setBorder(createBoundBorder(SwingConstants.TOP));

        addPriceLabel(pricePanel, set(new PriceLabel(Market.OPEN, PRICE_COLOR_GETTER) {
            @Override
            String getFormattedValue(FullQuote fullQuote) {
                return fullQuote.getQuoteFormat().format(fullQuote.getOpen());
            }
        }, "OverviewSectionPanel.8"));
        addPriceLabel(pricePanel, set(new PriceLabel(Market.CLOSE, PRICE_COLOR_GETTER) {
            @Override
            String getFormattedValue(FullQuote fullQuote) {
                return fullQuote.getQuoteFormat().format(fullQuote.getYesterdayClose());
            }
        }, "OverviewSectionPanel.16"));
        addPriceLabel(pricePanel, set(new PriceLabel(Market.HIGH, PriceLabel.UP_PRICE_COLOR_GETTER) {
            @Override
            String getFormattedValue(FullQuote fullQuote) {
                return fullQuote.getQuoteFormat().format(fullQuote.getHigh());
            }
        }, "OverviewSectionPanel.21"));
        addPriceLabel(pricePanel, set(new PriceLabel(Market.LOW, PriceLabel.DOWN_PRICE_COLOR_GETTER) {
            @Override
            String getFormattedValue(FullQuote fullQuote) {
                return fullQuote.getQuoteFormat().format(fullQuote.getLow());
            }
        }, "OverviewSectionPanel.7"));
        addPriceLabel(pricePanel, set(new PriceLabel(VOL, PRICE_COLOR_GETTER) {
            @Override
            String getFormattedValue(FullQuote fullQuote) {
                return CommonFormatters.formatVolume(fullQuote.getVolume());
            }
        }, "OverviewSectionPanel.18"));

        return pricePanel;
    }

    /**
     * Registering in priceLabels as well as in the panel is what makes the label receive quote
     * updates and appear in export.
     */
    private void addPriceLabel(JPanel pricePanel, PriceLabel priceLabel) {
        priceLabel.setBorder(new SeahorseEmptyBorder(0, PRICE_LABELS_FS_BORDER, 0, PRICE_LABELS_FS_BORDER));
        pricePanel.add(priceLabel);
        priceLabels.add(priceLabel);
    }

    /**
     * Shows whatever quote the agent already holds for the symbol; when it returns null the labels
     * wait for the first listener call.
     */
    private void initPrices() {
        FullQuote initialFullQuote = fullQuoteAgent.getFullQuote(symbol);
        if (initialFullQuote != null) {
            updateLabels(initialFullQuote);
        }
    }

    /**
     * The parameter is replaced by its namespace-stripped form; old labels are cleared and
     * storedSymbol is set before the empty check, so a null or empty symbol leaves the panel blank
     * and exports that value.
     */
    private void setupSymbolPanel(String symbol) {
        symbol = FutureUtil.dropDefaultNamespace(symbol);
        symbolPanel.removeAll();
        storedSymbol = symbol;
        if (symbol == null || symbol.isEmpty()) {
            return;
        }

        // Each matched part becomes its own label, so a namespace such as ":XYZ" in "ABC:XYZ" can
        // take a different colour from "ABC".
        Matcher matcher = SYMBOL_PART_PATTERN.matcher(symbol);
        while (matcher.find()) {
            CustomLabel label = set(new NoMarginLabel(matcher.group()), "OverviewSectionPanel.12");
            label.setFontSettings(new FontSettings(DOUBLE_BIG_FONT_SIZE));

            if (isNamespacePart(matcher.group())) {
                label.setColorSchemeGetter((ResourceGetter) NAMESPACE_COLOR_GETTER);
            } else {
                label.setColorSchemeGetter(PRICE_COLOR_GETTER);
            }
            symbolPanel.add(label);
        }
    }

    /**
     * Only a leading ':' marks a namespace part; parts starting with '-', '+' or '*' keep the
     * price colour.
     */
    private static boolean isNamespacePart(String matchedSymbolPart) {
        return matchedSymbolPart.startsWith(String.valueOf(':'));
    }

    @NonNls
    @Override
    public String getLayoutName() {
        return "OVERVIEW";
    }

    /**
     * Subclass hooks: the optional labels default to absent with empty export methods, so a
     * subclass adding a label overrides the matching export hook to include it.
     */
    protected Optional<JComponent> getCategoryLabel() {
        return Optional.empty();
    }

    protected void exportCategoryLabel(Exporter exporter) {}

    protected Optional<JComponent> getDescriptionLabel() {
        return Optional.empty();
    }

    protected void exportDescriptionLabel(Exporter exporter) {}

    /**
     * Required subclass component placed under the top quote area, with its own export step run
     * after the overview table closes.
     */
    protected abstract JComponent getBottomComponent();

    protected abstract void exportBottomComponent(Exporter exporter);

    /**
     * Exports the section as text, reading values from the visible labels rather than from a
     * stored quote.
     */
    private class ExportableImpl implements Exportable {
        @Override
        public String getTitle() {
            // The title uses trading time in the user's current time zone, while getFileTimestamp
            // below uses the system clock.
            return String.format(FUNDAMENTALS_OVERVIEW_ON, CommonFormatters.formatDateTime(TradingTime.getMillis(), TimeZoneManager.getCurrentTimeZone(cd)));
        }

        @Override
        public String getFileNameSuffix() {
            return FUNDAMENTALS_OVERVIEW;
        }

        @Override
        public long getFileTimestamp() {
            return System.currentTimeMillis();
        }

        /**
         * Opens a two-column table with a hidden header, then writes symbol, optional description,
         * bid, ask, each price label in registration order and optional category; the bottom
         * component is exported only after endTable, so its output falls outside this table.
         */
        @Override
        public void exportTo(Exporter exporter) {
            exporter.beginTable(TableStyle.NORMAL, "");
            exporter.beginHeader(HeaderStyle.INVISIBLE);
            exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
            exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
            exporter.endHeader();

            addRow(Labels.SYMBOL, storedSymbol, exporter);
            exportDescriptionLabel(exporter);
            addRow(Market.BID, buttonsPanel.getBidValueText(), exporter);
            addRow(Market.ASK, buttonsPanel.getAskValueText(), exporter);

            for (FullQuoteLabel label : priceLabels) {
                addRow(label.getName(), label.getValueText(), exporter);
            }
            exportCategoryLabel(exporter);

            exporter.endTable();
            exportBottomComponent(exporter);
        }

        /**
         * Writes one name and value pair as a single normal row of two text cells.
         */
        private void addRow(String name, String value, Exporter exporter) {
            exporter.beginRow(RowStyle.NORMAL);
            exporter.addTextCell(CellStyle.NORMAL, name);
            exporter.addTextCell(CellStyle.NORMAL, value);
            exporter.endRow();
        }

        /**
         * Export is offered unconditionally, even before any symbol or quote has been set.
         */
        @Override
        public boolean canExport() {
            return true;
        }
    }
}
