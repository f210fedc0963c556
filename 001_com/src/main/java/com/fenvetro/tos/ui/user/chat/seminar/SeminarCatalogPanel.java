/*
 * Shows seminars in collapsible sections for running, scheduled, optionally undefined, and one
 * section per archived month, plus a search mode for the archive. A SeminarAgent created in the
 * constructor supplies the lists and calls back through the catalog listener methods. Several of
 * those callbacks end in handleNoSeminars, which picks between the sections, a loading label and a
 * "no seminars" label. Archived months are kept in two maps keyed by time range and inserted into
 * the seminars panel in sorted order; each month's list loads only when its drop-down reports
 * being expanded. Searching swaps the scroll pane for a separate search panel until the back link
 * restores it, and a chosen seminar closes the enclosing window before being passed on.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.conferencing.SeminarsRangeCount;
import com.fenvetro.conferencing.SeminarsTimeRange;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.JTextFieldWithLimit;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarAgent;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarCatalogListener;
import com.fenvetro.tos.ui.user.chat.seminar.panel.SeminarPanelUtils;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.text.Constants;
import com.fenvetro.tos.ui.user.util.text.Labels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NonNls;

/**
 * Seminar catalog that shows available seminars by time ranges.
 */
public class SeminarCatalogPanel extends JPanel implements SeminarCatalogListener, SeminarSelectionListener,
    ActionListener, DocumentListener
{
    /**
     * Client-property key that ties each archived drop-down to its time range; actionPerformed
     * reads it back to know which month to load.
     */
    private static final @NonNls String TIME_RANGE_PROPERTY = "TimeRange";

    public static final String NO_SEMINARS_AVAILABLE = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.NoSeminarsAvailable",
        "No seminars available");
    public static final String REMAINING_TIME = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.RemainingTime",
        "Remaining Time");
    public static final String DURATION = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.Duration",
        "Duration");
    public static final String AVAILABLE_SEMINARS = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.AvailableSeminars",
        "Available seminars:");
    public static final String CLICK_ON_SEMINAR_TO_SELECT_IT = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.ClickOnSeminarToSelectIt",
        "Click on seminar to select it:");
    public static final String SEARCH_IN_ARCHIVE = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.SearchInArchive",
        "Search in Archive: ");
    public static final String SEARCH = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.Search",
        "Search");
    public static final String CLICK_HERE_TO_RETURN_TO_SEMINARS_LIST = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.ClickHereToReturnToSeminarsList",
        "Click here to return to seminars list");
    public static final String CLICK = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.Click",
        "Click...");
    /**
     * The running, scheduled and undefined headers take the section's seminar count as %d, so
     * three running seminars give "Running Seminars (3)".
     */
    public static final String RUNNING_SEMINARS_D = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.RunningSeminars",
        "Running Seminars (%d)");
    public static final String SCHEDULED_SEMINARS = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.ScheduledSeminars",
        "Scheduled Seminars (%d)");
    public static final String UNDEFINED_SEMINARS = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.UndefinedSeminars",
        "Undefined Seminars (%d)");
    /**
     * Takes a Calendar for the full month name and year, and the seminar count as the second
     * argument.
     */
    public static final String ARCHIVED_SEMINARS_FOR = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.ArchivedSeminarsFor",
        "Archived Seminars for %1$tB %1$tY (%2$d)");
    public static final String SEARCH_RESULTS_ARE_SHOWN = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarCatalogPanel.SearchResultsAreShown",
        "Search results for '%s' are shown. ");

    /* Main panels */
    private final ContextDescriptor cd;
    private final SeminarAgent agent;
    private final JLabel loadingLabel = UIName.set(new JLabel(Constants.LOADING), "SeminarCatalogPanel.15");
    private final JLabel noSeminarsLabel = UIName.set(new JLabel(NO_SEMINARS_AVAILABLE), "SeminarCatalogPanel.14");
    private JLabel seminarsDescription;
    private JLabel searchDescription;
    private JPanel seminarsPanel;
    private final JScrollPane seminarsScrollPane;

    /* Panels with seminar lists */
    private SeminarListPanel runningPanel;
    private SeminarListPanel scheduledPanel;
    private SeminarListPanel undefinedPanel;
    /**
     * Holds the real list panel for each archived month, including months whose drop-down still
     * shows only a loading label.
     */
    private final Map<SeminarsTimeRange, SeminarListPanel> archivedPanelsByMonth = new TreeMap<>();

    /* Drop-down panels */
    private DropDownPanel runningDropDown;
    private DropDownPanel scheduledDropDown;
    private DropDownPanel undefinedDropDown;
    /**
     * Sorted so that headMap gives the number of earlier months, which fixes the insertion index,
     * and firstKey gives the month to open automatically.
     */
    private final SortedMap<SeminarsTimeRange, DropDownPanel> archivedDropDownsByMonth = new TreeMap<>();

    /* Search controls */
    private JTextField searchQuery;
    private AbstractButton searchButton;
    private URLLinkLabel backLink;
    private final SeminarSearchPanel searchPanel;

    /**
     * Vertical filler after every section so the drop-downs stack at the top; it is hidden when
     * nothing is listed so the centred label is not pushed aside.
     */
    private final Component glue = Box.createVerticalGlue();

    /**
     * Position in seminarsPanel where archived drop-downs begin, equal to the number of labels and
     * fixed drop-downs added before them; archived months go between this index and the glue.
     */
    private int archivedComponentsStartIndex;
    /**
     * Stays false until the running and scheduled lists have been applied once; until then no
     * archived month is opened automatically.
     */
    private boolean runningScheduledLoaded;
    /**
     * Makes the automatic opening of an archived month happen at most once.
     */
    private boolean firstArchivedPanelExpanded;

    private JPanel topPanel;
    private final SeminarSelectionListener selectionListener;

    public SeminarCatalogPanel(ContextDescriptor cd, int chatId, SeminarSelectionListener selectionListener,
        boolean showUndefined)
    {
        super(new EnhancedGridBagLayout());
        this.cd = cd;
        // createTopPanel and createSeminarsPanel read this field, so it must be assigned before
        // they run.
        this.selectionListener = selectionListener;

        setPreferredSize(new Dimension(750, 540));

        agent = new SeminarAgent(cd, chatId);
        // Registered before any state is pulled, so later changes from the agent arrive as
        // callbacks.
        agent.setCatalogListener(this);

        createTopPanel();
        createSeminarsPanel(showUndefined);
        searchPanel = UIName.set(new SeminarSearchPanel(cd, chatId, this), "SeminarCatalogPanel.3");

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        add(topPanel, gbc);

        gbc.gridy ++;
        // The list row takes all spare vertical space; the top row keeps its preferred height.
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        seminarsScrollPane = UIName.set(new JScrollPane(seminarsPanel,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "SeminarCatalogPanel.12");
        // Scrolls 10 pixels per arrow or wheel step instead of the default single pixel.
        seminarsScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        add(seminarsScrollPane, gbc);

        gbc.gridy ++;
        gbc.fill = GridBagConstraints.BOTH;
        add(searchPanel, gbc);
        // The search panel has its own row but stays hidden until doSearch.
        searchPanel.setVisible(false);

        // Every optional element starts hidden; the update calls below reveal only the sections
        // that have content.
        backLink.setVisible(false);
        runningDropDown.setVisible(false);
        scheduledDropDown.setVisible(false);
        glue.setVisible(false);
        noSeminarsLabel.setVisible(false);

        // Opened in advance so their lists are already showing once they become visible.
        runningDropDown.setExpanded(true);
        scheduledDropDown.setExpanded(true);
        // Pulls the agent's current lists straight away; if they are still empty and the agent
        // reports loading, handleNoSeminars puts the loading label back.
        runningScheduledSeminarsUpdated(false);

        // Replays the archived months the agent already knows, each added as a collapsed
        // drop-down.
        for (SeminarsRangeCount rangeCount : agent.getArchivedTimeRanges()) {
            archivedTimeRangeAdded(rangeCount.getTimeRange(), rangeCount.getSeminarsCount());
        }

        // Without showUndefined, undefinedDropDown stays null and undefinedSeminarsUpdated returns
        // at once.
        if (showUndefined) {
            undefinedDropDown.setVisible(false);
            undefinedSeminarsUpdated();
        }
    }

    /**
     * Child order is loading label, no-seminars label, scheduled, running, optional undefined,
     * then archived months, then glue. Scheduled is placed above running.
     */
    private void createSeminarsPanel(boolean showUndefined) {
        seminarsPanel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "SeminarCatalogPanel.20");

        // The running list has a remaining-time column and two empty headers; the other lists use
        // date, time and duration.
        runningPanel = UIName.set(new SeminarListPanel(cd, REMAINING_TIME, "", ""), "SeminarCatalogPanel.4");
        runningDropDown = UIName.set(new ConfigurableDropDownPanel(cd, null, null, runningPanel, null), "SeminarCatalogPanel.21");

        scheduledPanel = UIName.set(new SeminarListPanel(cd, Labels.DATE, Labels.TIME, DURATION), "SeminarCatalogPanel.8");
        scheduledDropDown = UIName.set(new ConfigurableDropDownPanel(cd, null, null, scheduledPanel, null), "SeminarCatalogPanel.5");

        if (showUndefined) {
            undefinedPanel = UIName.set(new SeminarListPanel(cd, Labels.DATE, Labels.TIME, DURATION), "SeminarCatalogPanel.9");
            undefinedDropDown = UIName.set(new ConfigurableDropDownPanel(cd, null, null, undefinedPanel, null), "SeminarCatalogPanel.18");
        }

        // List clicks are wired only when an outside listener exists, and they all pass through
        // seminarSelected.
        if (selectionListener != null) {
            runningPanel.setSelectionListener(this);
            scheduledPanel.setSelectionListener(this);

            if (showUndefined) {
                undefinedPanel.setSelectionListener(this);
            }
        }

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        seminarsPanel.add(loadingLabel, gbc);
        seminarsPanel.add(noSeminarsLabel, gbc);

        gbc = getDropDownsConstraints();
        seminarsPanel.add(scheduledDropDown, gbc);
        seminarsPanel.add(runningDropDown, gbc);

        if (showUndefined) {
            seminarsPanel.add(undefinedDropDown, gbc);
        }

        // Read before the glue is added, so archived drop-downs are inserted ahead of it.
        archivedComponentsStartIndex = seminarsPanel.getComponentCount();
        gbc.fill = GridBagConstraints.BOTH;
        // The glue row takes all vertical weight, so the drop-downs keep their preferred heights
        // at the top.
        gbc.weighty = 1;
        add(glue, gbc);
        seminarsPanel.add(glue, gbc);
    }

    /**
     * Builds one horizontal row: description labels, back link, a stretching filler, then the
     * search label, field and button.
     */
    private void createTopPanel() {
        topPanel = UIName.set(new JPanel() {
            // Tooltips are refreshed after every layout pass, so they follow each change in the
            // row's size.
            public void doLayout() {
                super.doLayout();
                SeminarPanelUtils.refreshToolTips(this);
            }
        }, "SeminarCatalogPanel.1");
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        // The heading asks the user to click only when a selection listener can receive the
        // choice.
        seminarsDescription = UIName.set(new JLabel(selectionListener == null ? AVAILABLE_SEMINARS : CLICK_ON_SEMINAR_TO_SELECT_IT),
            "SeminarCatalogPanel.22");
        searchDescription = UIName.set(new JLabel(""), "SeminarCatalogPanel.13");
        JLabel searchText = UIName.set(new JLabel(SEARCH_IN_ARCHIVE), "SeminarCatalogPanel.2");
        searchQuery = UIName.set(new JTextFieldWithLimit(200), "SeminarCatalogPanel.19");
        searchQuery.setColumns(20);
        // Pressing Enter in the field reaches actionPerformed just as the button does.
        searchQuery.addActionListener(this);
        searchQuery.getDocument().addDocumentListener(this);
        searchButton = UIName.set(new JButton(SEARCH), "SeminarCatalogPanel.17");
        searchButton.addActionListener(this);
        // Disabled at first because the field starts empty; the document listener enables it
        // later.
        searchButton.setEnabled(false);
        // Clicking the link leaves search mode instead of opening a link.
        backLink = UIName.set(new URLLinkLabel(CLICK_HERE_TO_RETURN_TO_SEMINARS_LIST) {
            protected void openURL() {
                returnFromSearchMode();
            }
        }, "SeminarCatalogPanel.7");

        topPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
        // A minimum width of zero lets BoxLayout shrink the description labels on a narrow row
        // while keeping their height.
        seminarsDescription.setMinimumSize(new Dimension(0, seminarsDescription.getPreferredSize().height));
        topPanel.add(seminarsDescription);
        searchDescription.setMinimumSize(new Dimension(0, searchDescription.getPreferredSize().height));
        topPanel.add(searchDescription);

        topPanel.add(Box.createHorizontalStrut(5));
        // The back link can shrink to the width of the short "Click..." text and grow without
        // limit.
        int minimumWidth = UIName.set(new JLabel(CLICK), "SeminarCatalogPanel.6").getPreferredSize().width;
        backLink.setMinimumSize(new Dimension(minimumWidth, backLink.getPreferredSize().height));
        backLink.setMaximumSize(new Dimension(Short.MAX_VALUE, backLink.getPreferredSize().height));
        backLink.setPreferredSize(backLink.getPreferredSize());
        topPanel.add(backLink);

        // Filler of at least 5 pixels that expands, pushing the search controls to the right edge.
        topPanel.add(new Box.Filler(new Dimension(5, 0), new Dimension(5, 0), new Dimension(Short.MAX_VALUE, 0)));

        topPanel.add(searchText);
        topPanel.add(Box.createHorizontalStrut(5));

        // Pinning minimum and maximum to the preferred size stops BoxLayout from stretching or
        // squeezing the field.
        searchQuery.setMaximumSize(searchQuery.getPreferredSize());
        searchQuery.setMinimumSize(searchQuery.getPreferredSize());
        topPanel.add(searchQuery);

        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(searchButton);
        topPanel.add(Box.createHorizontalStrut(5));
    }

    /**
     * A section is shown only when its list is non-empty, and its header shows the count. After
     * marking the lists as loaded, this rechecks the empty state and may open the first archived
     * month. The parameter is not read here.
     */
    public void runningScheduledSeminarsUpdated(boolean useRandomDelayForRequests) {
        loadingLabel.setVisible(false);
        List<SeminarInfo> runningSeminars = agent.getRunningSeminars();
        List<SeminarInfo> scheduledSeminars = agent.getScheduledSeminars();

        runningDropDown.setVisible(!runningSeminars.isEmpty());
        runningDropDown.setButtonText(String.format(RUNNING_SEMINARS_D, runningSeminars.size()));
        runningPanel.setSeminars(runningSeminars);

        scheduledDropDown.setVisible(!scheduledSeminars.isEmpty());
        scheduledDropDown.setButtonText(String.format(SCHEDULED_SEMINARS, scheduledSeminars.size()));
        scheduledPanel.setSeminars(scheduledSeminars);

        runningScheduledLoaded = true;
        handleNoSeminars();
        handleExpandFirstArchived();
    }

    /**
     * Does nothing when the panel was built without the undefined section.
     */
    public void undefinedSeminarsUpdated() {
        if (undefinedDropDown == null)
            return;

        List<SeminarInfo> undefinedSeminars = agent.getUndefinedSeminars();

        undefinedDropDown.setVisible(!undefinedSeminars.isEmpty());
        undefinedDropDown.setButtonText(String.format(UNDEFINED_SEMINARS, undefinedSeminars.size()));
        undefinedPanel.setSeminars(undefinedSeminars);

        handleNoSeminars();
    }

    /**
     * The new drop-down starts collapsed with a loading label as its content; the real list panel
     * is stored aside until archivedSeminarsUpdated swaps it in.
     */
    public void archivedTimeRangeAdded(SeminarsTimeRange timeRange, int seminarsCount) {
        loadingLabel.setVisible(false);
        String header = getArchivedHeader(timeRange, seminarsCount);

        SeminarListPanel archivedPanel = UIName.set(new SeminarListPanel(cd, Labels.DATE, Labels.TIME, DURATION), "SeminarCatalogPanel.10");
        if (selectionListener != null) {
            archivedPanel.setSelectionListener(this);
        }
        JLabel loading = UIName.set(new JLabel(Constants.LOADING), "SeminarCatalogPanel.16");
        DropDownPanel archivedDropDown = UIName.set(new ConfigurableDropDownPanel(cd, header, null, loading, null), "SeminarCatalogPanel.11");
        archivedDropDown.putClientProperty(TIME_RANGE_PROPERTY, timeRange);
        // Expanding this drop-down reaches actionPerformed, which asks the agent for the month's
        // seminars.
        archivedDropDown.addActionListener(this);
        archivedDropDown.setExpanded(false);

        archivedPanelsByMonth.put(timeRange, archivedPanel);
        archivedDropDownsByMonth.put(timeRange, archivedDropDown);

        // headMap excludes the key itself, so the new month is not counted. Example: start index 4
        // with two earlier months already present gives index 6.
        int componentIndex = archivedComponentsStartIndex + archivedDropDownsByMonth.headMap(timeRange).size();
        seminarsPanel.add(archivedDropDown, getDropDownsConstraints(), componentIndex);

        seminarsPanel.revalidate();
        handleNoSeminars();
        handleExpandFirstArchived();
    }

    /**
     * The range must have been added before; otherwise get returns null and the call throws a
     * NullPointerException.
     */
    public void archivedTimeRangeUpdated(SeminarsTimeRange timeRange, int seminarsCount) {
        DropDownPanel archivedDropDown = archivedDropDownsByMonth.get(timeRange);
        archivedDropDown.setButtonText(getArchivedHeader(timeRange, seminarsCount));
    }

    /**
     * Detaches the listener, removes the drop-down from the panel and drops both map entries.
     * Removing the last month can leave the catalog empty, so the empty state is rechecked.
     */
    public void archivedTimeRangeRemoved(SeminarsTimeRange timeRange) {
        DropDownPanel archivedDropDown = archivedDropDownsByMonth.get(timeRange);
        archivedDropDown.removeActionListener(this);

        seminarsPanel.remove(archivedDropDown);
        seminarsPanel.revalidate();
        archivedPanelsByMonth.remove(timeRange);
        archivedDropDownsByMonth.remove(timeRange);

        handleNoSeminars();
    }

    /**
     * Replaces the loading content with the list panel, and takes the header count from the list's
     * size.
     */
    public void archivedSeminarsUpdated(SeminarsTimeRange timeRange, List<SeminarInfo> seminars) {
        DropDownPanel archivedDropDown = archivedDropDownsByMonth.get(timeRange);
        SeminarListPanel archivedPanel = archivedPanelsByMonth.get(timeRange);

        archivedDropDown.setButtonText(getArchivedHeader(timeRange, seminars.size()));
        archivedDropDown.setContent(archivedPanel);
        archivedPanel.setSeminars(seminars);
        archivedDropDown.revalidate();
    }

    /**
     * Each drop-down ends its row (REMAINDER) and stretches to the full width.
     */
    private static GridBagConstraints getDropDownsConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        return gbc;
    }

    /**
     * Builds a Calendar only to format the month and year. The day is set to 1 so the current day,
     * such as the 31st, cannot roll into the next month. Calendar.set counts months from zero.
     */
    private static String getArchivedHeader(SeminarsTimeRange timeRange, int seminarsCount) {
        Calendar month = Calendar.getInstance();
        month.set(timeRange.getYear(), timeRange.getMonth(), 1);
        return String.format(ARCHIVED_SEMINARS_FOR, month, seminarsCount);
    }

    /**
     * The catalog counts as empty only when no fixed section is visible and no archived month
     * exists. The undefined section counts only when it was built. The agent's loading flag
     * decides which label appears when the catalog is empty.
     */
    private void handleNoSeminars() {
        boolean noSeminars = !runningDropDown.isVisible() && !scheduledDropDown.isVisible() &&
            archivedPanelsByMonth.isEmpty() && (undefinedDropDown == null || !undefinedDropDown.isVisible());
        glue.setVisible(!noSeminars);

        boolean loading = agent.areSeminarsLoading();
        noSeminarsLabel.setVisible(noSeminars && !loading);
        loadingLabel.setVisible(noSeminars && loading);
    }

    /**
     * Two kinds of source arrive here: the search field and button, and archived drop-downs, the
     * only drop-downs registered with this listener. Each expansion asks the agent to load again,
     * including when a month is reopened.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == searchButton || e.getSource() == searchQuery) {
            String text = searchQuery.getText();
            if (text != null && !text.isEmpty()) {
                doSearch(text);
            }
        } else if (e.getActionCommand().equals("DropDownPanel.Expanded")) {
            DropDownPanel archivedDropDown = (DropDownPanel) e.getSource();
            SeminarsTimeRange timeRange = (SeminarsTimeRange) archivedDropDown.getClientProperty(TIME_RANGE_PROPERTY);
            agent.loadAndFireArchivedTimeRange(timeRange);
        }
    }

    private void handleExpandFirstArchived() {
        if (!runningScheduledLoaded || firstArchivedPanelExpanded)
            return;

        // A month opens automatically only when neither running nor scheduled seminars are shown.
        // firstKey is the smallest time range in the map's order.
        if (!scheduledDropDown.isVisible() && !runningDropDown.isVisible() && !archivedDropDownsByMonth.isEmpty()) {
            firstArchivedPanelExpanded = true;
            DropDownPanel panelToExpand = archivedDropDownsByMonth.get(archivedDropDownsByMonth.firstKey());
            panelToExpand.setExpanded(true);
        }
    }

    /**
     * Repeats the caller's empty-text check so an empty query never switches modes.
     */
    private void doSearch(String text) {
        if (text == null || text.isEmpty())
            return;

        // The list and the search panel share the space; only one is visible at a time.
        seminarsScrollPane.setVisible(false);

        seminarsDescription.setVisible(false);
        searchDescription.setVisible(true);
        searchDescription.setText(String.format(SEARCH_RESULTS_ARE_SHOWN, text));

        backLink.setVisible(true);

        searchPanel.setVisible(true);
        searchPanel.search(text);
    }

    private void returnFromSearchMode() {
        seminarsDescription.setVisible(true);
        seminarsScrollPane.setVisible(true);
        searchDescription.setVisible(false);
        backLink.setVisible(false);
        searchPanel.setVisible(false);
        // Clearing the text fires the document listener, which disables the search button again.
        searchQuery.setText("");
        // Moves keyboard focus away from the now-empty field.
        searchQuery.transferFocusBackward();
    }

    /**
     * All three document events recompute the button state from the current text.
     */
    public void insertUpdate(DocumentEvent e) {
        enableSearchButton();
    }

    public void removeUpdate(DocumentEvent e) {
        enableSearchButton();
    }

    public void changedUpdate(DocumentEvent e) {
        enableSearchButton();
    }

    private void enableSearchButton() {
        String text = searchQuery.getText();
        searchButton.setEnabled(text != null && !text.isEmpty());
    }

    /**
     * Closes the window holding the panel, if there is one, and then always passes the seminar to
     * the outside listener.
     */
    public void seminarSelected(Seminar seminar) {
        if (selectionListener != null) {
            Window window = SwingUtilities.getWindowAncestor(this);
            if (window != null) {
                window.dispose();
            }
            selectionListener.seminarSelected(seminar);
        }
    }
}
