/*
 * Edits a widget's list of exchanges through a label, a table of chosen exchanges, and a drop-down
 * button that offers the exchanges not yet chosen. allExchanges is filled only by updateFrom, and
 * both the add menu and the add button's enabled state compare against it. The table's change
 * callback keeps the table's visibility and the button state in step with the table's contents.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.worldexchanges;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;

class WorldExchangesPreferencesPanel extends JPanel {

    private static final String DISPLAYED_EXCHANGES = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.worldexchanges.WorldExchangesPreferencesPanel.DisplayedExchanges",
        "Displayed exchanges:"
    );

    private static final String ADD_EXCHANGE = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.worldexchanges.WorldExchangesPreferencesPanel.AddExchange",
        "Add exchange"
    );

    private final ItemTable<ExchangeSummary> itemTable;
    private final DropDownButton addButton;

    /**
     * Holds the full set of available exchanges from the model, and stays null until the first
     * updateFrom.
     */
    private List<ExchangeSummary> allExchanges;

    public WorldExchangesPreferencesPanel() {
        setLayout(new SeahorseVerticalLineLayout(0.5f, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.ALL));
        setBorder(new SeahorseEmptyBorder(0f, 0f, 0f, 1f));

        add(UIName.set(new JLabel(DISPLAYED_EXCHANGES), "WorldExchangesPreferencesPanel.4"));
        itemTable = UIName.set(new ItemTable<>(WorldExchangesPreferencesPanel::formatExchange, this::itemTableChanged), "WorldExchangesPreferencesPanel.1");
        add(itemTable);

        JPanel addButtonPanel = UIName.set(new JPanel(new BorderLayout()), "WorldExchangesPreferencesPanel.3");
        addButton = UIName.set(new DropDownButton(ADD_EXCHANGE), "WorldExchangesPreferencesPanel.2");
        // The factory runs each time the menu is requested, so the offered items match the table's
        // contents at that moment.
        addButton.setPopupMenuFactory(this::createAddExchangeMenu);
        addButtonPanel.add(addButton, BorderLayout.WEST);
        add(addButtonPanel);
    }

    @NotNull
    private JPopupMenu createAddExchangeMenu() {
        JPopupMenu popupMenu = UIName.set(new JPopupMenu(), "WorldExchangesPreferencesPanel.5");
        List<ExchangeSummary> menuItems = new ArrayList<>(allExchanges);
        // removeAll relies on ExchangeSummary equality, so entries already in the table are left
        // out of the menu.
        menuItems.removeAll(itemTable.getItems());
        for (ExchangeSummary es: menuItems) {
            JMenuItem menuItem = UIName.set(new JMenuItem(formatExchange(es)), "WorldExchangesPreferencesPanel.6");
            // Adding to the table triggers itemTableChanged, which disables the button once every
            // exchange is chosen.
            menuItem.addActionListener(e -> itemTable.addItem(es));
            popupMenu.add(menuItem);
        }
        return popupMenu;
    }

    /**
     * Renders the name followed by the location in parentheses; a null exchange gives an empty
     * string.
     */
    private static String formatExchange(ExchangeSummary exchange) {
        if (exchange != null) {
            return String.format("%s (%s)", exchange.getName(), exchange.getLocation());
        }
        return "";
    }

    private void itemTableChanged(List<ExchangeSummary> newItems) {
        // Hides the table when no exchange is chosen, leaving only the label and the add button.
        itemTable.setVisible(!newItems.isEmpty());
        updateAddButtonEnabled();
    }

    // ----- Model updates -----

    public void updateFrom(WorldExchangesWidgetModel model) {
        allExchanges = model.getAllExchanges();
        // Re-resolves the table items against the fresh data: each entry is swapped for the
        // model's object with the same id, and entries no longer present are dropped.
        setExchanges(model.resolve(getExchanges()));
        updateAddButtonEnabled();
    }

    private void updateAddButtonEnabled() {
        // The null checks cover calls made before the constructor has assigned these fields and
        // before updateFrom has set allExchanges.
        if (addButton != null && itemTable != null && allExchanges != null) {
            // This compares counts only: with 6 exchanges available and 4 chosen the button is
            // enabled, and at 6 of 6 it is disabled.
            addButton.setEnabled(itemTable.getItems().size() < allExchanges.size());
        }
    }

    // ----- Getters/Setters -----

    public List<ExchangeSummary> getExchanges() {
        return itemTable.getItems();
    }

    public void setExchanges(List<ExchangeSummary> exchanges) {
        itemTable.setItems(exchanges);
    }
}
