/*
 * Lets the user build an ordered selection by moving items from a sorted, searchable 'available'
 * list into a reorderable 'current' list, using buttons, double clicks, the Delete key or drag and
 * drop. The working list currentItems is the single source of truth: every edit changes it, then
 * currentItemsChanged rebuilds both list models from it and notifies the optional Listener. The
 * available list is derived from allItems minus what is already current, unless duplicates are
 * allowed. Instances come only from Builder, and the constructor builds both columns before wiring
 * drag and drop and filling the models, since those steps use the created lists, models and
 * buttons.
 */
package com.fenvetro.tos.gui.widgets;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.UIUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.FooterPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseGridLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.dnd.DnDUtil;
import com.fenvetro.tos.ui.user.util.dnd.SimpleTransferable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

/**
 * This component allows you to move elements between two lists.
 *
 * @param <E> the element type
 */
public class TwoListsConfigurator<E> extends JPanel {
    private static final Logging log = Logging.getLogging(TwoListsConfigurator.class);
    /**
     * One flavor shared by both lists, so a drop target recognises drags from either list and can
     * tell them apart by the source recorded in the transferred data.
     */
    private static final DataFlavor ITEM_FLAVOR = DnDUtil.createLocalObjectFlavor();

    private static final String LOOKUP_AN_ITEM =
        LocalizerHook.getString_u("userbase.widgets.TwoListsConfigurator.LookupAnItem", "Lookup an item");
    private static final String AVAILABLE_ITEMS =
        LocalizerHook.getString_u("userbase.widgets.TwoListsConfigurator.AvailableItems", "Available items");
    private static final String CURRENT_ITEMS =
        LocalizerHook.getString_u("userbase.widgets.TwoListsConfigurator.CurrentItems", "Current items");
    private static final String MOVE_UP =
        LocalizerHook.getString_u("userbase.widgets.TwoListsConfigurator.MoveUp", "Move up");
    private static final String MOVE_DOWN =
        LocalizerHook.getString_u("userbase.widgets.TwoListsConfigurator.MoveDown", "Move down");
    private static final String ADD_ITEMS =
        LocalizerHook.getString_u("userbase.widgets.TwoListsConfigurator.AddItems", "Add item(s)");
    private static final String REMOVE_ITEMS =
        LocalizerHook.getString_u("userbase.widgets.TwoListsConfigurator.RemoveItems", "Remove item(s)");

    private static final ResourceGetter<ComponentColorScheme> HEADER_COLOR_SCHEME_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_206);

    private static final ResourceGetter<Color> LIST_BORDER_COLOR_GETTER =
        new SingleResourceGetter(laf -> laf.getColorScheme().getListColorScheme().getListBorderColor());

    /** This is all available items (known in advance). */
    private final List<E> allItems;

    /** These are items chosen by the user before to show in the 'current' list. */
    private final List<E> initialItems;

    /** Used for item presentation, sorting and searching. */
    private final Function<E, String> formatter;

    /**
     * When false, items already in the current list are filtered out of the available list; when
     * true, every item stays available and can be added more than once.
     */
    private final boolean duplicateItemsAllowed;

    /**
     * Optional; null means changes are not reported to anyone.
     */
    private final Listener<E> listener;

    /** Categories to show in the 'available items' list. */
    private final List<String> categories;

    /**
     * Relation between categories and items in the 'available items' list.
     * @see #categories
     */
    private final Function<String, List<E>> categoriesRule;

    /** Header for the 'available items' list. */
    private final String availableListHeader;

    /** Header for the 'current items' list. */
    private final String currentListHeader;

    /** A hint for search field in the 'available items' list. */
    private final String searchHint;

    /** Defines 'is this item editable' rule and the default action to do while editing. */
    private final ItemEditStrategy<E> itemEditStrategy;

    /** A data model for the 'available items' list. */
    private ListWithCategoriesModel<E> availableListModel;

    /** A component for the 'available items' list. */
    private JList<E> availableInnerList;

    /** A data model for the 'current items' list. */
    private DefaultListModel<E> currentListModel;

    /** A component for the 'current items' list. */
    private JList<E> currentList;

    /** A renderer for the  'current items' list. */
    private CurrentListCellRenderer currentListRenderer;

    /** Up button. Placed below the 'current items' list. */
    private JButton upButton;

    /** Down button. Placed below the 'current items' list. */
    private JButton downButton;

    /** Remove button. Placed below the 'current items' list. */
    private JButton removeButton;

    /** Add button. Placed below the 'available items' list. */
    private JButton addButton;

    /**
     * Items shown in the 'current items' list, starting as a copy of 'initialItems'.
     * @see #initialItems
     * @see #currentListModel
     */
    private List<E> currentItems;

    /**
     * The column components must be created before installDnD and updateLists, because they assign
     * currentList, availableInnerList, both models and the buttons those steps use. currentItems
     * starts as a copy, so edits never touch the caller's initialItems list.
     */
    private TwoListsConfigurator(List<E> allItems, Function<E, String> formatter, List<E> initialItems,
        boolean duplicateItemsAllowed, Listener<E> listener, List<String> categories,
        Function<String, List<E>> categoriesRule, String availableListHeader, String currentListHeader,
        String searchHint, ItemEditStrategy<E> itemEditStrategy)
    {
        this.allItems = allItems;
        this.initialItems = initialItems;
        this.formatter = formatter;
        this.duplicateItemsAllowed = duplicateItemsAllowed;
        this.listener = listener;
        this.categories = categories;
        this.categoriesRule = categoriesRule;
        this.availableListHeader = availableListHeader;
        this.currentListHeader = currentListHeader;
        this.searchHint = searchHint;
        currentItems = new ArrayList<>(initialItems);
        this.itemEditStrategy = itemEditStrategy;
        setLayout(new SeahorseGridLayout(1, 2, 1f, 0f));
        add(createAvailableItemsColumn());
        add(createCurrentItemsColumn());

        installDnD();

        // Fills both models from currentItems and then sets button enablement; with no selection
        // yet, every button starts disabled.
        updateLists();
        updateAvailableListControls();
        updateCurrentListControls();
    }

    public List<E> getCurrentItems() {
        // A read-only view of the working list, not a snapshot. Because restoreInitial swaps in a
        // new list object, a view taken earlier keeps reflecting the replaced list.
        return Collections.unmodifiableList(currentItems);
    }

    public void restoreInitial() {
        // Replaces the working list with a fresh copy, so the caller's initialItems stays
        // untouched and can be restored again later.
        currentItems = new ArrayList<>(initialItems);
        currentItemsChanged();
    }

    private void installDnD() {
        createDragSource(currentList);
        createDragSource(availableInnerList);

        // Dropping onto the available list only means "remove": it acts when the drag came from
        // the current list, and a drag within the available list itself is ignored.
        DnDUtil.addDropTargetAndListener(availableInnerList, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent dtde) {
                try {
                    SimpleTransferable.Data<E> data =
                        (SimpleTransferable.Data<E>) dtde.getTransferable().getTransferData(ITEM_FLAVOR);
                    if (data.getSource() == currentList) {
                        // Removes by the index recorded at drag start rather than by value, so
                        // with duplicates allowed only the dragged copy is removed.
                        currentItems.remove(data.getSourceIndex());
                        currentItemsChanged();
                    }
                } catch (UnsupportedFlavorException | IOException e) {
                    log.warn("Drag and drop fail", e);
                }
            }
        });

        DnDUtil.addDropTargetAndListener(currentList, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent dtde) {
                Point point = dtde.getLocation();
                // Target row under the cursor; locationToIndex gives the nearest row, or -1 only
                // when the list is empty.
                int index = currentList.locationToIndex(point);
                try {
                    SimpleTransferable.Data<E> data =
                        (SimpleTransferable.Data<E>) dtde.getTransferable().getTransferData(ITEM_FLAVOR);
                    boolean isReordering = data.getSource() == currentList;
                    if (isReordering) {
                        // reordering within the current list
                        currentItems.add(index, currentItems.remove(data.getSourceIndex()));
                    } else {
                        // Appends the new item, then rotates the tail from the target index by one
                        // so the appended item lands at that index. Example: [A,B,C] with X
                        // dropped on row 1 becomes [A,B,C,X], the tail [B,C,X] rotates to [X,B,C],
                        // giving [A,X,B,C].
                        currentItems.add(data.getValue());
                        if (index >= 0) {
                            // index == -1 -> when list is empty
                            Collections.rotate(currentItems.subList(index, currentItems.size()), 1);
                        }
                    }
                    currentItemsChanged();
                } catch (UnsupportedFlavorException | IOException e) {
                    log.warn("Drag and drop fail", e);
                }
            }
        });
    }

    private void createDragSource(JList<E> list) {
        // The gesture records the source list, the item and its index; drop handlers use the
        // source to choose between moving, reordering and removing.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(list, DnDConstants.ACTION_MOVE, dge -> {
            int index = list.locationToIndex(dge.getDragOrigin());
            // No row under the drag origin (empty list), so no drag is started.
            if (index == -1) {
                return;
            }
            E item = list.getModel().getElementAt(index);
            SimpleTransferable<SimpleTransferable.Data<E>> transferable =
                new SimpleTransferable<>(new SimpleTransferable.Data<E>(list, item, index), ITEM_FLAVOR);
            dge.startDrag(null, transferable);
        });
    }

    /**
     * Common path after every edit: rebuild the views from currentItems, then hand the listener a
     * read-only view of the new state.
     */
    private void currentItemsChanged() {
        updateLists();
        if (listener != null) {
            listener.currentItemsChanged(getCurrentItems());
        }
    }

    /**
     * Both models are rebuilt from scratch rather than patched, so any selection in them is lost;
     * moveUp and moveDown restore theirs afterwards.
     */
    private void updateLists() {
        // models
        availableListModel.clearAll();
        availableListModel.addElements(getAvailableItems());

        currentListModel.clear();
        currentItems.forEach(currentListModel::addElement);
    }

    private List<E> getAvailableItems() {
        // Membership uses equals; the result is sorted by the formatter's text, not by the order
        // of allItems.
        return allItems.stream()
                .filter(e -> duplicateItemsAllowed || !currentItems.contains(e))
                .sorted(Comparator.comparing(formatter))
                .collect(Collectors.toList());
    }

    private JComponent createAvailableList() {
        // Starts empty; updateLists fills it. categories and categoriesRule come from the Builder
        // and may be null if never set.
        availableListModel = new ListWithCategoriesModel<>(new ArrayList<>(), categories, categoriesRule);
        ListWithCategories<E> availableList =
            new ListWithCategories<>(availableListModel, formatter, searchHint, true);
        availableInnerList = availableList.getJList();
        availableInnerList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (UIUtil.isDoubleClick(e)) {
                    // Double click adds all selected available items, the same as the add button.
                    addSelected();
                }
            }
        });
        availableInnerList.addListSelectionListener(e -> updateAvailableListControls());
        availableList.setBorder(BorderFactory.createEmptyBorder());
        return availableList;
    }

    private JComponent createCurrentList() {
        currentListModel = new DefaultListModel<>();
        currentList = new JList<>(currentListModel);
        currentListRenderer = new CurrentListCellRenderer();
        currentList.setCellRenderer(currentListRenderer);
        currentList.setBorder(BorderFactory.createEmptyBorder());
        currentList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (UIUtil.isDoubleClick(e)) {
                    // Double click removes the selected items, the same as the remove button and
                    // the Delete key.
                    removeSelected();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Edit clicks are only handled when an edit strategy was given and the left button
                // was used; the renderer additionally checks that the clicked item is editable.
                if (itemEditStrategy != null && SwingUtilities.isLeftMouseButton(e)) {
                    Point p = e.getPoint();
                    int index = getIndexAt(p);
                    // The cached icon bounds are relative to a cell, so the point is first
                    // translated into the clicked cell's coordinates.
                    if (index != -1 && currentListRenderer.isEditButtonArea(translateToCell(p, index), index)) {
                        itemEditStrategy.editActionPerformed(currentListModel.getElementAt(index));
                    }
                }
            }

            private int getIndexAt(Point point) {
                int index = currentList.locationToIndex(point);
                // locationToIndex returns the nearest row even for a point below the last one, so
                // the cell bounds check rejects clicks on empty space.
                if (index != -1 && currentList.getCellBounds(index, index).contains(point)) {
                    return index;
                }
                return -1;
            }

            private Point translateToCell(Point p, int index) {
                Point newPoint = new Point(p);
                Rectangle cellBounds = currentList.getCellBounds(index, index);
                newPoint.translate(-cellBounds.x, -cellBounds.y);
                return newPoint;
            }
        });
        currentList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    removeSelected();
                }
            }
        });
        currentList.addListSelectionListener(e -> updateCurrentListControls());
        // Scrollbars appear only when the list overflows; the available list gets its scrolling
        // and search field from ListWithCategories instead.
        return new JScrollPane(currentList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    private JComponent createAvailableItemsColumn() {
        return createColumn(createHeader(availableListHeader), createAvailableList(), createAvailableListControls());
    }

    private JComponent createCurrentItemsColumn() {
        return createColumn(createHeader(currentListHeader), createCurrentList(), createCurrentListControls());
    }

    /**
     * Stacks list and footer controls in a bordered centre panel, with the header placed above it.
     */
    private static JComponent createColumn(JComponent header, JComponent list, JComponent controls) {
        JPanel center = new JPanel(new BorderLayout());
        center.add(list, BorderLayout.CENTER);
        center.add(controls, BorderLayout.SOUTH);
        center.setBorder(new SeahorseLineBorder(.1f, LIST_BORDER_COLOR_GETTER));

        CustomPanel column = new CustomPanel(new SeahorseBorderLayout(0f, .5f));
        column.add(header, BorderLayout.NORTH);
        column.add(center, BorderLayout.CENTER);
        return column;
    }

    private static JLabel createHeader(String text) {
        CustomLabel label = new CustomLabel(text);
        label.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        label.setColorSchemeGetter(HEADER_COLOR_SCHEME_GETTER);
        return label;
    }

    private JPanel createAvailableListControls() {
        DefaultTitlePanel titlePanel = new DefaultTitlePanel();
        addButton = new FlatButton(IconFontCharacter.TRIANGLE_RIGHT);
        addButton.setToolTipText(ADD_ITEMS);
        addButton.addActionListener(e -> addSelected());
        titlePanel.addToTheRight(addButton);
        return new FooterPanel(titlePanel);
    }

    private JPanel createCurrentListControls() {
        DefaultTitlePanel titlePanel = new DefaultTitlePanel(true);

        removeButton = new FlatButton(IconFontCharacter.TRIANGLE_LEFT);
        removeButton.setToolTipText(REMOVE_ITEMS);
        removeButton.addActionListener(e -> removeSelected());
        titlePanel.addToTheLeft(removeButton);

        upButton = new FlatButton(IconFontCharacter.TRIANGLE_UP);
        upButton.setToolTipText(MOVE_UP);
        upButton.addActionListener(e -> moveUp());
        titlePanel.addToTheRight(upButton);

        downButton = new FlatButton(IconFontCharacter.TRIANGLE_DOWN);
        downButton.setToolTipText(MOVE_DOWN);
        downButton.addActionListener(e -> moveDown());
        titlePanel.addToTheRight(downButton);
        return new FooterPanel(titlePanel);
    }

    private void updateAvailableListControls() {
        // The add button is enabled only while something is selected in the available list.
        boolean hasSelection = availableInnerList.getSelectedIndex() != -1;
        addButton.setEnabled(hasSelection);
    }

    /**
     * Up, down and remove share one rule: enabled whenever the current list has any selection,
     * including at its ends, where moveUp and moveDown do nothing.
     */
    private void updateCurrentListControls() {
        boolean hasSelection = currentList.getSelectedIndex() != -1;
        upButton.setEnabled(hasSelection);
        downButton.setEnabled(hasSelection);
        removeButton.setEnabled(hasSelection);
    }

    private void addSelected() {
        // Appends in selection order; clearing the selection first keeps the add button from
        // staying enabled after the list is rebuilt.
        currentItems.addAll(availableInnerList.getSelectedValuesList());
        availableInnerList.clearSelection();
        currentItemsChanged();
    }

    private void removeSelected() {
        // removeAll drops every element equal to a selected value, so with duplicates allowed all
        // equal copies go, not just the selected rows.
        currentItems.removeAll(currentList.getSelectedValuesList());
        currentItemsChanged();
    }

    private void moveDown() {
        // Skips when the selection already reaches the last row. Otherwise the window from the
        // first selected row to one past the last is rotated right by one, so the row below moves
        // above the block. Example: [A,B,C,D] with rows 1..2 selected, the window [B,C,D] becomes
        // [D,B,C], giving [A,D,B,C] and new selection 2..3.
        if (currentList.getMaxSelectionIndex() != currentItems.size() - 1) {
            int selectionBegin = currentList.getMinSelectionIndex();
            int selectionEnd = currentList.getMaxSelectionIndex();
            Collections.rotate(currentItems.subList(selectionBegin, selectionEnd + 2), 1);
            currentItemsChanged();
            currentList.setSelectionInterval(selectionBegin + 1, selectionEnd + 1);
        }
    }

    private void moveUp() {
        // getSelectedIndex is the lowest selected row, so this skips when the selection starts at
        // the top. Otherwise the window from one row above the block to its end is rotated left by
        // one. Example: [A,B,C,D] with rows 2..3 selected, [B,C,D] becomes [C,D,B], giving
        // [A,C,D,B] and new selection 1..2.
        if (currentList.getSelectedIndex() != 0) {
            int selectionBegin = currentList.getMinSelectionIndex();
            int selectionEnd = currentList.getMaxSelectionIndex();
            Collections.rotate(currentItems.subList(selectionBegin - 1, selectionEnd + 1), -1);
            currentItemsChanged();
            currentList.setSelectionInterval(selectionBegin - 1, selectionEnd - 1);
        }
    }

    /**
     * Called after every change to the current items, with a read-only view of them.
     */
    public interface Listener<E> {
        void currentItemsChanged(List<E> items);
    }

    /**
     * Decides per item whether a gear icon is shown in the current list, and handles a click on
     * that icon.
     */
    public interface ItemEditStrategy<E> {
        boolean isEditable(E item);

        void editActionPerformed(E item);
    }

    /**
     * Collects optional settings before construction; headers and search hint default to the
     * localized texts, duplicates default to off, and listener, categories and edit strategy
     * default to null.
     */
    public static class Builder<E> {
        private final List<E> allItems;
        private final Function<E, String> formatter;
        private final List<E> initialItems;
        private boolean duplicateItemsAllowed;
        private List<String> categories;
        private Function<String, List<E>> categoriesRule;
        private Listener<E> listener;
        private String availableListHeader = AVAILABLE_ITEMS;
        private String currentListHeader = CURRENT_ITEMS;
        private String searchHint = LOOKUP_AN_ITEM;
        private ItemEditStrategy<E> itemEditStrategy;

        /**
         * The three required inputs: every item that can be offered, the text function used for
         * display, sorting and search, and the starting contents of the current list.
         */
        public Builder(List<E> allItems, Function<E, String> formatter, List<E> initialItems) {
            this.allItems = allItems;
            this.formatter = formatter;
            this.initialItems = initialItems;
        }

        public Builder<E> setDuplicateItemsAllowed(boolean duplicateItemsAllowed) {
            this.duplicateItemsAllowed = duplicateItemsAllowed;
            return this;
        }

        public Builder<E> setCategories(List<String> categories, Function<String, List<E>> categoriesRule) {
            this.categories = categories;
            this.categoriesRule = categoriesRule;
            return this;
        }

        public Builder<E> setListener(Listener<E> listener) {
            this.listener = listener;
            return this;
        }

        public Builder<E> setHeaders(String availableListHeader, String currentListHeader) {
            this.availableListHeader = availableListHeader;
            this.currentListHeader = currentListHeader;
            return this;
        }

        public Builder<E> setSearchHint(String searchHint) {
            this.searchHint = searchHint;
            return this;
        }

        public Builder<E> setItemEditStrategy(ItemEditStrategy<E> itemEditStrategy) {
            this.itemEditStrategy = itemEditStrategy;
            return this;
        }

        public TwoListsConfigurator<E> build() {
            return new TwoListsConfigurator<>(allItems, formatter, initialItems, duplicateItemsAllowed,
                listener, categories, categoriesRule, availableListHeader, currentListHeader, searchHint,
                itemEditStrategy);
        }
    }

    /**
     * A single panel reused to paint every row: the default renderer's label fills the centre and
     * a gear icon sits on the east side. It also remembers where the icon was last painted so
     * mouse clicks can be mapped to it.
     */
    private class CurrentListCellRenderer extends JPanel implements ListCellRenderer<E> {
        private final DefaultListCellRenderer defaultRendererLabel = new DefaultListCellRenderer();
        private final JLabel editIconLabel;
        /**
         * Icon bounds relative to the cell, computed lazily in paint; null until the first paint
         * after a resize or look-and-feel change.
         */
        private Rectangle visibleEditIconBounds;

        public CurrentListCellRenderer() {
            setLayout(new BorderLayout());
            add(defaultRendererLabel, BorderLayout.CENTER);

            JPanel east = new JPanel(new VerticalLineLayout(0,
                VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.CENTER));
            editIconLabel = new JLabel(new SeahorseCharacterIcon(IconFontCharacter.GEAR));
            east.add(editIconLabel);
            add(east, BorderLayout.EAST);

            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    // Any resize may move the icon, so the cached bounds are dropped and
                    // recomputed on the next paint.
                    visibleEditIconBounds = null;
                }
            });
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected,
            boolean cellHasFocus)
        {
            String text = formatter.apply(value);
            // Renders the formatted text instead of the raw value so the label uses the same text
            // as sorting and search.
            defaultRendererLabel.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            // Moves the selection background and border from the label to the whole panel, so the
            // highlight also covers the icon area; the label is made fully transparent so it does
            // not paint over it.
            setBackground(defaultRendererLabel.getBackground());
            defaultRendererLabel.setBackground(new Color(0, 0, 0, 0));

            setBorder(defaultRendererLabel.getBorder());
            defaultRendererLabel.setBorder(null);

            editIconLabel.setVisible(isEditButtonVisible(value));

            return this;
        }

        private boolean isEditButtonVisible(E item) {
            return itemEditStrategy != null && itemEditStrategy.isEditable(item);
        }

        public boolean isEditButtonArea(Point p, int index) {
            // A hit needs the item to be editable, the bounds to be known from an earlier paint,
            // and the cell-relative point to fall inside them.
            return isEditButtonVisible(currentListModel.getElementAt(index)) && visibleEditIconBounds != null
                && visibleEditIconBounds.contains(p);
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            // Bounds are taken only once the icon has a real size after layout; because one panel
            // paints all rows, the cached bounds are shared by every cell.
            if (visibleEditIconBounds == null && editIconLabel.getWidth() > 0 && editIconLabel.getHeight() > 0) {
                Point location = Util.convertPointToAncestor(editIconLabel, new Point(0, 0), this);
                visibleEditIconBounds = new Rectangle(location, editIconLabel.getSize());
            }
        }

        @Override
        public void updateUI() {
            super.updateUI();
            // A look-and-feel change can alter icon size and layout, so the cached bounds are
            // invalidated.
            visibleEditIconBounds = null;
        }
    }
}
