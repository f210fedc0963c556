/*
 * Filterable item lists driven by an editable combo box: items belong to named categories, used
 * for the combo entries and for search, and to groups, each group having its own JList in the
 * constructor's map. setValues must run before filtering, add or remove, since it builds the
 * sorted item list and the upper-cased search strings. Editing or choosing combo text runs
 * filterItems, which takes all items for the lookup title, a category's items for a category name,
 * or else items whose search string contains every space-separated word. The result is sorted and
 * split into each JList by group membership, keeping earlier selections that are still present.
 * replace brackets its own combo changes with the EventController, and filterItems does nothing
 * while that controller reports busy.
 */
package com.fenvetro.tos.gui.widgets;

import com.fenvetro.tos.gui.util.EventController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public abstract class JListWithCategoriesAbstract<T> {
    /**
     * Holds the category names; its editable text is also the free-text filter.
     */
    protected final JComboBox<String> categoryCombo = new JComboBox<>();
    /**
     * Each key here needs an entry in groupByName, since filterByGroup calls contains on the set
     * looked up by this key.
     */
    protected final Map<String, JList<T>> itemsSets;
    private final JScrollPane overallScrollPane;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final String lookupTitle;
    private String noSearchCategoryName;
    private Map<String, Set<T>> categoryByName;
    private Map<String, Set<T>> groupByName;
    /**
     * Maps each item to the upper-cased text of its toString plus the names of the categories
     * holding it, excluding noSearchCategoryName.
     */
    private Map<T, String> searchStrings;
    private List<T> allItems;
    private final JTextComponent comboEditor;
    private final EventController ec = new EventController();
    /**
     * Defaults to ordering by toString; a replacement only affects sorts done after it is set.
     */
    private Comparator<T> itemComparator = Comparator.comparing(Object::toString);

    protected JListWithCategoriesAbstract(String lookupTitle, Map<String, JList<T>> jListMapByGroupNames) {
        // An empty map is rejected, so there is always at least one list to fill.
        if (jListMapByGroupNames.isEmpty()) {
            throw new IllegalArgumentException("Groups mapping must not be empty.");
        }
        this.lookupTitle = lookupTitle;
        this.itemsSets = jListMapByGroupNames;
        panel.add(categoryCombo, BorderLayout.NORTH);
        overallScrollPane = new JScrollPane(20, 30);
        panel.add(overallScrollPane, BorderLayout.CENTER);
        categoryCombo.setEditable(true);
        categoryCombo.addActionListener(createCategoryComboActionListener());
        // The editable combo's editor component is cast to a text component so its document and
        // text can be used directly.
        comboEditor = (JTextComponent) categoryCombo.getEditor().getEditorComponent();
        comboEditor.addFocusListener(createComboEditorActionListener());
        comboEditor.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                // Insertions and removals both go through changedUpdate, so every edit refilters
                // with the full editor text.
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent event) {
                String text;
                try {
                    text = comboEditor.getDocument()
                            .getText(0, comboEditor.getDocument().getLength());
                } catch (BadLocationException e) {
                    // The checked exception is rethrown unchecked, since a DocumentListener method
                    // cannot declare it.
                    throw new IllegalStateException(e);
                }
                filterItems(text);
            }
        });
    }

    protected final void setMainComponent(JComponent component) {
        overallScrollPane.setViewportView(component);
    }

    protected void setValues(String noSearchCategoryName, Map<String, Set<T>> categoryByName, Map<String, Set<T>> groupByName) {
        this.noSearchCategoryName = noSearchCategoryName;
        this.categoryByName = categoryByName;
        // allItems depends only on categoryByName; searchStrings needs both, so it is built after
        // them.
        this.allItems = getAllItems();
        this.groupByName = groupByName;
        this.searchStrings = createSearchString();
        // Changing the combo's items fires its action listener, which can filter; all fields are
        // therefore set before the combo is rebuilt.
        categoryCombo.removeAllItems();
        for (String categoryName : this.categoryByName.keySet()) {
            categoryCombo.addItem(categoryName);
        }
        // The lookup title is not among the combo items; the editable combo still shows it as the
        // selection.
        categoryCombo.setSelectedItem(lookupTitle);
        filterItems();
    }

    protected void filterItems() {
        Object selectedItem = categoryCombo.getSelectedItem();
        // An empty combo has no selection, and filtering is skipped.
        if (selectedItem == null) {
            return;
        }
        String text = selectedItem.toString();
        filterItems(text);
    }

    protected void filterItems(String text) {
        if (ec.busy()) {
            return;
        }
        List<T> activeItems;
        // The lookup title matches ignoring case, while category names must match exactly, since
        // containsKey is case-sensitive.
        if (text.equalsIgnoreCase(lookupTitle)) {
            activeItems = allItems;
        } else if (isCategoryName(text)) {
            activeItems = new ArrayList<>(categoryByName.get(text));
        } else {
            activeItems = findItems(text);
        }
        // Sorts in place; for the lookup title this list is the allItems field itself.
        activeItems.sort(itemComparator);
        // Each list receives the active items that belong to its group, in sorted order.
        itemsSets.forEach((key, value) -> filterByGroup(activeItems, value, groupByName.get(key)));
    }

    private void filterByGroup(List<T> activeItems, JList<T> items, Set<T> knownNamesForGroup) {
        // Selections are saved before the model is cleared; the list's model must be a
        // DefaultListModel.
        List<T> selectedItems = items.getSelectedValuesList();
        DefaultListModel<T> model = (DefaultListModel<T>) items.getModel();
        model.removeAllElements();
        for (T item : activeItems) {
            if (knownNamesForGroup.contains(item))
                model.addElement(item);
        }
        // Earlier selections still in the new model are reselected and scrolled into view; those
        // filtered out are dropped.
        for (T selected : selectedItems) {
            int index = model.indexOf(selected);
            if (index >= 0) {
                items.addSelectionInterval(index, index);
                items.ensureIndexIsVisible(index);
            }
        }
    }

    private boolean isCategoryName(String text) {
        return categoryByName.containsKey(text);
    }

    private List<T> findItems(String text) {
        List<T> selectedItems = new ArrayList<>();
        // Words are upper-cased to match the upper-cased search strings; "ru to" gives ["RU",
        // "TO"], and "RUN TOOLS" matches since it contains both. Empty text splits to one empty
        // word, which every item contains.
        String[] mask = text.toUpperCase().split(" ");
        for (T item : allItems) {
            boolean is_proper = true;
            // Not null for any item in allItems, because searchStrings is built from that same
            // list.
            String helper = searchStrings.get(item);
            for (String submask : mask) {
                if (!helper.contains(submask)) {
                    is_proper = false;
                    break;
                }
            }
            if (is_proper) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    private List<T> getAllItems() {
        // A set removes duplicates of items listed in several categories.
        Set<T> allItems = new HashSet<>();
        for (Set<T> items : categoryByName.values()) {
            allItems.addAll(items);
        }
        List<T> list = new ArrayList<>(allItems);
        list.sort(itemComparator);
        return list;
    }

    /**
     * Rebuilds the derived data from the current category sets and refilters; the combo entries
     * are left as they are.
     */
    public void updateValues() {
        allItems = getAllItems();
        searchStrings = createSearchString();
        filterItems();
    }

    public void setSelectedValue(Object item) {
        for (JList<T> items : itemsSets.values()) {
            // Each list selects the item if it holds it and scrolls to it.
            items.setSelectedValue(item, true);
        }
    }

    private Map<T, String> createSearchString() {
        Map<T, String> itemToSearchString = new HashMap<>();
        for (T item : allItems) {
            StringBuilder sb = new StringBuilder(item.toString());
            for (Map.Entry<String, Set<T>> entry : categoryByName.entrySet()) {
                String groupName = entry.getKey();
                // The excluded category still counts for filtering by its name; it just adds no
                // searchable words.
                if (groupName.equals(noSearchCategoryName)) continue;
                if (entry.getValue().contains(item)) {
                    sb.append(" ").append(groupName);
                }
            }
            // Item "Run" in categories "Tools" and "All", with "All" as the no-search category,
            // gets the search string "RUN TOOLS".
            itemToSearchString.put(item, sb.toString().toUpperCase());
        }
        return itemToSearchString;
    }

    /**
     * The combo text is changed only when the predicate accepts the current text, inside the
     * enter/leave bracket that filterItems checks.
     */
    private void replace(ShouldReplace shouldReplace, String newValue) {
        String text = (String) categoryCombo.getSelectedItem();
        if (shouldReplace.shouldReplace(text)) {
            ec.enter();
            try {
                categoryCombo.setSelectedItem(newValue);
            } finally {
                ec.leave();
            }
        }
    }

    public void remove(T scriptName) {
        for (Set<T> categoryName : categoryByName.values()) {
            try {
                // A category set that refuses removal is skipped; the item stays in it.
                categoryName.remove(scriptName);
            } catch (UnsupportedOperationException ignored) {

            }
        }
        for (Set<T> groupName : groupByName.values()) {
            // Group sets are expected to support removal, as no exception is caught here.
            groupName.remove(scriptName);
        }
        updateValues();
    }

    protected void add(T scriptName, String group, String... categories) {
        // When a no-search category exists it receives every added item.
        if (categoryByName.get(noSearchCategoryName) != null) {
            categoryByName.get(noSearchCategoryName).add(scriptName);
        }
        for (String category : categories) {
            // Each named category must already exist in categoryByName; this call does not create
            // one.
            categoryByName.get(category).add(scriptName);
        }
        // The group must already be a key in groupByName.
        groupByName.get(group).add(scriptName);
        updateValues();
    }

    public JPanel getJPanel() {
        return panel;
    }

    public JScrollPane getScrollPane() {
        return overallScrollPane;
    }

    public JComboBox<String> getCategoryCombo() {
        return categoryCombo;
    }

    public void setItemComparator(Comparator<T> itemComparator) {
        this.itemComparator = itemComparator;
    }

    protected ActionListener createCategoryComboActionListener() {
        return e -> {
            // Only events from this combo are handled.
            if (e.getSource() == categoryCombo) {
                filterItems();
                // After filtering by a chosen category, the editor text is cleared inside the
                // EventController bracket, so the list keeps that category's items.
                replace(this::isCategoryName, "");
            }
        };
    }

    protected FocusListener createComboEditorActionListener() {
        return new FocusListener() {

            public void focusGained(FocusEvent e) {
                if (e.getSource() == comboEditor) {
                    // When the lookup title is showing, gaining focus clears the text for typing;
                    // the emptied document refilters with "", which matches every item.
                    if (lookupTitle.equals(categoryCombo.getSelectedItem())) {
                        comboEditor.setText("");
                    }
                }
            }

            public void focusLost(FocusEvent e) {
                if (e.getSource() == comboEditor || e.getSource() == categoryCombo) {
                    // Leaving the editor with empty text puts the lookup title back.
                    replace(String::isEmpty, lookupTitle);
                }
            }

        };
    }

    /**
     * Test on the combo's current text that decides whether replace changes it.
     */
    private interface ShouldReplace {
        boolean shouldReplace(String text);
    }

}
