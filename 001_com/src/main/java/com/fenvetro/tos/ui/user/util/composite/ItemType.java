package com.fenvetro.tos.ui.user.util.composite;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderGadget;
import com.fenvetro.tos.ui.user.acttrader.BigButtonsGadget;
import com.fenvetro.tos.ui.user.dashboard.DashboardGadget;
import com.fenvetro.tos.ui.user.gadgets.CoreSupportGadgetFactory;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.phasescores.PhaseScoresGadget;
import com.fenvetro.tos.ui.user.regsheet.LevelIIMontagePanel;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.tface.LiveNewsGadget;
import com.fenvetro.tos.ui.user.tsales.TimeSalesGadget;

import java.util.Arrays;
import java.util.function.Supplier;

/**
 * The gadgets a {@link CompositeGadget} can show. All but {@link #TRADE} are cells of its grid,
 * in rows: the types of one row follow each other, and a cell's index in the grid is the type's
 * ordinal. TRADE is shown beside the grid, so it comes last and is no grid cell.
 */
public enum ItemType {
    ACTIVE_TRADER(GadgetType.ACTIVETRADER, 0, () -> ActiveTraderGadget.FACTORY),
    CHARTS(GadgetType.CHART, 0, () -> ChartGadget.FACTORY),
    CHARTS_2(GadgetType.CHART_2, 0, () -> ChartGadget.FACTORY_CHART_2_DAY),
    CHARTS_3(GadgetType.CHART_3, 0, () -> ChartGadget.FACTORY_CHART_3_30MIN),
    LEVEL_II(GadgetType.LEVEL_II, 1, () -> LevelIIMontagePanel.FACTORY),
    TIME_SALES(GadgetType.TIME_SALES, 1, () -> TimeSalesGadget.FACTORY),
    BIG_BUTTONS(GadgetType.BIG_BUTTONS, 1, () -> BigButtonsGadget.FACTORY),
    DASHBOARD(GadgetType.DASHBOARD, 2, () -> DashboardGadget.FACTORY),
    LIVE_NEWS(GadgetType.LIVE_NEWS, 2, () -> LiveNewsGadget.FACTORY),
    PHASE_SCORES(GadgetType.PHASE_SCORES, 2, () -> PhaseScoresGadget.FACTORY),
    TRADE(GadgetType.TRADE, -1, () -> null);

    private static final double DEFAULT_WEIGHT = 1.0;

    /**
     * The grid types, TRADE left out, in ordinal order.
     */
    private static final ItemType[] GRID_VALUES = Arrays.copyOf(values(), values().length - 1);

    private static final GridPartitioner PARTITIONER = new RowPartitioner(GRID_VALUES);

    private final GadgetType type;
    private final int row;
    /**
     * Read lazily, so that the gadget classes are not loaded with this enum.
     */
    private final Supplier<CoreSupportGadgetFactory<?>> factory;

    ItemType(GadgetType type, int row, Supplier<CoreSupportGadgetFactory<?>> factory) {
        this.type = type;
        this.row = row;
        this.factory = factory;
    }

    public GadgetType getType() {
        return type;
    }

    /**
     * @return the factory of the gadget shown in the grid cell; null for TRADE
     */
    public CoreSupportGadgetFactory<?> getCoreSupportFactory() {
        return factory.get();
    }

    /**
     * The weight of the cell in its row when none was configured.
     */
    public double getWeight() {
        return DEFAULT_WEIGHT;
    }

    /**
     * @return the row of the grid holding the type's cell
     */
    public int getRow(ContextDescriptor cd) {
        return row;
    }

    /**
     * The titles of the type from the longest to the shortest; a side bar shows the longest that
     * fits.
     */
    public String[] getTitles() {
        return type.getAbbreviations();
    }

    /**
     * @return the grid types, in ordinal order
     */
    public static ItemType[] getValues() {
        return GRID_VALUES.clone();
    }

    /**
     * @return the grid types of composite gadgets in the context, in ordinal order
     */
    public static ItemType[] getValues(ContextDescriptor cd) {
        return getValues();
    }

    /**
     * @return how the grid types of the context fall into rows
     */
    public static GridPartitioner getPartitioner(ContextDescriptor cd) {
        return PARTITIONER;
    }

    /**
     * @return the item type of the gadget type, or null when the composite has none for it
     */
    public static ItemType get(GadgetType gadgetType) {
        for (ItemType itemType : values()) {
            if (itemType.type == gadgetType)
                return itemType;
        }
        return null;
    }

    /**
     * Partitions the cells by the rows of their types.
     */
    private static class RowPartitioner implements GridPartitioner {
        private final int[] rowOfCell;
        private final int rowCount;

        RowPartitioner(ItemType[] cells) {
            rowOfCell = new int[cells.length];
            int max = -1;
            for (int i = 0; i < cells.length; i++) {
                rowOfCell[i] = cells[i].row;
                max = Math.max(max, cells[i].row);
            }
            rowCount = max + 1;
        }

        @Override
        public int getRowCount() {
            return rowCount;
        }

        @Override
        public int getColumnCount(int row) {
            return getEndIndex(row) - getStartIndex(row);
        }

        @Override
        public int getRowIndex(int cellIndex) {
            return rowOfCell[cellIndex];
        }

        @Override
        public int getStartIndex(int row) {
            for (int i = 0; i < rowOfCell.length; i++) {
                if (rowOfCell[i] == row)
                    return i;
            }
            return rowOfCell.length;
        }

        @Override
        public int getEndIndex(int row) {
            for (int i = rowOfCell.length - 1; i >= 0; i--) {
                if (rowOfCell[i] == row)
                    return i + 1;
            }
            return getStartIndex(row);
        }
    }
}
