/*
 * Shows one check box per calendar category under a "Show All" box, inside a scroll pane, and
 * turns the boxes' state back into a preferences object. setPreferences passes the incoming
 * preferences to the held instance and rebuilds the boxes from it. getPreferences reads each box
 * back into a category-to-boolean map. The "Show All" box and the category boxes stay in step both
 * ways: toggling "Show All" sets every category box, and every category box click recomputes "Show
 * All".
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.marketevents;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel with check boxes to enable/disable market events by category.
 */
public class MarketEventsPreferencesPanel extends JPanel {

    private static final String SHOW_EVENTS = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.marketevents.MarketEventsPreferencesPanel.ShowEvents", "Show events");

    private static final String SHOW_ALL = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.marketevents.MarketEventsPreferencesPanel.ShowAll", "Show All");

    @SuppressWarnings("NonFinalFieldInSerializableClass")
    private final List<JCheckBox> categoryCheckBoxes = new ArrayList<>();

    @SuppressWarnings("NonFinalFieldInSerializableClass")
    private final MarketEventsPreferences preferences = new MarketEventsPreferences();

    @SuppressWarnings("NonFinalFieldInSerializableClass")
    private final JPanel checkboxPanel = UIName.set(new JPanel(new VerticalLineLayout()), "MarketEventsPreferencesPanel.4");

    @SuppressWarnings("NonFinalFieldInSerializableClass")
    private final JCheckBox showAllCheckBox = UIName.set(new JCheckBox(SHOW_ALL), "MarketEventsPreferencesPanel.2");

    MarketEventsPreferencesPanel() {
        setLayout(new SeahorseVerticalLineLayout(
            0.5f,
            VerticalLineLayout.VAlign.TOP,
            VerticalLineLayout.HAlign.LEFT));

        CustomLabel widgetTitle = UIName.set(new CustomLabel(SHOW_EVENTS), "MarketEventsPreferencesPanel.6");
        JPanel scrollingPanel = UIName.set(new JPanel(new VerticalLineLayout()), "MarketEventsPreferencesPanel.5");

        scrollingPanel.add(widgetTitle);
        scrollingPanel.add(checkboxPanel);

        showAllCheckBox.addActionListener((e) -> setUnsetAll());

        JScrollPane scrollingPrefs = UIName.set(new JScrollPane(scrollingPanel), "MarketEventsPreferencesPanel.1");
        add(scrollingPrefs);
    }

    /**
     * Returns preferences with check box state as configured by user.
     */
    @NotNull
    MarketEventsPreferences getPreferences() {
        Map<CalendarCategory,Boolean> prefsState = new HashMap<>();

        // Each box is mapped back to its category by looking up its label text, so this relies on
        // labels being the category GUI names set in createCheckboxes.
        categoryCheckBoxes.forEach(cb ->
            prefsState.put(CalendarCategory.findByGuiName(cb.getText()), cb.isSelected()));

        return new MarketEventsPreferences(prefsState);
    }

    /**
     * Sets preferences for displaying.
     */
    void setPreferences(@NotNull MarketEventsPreferences newPrefs) {
        preferences.setPreferences(newPrefs);
        createCheckboxes(preferences.getCalendarCategories());
    }

    private void createCheckboxes(@Nullable SortedSet<CalendarCategory> categories) {
        Map<CalendarCategory, Boolean> prefs = preferences.getPreferences();
        // With no explicit category set, the categories are derived from the keys of the current
        // preference map instead.
        if (categories == null) {
            categories = MarketEventsPreferences.setOfCalendarCategory(prefs.keySet());
        }

        // The list and the panel are both emptied before refilling, so repeated setPreferences
        // calls replace the old boxes rather than adding to them.
        categoryCheckBoxes.clear();
        for (CalendarCategory category : categories) {
            JCheckBox checkBox = UIName.set(new JCheckBox(category.getGuiName()), "MarketEventsPreferencesPanel.3");
            // A category missing from the map starts selected, so new categories are shown by
            // default.
            checkBox.setSelected(prefs.getOrDefault(category, Boolean.TRUE));

            checkBox.addActionListener((e) -> calcShowAllCheckBox());
            categoryCheckBoxes.add(checkBox);
        }

        // Run once after all boxes exist. For an empty list, allMatch returns true, so "Show All"
        // ends up selected.
        calcShowAllCheckBox();

        checkboxPanel.removeAll();
        // The "Show All" box is always re-added as the first row, above the category boxes.
        checkboxPanel.add(showAllCheckBox);
        categoryCheckBoxes.forEach(checkboxPanel::add);
    }

    /**
     * Set / Unset all category check boxes.
     */
    private void setUnsetAll() {
        boolean showAll = showAllCheckBox.isSelected();
        // In Swing, setSelected does not fire ActionListeners, so this loop does not trigger
        // calcShowAllCheckBox for each box.
        categoryCheckBoxes.forEach(cb -> cb.setSelected(showAll));
    }

    private void calcShowAllCheckBox() {
        boolean showAll = categoryCheckBoxes.stream().allMatch(AbstractButton::isSelected);
        showAllCheckBox.setSelected(showAll);
    }
}
