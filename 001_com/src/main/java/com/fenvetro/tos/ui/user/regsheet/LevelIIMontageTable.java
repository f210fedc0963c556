/*
 * Shows Level II quote rows in a node table whose row backgrounds come from the active look and
 * feel. A Builder makes the table and can set a default sort, but only when the sort column
 * matches one of the model's columns by name. A plain quote row is painted with the levels color
 * scheme at the model's color level for it, while a row carrying a Level II order takes that
 * order's background. Mouse actions on order rows are routed to the order action group instead of
 * the symbol group.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.LevelIITableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.centrals.quotes.LevelIIQuoteInfo;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NonNls;

public class LevelIIMontageTable extends ConfigurableNodeTable<LevelIIQuoteInfo> {

    /**
     * Holds the context, model and optional default sort until the table is built, because the
     * table constructor is private and sorting must be applied to the finished table.
     */
    public static class Builder {
        private final ContextDescriptor cd;
        private final LevelIIMontageTableModel model;
        private EntityColumn<LevelIIQuoteInfo> sortingColumn;
        private SortingMode sortingMode = SortingMode.OFF;

        public Builder(ContextDescriptor cd, LevelIIMontageTableModel model) {
            this.cd = cd;
            this.model = model;
        }

        /**
         * Keeps the pair only when both are non-null and the model has a column of the same name;
         * otherwise the earlier choice stays, which starts as no sorting. Returns this for
         * chaining.
         */
        public Builder setSorting(EntityColumn<LevelIIQuoteInfo> sortingColumn, SortingMode sortingMode) {
            if (sortingColumn != null && sortingMode != null) {
                boolean contains = StreamSupport.stream(model.getColumnList().spliterator(), false)
                    .anyMatch(column -> Objects.equals(column.getName(), sortingColumn.getName()));
                if (contains) {
                    this.sortingColumn = sortingColumn;
                    this.sortingMode = sortingMode;
                }
            }
            return this;
        }

        public LevelIIMontageTable build() {
            LevelIIMontageTable table = UIName.set(new LevelIIMontageTable(cd, model), "LevelIIMontageTable.1");
            // The sort is stored as the table's default and also applied to its sorting model, so
            // it is active at once and is what the default-sorting getters report.
            if (sortingColumn != null) {
                table.defaultSortingColumn = sortingColumn;
                table.defaultSortingMode = sortingMode;
                table.getSortingModel().setSorting(sortingColumn, sortingMode);
            }
            return table;
        }
    }

    /**
     * Reported through getDefaultSortingColumn and getDefaultSortingMode; stays null and OFF
     * unless the Builder set a valid column.
     */
    private EntityColumn<LevelIIQuoteInfo> defaultSortingColumn;
    private SortingMode defaultSortingMode;
    private LevelIITableColorScheme levelsColorScheme;

    private LevelIIMontageTable(ContextDescriptor cd, LevelIIMontageTableModel model) {
        super(cd, ActionGroup.SYMBOL, model);
        defaultSortingMode = SortingMode.OFF;
        model.setLevelsColorScheme(levelsColorScheme);
        // The getter field is already assigned here, because instance field initializers run after
        // the super call and before the rest of the constructor body.
        setColorSchemeGetter(tableColorSchemeResourceGetter);
    }

    /**
     * The dark and bright variants differ only in their base scheme and in which resource of the
     * order background getter they request.
     */
    private final ResourceGetter<TableColorScheme> tableColorSchemeResourceGetter = new ResourceGetter<>() {
        @Override
        public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkTableColorScheme(laf.getColorPalette(), laf.getColorScheme().getTableSelectionColorScheme(), laf.getColorScheme().getFocusColorScheme()) {
                @Override
                public Color getRowColor(int row) {
                    LevelIIQuoteInfo qi = getEntity(row);
                    // A row without an order is colored by level: the model maps the quote to a
                    // color level, and the levels scheme maps that level to a color. An order row
                    // takes the order's background, or null when no getter exists for that order.
                    if (qi.getLevelIIOrder() == null)
                        return levelsColorScheme.getColor(getModel().getColorLevel(qi));

                    ResourceGetter<ComponentColorScheme> resourceGetter = OrderEntityColumnUtil.getOrderBackgroundGetter(qi.getLevelIIOrder());
                    return resourceGetter != null ? resourceGetter.getDarkResource(laf).getBackgroundColor() : null;
                }
            };
        }

        @Override
        public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightTableColorScheme(laf.getColorPalette(), laf.getColorScheme().getTableSelectionColorScheme(), laf.getColorScheme().getFocusColorScheme()) {
                @Override
                public Color getRowColor(int row) {
                    LevelIIQuoteInfo qi = getEntity(row);
                    if (qi.getLevelIIOrder() == null)
                        return levelsColorScheme.getColor(getModel().getColorLevel(qi));

                    ResourceGetter<ComponentColorScheme> resourceGetter = OrderEntityColumnUtil.getOrderBackgroundGetter(qi.getLevelIIOrder());
                    return resourceGetter != null ? resourceGetter.getBrightResource(laf).getBackgroundColor() : null;
                }
            };
        }
    };
    
    @Override
    @NonNls
    public String getUIClassID() {
        // Swing uses this key to look up the UI delegate for the table.
        return "LevelIIMontageTable";
    }

    public void setLevelsColorScheme(LevelIITableColorScheme levelsColorScheme) {
        this.levelsColorScheme = levelsColorScheme;
    }

    @Override
    public boolean isForceTextColoringMode() {
        return true;
    }

    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason actionReason) {
        ActionContext context = super.getActionContext(me, actionReason);
        if (context == null)
            return null;

        int row = rowAtPoint(me.getPoint());
        LevelIIQuoteInfo qi = getEntity(row);
        // When the row holds an order, the context is rebuilt for the ORDER group with that order
        // as its subject, keeping the descriptor, data container and event. Only the action-menu
        // key survives; any other key becomes null. Rows without an order keep the superclass
        // context unchanged.
        ActionKey actionKey = context.getActionKey() == ActionController.ACTION_MENU_KEY ? ActionController.ACTION_MENU_KEY : null;
        if (qi.getLevelIIOrder() != null) {
            context = new ActionContext(context.getContextDescriptor(), ActionGroup.ORDER, actionKey,
                qi.getLevelIIOrder(), context.getDataContainer(), me);
        }

        return context;
    }

    @Override
    public LevelIIMontageTableModel getModel() {
        return (LevelIIMontageTableModel) super.getModel();
    }

    @Override
    protected EntityColumn<LevelIIQuoteInfo> getDefaultSortingColumn() {
        return defaultSortingColumn;
    }

    @Override
    protected SortingMode getDefaultSortingMode() {
        return defaultSortingMode;
    }
}
