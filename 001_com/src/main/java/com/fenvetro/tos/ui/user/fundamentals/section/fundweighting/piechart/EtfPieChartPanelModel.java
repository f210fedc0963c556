/*
 * Drives an ETF holdings pie chart from two Swing sources, a holdings table and an industry tree,
 * and sends chart clicks back to the table. The constructor builds three chart models, one per
 * EtfPieChartState, and calcState picks the active one: one of the two overview models (chosen by
 * overviewMode) when the tree root is the lead selection, and the grouped categories model
 * otherwise. Table and tree change events rebuild two id-keyed caches and recalculate only the
 * active model, while selection events move selections between the table, the active chart and
 * selectedEntity. State and selected-entity listeners are told after each real change.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.piechart;

import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.AbstractEntityPieChartModel;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.DefaultPieChartModel;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.GroupingPieChartModel;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartModel;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartText;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.EtfHoldingColumn;
import com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.EtfHoldingsTableModel;
import com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.GICSColor;
import com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.IndustryNode;
import com.fenvetro.util.Pair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.ListSelectionModel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NonNls;

/**
 * Model of the ETF holdings pie chart: keeps the chart state and selection in sync
 * with the holdings table and the industry tree.
 */
public class EtfPieChartPanelModel {

    /**
     * "#.##" keeps at most two fraction digits and drops trailing zeros, so formatPercent turns
     * 0.1234 into "12.34%" and 0.5 into "50%".
     */
    @NonNls
    private static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("#.##");
    /**
     * Argument 1 is the formatted percent, shown in bold, and argument 2 is the slice name, e.g.
     * "<html><b>12.34%</b> Others" for the others slice.
     */
    @NonNls
    private static final String TOOLTIP_FORMAT = "<html><b>%1$s</b> %2$s";

    private static final String TOTAL_FUND_INDUSTRIES =
        LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.piechart.EtfPieChartPanelModel.TotalFundIndustries",
            "Total Fund Industries");
    /**
     * The %d is filled with tableModel.getShownHoldingCount() in getOverviewHoldingsEmptyText.
     */
    private static final String TOTAL_TOP_N_HOLDINGS =
        LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.piechart.EtfPieChartPanelModel.TotalTopNHoldings",
            "Total Top %d Holdings");
    private static final String ALL_HOLDINGS =
        LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.piechart.EtfPieChartPanelModel.AllHoldings",
            "All Holdings");
    private static final String OTHERS =
        LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.piechart.EtfPieChartPanelModel.Others",
            "Others");
    private static final String SELECT_CATEGORY_FOR_DATA =
        LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.piechart.EtfPieChartPanelModel.SelectCategoryForData",
            "Select category for data");

    /**
     * Color id for the "others" slice in the models that set one; getColors casts ids back to this
     * pair type.
     */
    private static final Pair<ColorKey, ColorKey> OTHERS_COLOR_ID = new Pair<>(ColorKey.D_196, ColorKey.B_288);

    private final EtfHoldingsTableModel tableModel;
    private final ListSelectionModel tableSelectionModel;
    private final TreeModel treeModel;
    private final TreeSelectionModel treeSelectionModel;

    private final DefaultPieChartModel<EtfHolding> overviewHoldingsModel;
    private final CategoryOverviewPieChartModel<IndustryNode, EtfHolding> overviewSectorsModel;
    private final GroupingPieChartModel<EtfHolding, IndustryNode> categoriesModel;

    /**
     * Filled once in the constructor with one model per state; recalculateChart and
     * getPieChartModel look models up here.
     */
    private final Map<EtfPieChartState, AbstractEntityPieChartModel<?>> models = new EnumMap<>(EtfPieChartState.class);

    /**
     * Maps holdingId to table row index and is rebuilt on every table change; if two rows share an
     * id, the later row wins. It turns a chart selection back into a table row.
     */
    private final Map<Object, Integer> tableRowCache = new HashMap<>();
    /**
     * Maps holdingId to the tree node whose holdings list contains it; the tree is walked in
     * preorder, so a holding listed under a parent and a child ends up mapped to the child.
     */
    private final Map<Object, IndustryNode> holdingCategoryCache = new HashMap<>();

    /**
     * Null until the constructor's first updateState; calcState never returns null, so that first
     * call always sets it, recalculates and notifies.
     */
    private EtfPieChartState state;
    private final List<Consumer<EtfPieChartState>> stateListeners = new ArrayList<>();
    private EtfHolding selectedEntity;
    private final List<Consumer<EtfHolding>> selectedEntityListeners = new ArrayList<>();
    private EtfPieChartOverviewMode overviewMode = EtfPieChartOverviewMode.SECTORS;

    public EtfPieChartPanelModel(EtfHoldingsTableModel tableModel, ListSelectionModel tableSelectionModel,
        TreeModel treeModel, TreeSelectionModel treeSelectionModel)
    {
        this.tableModel = tableModel;
        this.tableSelectionModel = tableSelectionModel;
        this.treeModel = treeModel;
        this.treeSelectionModel = treeSelectionModel;

        models.put(EtfPieChartState.OVERVIEW_HOLDINGS, overviewHoldingsModel = createOverviewHoldingsModel());
        models.put(EtfPieChartState.OVERVIEW_SECTORS, overviewSectorsModel = createOverviewSectorsModel());
        models.put(EtfPieChartState.CATEGORIES, categoriesModel = createCategoriesModel());

        tableModel.addHoldingsChangeListener(this::tableChanged);
        tableSelectionModel.addListSelectionListener(e -> tableSelectionChanged());
        treeModel.addTreeModelListener(new TreeModelListener() {
            @Override
            public void treeNodesChanged(TreeModelEvent e) {
                treeChanged();
            }

            @Override
            public void treeNodesInserted(TreeModelEvent e) {
                treeChanged();
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent e) {
                treeChanged();
            }

            @Override
            public void treeStructureChanged(TreeModelEvent e) {
                treeChanged();
            }
        });
        treeSelectionModel.addTreeSelectionListener(e -> treeSelectionChanged());

        // Both caches must be filled before updateState, because its recalculateChart runs the
        // inclusion predicate belongsToCategory, which reads holdingCategoryCache.
        rebuildTableRowCache();
        rebuildCategoryCache();
        updateState();
    }

    /**
     * Casts an opaque color id from a chart model back to its color pair; this works for ids such
     * as OTHERS_COLOR_ID that are pairs of ColorKey, and a non-Pair id throws ClassCastException.
     */
    public Pair<ColorKey, ColorKey> getColors(Object colorId) {
        return (Pair<ColorKey, ColorKey>) colorId;
    }

    public EtfPieChartState getState() {
        return state;
    }

    public void addStateListener(Consumer<EtfPieChartState> l) {
        stateListeners.add(l);
    }

    public void removeStateListener(Consumer<EtfPieChartState> l) {
        stateListeners.remove(l);
    }

    public EtfHolding getSelectedEntity() {
        return selectedEntity;
    }

    public void addSelectedEntityListener(Consumer<EtfHolding> l) {
        selectedEntityListeners.add(l);
    }

    public void removeSelectedEntityListener(Consumer<EtfHolding> l) {
        selectedEntityListeners.remove(l);
    }

    /**
     * Returns the model for any state, not only the current one; since data changes recalculate
     * only the active model, the others may hold stale slices until they become active.
     */
    public PieChartModel getPieChartModel(EtfPieChartState state) {
        return models.get(state);
    }

    /**
     * The mode only matters when the tree root is the lead selection; while a category is
     * selected, calcState still yields CATEGORIES and updateState returns without recalculating.
     */
    public void setOverviewMode(EtfPieChartOverviewMode newOverviewMode) {
        if (Objects.equals(overviewMode, newOverviewMode))
            return;
        this.overviewMode = newOverviewMode;
        updateState();
    }

    public EtfPieChartOverviewMode getOverviewMode() {
        return overviewMode;
    }

    private void tableChanged() {
        rebuildTableRowCache();
        recalculateChart();
    }

    private void tableSelectionChanged() {
        updateChartHoldingSelection();
    }

    private void treeChanged() {
        rebuildCategoryCache();
        recalculateChart();
    }

    /**
     * updateState calls updateChartCategorySelection only when the state changes, but moving
     * between two non-root nodes keeps CATEGORIES, so this second call is what moves the chart to
     * the newly selected group.
     */
    private void treeSelectionChanged() {
        updateState();
        updateChartCategorySelection();
    }

    /**
     * Only the active model is recalculated; updateState recalculates a model at the moment it
     * becomes active.
     */
    private void recalculateChart() {
        models.get(state).recalculate();
    }

    /**
     * Pushes the single selected table row, or none, into the active model; the sectors model
     * holds CategoryOrItem values, so holdings are wrapped as items. This runs after a state
     * switch too, because a newly active model has not seen the table selection.
     */
    private void updateChartHoldingSelection() {
        if (state == EtfPieChartState.OVERVIEW_SECTORS) {
            overviewSectorsModel.setEntitySelection(
                getTableSelectedEntities().stream().map(CategoryOrItem::<IndustryNode, EtfHolding>ofItem).collect(Collectors.toSet()));
        }
        if (state == EtfPieChartState.OVERVIEW_HOLDINGS) {
            overviewHoldingsModel.setEntitySelection(getTableSelectedEntities());
        }
        if (state == EtfPieChartState.CATEGORIES) {
            categoriesModel.setEntitySelection(getTableSelectedEntities());
        }
    }

    /**
     * A missing tree selection also yields CATEGORIES (root.equals(null) is false in calcState),
     * so the null branch falls back to grouping from the whole tree.
     */
    private void updateChartCategorySelection() {
        if (state == EtfPieChartState.CATEGORIES) {
            IndustryNode selectedNode = getTreeSelectedNode();
            categoriesModel.setSelectedGroup(selectedNode != null ? selectedNode : getTreeRoot());
        }
    }

    /**
     * The data is recalculated before the selections are applied, so the selections apply to
     * freshly built slices, and listeners are told last, once the new model is ready.
     */
    private void updateState() {
        EtfPieChartState newState = calcState();
        if (Objects.equals(state, newState))
            return;
        state = newState;
        recalculateChart();
        updateChartHoldingSelection();
        updateChartCategorySelection();
        stateListeners.forEach(l -> l.accept(state));
    }

    /**
     * Example: a lead path ending at the root with overviewMode HOLDINGS gives OVERVIEW_HOLDINGS;
     * a lead path ending at a sector node, or no selection at all, gives CATEGORIES.
     */
    private EtfPieChartState calcState() {
        boolean overview = getTreeRoot().equals(getTreeSelectedNode());
        if (overview) {
            return (overviewMode == EtfPieChartOverviewMode.SECTORS)
                ? EtfPieChartState.OVERVIEW_SECTORS
                : EtfPieChartState.OVERVIEW_HOLDINGS;
        } else {
            return EtfPieChartState.CATEGORIES;
        }
    }

    private void rebuildTableRowCache() {
        tableRowCache.clear();
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            tableRowCache.put(holdingId(tableModel.getEntity(row)), row);
        }
    }

    private void rebuildCategoryCache() {
        holdingCategoryCache.clear();
        putToCategoryCache(getTreeRoot());
    }

    /**
     * Recursive preorder walk: a node's own holdings are stored first, then each child subtree, so
     * a child's entry overwrites its parent's entry for the same holding.
     */
    private void putToCategoryCache(IndustryNode category) {
        category.getHoldings().forEach(holding -> holdingCategoryCache.put(holdingId(holding), category));
        category.getChildren().forEach(this::putToCategoryCache);
    }

    private CategoryOverviewPieChartModel<IndustryNode, EtfHolding> createOverviewSectorsModel() {
        CategoryOverviewPieChartModel<IndustryNode, EtfHolding> pieModel =
            new CategoryOverviewPieChartModel.Builder<IndustryNode, EtfHolding>()
                .setCategorySupplier(() -> getTopLevelCategories().stream())
                .setCategoryPercentFunction(IndustryNode::getWeight)
                .setCategoryTextProvider(this::getCategoryText)
                .setCategoryTooltipProvider(this::getCategoryTooltip)
                .setCategoryOthersTooltipProvider(this::getOthersTooltip)
                .setCategoryColorIdFunction(IndustryNode::getColorCodes)
                .setOthersColorIdSupplier(() -> OTHERS_COLOR_ID)
                .setItemSupplier(() -> tableModel.getEntityList().stream())
                .setItemPercentFunction(EtfHolding::getWeighting)
                .setItemTextProvider(this::getHoldingText)
                .setItemTooltipProvider(this::getHoldingTooltip)
                .setEmptyTextProvider(this::getOverviewSectorsEmptyText)
                .setInclusionPredicate(this::belongsToCategory)
                .build();
        // Selected category slices are dropped and only holding items reach the table and
        // selectedEntity, so selecting just a sector clears both.
        pieModel.addSelectionChangeListener(() -> {
            Set<EtfHolding> selection = pieModel.getEntitySelection().stream()
                .filter(CategoryOrItem::isItem)
                .map(CategoryOrItem::asItem)
                .collect(Collectors.toSet());
            setSelectedEntities(selection);
        });
        return pieModel;
    }

    private DefaultPieChartModel<EtfHolding> createOverviewHoldingsModel() {
        DefaultPieChartModel<EtfHolding> pieModel = new DefaultPieChartModel.Builder<EtfHolding>()
            .setEntitySupplier(() -> tableModel.getEntityList().stream())
            .setPercentFunction(EtfHolding::getWeighting)
            .setTextProvider(this::getHoldingText)
            .setEmptyTextProvider(this::getOverviewHoldingsEmptyText)
            .setColorIdFunction(holding -> GICSColor.getCodes(holding.getGicsCode()))
            .setOthersColorIdSupplier(() -> OTHERS_COLOR_ID)
            .setTooltipProvider(this::getHoldingTooltip)
            .setOthersTooltipProvider(this::getOthersTooltip)
            .build();
        pieModel.addSelectionChangeListener(() -> setSelectedEntities(pieModel.getEntitySelection()));
        return pieModel;
    }

    /**
     * Groups are drilled from the tree root through node children, and every node except the root
     * merges its deselected subgroups, with the fixed prompt text as their tooltip whatever their
     * percent.
     */
    private GroupingPieChartModel<EtfHolding, IndustryNode> createCategoriesModel() {
        GroupingPieChartModel<EtfHolding, IndustryNode> pieModel =
            new GroupingPieChartModel.Builder<EtfHolding, IndustryNode>()
                .setEntitySupplier(() -> tableModel.getEntityList().stream())
                .setEntityPercentFunction(EtfHolding::getWeighting)
                .setEntityTextProvider(this::getHoldingText)
                .setEntityTooltipProvider(this::getHoldingTooltip)
                .setEntityOthersTooltipProvider(this::getOthersTooltip)
                .setEntityColorIdFunction(holding -> GICSColor.getCodes(holding.getGicsCode()))
                .setRootGroupSupplier(this::getTreeRoot)
                .setSubgroupFunction(category -> category.getChildren().stream())
                .setGroupPercentFunction(IndustryNode::getWeight)
                .setGroupTextProvider(this::getCategoryText)
                .setGroupColorIdFunction(IndustryNode::getColorCodes)
                .setInclusionPredicate(this::belongsToCategory)
                .setMergeDeselectedSubgroups(category -> !category.equals(getTreeRoot()))
                .setDeselectedTooltipProvider(percent -> SELECT_CATEGORY_FOR_DATA)
                .build();
        pieModel.addSelectionChangeListener(() -> setSelectedEntities(pieModel.getEntitySelection()));
        return pieModel;
    }

    /**
     * A holding belongs to a node if its cached node is that node or any descendant; e.g. a
     * holding cached under a child of a sector is found for the sector by recursing into the
     * children.
     */
    private boolean belongsToCategory(EtfHolding holding, IndustryNode category) {
        return category.equals(holdingCategoryCache.get(holdingId(holding))) ||
            category.getChildren().stream().anyMatch(c -> belongsToCategory(holding, c));
    }

    private List<IndustryNode> getTopLevelCategories() {
        return getTreeRoot().getChildren();
    }

    private IndustryNode getTreeRoot() {
        return (IndustryNode) treeModel.getRoot();
    }

    /**
     * Only the lead path counts when several nodes are selected; the result is null when the tree
     * has no selection.
     */
    private IndustryNode getTreeSelectedNode() {
        TreePath path = treeSelectionModel.getLeadSelectionPath();
        return path != null ? (IndustryNode) path.getLastPathComponent() : null;
    }

    /**
     * Yields at most one holding: a single-row selection maps to its entity, while no selection or
     * a multi-row range makes getTableSelectedRow return -1 and gives an empty set.
     */
    private Set<EtfHolding> getTableSelectedEntities() {
        return Optional.of(getTableSelectedRow())
            .filter(row -> row >= 0)
            .map(tableModel::getEntity)
            .map(Collections::singleton)
            .orElse(Collections.emptySet());
    }

    /**
     * Only the first element the set iterates is used; an id missing from tableRowCache makes the
     * map step return null, which empties the Optional and gives -1, clearing the table selection.
     */
    private void setTableSelectedEntities(Set<EtfHolding> entities) {
        int row = entities.stream().findFirst()
            .map(this::holdingId)
            .map(tableRowCache::get)
            .orElse(-1);
        setTableSelectedRow(row);
    }

    /**
     * min and max are both -1 when nothing is selected, so that case gives -1 too; rows 3 to 5
     * selected give 3 != 5 and likewise -1.
     */
    private int getTableSelectedRow() {
        int min = tableSelectionModel.getMinSelectionIndex();
        int max = tableSelectionModel.getMaxSelectionIndex();
        return min == max ? min : -1;
    }

    private void setTableSelectedRow(int row) {
        if (row >= 0) {
            tableSelectionModel.setSelectionInterval(row, row);
        } else {
            tableSelectionModel.clearSelection();
        }
    }

    /**
     * Shared by all three models' selection listeners: the table gets the first holding, and
     * selectedEntity is set only when exactly one holding is selected, otherwise to null.
     */
    private void setSelectedEntities(Set<EtfHolding> selection) {
        setTableSelectedEntities(selection);
        setSelectedEntity(selection.size() == 1 ? selection.iterator().next() : null);
    }

    /**
     * Listeners fire only on a change by equals, so selecting the same holding again is silent.
     */
    private void setSelectedEntity(EtfHolding newSelectedEntity) {
        if (Objects.equals(selectedEntity, newSelectedEntity))
            return;
        selectedEntity = newSelectedEntity;
        selectedEntityListeners.forEach(l -> l.accept(selectedEntity));
    }

    private PieChartText getHoldingText(EtfHolding holding) {
        return new PieChartText(holdingLabel(holding), true, formatPercent(holding.getWeighting()));
    }

    private PieChartText getCategoryText(IndustryNode category) {
        return new PieChartText(category.getName(), false, formatPercent(category.getWeight()));
    }

    /**
     * Sectors overview text: the count of top-level categories, e.g. "3" for a root with three
     * children.
     */
    private PieChartText getOverviewSectorsEmptyText() {
        return new PieChartText(TOTAL_FUND_INDUSTRIES, false, String.valueOf(getTopLevelCategories().size()));
    }

    private String getHoldingTooltip(EtfHolding holding) {
        return String.format(TOOLTIP_FORMAT, formatPercent(holding.getWeighting()), holdingLabel(holding));
    }

    private String getOthersTooltip(double percent) {
        return String.format(TOOLTIP_FORMAT, formatPercent(percent), OTHERS);
    }

    private String getCategoryTooltip(IndustryNode category) {
        return String.format(TOOLTIP_FORMAT, formatPercent(category.getWeight()), category.getName());
    }

    private String holdingLabel(EtfHolding holding) {
        return EtfHoldingColumn.getSymbolOrDescription(holding);
    }

    /**
     * With all holdings shown the percent is fixed at 1.0, formatted as "100%", under
     * ALL_HOLDINGS; otherwise it is the table's total weighting, e.g. 0.4567 gives "45.67%",
     * labelled like "Total Top 10 Holdings".
     */
    private PieChartText getOverviewHoldingsEmptyText() {
        double percent = tableModel.isAllHoldingsShown() ? 1.0 : tableModel.getTotalWeighting();
        String name = tableModel.isAllHoldingsShown()
            ? ALL_HOLDINGS
            : String.format(TOTAL_TOP_N_HOLDINGS, tableModel.getShownHoldingCount());
        return new PieChartText(name, false, formatPercent(percent));
    }

    /**
     * Takes a weighting where 1.0 means the whole fund and scales it by 100 before formatting.
     */
    private String formatPercent(double weighting) {
        return PERCENT_FORMAT.format(weighting * 100) + '%';
    }

    /**
     * A two-element list of symbol and description; List equals and hashCode compare element by
     * element, so distinct holding objects with the same symbol and description share one key in
     * both caches.
     */
    private Object holdingId(EtfHolding holding) {
        return Arrays.asList(holding.getSymbol(), holding.getDescription());
    }
}
