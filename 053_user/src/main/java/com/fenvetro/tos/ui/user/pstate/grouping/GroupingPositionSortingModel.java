/*
 * Keeps a vertical list of position drop-downs in a Swing container ordered by one table column,
 * and remembers that choice per configuration name. A column click reaches setSorting, which asks
 * each drop-down for a sort key and orders them with PairComparator. It then re-adds them to the
 * container, records the column in the superclass and stores it in the shared Configurator. The
 * Configurator is one object per context descriptor, created by initConfiguration. It reads and
 * writes preferences and, through update, reapplies a saved column to a model, queuing models that
 * ask before preferences have been read.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.DefaultSortingModel;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.util.Pair;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class GroupingPositionSortingModel extends DefaultSortingModel<PositionHeaderEntity> {

    private final ContextDescriptor cd;
    /**
     * Container holding the drop-downs; fill reorders its children in place.
     */
    private final Container panelList;
    /**
     * Searched by column name when a saved sorting is reapplied.
     */
    private final NodeTableModel<PositionHeaderEntity> tableModel;
    /**
     * Key of this model's entry in the saved sorting map; models built from acceptors that encode
     * alike share one entry.
     */
    private final String configurationName;
    /**
     * Drop-downs in the order update received them; fill reorders only the container, never this
     * list.
     */
    private final List<GroupingPositionStatementDropDown> dropDowns = new ArrayList<>();

    public GroupingPositionSortingModel(@NotNull ContextDescriptor cd,
                                        @NotNull Container panelList,
                                        @NotNull NodeTableModel<PositionHeaderEntity> tableModel,
                                        @NotNull PositionAcceptor acceptor) {
        this.cd = Objects.requireNonNull(cd, "cd");
        this.panelList = Objects.requireNonNull(panelList, "panelList");
        this.tableModel = Objects.requireNonNull(tableModel, "tableModel");
        this.configurationName = new PositionAcceptorEncoder().encode(Objects.requireNonNull(acceptor, "acceptor"));
    }

    public static void initConfiguration(@NotNull ContextDescriptor cd) {
        Configurator.init(Objects.requireNonNull(cd, "cd"));
    }

    public static void resetConfiguration(@NotNull ContextDescriptor cd) {
        Configurator.reset(Objects.requireNonNull(cd, "cd"));
    }

    /**
     * Must be called with the current drop-downs before sorting can do anything, since sortAndFill
     * returns early on an empty list. Loading the saved configuration may call setSorting at once,
     * or later once preferences are read.
     */
    public void update(@NotNull List<GroupingPositionStatementDropDown> dropDowns) {
        this.dropDowns.clear();
        this.dropDowns.addAll(dropDowns);
        Configurator.load(cd, this);
    }

    /**
     * Restores the order update received, keeping the current column; unlike setSorting it does
     * not change the saved configuration.
     */
    public void reset() {
        sortAndFill(sortingColumn, SortingMode.OFF);
    }

    @Override
    public void setSorting(EntityColumn<? super PositionHeaderEntity> column, @NotNull SortingMode sorting) {
        // The store runs even when sortAndFill returns early; the superclass then still holds the
        // previous column and mode, and that previous choice is what gets saved.
        sortAndFill(column, sorting);
        Configurator.store(cd, this);
    }

    private void sortAndFill(EntityColumn<? super PositionHeaderEntity> column, @NotNull SortingMode sorting) {
        // Each of these guards leaves both the container order and the recorded sorting unchanged;
        // a null column fails the instanceof test.
        if (dropDowns.isEmpty()) {
            return;
        }

        if (!(column instanceof TosEntityColumn)) {
            return;
        }

        // For OFF and DESC the descending comparator is checked; a column that cannot compare in
        // that direction is ignored.
        if (column.getComparator(sorting == SortingMode.ASC) == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        TosEntityColumn<PositionHeaderEntity> entityColumn = (TosEntityColumn<PositionHeaderEntity>) column;

        List<GroupingPositionStatementDropDown> sortedDropDowns = sort(entityColumn, sorting);
        // Empty only when no drop-down had a value for the column; the current order is then kept
        // rather than sorting on the symbol tie-break alone.
        if (sortedDropDowns.isEmpty()) {
            return;
        }

        fill(sortedDropDowns);
        // Recorded only after the container was reordered, so the recorded column and mode match
        // the last reordering.
        super.setSorting(column, sorting);
    }

    @NotNull
    private List<GroupingPositionStatementDropDown> sort(@NotNull TosEntityColumn<PositionHeaderEntity> column,
                                                         @NotNull SortingMode sorting) {
        // OFF undoes each drop-down's balance sorting and returns the drop-downs in the order
        // update received them.
        if (sorting == SortingMode.OFF || dropDowns.isEmpty()) {
            dropDowns.forEach(GroupingPositionStatementDropDown::resetSorting);
            return Collections.unmodifiableList(dropDowns);
        }

        List<Pair<GroupingPositionStatementDropDown, ComparableValue>> values = new ArrayList<>(dropDowns.size());
        boolean empty = true;
        // The balance column is matched by name once, on the first drop-down, and that same column
        // is handed to every drop-down; it is null when the first drop-down has no balance column
        // of that name.
        TosEntityColumn<BalanceEntity> balanceColumn = dropDowns.get(0).getBalanceColumn(column);
        for (GroupingPositionStatementDropDown dropDown : dropDowns) {
            // Each drop-down also applies the mode to its own balance table here, so inner rows
            // are sorted even when the empty check below keeps the outer order.
            ComparableValue value = dropDown.sort(column, sorting, balanceColumn);
            values.add(Pair.of(dropDown, value));
            if (value != null) {
                empty = false;
            }
        }

        if (empty) {
            return Collections.emptyList();
        }

        // Example with ASC: keys 5/IBM, null/QQQ, 5/AAPL come out as null/QQQ, 5/AAPL, 5/IBM; DESC
        // gives exactly the reverse.
        values.sort(PairComparator.getComparator(sorting));
        return values.stream().map(Pair::getFirst).collect(Collectors.toList());
    }

    private void fill(@NotNull List<GroupingPositionStatementDropDown> sortedDropDowns) {
        // Removing and then adding appends the drop-downs to the end of the container in the new
        // order. In the OFF case the argument is a view of dropDowns itself, which works because
        // only the container changes, not the list.
        dropDowns.forEach(panelList::remove);
        sortedDropDowns.forEach(panelList::add);
    }

    /**
     * Orders pairs by sort key with null keys first, breaking ties by underlying symbol, again
     * null first. DESCENDING reverses the whole ordering, so there the nulls come last and the
     * symbol tie-break is reversed too.
     */
    private static final class PairComparator
        implements Comparator<Pair<GroupingPositionStatementDropDown, ComparableValue>>
    {
        private static final Comparator<Pair<GroupingPositionStatementDropDown, ComparableValue>>
            ASCENDING = new PairComparator();
        private static final Comparator<Pair<GroupingPositionStatementDropDown, ComparableValue>>
            DESCENDING = PairComparator.ASCENDING.reversed();

        @NotNull
        static Comparator<Pair<GroupingPositionStatementDropDown, ComparableValue>>
        getComparator(@NotNull SortingMode sorting) {
            // sort answers OFF before calling here, so from this class only ASC and DESC reach the
            // switch.
            switch (sorting) {
                case ASC:
                    return ASCENDING;
                case DESC:
                    return DESCENDING;
                default:
                    throw new IllegalArgumentException("Illegal sorting mode: " + sorting);
            }
        }

        @Override
        public int compare(Pair<GroupingPositionStatementDropDown, ComparableValue> lhs,
                           Pair<GroupingPositionStatementDropDown, ComparableValue> rhs)
        {
            ComparableValue lhsValue = lhs.getSecond();
            ComparableValue rhsValue = rhs.getSecond();

            if (lhsValue != null && rhsValue != null) {
                int result = lhsValue.compareTo(rhsValue);
                return result == 0 ? compare(lhs.getFirst(), rhs.getFirst()) : result;
            }

            if (lhsValue == null && rhsValue == null) {
                return compare(lhs.getFirst(), rhs.getFirst());
            }

            // Exactly one key is null here; the null side sorts first.
            return lhsValue == null ? -1 : 1;
        }

        private static int compare(@NotNull GroupingPositionStatementDropDown lhs,
                                   @NotNull GroupingPositionStatementDropDown rhs)
        {
            String lhsValue = lhs.getUnderlyingSymbol();
            String rhsValue = rhs.getUnderlyingSymbol();

            // Plain String comparison, so it is case-sensitive and ordered by character code.
            if (lhsValue != null && rhsValue != null) {
                return lhsValue.compareTo(rhsValue);
            }

            if (lhsValue == null && rhsValue == null) {
                return 0;
            }

            return lhsValue == null ? -1 : 1;
        }
    }

    /**
     * One instance per context descriptor, reached through KEY. It holds saved sortings keyed by
     * each model's configuration name, plus models that asked for a sorting before preferences
     * were read. Until init has run for a descriptor, load, store and reset do nothing for it.
     */
    private static class Configurator implements Configurable {

        private static final PropertyKey<Configurator> KEY = new PropertyKey<>(Configurator.class, false);
        private static final String CONFIGURATION_NAME = GroupingPositionSortingModel.class.getSimpleName();

        private final Map<String, ModelConfiguration> configurations = new HashMap<>();
        private final Set<GroupingPositionSortingModel> models = new HashSet<>();
        /**
         * Set by the first loadConfiguration and never cleared; once true, models with no saved
         * entry are no longer queued.
         */
        private boolean configurationLoaded;

        static void init(@NotNull ContextDescriptor cd) {
            cd.bind(KEY);
            Configurator configurator = new Configurator();
            KEY.setValue(cd, configurator);
            ConfigurationPoint.registerUniqChildComponent(cd, configurator, CONFIGURATION_NAME);
        }

        static void reset(@NotNull ContextDescriptor cd) {
            Configurator configurator = KEY.getValue(cd);
            if (configurator == null) {
                return;
            }
            configurator.reset();
        }

        static void load(@NotNull ContextDescriptor cd, @NotNull GroupingPositionSortingModel model) {
            Configurator configurator = KEY.getValue(cd);
            if (configurator == null) {
                return;
            }
            configurator.load(model);
        }

        static void store(@NotNull ContextDescriptor cd, @NotNull GroupingPositionSortingModel model) {
            Configurator configurator = KEY.getValue(cd);
            if (configurator == null) {
                return;
            }
            configurator.store(model);
        }

        @Override
        public void loadConfiguration(Preferences node) {
            // Replaces rather than merges: entries held in memory but absent from the node are
            // dropped.
            configurations.clear();
            for (String name : node.childrenNames()) {
                Preferences child = node.node(name);
                String columnName = child.get("COLUMN", null);
                // Children without a COLUMN value are skipped; a missing ORDER reads as OFF.
                if (columnName != null) {
                    SortingMode order = child.get("ORDER", SortingMode.OFF, SortingMode.class);
                    configurations.put(name, new ModelConfiguration(columnName, order));
                }
            }
            configurationLoaded = true;
            // configurationLoaded is already true, so loading here never adds to models while the
            // loop walks it; the queue is then emptied so no model is reapplied later.
            models.forEach(this::load);
            models.clear();
        }

        @Override
        public void storeConfiguration(Preferences node) {
            models.clear();
            configurations.forEach((name, configuration) -> {
                Preferences child = node.node(name);
                // Writes one child per entry under the same keys that loadConfiguration reads
                // back.
                child.put("COLUMN", configuration.columnName);
                child.put("ORDER", configuration.sortingMode.name());
            });
        }

        private void load(@NotNull GroupingPositionSortingModel model) {
            ModelConfiguration configuration = configurations.get(model.configurationName);
            if (configuration == null) {
                // Before preferences are read, a missing entry may only mean nothing is known yet,
                // so the model waits; afterwards it simply keeps its current order.
                if (!configurationLoaded) {
                    // Remember the model to apply its sorting once the configuration is loaded
                    models.add(model);
                }
                return;
            }
            int n = model.tableModel.getColumnCount();
            // Saved names are matched case-insensitively and the first match wins; if none
            // matches, nothing happens. setSorting then stores the result again.
            for (int i = 0; i < n; i++) {
                EntityColumn<PositionHeaderEntity> column = model.tableModel.getEntityColumn(i);
                if (configuration.columnName.equalsIgnoreCase(column.getName())) {
                    model.setSorting(column, configuration.sortingMode);
                    break;
                }
            }
        }

        private void store(@NotNull GroupingPositionSortingModel model) {
            // Only an active sorting is saved; clearing it or switching to OFF removes the entry,
            // so the next load leaves that model unsorted.
            if (model.sortingColumn != null && model.sorting != SortingMode.OFF) {
                ModelConfiguration configuration =
                    new ModelConfiguration(model.sortingColumn.getName(), model.sorting);
                configurations.put(model.configurationName, configuration);
            } else {
                configurations.remove(model.configurationName);
            }
        }

        /**
         * Leaves configurationLoaded as it was, so after a reset, models without an entry are not
         * queued once preferences have been read.
         */
        private void reset() {
            configurations.clear();
            models.clear();
        }

        private static class ModelConfiguration {

            private final String columnName;
            private final SortingMode sortingMode;

            ModelConfiguration(@NotNull String columnName, @NotNull SortingMode sortingMode) {
                this.columnName = columnName;
                this.sortingMode = sortingMode;
            }
        }

    }

}
