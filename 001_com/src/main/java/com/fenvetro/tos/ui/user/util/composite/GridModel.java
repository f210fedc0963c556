/*
 * Keeps one GridItem per item type available in the context, plus a weight for each grid row and
 * for the row panel. The partitioner from ItemType maps cell indices to rows, and the visible
 * items of each row are derived from it on demand. Items marked vertical sit outside the rows and
 * are listed separately. configure reads saved preferences, creates or destroys gadgets to match,
 * and reports each change to the registered listener; storeConfiguration writes the same settings
 * back.
 */
package com.fenvetro.tos.ui.user.util.composite;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NonNls;

/**
 * Holds the grid items of all item types and the row weights.
 */
class GridModel {
    @NonNls
    private static final Logging log = Logging.getLogging(GridModel.class);

    /**
     * getItem reads this array by item type ordinal, so position i must hold the item whose type
     * has ordinal i.
     */
    private final GridItem[] cells;
    private final double[] rowWeights;
    private GridModelListener<ItemType> listener;
    private final ContextDescriptor cd;

    // double value represents the preferred height of row panel
    private double rowPanelWeight;

    private static final Node<Double> ROWSPANELWEIGHT_CONFIG_PROPERTY = Node.ofDouble("ROWSPANELWEIGHT", 1.0);

    GridModel(ContextDescriptor cd) {
        this.cd = cd;
        ItemType[] itps = ItemType.getValues(cd);
        this.cells = new GridItem[itps.length];
        for (int i = 0; i < itps.length; i++) {
            cells[i] = new GridItem(cd, itps[i]);
        }
        // One weight per partitioned row, each starting at 1.0 until configure reads saved values.
        rowWeights = new double[ItemType.getPartitioner(cd).getRowCount()];
        Arrays.fill(rowWeights, 1.0);
    }

    GridItem getItem(ItemType gadgetType) {
        if (gadgetType.ordinal() >= cells.length) {
            return null;
        }
        return cells[gadgetType.ordinal()];
    }

    /**
     * Returns the visible, non-vertical items of row r, from cell index getStartIndex(r) up to but
     * excluding getEndIndex(r).
     */
    List<GridItem> getVisibleItems(int r) {
        List<GridItem> items = new ArrayList<>();
        GridPartitioner partitioner = ItemType.getPartitioner(cd);
        for (int i = partitioner.getStartIndex(r); i < partitioner.getEndIndex(r); i++) {
            if (cells[i].isVisible() && !cells[i].isVertical()) {
                items.add(cells[i]);
            }
        }
        return items;
    }

    List<GridItem> getVerticalVisibleItems(){
        List<GridItem> items = new ArrayList<>();
        for (GridItem item : cells) {
            if (item.isVertical() && item.isVisible()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Lists row items row by row, starting from row 0, then appends the vertical items.
     */
    List<GridItem> getVisibleItems() {
        List<GridItem> result = new ArrayList<>();
        for (int r = 0; r < rowWeights.length; r++) {
            result.addAll(getVisibleItems(r));
        }
        result.addAll(getVerticalVisibleItems());
        return result;
    }

    Component getCompactVisibleComponent(ItemType defaultType) {
        GridItem item = getCompactVisibleItem(defaultType);
        if (item == null) {
            return null;
        }
        return item.getComponent();
    }

    /**
     * With no default type, returns the first visible item in cell order; with one, returns that
     * type's item only if it is visible, else null.
     */
    GridItem getCompactVisibleItem(ItemType defaultType) {
        GridItem c = null;
        if (defaultType == null) {
            for (GridItem item : cells) {
                if (item.isVisible()) {
                    c = item;
                    break;
                }
            }
        } else {
            GridItem defaultItem = getItem(defaultType);
            if (!defaultItem.isVisible()) {
                return null;
            }
            c = defaultItem;
        }
        return c;
    }

    /**
     * Returns true only when it creates a gadget for the given type; a null type or an already
     * visible item gives false.
     */
    boolean setDefaultType(ItemType type) {
        if (type != null) {
            GridItem item = getItem(type);
            if (!item.isVisible()) {
                createGadget(item);
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the requested type if it is visible or if nothing is visible; otherwise picks the
     * visible type with the lowest ordinal, since EnumSet iterates in ordinal order. For example,
     * with A and C visible, a request for B returns A.
     */
    ItemType updateDefaultType(ItemType type) {
        Set<ItemType> visibleTypes = EnumSet.noneOf(ItemType.class);
        for (GridItem item : cells) {
            if (item.isVisible()) {
                visibleTypes.add(item.getType());
            }
        }
        return (visibleTypes.isEmpty() || visibleTypes.contains(type)) ? type : visibleTypes.iterator().next();
    }

    void setGridModelListener(GridModelListener<ItemType> listener) {
        this.listener = listener;
    }

    double getRowWeight(int r) {
        return rowWeights[r];
    }

    void setRowWeight(int r, double rowWeight) {
        rowWeights[r] = rowWeight;
    }

    public double getRowPanelWeight() {
        return rowPanelWeight;
    }

    public void setRowPanelWeight(double rowPanelWeight) {
        this.rowPanelWeight = rowPanelWeight;
    }

    /**
     * A TreeSet keeps each row once and in ascending order; vertical items add no row.
     */
    List<Integer> getVisibleRowIndices() {
        Set<Integer> set = new TreeSet<>();
        GridPartitioner partitioner = ItemType.getPartitioner(cd);
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].isVisible() && !cells[i].isVertical()) {
                set.add(partitioner.getRowIndex(i));
            }
        }
        return new ArrayList<>(set);
    }

    /**
     * Works in three passes. It gathers known gadget types from the child node names, then creates
     * or destroys their gadgets, then reads the row and row panel weights.
     */
    public void configure(Preferences pref, String activeSymbol) {
        String[] types = pref.childrenNames();
        Map<GadgetType, GridItem> gadgets = new EnumMap<>(GadgetType.class);
        Map<GadgetType, Preferences> gadgetConfigs = new EnumMap<>(GadgetType.class);
        boolean anyGadgetVisible = false;
        for (String typeString : types) {
            GadgetType type;
            try {
                type = GadgetType.valueOf(typeString);
            } catch (IllegalArgumentException e) {
                continue; // skip unknown gadget types
            }
            // A trade node creates no grid item but still counts toward whether any saved gadget
            // is visible.
            if (type == GadgetType.TRADE) {
                anyGadgetVisible |= isGadgetVisible(pref.node(type.name()));
            } else if (type != GadgetType.COMPOSITE && type != GadgetType.PAIRS_TRADING) {
                GridItem item = getItem(ItemType.get(type));
                if (item != null) {
                    gadgets.put(type, item);
                    Preferences gadgetConfig = pref.node(type.name());
                    gadgetConfigs.put(type, gadgetConfig);
                    anyGadgetVisible |= isGadgetVisible(gadgetConfig);
                }
            }
        }

        // EnumMap iteration follows gadget type order, so gadgets are created and configured in
        // that order.
        for (Map.Entry<GadgetType, Preferences> gadgetTypePreferencesEntry : gadgetConfigs.entrySet()) {
            GridItem gadgetGridItem = gadgets.get(gadgetTypePreferencesEntry.getKey());
            Preferences gadgetPrefs = gadgetTypePreferencesEntry.getValue();
            try {
                createGadgetIfNecessary(gadgetGridItem, gadgetPrefs, activeSymbol, anyGadgetVisible);
                gadgetGridItem.configure(pref);
            } catch (IllegalArgumentException e) {
                log.error("configure", e);
                // A failing gadget is logged and its preferences node removed, and the remaining
                // gadgets are still configured.
                pref.node(gadgetTypePreferencesEntry.getKey().name()).removeNode();
            }
        }

        for (int i = 0; i < rowWeights.length; i++) {
            String val = pref.get("ROWWEIGHT" + i, null);
            // A missing key keeps the current weight, an unparsable value is ignored, and a
            // negative one is clamped to 0. For example, a ROWWEIGHT1 of -2 sets row 1 to 0.
            if (val != null) {
                try {
                    double dval = Double.parseDouble(val);
                    rowWeights[i] = dval >= 0 ? dval : 0;
                } catch (NumberFormatException ignored) {
                }
            }
        }

        try {
            rowPanelWeight = pref.get(ROWSPANELWEIGHT_CONFIG_PROPERTY);
            if (rowPanelWeight < 0) {
                rowPanelWeight = 0;
            }
        } catch (NumberFormatException ignored) {
        }
    }

    private static boolean isGadgetVisible(Preferences gadgetConfig) {
        return gadgetConfig.get(GridItem.VISIBLE_CONFIG_PROPERTY);
    }

    void storeConfiguration(Preferences pref) {
        for (GridItem item : cells) {
            item.storeConfiguration(pref);
        }
        for (int i = 0; i < rowWeights.length; i++) {
            pref.put("ROWWEIGHT" + i, Double.toString(rowWeights[i]));
        }

        pref.put(ROWSPANELWEIGHT_CONFIG_PROPERTY, rowPanelWeight);
    }

    /**
     * The listener is notified even when the item already had a gadget and createGadget did
     * nothing.
     */
    private void createGadget(GridItem item) {
        item.createGadget();
        fire(item.getType(), true);
    }

    private void destoryGadget(GridItem item) {
        item.destroyGadget();
        fire(item.getType(), false);
    }

    private void fire(ItemType type, boolean created) {
        if (listener != null) {
            if (created) {
                listener.gadgetCreated(type);
            } else {
                listener.gadgetDestroyed(type);
            }
        }
    }

    /**
     * The last flag tells whether any saved gadget is visible. A gadget is created when VISIBLE is
     * true, or when the node has no VISIBLE key but its SYMBOL equals activeSymbol. Otherwise an
     * existing gadget is destroyed only if some saved gadget is visible, so a layout in which
     * every gadget is hidden leaves the current gadgets in place.
     */
    private void createGadgetIfNecessary(GridItem item, Preferences gadgetPreferences, String activeSymbol, boolean destoy) {
        Boolean visible = gadgetPreferences.get(GridItem.VISIBLE_CONFIG_PROPERTY, null);
        if (visible == null && gadgetPreferences.get("SYMBOL", "").equals(activeSymbol)) {
            createGadget(item);
            return;
        }
        if (visible == Boolean.TRUE) {
            createGadget(item);
        } else if (destoy && item.isVisible()) {
            destoryGadget(item);
        }
    }
}
