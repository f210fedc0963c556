/*
 * Shows a filterable list of values: a search box above a scrolled JList, where the box is a plain
 * text field or, when the model has both categories and a category rule, an editable combo box of
 * category names. Typed text becomes the model's search value or current category, the model
 * rebuilds its visible subset, and the JList redraws from it. setModel installs the filter
 * predicate that the model runs. Hint text is written between ec.enter() and ec.leave(), and the
 * listeners return early while ec.busy() is true, so the hint is not taken as a search.
 */
package com.fenvetro.tos.gui.widgets;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 *
 * <p>List with categories and searching pane.
 * <p>
 *
 * @param <E>   the type of values
 */
public class ListWithCategories<E> extends CustomPanel {

    /**
     * Fixed at construction; setModel rejects a later model whose isCategorizable differs, since
     * the constructor builds only one kind of search box.
     */
    private final boolean isCategorizable;
    private final EventController ec = new EventController();
    private JList<E> valuesList;
    private ListWithCategoriesModel<E> model;

    public ListWithCategories(ListWithCategoriesModel<E> categoriesModel, Function<E, String> getGUIName,
                              String searchHint, boolean isFocusable) {

        super(new BorderLayout());

        isCategorizable = categoriesModel.isCategorizable();

        // Runs before the search box is built, so model is set when createSearchingField or
        // createCategoriesPopup reads it; the check inside passes because isCategorizable was just
        // read from this same model.
        setModel(categoriesModel, getGUIName);

        if (isCategorizable) {
            JComboBox<String> searchAndCategoryCombo = createCategoriesPopup(searchHint);
            add(searchAndCategoryCombo, BorderLayout.NORTH);
        } else {
            JTextField searchPane = createSearchingField(searchHint);
            add(searchPane, BorderLayout.NORTH);
        }

        valuesList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Each cell shows the value's GUI name, and the focus border appears only when the
                // widget was built focusable and the cell has focus.
                return super.getListCellRendererComponent(list, getGUIName.apply(((E) value)), index, isSelected, isFocusable && cellHasFocus);
            }
        });
        valuesList.setBorder(BorderFactory.createEmptyBorder());

        JScrollPane scrollPane = new JScrollPane(valuesList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        add(scrollPane, BorderLayout.CENTER);
    }

    public void setModel(ListWithCategoriesModel<E> categoriesModel, Function<E, String> getGUIName) {

        if (categoriesModel.isCategorizable() != isCategorizable) {
            throw new IllegalArgumentException("List could not change from categorized to non-categorized after init");
        }

        model = categoriesModel;
        // The predicate re-reads the filtering value on each test, so a new search or category
        // needs no new filter; null keeps every value, otherwise the match is a case-insensitive
        // substring of the GUI name, e.g. "ap" keeps "Grape" but drops "Pear".
        model.setFilter(e -> {
            String filteringValue = model.getCurrentFilteringValue();
            return filteringValue == null || getGUIName.apply(e).toLowerCase().contains(filteringValue.toLowerCase());
        });
        // The first call, from the constructor, creates the JList; later calls swap the model into
        // the same list, keeping its renderer and scroll pane.
        if (valuesList == null) {
            valuesList = new JList<>(model);
        } else {
            valuesList.setModel(model);
        }
    }

    public JList<E> getJList() {
        return valuesList;
    }


    private JTextField createSearchingField(String searchHint) {
        JTextField searchingField = new JTextField(searchHint);

        // An empty search matches every name, so the list starts unfiltered while the field shows
        // the hint.
        model.setSearchValue("");

        searchingField.getDocument().addDocumentListener(((DocumentListenerAdapter) e -> {
            if (ec.busy()) {
                return;
            }
            model.setSearchValue(searchingField.getText());
        }));

        searchingField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Clearing the hint fires the document listener, which sets the search value to
                // ""; text typed to equal the hint is cleared the same way.
                if (searchingField.getText().equals(searchHint)) {
                    searchingField.setText("");
                }
            }

            @Override
            public void focusLost(FocusEvent e) {

                String text = searchingField.getText();

                // The hint is restored inside the guard, so the model keeps the empty search it
                // got when the field was cleared.
                if (text.isEmpty()) {
                    ec.enter();
                    searchingField.setText(searchHint);
                    ec.leave();
                }
            }
        });
        return searchingField;
    }

    private JComboBox<String> createCategoriesPopup(String searchHint) {
        JComboBox<String> popup = new JComboBox<>(model.getCategories().toArray(new String[0]));

        popup.setEditable(true);
        // Set before any listener is attached, so showing the hint sends nothing to the model.
        popup.setSelectedItem(searchHint);

        addSearchHint(searchHint, popup);

        // Picking a category from the drop-down makes it current, then empties the editor inside
        // the guard so the action and document events raised by setSelectedItem("") are ignored;
        // typed text that is not a category is left to the document listener.
        popup.addActionListener(e -> {
            if (ec.busy()) {
                return;
            }

            if (model.getCategories().contains(((String) popup.getSelectedItem()))) {

                ec.enter();
                model.setCurrentCategory(((String) popup.getSelectedItem()));

                popup.setSelectedItem("");
                ec.leave();
            }
        });

        final JTextComponent comboEditor = ((JTextComponent) popup.getEditor().getEditorComponent());

        comboEditor.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent event) {

                if (ec.busy()) {
                    return;
                }

                String text;
                try {
                    text = comboEditor.getDocument().getText(0, comboEditor.getDocument().getLength());
                } catch (BadLocationException e) {
                    throw new IllegalStateException(e);
                }
                // Editor text exactly equal to a category, e.g. "Veg" with categories ["Fruit",
                // "Veg"], selects it; anything else, including "" or "veg", becomes the search
                // value and clears the category.
                if (model.getCategories().contains(text)) {
                    model.setCurrentCategory(text);
                } else {
                    model.setSearchValue(text);
                }
            }
        });
        return popup;
    }

    private void addSearchHint(final String searchHint, final JComboBox<String> popup) {
        final JTextComponent comboEditor = ((JTextComponent) popup.getEditor().getEditorComponent());
        comboEditor.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // Clears only while the hint is still the selected item, so a real search survives
                // refocusing; the clear sends "" to the document listener.
                if (e.getSource() == comboEditor && searchHint.equals(popup.getSelectedItem())) {
                    comboEditor.setText("");
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (e.getSource() == comboEditor || e.getSource() == popup) {
                    String text = comboEditor.getText();
                    if (text.isEmpty()) {
                        ec.enter();
                        // The finally makes leave run even if setSelectedItem throws.
                        try {
                            popup.setSelectedItem(searchHint);
                        } finally {
                            ec.leave();
                        }
                    }
                }
            }
        });
    }

}
