/*
 * Builds the filter bar shown above the shared configuration lineage table and writes every user
 * choice into the table model's filter, then asks the model to update. The constructor creates the
 * controls and then wires the type selector, the period selector with its two date pickers, and
 * optionally a user-name field. Each control's listener sets a field on the shared filter and
 * calls model.update(). Period presets store a length in days with today's day id as the end,
 * while date-range mode stores the distance between two picked days, so the panel converts between
 * day ids and period length in both directions. Loading preferences restores a date-range flag and
 * the filter, then rebuilds the selectors so they show the restored state.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigTypeGroup;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;
import com.fenvetro.tos.ui.controls.common.LabeledFlatDropDownButton;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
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
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NonNls;

/**
 * GUI component for filtering the SharedConfiguration history table.
 */
public class SharedConfigLineageFilterPanel extends StaticSection implements Configurable {

    /**
     * Name of the preferences sub-node that holds the panel's own state; the filter's state is
     * stored on the parent node instead.
     */
    @NonNls
    private static final String NODE_KEY = "SHARED_CONFIG_FILTER_PANEL";
    /**
     * Remembers whether the custom date range, rather than a preset, was the active choice,
     * because the stored period length alone cannot tell them apart.
     */
    private static final Node<Boolean> IS_DATE_RANGE_SELECTED_KEY = Node.ofBoolean("IS_DATE_RANGE_SELECTED");

    /**
     * Default title text; it is replaced by the filterName constructor argument when one is given,
     * and whichever text is shown is sent with every click-stream report.
     */
    private static final String PUBLISHED_ITEMS = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageFilterPanel.PublishLabel",
            "Published items");

    /**
     * Returned by SharedItemsLabels as the text for a selection of all types.
     */
    private static final String ALL_ITEMS_LABEL = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageFilterPanel.AllItemsLabel",
            "All items");

    /**
     * Returned by SharedItemsLabels as the text for a selection of several types.
     */
    private static final String SOME_ITEMS_LABEL = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageFilterPanel.SomeItemsLabel",
            "Items...");

    private static final String TYPE_LABEL = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageFilterPanel.ShowLinksLabel",
            "Type:");

    private static final String PERIOD_LABEL = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageFilterPanel.TimeLabel",
            "Period: ");

    private static final String TEXT_BETWEEN_DATES = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.SharedConfigLineageFilterPanel.TextBetweenDates",
        "to"
    );

    private static final String USER_LABEL = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.SharedConfigLineageFilterPanel.UserLabel",
        "By user: "
    );

    private static final String DATE_RANGE = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageFilterPanel.DateRange", "Date range");

    /**
     * Size of the gap between the inner controls (in font size units) of this panel.
     */
    private static final float INNER_CONTROL_GAP_FS = 0.5F;

    /**
     * Preset periods whose duration is a count of days subtracted from the end day id; ALL_TIME
     * uses -1, which initTimeRangePanel clamps to zero and initTimeSelector never matches, so it
     * falls through to the All time item.
     */
    enum Period {
        ALL_TIME(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageFilterPanel.Period.AllTime",
                "All time"), -1),
        LAST_24H(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageFilterPanel.Period.last24h",
                "Last 24h"), 1),
        LAST_7D(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageFilterPanel.Period.last7d",
                "Last 7d"), 7),
        /**
         * A fixed 30 days, not a calendar month.
         */
        LAST_MONTH(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageFilterPanel.Period.lastMonth",
                "Last month"), 30);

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
     * Adds the half-font-size gap on the left and right only; shared by the range panel, the text
     * between the dates and the user field panel.
     */
    private static final SeahorseEmptyBorder HORIZONTAL_INSETS = new SeahorseEmptyBorder(0, INNER_CONTROL_GAP_FS, 0, INNER_CONTROL_GAP_FS);

    /**
     * Its filter is the one object all controls write to, and update() is called after each
     * change.
     */
    private final SharedConfigTableFilterable model;
    private final SharedConfigLineageFilter filter;

    private final DefaultTitlePanel titlePanel;

    private final JLabel publishedLabel;

    private final LabeledFlatDropDownButton typeSelector;
    private final LabeledFlatComboBox<Object> timeSelector;

    private final JPanel timeRangePanel;
    private final DatePickerSpinner createdBeforeSelector;
    private final DatePickerSpinner createdAfterSelector;

    private final JTextField userSelector;

    /**
     * Used by both date pickers and by the presets' notion of today, so day ids from all sources
     * come from the same clock.
     */
    private final Timing timing = Timing.LOCAL;

    /**
     * Last range picked in date-range mode; presets leave these fields alone, so choosing Date
     * range again restores this range rather than the preset's span.
     */
    private int createdAfterDayId;
    private int createdBeforeDayId;
    /**
     * Mirrors IS_DATE_RANGE_SELECTED_KEY; the Date range action sets it and every preset action
     * clears it.
     */
    private boolean isDateRangeSelected;

    private final SharedConfigurationsClickStreamReporter reportOn;

    public SharedConfigLineageFilterPanel(ContextDescriptor cd, SharedConfigTableFilterable model) {
        this(cd, model, false, null);
    }

    public SharedConfigLineageFilterPanel(ContextDescriptor cd, SharedConfigTableFilterable model, String filterName) {
        this(cd, model, false, filterName);
    }

    /**
     * Every control is created before the init methods run, because those methods read and fill
     * the fields; a null filterName falls back to the default published label.
     */
    public SharedConfigLineageFilterPanel(ContextDescriptor cd, SharedConfigTableFilterable model, boolean addUserSelector, String filterName) {
        this.model = model;
        titlePanel = UIName.set(new DefaultTitlePanel(true), "SharedConfigLineageFilterPanel.1");
        setTitle(titlePanel);
        filter = model.getFilter();
        if (filterName == null) {
            publishedLabel = UIName.set(new JLabel(PUBLISHED_ITEMS), "SharedConfigLineageFilterPanel.2");
        } else {
            publishedLabel = UIName.set(new JLabel(filterName), "SharedConfigLineageFilterPanel.2");
        }
        publishedLabel.setBorder(new SeahorseEmptyBorder(1f));
        typeSelector = UIName.set(new LabeledFlatDropDownButton(TYPE_LABEL, ALL_ITEMS_LABEL), "SharedConfigLineageFilterPanel.3");
        timeSelector = UIName.set(new LabeledFlatComboBox<>(PERIOD_LABEL), "SharedConfigLineageFilterPanel.4");
        timeRangePanel = UIName.set(new JPanel(), "SharedConfigLineageFilterPanel.5");

        createdBeforeSelector = UIName.set(new DatePickerSpinner(), "SharedConfigLineageFilterPanel.6");
        createdBeforeSelector.setTiming(timing);
        createdAfterSelector = UIName.set(new DatePickerSpinner(), "SharedConfigLineageFilterPanel.7");
        createdAfterSelector.setTiming(timing);

        userSelector = UIName.set(new JTextField(15), "SharedConfigLineageFilterPanel.8");
        reportOn = new SharedConfigurationsClickStreamReporter(cd);

        initTypeSelector();
        initTimeSelector();
        initLayout(addUserSelector);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        Preferences panelNode = node.node(NODE_KEY);
        // The flag is restored and the filter loaded before the selectors are rebuilt, because
        // initTimeSelector uses both to pick which item to select.
        isDateRangeSelected = panelNode.get(IS_DATE_RANGE_SELECTED_KEY);

        filter.loadConfiguration(node);

        initTimeSelector();
        initTypeSelector();
        initUserSelector();

        // One update after all selectors reflect the restored filter.
        model.update();
    }

    @Override
    public void storeConfiguration(Preferences node) {
        Preferences panelNode = node.node(NODE_KEY);
        panelNode.put(IS_DATE_RANGE_SELECTED_KEY, isDateRangeSelected);

        filter.storeConfiguration(node);

    }

    /**
     * The order of the addToTheLeft calls sets the left-to-right order: title label, type, period,
     * then the range panel that stays hidden until Date range is chosen.
     */
    private void initLayout(boolean addUserSelector) {
        titlePanel.addToTheLeft(publishedLabel);

        titlePanel.addToTheLeft(typeSelector);

        titlePanel.addToTheLeft(timeSelector);
        titlePanel.addToTheLeft(timeRangePanel);

        if (addUserSelector) {
            addUserSelector();
        }
    }

    /**
     * Builds a multi-selection model over all possible types, preselected from the filter. The
     * listener keeps the button text, the filter's selected types, the table and the click-stream
     * report in step. On load it runs again and installs a new popup bound to a fresh model.
     */
    private void initTypeSelector() {
        MultiSelectionModel<SharedConfigTypeGroup> selectionModel =
                new MultiSelectionModel<>(filter.getPossibleTypes());
        selectionModel.setSelectedItems(filter.getSelectedTypes());
        LabelBuilder<SharedConfigTypeGroup> builder = new SharedItemsLabels();
        typeSelector.setValueLabelText(builder.getDescription(selectionModel));
        selectionModel.addSelectionChangeListener(() -> {
            typeSelector.setValueLabelText(builder.getDescription(selectionModel));
            filter.setSelectedTypes(selectionModel.getSelectedItems());
            model.update();
            reportSelectionChange(selectionModel);
        });
        typeSelector.setPopupMenu(UIName.set(new MultiSelectionPopupMenu<>(selectionModel, builder, true), "SharedConfigLineageFilterPanel.9"));
    }

    /**
     * Reduces the selection to one string: All, None, or the GUI names joined by commas. The names
     * pass through a set, so duplicates collapse and their order is not fixed; for example, two
     * selected groups give their two names joined by one comma.
     */
    private void reportSelectionChange(MultiSelectionModel<SharedConfigTypeGroup> selectionModel) {
        String reportSelecteditems;

        if (selectionModel.isAllSelected()) {
            reportSelecteditems = "All";
        } else if (selectionModel.isEmpty()) {
            reportSelecteditems = "None";
        } else {
            Collection<String> selectedItemsAsStrings = selectionModel.getSelectedItems().stream().map(SharedConfigTypeGroup::getGuiName)
                    .collect(Collectors.toSet());
            reportSelecteditems = String.join(",", selectedItemsAsStrings);
        }

        // The report pairs the panel's title text with the selection string.
        reportOn.filterChange(publishedLabel.getText(), reportSelecteditems);
    }

    /**
     * Supplies the texts for the type button and popup: the all-items label, a type's GUI name for
     * a single item, and Items... for several.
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
     * Rebuilds the period combo. It adds five items, each carrying its own action, plus a combo
     * action that runs the selected item's action and reports it. It then selects the item that
     * matches the filter's current state.
     */
    private void initTimeSelector() {
        initTimeRangePanel();
        JMenuItem allTimeItem = buildPeriodMenuItem(Period.ALL_TIME);
        JMenuItem todayItem = buildPeriodMenuItem(Period.LAST_24H);
        JMenuItem lastWeekItem = buildPeriodMenuItem(Period.LAST_7D);
        JMenuItem lastMonthItem = buildPeriodMenuItem(Period.LAST_MONTH);
        // Switches to the remembered range by showing the pickers, storing the span as the period
        // and moving the filter's end day to the range end.
        AbstractAction dateRangeAction = new AbstractAction(DATE_RANGE) {
            private static final long serialVersionUID = -1457919589037371865L;

            @Override
            public void actionPerformed(ActionEvent e) { //NOSONAR
                isDateRangeSelected = true;
                timeRangePanel.setVisible(true);
                //Need to actualize to the previously selected date range
                createdAfterSelector.setDayId(createdAfterDayId);
                createdBeforeSelector.setDayId(createdBeforeDayId);
                // Clamped to at least 1 so a same-day range still counts; for example, start 100
                // and end 107 give period 7, and start equal to end gives 1.
                int period = Math.max(1, createdBeforeDayId - createdAfterDayId);
                filter.setPeriod(period);
                filter.setCreatedBeforeDayId(createdBeforeDayId);
                model.update();
            }
        };
        // toString returns the menu text, so the combo displays the label and periodChange reports
        // it.
        JMenuItem dateRangeItem = UIName.set(new JMenuItem(dateRangeAction) {
            @Override
            public String toString() {
                return getText();
            }
        }, "SharedConfigLineageFilterPanel.10");
        // The action is detached while the items are replaced so the repopulation does not go
        // through the previous action; a new one is attached before the initial selection is made.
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
            public void actionPerformed(ActionEvent e) { //NOSONAR
                // Each item's own action does the filter work, while this combo action only
                // dispatches and reports; a null selection does nothing.
                JMenuItem selectedItem = (JMenuItem) timeSelector.getSelectedItem();
                if (selectedItem != null) {
                    selectedItem.getAction().actionPerformed(e);
                    reportOn.periodChange(publishedLabel.getText(), selectedItem.toString());
                }
            }
        });

        // The date-range flag wins over the period length. Otherwise the period is matched against
        // the preset durations 1, 7 and 30, and any other value, including -1 or a leftover custom
        // span such as 3, shows All time.
        int period = filter.getPeriod();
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

    /**
     * Derives the picker days from the filter: the end is the created-before day, and the start is
     * the end minus the period, with negative periods clamped to 0. For example, end 107 and
     * period 7 give 100 to 107, and ALL_TIME's -1 gives 107 to 107. Each picker's bound is taken
     * from the other so the start cannot pass the end.
     */
    private void initTimeRangePanel() {
        createdBeforeDayId = filter.getCreatedBeforeDayId();
        createdAfterDayId = filter.getCreatedBeforeDayId() - Math.max(0, filter.getPeriod());

        createdAfterSelector.setDayId(createdAfterDayId);
        createdAfterSelector.setMaximumDayId(createdBeforeDayId);

        createdBeforeSelector.setDayId(createdBeforeDayId);
        createdBeforeSelector.setMinimumDayId(createdAfterDayId);

        // Moving the start keeps the end and sets the period to the end minus the new start.
        createdAfterSelector.addChangeListener(e -> {
            createdAfterDayId = createdAfterSelector.getDayId();
            createdBeforeSelector.setMinimumDayId(createdAfterDayId);

            filter.setPeriod(filter.getCreatedBeforeDayId() - createdAfterDayId);
            model.update();
        });
        createdBeforeSelector.addChangeListener(e -> {
            createdBeforeDayId = createdBeforeSelector.getDayId();
            createdAfterSelector.setMaximumDayId(createdBeforeDayId);

            // Moving the end keeps the start by shifting the period by the same amount. For
            // example, period 7 with the end moved from 107 to 110 gives period 10, still starting
            // at 100. The period must be computed before setCreatedBeforeDayId overwrites the old
            // end.
            filter.setPeriod(filter.getPeriod() + createdBeforeDayId - filter.getCreatedBeforeDayId());
            filter.setCreatedBeforeDayId(createdBeforeDayId);
            model.update();
        });

        // Cleared first so rebuilding on load does not add the pickers a second time.
        timeRangePanel.removeAll();
        timeRangePanel.setLayout(new SeahorseHorizontalLineLayout(0f));
        timeRangePanel.add(createdAfterSelector);
        JLabel textBetween = UIName.set(new JLabel(TEXT_BETWEEN_DATES), "SharedConfigLineageFilterPanel.11");
        textBetween.setBorder(HORIZONTAL_INSETS);
        timeRangePanel.add(textBetween);
        timeRangePanel.add(createdBeforeSelector);
        timeRangePanel.setBorder(HORIZONTAL_INSETS);
        // Hidden by default; only the Date range action shows it, and every preset hides it.
        timeRangePanel.setVisible(false);
    }

    /**
     * Each preset sets the span in days and ends it at today's day id from the shared Timing. It
     * also clears the date-range flag and hides the pickers.
     */
    private JMenuItem buildPeriodMenuItem(Period period) {
        AbstractAction action = new AbstractAction(period.getLabel()) {
            private static final long serialVersionUID = -7912348811593737593L;

            @Override
            public void actionPerformed(ActionEvent e) {
                isDateRangeSelected = false;
                timeRangePanel.setVisible(false);
                filter.setPeriod(period.getDuration());
                filter.setCreatedBeforeDayId(timing.today().day_id);
                model.update();
            }
        };
        return UIName.set(new JMenuItem(action) {
            @Override
            public String toString() {
                return getText();
            }
        }, "SharedConfigLineageFilterPanel.12");
    }

    /**
     * Places the labelled user field on the right side of the title bar.
     */
    private void addUserSelector() {
        initUserSelector();

        JPanel userSelectorPanel = UIName.set(new JPanel(new BorderLayout()), "SharedConfigLineageFilterPanel.13");
        userSelectorPanel.setBorder(HORIZONTAL_INSETS);
        userSelectorPanel.add(UIName.set(new JLabel(USER_LABEL), "SharedConfigLineageFilterPanel.14"), BorderLayout.WEST);
        userSelectorPanel.add(userSelector, BorderLayout.CENTER);
        titlePanel.addToTheRight(userSelectorPanel);
    }

    /**
     * Runs on every text change, so the table refilters on each keystroke; an empty field passes
     * the empty string to the filter.
     */
    private void onUserNameChange() {
        String userName = userSelector.getText();
        filter.setUserName(userName);
        model.update();
    }

    /**
     * The text is set before this listener is added, so the initial fill does not trigger this
     * listener's onUserNameChange.
     */
    private void initUserSelector() {
        userSelector.setText(filter.getUserName());
        userSelector.getDocument().addDocumentListener(Util.createTextListener(this::onUserNameChange));
    }

}
