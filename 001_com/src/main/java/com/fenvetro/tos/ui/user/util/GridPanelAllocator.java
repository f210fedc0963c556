/*
 * Lays out gadget cell panels in a resizable grid of rows and columns. The cells live in one flat
 * list in row-major order. The user can resize the grid, maximize one cell and step through the
 * cells, switch every cell to another gadget type, and save or load the whole arrangement.
 * setPanelGrid rebuilds the cell list, keeping cells that hold symbols. rebuildContent then shows
 * either the split pane, built from a weight model, or the single maximized cell. Shared context
 * properties carry the active cell, the current symbol and the set of shown symbols. Every
 * configuration key is prefixed with confPrefix, and loaders blank that prefix while reading
 * unprefixed data.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.ExpandableProxy;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.sharedconfiguration.GridUserStudiesChecker;
import com.fenvetro.tos.ui.sharedconfiguration.UserStudiesChecker;
import com.fenvetro.tos.ui.user.centrals.SingleUserConfigurationListener;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutConsumer;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.ui.user.util.composite.ItemType;
import com.fenvetro.tos.ui.user.util.flexgrid.Divider;
import com.fenvetro.tos.ui.user.util.flexgrid.FlexGridPane;
import com.fenvetro.tos.ui.user.util.flexgrid.Leaf;
import com.fenvetro.tos.ui.user.util.flexgrid.ModelNode;
import com.fenvetro.tos.ui.user.util.flexgrid.ModelReader;
import com.fenvetro.tos.ui.user.util.flexgrid.ModelVisitor;
import com.fenvetro.tos.ui.user.util.flexgrid.ModelWriter;
import com.fenvetro.tos.ui.user.util.flexgrid.Split;
import com.fenvetro.tos.ui.user.util.legacy.GridPanelAllocatorLegacyUtil;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;
import com.fenvetro.tos.ui.util.FrameTitleModifier;
import com.fenvetro.tos.widgets.ButtonLikeCombobox;
import com.fenvetro.tos.widgets.PanelWithWarnings;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;
import com.torbevel.tos.ui.user.techchart.TosDrawingsMigrator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * This class defines grid panel of gadget cells
 */

public class GridPanelAllocator implements PropertyListener, CellPanelController, CellPanelsContainer, SymbolsContainer {
    protected static final int MIN_COLUMN_NUMBER = 5;
    protected static final int MAX_COLUMN_NUMBER = 8;
    public static final int MAX_ROW_NUMBER = 4;
    /**
     * Number of CELL child nodes that storeConfiguration clears on each save, so cells left over
     * from an earlier, larger grid do not stay in the stored node; cells at or past this index are
     * not written.
     */
    private static final int ABSOLUTE_INDEX_MAXIMUM = 32;

    @NonNls
    private static final String GRID_LAYOUT_NODE = "GRID_LAYOUT";

    /**
     * Set of distinct non-null symbols shown across all cells, published by updateCurrentSymbols;
     * it starts as an empty set rather than null.
     */
    public static final PropertyKey<Set<String>> CURRENT_SYMBOLS = new PropertyKey<>();

    /**
     * Keys are always written after confPrefix; CELL is followed by the cell index, so with an
     * empty prefix cell 3 is stored under the child node CELL3.
     */
    @NonNls public static final String ROW_COUNT = "ROW_COUNT";
    @NonNls public static final String COLUMN_COUNT = "COLUMN_COUNT";
    @NonNls public static final String MAXIMIZED_INDEX = "MAXIMIZED_INDEX";
    @NonNls public static final String DEFAULT_TYPE = "DEFAULT_TYPE";
    @NonNls public static final String CELL = "CELL";

    /**
     * Base text of the gadget menu; refreshGadgetMenuName appends the current type's visible name
     * in parentheses.
     */
    private static final String SHOW_GADGET = LocalizerHook.getString_u(
            "userbase.util.GridPanelAllocator.ShowGadget", "Show gadget");

    private final GridMenuHelper gridMenuHelper;
    private final JMenu gadgetMenu;
    private final GadgetType defaultGadgetType;

    private final ButtonLikeCombobox gridCombobox;
    /**
     * Prepended to every stored key; loadExternalConfiguration and the exported getConfiguration
     * set it to "" temporarily and then restore it.
     */
    private String confPrefix;
    protected final ContextDescriptor cd;
    protected final JPanel gridContentPanel;
    /**
     * Cells in row-major order, index = row * columnCount + column; in a 2x3 grid, row 1 column 2
     * is index 5. The same index is the name of the cell's leaf in the flex model.
     */
    protected final ArrayList<CellPanel> cells = new ArrayList<CellPanel>();
    /**
     * Default gadget type shown in the gadget menu and stored as DEFAULT_TYPE; it is not read back
     * from the cells.
     */
    protected GadgetType gadgetType;

    /**
     * Split pane holding all cells when none is maximized; its model comes from buildFlexModel,
     * and each cell is added under its index as a string.
     */
    private final FlexGridPane flex;

    protected int rowCount;
    protected int columnCount;
    /**
     * -1 means no cell is maximized; any other value indexes cells.
     */
    protected int maximizedIndex = -1;
    /**
     * Pixel heights computed once by calculateSizes and used to clamp the content panel's
     * preferred height.
     */
    protected int minRowSize;
    protected int maxRowSize;
    private final GridBuilderPanel gridBuilder;

    private final SymbolsContainer.WatchListLoader wll;
    private final JPanel buttonPanel;
    /**
     * Divider weights saved before a cell is maximized and reapplied when the grid returns;
     * setPanelGrid replaces it with an empty node because the saved weights describe the old
     * shape.
     */
    private Preferences weights = new LayoutPreferences();
    protected final TradeGadgetConfig tradeGadgetConfig;
    private PanelWithWarnings panelWithWarnings;

    /**
     * Most recently queued symbol-set refresh; earlier queued refreshes see they are stale and do
     * nothing.
     */
    private Runnable lastSymbolUpdater;

    /**
     * Builds the controls, then the initial grid, then the listeners. The active-cell listener is
     * added last because it may fall back to cells.get(0), and setPanelGrid guarantees at least
     * one cell by then.
     */
    public GridPanelAllocator(ContextDescriptor cd, GadgetType defaultGadgetType, String confPrefix,
            int initialRows, int initialColumns, TradeGadgetConfig tradeGadgetConfig)
    {
        this.cd = new ContextDescriptor(cd);
        this.defaultGadgetType = defaultGadgetType;
        this.gadgetType = defaultGadgetType;
        this.confPrefix = confPrefix;
        this.tradeGadgetConfig = tradeGadgetConfig;
        this.cd.bind(CellPanel.GRID_TAG);
        // Tags the context with this allocator's identity string. From here on in the constructor,
        // the unqualified cd is the constructor parameter, not the field.
        CellPanel.GRID_TAG.setValue(this.cd, toString());
        cd.bind(Util.CUSTOMIZATION_MODE_KEY);
        Util.CUSTOMIZATION_MODE_KEY.setValue(cd, false);

        cd.bind(CellPanel.ACTIVE_CELL_KEY);
        cd.bind(SymbolProperty.KEY);
        cd.bind(CURRENT_SYMBOLS);
        // Starts empty so readers get a set even before any cell has a symbol.
        CURRENT_SYMBOLS.setValue(cd, Collections.<String>emptySet());

        // The scroll button panel is shown only while a cell is maximized; setMaximizedIndex
        // toggles its visibility.
        buttonPanel = UIName.set(new GridScrollButtonPanel(createButtonListener()), "GridPanelAllocator.1");

        gridBuilder = GridBuilderPanel.createGridBuilder()
                .highlightWholeCellBlock();
        // The popup is rebuilt on each opening. The grid set menu is added only in the USERGUI
        // module and when the subclass allows it, and the builder is told the current size so it
        // can mark it.
        gridCombobox = new GridCombobox(this, new ButtonLikeCombobox.Callback() {
            @Override
            public JPopupMenu prepareJPopupMenu() {
                JPopupMenu popupMenu = UIName.set(new JPopupMenu(), "GridPanelAllocator.6");
                popupMenu.add(gridBuilder);
                if (CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI) &&
                        gridMenuShouldBeShown()) {
                    popupMenu.addSeparator();
                    gridMenuHelper.fillGridMenu(popupMenu);
                }
                gridBuilder.setBorderRowColumn(rowCount, columnCount);
                return popupMenu;
            }
        });
        gadgetMenu = createGadgetMenu();

        // The popup is closed before the grid is rebuilt, so the rebuild does not happen under an
        // open menu.
        gridBuilder.setListener((rows, cols) -> {
            // Clear selected path to close the popup menu:
            MenuSelectionManager.defaultManager().clearSelectedPath();
            setPanelGrid(rows, cols);
        });
        gridContentPanel = createGridContentPanel();

        // configuring flex grid panel
        flex = UIName.set(new FlexGridPane(true), "GridPanelAllocator.7");
        flex.setContinuousLayout(false);
        flex.setDividerSize(5);

        // The content panel's height clamp reads minRowSize and maxRowSize, so they must be set
        // before setPanelGrid triggers the first layout.
        calculateSizes(); // before adding gadgets!
        setPanelGrid(initialRows, initialColumns); // here gadgets are added

        // Group 0 is skipped here and in propertyFired, so the two loops cover the same groups, 1
        // to the end.
        for (int k = 1; k < SymbolProperty.GROUPS.length; k++) // skipping 0-group
            cd.addListener(SymbolProperty.GROUPS[k], this);
        wll = new WatchListLoader(cd);
        // maximizedIndex is already -1, so this call does not rebuild; it only hides the scroll
        // button panel.
        setMaximizedIndex(-1);

        // Imports a named grid configuration. Null text is ignored. Otherwise the text is parsed,
        // drawings migration starts, and the GRID_LAYOUT node is loaded with the current size as
        // the default size, after which the configuration name is recorded. An IOException ends
        // the handler silently.
        SingleUserConfigurationListener userConfigurationListener = new SingleUserConfigurationListener() {
            @Override
            public void onUserConfiguration(UserConfigurationType type, String configurationKey,
                    String configuration) {
                if (configuration == null) {
                    return;
                }
                try {
                    Preferences prefs = new LayoutPreferences();
                    LayoutPreferences.importNode(prefs, new StringReader(configuration), true);
                    TosDrawingsMigrator.startGridDrawingsMigration(prefs, cd, configurationKey,
                        preferences -> gridMenuHelper.updateGridConfiguration(configurationKey, preferences));
                    loadExternalConfiguration(rowCount, columnCount, prefs.node(GRID_LAYOUT_NODE));
                    gridMenuHelper.setCurrentGridName(configurationKey);
                } catch (IOException e) {
                    // do nothing
                }
            }

            @Override
            public Preferences getConfiguration() {
                // Exports with confPrefix blanked, so the keys come out unprefixed as
                // loadExternalConfiguration expects; the prefix is restored afterwards.
                Preferences node = new LayoutPreferences().node(GRID_LAYOUT_NODE);
                String tmp = GridPanelAllocator.this.confPrefix;
                GridPanelAllocator.this.confPrefix = "";
                storeConfiguration(node);
                GridPanelAllocator.this.confPrefix = tmp;

                return node;
            }
        };
        ScreenshotBuilder gridScreenshotBuilder = new ScreenshotBuilder(gridContentPanel);
        UserStudiesChecker userStudiesChecker = new GridUserStudiesChecker(this);
        gridMenuHelper = createGridMenuHelper(cd, UserConfigurationType.GRID_SET, userConfigurationListener,
            gridScreenshotBuilder, userStudiesChecker);

        // addAndFireListener also runs the listener right away. When no cell is active, the first
        // cell is made active, and on each change of the active cell the shared symbol follows
        // that cell's symbol.
        cd.addAndFireListener(CellPanel.ACTIVE_CELL_KEY, key -> {
            ShortcutConsumer activeCellPanel = CellPanel.ACTIVE_CELL_KEY.getValue(cd);
            if (activeCellPanel == null) {
                activeCellPanel = cells.get(0);
                CellPanel.ACTIVE_CELL_KEY.setValue(cd, activeCellPanel);
            }
            SymbolProperty.KEY.setValue(cd, ((CellPanel) activeCellPanel).getSymbol());
        });
    }

    /**
     * Subclass hook deciding whether the grid set menu goes into the grid popup; here it is always
     * shown.
     */
    protected boolean gridMenuShouldBeShown() {
        return true;
    }

    /**
     * Subclass hook for supplying a different menu helper.
     */
    protected GridMenuHelper createGridMenuHelper(ContextDescriptor cd, UserConfigurationType type,
            SingleUserConfigurationListener userConfigurationListener, ScreenshotBuilder gridScreenshotBuilder,
            UserStudiesChecker userStudiesChecker) {
        return new GridMenuHelper(cd, UserConfigurationType.GRID_SET, userConfigurationListener, gridScreenshotBuilder,
            userStudiesChecker);
    }

    /**
     * The buttons cycle the maximized cell with wraparound: with 3 cells, next from 2 goes to 0
     * and previous from 0 goes to 2; restore returns to the full grid.
     */
    private GridScrollButtonPanel.GridScrollButtonListener createButtonListener() {
        return new GridScrollButtonPanel.GridScrollButtonListener() {
            @Override
            public void previous() {
                performRearrangement(() -> setMaximizedIndex(
                        getMaximizedIndex() > 0 ? getMaximizedIndex() - 1 : size() - 1));
            }
            @Override
            public void next() {
                performRearrangement(() -> setMaximizedIndex(
                        getMaximizedIndex() < size() - 1 ? getMaximizedIndex() + 1 : 0));
            }
            @Override
            public void restore() {
                performRearrangement(() -> setMaximizedIndex(-1));
            }
        };
    }

    /**
     * Preferred height is clamped to between rows*(2+minRowSize)+1 and rows*(2+maxRowSize)+1, and
     * the minimum equals the preferred. With 2 rows, minRowSize 91 and maxRowSize 155, the bounds
     * are 187 and 315, so a wish of 400 becomes 315.
     */
    protected JPanel createGridContentPanel() {
        return UIName.set(new JPanel(new BorderLayout()) {
            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }

            @Override
            public Dimension getPreferredSize() {
                Dimension dimension = super.getPreferredSize();
                int h_max = rowCount * (2 + maxRowSize) + 1;
                int h_min = rowCount * (2 + minRowSize) + 1;
                dimension.height = Math.max(Math.min(dimension.height, h_max), h_min);
                return dimension;
            }
        }, "GridPanelAllocator.3");
    }

    /**
     * One row's height is the symbol selector's preferred height plus 3, plus 4 to 8 table rows. A
     * selector of 24 with 16-pixel rows gives 27, so min 91 and max 155. The selector is built in
     * a throwaway child context, which is detached at the end.
     */
    private void calculateSizes() {
        int mandatory_height = 3;

        ContextDescriptor descriptor = new ContextDescriptor(cd);
        DescriptiveSymbolSelector dss = UIName.set(new DescriptiveSymbolSelector(descriptor), "GridPanelAllocator.4");
        mandatory_height += dss.getSymbolSelectorComponent().getPreferredSize().height;
        int row_height = UIManager.getInt("Table.rowHeight");
        // UIManager.getInt returns 0 when the look and feel defines no table row height, so 16 is
        // used then.
        if (row_height == 0)
            row_height = 16;
        minRowSize = mandatory_height + 4 * row_height;
        maxRowSize = mandatory_height + 8 * row_height;
        descriptor.detachFromParent();
    }

    public JComponent getGridName() {
        return gridMenuHelper.getNamedField();
    }

    /**
     * Reuses the same buttonPanel and gridCombobox as getGridControl; a Swing component has one
     * parent, so building one control strip takes them out of the other.
     */
    public JComponent getNameAndGridControl() {
        JPanel control_panel = UIName.set(new JPanel(new OneLineFlowLayout()), "GridPanelAllocator.8");
        control_panel.add(gridMenuHelper.getNamedField());
        control_panel.add(buttonPanel);
        control_panel.add(gridCombobox);
        return control_panel;
    }

    public JComponent getGridControl() {
        JPanel control_panel = UIName.set(new JPanel(new OneLineFlowLayout()), "GridPanelAllocator.2");
        control_panel.add(buttonPanel);
        control_panel.add(gridCombobox);
        return control_panel;
    }

    /**
     * The warnings wrapper is created once on first call and then reused.
     */
    public JComponent getGridContent() {
        if (panelWithWarnings == null) {
            panelWithWarnings = UIName.set(new PanelWithWarnings(cd, gridContentPanel),
                    "GridPanelAllocator.5");
        }
        return panelWithWarnings;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**************************************************************************
     *
     * external functions
     *
     **************************************************************************/

    public void setSymbol(int position, String symbol, boolean check) {
        // Clamps the position into the list: with 4 cells, 9 becomes 3 and -2 becomes 0. With no
        // cells the clamp yields 0, and the check below returns. Any maximized cell is restored
        // first; with check set, a symbol already shown in some cell is not placed again.
        position = Math.max(0, Math.min(position, size() - 1));
        if (position >= size())
            return; // grid has no cells
        setMaximized(null);
        symbol = Util.canonizeSymbol(symbol);
        if (check && containsSymbol(symbol))
            return;
        getCellPanel(position).setSymbol(symbol);
    }

    public void setGridLayoutName(String name) {
        gridMenuHelper.setCurrentGridName(name);
    }

    public String getGridLayoutName() {
        return gridMenuHelper.getCurrentGridName();
    }

    public void setPriceLevels(int position, String symbol, List<Double> priceLevels) {
        getCellPanel(position).setPriceLevels(symbol, priceLevels);
    }

    /**
     * Each cell's symbol is compared with TosMath.equals; the first match ends the search.
     */
    public boolean containsSymbol(String symbol) {
        for (CellPanel cellPanel : cells)
            if (TosMath.equals(symbol, cellPanel.getSymbol()))
                return true;
        return false;
    }

    /**************************************************************************
     *
     * internal functions
     *
     **************************************************************************/

    public void setPanelGrid(int rows, int columns) {
        // Sizes below 1 become 1, so the grid always has at least one cell. The new cell array is
        // filled in four passes: non-empty cells keep their row and column; other non-empty cells
        // take the first free slots; empty cells return to their old position if it is free;
        // leftovers fill any gaps. Anything unplaced is disposed, and new panels fill the rest.
        rows = Math.max(1, rows);
        columns = Math.max(1, columns);

        // Old panels are nulled out of this snapshot once placed, so each panel lands in at most
        // one slot. On the first call rowCount and columnCount are 0, so only new panels are
        // created.
        CellPanel [] old_cells = cells.toArray(new CellPanel[cells.size()]);
        CellPanel [] new_cells = new CellPanel[rows * columns];

        // store existing active panels with the same positions in grid
        for (int row = 0; row < Math.min(rowCount, rows); row++)
            for (int column = 0; column < Math.min(columnCount, columns); column++) {
                int old_index = row * columnCount + column;
                int new_index = row * columns + column;
                if (!old_cells[old_index].hasEmptySymbol()) {
                    new_cells[new_index] = old_cells[old_index];
                    old_cells[old_index] = null;
                }
            }

        // distribute non-empty remaining panels to empty positions in the new grid
        for (int i = 0, n = 0; i < old_cells.length; i++)
            if (old_cells[i] != null && !old_cells[i].hasEmptySymbol()) {
                while (n < new_cells.length && new_cells[n] != null)
                    n++;
                if (n < new_cells.length) {
                    new_cells[n] = old_cells[i];
                    old_cells[i] = null;
                }
            }

        // new grid was augmented - return empty but available panels to their old places
        for (int row = 0; row < Math.min(rowCount, rows); row++)
            for (int column = 0; column < Math.min(columnCount, columns); column++) {
                int old_index = row * columnCount + column;
                int new_index = row * columns + column;
                if (old_cells[old_index] != null && new_cells[new_index] == null) {
                    new_cells[new_index] = old_cells[old_index];
                    old_cells[old_index] = null;
                }
            }

        // distribute remaining old panels to the remaining empty positions
        for (int i = 0, n = 0; i < old_cells.length; i++)
            if (old_cells[i] != null) {
                while (n < new_cells.length && new_cells[n] != null)
                    n++;
                if (n < new_cells.length) {
                    new_cells[n] = old_cells[i];
                    old_cells[i] = null;
                }
            }

        // dispose unused old panels
        for (CellPanel old_cell : old_cells)
            if (old_cell != null) {
                // Unplaced panels lose their gadget and have their context detached from the
                // grid's context.
                old_cell.destroyGadget(false);
                old_cell.getPanelContext().detachFromParent();
            }
        for (int i = 0; i < new_cells.length; i++) {
            if (new_cells[i] == null)
                new_cells[i] = createCellPanel();
        }

        // set new layout based on new array of panels
        setMaximized(null);
        // The counts change only after the passes above, which index old_cells with the old
        // columnCount.
        rowCount = rows;
        columnCount = columns;
        cells.clear();
        cells.addAll(Arrays.asList(new_cells));
        weights = new LayoutPreferences();
        // maximizedIndex is -1 at this point, so rebuildContent rebuilds the flex model and adds
        // every new cell under its index.
        performRearrangement(this::rebuildContent);
    }

    /**
     * Each cell gets its own child context created from this grid's context.
     */
    protected CellPanel createCellPanel() {
        return new CellPanel(new ContextDescriptor(cd), this, null, tradeGadgetConfig);
    }

    /**
     * Forwards a fired symbol group (groups 1 and up) to every cell; any other key is ignored.
     */
    public void propertyFired(PropertyKey<?> key) {
        for (int k = 1; k < SymbolProperty.GROUPS.length; k++) { // skipping 0-group
            if (key == SymbolProperty.GROUPS[k]) {
                for (final CellPanel cellPanel : cells)
                    cellPanel.symbolGroupFired(SymbolProperty.GROUPS[k]);
                break;
            }
        }
    }

    @Override
    public void symbolUpdated(CellPanel panel) {
        updateCurrentSymbolsOnce();
        SymbolProperty.KEY.setValue(cd, panel.getSymbol());
    }

    private int size() {
        return cells.size();
    }

    public CellPanel getCellPanel(int index) {
        return cells.get(index);
    }

    @Override
    public Collection<CellPanel> getCellPanels() {
        // Returns a copy, so a caller's iteration is not disturbed when the grid rebuilds its
        // list.
        return new ArrayList<CellPanel>(cells);
    }

    /**
     * When maximizing, the flex weights are saved first, because adding the maximized cell's
     * component to the content panel takes it out of flex. Going back, configureWeights rebuilds
     * flex from those weights and re-adds every cell.
     */
    private void rebuildContent() {
        if (getMaximizedIndex() != -1) {
            storeWeights(weights); // remember current weights before changing layout
            CellPanel maximizedPanel = getCellPanel(maximizedIndex);
            setContent(maximizedPanel.getComponent());
            CellPanel.ACTIVE_CELL_KEY.setValue(cd, maximizedPanel);
        } else {
            configureWeights(weights); // restore previously remembered weights
            setContent(flex);
        }
    }

    /**
     * Subclass hook for wrapping layout changes; here the change simply runs at once.
     */
    protected void performRearrangement(@NotNull Runnable rearrangement) {
        rearrangement.run();
    }

    /**
     * After swapping in the content, the look and feel is reapplied to the new tree. The grid icon
     * is repainted, and the title and symbol set are refreshed.
     */
    private void setContent(JComponent content) {
        gridContentPanel.removeAll();
        gridContentPanel.add(content);
        LAFUtil.updateComponentTreeUI(gridContentPanel);
        Util.trueRepaint(gridContentPanel);
        gridCombobox.repaint(); // grid icon depends on the current layout
        updateDetachedTitle();
        updateCurrentSymbols();
    }

    /**
     * A model stored in the node is used as is. Otherwise an equal-weight model is built: for 2x3,
     * a split of two rows at 0.5 each with a Divider between, each row a column split of leaves 0
     * to 2 and 3 to 5 at 1/3 each. A single row is returned without the outer split.
     */
    private ModelNode buildFlexModel(Preferences node) {
        ModelReader reader = ModelReader.readModel(node, null);
        ModelNode model = reader.getModel();
        if (model != null)
            return model;

        int k = 0; // index of panel

        if (rowCount > 1) {
            Split rowsSplit = new Split();
            List<ModelNode> rows = new ArrayList<>(rowCount * 2 - 1);
            double weight = 1d / rowCount;
            for (int i = 0; i < rowCount; i++) {
                if (i > 0)
                    rows.add(new Divider());
                // The one-element array carries the running leaf index into buildFlexRow and back
                // out.
                int[] data = {k}; // k will be incremented inside buildFlexRow method
                ModelNode row = buildFlexRow(data);
                row.setWeight(weight);
                rows.add(row);
                k = data[0];
            }
            rowsSplit.setChildren(rows);
            model = rowsSplit;
        } else {
            int[] data = {k}; // k will be incremented inside buildFlexRow method
            model = buildFlexRow(data);
        }
        return model;
    }

    /**
     * Leaves are named with consecutive indices taken by post-increment from data[0]; one column
     * yields a bare leaf without a split. The local cells list shadows the field.
     */
    private ModelNode buildFlexRow(int... data) { // data is [0] == k index of panel
        ModelNode row;
        if (columnCount > 1) {
            Split columnSplit = new Split(true);
            List<ModelNode> cells = new ArrayList<>(columnCount * 2 - 1);
            double weight = 1d / columnCount;
            for (int j = 0; j < columnCount; j++) {
                if (j > 0)
                    cells.add(new Divider());
                Leaf leaf = new Leaf(String.valueOf(data[0]++));
                leaf.setWeight(weight);
                cells.add(leaf);
            }
            columnSplit.setChildren(cells);
            row = columnSplit;
        } else {
            Leaf leaf = new Leaf(String.valueOf(data[0]++));
            row = leaf;
        }
        return row;
    }

    /**
     * Sorts cells by symbol and keeps the divider weights, so only the cells move. Two blank
     * symbols compare equal; otherwise a null goes last, while an empty string sorts before any
     * symbol through compareTo.
     */
    @Override
    public void sortAlphabetically() {
        setMaximized(null);
        storeWeights(weights);
        cells.sort((cell1, cell2) -> {
            String s1 = cell1.getSymbol();
            String s2 = cell2.getSymbol();
            if (StringUtils.isBlank(s1) && StringUtils.isBlank(s2)) {
                return 0;
            } else {
                return s1 == null ? 1 : s2 == null ? -1 : s1.compareTo(s2);
            }
        });
        // rebuildContent already reapplies weights when nothing is maximized; the explicit call
        // reapplies the weights saved above.
        performRearrangement(() -> {
            rebuildContent();
            configureWeights(weights);
        });
    }

    /**
     * Copies another grid's layout by storing it into a fresh node and configuring from it, using
     * that grid's size as the default size and taking its layout name.
     */
    public void importConfiguration(GridPanelAllocator allocator) {
        Preferences prefs = new LayoutPreferences();
        allocator.storeConfiguration(prefs);
        setGridLayoutName(allocator.getGridLayoutName());
        configure(allocator.getRowCount(), allocator.getColumnCount(), prefs);
    }

    // reads configurations stored without the conf prefix, filtering legacy prefixes if needed
    public void loadExternalConfiguration(int defaultRowCount, int defaultColCount, Preferences node) {
        // Stored external keys carry no prefix, so the prefix is blanked during the read and
        // restored afterwards; legacy key prefixes are filtered out first.
        String tmp = confPrefix;
        confPrefix = "";

        GridPanelAllocatorLegacyUtil.filterOutNodePrefixIfNeeded(node);
        configure(defaultRowCount, defaultColCount, node);

        confPrefix = tmp;
    }

    public void configure(int defaultRowCount, int defaultColCount, Preferences node) {
        // Missing counts fall back to the given defaults, and a missing maximized index to -1,
        // since storeConfiguration omits it when nothing is maximized. After the rebuild, each
        // cell reads its CELL<i> child, and that child's name becomes its composite layout name.
        gridMenuHelper.setGridNameFromConfiguration(node);
        int rowCount = node.get(confPrefix + ROW_COUNT, defaultRowCount, Integer.class);
        int columnCount = node.get(confPrefix + COLUMN_COUNT, defaultColCount, Integer.class);
        int maximized_index = node.get(confPrefix + MAXIMIZED_INDEX, -1, Integer.class);
        setPanelGrid(rowCount, columnCount);
        for (int i = 0; i < size(); i++) {
            CellPanel panel = getCellPanel(i);
            String compositeName = confPrefix + CELL + i;
            panel.setCompositeGadgetLayoutName(compositeName);
            panel.configure(node.node(compositeName));
        }
        // The shared symbol is set to the first cell's symbol.
        if (size() > 0) {
            SymbolProperty.KEY.setValue(cd, getCellPanel(0).getSymbol());
        }
        updateDetachedTitle();
        performRearrangement(() -> {
            // maximizedIndex is -1 after setPanelGrid, so setMaximizedIndex rebuilds only when a
            // stored index is not -1. An unknown DEFAULT_TYPE name makes GadgetType.valueOf throw
            // IllegalArgumentException.
            gridContentPanel.removeAll();
            configureWeights(node);
            gridContentPanel.add(flex);
            gadgetType = GadgetType.valueOf(node.get(confPrefix + DEFAULT_TYPE, defaultGadgetType.name()));
            refreshGadgetMenu();
            setMaximizedIndex(maximized_index);
        });
    }

    /**
     * Selects the radio item whose text equals the type's visible name, stopping at the first
     * match, then retitles the menu.
     */
    private void refreshGadgetMenu() {

        Component[] items = gadgetMenu.getMenuComponents();
        for (Component item : items) {
            if (item instanceof JRadioButtonMenuItem) {
                JRadioButtonMenuItem switchItem = (JRadioButtonMenuItem) item;
                if (switchItem.getText().equals(gadgetType.getVisibleName())) {
                    switchItem.setSelected(true);
                    break;
                }
            }
        }
        refreshGadgetMenuName(gadgetMenu, gadgetType);
    }

    /**
     * Replaces the flex model from the node and re-adds every cell under its index as the leaf
     * name.
     */
    private void configureWeights(Preferences node) {
        flex.removeAll();
        flex.setModel(buildFlexModel(node));
        for (int i = 0; i < size(); i++)
            flex.add(getCellPanel(i).getComponent(), String.valueOf(i));
    }

    /**
     * Applies a preset: the default type and size come first. Each cell is then reset and switched
     * to its preset type, the comma-separated symbols load in order, and chart cells are tuned.
     * "SPY,QQQ" on a 3x3 grid fills cells 0 and 1 only.
     */
    public void init(Initializer initializer) {
        gadgetType = initializer.getDefaultGadType();
        refreshGadgetMenuName(gadgetMenu, gadgetType);
        setPanelGrid(initializer.getRows(), initializer.getColumns());
        for (int i = 0; i < size(); i++) {
            getCellPanel(i).reset();
            getCellPanel(i).switchToType(initializer.getType(i), true);
        }
        loadSymbols(Arrays.asList(initializer.getSymbols().split(",")));
        for (int i = 0; i < size(); i++)
            initializer.tuneGadget(i, getCellPanel(i).gadget);
        gridMenuHelper.clearNames();
    }

    public void storeConfiguration(Preferences node) {
        // A maximized index of -1 is not written, and configure reads a missing index as -1.
        gridMenuHelper.saveGridNameForConfiguration(node);

        node.put(confPrefix + ROW_COUNT, rowCount);
        node.put(confPrefix + COLUMN_COUNT, columnCount);
        if (maximizedIndex != -1)
            node.put(confPrefix + MAXIMIZED_INDEX, maximizedIndex);
        node.put(confPrefix + DEFAULT_TYPE, gadgetType.name());
        // Each CELL child from 0 to 31 is removed before being rewritten, so stale children from a
        // larger grid disappear.
        for (int index = 0; index < ABSOLUTE_INDEX_MAXIMUM; index++) {
            String child_name = confPrefix + CELL + index;
            node.node(child_name).removeNode();
            if (index < size()) {
                CellPanel panel = getCellPanel(index);
                panel.setCompositeGadgetLayoutName(child_name);
                panel.storeConfiguration(node.node(child_name));
            }
        }

        storeWeights(node);
    }

    private void storeWeights(Preferences node) {
        // Writes the weights of flex's current model into the node by visiting the model.
        ModelVisitor modelWriter = new ModelWriter(node, flex, false); // we access flex here
        flex.getModel().accept(modelWriter);
    }

    public void loadSymbolsFromWatchList(int watchListId) {
        wll.loadWatchList(this, watchListId);
    }

    /**
     * Symbols go to cells in order, up to the shorter of the list and the cell count. Extra
     * symbols are dropped, and extra cells keep their symbols. Every collapsed ExpandableProxy up
     * the parent chain whose content is on that chain is then expanded.
     */
    public void loadSymbols(List<String> symbols) {
        setMaximized(null);
        for (int i = 0; i < symbols.size() && i < size(); i++)
            setSymbol(i, symbols.get(i), false);
        for (Component component = gridContentPanel; component != null;
            component = component.getParent())
        {
            if (component.getParent() instanceof ExpandableProxy) {
                ExpandableProxy expandableProxy = (ExpandableProxy) component.getParent();
                if (expandableProxy.getContent() == component && !expandableProxy.isExpanded()) {
                    expandableProxy.setExpanded(true);
                }
            }
        }
    }

    @Override
    public void clearSymbols() {
        // One null per cell goes through loadSymbols with the check off, so every cell is set
        // regardless of duplicates.
        loadSymbols(Collections.nCopies(size(), (String) null));
    }

    public int getMaximizedIndex() {
        return maximizedIndex;
    }

    /**
     * Maximizing needs at least two cells.
     */
    public boolean canMaximize() {
        return size() > 1;
    }

    public boolean isMaximized() {
        return getMaximizedIndex() != -1;
    }

    /**
     * indexOf returns -1 for null or for a panel not in this grid, so setMaximized(null) restores
     * the full grid.
     */
    public void setMaximized(CellPanel cell) {
        int index = cells.indexOf(cell);
        performRearrangement(() -> setMaximizedIndex(index));
    }

    /**
     * Rebuilds only when the index changes, but the scroll buttons' visibility is updated on every
     * call.
     */
    private void setMaximizedIndex(int index) {
        if (maximizedIndex != index) {
            maximizedIndex = index;
            rebuildContent();
        }
        buttonPanel.setVisible(index != -1);
    }

    /**
     * Each cell exports in grid order.
     */
    public void exportTo(Exporter exporter) {
        for (CellPanel cellPanel : cells)
            cellPanel.exportTo(exporter);
    }

    /**
     * True as soon as any one cell can export.
     */
    public boolean canExport() {
        for (CellPanel cellPanel : cells)
            if (cellPanel.canExport())
                return true;
        return false;
    }

    public JMenuItem getGadgetMenu() {
        return gadgetMenu;
    }

    /**
     * Every item in the menu shares a single SwitchMenuListener; the provider ignores its
     * argument.
     */
    private JMenu createGadgetMenu() {
        ActionListener switchListener = new SwitchMenuListener();
        GadgetTypeListenerProvider listenerProvider = ignore -> switchListener;
        JMenu menu = GadgetTypeActionItem.createActionMenu(cd, "", gadgetType, listenerProvider);
        refreshGadgetMenuName(menu, gadgetType);

        return menu;
    }

    /**
     * A null type leaves plain "Show gadget"; otherwise the visible name follows in parentheses.
     */
    private static void refreshGadgetMenuName(JMenuItem gadgetMenu, GadgetType gadgetType) {
        StringBuilder sb = new StringBuilder(SHOW_GADGET);
        if (gadgetType != null) {
            sb.append(' ').append('(').append(gadgetType.getVisibleName())
                    .append(')');
        }
        gadgetMenu.setText(sb.toString());
    }

    public GridMenuHelper getGridMenuHelper() {
        return gridMenuHelper;
    }

    /**
     * With no cell maximized, the title gets all non-null symbols in grid order; otherwise it gets
     * only the maximized cell's symbol, even if that is null.
     */
    public void updateDetachedTitle() {
        if (maximizedIndex == -1) {
            List<String> symbols = new ArrayList<String>();
            for (CellPanel cell : cells) {
                String symbol = cell.getSymbol();
                if (symbol != null) {
                    symbols.add(symbol);
                }
            }
            FrameTitleModifier.Helper.updateDetachedTitle(cd, symbols);
        } else {
            FrameTitleModifier.Helper.updateDetachedTitle(cd,
                    Collections.singletonList(cells.get(maximizedIndex).getSymbol()));
        }
    }

    /**
     * Only grows: from 2x3, expandGrid(1, 5) gives 2x5, and a request that already fits changes
     * nothing.
     */
    public void expandGrid(int rows, int cols) {
        if (rows > getRowCount() || cols > getColumnCount()) {
            setPanelGrid(Math.max(rows, getRowCount()), Math.max(cols, getColumnCount()));
        }
    }

    /**
     * Routes a shortcut to the active cell of the given context; returns false when no cell is
     * active.
     */
    public static boolean handleShortcut(ContextDescriptor cd, ShortcutId shortcutId, ShortcutKey shortcutKey) {
        ShortcutConsumer cellPanel = CellPanel.ACTIVE_CELL_KEY.getValue(cd);
        if (cellPanel == null)
            return false;
        return cellPanel.handleShortcut(shortcutId, shortcutKey);
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    public void clearLoadedGridNames() {
        gridMenuHelper.clearNames();
    }

    /**
     * Each call queues a runnable and records it as the latest. Only the latest one recomputes
     * when run, so a burst of cell updates causes one recomputation.
     */
    private void updateCurrentSymbolsOnce() {
        Threads.invokeLater(lastSymbolUpdater = new Runnable() {
            @Override
            public void run() {
                if (lastSymbolUpdater == this)
                    updateCurrentSymbols();
            }
        });
    }

    private void updateCurrentSymbols() {
        // A new set is built on each call rather than editing the published one.
        Set<String> symbols = new HashSet<String>();
        for (final CellPanel cellPanel : cells) {
            String symbol = cellPanel.getSymbol();
            if (symbol != null) {
                symbols.add(symbol);
            }
        }
        CURRENT_SYMBOLS.setValue(cd, symbols);
    }

    /**************************************************************************
     *
     * Customization helper class to initialize symbols, gadget type
     *
     **************************************************************************/

    public static class Initializer {
        /**
         * Preset grid with comma-separated symbols; the first six cells become dashboards and the
         * rest charts.
         */
        private final String symbols;
        private final int rows;
        private final int columns;

        public Initializer(@NonNls String symbols, int rows, int columns) {
            this.symbols = symbols;
            this.rows = rows;
            this.columns = columns;
        }

        public int getRows() {
            return rows;
        }

        public int getColumns() {
            return columns;
        }

        /**
         * With a 3x3 preset, cells 0 to 5 get DASHBOARD and cells 6 to 8 get CHART; tuneGadget
         * uses the same cut-off of 6.
         */
        public GadgetType getType(int index) {
            return index < 6 ? GadgetType.DASHBOARD : GadgetType.CHART;
        }

        public GadgetType getDefaultGadType() {
            return GadgetType.DASHBOARD;
        }

        public String getSymbols() {
            return symbols;
        }

        /**
         * A composite gadget is unwrapped to its CHARTS item, and a missing chart item skips the
         * tuning.
         */
        void tuneGadget(int index, AbstractGadget gadget) {
            if (index < 6)
                return; // We don't do any tuning to non chart gadgets
            ChartGadget panel;
            if (gadget instanceof CompositeGadget) {
                CompositeGadget composite = (CompositeGadget) gadget;
                AbstractGadget gadgetContent = composite.getGadget(ItemType.CHARTS);
                panel = (ChartGadget) gadgetContent;
            } else {
                panel = (ChartGadget) gadget;
            }
            if (panel == null)
                return;
            activateChartPanel(panel);
        }

        /**
         * Sets the chart to one day of 5-minute candles with overlapped volume and kept time zoom,
         * zoomed to the 10 most recent bars. It then marks the configuration as overridden.
         */
        private static void activateChartPanel(ChartGadget panel) {
            panel.initializeExternal();
            Charting charting = panel.getCharting();
            ChartContext chartContext = charting.getCommands().getChart().getContext();
            final TimeFrameAggregationSettings settings =
                    TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DAY1, ChartAggregationPeriod.MIN5);
            charting.getCommands().setChartPaintingType(ChartPaintingType.CANDLE);
            charting.getCommands().applyChartAggregationOnlyIfChanged(settings);
            charting.getCommands().setOverlappedVolume(true);
            charting.getCommands().setKeepTimeZoom(true);
            chartContext.setZoomState(ZoomState.ZOOM_MOST_RECENT);
            ((TosConfigurationProvider) charting.getConfigurationProvider()).setMostRecentBars(10);
            panel.setConfigurationOverriden(true);
        }
    }

    private static class GridCombobox extends ButtonLikeCombobox {
        public GridCombobox(GridPanelAllocator allocator, Callback callback) {
            super("", callback);
            this.setIcon(new GridIcon(allocator, this));
        }

        /**
         * Right alignment is reapplied after each UI update.
         */
        @Override
        public void updateUI() {
            super.updateUI();
            setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }

    public interface MaximizeListener {
        void onMaximize();
    }

    private class SwitchMenuListener implements ActionListener {

        /**
         * The action command is matched against each available type's name; an unmatched command
         * does nothing.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            for (GadgetType type : GadgetType.AVALAIBLE_TYPES) {
                if (e.getActionCommand().equals(type.name())) {
                    switchToType(type);
                    return;
                }
            }
        }

        private void switchToType(GadgetType type) {
            for (CellPanel panel : cells) {
                // keep the panel's symbol across the gadget switch
                String symbol = panel.getSymbol();
                panel.switchToType(type, true);
                panel.setSymbol(symbol);
            }
            // Records the new default so storeConfiguration saves it as DEFAULT_TYPE, and retitles
            // the menu to match.
            gadgetType = type;
            refreshGadgetMenuName(gadgetMenu, type);
        }

    }
}
