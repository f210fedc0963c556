/*
 * Builds a scrolling panel with a "Show All" check box and one row per calendar category, and
 * keeps it in step with two context properties: SELECTED, the list of shown categories, and
 * SHOW_ALL. User actions write these properties: ticking a row, toggling Show All, or clicking a
 * row's crosshair to show only that item. A listener on SELECTED writes the stored list back into
 * the boxes inside the event controller, and the shared action handler does nothing while the
 * controller is busy. Rows start from the global category list and can later be added, restyled
 * from custom calendars, hidden, or pruned with retainAll. The boxes map is the state that every
 * method reads and changes.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.calendar.CustomizableMigCalendar;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MigCalendarColorScheme;
import com.fenvetro.tos.ui.user.centrals.ccalendar.CustomCalendarAgent;
import com.fenvetro.tos.ui.user.centrals.ccalendar.CustomCalendarListener;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.widgets.WheeledScrollPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class CalCategories implements CustomCalendarListener, ActionListener {
    private static final String SHOW_ALL_LABEL = LocalizerHook.getString_u(
        "userbase.calendar.CalCategories.ShowAllLabel", "Show All");
    private static final String SHOW_THIS_ITEM_ONLY = LocalizerHook.getString_u(
        "userbase.calendar.CalCategories.ShowThisItemOnly", "Show this item only");
    /**
     * Several methods change the list returned by getValue in place and then set it back, so the
     * stored list must be mutable.
     */
    public static final PropertyKey<List<CalendarCategory>> SELECTED = new PropertyKey<List<CalendarCategory>>();
    public static final BooleanKey SHOW_ALL = new BooleanKey();

    private final JCheckBox checkBoxForAll =
        UIName.set(new JCheckBox(SHOW_ALL_LABEL), "CalCategories.4");

    private static final Color SHOW_ALL_COLOR = UIManager.getColor("CalEntryForeground.ShowAll");

    public static final Icon FUT_LIQUIDATION_CALENDAR_ICON = MigCalendarColorScheme.FUTURES_ICON;

    private final JPanel panel = UIName.set(new JPanel(new VerticalFlowLayout()), "CalCategories.1");
    private final JScrollPane scrollPane = (JScrollPane) UIName.set(new WheeledScrollPane(panel), "CalCategories.2");
    /**
     * Holds one row per displayed category. Its size is compared with the SELECTED list to decide
     * whether Show All is ticked.
     */
    private final Map<CalendarCategory, JCheckboxWithLabel> boxes = new HashMap<CalendarCategory, JCheckboxWithLabel>();
    /**
     * Entered while the SELECTED listener sets the boxes. actionPerformed returns without writing
     * while it is busy.
     */
    private final EventController ec = new EventController();
    private final ContextDescriptor cd;
    private final CustomizableMigCalendar customization;
    /**
     * Set by a crosshair click and cleared at the end of every SELECTED listener run. During that
     * one run, the listener keeps the active crosshair icon in place.
     */
    private boolean thisItemOnly;
    private final Icon activeIcon;
    private final Icon inactiveIcon;
    private final CustomCalendarAgent ccAgent;

    /**
     * Registers both keys with the descriptor before the properties are read or written.
     */
    public static void bind(ContextDescriptor cd) {
        cd.bind(SELECTED);
        cd.bind(SHOW_ALL);
    }

    public CalCategories(final ContextDescriptor cd, CustomizableMigCalendar customization) {
        this.cd = cd;
        this.customization = customization;
        ccAgent = new CustomCalendarAgent(cd, this);
        activeIcon = TosIconFactory.getCrosshairOnIcon();
        inactiveIcon = TosIconFactory.getCrosshairOffIcon();
        checkBoxForAll.setFocusPainted(false);
        checkBoxForAll.setForeground(SHOW_ALL_COLOR);
        checkBoxForAll.setSelected(SHOW_ALL.getValue(cd));
        // Copies the Show All state to every row and clears all crosshair icons, then stores both
        // properties. Unticking Show All therefore stores an empty selection.
        checkBoxForAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (Map.Entry<CalendarCategory, JCheckboxWithLabel> box : boxes.entrySet()) {
                    JCheckboxWithLabel boxPanel = box.getValue();
                    boxPanel.getCheckBox().setSelected(checkBoxForAll.isSelected());
                    boxPanel.getHoverLabel().setIcon(null);
                }
                SHOW_ALL.setValue(cd, checkBoxForAll.isSelected());
                SELECTED.setValue(cd, getSelectedCategoryIDs());
            }
        });
        panel.add(checkBoxForAll);

        // Starts from an empty list, so addCategory below appends each category and every
        // registered category begins selected.
        SELECTED.setValue(cd, new ArrayList<CalendarCategory>());
        CalendarCategory.CATEGORIES.forEach(this::addCategory);

        panel.setBorder(BorderFactory.createEmptyBorder(4, 0, 10, 10));

        // Pushes the stored selection into the boxes and decides the Show All state from it.
        cd.addAndFireListener(SELECTED, new PropertyListener() {
            public void propertyFired(PropertyKey<?> key) {
                List<CalendarCategory> selected = SELECTED.getValue(cd);
                ec.enter();
                // Only counts are compared. For example, five rows with five selected categories
                // ticks Show All, and four selected leaves it unticked.
                checkBoxForAll.setSelected(selected.size() == boxes.size());
                for (Map.Entry<CalendarCategory, JCheckboxWithLabel> box : boxes.entrySet()) {
                    JCheckboxWithLabel boxPanel = box.getValue();
                    boxPanel.getCheckBox().setSelected(selected.contains(box.getKey()));
                    // Outside a crosshair click, any selection change removes a shown active
                    // crosshair. Inactive hover icons are left alone.
                    if (!thisItemOnly) {
                        JLabel hoverLabel = boxPanel.getHoverLabel();
                        if (activeIcon == hoverLabel.getIcon()) {
                            hoverLabel.setIcon(null);
                        }
                    }
                }
                thisItemOnly = false;
                ec.leave();
            }
        });
    }

    /**
     * Returns categories in HashMap iteration order, not in panel order.
     */
    private List<CalendarCategory> getSelectedCategoryIDs() {
        return boxes.entrySet().stream()
            .filter(entry -> entry.getValue().getCheckBox().isSelected())
            .map(Map.Entry::getKey)
            .collect(Collectors.toList());
    }

    public JComponent getPanel() {
        return scrollPane;
    }

    /**
     * Every category in the list must already have a row, or boxes.get returns null. Rows not in
     * the list are unticked afterwards by the SELECTED listener.
     */
    public void setCategories(List<CalendarCategory> categories) {
        checkBoxForAll.setSelected(false);
        categories.forEach(cat -> boxes.get(cat).getCheckBox().setSelected(true));
        SHOW_ALL.setValue(cd, false);
        SELECTED.setValue(cd, categories);
    }

    /**
     * Builds a row made of a check box, a label with the category's icon and color, and a
     * crosshair label. The row starts ticked and is appended to SELECTED if absent.
     */
    public void addCategory(final CalendarCategory category) {
        JLabel label = UIName.set(new JLabel(category.getGuiName()), "CalCategories.3");
        // The color scheme is pushed before getIcon and getForeground, so a built-in category
        // draws with this calendar's scheme.
        BuiltInCalendarCategories.updateColorScheme(category, customization.getColorScheme());
        label.setIcon(category.getIcon());
        label.setForeground(category.getForeground());
        label.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        JCheckBox checkBox = UIName.set(new JCheckBox(""), "CalCategories.5");
        checkBox.setFocusPainted(false);
        checkBox.addActionListener(this);
        checkBox.setSelected(true);

        final JLabel hoverLabel = UIName.set(new JLabel(), "CalCategories.6");
        // A fixed size keeps room for the crosshair even while the label has no icon.
        hoverLabel.setPreferredSize(new Dimension(16, 14));
        hoverLabel.setToolTipText(SHOW_THIS_ITEM_ONLY);
        hoverLabel.addMouseListener(new MouseAdapter() {
            // Hovering shows the inactive crosshair and leaving hides it, but neither touches a
            // label that shows the active one.
            public void mouseEntered(MouseEvent e) {
                if (activeIcon != hoverLabel.getIcon()) {
                    hoverLabel.setIcon(inactiveIcon);
                }
            }

            // Unticks every row and clears all crosshairs, then ticks only this category and marks
            // it active. thisItemOnly lets the SELECTED listener keep that active icon.
            public void mouseClicked(MouseEvent e) {
                for (Map.Entry<CalendarCategory, JCheckboxWithLabel> box : boxes.entrySet()) {
                    JCheckboxWithLabel boxPanel = box.getValue();
                    boxPanel.getHoverLabel().setIcon(null);
                    boxPanel.getCheckBox().setSelected(false);
                }
                hoverLabel.setIcon(activeIcon);
                boxes.get(category).getCheckBox().setSelected(true);
                thisItemOnly = true;

                checkBoxForAll.setSelected(false);
                SHOW_ALL.setValue(cd, false);
                SELECTED.setValue(cd, getSelectedCategoryIDs());
            }

            public void mouseExited(MouseEvent e) {
                if (activeIcon != hoverLabel.getIcon()) {
                    hoverLabel.setIcon(null);
                }
            }
        });

        JCheckboxWithLabel checkboxWithLabel = new JCheckboxWithLabel(checkBox, label, hoverLabel);
        boxes.put(category, checkboxWithLabel);
        panel.add(checkboxWithLabel.getPanel());

        // The stored list is changed in place and set back so listeners are notified.
        List<CalendarCategory> selected = SELECTED.getValue(cd);
        // newly added categories start out selected
        if (!selected.contains(category)) {
            selected.add(category);
            SELECTED.setValue(cd, selected);
        }
        panel.repaint();
    }

    /**
     * Update (or add) category corresponding to calendar.
     *
     * @param category Category to update.
     * @param calendar Calendar which we get data.
     */
    public void updateCategory(CalendarCategory category, CustomCalendar calendar) {
        // An unknown category is added with its default styling and returns at once, so the
        // calendar's name, color and icon are not applied in this call.
        if (!boxes.containsKey(category)) {
            addCategory(category);
            return;
        }
        Icon icon;
        // An eternal calendar always uses the futures icon. Any other calendar asks the agent, and
        // a null answer falls back to the category's own icon below.
        if (!calendar.isEternal())
            icon = ccAgent.getIconForCalendar(calendar);
        else
            icon = FUT_LIQUIDATION_CALENDAR_ICON;
        BuiltInCalendarCategories.updateColorScheme(category, customization.getColorScheme());
        if (icon == null) {
            icon = category.getIcon();
        }
        Color color = new Color(calendar.getColor());

        // Replaces the category's resolver with a fixed color and icon taken from the calendar,
        // and renames the category and keys it by the calendar id.
        CalendarCategory.ColorResolver colorResolver = new CalendarCategory.StaticColorResolver(color, icon);
        category.update(calendar.getName(), calendar, colorResolver, calendar.getId());

        JLabel checkboxLabel = boxes.get(category).getLabel();
        checkboxLabel.setIcon(icon);
        checkboxLabel.setText(calendar.getName());
        checkboxLabel.setForeground(category.getForeground());

        panel.repaint();
    }

    public void applyCustomization() {
        panel.setBackground(customization.getColorScheme().getBackgroundColor());
    }

    /**
     * Shared by every row's check box. A manual toggle always clears SHOW_ALL; the SELECTED
     * listener then ticks Show All again only if the counts match.
     */
    public void actionPerformed(ActionEvent e) {
        if (ec.busy()) {
            return;
        }
        SHOW_ALL.setValue(cd, false);
        SELECTED.setValue(cd, getSelectedCategoryIDs());
    }

    /**
     * A custom calendar's category name is its id in decimal, for example 42 gives "42". retainAll
     * looks categories up by this name.
     */
    public static String getCalendarCategoryName(int id) {
        return Integer.toString(id);
    }

    /**
     * Candidates are rows whose custom calendar id is not 0. Each calendar still present is taken
     * out of the set, and the rest are removed. For example, with rows for ids 3 and 7 and
     * calendars [3], only row 7 is removed. This path does not repaint.
     */
    public void retainAll(Collection<CustomCalendar> calendars) {
        Collection<CalendarCategory> remove = boxes.keySet()
            .stream()
            .filter(category -> category.getCustomCalendarId() != 0)
            .collect(Collectors.toSet());

        for (CustomCalendar calendar : calendars) {
            CalendarCategory key = getCategory(getCalendarCategoryName(calendar.getId()));
            // A calendar with no matching row gives null, which removes nothing from the set.
            remove.remove(key);
        }
        remove.forEach(this::visualCalendarRemove);
    }

    public void hideCalendarCategory(CalendarCategory category) {
        visualCalendarRemove(category);
        panel.repaint();
    }

    /**
     * Drops the row from the map and the panel and removes the category from SELECTED. A null
     * category returns null and does nothing.
     */
    private CalendarCategory visualCalendarRemove(CalendarCategory category) {
        if (category == null) {
            return null;
        }

        JCheckboxWithLabel checkbox = boxes.get(category);
        boxes.remove(category);
        if (checkbox != null) {
            panel.remove(checkbox.getPanel());
        }

        List<CalendarCategory> selected = SELECTED.getValue(cd);
        if (selected.contains(category)) {
            selected.remove(category);
            SELECTED.setValue(cd, selected);
        }
        return category;
    }

    /**
     * A linear search that returns the first row whose name matches, or null.
     */
    private CalendarCategory getCategory(String name) {
        for (CalendarCategory category : boxes.keySet()) {
            if (category.getName().equals(name)) {
                return category;
            }
        }
        return null;
    }
}
