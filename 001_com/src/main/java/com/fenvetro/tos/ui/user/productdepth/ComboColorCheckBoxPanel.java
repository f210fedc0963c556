package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.frame.topbar.SetupMenuMultiColumnLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A drop-down button that shows one check-box menu item per element of a ComboColorCheckBoxModel,
 * plus an "All Series" item. It listens to the model's list-data events and creates or removes
 * check boxes at the matching indexes. Toggling a check box calls model.setSelected, and the
 * model's titleChanged callback keeps the button text current. The popup is rebuilt before each
 * opening and laid out in as many columns as its height needs. Checked indexes and their color
 * indexes are saved as two parallel integer lists. loadConfiguration only buffers them;
 * applyConfiguration applies them once the model holds its items.
 */
class ComboColorCheckBoxPanel<T> extends FlatDropDownButton implements ConfigurableLayout, ActionListener, ItemListener,
        ListDataListener {

    private static final String ALL_SERIES_LABEL = LocalizerHook.getString_u(
            "userbase.productdepth.ComboColorCheckBoxPanel.AllSeriesLabel",
            "All Series");
    /**
     * Saved as comma-separated integers. SELECTION holds the indexes of checked items; COLORS
     * holds each one's color index in the same order.
     */
    private static final Node<List<Integer>> SELECTION = Node.list(Node.ofInteger("SELECTION"), ",");
    private static final Node<List<Integer>> COLORS = Node.list(Node.ofInteger("COLORS"), ",");

    private final ComboColorCheckBoxModel<T> model;

    /**
     * Index i here always holds the check box for model element i. intervalAdded and
     * intervalRemoved keep the two lists aligned.
     */
    private final List<JComponent> panel = new ArrayList<>();

    private final JCheckBoxMenuItem selectAllCheckBox = UIName.set(new JCheckBoxMenuItem(), "ComboColorCheckBoxPanel.2");

    /**
     * Buffers filled by loadConfiguration and consumed, then cleared, by applyConfiguration.
     */
    private final List<Integer> selectionConfiguration = new ArrayList<>();

    private final List<Integer> coloringConfiguration = new ArrayList<>();

    /**
     * Maps each item check box back to its model element for itemStateChanged and for saving.
     */
    private final Map<JCheckBoxMenuItem, T> elements = new HashMap<>(25);

    /**
     * Set while the select-all box drives a bulk change, so per-item updates do not overwrite that
     * box's state midway.
     */
    private boolean internalEvent;

    private final JPopupMenu menuPanel = UIName.set(new JPopupMenu(), "ComboColorCheckBoxPanel.3");

    <P extends ComboColorCheckBoxModel<T>> ComboColorCheckBoxPanel(ContextDescriptor cd, P model) {

        super(model.getTitle());

        ConfigurationPoint.registerChildComponent(cd, this);

        this.model = model;
        this.model.addComboCheckBoxListener(new CheckColorComboBoxAdapter() {
            @Override
            public void titleChanged() {
                setText(ComboColorCheckBoxPanel.this.model.getTitle());
            }
        });
        this.model.addListDataListener(this);
        this.selectAllCheckBox.setText(ALL_SERIES_LABEL);
        this.selectAllCheckBox.addActionListener(this);
        this.selectAllCheckBox.setFocusPainted(false);

        // Must follow addListDataListener. The refresh reports existing elements as added
        // intervals, which creates their check boxes, and each new box starts checked.
        model.refresh();
    }

    @Override
    protected void beforeAction() {
        // Rebuilt on every opening in a fixed order: select-all item, separator, then the item
        // boxes. rebuildLayout relies on components 0 and 1 being those first two.
        menuPanel.removeAll();
        menuPanel.add(selectAllCheckBox);

        menuPanel.add((Component) UIName.set(new JSeparator(), "ComboColorCheckBoxPanel.1"));
        for (JComponent jComponent : panel) {
            menuPanel.add(jComponent);
        }
        // A fresh layout each time, because a layout instance works out its column arrangement
        // only once.
        menuPanel.setLayout(new CheckBoxMenuMultiColumnLayout(SetupMenuMultiColumnLayout.MAX_HEIGHT));
        setPopupMenu(menuPanel);
        super.beforeAction();
    }

    int getSelectedItemCount() {
        return model.getSelectedItemCount();
    }

    List<T> getSelectedItems() {
        return model.getSelectedItems();
    }

    T getItemAt(int i) {
        return model.getElementAt(i);
    }

    int getItemCount() {
        return model.getSize();
    }

    void addListener(CheckColorComboBoxListener l) {
        model.addComboCheckBoxListener(l);
    }

    void removeListener(CheckColorComboBoxListener l) {
        model.removeComboCheckBoxListener(l);
    }

    /**
     * The box is checked last, after the listener and map entry exist. The resulting item event
     * then finds the element and selects it in the model.
     */
    private void addCheckBox(T element, int index) {
        JCheckBoxMenuItem cb = UIName.set(new JCheckBoxMenuItem(element.toString()), "ComboColorCheckBoxPanel.4");
        cb.setFocusPainted(false);
        cb.addItemListener(this);
        panel.add(index, cb);
        elements.put(cb, element);
        cb.setSelected(true);
    }

    /**
     * Unchecks the box while its listener is still attached, so the model deselects the item and
     * releases its color before the box is dropped.
     */
    private void removeCheckBox(int index) {
        JCheckBoxMenuItem jcb = (JCheckBoxMenuItem)panel.get(index);
        if (jcb.isSelected()) {
            jcb.setSelected(false);
        }
        elements.remove(jcb);
        jcb.removeItemListener(this);
        panel.remove(index);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
            addCheckBox(model.getElementAt(i), i);
        }
        // Called directly rather than through processSelectionEvents, so the title updates even
        // while selection events are suspended.
        model.fireTitleButton();
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        // each removal shifts the following check boxes down to index0
        for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
            removeCheckBox(e.getIndex0());
        }
        model.fireTitleButton();
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        // nothing;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // The element is looked up by check box. A box not in the map yields null, which is passed
        // to the model.
        JCheckBoxMenuItem item = (JCheckBoxMenuItem)e.getItem();
        T value = elements.get(item);

        if (e.getStateChange() == ItemEvent.SELECTED) {
            model.setSelected(value, true);
        } else if (e.getStateChange() == ItemEvent.DESELECTED) {
            model.setSelected(value, false);
        }
        updateSpecialCheckBoxState();
    }

    /**
     * The select-all box is checked only when every item is selected; with 4 of 5 selected it is
     * cleared. The title is refreshed in both cases.
     */
    private void updateSpecialCheckBoxState() {
        if (!internalEvent) {
            selectAllCheckBox.setState(model.getSelectedItemCount() == model.getSize());
        }
        model.fireTitleButton();
    }

    public void selectAll() {
        setSelectedAll(true);
    }

    /**
     * Each item changes with selection events off, because setItemSelected turns them off and back
     * on around its own change. The closing processSelectionEvents then delivers titleChanged and
     * dataChanged once.
     */
    private void setSelectedAll(boolean b) {
        model.enableSelectionEvents(false);
        try {
            for (int i = 0; i < model.getSize(); i++) {
                setItemSelected(i, b);
            }
        } finally {
            model.enableSelectionEvents(true);
        }
        selectAllCheckBox.setSelected(b);
        model.processSelectionEvents();
    }

    /**
     * Toggles the box only when its state differs, so no item event fires for items already in the
     * wanted state.
     */
    public void setItemSelected(int i, boolean b) {
        model.enableSelectionEvents(false);
        JCheckBoxMenuItem cb = (JCheckBoxMenuItem)panel.get(i);
        if (cb.isSelected() != b) {
            cb.setSelected(b);
        }
        model.enableSelectionEvents(true);
    }

    /**
     * An empty buffer means nothing was saved, so every item is selected. Otherwise k advances
     * only over selected indexes, pairing the k-th color with the k-th selected index. With
     * SELECTION [0,2] and COLORS [3,1], item 0 gets color 3, item 2 gets color 1, and item 1 is
     * unchecked. A selected index with no color left receives only the color given on selection.
     */
    void applyConfiguration() {
        if (selectionConfiguration.isEmpty()) {
            // default behave
            selectAll();
        } else {
            for (int i = 0, k = 0; i < model.getSize(); i ++) {
                JCheckBoxMenuItem jcb = (JCheckBoxMenuItem)panel.get(i);
                boolean shouldBeSelected = selectionConfiguration.contains(i);

                if (shouldBeSelected && coloringConfiguration.size() > k) {
                    model.selectItem(elements.get(jcb), coloringConfiguration.get(k++));
                }

                if (shouldBeSelected != jcb.isSelected()) {
                    jcb.setSelected(shouldBeSelected);
                }
            }
            // Cleared so a later call falls back to select-all unless a new configuration is
            // loaded.
            selectionConfiguration.clear();
            coloringConfiguration.clear();
        }
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    /**
     * addAll appends, so two loads without an apply in between leave both lists concatenated.
     */
    public void loadConfiguration(Preferences node) {
        selectionConfiguration.addAll((Collection) node.get(SELECTION));
        coloringConfiguration.addAll((Collection) node.get(COLORS));
    }

    /**
     * Saves positions, not elements. With items 1 and 3 checked it writes SELECTION [1,3] and
     * COLORS with their two color indexes, so restoring assumes the same element order.
     */
    @Override
    public void storeConfiguration(Preferences node) {
        List<Integer> selection = new ArrayList<>(model.getSize());
        List<Integer> colors = new ArrayList<>(model.getSize());
        for (int i = 0; i < model.getSize(); i++) {
            JCheckBoxMenuItem jcb = (JCheckBoxMenuItem)panel.get(i);
            if (jcb.isSelected()) {
                selection.add(i);
                colors.add(model.getItemColorIndex(elements.get(jcb)));
            }
        }
        node.put(SELECTION, selection);
        node.put(COLORS, colors);
    }

    @Override
    public String getLayoutName() {
        return "COMBO_CHECK_BOX";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the select-all item is registered for action events here.
        if (e.getSource() == selectAllCheckBox) {
            internalEvent = true;
            setSelectedAll(selectAllCheckBox.isSelected());
            internalEvent = false;
            // Runs after internalEvent is reset, so the select-all box is recomputed from the
            // model's final count.
            updateSpecialCheckBoxState();
            menuPanel.repaint();
        }
    }

    /**
     * Lays out the popup in one column, or in several columns when the summed preferred heights
     * exceed maxHeight.
     */
    public static class CheckBoxMenuMultiColumnLayout extends GridBagLayout {

        private static final long serialVersionUID = -3099589028094139304L;

        /**
         * Only the first preferredLayoutSize call rearranges the components. Later calls return
         * the GridBag size of the existing constraints.
         */
        private boolean needLayout = true;
        private final int maxHeight;

        public CheckBoxMenuMultiColumnLayout(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            if (needLayout) {
                int componentsHeight = 0;
                for (Component component : parent.getComponents()) {
                    componentsHeight += component.getPreferredSize().height;
                }
                if (componentsHeight > maxHeight) {
                    // Total height 900 with maxHeight 400 gives ceil(2.25) = 3 columns.
                    int columns = (int)Math.ceil((double)componentsHeight / maxHeight);
                    makeSeveralColumns(parent, columns);
                } else {
                    makeOneColumn(parent);
                }
                needLayout = false;
            }
            return super.preferredLayoutSize(parent);
        }

        private static void makeOneColumn(Container parent) {
            Component[] components = parent.getComponents();
            parent.removeAll();

            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;

            for (int i = 0; i < components.length; i++) {
                c.gridy = i;
                c.gridx = 0;
                parent.add(components[i], c);
            }
        }

        private static void makeSeveralColumns(Container parent, int columnsCount) {
            // rebuildLayout receives one more column than the height calculation asked for.
            rebuildLayout(parent, columnsCount + 1);
        }

        private static void rebuildLayout(Container parent, int columnCount) {
            Component[] components = parent.getComponents();
            parent.removeAll();

            // The first two components are excluded. With 12 components and 4 columns this gives
            // 10 / 4 = 2.
            int itemsPerColumn = ((components.length - 2) / columnCount);

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            // Components 0 and 1 each span the full width, on rows 0 and 1.
            parent.add(components[0], gbc);

            gbc.gridx = 0;
            gbc.gridy = 1;
            parent.add(components[1], gbc);

            gbc.gridwidth = 1;
            gbc.fill = GridBagConstraints.NONE;

            int i = 2;
            int c = 0;
            for (int j = 2; j < components.length; j++) {
                Component component = components[j];
                gbc.gridx = c;
                gbc.gridy = i;
                // A column wraps after the item placed on row 2 + itemsPerColumn, so each column
                // holds itemsPerColumn + 1 items. Columns step by 2, leaving odd grid x free for
                // separators.
                if ((i - 2) == itemsPerColumn) {
                    i = 2;
                    c += 2;
                } else {
                    i++;
                }
                parent.add(component, gbc);
            }

            // One vertical separator sits between each pair of item columns, at odd x 1, 3 and so
            // on, running from row 2 to the bottom.
            gbc.gridheight = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.VERTICAL;
            for (int j = 0; j < columnCount - 1; j++) {
                gbc.gridx = j * 2 + 1;
                gbc.gridy = 2;
                JSeparator separator = UIName.set(new JSeparator(SwingConstants.VERTICAL),
                        "ComboColorCheckBoxPanel.5");
                parent.add(separator, gbc);
            }
        }
    }
}
