/*
 * Builds the Swing view for one scanner condition group: a titled section holding a resizable,
 * scrollable stack of scan, pattern and thinkScript filter views, plus a prompt row shown while
 * the group has no filters. The constructor creates the views from the model, lays them out,
 * subscribes to model events, asks the model to refresh all filters, then adds the title-bar
 * buttons. Model callbacks toggle the prompt and visibility, and scroll newly added filters into
 * view on a deferred pass. The scroll area's height is capped by a custom scroll pane that shares
 * spare height within an optional parent component. The hidden flag and area height are saved and
 * restored through preferences.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.scanner.ScannerConditionGroup;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomMenuItem;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.multisplit.MultiSplitPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.Nullable;

/**
 * Implements LAFAware so a look-and-feel change re-fits the filter area, and Configurable so the
 * hidden flag and filter-area height persist per logic type.
 */
public class ConditionGroupPanel implements LAFAware, Configurable {
    private static final String ADD_SPREAD_FILTER = LocalizerHook.getString_u("userbase.scanner.ConditionGroupPanel.AddSpreadFilter", "Add spread filter ");
    private static final String ADD_FILTER = LocalizerHook.getString_u("userbase.scanner.ConditionGroupPanel.AddFilter", "Add filter ");
    private static final String EMPTY_LIST_PROMPT_START = LocalizerHook.getString_u("userbase.scanner.ConditionGroupPanel.EmptyListPromptStart", "Click ");
    private static final String EMPTY_LIST_PROMPT_END = LocalizerHook.getString_u("userbase.scanner.ConditionGroupPanel.EmptyListPromptEnd", " to add a filter to this condition  ");
    private static final String CLEAR_CONDITION = LocalizerHook.getString_u("userbase.scanner.ConditionGroupPanel.ClearCondition", "Remove all filters");
    private static final String REMOVE_CONDITION = LocalizerHook.getString_u("userbase.scanner.ConditionGroupPanel.RemoveCondition", "Remove condition group");
    /**
     * In font-size units, converted to pixels in ConditionGroupScrollPane.getMaximumSize as the
     * height budget for the parent component.
     */
    private static final float MAX_SCROLL_HEIGHT = 35;

    private static final Node<Boolean> HIDDEN_PROPERTY = Node.ofBoolean("HIDDEN");
    private static final Node<Integer> HEIGHT_PROPERTY = Node.ofInteger("HEIGHT");
    /**
     * Appended to the logic type name to form the configuration key, e.g. ALL becomes
     * "ALL_COND_GROUP".
     */
    private static final String NODE_SUFFIX = "_COND_GROUP";

    private final ThinkScriptFiltersView tsFilters;
    private final PatternFiltersView patternFilters;
    private final ScanFiltersView scanFilters;
    private final JPanel panel;
    private final CustomPanel contentWrapper;
    private final JScrollPane filterScroll;
    private final MultiSplitPane resizablePane;
    private final CustomPanel defaultFilterPanel;
    private final DefaultTitlePanel groupTitlePanel;

    private final JMenuItem addPatternFilter = UIName.set(new JMenuItem(PatternFilterPanel.PATTERN), "ConditionGroupPanel.1");
    private final FlatButton addSpreadFilter = UIName.set(
            new FlatButton(ADD_SPREAD_FILTER, TosIconFactory.getIcon(IconFontCharacter.ADD)), "ConditionGroupPanel.2");
    private final FlatDropDownButton addNewFilter = UIName.set(
            new FlatDropDownButton(ADD_FILTER, TosIconFactory.getIcon(IconFontCharacter.ADD)), "ConditionGroupPanel.3");
    /**
     * Assigned only in stock-hacker mode by createAddConditionButton, so it stays null in the
     * other mode and is null until addMenuButtons runs.
     */
    @Nullable
    private CustomMenuItem addGroupBtn;
    /**
     * When null, the scroll pane's maximum height depends only on its content and ignores any
     * parent budget.
     */
    @Nullable
    private JComponent parentComponent;
    /**
     * True while the vertical scrollbar is hidden, meaning all filters fit; updateFilterListSize
     * then snaps the area to its maximum size so it follows the content.
     */
    private boolean isMaximumHeight;

    private final ConditionGroupPanelModel model;

    public ConditionGroupPanel(ConditionGroupPanelModel model) {
        this.model = model;
        // getConfigName reads the model through this object, so registration must come after the
        // model field is assigned.
        registerConfigComponent();
        scanFilters = new ScanFiltersView(model.getScanFilters());
        patternFilters = new PatternFiltersView(model.getPatternFilters());
        tsFilters = new ThinkScriptFiltersView(model.getTsFilters());
        defaultFilterPanel = UIName.set(createDefaultFilterPanel(), "ConditionGroupPanel.8");
        contentWrapper = UIName.set(new CustomPanel(new EnhancedGridBagLayout()), "ScanFilterPanel.4");
        filterScroll = UIName
            .set(new ConditionGroupScrollPane(contentWrapper, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), "ScanQueryPanel.5");
        resizablePane = UIName.set(new MultiSplitPane(), "ConditionGroupPanel.13");
        groupTitlePanel = UIName.set(new DefaultTitlePanel(), "ScanQueryPanel.9");
        // Hiding the group enables the add-condition menu item and showing it disables it, so a
        // removed group can be brought back; the null check covers the period before addGroupBtn
        // exists and the mode where it is never created.
        panel = UIName.set(new StaticSection(model.getLogicType().getText(), groupTitlePanel, resizablePane) {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                if (addGroupBtn != null) {
                    addGroupBtn.setEnabled(!visible);
                }
            }
        }, "ScanQueryPanel.10");

        createGui();
        // The listener is registered before updateAllFilters so that any event the refresh fires
        // reaches updateView.
        model.addModelListener(new ModelListener());
        model.updateAllFilters();
        addMenuButtons();
    }

    private void createGui() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        // Filters are stacked vertically with a 0.1 gap; the pattern and thinkScript views are
        // included only in stock-hacker mode, and the empty-list prompt is always last.
        Container filterListPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.1f)), "ScanFilterPanel.3");
        filterListPanel.add(scanFilters.getUiComponent(), gbc);
        if (model.isStockHacker()) {
            filterListPanel.add(patternFilters.getUiComponent(), gbc);
            filterListPanel.add(tsFilters.getUiComponent(), gbc);
        }
        filterListPanel.add(defaultFilterPanel);

        // The single wrapper cell still fills horizontally with full weight, so the filter list
        // spans the scroll viewport's width.
        gbc.gridwidth = 1;
        contentWrapper.add(filterListPanel, gbc);
        // The size scheme derives the wrapper's height from the current filter count (see
        // getSizeSchemeGetter).
        contentWrapper.setLayoutSizeSchemeGetter(getSizeSchemeGetter());

        // When the horizontal scrollbar appears or disappears, the scroll pane's maximum height
        // changes by the scrollbar padding, so the area is re-fitted.
        filterScroll.getHorizontalScrollBar().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                updateFilterListSize();
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                updateFilterListSize();
            }
        });
        // A visible vertical scrollbar means the content overflows, so the area is not at full
        // content height.
        filterScroll.getVerticalScrollBar().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                isMaximumHeight = false;
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                isMaximumHeight = true;
            }
        });
        // updateFilterListSize, storeConfiguration and loadConfiguration all read the first
        // component of the split pane's model; filterScroll is the only component added here.
        resizablePane.add(filterScroll);
    }

    private CustomPanel createDefaultFilterPanel() {
        CustomPanel defaultPanel = new CustomPanel(new GridBagLayout());
        defaultPanel.setLayoutSizeSchemeGetter(ScanPanels.PANEL_SIZE_GETTER);
        defaultPanel.setColorSchemeGetter(ScanPanels.BACKGROUND_GETTER);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;

        CustomLabel emptyListLabelStart = UIName.set(new CustomLabel(EMPTY_LIST_PROMPT_START), "ConditionGroupPanel.9");
        CustomLabel emptyListLabelIcon;
        CustomLabel emptyListLabelEnd = UIName.set(new CustomLabel(EMPTY_LIST_PROMPT_END), "ConditionGroupPanel.10");
        // The prompt's middle label shows the same text and icon as the add control in the title
        // bar, so the prompt names the button the user should click.
        if (model.isStockHacker()) {
            emptyListLabelIcon = UIName
                    .set(new CustomLabel(ADD_FILTER, TosIconFactory.getIcon(IconFontCharacter.ADD)), "ConditionGroupPanel.11");
        } else {
            emptyListLabelIcon = UIName
                    .set(new CustomLabel(ADD_SPREAD_FILTER, TosIconFactory.getIcon(IconFontCharacter.ADD)), "ConditionGroupPanel.12");
        }

        defaultPanel.add(emptyListLabelStart);
        defaultPanel.add(emptyListLabelIcon);
        defaultPanel.add(emptyListLabelEnd);
        return defaultPanel;
    }

    /**
     * Stock-hacker mode gets a drop-down whose option item appears only when single-option filters
     * are allowed and whose pattern item appears only for logic types other than NONE; the other
     * mode gets a single spread button that reuses the scan view's add-stock action.
     */
    private void addMenuButtons() {
        if (model.isStockHacker()) {
            JPopupMenu addNewFilterMenu = new JPopupMenu();
            addNewFilter.setPopupMenu(addNewFilterMenu);
            groupTitlePanel.addToTheRight(addNewFilter);
            addStockFilterButton(addNewFilterMenu);
            if (model.isSingleOptionAllowed()) {
                addOptionFilterButton(addNewFilterMenu);
            }
            addFundamFilterButton(addNewFilterMenu);
            addStudyFilterButton(addNewFilterMenu);
            if (model.getLogicType() != ScannerConditionGroup.LogicType.NONE) {
                addPatternFilterButton(addNewFilterMenu);
            }
            addNewFilter.setPopupMenu(addNewFilterMenu);
            groupTitlePanel.addToTheRight(addNewFilter);
            createAddConditionButton();
        } else {
            addSpreadFilter.addActionListener(scanFilters.getOnAddStockClick());
            groupTitlePanel.addToTheRight(addSpreadFilter);
        }
    }

    private void addStockFilterButton(JPopupMenu menu) {
        JMenuItem addStockFilter = UIName.set(
                new JMenuItem(FilterProcessorPanelModel.FilterLabel.STOCK.getText()), "ConditionGroupPanel.4");
        addStockFilter.addActionListener(scanFilters.getOnAddStockClick());
        menu.add(addStockFilter);
    }

    private void addOptionFilterButton(JPopupMenu menu) {
        JMenuItem addOptionFilter = UIName.set(
                new JMenuItem(FilterProcessorPanelModel.FilterLabel.OPTION.getText()), "ConditionGroupPanel.5");
        addOptionFilter.addActionListener(scanFilters.getOnAddOptionClick());
        menu.add(addOptionFilter);
    }

    private void addFundamFilterButton(JPopupMenu menu) {
        JMenuItem addFundamFilter = UIName.set(
                new JMenuItem(FilterProcessorPanelModel.FilterLabel.FUNDAMENTAL.getText()), "ConditionGroupPanel.6");
        addFundamFilter.addActionListener(scanFilters.getOnAddFundamClick());
        menu.add(addFundamFilter);
    }

    private void addStudyFilterButton(JPopupMenu menu) {
        JMenuItem addStudyFilter = UIName.set(
                new JMenuItem(ThinkScriptFilterPanel.STUDY), "ConditionGroupPanel.7");
        addStudyFilter.addActionListener(tsFilters.getOnAddClick());
        menu.add(addStudyFilter);
    }

    private void addPatternFilterButton(JPopupMenu menu) {
        addPatternFilter.addActionListener(patternFilters.getOnAddClick());
        menu.add(addPatternFilter);
    }

    /**
     * Disables whichever add control this mode placed in the title bar once the filter limit is
     * reached.
     */
    public void setMaxReached(boolean isMaxReached) {
        if (model.isStockHacker()) {
            addNewFilter.setEnabled(!isMaxReached);
        } else {
            addSpreadFilter.setEnabled(!isMaxReached);
        }
    }

    /**
     * Adds Condition Group Menu Button
     */
    public void addCondMenuBtn() {
        MenuButton condMenu = createCondMenu();
        groupTitlePanel.addToTheRight(condMenu);
    }

    /**
     * The menu holds two items: one clears the group's filters, and one hides the group and also
     * clears its filters.
     */
    private MenuButton createCondMenu() {
        MenuButton condMenu = UIName.set(new MenuButton(), "ConditionGroupPanel.14");
        List<JMenuItem> condMenuGrp = new ArrayList<>();

        // After the model drops all filters the content shrinks, so the area height is re-fitted
        // to avoid leaving empty space.
        ActionListener removeFiltersListener = e -> {
            model.onRemoveAllFilters();
            updateFilterListSize();
        };

        JMenuItem removeGroupFilters = UIName.set(new JMenuItem(CLEAR_CONDITION), "ConditionGroupPanel.15");
        removeGroupFilters.addActionListener(removeFiltersListener);
        JMenuItem removeGroup = UIName.set(new JMenuItem(REMOVE_CONDITION), "ConditionGroupPanel.16");
        // Both listeners run on this item: hiding the panel goes through the overridden
        // setVisible, which re-enables addGroupBtn.
        removeGroup.addActionListener((e) -> panel.setVisible(false));
        removeGroup.addActionListener(removeFiltersListener);

        condMenuGrp.add(removeGroup);
        condMenuGrp.add(removeGroupFilters);
        condMenu.addGroup(condMenuGrp);
        return condMenu;
    }

    private void createAddConditionButton() {
        addGroupBtn = UIName.set(new CustomMenuItem(model.getLogicType().getText()), "ConditionGroupPanel.17");
        // Showing the panel also disables this item through the overridden setVisible, so it is
        // only clickable while the group is hidden.
        addGroupBtn.addActionListener((e) -> panel.setVisible(true));
    }

    /**
     * Returns Add condition group button
     */
    public CustomMenuItem getAddConditionButton() {
        // Returns null unless the group was built in stock-hacker mode.
        return addGroupBtn;
    }

    public JPanel getPanel() {
        return panel;
    }

    public ConditionGroupPanelModel getModel() {
        return model;
    }

    public ScanFiltersView getScanFilters() {
        return scanFilters;
    }

    public ThinkScriptFiltersView getTsFilters() {
        return tsFilters;
    }

    /**
     * The pattern menu item is disabled once the group has a pattern filter, so the menu cannot
     * add a second one. The prompt row is visible only while the model has no filters.
     */
    public void updateView() {
        addPatternFilter.setEnabled(!model.hasPatternFilters());
        defaultFilterPanel.setVisible(!model.hasFilters());
        if (filterScroll != null && contentWrapper != null) {
            updateFilterListSize();
        }
        if (panel != null) {
            Util.trueRepaint(panel);
        }
    }

    /**
     * Computes the y coordinate of a one-row rectangle ending just above the thinkScript and
     * pattern views and the scan-view height returned for that index. E.g. wrapper 300, scan
     * height 50, thinkScript 40, pattern 30, row 20 gives 300-50-40-30-20 = 160.
     */
    private int getNewScanFilterLocation(int filterPixelHeight, int index) {
        return contentWrapper.getHeight() - scanFilters.getUiComponentHeight(index) - tsFilters.getUiComponent().getHeight() -
                patternFilters.getUiComponent().getHeight() - filterPixelHeight;
    }

    /**
     * The pattern view sits directly above the thinkScript view, so only that view and one row are
     * subtracted: 300-40-20 = 240.
     */
    private int getNewPatternFilterLocation(int filterPixelHeight) {
        return contentWrapper.getHeight() - tsFilters.getUiComponent().getHeight() - filterPixelHeight;
    }

    /**
     * The thinkScript view is the last visible item once filters exist, because the prompt is then
     * hidden; the new row is the bottom row: 300-20 = 280.
     */
    private int getNewTsFilterLocation(int filterPixelHeight) {
        return contentWrapper.getHeight() - filterPixelHeight;
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // An ALL group is stored as shown, whatever its visibility, when the watch-list model has
        // no filters; otherwise the stored flag is the panel's current hidden state. The stored
        // height is that of the split pane's first component.
        if (!model.getWatchListModel().hasFilters() && this.model.getLogicType() == ScannerConditionGroup.LogicType.ALL) {
            node.put(HIDDEN_PROPERTY, false);
        } else {
            node.put(HIDDEN_PROPERTY, !panel.isVisible());
        }
        node.put(HEIGHT_PROPERTY, resizablePane.getModel().getComponents().get(0).getHeight());
    }

    @Override
    public void loadConfiguration(Preferences node) {
        boolean isVisible = !node.get(HIDDEN_PROPERTY);
        panel.setVisible(isVisible);
        // Sizing is deferred through Threads.invokeLater rather than applied immediately; if no
        // height is stored, the wrapper's maximum height is used.
        Threads.invokeLater(() -> {
            Component filterListViewContainer = resizablePane.getModel().getComponents().get(0);
            filterListViewContainer.setSize(contentWrapper.getWidth(), node.get(HEIGHT_PROPERTY, contentWrapper.getMaximumSize().height));
        });
    }

    private void registerConfigComponent() {
        // The key comes from getConfigName, so the key is unique for each logic type under the
        // model's configuration descriptor.
        ConfigurationPoint.registerUniqChildComponent(model.getCd(), this, getConfigName(this));
    }

    public static String getConfigName(ConditionGroupPanel group) {
        return group.getModel().getLogicType().name() + NODE_SUFFIX;
    }

    void setParentComponent(@Nullable JComponent parentComponent) {
        this.parentComponent = parentComponent;
    }

    /**
     * Snaps the area to the scroll pane's maximum size when it has grown past that maximum or when
     * everything already fits. E.g. a current height of 400 with a maximum of 300 becomes 300; the
     * area is never enlarged while the vertical scrollbar is visible.
     */
    void updateFilterListSize() {
        Component filterResize = resizablePane.getModel().getComponents().get(0);
        if (filterResize.getSize().height > filterScroll.getMaximumSize().height || isMaximumHeight) {
            filterResize.setSize(filterScroll.getMaximumSize());
            Util.trueRepaint(panel);
        }
    }

    /**
     * Preferred size equals maximum size, both computed from the filter count, and the minimum is
     * 3.6 units. Each filter takes 3.5 units plus a 0.1 gap between neighbours, matching the 0.1
     * spacing of the list layout: 3 filters give 10.5 + 0.2 = 10.7 units. An empty group keeps 3.5
     * units for the prompt row.
     */
    private ResourceGetter<LayoutSizeScheme> getSizeSchemeGetter() {
        return new SingleResourceGetter(seahorseLookAndFeel -> new LayoutSizeScheme() {
            @Override
            public FontSizeDimension getPreferredFontSizeDimension() {
                return getMaximumFontSizeDimension();
            }

            @Override
            public FontSizeDimension getMinimumFontSizeDimension() {
                return new FontSizeDimension(null, 3.6f);
            }

            @Override
            public FontSizeDimension getMaximumFontSizeDimension() {
                return new FontSizeDimension(null, calculateHeight());
            }

            private float calculateHeight() {
                int numFilters = scanFilters.getModel().filtersNum() +
                        tsFilters.getModel().filtersNum() +
                        patternFilters.getModel().filtersNum();
                if (numFilters == 0) {
                    return 3.5f;
                }
                return 3.5f * numFilters + 0.1f * (numFilters - 1);
            }
        });
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // A look-and-feel change alters the pixel size of font-based units, so the height cap must
        // be re-applied.
        updateFilterListSize();
    }

    private class ModelListener implements ConditionGroupPanelModel.Listener {
        @Override
        public void allFiltersUpdated() {
            updateView();
        }

        @Override
        public void classicFilterAdded(int index) {
            // Deferred so the new filter row has been laid out before its position is computed.
            // The visible rectangle is one 3.5-unit row, the same per-filter height used by
            // calculateHeight.
            Threads.invokeLater(() -> {
                int filterPixelHeight = LAFUtil.getCurrent(panel).getFontSizeResolver().convertFontSizeToPixels(3.5f);
                int locY = getNewScanFilterLocation(filterPixelHeight, index);
                contentWrapper.scrollRectToVisible(new Rectangle(0, locY, filterScroll.getWidth(), filterPixelHeight));
            });
        }

        @Override
        public void patternFilterAdded() {
            Threads.invokeLater(() -> {
                int filterPixelHeight = LAFUtil.getCurrent(panel).getFontSizeResolver().convertFontSizeToPixels(3.5f);
                int locY = getNewPatternFilterLocation(filterPixelHeight);
                contentWrapper.scrollRectToVisible(new Rectangle(0, locY, filterScroll.getWidth(), filterPixelHeight));
            });
        }

        @Override
        public void thinkScriptFilterAdded() {
            Threads.invokeLater(() -> {
                int filterPixelHeight = LAFUtil.getCurrent(panel).getFontSizeResolver().convertFontSizeToPixels(3.5f);
                int locY = getNewTsFilterLocation(filterPixelHeight);
                contentWrapper.scrollRectToVisible(new Rectangle(0, locY, filterScroll.getWidth(), filterPixelHeight));
            });
        }

        @Override
        public void reset() {
            // After a reset the group stays visible only if the model still has filters.
            panel.setVisible(model.hasFilters());
        }
    }

    /**
     * A scroll pane that caps its maximum height so the filter area can grow only into the free
     * height left within the parent component.
     */
    private class ConditionGroupScrollPane extends JScrollPane {
        public ConditionGroupScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
            super(view, vsbPolicy, hsbPolicy);
        }

        @Override
        public Dimension getMaximumSize() {
            SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
            Dimension filtersMaxSize = contentWrapper.getMaximumSize();
            int filtersMaxHeight = (int)filtersMaxSize.getHeight();
            int linePadding = laf.getFontSizeResolver().convertFontSizeToPixels(0.1f);
            // Adds room for the horizontal scrollbar plus a 0.1-unit line gap only while that
            // scrollbar is visible, so the bar never covers the last filter.
            int scrollBarPadding = getHorizontalScrollBar().isVisible() ? Util.getScrollBarWidth() + linePadding : 0;

            int viewPortMaxHeight = filtersMaxHeight + scrollBarPadding;
            if (parentComponent == null) {
                return new Dimension((int)filtersMaxSize.getWidth(), viewPortMaxHeight);
            }
            int scanMaxHeight = laf.getFontSizeResolver().convertFontSizeToPixels(MAX_SCROLL_HEIGHT);
            int scanCurrentHeight = parentComponent.getHeight();
            int scanFreeHeight = Math.max(scanMaxHeight - scanCurrentHeight, 0);
            // The parent's overflow beyond its budget is split evenly among its other children,
            // with at least one share. E.g. a budget of 700, a parent height of 800 and 3 children
            // give a free height of 0 and a shrink of 100/2 = 50.
            int scanForcedShrink = Math.max(scanCurrentHeight - scanMaxHeight, 0) / Math.max(parentComponent.getComponentCount() - 1, 1);

            int scrollCurrentHeight = getHeight();
            // The current height is grown by the free height, or reduced by this pane's shrink
            // share, but never beyond the content's needs or below the wrapper's minimum. E.g. a
            // current height of 300 with the numbers above gives min(viewport, 250) = 250; with a
            // parent height of 600 and a viewport maximum of 500 it gives min(500, 400) = 400.
            int newMaxHeight = Math.max(Math.min(viewPortMaxHeight, scanFreeHeight - scanForcedShrink + scrollCurrentHeight), (int)contentWrapper.getMinimumSize().getHeight());
            return new Dimension((int)filtersMaxSize.getWidth(), newMaxHeight);
        }

        @Override
        public Dimension getMinimumSize() {
            // Ties the pane's minimum to the wrapper's minimum of 3.6 units, so at least one
            // filter row stays visible.
            return contentWrapper.getMinimumSize();
        }
    }
}
