/*
 * Builds a filter bar in the section's title panel: a multi-select of config type groups, a period
 * chooser with an optional from/to date range, and optionally a user-name field. Every control
 * writes its choice into the SharedConfigItemsFilter taken from the table model and then calls
 * model.update(), so the table refreshes after each change. The filter holds a period as a day
 * count plus a created-before day id, and the two date spinners are kept consistent with those
 * values. Loading reads the date-range flag and the filter's state first and then rebuilds the
 * selectors from them; storing writes the flag and delegates the rest to the filter.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigTypeGroup;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;
import com.fenvetro.tos.ui.controls.common.LabeledFlatDropDownButton;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.selection.DefaultLabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.LabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionPopupMenu;
import com.fenvetro.util.Timing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.jetbrains.annotations.NonNls;

public class SharedConfigFilterPanel extends StaticSection implements Configurable {

    /**
     * Child preference node that holds this panel's own flag; the filter loads and stores its
     * values in the parent node passed to load and store.
     */
    @NonNls
    private static final String NODE_KEY = "SHARED_CONFIG_FILTER_PANEL";
    private static final Node<Boolean> IS_DATE_RANGE_SELECTED_KEY = Node.ofBoolean("IS_DATE_RANGE_SELECTED");

    private static final String ALL_ITEMS_LABEL = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.SharedConfigFilterPanel.AllItemsLabel", "All items");
    private static final String SOME_ITEMS_LABEL = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.SharedConfigFilterPanel.SomeItemsLabel", "Items...");
    private static final String SHOW_LINKS_LABEL = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.SharedConfigFilterPanel.ShowLinksLabel", "Show links for: ");
    private static final String TIME_LABEL = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.SharedConfigFilterPanel.TimeLabel", "for: ");
    private static final String TEXT_BETWEEN_DATES = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.SharedConfigFilterPanel.TextBetweenDates", "to");
    private static final String USER_LABEL = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.SharedConfigFilterPanel.UserLabel", "By user: ");
    private static final String DATE_RANGE = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.SharedConfigFilterPanel.DateRange", "Date range");
    
    private static final float INNER_CONTROL_GAP_FS = .5f; //font size scale factor

    /**
     * Preset periods with their length in days; ALL_TIME uses -1, which initTimeRangePanel clamps
     * to 0.
     */
    enum Period {
        ALL_TIME(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigFilterPanel.Period.AllTime", "All time"), -1),
        LAST_24H(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigFilterPanel.Period.last24h", "Last 24h"), 1),
        LAST_7D(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigFilterPanel.Period.last7d", "Last 7d"), 7),
        LAST_MONTH(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigFilterPanel.Period.lastMonth", "Last month"), 30);
        private final String label;
        private final int duration;

        Period(String label, int duration) {
            this.label = label;
            this.duration = duration;
        }

        public String getLabel() {
            return label;
        }
        public int getDuration() {
            return duration;
        }
    }

    /**
     * Left and right padding of half a font size, used around the date range panel, the text
     * between the dates and the user field.
     */
    private static final SeahorseEmptyBorder HORIZONTAL_INSETS = new SeahorseEmptyBorder(0, INNER_CONTROL_GAP_FS, 0, INNER_CONTROL_GAP_FS);

    private final SharedConfigItemTableModel model;

    private final SharedConfigItemsFilter filter;

    private final DefaultTitlePanel titlePanel;
    private final LabeledFlatDropDownButton typeSelector;
    private final LabeledFlatComboBox<Object> timeSelector;

    private final JPanel timeRangePanel;
    private final DatePickerSpinner createdBeforeSelector;
    private final DatePickerSpinner createdAfterSelector;
    private final JTextField userSelector;

    /**
     * One timing source for both spinners and for today's day id, so the presets and the date
     * range agree on which day is which.
     */
    private final Timing timing = Timing.LOCAL;
    /**
     * Day ids of the two range ends, cached so that choosing Date range can restore them into the
     * spinners; the spinner listeners keep them current.
     */
    private int createdAfterDayId;
    private int createdBeforeDayId;
    /**
     * Persisted because a custom range cannot be told apart from a preset by its period alone, for
     * example a 7-day range would otherwise reload as Last 7d.
     */
    private boolean isDateRangeSelected;

    public SharedConfigFilterPanel(SharedConfigItemTableModel model) {
        this(model, false);
    }

    /**
     * All controls are created before the init calls, which wire them to the filter and place them
     * in the title panel.
     */
    public SharedConfigFilterPanel(SharedConfigItemTableModel model, boolean addUserSelector) {
        this.model = model;
        this.titlePanel = UIName.set(new DefaultTitlePanel(true), "SharedConfigFilterPanel.8");
        setTitle(titlePanel);

        // The panel edits this filter in place and relies on model.update() to apply each change.
        filter = model.getFilter();
        
        typeSelector = UIName.set(new LabeledFlatDropDownButton(SHOW_LINKS_LABEL, ALL_ITEMS_LABEL), "SharedConfigFilterPanel.4");
        timeSelector = UIName.set(new LabeledFlatComboBox<>(TIME_LABEL), "SharedConfigFilterPanel.2");

        timeRangePanel = UIName.set(new JPanel(), "SharedConfigFilterPanel.11");

        createdBeforeSelector = UIName.set(new DatePickerSpinner(), "SharedConfigFilterPanel.5");
        createdBeforeSelector.setTiming(timing);
        createdAfterSelector = UIName.set(new DatePickerSpinner(), "SharedConfigFilterPanel.6");
        createdAfterSelector.setTiming(timing);

        userSelector = UIName.set(new JTextField(15), "SharedConfigFilterPanel.12");

        initTypeSelector();
        initTimeSelector();
        initLayout(addUserSelector);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        Preferences panelNode = node.node(NODE_KEY);
        // The flag is read and the filter loaded before the selectors are rebuilt, because
        // initTimeSelector picks its selected item from both; model.update() then applies the
        // loaded state.
        this.isDateRangeSelected = panelNode.get(IS_DATE_RANGE_SELECTED_KEY);

        filter.loadConfiguration(node);

        initTimeSelector();
        initTypeSelector();
        initUserSelector();

        model.update();
    }

    @Override
    public void storeConfiguration(Preferences node) {
        Preferences panelNode = node.node(NODE_KEY);
        panelNode.put(IS_DATE_RANGE_SELECTED_KEY, isDateRangeSelected);

        filter.storeConfiguration(node);
    }

    private void initLayout(boolean addUserSelector) {
        titlePanel.addToTheLeft(typeSelector);
        titlePanel.addToTheLeft(timeSelector);
        titlePanel.addToTheLeft(timeRangePanel);
        if (addUserSelector) {
            addUserSelector();
        }
    }

    /**
     * Rebuilt on every call from the filter's possible and selected types, replacing the popup
     * menu; the listener keeps the button label, the filter's selection and the table in step.
     */
    private void initTypeSelector() {
        MultiSelectionModel<SharedConfigTypeGroup> selectionModel = new MultiSelectionModel<>(filter.getPossibleTypes());
        selectionModel.setSelectedItems(filter.getSelectedTypes());

        LabelBuilder<SharedConfigTypeGroup> builder = new SharedItemsLabels();
        typeSelector.setValueLabelText(builder.getDescription(selectionModel));

        selectionModel.addSelectionChangeListener(() -> {
            typeSelector.setValueLabelText(builder.getDescription(selectionModel));
            filter.setSelectedTypes(selectionModel.getSelectedItems());
            model.update();
        });

        typeSelector.setPopupMenu(UIName.set(new MultiSelectionPopupMenu<>(selectionModel, builder, true), "SharedConfigFilterPanel.13"));
    }
    
    /**
     * Supplies the all-items text, a single group's GUI name, and one generic text for any
     * multiple selection.
     */
    static class SharedItemsLabels extends DefaultLabelBuilder<SharedConfigTypeGroup> {
        @Override
        public String getAll() {
            return ALL_ITEMS_LABEL;
        }

        @Override
        public String getLabel(SharedConfigTypeGroup selected) {
            return selected.getGuiName();
        }

        @Override
        public String getMultiple(Set<SharedConfigTypeGroup> selected) {
            return SOME_ITEMS_LABEL;
        }
    }

    /**
     * Each combo entry is a JMenuItem whose action changes the filter; the combo's own action only
     * runs the action of the selected entry.
     */
    private void initTimeSelector() {
        initTimeRangePanel();

        JMenuItem allTimeItem = buildPeriodMenuItem(Period.ALL_TIME);
        JMenuItem todayItem = buildPeriodMenuItem(Period.LAST_24H);
        JMenuItem lastWeekItem = buildPeriodMenuItem(Period.LAST_7D);
        JMenuItem lastMonthItem = buildPeriodMenuItem(Period.LAST_MONTH);

        AbstractAction dateRangeAction = new AbstractAction(DATE_RANGE) {
            private static final long serialVersionUID = -1457919589037371865L;

            @Override
            public void actionPerformed(ActionEvent e) {
                isDateRangeSelected = true;
                timeRangePanel.setVisible(isDateRangeSelected);

                createdAfterSelector.setDayId(createdAfterDayId);
                createdBeforeSelector.setDayId(createdBeforeDayId);

                // Math.max keeps the period at least one day, for example start 100 and end 100
                // give 1, while start 100 and end 130 give 30.
                int period = Math.max(1, createdBeforeDayId - createdAfterDayId);
                filter.setPeriod(period);
                filter.setCreatedBeforeDayId(createdBeforeDayId);
                model.update();
            }
        };

        // toString returns the item text because the combo's default renderer displays entries by
        // their string form.
        JMenuItem dateRangeItem = UIName.set(new JMenuItem(dateRangeAction) {
            @Override
            public String toString() {
                return getText();
            }
        }, "SharedConfigFilterPanel.9");

        // The action is removed while the items are replaced so that the selection changes caused
        // by removeAllItems and the first addItem run no entry's action.
        timeSelector.setAction(null);
        timeSelector.removeAllItems();

        timeSelector.addItem(allTimeItem);
        timeSelector.addItem(todayItem);
        timeSelector.addItem(lastWeekItem);
        timeSelector.addItem(lastMonthItem);
        timeSelector.addItem(dateRangeItem);

        timeSelector.setAction(new AbstractAction() {
            private static final long serialVersionUID = 7174976361242153111L;

            @Override
            public void actionPerformed(ActionEvent e) {
                JMenuItem selectedItem = (JMenuItem) timeSelector.getSelectedItem();
                if (selectedItem != null) {
                    selectedItem.getAction().actionPerformed(e);
                }
            }
        });

        int period = filter.getPeriod();

        // Setting the selection fires the combo action, which runs that entry's action and
        // rewrites the filter: a preset resets the end to today, while the range entry reapplies
        // the cached ends and shows the spinners. Any period other than 1, 7 or 30 days, including
        // -1, falls back to All time.
        if (isDateRangeSelected) {
            timeSelector.setSelectedItem(dateRangeItem);
        } else if (period == Period.LAST_24H.getDuration()) {
            timeSelector.setSelectedItem(todayItem);
        } else if (period == Period.LAST_7D.getDuration()) {
            timeSelector.setSelectedItem(lastWeekItem);
        } else if (period == Period.LAST_MONTH.getDuration()) {
            timeSelector.setSelectedItem(lastMonthItem);
        } else {
            timeSelector.setSelectedItem(allTimeItem);
        }
    }

    private void initTimeRangePanel() {
        createdBeforeDayId = filter.getCreatedBeforeDayId();
        // The start is derived from the stored period, with a negative period clamped to 0; for
        // example end 200 and period 7 give start 193, and the spinner bounds keep the start no
        // later than the end.
        createdAfterDayId = filter.getCreatedBeforeDayId() - Math.max(0, filter.getPeriod());
        createdAfterSelector.setDayId(createdAfterDayId);
        createdAfterSelector.setMaximumDayId(createdBeforeDayId);
        createdBeforeSelector.setDayId(createdBeforeDayId);
        createdBeforeSelector.setMinimumDayId(createdAfterDayId);

        createdAfterSelector.addChangeListener(e -> {
            createdAfterDayId = createdAfterSelector.getDayId();
            createdBeforeSelector.setMinimumDayId(createdAfterDayId);
            // Moving the start keeps the filter's end and recomputes the period as their distance,
            // for example end 200 and start 190 give 10.
            filter.setPeriod(filter.getCreatedBeforeDayId() - createdAfterDayId);
            model.update();
        });
        createdBeforeSelector.addChangeListener(e -> {
            createdBeforeDayId = createdBeforeSelector.getDayId();
            createdAfterSelector.setMaximumDayId(createdBeforeDayId);
            // Moving the end shifts the period by the same amount so the start stays put, for
            // example period 10 with the end moved from 200 to 205 gives 15, still starting at
            // 190; the period is set before the new end because it reads the old one.
            filter.setPeriod(filter.getPeriod() + createdBeforeDayId - filter.getCreatedBeforeDayId());
            filter.setCreatedBeforeDayId(createdBeforeDayId);
            model.update();
        });

        // Emptied first because this runs on every initTimeSelector call; it stays hidden until
        // the Date range entry is chosen.
        timeRangePanel.removeAll();
        timeRangePanel.setLayout(new SeahorseHorizontalLineLayout(0f));
        timeRangePanel.add(createdAfterSelector);
        JLabel textBetween = UIName.set(new JLabel(TEXT_BETWEEN_DATES), "SharedConfigFilterPanel.1");
        textBetween.setBorder(HORIZONTAL_INSETS);
        timeRangePanel.add(textBetween);
        timeRangePanel.add(createdBeforeSelector);
        timeRangePanel.setBorder(HORIZONTAL_INSETS);
        timeRangePanel.setVisible(false);
    }

    private JMenuItem buildPeriodMenuItem(final Period period) {
        AbstractAction action = new AbstractAction(period.getLabel()) {
            private static final long serialVersionUID = -7912348811593737593L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // A preset always counts back from today: it clears the range flag, hides the
                // spinners, and stores the preset length with today's day id as the end.
                isDateRangeSelected = false;
                timeRangePanel.setVisible(false);
                filter.setPeriod(period.getDuration());
                filter.setCreatedBeforeDayId(timing.today().day_id);
                model.update();
            }
        };
        // Rendered by its text in the combo, like the Date range entry.
        return UIName.set(new JMenuItem(action) {
            @Override
            public String toString() {
                return getText();
            }
        }, "SharedConfigFilterPanel.10");
    }

    private void addUserSelector() {
        initUserSelector();

        JPanel userSelectorPanel = UIName.set(new JPanel(new BorderLayout()), "SharedConfigFilterPanel.7");
        userSelectorPanel.setBorder(HORIZONTAL_INSETS);
        userSelectorPanel.add(UIName.set(new JLabel(USER_LABEL), "SharedConfigFilterPanel.3"), BorderLayout.WEST);
        userSelectorPanel.add(userSelector, BorderLayout.CENTER);

        titlePanel.addToTheRight(userSelectorPanel);
    }

    /**
     * Runs on every text change, so the table is refiltered while the user types.
     */
    private void onUserNameChange() {
        String userName = userSelector.getText();
        filter.setUserName(userName);
        model.update();
    }

    private void initUserSelector() {
        // Shows the filter's current user name before listening, so setting the text does not
        // itself count as an edit.
        userSelector.setText(filter.getUserName());
        userSelector.getDocument().addDocumentListener(Util.createTextListener(this::onUserNameChange));
    }
}
