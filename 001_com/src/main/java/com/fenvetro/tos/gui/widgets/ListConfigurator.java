package com.fenvetro.tos.gui.widgets;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.UIUtil;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.tables.ItemContainer;
import com.fenvetro.tos.ui.user.util.dnd.DnDUtil;
import com.fenvetro.tos.ui.user.util.dnd.SimpleTransferable;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

/**
 * Generic dialog base class; subclasses supply the parse, serialise and container conversions for
 * the item type V.
 */
@SuppressWarnings({"FieldCanBeLocal","unused", "UnusedDeclaration"})
public abstract class ListConfigurator<V> extends JDialog implements LAFAware {
    private static final Logging LOG = Logging.getLogging(ListConfigurator.class);
    public static final String SEPARATOR = ";";
    // One flavor is shared by both drag sources, so each drop handler tells reorders from
    // transfers by the source list stored in the transferred data.
    private static final DataFlavor ITEM_FLAVOR = DnDUtil.createLocalObjectFlavor();
    private static final int INSET = 8;
    private static final String ADD_ITEMS = LocalizerHook.getString_u(
        "userbase.widgets.ListConfigurator.AddItems", "Add Item(s) >>");
    private static final String REMOVE_ITEMS = LocalizerHook.getString_u(
        "userbase.widgets.ListConfigurator.RemoveItems", "<< Remove Item(s)");
    private static final String MOVE_UP = LocalizerHook.getString_u(
        "userbase.widgets.ListConfigurator.MoveUp", "Move Up");
    private static final String MOVE_DOWN = LocalizerHook.getString_u(
        "userbase.widgets.ListConfigurator.MoveDown", "Move Down");
    private static final String LOAD_DEFAULTS = LocalizerHook.getString_u(
        "userbase.widgets.ListConfigurator.LoadDefaults", "Load Defaults");
    private static final String AVAILABLE_ITEMS = LocalizerHook.getString_u(
        "userbase.widgets.MainPanel.AvailableItems", "Available Items");
    private static final String CURRENT_SET = LocalizerHook.getString_u(
        "userbase.widgets.MainPanel.CurrentSet", "Current Set");
    // Static, so a look-and-feel update changes the width used by every configurator that lays
    // itself out afterwards.
    private static int listWidth = 220;
    protected final JListWithCategories<ItemContainer<V>> listWithCategories;
    protected final JList configurable;
    // View of items holding one container per element; it is cleared and refilled after each edit,
    // so it is never edited directly.
    protected final DefaultListModel currentModel = new DefaultListModel();
    protected final JList currentList = UIName.set(new JList(currentModel), "ListConfigurator.1");
    protected final JButton addButton = UIName.set(new JButton(ADD_ITEMS), "ListConfigurator.11");
    protected final JButton removeButton = UIName.set(new JButton(REMOVE_ITEMS), "ListConfigurator.7");
    protected final JButton upButton = UIName.set(new JButton(MOVE_UP), "ListConfigurator.2");
    protected final JButton downButton = UIName.set(new JButton(MOVE_DOWN), "ListConfigurator.3");
    protected final JButton defaultsButton = UIName.set(new JButton(LOAD_DEFAULTS), "ListConfigurator.9");
    protected final JButton restoreButton = UIName.set(new JButton(Buttons.RESTORE), "ListConfigurator.8");
    protected final JButton okButton;
    protected final JButton cancelButton;
    // Config string for the defaults button, parsed again on each click.
    private String defaultConfig;
    // Serialised items as they stood when configure ran; the restore button parses it back, which
    // relies on readItems and writeItems round-tripping.
    private String originalState;
    // Working list that every command edits; it is null until configure runs and is replaced
    // outright by defaults and restore.
    protected List<V> items;
    /**
     * Map from target button to command processor.
     */
    protected final Map<JButton, CommandProcessor> command2processor = new HashMap<>();

    // Order matters here: configurable must exist before its listeners are added, and OK/Cancel
    // only exist after MainPanel is built. initCommandProcessors must run after that, or the OK
    // and Cancel entries would be keyed on null.
    protected ListConfigurator(Frame parent, String title, String lookupTitle) {
        super(parent, title, true);
        Dialogs.addTopmostWindow(this);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        listWithCategories = new JListWithCategories<>(lookupTitle,
            UIName.set(new JList(new DefaultListModel()), "ListConfigurator.5"));
        this.configurable = listWithCategories.getJList();
        configurable.setVisibleRowCount(16);
        configurable.addMouseListener(new DoubleClickListener(addButton));
        configurable.setBorder(BorderFactory.createEmptyBorder());
        currentList.setBorder(BorderFactory.createEmptyBorder());
        currentList.setVisibleRowCount(16);
        currentList.addMouseListener(new DoubleClickListener(removeButton));
        // Delete on the current list goes through the same processor as the remove button, so
        // canRemove rules still apply.
        currentList.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE)
                    actionPerformed(removeButton);
            }
        });
        initButton(addButton);
        initButton(removeButton);
        initButton(upButton);
        initButton(downButton);
        initButton(defaultsButton);
        initButton(restoreButton);
        setResizable(false);
        initList(listWithCategories.getJPanel());
        MainPanel main = new MainPanel();
        okButton = main.getOkButton();
        cancelButton = main.getCancelButton();
        okButton.setText(OkCancelPanel.OK);
        initButton(okButton);
        initButton(cancelButton);
        getContentPane().add(main);
        initCommandProcessors();
        installDnD();
    }

    // Dropping a current item on the available list removes it, and dropping on the current list
    // either reorders it or inserts an available item at the drop point.
    private void installDnD() {
        createDragSource(currentList);
        createDragSource(configurable);
        DnDUtil.addDropTargetAndListener(configurable, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent dtde) {
                try {
                    SimpleTransferable.Data<ItemContainer<V>> data =
                        (SimpleTransferable.Data<ItemContainer<V>>) dtde.getTransferable().getTransferData(ITEM_FLAVOR);
                    // Drags that start and end in the available list are ignored; only items
                    // dragged out of the current set are removed.
                    if (data.getSource() != currentList)
                        return;
                    if (canRemove(data.getValue().item)) {
                        // Removes by the drag's source index, not by value, so the right one of
                        // several equal items goes.
                        items.remove(data.getSourceIndex());
                        reloadItemsList();
                    }
                } catch (UnsupportedFlavorException e) {
                    LOG.warn("", e);
                } catch (IOException e) {
                    LOG.warn("", e);
                }
            }
        });
        DnDUtil.addDropTargetAndListener(currentList, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent dtde) {
                Point point = dtde.getLocation();
                // locationToIndex returns the nearest cell, or -1 when the list is empty, so the
                // cell bounds check tells a drop below the last row from a drop on it.
                int index = currentList.locationToIndex(point);
                boolean isAfterLast = index < 0 || !currentList.getCellBounds(index, index).contains(point);
                try {
                    SimpleTransferable.Data<ItemContainer<V>> data =
                        (SimpleTransferable.Data<ItemContainer<V>>) dtde.getTransferable().getTransferData(ITEM_FLAVOR);
                    boolean isReordering = data.getSource() == currentList;
                    if (isReordering) {
                        moveItem(data.getSourceIndex(), index);
                    } else {
                        // Example: with 3 items, a drop under the last row gives index 2 outside
                        // its bounds, so the item goes in at 3. An empty list gives -1, which
                        // becomes 0.
                        if (isAfterLast)
                            index++;
                        addItem(index, data.getValue().item);
                    }
                    // Runs for reorders as well, since moveItem edits items but not the model.
                    reloadItemsList();
                } catch (UnsupportedFlavorException e) {
                    LOG.warn("", e);
                } catch (IOException e) {
                    LOG.warn("", e);
                }
            }
        });
    }

    // Each drag carries the source list, the dragged container and its row, which the drop
    // handlers use to pick the action and the index.
    private void createDragSource(final JList list) {
        DragSource.getDefaultDragSource()
            .createDefaultDragGestureRecognizer(
                list,
                DnDConstants.ACTION_MOVE,
                new DragGestureListener() {
                    public void dragGestureRecognized(DragGestureEvent dge) {
                        int index = list.locationToIndex(dge.getDragOrigin());
                        // A press with no cell under it starts no drag.
                        if (index == -1)
                            return;
                        ItemContainer<V> item = (ItemContainer<V>) list.getModel().getElementAt(index);
                        SimpleTransferable<SimpleTransferable.Data<ItemContainer<V>>> transferable =
                            new SimpleTransferable<>(new SimpleTransferable.Data<>(list, item, index),
                                ITEM_FLAVOR);
                        dge.startDrag(null, transferable);
                    }
                });
    }

    // Hook for the available list; the default only hides items whose text is empty.
    protected void setupConfigurableList(JList configurable_list) {
        configurable_list.setCellRenderer(new SkipEmptyValuesListCellRenderer());
    }

    protected void setupSelectedList(JList selected_list) {
        selected_list.setCellRenderer(new SkipEmptyValuesListCellRenderer());
    }

    // Default closes the dialog, so an override that still wants the dialog closed has to call
    // dispose itself.
    protected void onOkButton(String newConfig) {
        dispose();
    }

    protected void onItemSelected(V item) {
    }

    // Must parse any string that writeItems produces, because restore feeds originalState back
    // through here.
    protected abstract List<V> readItems(String config);

    protected abstract String writeItems(List<V> items);

    protected abstract ItemContainer<V> createContainer(V item);

    protected void beforeOnOk() {
    }

    protected boolean canRemove(V item) {
        return true;
    }

    // Used by moveItem for up, down and drag reorders. By default an item that cannot be dragged
    // neither moves nor lets another item take its place.
    protected boolean canMove(V movable, V atDestination) {
        return isDraggable(movable) && isDraggable(atDestination);
    }

    protected boolean canAdd(V item) {
        return true;
    }

    /**
     * Returns an item to be removed from list on adding another item that returns another item for the methods argument
     *
     * @param item - item to be added
     * @return - item to be replaced or null
     */
    protected V getReplace(V item) {
        // addItem removes the first element equal to the returned value, after the new item has
        // been inserted.
        return null;
    }

    protected boolean isDraggable(V item) {
        return true;
    }

    private void initList(JComponent listPanel) {
        // Keeps the current preferred height and fixes only the width, so the available and
        // current panels line up side by side.
        listPanel.setPreferredSize(new Dimension(getPreferredListWidth(), listPanel.getPreferredSize().height));
        listPanel.setBorder(new SeahorseLineBorder(0.1f,
            new SingleResourceGetter(laf -> laf.getColorScheme().getListColorScheme().getListBorderColor())));
    }

    protected int getPreferredListWidth() {
        return listWidth;
    }

    // The defaults button sits at the top. Because only the up button has weighty 1 and is
    // anchored south, the spare height goes above it and pushes up and down to the bottom of the
    // column.
    private static JPanel createUpDownPanel(JButton defaults_button, JButton up_button, JButton down_button) {
        JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "ListConfigurator.13");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, INSET, INSET, 0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(defaults_button, gbc);
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.weighty = 1;
        gbc.gridheight = 1;
        panel.add(up_button, gbc);
        gbc.weighty = 0;
        panel.add(down_button, gbc);
        return panel;
    }

    // Returning a panel adds it under the lists, after a separator; null, the default, adds
    // nothing.
    protected JPanel createSettingsPanel() {
        return null;
    }

    // Example: for items "A" and "Bcd", the widest string width plus 10 pixels becomes the fixed
    // cell width of both lists, so both show the same column width.
    public void configure(String initialConfig, String configurableItems, String defaultItems, Component relativeTo) {
        setupConfigurableList(configurable);
        setupSelectedList(currentList);
        items = readItems(initialConfig);
        List<V> configurableItemList = readItems(configurableItems);
        this.defaultConfig = defaultItems;
        // initialize model and scroll lists
        int cell_width = 0;
        FontMetrics fm = configurable.getFontMetrics(configurable.getFont());
        // Categories are sorted ignoring case, so "alpha" and "Beta" appear in that order.
        SortedMap<String, Set<ItemContainer<V>>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (V item : configurableItemList) {
            ItemContainer<V> cc = createContainer(item);
            cell_width = Math.max(cell_width, fm.stringWidth(cc.toString()));
            JListWithCategories.putToMap(map, cc.columnCategory.getGuiName(), cc);
        }
        listWithCategories.setValues(null, map);
        configurable.setFixedCellWidth(cell_width + 10);
        currentList.setFixedCellWidth(cell_width + 10);
        // pack runs before placing the dialog so the location is worked out from its final size.
        pack();
        PopupHelperUtil.setLocation(relativeTo, PopupHelperUtil.DEFAULT_ANCHOR, this);
        // Captured after readItems, so restore brings back the list as parsed at open time.
        originalState = writeItems(items);
        reloadItemsList();
        Dialogs.showDialog(this);
    }

    private void actionPerformed(JButton source) {
        CommandProcessor commandProcessor = command2processor.get(source);
        if (commandProcessor == null)
            return;
        commandProcessor.process();
    }

    private void initButton(JButton button) {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                JButton source = (JButton) event.getSource();
                ListConfigurator.this.actionPerformed(source);
            }
        });
    }

    // Both indexes must be valid for items, because the destination item is read before canMove is
    // asked. Returns false, leaving items unchanged, when the move is refused.
    private boolean moveItem(int from_index, int new_index) {
        V movable = items.get(from_index);
        V atDestination = items.get(new_index);
        if (!canMove(movable, atDestination))
            return false;
        // Removing first and then inserting at new_index works both ways: moving 1 to 2 in [a,b,c]
        // gives [a,c,b].
        items.remove(from_index); // from
        items.add(new_index, movable); // to
        return true;
    }

    // A non-removable item can still be removed when an equal item sits elsewhere in the list, so
    // only the duplicates of a protected item can be dropped.
    private void removeItem(int i) {
        V item = items.get(i);
        boolean can_remove_item = canRemove(item);
        if (!can_remove_item) {
            boolean duplicates_found = false;
            for (int j = 0; j < items.size(); j++)
                if (j != i && items.get(j).equals(items.get(i))) {
                    duplicates_found = true;
                    break;
                }
            if (!duplicates_found)
                return;
        }
        items.remove(i);
    }

    private void initCancelProcessor() {
        command2processor.put(cancelButton, this::dispose);
    }

    private void initOkProcessor() {
        command2processor.put(okButton, () -> {
            beforeOnOk();
            onOkButton(writeItems(items));
        });
    }

    private void initRemoveProcessor() {
        command2processor.put(removeButton, () -> {
            int min = currentList.getMinSelectionIndex();
            // The maximum is capped at the model's last row in case the selection reaches past it.
            int max = Math.min(currentList.getMaxSelectionIndex(), currentModel.size() - 1);
            if (min >= 0 && max >= 0)
                for (int i = max; i >= min; --i)
                    if (currentList.isSelectedIndex(i))
                        removeItem(i);
            reloadItemsList();
            currentList.clearSelection();
        });
    }

    // Selected rows move up one step each, but a row whose upper neighbour is also selected waits,
    // so a selected block moves as one and stops at the top.
    private void initUpProcessor() {
        command2processor.put(upButton, () -> {
            Set<Integer> newSelectionIndices = new HashSet<>();
            for (int i : currentList.getSelectedIndices())
                newSelectionIndices.add(i);
            // getSelectedIndices is read once before the loop, so reloadItemsList resetting the
            // model inside it does not change the rows visited. Example: rows {2,3} move to {1,2},
            // while {0,1} stay put because 0 is at the top and 1 has 0 above it.
            for (int i : currentList.getSelectedIndices()) {
                if (i > 0 && !newSelectionIndices.contains(i - 1)) {
                    boolean moved = moveItem(i, i - 1);
                    if (moved) {
                        reloadItemsList();
                        newSelectionIndices.remove(i);
                        newSelectionIndices.add(i - 1);
                    }
                }
            }
            // The selection is rebuilt from the tracked set because reloading the model does not
            // keep it.
            for (Integer selectionIndex : newSelectionIndices)
                currentList.addSelectionInterval(selectionIndex, selectionIndex);
        });
    }

    // The replacement is removed after insertion, so when it sits before the insertion point the
    // new item ends up one index lower.
    protected void addItem(int desiredIndex, V item) {
        if (!canAdd(item))
            return;
        int index = getAddIndex(desiredIndex, item);
        items.add(index, item);
        items.remove(getReplace(item));
        onItemSelected(item);
    }

    // Steps past an item that cannot be dragged at the target slot. Example: dropping at 0 over a
    // fixed first item inserts at 1. Only one slot is checked, so two fixed items in a row still
    // let the new item land after the first.
    protected int getAddIndex(int index, V item) {
        if (index < items.size()) {
            V cur = items.get(index);
            if (!isDraggable(cur))
                return index + 1;
        }
        return index;
    }

    // Every edit goes through here, so a container is created again for each item each time; the
    // model never holds stale containers.
    protected void reloadItemsList() {
        currentModel.clear();
        for (V item : items)
            currentModel.addElement(createContainer(item));
    }

    private void initCommandProcessors() {
        initAddProcessor();
        initRemoveProcessor();
        initUpProcessor();
        initDownProcessor();
        initDefaultsProcessor();
        initRestoreProcessor();
        initOkProcessor();
        initCancelProcessor();
    }

    private void initAddProcessor() {
        command2processor.put(addButton, () -> {
            // Selected available items are appended in the order they are listed, each one through
            // canAdd, getAddIndex and getReplace.
            for (Object selected : configurable.getSelectedValues()) {
                ItemContainer<V> item = (ItemContainer<V>) selected;
                addItem(items.size(), item.item);
            }
            reloadItemsList();
            configurable.clearSelection();
        });
    }

    // Works like up, but walks the selection from the bottom so the lowest rows move first.
    // Example: with 5 rows, {2,3} becomes {3,4}, while {3,4} stays because 4 is the last row and 3
    // has 4 below it.
    private void initDownProcessor() {
        command2processor.put(downButton, () -> {
            List<Integer> currentSelection = new ArrayList<>();
            for (int i : currentList.getSelectedIndices())
                currentSelection.add(i);
            Collections.reverse(currentSelection);
            Set<Integer> newSelectionIndices = new HashSet<>(currentSelection);
            for (int i : currentSelection) {
                // Checked against the model size, which always matches items because each move is
                // followed by a reload.
                if (i >= currentModel.size() - 1 || newSelectionIndices.contains(i + 1))
                    continue;
                boolean moved = moveItem(i, i + 1);
                if (moved) {
                    reloadItemsList();
                    newSelectionIndices.remove(i);
                    newSelectionIndices.add(i + 1);
                }
            }
            for (Integer selectionIndex : newSelectionIndices)
                currentList.addSelectionInterval(selectionIndex, selectionIndex);
        });
    }

    private void initDefaultsProcessor() {
        command2processor.put(defaultsButton, () -> {
            // Replaces items wholesale, so changes made since opening are lost unless restored
            // before OK.
            items = readItems(defaultConfig);
            reloadItemsList();
        });
    }

    private void initRestoreProcessor() {
        command2processor.put(restoreButton, () -> {
            items = readItems(originalState);
            reloadItemsList();
        });
    }

    // Joins each element's toString with ";". Example: ["A","B"] gives "A;B", and an empty
    // iterable gives an empty string. Element text that contains ";" would split differently when
    // read.
    public static String write(Iterable<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0)
                sb.append(SEPARATOR);
            sb.append(item.toString());
        }
        return sb.toString();
    }

    public static String write(Object... items) {
        return write(Arrays.asList(items));
    }

    /**
     * Helper utility to convert separator-delimited list to a list of enum instances.
     *
     * @param keyType class of enum instances to convert to.
     * @param string  separator-separated list of items to convert.
     * @return list of enum instances of a given type.
     */
    public static <T> List<T> read(Class<T> keyType, String string) {
        List<T> result = new ArrayList<>();
        String[] strings = string.split(SEPARATOR);
        T[] keys = keyType.getEnumConstants();
        for (String element : strings) {
            if (element.isEmpty()) {
                continue;
            }
            for (T key : keys) {
                if (key.toString().equalsIgnoreCase(element)) {
                    result.add(key);
                    break;
                }
            }
        }
        return result;

    }

    // One action bound to a button in command2processor.
    protected static interface CommandProcessor {
        public void process();
    }

    // Cells whose value has empty text render as a zero-size label, so they take up no preferred
    // size in the list.
    private static class SkipEmptyValuesListCellRenderer extends DefaultListCellRenderer {
        /**
         * One label is shared by every renderer instance, which works because it has no state of
         * its own.
         */
        private static final JLabel EMPTY_LABEL = UIName.set(new JLabel() {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(0, 0);
            }
        }, "ListConfigurator.12");

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // The value must be non-null, because toString is called on it.
            if (value.toString().isEmpty()) {
                return EMPTY_LABEL;
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    // A double-click runs the same processor as the given button and consumes the event so it is
    // not handled twice.
    protected class DoubleClickListener extends MouseAdapter {
        protected final JButton source;

        protected DoubleClickListener(JButton source) {
            this.source = source;
        }

        public void mouseClicked(MouseEvent me) {
            if (UIUtil.isDoubleClick(me)) {
                me.consume();
                actionPerformed(source);
            }
        }
    }

    private class MainPanel extends DialogContentPane {
        public MainPanel() {
            createContent();
        }

        /**
         * Row one holds the two section titles, row two the available panel and the current scroll
         * pane (both weightx 0.4) plus the button column (0.2), and row three the add and remove
         * buttons meeting in the middle.
         */
        public JPanel createContentPanel() {
            JScrollPane currentScroll = UIName.set(new JScrollPane(currentList,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                "ListConfigurator.4");

            // The current list gets the same width and border as the available panel.
            initList(currentScroll);

            JPanel centerPanel = UIName.set(new JPanel(new EnhancedGridBagLayout()),
                "ListConfigurator.14");
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.gridwidth = 1;

            JPanel upDownPanel = createUpDownPanel(defaultsButton, upButton, downButton);

            gbc.insets = new Insets(INSET, 0, 0, INSET);
            gbc.gridwidth = 1;
            centerPanel.add(UIName.set(new StaticSection(AVAILABLE_ITEMS),
                "ListConfigurator.10"), gbc);
            gbc.insets = new Insets(INSET, INSET, 0, 0);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            centerPanel.add(UIName.set(new StaticSection(CURRENT_SET), "ListConfigurator.16"), gbc);

            gbc.weightx = 0.4;
            gbc.gridwidth = 1;
            gbc.insets = new Insets(INSET, 0, 0, INSET);
            centerPanel.add(listWithCategories.getJPanel(), gbc);
            gbc.insets = new Insets(INSET, INSET, 0, INSET);
            centerPanel.add(currentScroll, gbc);
            gbc.weightx = 0.2;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets = new Insets(INSET, 0, 0, 0);
            centerPanel.add(upDownPanel, gbc);

            gbc.insets = new Insets(INSET, INSET, INSET, INSET);
            gbc.fill = GridBagConstraints.NONE;

            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.EAST;
            centerPanel.add(addButton, gbc);
            gbc.anchor = GridBagConstraints.WEST;
            centerPanel.add(removeButton, gbc);

            JPanel settingsPanel = createSettingsPanel();

            JPanel main = UIName.set(new JPanel(new EnhancedGridBagLayout()), "ListConfigurator.15");

            gbc = new GridBagConstraints();
            main.setBorder(FormConst.createContainerGapBorder());
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.BOTH;
            main.add(centerPanel, gbc);
            if (settingsPanel != null) {
                main.add(UIName.set(new JSeparator(JSeparator.HORIZONTAL), "ListConfigurator.6"), gbc);
                main.add(settingsPanel, gbc);
            }
            return main;
        }

        @Override
        protected void fillLeftButtonsPanel(JPanel panel) {
            // Restore sits apart from OK and Cancel, in the dialog's left button area.
            panel.add(restoreButton);
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        listWidth = LAFUtil.convertFontSizeToPixels(laf, 20.0f);
        pack();
    }
}
