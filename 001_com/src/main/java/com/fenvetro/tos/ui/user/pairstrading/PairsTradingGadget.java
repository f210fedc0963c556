/*
 * Builds a pairs-trading gadget that stacks a symbol header, a `PairsTradingPanel` and a daily
 * chart inside a vertically scrolling panel. All parts share the gadget's `ContextDescriptor`
 * `cd`, which carries the symbol, charting and active-cell state. The header rebuilds its symbol
 * labels whenever the symbol changes. It splits namespace suffixes into separately colored labels
 * and shows the mark price only when a symbol is set. Chart defaults are migrated once per stored
 * configuration: `loadConfiguration` reads a flag, the charting listener applies the defaults when
 * that flag is false and then sets it true, and `storeConfiguration` persists it.
 */
package com.fenvetro.tos.ui.user.pairstrading;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.UIUtil;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.controls.panel.withseparators.PanelWithSeparators;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.NoMarginLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleComponentResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionMenuButton;
import com.fenvetro.tos.ui.user.alert.AlertLayout;
import com.fenvetro.tos.ui.user.alert.WizardCharting;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderAnalyzeTradeActionItem;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.QuoteDisplayControl;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.simeditor.AnalysisLayout;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.ConfigurableExplanationMessage;
import com.fenvetro.tos.ui.user.util.AlertEditableActionItem;
import com.fenvetro.tos.ui.user.util.CellPanel;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.SymbolGroupActionItem;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.toschart.facade.Charting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NonNls;

public class PairsTradingGadget extends AbstractGadget {

    private static final String ACTION_ITEM = LocalizerHook.getString_u("userbase.pairstrading.CreateAlertActionItem.ActionItem", "Create alert");
    public static final String MESSAGE_TEXT = LocalizerHook.getString_u("userbase.pairstrading.PairsTradingGadget.MessageText",
        "Note, that chart is plotted based on Last price, while the pair trade's trigger is set on Mark price.");
    public static final ConfigurableExplanationMessage MESSAGE = new ConfigurableExplanationMessage(MESSAGE_TEXT);
    public static final BooleanKey PAIRS_TRADING = new BooleanKey();
    /**
     * A multiplication sign, kept as a Unicode escape.
     */
    static final String MULTIPLY_SYMBOL = "\u00d7";

    /**
     * Measured in font-size units and converted to pixels in `doLayout`, so the chart's minimum
     * height scales with the current font.
     */
    private static final float MIN_CHART_HEIGHT_FS = 15; // given in font size

    @NonNls
    private static final Node<Boolean> CHART_DEFAULTS_MIGRATED_PROPERTY = Node.ofBoolean("PT_CHART_DEFAULTS_MIGRATED");
    /**
     * Shared by all instances. It holds the last key handed out so that `getLayoutName` produces
     * strictly increasing suffixes, even when several names are generated within the same
     * millisecond.
     */
    private static long lastUniqKey = 0;

    private final ChartGadget chart;
    private final PairsTradingPanel pairsTradingPanel;
    @NonNls
    private String layoutName;
    private final PairsTradingGadget.HeaderPanel header;
    private GridPanelAllocator.MaximizeListener listener;

    /**
     * Stays null until `loadConfiguration` sets it. The charting listener migrates only on an
     * explicit FALSE, so a null value leaves the chart defaults alone. TRUE means the migration
     * has been done.
     */
    private Boolean chartDefaultsMigrated;

    public PairsTradingGadget(ContextDescriptor parentCD) {
        super(parentCD, GadgetType.PAIRS_TRADING);
        // Runs before any binding. It reads the tab flags from `cd` to decide which
        // confirm-and-send action this context gets.
        reorderActionItems(cd);

        SymbolProperty.bindKeyAndGroup(cd);
        cd.bind(ChartGadget.CHARTING);
        cd.bind(PAIRS_TRADING);
        PAIRS_TRADING.setValue(cd, Boolean.TRUE);

        header = new PairsTradingGadget.HeaderPanel();
        chart = WizardCharting.createChartPanel(cd, ChartAggregationPeriod.DAY);
        pairsTradingPanel = UIName.set(new PairsTradingPanel(cd), "PairsTradingGadget.1");

        // Puts the chart's manage panel on top of the chart content, above the plot.
        chart.getContent().add(chart.getManagePanel(), BorderLayout.NORTH);

        // Fires on each change of the charting property. It returns early while the chart has no
        // `Charting` yet, and otherwise re-adds the Last-versus-Mark explanation to the current
        // charting.
        cd.addListener(ChartGadget.CHARTING, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                Charting charting = chart.getCharting();
                if (charting == null) {
                    return;
                }

                MESSAGE.addMessageToChart(charting);

                // Setting the flag to TRUE after applying the defaults means later charting
                // changes do not reapply them, and `storeConfiguration` records that the migration
                // happened.
                if (chartDefaultsMigrated != null && !chartDefaultsMigrated) {
                    WizardCharting.updateToPairsTraderDefault(charting, true);
                    chartDefaultsMigrated = Boolean.TRUE;
                }
            }
        });

        JComponent wrapper = UIName.set(new PairsTraderPlaceholderPanel(pairsTradingPanel.getModel(),
            chart.getContent()), "PairsTradingGadget.4");
        // Lays out the children by hand. The header gets its preferred height, the trading panel
        // gets the height it needs for the current width, and the chart wrapper fills the rest but
        // never drops below the minimum chart height. For example, a panel 600 px high with a 30
        // px header and a 200 px trader gives the wrapper 370 px.
        JPanel panel = UIName.set(new JPanel() {
            @Override
            public void doLayout() {
                int headerHeight = header.getPreferredSize().height;
                header.setBounds(0, 0, getWidth(), headerHeight);
                int traderHeight = pairsTradingPanel.getHeight(getWidth());
                pairsTradingPanel.setBounds(0, headerHeight, getWidth(), traderHeight);
                int wrapperHeight = Math.max(getHeight() - traderHeight - headerHeight,
                    LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(wrapper), MIN_CHART_HEIGHT_FS));
                wrapper.setBounds(0, traderHeight + headerHeight, getWidth(), wrapperHeight);
                // The preferred height is the sum of the three children, so when the wrapper is
                // held at its minimum the content outgrows the viewport and the vertical scrollbar
                // appears. A preferred width of 0 together with no horizontal scrollbar makes the
                // width follow the viewport.
                setPreferredSize(new Dimension(0, wrapper.getHeight() + pairsTradingPanel.getHeight() + headerHeight));
            }
        }, "PairsTradingGadget.8");
        header.addMouseListener(new MouseAdapter() { // maximize on double click
            @Override
            public void mouseClicked(MouseEvent e) {
                // `listener` is null until `setListener` is called and again after
                // `removeListener`, so double clicks are ignored then.
                if (UIUtil.isDoubleClick(e) && listener != null) {
                    listener.onMaximize();
                }
            }
        });
        panel.add(header);
        panel.add(pairsTradingPanel);
        panel.add(wrapper);

        JScrollPane scrollPane = new JScrollPane(panel,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        setContent(scrollPane);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        // Read before the chart loads, so the value is in place when the chart's charting property
        // fires the migration check.
        chartDefaultsMigrated = node.get(CHART_DEFAULTS_MIGRATED_PROPERTY);
        // The chart keeps its own settings in a child node named after the chart's layout name.
        chart.loadConfiguration(node.node(chart.getLayoutName()));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        // Only a TRUE flag is written. A false or null flag leaves the node unchanged, so a later
        // load sees whatever the node already held.
        if (chartDefaultsMigrated != null && chartDefaultsMigrated) {
            node.put(CHART_DEFAULTS_MIGRATED_PROPERTY, true);
        }
    }

    public void setListener(GridPanelAllocator.MaximizeListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    /**
     * The name is created lazily on first call and then kept. If `lastUniqKey` is 1000 and the
     * clock also reads 1000, the key becomes 1001 and the name is `PAIRS_TRADING_1001`.
     */
    @Override
    public @NonNls String getLayoutName() {
        if (layoutName == null) {
            long time = System.currentTimeMillis();
            if (lastUniqKey >= time) {
                time = lastUniqKey + 1;
            }
            lastUniqKey = time;
            layoutName = "PAIRS_TRADING_" + lastUniqKey;
        }
        return layoutName;
    }

    public void setLayoutName(String name) { this.layoutName = name; }

    /**
     * Header row: the symbol description, the symbol-group button and the mark price sit in the
     * center, and the symbol action menu sits on the east side.
     */
    private class HeaderPanel extends CustomPanel {
        private final SymbolActionMenuButton menuButton;
        private final JPanel symbolDescription;
        private final QuoteDisplayControl price;

        /**
         * Matches a colon followed by one or more uppercase letters, digits or `|` characters.
         * Each match is drawn as a separately colored namespace label.
         */
        private final Pattern namespacePattern = Pattern.compile(":[A-Z|0-9]+");
        private final SimpleComponentResourceGetter colorGetter = new SimpleComponentResourceGetter(
            ColorKey.D_126, ColorKey.D_132, ColorKey.B_208, ColorKey.B_232);

        public HeaderPanel() {
            super.setLayout(new BorderLayout());
            final PanelWithSeparators center = new PanelWithSeparators.HorizontalLayoutPanel(false, true);
            final PanelWithSeparators east = new PanelWithSeparators.HorizontalLayoutPanel(true, false);
            add(center, BorderLayout.CENTER);
            add(east, BorderLayout.EAST);
            DescriptiveSymbolSelector.assignSize(this);

            symbolDescription = UIName.set(new JPanel(), "PairsTradingGadget.10");
            symbolDescription.setBorder(new SeahorseEmptyBorder(0, 0.5f, 0, 0.5f));
            center.add(symbolDescription);
            center.add(SymbolGroupActionItem.createSymbolGroupButton(cd));

            price = UIName.set(new QuoteDisplayControl(cd, QuotePriceType.MARK), "PairsTradingGadget.6");
            // `addAndFireListener` runs the listener right away, so the header is filled in during
            // construction and then refreshed on every symbol change. A null symbol is treated as
            // empty, which hides the price.
            cd.addAndFireListener(SymbolProperty.KEY, new PropertyListener() {
                @Override
                public void propertyFired(PropertyKey<?> key) {
                    String value = SymbolProperty.KEY.getValue(cd);
                    if (value == null) {
                        value = "";
                    }
                    setSymbolDescription(value);
                    price.setVisible(!value.isEmpty());
                }

                // Rebuilds the labels from scratch on each call. Text without a colon becomes a
                // single label. Otherwise the text before each match and the match itself become
                // separate labels. For example, `AB:X1/CD:Y2` yields `AB`, `:X1`, `/CD` and `:Y2`,
                // with no trailing label because the last match ends the text.
                private void setSymbolDescription(String text) {
                    symbolDescription.removeAll();
                    symbolDescription.setLayout(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT, true, true, 0, 0));
                    text = FutureUtil.dropDefaultNamespace(text);
                    if (!text.contains(String.valueOf(':'))) {
                        symbolDescription.add(UIName.set(new FlatLabel(text), "PairsTradingGadget.5"));
                    } else {
                        Matcher nsMatcher = namespacePattern.matcher(text);
                        int end = 0;
                        while (nsMatcher.find()) {
                            symbolDescription.add(UIName.set(new NoMarginLabel(
                                text.substring(end, nsMatcher.start())), "PairsTradingGadget.2"));
                            String nsString = text.substring(nsMatcher.start(), nsMatcher.end());
                            CustomLabel customLabel = UIName.set(new NoMarginLabel(nsString), "PairsTradingGadget.3");
                            customLabel.setColorSchemeGetter(colorGetter);
                            symbolDescription.add(customLabel);
                            end = nsMatcher.end();
                        }
                        // A trailing label is added only after at least one match and only when
                        // text remains. Text that contains a colon but has no match adds no labels
                        // at all.
                        if (end < text.length() && end != 0) {
                            symbolDescription.add(UIName.set(new NoMarginLabel(
                                text.substring(end)), "PairsTradingGadget.11"));
                        }
                    }
                }
            });
            // Gives the price control the current symbol, because it is not among the
            // `SymbolProperty` listeners registered here.
            price.propertyFired(SymbolProperty.KEY);
            center.add(price);

            menuButton = UIName.set(new SymbolActionMenuButton(cd), "PairsTradingGadget.7");
            east.add(menuButton);

            // Fired immediately and on each change, so the header colors always reflect whether
            // the cell is active.
            cd.addAndFireListener(CellPanel.IS_ACTIVE_CELL, key -> setColorSchemeGetter(
                DescriptiveSymbolSelector.getCellHeaderColorScheme(Boolean.TRUE.equals(CellPanel.IS_ACTIVE_CELL.getValue(cd)))));
        }
    }

    /**
     * In the alerts tab, confirm-and-send is replaced by a "Create alert" item. In the
     * simulated-trades tab it becomes the similar-trade item, and in any other context the
     * registry is left untouched.
     */
    private static void reorderActionItems(ContextDescriptor cd) {
        if (AlertLayout.IS_ALERTS_TAB.getValue(cd)) {
            ActionRegistry.registerAction(cd, OrderActionItem.CONFIRM_AND_SEND, new AlertEditableActionItem(ACTION_ITEM) {
                @Override
                protected OrderDataNode createNewAlert(OrderDataNode alert) {
                    return null;
                }

                @Override
                public void executeAction(ActionContext context) {
                    List<OrderData> orders = createNewSimilarOrders(context);
                    AlertData alertData = new AlertData();
                    // Takes leg 0 of each similar order, so two orders become one two-leg alert
                    // with a MIXED spread.
                    List<CompositeLeg> legs = orders.stream().map(order -> order.getLeg(0)).collect(Collectors.toList());
                    alertData.setLegs(legs);
                    alertData.setSpread(Spread.MIXED);
                    OrderDataNode newAlert = OrderDataNode.valueOf(alertData);
                    newAlert.scaleQuantity(1.0d);
                    // The new context carries the built alert in place of the original selection
                    // and keeps the descriptor, base group and mouse event.
                    ActionContext newContext = new ActionContext(context.getContextDescriptor(), context.getBaseActionGroup(),
                        newAlert, context.getMouseEvent());
                    setOrdersForEditing(newContext, Collections.singleton(newAlert));
                }
            });
        } else if (AnalysisLayout.IS_SIMULATED_TRADES_TAB.getValue(cd)) {
            ActionRegistry.registerAction(cd, OrderActionItem.CONFIRM_AND_SEND, OrderAnalyzeTradeActionItem.SIMILAR_TRADE);
        }
    }
}
