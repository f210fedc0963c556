/*
 * Saves and restores the table's sorting column, direction and formula through a Configurable
 * registered under the table's context and layout name. On load it switches off the current
 * sorting and reads the stored values, using the overridable defaults when a value is absent. It
 * applies the result, and if the stored column cannot be matched it falls back to the defaults. On
 * store it writes nothing while sorting is off.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import org.jetbrains.annotations.NonNls;

/**
 * <code>ConfigurableNodeTable</code> extends <code>TosNodeTable</code> to store and restore configuration.
 * Default sorting column name is set by <code>getDefaultSortingColumn</code>, default sorting mode is set
 * by <code>getDefaultSortingMode</code>. These two values are returned by protected methods and should be
 * overridden if needed.
 */
public class ConfigurableNodeTable<E> extends TosNodeTable<E> {

    @NonNls private static final String COLUMN_NODE = "COLUMN";
    private static final Node<Integer> ORDER_NODE = Node.ofInteger("ORDER", 0);
    private static final Node<String> FORMULA_NODE = Node.ofString("FORMULA");
    @NonNls private static final String SORTING_LAYOUT_NAME = "SORTING";
    protected Configurable configurableInstance;

    /**
     * Create the table
     *
     * @param cd context in which table is opened
     * @param baseActionGroup actions related to the table
     * @param model model for the table
     */
    public ConfigurableNodeTable(ContextDescriptor cd, ActionGroup baseActionGroup, NodeTableModel<E> model) {
        super(cd, baseActionGroup, model);
        // This runs during construction and calls getLayoutName, so an override of it must not
        // depend on subclass fields, which are not yet initialized.
        registerConfiguration(cd, model);
    }

    private void registerConfiguration(ContextDescriptor cd, NodeTableModel<E> model) {
        ConfigurationPoint.registerUniqChildComponent(cd, configurableInstance = new Configurable() {
            @Override
            public void loadConfiguration(Preferences node) {
                SortingModel<E> sortingModel = model.getSortingModel();
                if (sortingModel == null)
                    return;

                // Switching the current sorting off first means a load that applies nothing leaves
                // the table unsorted.
                if (sortingModel.getSortingColumn() != null)
                    sortingModel.setSorting(sortingModel.getSortingColumn(), SortingMode.OFF);

                EntityColumn<E> defaultColumn = getDefaultSortingColumn();
                String column = node.get(COLUMN_NODE, defaultColumn != null ? defaultColumn.getName() : null);
                SortingMode defaultSortingMode = getDefaultSortingMode();
                // The direction is stored as an integer. With no default mode, it defaults to the
                // direction of OFF.
                int defaultValue = defaultSortingMode != null ?
                        defaultSortingMode.getDirection() : SortingMode.OFF.getDirection();
                SortingMode order = SortingMode.valueOf(node.get(ORDER_NODE, defaultValue));
                if (!setColumnSorting(sortingModel, column, order, node.get(FORMULA_NODE))) {
                    // if stored column was invalid, then reset to default
                    if (defaultColumn != null && defaultSortingMode != null)
                        setColumnSorting(sortingModel, defaultColumn.getName(), defaultSortingMode, null);
                }
            }

            private boolean setColumnSorting(SortingModel<E> sortingModel, String column, SortingMode order,
                                             @NonNls String formulaAndAP) {
                // A stored formula equal to the text "null" marks the saved entry as unusable and
                // triggers the fallback to the defaults.
                if ("null".equals(formulaAndAP))
                    return false;

                // OFF, or a missing or empty column name, counts as success even though no sorting
                // is applied.
                if (order == SortingMode.OFF || column == null || column.isEmpty())
                    return true;

                // Column names are compared case-insensitively, and the first matching model
                // column wins.
                for (int i = 0; i < model.getColumnCount(); i++) {
                    if (column.equalsIgnoreCase(model.getEntityColumn(i).getName())) {
                        sortingModel.setSorting(model.getEntityColumn(i), order, formulaAndAP);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void storeConfiguration(Preferences node) {
                if(model.getSortingModel() == null) {
                    return;
                }
                SortingMode sorting = model.getSortingModel().getSorting();
                // Column, direction and formula are written only while some sorting is active.
                if (sorting != SortingMode.OFF) {
                    node.put(COLUMN_NODE, model.getSortingModel().getSortingColumn().getName());
                    node.put(ORDER_NODE, sorting.getDirection());
                    node.put(FORMULA_NODE, model.getSortingModel().getSortingFormula());
                }
            }
        }, getLayoutName());
    }

    /**
     * Subclasses override this and the next two methods to supply their defaults. Here there is no
     * default column, the mode is OFF and the layout name is "SORTING".
     */
    protected EntityColumn<E> getDefaultSortingColumn() {
        return null;
    }

    protected SortingMode getDefaultSortingMode() {
        return SortingMode.OFF;
    }

    protected String getLayoutName() {
        return SORTING_LAYOUT_NAME;
    }
}
