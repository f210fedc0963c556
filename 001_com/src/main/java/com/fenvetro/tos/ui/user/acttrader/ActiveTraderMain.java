/*
 * Builds a trading tab that puts a sidebar grid of gadgets above a position acceptor panel, and
 * marks its own context as an active-trader context. The Swing tree and the CURRENT_SYMBOLS
 * listener are set up in init, which is handed to delayTillShown; each change of grid symbols then
 * rebuilds the acceptor. Storing and loading write the allocator into the given node and the
 * acceptor into a child node named by its layout name. A static helper writes a nested text form
 * of grid preferences and imports it, and both reset and the predefined ATConfig layouts use it.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.jnlp.utils.IOUtils;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.ListConfigurator;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.pstate.grouping.GridTraderPositionAcceptor;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.GridContainer;
import com.fenvetro.tos.ui.user.util.GridMenuHelper;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.SidebarGridPanelAllocator;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.VisibilityTracker;
import com.fenvetro.tos.ui.user.util.composite.GridItem;
import com.fenvetro.tos.ui.user.util.composite.ItemType;
import com.fenvetro.tos.ui.user.util.dnd.DefaultDragableConfigProvider;
import com.fenvetro.tos.ui.user.util.dnd.DraggableConfigProvider;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * The Active Trader main layout
 */
public class ActiveTraderMain extends ConfigurableTab implements PropertyListener, DetachableComponent, GridContainer,
        Resettable
{
    /**
     * Key prefix shared by the allocator and by the preferences text that createTrademodePrefs
     * writes, so the generated keys match what the allocator reads.
     */
    @NonNls
    public static final String CONFIG_PREFIX = "ACT_TRD_";

    @NonNls
    private static final String VERTICAL = "VERTICAL";
    @NonNls
    private static final String TRADE_GRID = "TRADE_GRID";

    /**
     * Bound to this tab's context and set to true in the constructor, so code holding that context
     * can tell it belongs to an active-trader layout.
     */
    public static final BooleanKey IS_ACTIVE_TRADER = new BooleanKey();

    /**
     * The allocator gets 2 columns by 2 rows when it is built or loaded, while reset passes 2
     * columns by DEF_ROWS - 1 = 1 row.
     */
    private static final int DEF_COLS = 2;
    private static final int DEF_ROWS = 2;

    /**
     * Default buttons for the trade gadget, joined into one string by ListConfigurator in the
     * order listed.
     */
    public static final TradeGadgetConfig TRADE_GADGET_CONFIG = new TradeGadgetConfig(
        ListConfigurator.write(
            ButtonKey.BUY_MKT,
            ButtonKey.SELL_MKT,
            ButtonKey.MULTI_CANCEL,
            ButtonKey.REVERSE,
            ButtonKey.FLAT,
            ButtonKey.SECOND_LINE,
            ButtonKey.QUANTITY_WITH_BUTTONS,
            ButtonKey.ORDER_TEMPLATE,
            ButtonKey.AUTO_SEND,
            ButtonKey.ORDER_SETUP
        ), false, true, true);
    /**
     * Splits a gadget description such as "ACTIVETRADER 0.7 VERTICAL" into its type name, optional
     * weight and optional VERTICAL flag.
     */
    private static final Pattern SPACE_PATTERN = Pattern.compile(" ");

    private final GridPanelAllocator allocator;
    /**
     * Kept so detachComponent can build a fresh acceptor for the new context.
     */
    private final Function<ContextDescriptor, GridTraderPositionAcceptor> acceptorProvider;
    private final GridTraderPositionAcceptor acceptorPanel;
    private final ContextDescriptor cd;
    /**
     * Kept so detached copies and reset defaults reuse the same starting symbols.
     */
    private final String[] defaultSymbols;

    public ActiveTraderMain(ContextDescriptor parentCD, Function<ContextDescriptor, GridTraderPositionAcceptor> acceptorProvider,
            boolean isLazy, @NonNls String... defaultSymbols)
    {
        super(parentCD, LayoutType.ACTIVE_TRADER, isLazy);
        this.defaultSymbols = defaultSymbols;
        // Uses the context that the superclass derived from parentCD, so every binding below goes
        // to this tab's own context.
        this.cd = getContextDescriptor();

        OrderOriginPathManager.saveOriginBranch(cd, "active_trader");

        // The key is bound to the context before its value is set there.
        cd.bind(IS_ACTIVE_TRADER);
        IS_ACTIVE_TRADER.setValue(cd, true);

        VisibilityTracker.hookOneTimeTracker(cd, this);

        allocator = new SidebarGridPanelAllocator(cd, GadgetType.ACTIVETRADER, CONFIG_PREFIX, DEF_COLS, DEF_ROWS,
            TRADE_GADGET_CONFIG)
        {
            @Override
            protected JPanel createGridContentPanel() {
                return UIName.set(new JPanel(new BorderLayout()), "ActiveTraderMain.1");
            }
        };
        this.acceptorProvider = acceptorProvider;
        // The acceptor is built at once, not in init, so reset, configure and storeConfiguration
        // can reach it before init has run.
        this.acceptorPanel = acceptorProvider.apply(cd);
        UIName.set(acceptorPanel.getComponent(), "ActiveTraderMain.4");
        delayTillShown(this::init);
    }

    private void init() {
        setLayout(new BorderLayout());
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "ActiveTraderMain.2");
        add(panel, BorderLayout.CENTER);
        panel.add(allocator.getGridContent(), BorderLayout.CENTER);
        panel.add(acceptorPanel.getComponent(), BorderLayout.SOUTH);
        // addAndFireListener also fires at once, so the acceptor rebuilds for the symbols already
        // current when init runs.
        cd.addAndFireListener(GridPanelAllocator.CURRENT_SYMBOLS, this);
    }

    @Override
    public GridPanelAllocator getGrid() {
        return allocator;
    }

    @Override
    public void updateDetachedTitle() {
        allocator.updateDetachedTitle();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == GridPanelAllocator.CURRENT_SYMBOLS)
            acceptorPanel.rebuild();
    }

    @Override
    public void reset() {
        // Replaces the grid with generated defaults, whose own text holds COLUMN_COUNT=1 and
        // ROW_COUNT=2, together with the sizes 2 and 1 passed here. Then the acceptor is reset
        // too.
        allocator.configure(DEF_COLS, DEF_ROWS - 1, createDefaultActivePrefs());
        allocator.clearLoadedGridNames();
        acceptorPanel.reset();
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // The superclass, the allocator and the acceptor each store in turn. The acceptor goes to
        // the child node that loadConfiguration reads back.
        super.storeConfiguration(node);
        allocator.storeConfiguration(node);
        acceptorPanel.storeConfiguration(node.node(acceptorPanel.getLayoutName()));
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        // An empty node is not loaded. Instead the context's ConfigurationPoint stores its
        // configuration into it, and the allocator and acceptor keep their current state.
        if (node.isEmpty()) {
            ConfigurationPoint.KEY.getValue(cd).storeConfiguration(node);
        } else {
            allocator.configure(DEF_COLS, DEF_ROWS, node);
            acceptorPanel.configure(node.node(acceptorPanel.getLayoutName()));
        }
    }

    @Override
    public ActiveTraderMain detachComponent(ContextDescriptor cd) {
        // Builds a non-lazy copy in the new context and passes this tab's state through a fresh
        // LayoutPreferences. It then copies allocator state directly and refreshes the copy's
        // layout key.
        ActiveTraderMain layout = UIName.set(new ActiveTraderMain(cd, acceptorProvider, false, defaultSymbols),
            "ActiveTraderMain.5");
        LayoutPreferences prefs = new LayoutPreferences();
        storeConfiguration(prefs);
        layout.configure(prefs);
        layout.allocator.importConfiguration(allocator);
        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    public boolean needShowAccountInTitle() {
        return true;
    }

    @Override
    protected OrderEntrySliderModel createOrderEntrySliderModel() {
        return new OrderEntrySliderModel(SlideStrategy.JUMP);
    }

    /**
     * Writes preferences as nested braces and imports them. Example: 1 column, 2 rows, symbols
     * {"/ES"} and gadgets {ACTIVETRADER, CHART} give DEFAULT_TYPE=ACTIVETRADER. CELL0 then holds
     * both gadgets with SYMBOL=/ES, and CELL1 holds both with an empty SYMBOL.
     */
    private static Preferences createTrademodePrefs(String prefix, int column, int row, String[] symbols,
            String[] gadgetDescriptions)
    {
        LayoutPreferences prefs = new LayoutPreferences();
        @NonNls StringBuilder sb = new StringBuilder();
        // The default gadget is the first word of the first description, so gadgetDescriptions
        // must have at least one element.
        String defaultGadget = SPACE_PATTERN.split(gadgetDescriptions[0])[0];
        sb.append("{")
            .append(TRADE_GRID)
            .append("\n")
            .append(prefix)
            .append("COLUMN_COUNT")
            .append("=")
            .append(column)
            .append("\n")
            .append(prefix)
            .append("ROW_COUNT")
            .append("=")
            .append(row)
            .append("\n")
            .append(prefix)
            .append("DEFAULT_TYPE")
            .append("=")
            .append(defaultGadget);
        // Starts with every ItemType. Each listed gadget removes its own, and whatever remains is
        // written as hidden in every cell.
        Set<ItemType> absentItemTypes = EnumSet.noneOf(ItemType.class);
        absentItemTypes.addAll(Arrays.asList(ItemType.getValues()));
        int size = column * row;
        for (int i = 0; i < size; i++) {
            // Cells past the end of symbols get an empty symbol.
            String s = i < symbols.length ? symbols[i] : "";
            sb.append("\n{")
                .append(prefix)
                .append("CELL")
                .append(i)
                .append("\n")
                .append("SELECTED_TYPE=")
                .append(defaultGadget);
            for (String gadgetTypeAndWeight : gadgetDescriptions) {
                String[] gadgetDescription = SPACE_PATTERN.split(gadgetTypeAndWeight);
                // The first word must be an exact GadgetType constant name, or valueOf throws
                // IllegalArgumentException.
                GadgetType gadgetType = GadgetType.valueOf(gadgetDescription[0]);
                sb.append("\n{")
                    .append(gadgetType.name())
                    .append("\nSYMBOL=")
                    .append(s)
                    .append("\n");
                // WEIGHT is written only when a second word exists, e.g. 0.7 from "ACTIVETRADER
                // 0.7 VERTICAL". The third word sets VERTICAL only if it equals "VERTICAL"
                // exactly.
                if (gadgetDescription.length >= 2)
                    sb.append("WEIGHT=")
                        .append(gadgetDescription[1])
                        .append("\n");
                if (gadgetDescription.length >= 3 && VERTICAL.equals(gadgetDescription[2]))
                    sb.append("VERTICAL=true\n");
                sb.append("}");

                absentItemTypes.remove(ItemType.get(gadgetType));
            }
            for (ItemType itemType : absentItemTypes) {
                sb.append("\n{")
                    .append(itemType.getType().name())
                    .append("\n")
                    .append(GridItem.VISIBLE_CONFIG_PROPERTY.getName())
                    .append("=false")
                    .append("\n}");
            }
            // Closes the cell block opened above; the next brace closes the TRADE_GRID block.
            sb.append("\n}");
        }
        sb.append("\n}");
        StringReader r = new StringReader(sb.toString());
        try {
            // An IOException here is discarded, and the TRADE_GRID node is returned in either
            // case.
            LayoutPreferences.importNode(prefs, r, true);
        } catch (IOException ignored) {
        } finally {
            IOUtils.close(r);
        }
        return prefs.node(TRADE_GRID);
    }

    private Preferences createDefaultActivePrefs() {
        // Default layout for reset: one column of two cells, each with the active-trader gadget
        // and a chart on the default symbols.
        return createTrademodePrefs(CONFIG_PREFIX, 1, 2, defaultSymbols,
            new String[] { GadgetType.ACTIVETRADER.name(), GadgetType.CHART.name() });
    }

    @Override
    protected JComponent[] createManageComponents() {
        return new JComponent[] { allocator.getGridName(), allocator.getGridControl() };
    }

    @Override
    public boolean isShowResetButton() {
        return false;
    }

    @Override
    public boolean isShowDetachButton() {
        return false;
    }

    @Override
    public boolean isShowMenuButton() {
        return true;
    }

    @Override
    public JComponent createMenuButton(DetachActionListener detachActionListener) {
        // The provider builds four groups each time it runs: gadget menu, symbols items, reset and
        // detach.
        LazyMenuButton menuButton = UIName.set(new LazyMenuButton(), "ActiveTraderMain.3");
        menuButton.setProvider(() -> {
            List<List<JMenuItem>> items = new LinkedList<>();
            items.add(Collections.singletonList(allocator.getGadgetMenu()));
            // symbols menu
            items.add(GridMenuHelper.createSymbolsMenuItems(cd, allocator, menuButton));
            items.add(Collections.singletonList(TitlePanel.createResetMenuItem(this, menuButton)));
            items.add(Collections.singletonList(TitlePanel.createDetachMenuItem(detachActionListener)));
            return items;
        });

        return menuButton;
    }

    @Override
    public DraggableConfigProvider createDraggableConfigProvider() {
        return new DefaultDragableConfigProvider(cd);
    }

    /**
     * A predefined named layout whose preferences are built once, when the class is initialized,
     * through createTrademodePrefs.
     */
    public static class ATConfig implements ActiveTraderTabConfiguration {
        @NonNls
        private static final ATConfig LAYOUT_I = new ATConfig(
            "AT + Chart",
            new String[] { "/ES", "/NQ" },
            new String[] { GadgetType.ACTIVETRADER.name(), GadgetType.CHART.name() },
            1, 1);

        @NonNls
        private static final ATConfig LAYOUT_II = new ATConfig(
            "AT + 2 Charts",
            new String[]{"/ES"},
            new String[]{GadgetType.ACTIVETRADER.name(), GadgetType.CHART.name(), GadgetType.CHART_3.name()},
            1, 1);

        /**
         * The active-trader gadget here has weight 0.7 and the VERTICAL flag, followed by two
         * charts.
         */
        @NonNls
        private static final ATConfig LAYOUT_II_VERTICAL = new ATConfig(
            "Vertical AT + 2 Charts",
            new String[]{"/ES"},
            new String[]{GadgetType.ACTIVETRADER.name() + " 0.7 VERTICAL", GadgetType.CHART.name(),
                GadgetType.CHART_3.name()},
            1, 1);

        @NonNls
        private static final ATConfig LAYOUT_III = new ATConfig(
            "AT + 3 Charts",
            new String[]{"/ES"},
            new String[]{GadgetType.ACTIVETRADER.name() + " 1", GadgetType.CHART.name() + " 1", GadgetType.CHART_2.name(),
                GadgetType.CHART_3.name()},
            1, 1);
        /**
         * The four predefined layouts, in the order of this array.
         */
        public static final ATConfig[] CONFIGS = new ATConfig[] { LAYOUT_I, LAYOUT_II, LAYOUT_II_VERTICAL, LAYOUT_III };
        private final String name;
        private final Preferences preferences;

        /**
         * Every predefined layout passes 1 and 1, so each builds a single-cell grid.
         */
        private ATConfig(String name, String symbols[], String[] gadgets, int rowCount, int columnCount) {
            this.name = name;
            this.preferences = createTrademodePrefs(CONFIG_PREFIX, rowCount, columnCount, symbols, gadgets);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Preferences getPreferences() {
            return preferences;
        }
    }
}
