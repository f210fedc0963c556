/*
 * Builds the Swing tab where the user picks a Forex report, sets its parameters and date range,
 * and views the result for the current account. The Show button collects a ReportCall from the
 * combo box, the per-type ReportParamPanel and the date spinners, and passes it to a
 * ForexReportController. The controller reports back through ReportControllerListener, which
 * switches the button between show and cancel, drives the placeholder text and animation, and
 * fills or clears the data view. A detached copy is built with the original as parent; it copies
 * the visible state and builds its controller from the parent's controller.
 */
package com.fenvetro.tos.ui.user.forex.reports;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.forex.htmlreports.ReportCall;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.data.ForexReportData;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;
import com.fenvetro.tos.forex.htmlreports.params.ReportListParamDef;
import com.fenvetro.tos.forex.htmlreports.params.ReportParamDef;
import com.fenvetro.tos.forex.htmlreports.params.ReportParamDescriptor;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.accounts.AbstractAccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.forex.ForexGuiUtil;
import com.fenvetro.tos.ui.user.forex.reports.view.ForexReportDataView;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;
import com.fenvetro.tos.ui.user.util.text.Constants;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Main layout for Forex reports
 */
public class ForexReportLayout extends ConfigurableTab implements AccountListener, DetachableComponent {
    private static final String SHOW_LABEL =
        LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportLayout.ShowLabel", "Show report");
    private static final String PLACEHOLDER_TEXT =
        LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportLayout.PlaceholderText", "Press Show report");
    private static final String CANCEL_LABEL =
        LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportLayout.CancelLabel", "Cancel loading");
    private static final String TOS_ACCOUNT =
        LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportLayout.TosAccount", "TOS Account:");
    private static final String FOREX_ACCOUNT =
        LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportLayout.ForexAccount", " Forex Account:");
    private static final String TYPE_OF_REPORT =
        LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportLayout.TypeOfReport", "Type of report:");
    private static final String START_DATE =
        LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportLayout.StartDate", " Start date:");
    private static final String END_DATE =
        LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportLayout.EndDate", " End date:");
    private static final String YEAR =
        LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportLayout.Year", " Year");

    /**
     * Context descriptor of this tab, taken from the superclass after construction; every
     * placeholder, account and report lookup here is keyed by it.
     */
    private final ContextDescriptor cd;
    private final JLabel lblTosAccount;
    private final JLabel lblForexAccount;
    private final JComboBox<ReportDef> boxReport;
    private final JLabel startDateLabel;
    private final JLabel endDateLabel;
    private final DatePickerSpinner startDate;
    private final DatePickerSpinner endDate;
    private final JButton buttonShow;
    private final JPanel paramPanel;
    /**
     * One parameter panel per report type, filled by setupReports or, for a detached copy,
     * replaced by copies of the parent's panels; lookups by a report's type read this map.
     */
    private final Map<ReportDef.Type, ReportParamPanel> paramPanelMap = new EnumMap<>(ReportDef.Type.class);
    private final ForexReportDataView dataView;

    private final ForexReportController reportController;

    // ==================== public methods ====================

    public ForexReportLayout(ContextDescriptor parentCD) {
        this(parentCD, null);
    }

    public ForexReportLayout(ContextDescriptor parentCD, ForexReportLayout parent) {
        super(parentCD, LayoutType.FX_STATEMENTS, false);
        cd = getContextDescriptor();
        // Binds the placeholder, stops its animation and shows the prompt, so the tab starts in
        // the same look the listener uses for the EMPTY state.
        TosPlaceholderStatusKeyUtil.bind(cd, true);
        TosPlaceholderStatusKeyUtil.stopAnimation(cd);
        TosPlaceholderStatusKeyUtil.setText(cd, PLACEHOLDER_TEXT);

        lblTosAccount = UIName.set(new JLabel(ForexGuiUtil.UNDEFINED), "ForexReportLayout.5");
        lblForexAccount = UIName.set(new JLabel(ForexGuiUtil.UNDEFINED), "ForexReportLayout.6");
        startDateLabel = UIName.set(new JLabel(START_DATE), "ForexReportLayout.2");
        endDateLabel = UIName.set(new JLabel(END_DATE), "ForexReportLayout.8");

        boxReport = UIName.set(new JComboBox<ReportDef>(), "ForexReportLayout.9");
        // Reacts only to SELECTED events, so each change of report swaps the parameter panel once
        // instead of again for the DESELECTED event.
        boxReport.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED && e.getSource() == boxReport)
                updateParamPanel();
        });
        boxReport.setRenderer(new ReportRenderer());
        setupReports();

        startDate = new FxDatePickerSpinner();
        endDate = new FxDatePickerSpinner();
        // Sets the start spinner to the end spinner's value so both begin on the same day.
        startDate.setDate(endDate.getDate());

        buttonShow = UIName.set(new JButton(""), "ForexReportLayout.17");
        buttonShow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button has two modes, chosen by its current text: the listener sets it to
                // the cancel label while loading, so a click then cancels instead of starting
                // another request.
                if (buttonShow.getText().equals(CANCEL_LABEL))
                    reportController.cancelReport();
                else {
                    ReportCall reportCall = collectReportCall();
                    reportController.requestReport(reportCall);
                }
            }

            // Builds the call from the selected report, lets the report's parameter panel add its
            // own values, then adds start and end dates. When the panel supplied a year of 2016 or
            // later and the report definition gives yearly dates for it, those dates are used;
            // otherwise the spinners are read, with the start rolled back one day. An empty or
            // non-numeric year parses to 0, which always falls back to the spinners.
            private ReportCall collectReportCall() {
                ReportDef report = (ReportDef)boxReport.getSelectedItem();
                if (report == null)
                    return null;
                ReportCall repCall = new ReportCall(report);
                ReportDef.Type reportType = report.getType();

                int selectedYear = 0;
                ReportParamPanel pp = paramPanelMap.get(reportType);
                if (pp != null) {
                    pp.applyParams(repCall);
                    String[] yearValues = repCall.getParam(ReportParamDescriptor.YEARLY);
                    if (yearValues != null)
                        selectedYear = parseYear(yearValues[0]);
                }

                ReportDateParam startDateParam = selectedYear == 0 ? null : ReportDef.getYearlyStartDate(selectedYear);
                ReportDateParam endDateParam = selectedYear == 0 ? null : ReportDef.getYearlyEndDate(selectedYear);

                repCall.addParam(ReportParamDescriptor.START_DATE,
                    (selectedYear >= 2016 && startDateParam != null)
                        ? startDateParam
                        : getDateParam(startDate, -1));
                repCall.addParam(ReportParamDescriptor.END_DATE,
                    (selectedYear >= 2016 && endDateParam != null)
                        ? endDateParam
                        : getDateParam(endDate));
                return repCall;
            }
        });
        paramPanel = UIName.set(new JPanel(new BorderLayout()), "ForexReportLayout.14");

        dataView = UIName.set(new ForexReportDataView(), "ForexReportLayout.15");

        // Copy-on-write list, so the controller can walk its listeners while the list is being
        // changed.
        List<ForexReportController.Listener> controllerListeners = new CopyOnWriteArrayList<>();
        controllerListeners.add(new ReportControllerListener());

        createLayout();

        // A detached copy first mirrors the parent's widgets, then builds its controller from the
        // parent's controller and fires a change, so the listener redraws the current report in
        // the new tab.
        if (parent != null) {
            copyViewFromParent(parent);
            reportController = new ForexReportController(cd, controllerListeners, parent.reportController);
            reportController.fireReportChanged();
        } else {
            reportController = new ForexReportController(cd, controllerListeners, null);
        }

        // Runs after the layout exists so the panel for the initial selection is shown and the
        // date fields are enabled to match it.
        updateParamPanel();

        // The agent passes on only the account whose id matches the current account of this
        // context; this tab receives its changes through accountChanged.
        AbstractAccountAgent accountAgent = new SingleAccountAgent(
            cd,
            account -> account.getAccountId() == CurrentAccountProperty.KEY.getAccountId(cd));
        accountAgent.setListener(this);
    }

    /**
     * Reports its preferred size as its minimum so the grid bag layout never squeezes the spinner
     * below its preferred width.
     */
    private static class FxDatePickerSpinner extends DatePickerSpinner {
        @Override
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }
    }

    /**
     * Maps controller callbacks onto the widgets: EMPTY and READY restore the show label and
     * prompt, LOADING turns the button into cancel and animates the placeholder, and READY also
     * renders the data with the report definition held by the panel for the data's report type.
     */
    private class ReportControllerListener implements ForexReportController.Listener {
        @Override
        public void reportStateChanged(ForexReportState newState) {
            ReportLoadState loadState = newState.getLoadState();
            if (loadState == ReportLoadState.EMPTY) {
                buttonShow.setText(SHOW_LABEL);
                TosPlaceholderStatusKeyUtil.stopAnimation(cd);
                TosPlaceholderStatusKeyUtil.setText(cd, PLACEHOLDER_TEXT);
                dataView.clear(true, false);
            } else if (loadState == ReportLoadState.LOADING) {
                buttonShow.setText(CANCEL_LABEL);
                TosPlaceholderStatusKeyUtil.startAnimation(cd);
                TosPlaceholderStatusKeyUtil.setText(cd, Constants.LOADING);
            } else if (loadState == ReportLoadState.READY) {
                buttonShow.setText(SHOW_LABEL);
                TosPlaceholderStatusKeyUtil.stopAnimation(cd);
                TosPlaceholderStatusKeyUtil.setText(cd, PLACEHOLDER_TEXT);
                dataView.renderReportContent(cd,
                    paramPanelMap.get(newState.getReportData().getReportType()).getReport(),
                    newState.getReportData());
            }
        }

        /**
         * A failure restores the idle button and prompt, then shows the reason in a warning dialog
         * over this tab.
         */
        @Override
        public void reportFailed(String reason) {
            buttonShow.setText(SHOW_LABEL);
            TosPlaceholderStatusKeyUtil.stopAnimation(cd);
            TosPlaceholderStatusKeyUtil.setText(cd, PLACEHOLDER_TEXT);
            Dialogs.showWarning(ForexReportLayout.this, reason);
        }

        /**
         * Enables the button only for an eligible account outside privacy mode, refreshes both
         * account labels from the current account summary (null identity when there is none), and
         * clears the view when the account changed, the account is ineligible, privacy mode is on
         * or there is no data; otherwise it re-renders the kept data.
         */
        @Override
        public void accountStateChanged(ForexReportState state, boolean accountChanged, boolean isEligible, boolean isPrivacyNow) {
            buttonShow.setText(SHOW_LABEL);
            TosPlaceholderStatusKeyUtil.stopAnimation(cd);
            TosPlaceholderStatusKeyUtil.setText(cd, PLACEHOLDER_TEXT);

            buttonShow.setEnabled(isEligible && !isPrivacyNow);
            AccountIdentity currentAccount = (AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd) == null ?
                null : AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd).getIdentity());
            lblTosAccount.setText(ForexGuiUtil.getAccountGUIName(cd, currentAccount));
            lblForexAccount.setText(ForexGuiUtil.getForexAccountGUIName(cd, currentAccount));

            ForexReportData data = state.getReportData();
            if (accountChanged || !isEligible || isPrivacyNow || data == null)
                dataView.clear(isEligible, isPrivacyNow);
            else
                dataView.renderReportContent(cd, paramPanelMap.get(data.getReportType()).getReport(),
                    data);
        }
    }

    /**
     * Swaps the parameter panel for the selected report's panel, tells that panel the type
     * changed, and repaints; with no selection nothing changes.
     */
    private void updateParamPanel() {
        ReportDef report = (ReportDef)boxReport.getSelectedItem();
        if (report == null)
            return;
        ReportParamPanel pp = paramPanelMap.get(report.getType());
        paramPanel.removeAll();
        if (pp != null) {
            paramPanel.add(pp, BorderLayout.CENTER);
            pp.reportTypeChanged();
        }
        // Yearly summary reports take their range from the year parameter, so the date labels and
        // spinners are disabled for them and enabled for every other type.
        boolean enableDates = report.getType() != ReportDef.Type.YEARLY_SUMMARY;
        startDateLabel.setEnabled(enableDates);
        endDateLabel.setEnabled(enableDates);
        startDate.setEnabled(enableDates);
        endDate.setEnabled(enableDates);
        // Refreshes the panel after removeAll and add so the swapped panel is laid out and
        // painted.
        paramPanel.updateUI();
    }

    /**
     * Returns 0 for any value that isn't an integer, including the empty first year item; callers
     * treat 0 as no year chosen.
     */
    private static int parseYear(String yearValue) {
        try {
            return Integer.parseInt(yearValue);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Ignores every account but the current one; only the Forex account label is refreshed
        // here.
        if (account.getAccountId() == CurrentAccountProperty.KEY.getAccountId(cd))
            lblForexAccount.setText(ForexGuiUtil.getForexAccountGUIName(cd, account.getIdentity()));
    }

    private void setupReports() {
        Collection<ReportDef> reports = ReportDef.getReports();
        // The combo box model is built from all report definitions, in their collection order.
        boxReport.setModel(new DefaultComboBoxModel<>(reports.toArray(new ReportDef[reports.size()])));

        for (ReportDef report : reports) {
            // For yearly summary reports a year list is added, starting with an empty item
            // followed by each available year.
            if (report.getType() == ReportDef.Type.YEARLY_SUMMARY) {
                ReportListParamDef yearDef = new ReportListParamDef(ReportParamDescriptor.YEARLY, YEAR);
                yearDef.addItem("", "");
                for (String year : ReportDef.getAvailableYears())
                    yearDef.addItem(year, year);

                // Choosing a year moves both spinners to the report definition's yearly start and
                // end dates, read in server time. An empty or non-numeric item parses to 0 and is
                // treated as 2016; when either yearly date is missing the spinners stay as they
                // are.
                yearDef.addItemChangedListener(itemValue -> {
                    int selectedYear = parseYear(itemValue);
                    selectedYear = selectedYear == 0 ? 2016 : selectedYear;
                    Calendar c = Calendar.getInstance(TimeDef.SERVER.getTimeZone());

                    ReportDateParam startDateParam = ReportDef.getYearlyStartDate(selectedYear);
                    ReportDateParam endDateParam = ReportDef.getYearlyEndDate(selectedYear);

                    if (startDateParam != null && endDateParam != null) {
                        c.setTimeInMillis(startDateParam.getTimeOfEod());
                        startDate.setDate(c.getTime());
                        c.setTimeInMillis(endDateParam.getTimeOfEod());
                        endDate.setDate(c.getTime());
                    }
                });
                // The year parameter is added to the report before the ReportParamPanel for that
                // report is created below.
                report.addParam((ReportParamDef)yearDef);
            }
            paramPanelMap.put(
                report.getType(),
                UIName.set(new ReportParamPanel(report), "ForexReportLayout.12"));
        }
    }

    /**
     * Copies the parent's visible state into this tab; the combo box receives the parent's model
     * object itself, so both combo boxes share one model and its selection.
     */
    private void copyViewFromParent(ForexReportLayout parent) {
        boxReport.setModel(parent.boxReport.getModel());
        boxReport.setSelectedItem(parent.boxReport.getSelectedItem());
        startDate.setDate(parent.startDate.getDate());
        endDate.setDate(parent.endDate.getDate());
        lblTosAccount.setText(parent.lblTosAccount.getText());
        lblForexAccount.setText(parent.lblForexAccount.getText());
        buttonShow.setText(parent.buttonShow.getText());
        buttonShow.setEnabled(parent.buttonShow.isEnabled());

        // Replaces the panels made by setupReports with copies of the parent's panels, built
        // through the ReportParamPanel copy constructor.
        for (Map.Entry<ReportDef.Type, ReportParamPanel> entry : parent.paramPanelMap.entrySet()) {
            paramPanelMap.put(entry.getKey(),
                UIName.set(new ReportParamPanel(entry.getValue()), "ForexReportLayout.7"));
        }
        dataView.copyViewFromParent(parent.dataView);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The map is null if this runs from the superclass constructor, before field initializers;
        // otherwise every panel is updated, including those not on screen.
        if (paramPanelMap != null)
            for (ReportParamPanel pp : paramPanelMap.values())
                LAFUtil.updateComponentTreeUI(pp);
    }

    /**
     * Returns the summaries of this context whose identity ForexGuiUtil reports as eligible, in
     * the summary map's iteration order; the list is empty if none qualify.
     */
    public static List<AccountSummary> extractFXTradable(ContextDescriptor cd) {
        List<AccountSummary> result = new ArrayList<>();
        for (AccountSummary summary : AccountSummaryMapProperty.KEY.getValue(cd).getSummaries().values()) {
            if (ForexGuiUtil.isAccountEligible(cd, summary.getIdentity()))
                result.add(summary);
        }
        return result;
    }

    private void createLayout() {
        setLayout(new EnhancedGridBagLayout());
        setBorder(FormConst.createContainerGapBorder());
        GridBagConstraints gbc = new GridBagConstraints();
        // Eight logical columns: the account row spans seven and horizontal glue takes the rest of
        // the row.
        int columns = 8;

        JPanel accPanel = UIName.set(new JPanel(new OneLineFlowLayout()), "ForexReportLayout.3");
        accPanel.add(UIName.set(new JLabel(TOS_ACCOUNT), "ForexReportLayout.16"));
        accPanel.add(lblTosAccount);
        accPanel.add(UIName.set(new JLabel("     "), "ForexReportLayout.4"));
        accPanel.add(UIName.set(new JLabel(FOREX_ACCOUNT), "ForexReportLayout.10"));
        accPanel.add(lblForexAccount);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = columns - 1;
        add(accPanel, gbc);

        gbc.weightx = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(Box.createHorizontalGlue(), gbc);

        gbc.weightx = 0;
        gbc.gridwidth = 1;
        // Second row: the report label and combo box take one cell each with no extra width, then
        // the parameter panel, date labels and spinners take two cells each, anchored east and
        // stretched horizontally.
        add(UIName.set(new JLabel(TYPE_OF_REPORT), "ForexReportLayout.11"), gbc);
        add(boxReport, gbc);
        gbc.weightx = 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(paramPanel, gbc);
        add(startDateLabel, gbc);
        add(startDate, gbc);
        add(endDateLabel, gbc);
        add(endDate, gbc);

        gbc.weightx = 1;
        // The button ends the row by taking the remaining cells.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(buttonShow, gbc);

        // The scrolling data view keeps the remainder width and gets all extra height, wrapped so
        // a progress indicator can be shown for this context.
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        add(ViewWithTrailingIconFactory.wrapWithProgress(cd,
            UIName.set(new JScrollPane(dataView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), "ForexReportLayout.1")), gbc);
    }

    /**
     * Selects the first report when the model has one, sets both spinners to the current time and
     * resets the controller's report state.
     */
    public void reset() {
        if (boxReport.getModel().getElementAt(0) != null)
            boxReport.getModel().setSelectedItem(boxReport.getModel().getElementAt(0));
        Date date = new Date();
        startDate.setDate(date);
        endDate.setDate(date);

        reportController.resetState();
    }

    public OrderEntrySliderModel createOrderEntrySliderModel() {
        return new OrderEntrySliderModel(SlideStrategy.SMOOTH_ALWAYS_RESIZE);
    }

    @Override
    public ForexReportLayout detachComponent(ContextDescriptor cd) {
        // The new tab is built with this one as parent, so it copies the widgets and builds its
        // controller from this tab's controller.
        ForexReportLayout layout = UIName.set(new ForexReportLayout(cd, this), "ForexReportLayout.13");
        layout.updatePanelLayoutKey();
        return layout;
    }

    public boolean isShowDetachButton() {
        return false;
    }

    public boolean isShowMenuButton() {
        return true;
    }

    /**
     * The menu holds the detach item in its own group, followed by the print and export groups
     * built for this tab and its controller.
     */
    protected JComponent createMenuButton(DetachActionListener detachActionListener) {
        return UIName.set(new MenuButton(), "ForexReportLayout.18")
            .addGroup(
                new JMenuItem[]{TitlePanel.createDetachMenuItem(detachActionListener)})
            .addAllGroups(
                new PrintExport(cd, this, reportController).getAllMenuItemGroups()
            );
    }

    // ==================== implementation ====================

    private static class ReportRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus)
        {
            ReportDef report = (ReportDef)value;
            // Shows each report by its label instead of its string form; a null entry renders as
            // null.
            return super.getListCellRendererComponent(list,
                report != null ? report.getLabel() : null, index, isSelected, cellHasFocus);
        }
    }

    private static ReportDateParam getDateParam(DatePickerSpinner dateSelector) {
        return ForexReportLayout.getDateParam(dateSelector, 0);
    }

    /**
     * Moves the spinner's date by rollDays in the server time zone and splits it into year, month
     * and day strings. Calendar months are zero-based, so March is passed as "2", and a roll of -1
     * from the 1st gives the last day of the previous month.
     */
    private static ReportDateParam getDateParam(DatePickerSpinner dateSelector, int rollDays) {
        Calendar c = Calendar.getInstance(TimeDef.SERVER.getTimeZone());
        c.setTime(dateSelector.getDate());
        c.add(Calendar.DAY_OF_MONTH, rollDays);
        return new ReportDateParam(String.valueOf(c.get(Calendar.YEAR)),
            String.valueOf(c.get(Calendar.MONTH)), String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
    }
}
