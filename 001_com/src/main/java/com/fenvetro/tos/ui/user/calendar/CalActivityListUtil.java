/*
 * Builds the calendar activity table and the popups reached from it. A click on a cell goes
 * through reactOnTableAction, which opens a context menu, opens a browser link, or shows a details
 * popup. That popup's panel is filled by createPanelContent with key/value rows chosen by the
 * activity's payload type, followed by an alerts section. The two static DateFormat fields are
 * shared and mutable: each panel build first sets them to the context's current time zone, so all
 * formatting in that build must come after that step. The remaining static helpers expand
 * recurring activities into occurrences, build server-time predicates and pick a window of future
 * activities around a selected one, while RatioValue formats and orders split ratios.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.AlertData.CorporateEventDateType;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertOffset;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CorporateCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.alert.AlertDialogUtil;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.econoday.EconodayCentral;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.plaf.GroupPopupMenu;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.SymbolCopyActionItem;
import com.fenvetro.tos.ui.user.util.SymbolNoteActionItem;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.miginfocom.util.dates.DateRangeI;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.net.ServerTime.getServerTime;
import static com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver.overrideActiveArea;
import static com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings.BOLD_FONT_SETTINGS;
import static com.fenvetro.tos.ui.user.TimeZoneManager.CURRENT_TIMEZONE;
import static com.fenvetro.tos.ui.user.calendar.CalActivityColumn.getColumnMap;
import static com.fenvetro.tos.ui.user.calendar.alert.AlertDialogUtil.createAction;
import static com.fenvetro.tos.ui.user.calendar.alert.AlertDialogUtil.createChangeAction;
import static com.fenvetro.tos.ui.user.calendar.alert.AlertDialogUtil.isCorpCalendarCategory;
import static com.fenvetro.tos.ui.user.calendar.util.CalActivityColumnUtil.dropDefaultNamespace;
import static com.fenvetro.tos.ui.user.columns.FuturesLiquidationActionColumnValues.getContractDescription;
import static com.fenvetro.tos.ui.user.util.Util.asListWithoutNulls;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static javax.swing.SwingConstants.LEFT;
import static javax.swing.SwingUtilities.isRightMouseButton;

public final class CalActivityListUtil {

    /**
     * One instance of each is shared by every menu this class builds; each menu gets a new item
     * from createActionMenu with that menu's own context.
     */
    private static final SymbolCopyActionItem SYMBOL_COPY_ACTION_ITEM = new SymbolCopyActionItem();
    private static final SymbolNoteActionItem SYMBOL_NOTE_ACTION_ITEM = new SymbolNoteActionItem();
    /**
     * Minimum preferred width in pixels of the details panel; wider content keeps its own width.
     */
    private static final int POPUP_WIDTH = 350;
    /**
     * Preferred height of the scroll pane that holds Econoday text blocks and charts, so long
     * content scrolls instead of growing the popup.
     */
    private static final int SCROLL_AREA_HEIGHT = 200;
    @NonNls
    private static final String LAYOUT = "wrap 2, insets 0, fill";
    /**
     * Each label is looked up once, at class load, under its own key, and the English text is the
     * fallback.
     */
    private static final String SHOW_EVENT_DETAILS = getString_u("userbase.calendar.CalActivityListUtil.ShowEventDetails", "Show event details");
    private static final String NAME = getString_u("userbase.calendar.CalActivityListUtil.Name", "Name");
    private static final String CONTRACT_DESCRIPTION = getString_u("userbase.calendar.CalActivityListUtil.ContractDescription", "Contract Description");
    private static final String START_TIME = getString_u("userbase.calendar.CalActivityListUtil.StartTime", "Start Time");
    private static final String END_TIME = getString_u("userbase.calendar.CalActivityListUtil.EndTime", "End Time");
    private static final String COMPANY = getString_u("userbase.calendar.CalActivityListUtil.Company", "Company");
    private static final String CATEGORY = getString_u("userbase.calendar.CalActivityListUtil.Category", "Category");
    private static final String VALUE = getString_u("userbase.calendar.CalActivityListUtil.Value", "Value");
    private static final String ACTUAL = getString_u("userbase.calendar.CalActivityListUtil.Actual", "Actual");
    private static final String PREVIOUS = getString_u("userbase.calendar.CalActivityListUtil.Previous", "Previous");
    private static final String EXPECTED = getString_u("userbase.calendar.CalActivityListUtil.Expected", "Expected");
    private static final String DEFINITION = getString_u("userbase.calendar.CalActivityListUtil.Definition", "Definition:");
    private static final String HIGHLIGHTS = getString_u("userbase.calendar.CalActivityListUtil.Highlights", "Highlights:");
    private static final String DESCRIPTION_COLON = getString_u("userbase.calendar.CalActivityListUtil.DescriptionColon", "Description:");
    private static final String AMOUNT = getString_u("userbase.calendar.CalActivityListUtil.Amount", "Amount");
    private static final String CHART_1 = getString_u("userbase.calendar.CalActivityListUtil.Chart1", "Chart 1");
    private static final String CHART_2 = getString_u("userbase.calendar.CalActivityListUtil.Chart2", "Chart 2");
    private static final String CHART_3 = getString_u("userbase.calendar.CalActivityListUtil.Chart3", "Chart 3");
    private static final String ANNOUNCED = getString_u("userbase.calendar.CalActivityListUtil.Announced", "Announced");
    private static final String EX_DIVIDEND = getString_u("userbase.calendar.CalActivityListUtil.ExDividend", "Ex Dividend");
    private static final String RECORD = getString_u("userbase.calendar.CalActivityListUtil.Record", "Record");
    private static final String PAYABLE = getString_u("userbase.calendar.CalActivityListUtil.Payable", "Payable");
    private static final String DATE_LABEL_COLON = getString_u("userbase.calendar.CalActivityListUtil.DateLabelColon", "Date:");
    private static final String LISTEN_BY_PHONE = getString_u("userbase.calendar.CalActivityListUtil.ListenByPhone", "Listen by Phone:");
    /**
     * Positional format that takes the dial-in number first and the pass code second, passed to
     * String.format in the conference call branch.
     */
    private static final String PASSWORD = getString_u("userbase.calendar.CalActivityListUtil.Password", "%1$s password %2$s");
    private static final String LISTEN_ONLINE = getString_u("userbase.calendar.CalActivityListUtil.ListenOnline", "Listen Online:");
    private static final String CLICK_HERE = getString_u("userbase.calendar.CalActivityListUtil.ClickHere", "click here");
    private static final String RATIO = getString_u("userbase.calendar.CalActivityListUtil.Ratio", "Ratio:");
    private static final String ESTIMATE_DATE = getString_u("userbase.calendar.CalActivityListUtil.EstimateDate", "Estimate Date:");
    private static final String ACTUAL_DATE = getString_u("userbase.calendar.CalActivityListUtil.ActualDate", "Actual Date:");
    private static final String STATUS = getString_u("userbase.calendar.CalActivityListUtil.Status", "Status:");
    private static final String ALERTS = getString_u("userbase.calendar.CalActivityListUtil.Alerts", "Alerts:");
    private static final String NOT_SET = getString_u("userbase.calendar.CalActivityListUtil.NotSet", "<not set>");
    /**
     * Short date and short time in the US locale; its time zone is set again at the start of every
     * createPanelContent call.
     */
    private static final DateFormat DATE_TIME = createDateTimeFormat();
    /**
     * Short date style with FULL time style in the US locale; like DATE_TIME, its time zone is set
     * again per panel build.
     */
    private static final DateFormat DATE = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL, Locale.US);

    private CalActivityListUtil() {}

    /**
     * Returns a single-selection table, sorted ascending on the TIME column, whose mouse clicks
     * are routed to reactOnTableAction with the clicked column's code and the row's activity. The
     * anonymous subclass returns null from getActionContext for every event, so this class builds
     * its menus itself instead.
     */
    public static TosNodeTable<CalendarActivity> getTable(final ContextDescriptor cd, NodeTableModel<CalendarActivity> tableModel) {
        final TosNodeTable<CalendarActivity> table = UIName.set(new TosNodeTable<CalendarActivity>(cd, null, tableModel) {
            @Override
            public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
                return null;
            }
        }, "CalActivityListUtil.13");
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The sort column is found in the column map by the TIME code's enum name.
        table.getSortingModel().setSorting(getColumnMap().get(CalActivityColumn.Code.TIME.name()), SortingMode.ASC);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());

                // The cast requires every column in the table's list to be a CalActivityColumn.
                CalActivityColumn cc = (CalActivityColumn) table.getColumnList().get(column);
                CalendarActivity calActivity = table.getModel().getEntity(row);

                reactOnTableAction(table, e, cc.getCode(), calActivity, cd);
            }
        });

        return table;
    }

    /**
     * Re-derives the clicked cell from the event and registers its rectangle with
     * overrideActiveArea before any popup opens. A right click always opens the context menu,
     * whatever the column; for other clicks the column code decides the action.
     */
    private static void reactOnTableAction(JTable table, MouseEvent e, CalActivityColumn.Code columnCode, CalendarActivity calActivity, ContextDescriptor cd) {
        final int row = table.rowAtPoint(e.getPoint());
        final int column = table.columnAtPoint(e.getPoint());
        overrideActiveArea(table, table.getCellRect(row, column, false));
        if (isRightMouseButton(e)) {
            popupContextMenu(cd, calActivity, table, e);
            return;
        }

        switch (columnCode) {
        case ICON:
            popupContextMenu(cd, calActivity, table, e);
            break;
        case EARNINGS_PRESS_RELEASE:
            // A URL exists only when the payload is EarningsData; for any other payload, or a null
            // URL, the click does nothing.
            String pressReleaseUrl = calActivity.getObject() instanceof EarningsData ? ((EarningsData) calActivity.getObject()).getActualUrl() : null;
            if (pressReleaseUrl != null) {
                Browser.openURL(pressReleaseUrl);
            }
            break;
        case CONF_CALL_LISTEN_ONLINE:
            // Same pattern for conference calls: no ConferenceCallData payload or no website means
            // no browser is opened.
            String listenOnlineUrl = calActivity.getObject() instanceof ConferenceCallData ? ((ConferenceCallData) calActivity.getObject()).getConfCallWebsite() : null;
            if (listenOnlineUrl != null) {
                Browser.openURL(listenOnlineUrl);
            }
            break;
        default:
            // Every other column, including unrecognized ones, opens the details popup anchored on
            // the table.
            popupActivityDetails(cd, calActivity, table);
            break;
        }
    }

    /**
     * Corporate calendar categories and futures liquidation entries get the registry's symbol
     * menu; every other category gets the shorter details menu.
     */
    private static void popupContextMenu(ContextDescriptor cd, CalendarActivity calActivity, JTable table, MouseEvent e) {
        boolean isCorpCalendarCategory = isCorpCalendarCategory(calActivity.getCategory()) || calActivity.getCategory().isFuturesLiquidation();
        if (isCorpCalendarCategory) {
            popupContextMenuForSymbol(cd, calActivity, table, calActivity.getSymbol(), e);
        } else {
            popupContextMenuForDetails(cd, calActivity, table, e);
        }
    }

    /**
     * Builds three groups: the bold details item; then the create-alert item and symbol copy (the
     * alert item only when event and time alerts may be created); then symbol note.
     * asListWithoutNulls drops any null item, for example when an action item yields no menu for
     * this context, so a group can end up with fewer entries.
     */
    private static void popupContextMenuForDetails(ContextDescriptor cd, CalendarActivity activity, JComponent table, MouseEvent me) {
        GroupPopupMenu menu = UIName.set(new GroupPopupMenu(), "CalActivityListUtil.10");

        ActionContext context = createContext(cd, activity.getSymbol(), me);

        menu.addGroup(Collections.singletonList(createEventDetailsMenuItem(cd, activity, table)));

        boolean alertsAllowed = AlertCentral.lookup(cd).isEventAndTimeAlertCreationAllowed();

        JMenuItem symbol = SYMBOL_COPY_ACTION_ITEM.createActionMenu(context);
        menu.addGroup(alertsAllowed
            ? asListWithoutNulls(
                UIName.set(new JMenuItem(createAction(cd, activity)), "CalActivityListUtil.7"),
                symbol)
            : Collections.singletonList(symbol));

        menu.addGroup(asListWithoutNulls(SYMBOL_NOTE_ACTION_ITEM.createActionMenu(context)));

        ActionRegistry.showPopupMenu(cd, me, menu);
    }

    /**
     * Starts from the registry's standard menu for the symbol and returns without showing anything
     * when the registry gives no menu.
     */
    private static void popupContextMenuForSymbol(ContextDescriptor cd, CalendarActivity activity, JTable table, String symbol, MouseEvent me) {
        ActionContext context = createContext(cd, symbol, me);

        JPopupMenu popupMenu = ActionRegistry.createActionMenu(context);
        if (popupMenu == null) {
            return;
        }

        // Each insert goes to index 0 and pushes earlier ones down, so the final top of the menu
        // reads: details item, separator, create-alert item, then the registry's own items.
        popupMenu.add(new JMenuItem(createAction(cd, activity)), 0);
        popupMenu.add(new JPopupMenu.Separator(), 0);
        popupMenu.add(createEventDetailsMenuItem(cd, activity, table), 0);

        ActionRegistry.showPopupMenu(cd, me, popupMenu);
    }

    /**
     * Bold item that opens the same details popup as a plain click, anchored on the given
     * component.
     */
    private static JMenuItem createEventDetailsMenuItem(ContextDescriptor cd, CalendarActivity activity, JComponent table) {
        JMenuItem item = UIName.set(new JMenuItem(SHOW_EVENT_DETAILS), "CalActivityListUtil.20");
        item.setFont(item.getFont().deriveFont(Font.BOLD));
        item.addActionListener(e -> popupActivityDetails(cd, activity, table));
        return item;
    }

    private static ActionContext createContext(ContextDescriptor cd, String symbol, MouseEvent me) {
        // Context for the SYMBOL action group with the fixed key "MENU_1", the row's symbol and
        // the triggering mouse event; no selected object is passed.
        return new ActionContext(cd, ActionGroup.SYMBOL, new ActionKey("MENU_1", ActionGroup.SYMBOL, 0), symbol, null, me);
    }

    /**
     * Builds the details panel first, then wraps it in a CalendarEventDetails popup that
     * SeahorsePopupUtil shows relative to the parent.
     */
    public static void popupActivityDetails(ContextDescriptor cd, CalendarActivity calActivity, JComponent parent) {
        JPanel panel = createPopupPanel(cd, calActivity);
        DetailsPopupMenu popupMenu = UIName.set(new CalendarEventDetails(cd, panel, calActivity), "CalActivityListUtil.5");
        SeahorsePopupUtil.popup(popupMenu, parent);
    }

    /**
     * For an Econoday essence payload, the full event is looked up by the essence's id. When the
     * central is absent or has no such event, event stays null, so only the essence-based name row
     * appears and all event rows, values, text and charts are skipped.
     */
    private static JPanel createPopupPanel(ContextDescriptor cd, CalendarActivity calActivity) {
        JPanel panel = UIName.set(new JPanel() {
            @Override
            public Dimension getPreferredSize() {
                Dimension ps = super.getPreferredSize();
                // Raises the width only: a content width of 280 gives 350, while 420 stays 420;
                // the height is left as computed.
                return new Dimension(Math.max(POPUP_WIDTH, ps.width), ps.height);
            }
        }, "CalActivityListUtil.1");

        panel.setLayout(new MigLayout(LAYOUT));
        Object object = calActivity.getObject();

        EconodayEvent.Essence essence = null;
        EconodayEvent event = null;
        if (object instanceof EconodayEvent.Essence) {
            essence = (EconodayEvent.Essence) object;
            EconodayCentral central = EconodayCentral.lookup(cd);
            event = central == null ? null : central.getEvent(essence.getId());
        }

        createPanelContent(cd, panel, calActivity, essence, event);

        return panel;
    }


    /**
     * Fills the panel in a fixed order: identity rows, a horizontal rule, the category row,
     * Econoday value rows and the scrolling text/chart area, the payload-specific rows, and
     * finally alerts. Callers that pass null essence and event get no Econoday rows.
     */
    public static void createPanelContent(ContextDescriptor cd, JPanel panel, CalendarActivity calActivity, EconodayEvent.Essence essence, EconodayEvent event) {
        TimeZone localTimeZone = getCurrentTimeZone(cd);
        // Both formatters are static and shared, so this mutation affects every later use until
        // the next build sets them again.
        DATE_TIME.setTimeZone(localTimeZone);
        DATE.setTimeZone(localTimeZone);

        CalendarCategory category = calActivity.getCategory();
        Object object = calActivity.getObject();

        // The activity summary is shown as the name only for Econoday essences; other payloads add
        // their own identity rows below.
        if (essence != null) {
            addKeyValue(panel, NAME, calActivity.getSummary());
        }
        if (object instanceof CustomCalendarEvent) {
            CustomCalendarEvent calendarEvent = (CustomCalendarEvent) object;
            // For futures liquidation, the symbol is shown without its default namespace and with
            // a contract description, in place of name and start/end times.
            if (category != null && category.isFuturesLiquidation()){
                addKeyValue(panel, Labels.SYMBOL, dropDefaultNamespace(calActivity.getSymbol()));
                addKeyValue(panel, CONTRACT_DESCRIPTION, getContractDescription(calActivity));
            } else {
                addKeyValue(panel, NAME, calendarEvent.getName());
                addKeyValue(panel, START_TIME, DATE_TIME.format(new Date(calendarEvent.getStartTime())));
                // An endless custom event shows the infinity text instead of a formatted end time.
                addKeyValue(panel, END_TIME, calendarEvent.isEndless() ? Numeric.INFINITY : DATE_TIME.format(new Date(calendarEvent.getEndTime())));
            }
        }
        if (object instanceof CorporateAction) {
            addKeyValue(panel, Labels.SYMBOL, calActivity.getSummary());
            CorporateAction ca = (CorporateAction) object;
            addKeyValue(panel, COMPANY, ca.getCompanyName());
        }
        if (event != null) {
            addKeyValue(panel, Labels.TIME, DATE_TIME.format(new Date(event.getTime())));
        }

        addHorizontalLine(panel);

        String guiName = category.getGuiName();
        // A null GUI name becomes an empty caption, while the icon is still chosen by the category
        // for this payload.
        JLabel label = UIName.set(new JLabel(guiName != null ? guiName : "", category.getIcon(object), LEFT), "CalActivityListUtil.15");
        addKeyValue(panel, CATEGORY, label);

        if (event != null) {
            // Holds the long-form content (text and charts) in its own two-column layout with
            // top-aligned rows, so it can sit in a scroll pane; the value rows above are added to
            // the main panel, not here.
            JPanel clobs = UIName.set(new JPanel(new MigLayout("wrap 2, insets 0, fill", "", "[top]")), "CalActivityListUtil.9");
            List<EconodayEvent.Value> values = event.getValues();
            // Each value adds up to four rows. A null actual, previous or consensus is skipped,
            // because addPrefixAndSuffix returns null and addKeyValue ignores null values.
            for (EconodayEvent.Value value : values) {
                addKeyValue(panel, VALUE, value.getName());
                addKeyValue(panel, ACTUAL, addPrefixAndSuffix(value, value.getActual()));
                addKeyValue(panel, PREVIOUS, addPrefixAndSuffix(value, value.getPrevious()));
                addKeyValue(panel, EXPECTED, addPrefixAndSuffix(value, value.getConsensus()));
            }

            addTextArea(clobs, DEFINITION, event.getDefinition());
            addTextArea(clobs, HIGHLIGHTS, event.getHighlights());
            addTextArea(clobs, DESCRIPTION_COLON, event.getDescription());

            addEconodayChart(clobs, CHART_1, event.getChart1());
            addEconodayChart(clobs, CHART_2, event.getChart2());
            addEconodayChart(clobs, CHART_3, event.getChart3());

            // The scroll pane is added only when at least one text block or chart was actually
            // placed in clobs.
            if (clobs.getComponentCount() > 0) {
                JScrollPane scroll = UIName.set(new JScrollPane(clobs, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "CalActivityListUtil.6");
                // Queued for later rather than set now, so the scroll position goes back to the
                // top after the pane has been built.
                Threads.invokeLater(() -> scroll.getVerticalScrollBar().setValue(0));
                // Keeps the computed preferred width but fixes the preferred height at
                // SCROLL_AREA_HEIGHT.
                scroll.setPreferredSize(new Dimension(scroll.getPreferredSize().width, SCROLL_AREA_HEIGHT));
                panel.add(scroll, "span 2 1, growx");
            }
        }

        // An else-if chain, so only the first matching payload type adds rows here; a
        // CustomCalendarEvent reaches its branch only because it matches none of the earlier
        // types.
        if (object instanceof DividendData) {
            DividendData dividend = (DividendData) object;
            // The amount is formatted with the six-decimal money format.
            addKeyValue(panel, AMOUNT, FormattedValue.getDouble(dividend.getAmount(), DoubleFormat.MONEY6));
            addKeyValue(panel, ANNOUNCED, DATE.format(new Date(dividend.getAnnouncedDate())));
            addKeyValue(panel, EX_DIVIDEND, DATE.format(new Date(dividend.getExDividendDate())));
            addKeyValue(panel, RECORD, DATE.format(new Date(dividend.getRecordDate())));
            addKeyValue(panel, PAYABLE, DATE.format(new Date(dividend.getPayableDate())));
        } else if (object instanceof ConferenceCallData) {
            ConferenceCallData c = (ConferenceCallData) object;
            addKeyValue(panel, DATE_LABEL_COLON, DATE_TIME.format(new Date(c.getTime())));
            // Fills PASSWORD with the number first and the pass code second, giving one combined
            // phone row.
            addKeyValue(panel, LISTEN_BY_PHONE, String.format(PASSWORD, c.getNumber(), c.getPassCode()));
            addKeyValue(panel, LISTEN_ONLINE, UIName.set(new URLLinkLabel(CLICK_HERE, c.getConfCallWebsite()), "CalActivityListUtil.8"));
        } else if (object instanceof SplitData) {
            SplitData split = (SplitData) object;
            // Numerator and denominator go through RatioValue, so a 105-for-100 split and a
            // 3-for-1 split use different display forms.
            addKeyValue(panel, RATIO, new RatioValue(split.getNumerator(), split.getDenominator()).getText());
            addKeyValue(panel, DATE_LABEL_COLON, DATE.format(new Date(split.getSplitDate())));
            addKeyValue(panel, PAYABLE + ":", DATE.format(new Date(split.getRecordDate())));
            addKeyValue(panel, ANNOUNCED, DATE.format(new Date(split.getAnnouncedDate())));
        } else if (object instanceof EarningsData) {
            EarningsData earnings = (EarningsData) object;
            EarningsData.AnnouncementTime time = earnings.getEstimatedTime();
            // The announcement time name, when present, is appended after a space to the estimated
            // date.
            addKeyValue(panel, ESTIMATE_DATE, DATE.format(new Date(earnings.getEstimatedDate())) + (time == null ? "" : " " + time.getName()));
            // An actual date of 0 shows N/A instead of a formatted epoch date.
            addKeyValue(panel, ACTUAL_DATE, earnings.getActualDate() == 0 ? Numeric.N_A : DATE.format(new Date(earnings.getActualDate())));
            EarningsData.Etype etype = earnings.getEstimatedEtype();
            if (etype != null) {
                addKeyValue(panel, STATUS, etype.getName());
            }
        } else if (object instanceof CustomCalendarEvent) {
            // The date row uses the activity's start, not the event's own start time.
            addKeyValue(panel, Labels.DATE, DATE.format(new Date(calActivity.getStart())));
            String url = ((CustomCalendarEvent) object).getLink();
            if (url != null) {
                addKeyValue(panel, Labels.LINK, new URLLinkLabel(url, url));
            }
            addTextArea(panel, Labels.DESCRIPTION, calActivity.getDescription());
        }

        // The alerts row appears only when an alert central exists and allows event and time
        // alerts, and createAlertsPanel returned a panel.
        AlertCentral alertCentral = AlertCentral.lookup(cd);
        if (alertCentral != null && alertCentral.isEventAndTimeAlertCreationAllowed()) {
            CustomPanel alertsPanel = createAlertsPanel(cd, calActivity);
            if (alertsPanel != null) {
                addKeyValue(panel, ALERTS, alertsPanel);
            }
        }
    }

    /**
     * Returns null when there are no active alerts and the event's start is not later than the
     * local clock (System.currentTimeMillis, not server time). Otherwise it lists one row per
     * active alert with a change button, or a bold "<not set>" label, and for a future event adds
     * a create-alert button after them.
     */
    private static CustomPanel createAlertsPanel(ContextDescriptor cd, CalendarActivity calActivity) {
        Collection<AlertData> activeAlerts = AlertDialogUtil.findAllActiveAlerts(cd, calActivity);
        boolean isFutureEvent = calActivity.getStart() > System.currentTimeMillis();

        if (activeAlerts.isEmpty() && !isFutureEvent)
            return null;

        CustomPanel alertsPanel = UIName.set(new CustomPanel(new GridBagLayout()), "CalActivityListUtil.16");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        // gridx stays RELATIVE, so each add lands to the right of the previous component in the
        // row given by gridy; the rows start at 1.
        gbc.gridy = 1;

        if (activeAlerts.isEmpty()) {
            CustomLabel notSetLabel = UIName.set(new CustomLabel(NOT_SET), "CalActivityListUtil.19");
            notSetLabel.setFontSettings(BOLD_FONT_SETTINGS);
            alertsPanel.add(notSetLabel, gbc);
        } else {
            for (AlertData activeAlert : activeAlerts) {
                addExistingAlert(cd, calActivity, activeAlert, alertsPanel, gbc);
                // Moves the next alert to its own row; after the loop gridy points at the row just
                // below the last alert.
                gbc.gridy++;
            }

            // The empty label takes the first cell of that next row, so the create button below
            // lands in the second column, under the change buttons.
            alertsPanel.add(UIName.set(new JLabel(""), "CalActivityListUtil.11"), gbc);
        }

        if (isFutureEvent) {
            // With no alerts, this button shares the "<not set>" row and sits to its right.
            alertsPanel.add(UIName.set(new CustomButton(createAction(cd, calActivity)), "CalActivityListUtil.3"), gbc);
        }

        return alertsPanel;
    }

    /**
     * Adds the offset's display name, then its change button, side by side in the row currently
     * set in gbc.
     */
    private static void addExistingAlert(ContextDescriptor cd, CalendarActivity calActivity, AlertData alert,
                                         JPanel toAdd, GridBagConstraints gbc)
    {
        Action action = createChangeAction(cd, calActivity, alert);
        String labelText = getEventAlertOffset(alert.getOffset()).getGuiName();
        toAdd.add(UIName.set(new CustomLabel(labelText), "CalActivityListUtil.21"), gbc);
        toAdd.add(UIName.set(new CustomButton(action), "CalActivityListUtil.22"), gbc);
    }

    /**
     * Finds the EventAlertOffset constant whose value equals the stored offset exactly. An offset
     * that matches no constant falls back to EventAlertModel.DEFAULT_OFFSET, so the label then
     * shows the default's name.
     */
    private static EventAlertOffset getEventAlertOffset(long offset) {
        Optional<EventAlertOffset> result = Stream.of(EventAlertOffset.values())
                .filter(alertOffset -> alertOffset.getValue() == offset).findAny();
        return result.isPresent() ? result.get() : EventAlertModel.DEFAULT_OFFSET;
    }

    /**
     * Returns null for null input, so the row is dropped. Otherwise the prefix and suffix are
     * joined with single spaces only when present: prefix "$", value "1.5" and suffix "B" give "$
     * 1.5 B", and a value with neither is returned unchanged.
     */
    private static String addPrefixAndSuffix(EconodayEvent.Value value, String string) {
        if (string == null)
            return null;
        StringBuilder sb = new StringBuilder();
        if (value.getPrefix() != null)
            sb.append(value.getPrefix()).append(' ');
        sb.append(string);
        if (value.getSuffix() != null)
            sb.append(' ').append(value.getSuffix());
        return sb.toString();
    }

    /**
     * Null chart data adds no row; otherwise the bytes are turned into an icon by TosIconFactory
     * and shown in a label.
     */
    private static void addEconodayChart(JPanel clobs, String key, byte... data) {
        if (data != null) {
            Icon chart = TosIconFactory.makeIcon(data);
            addKeyValue(clobs, key, UIName.set(new JLabel(chart), "CalActivityListUtil.4"));
        }
    }

    /**
     * Null text adds no row; the multiline label is passed unwrapped by wrap().
     */
    private static void addTextArea(JPanel panel, String caption, String text) {
        if (text != null) {
            MultilineLabel area = UIName.set(new MultilineLabel(), "CalActivityListUtil.17");
            area.setText(text);
            addKeyValue(panel, caption, area);
        }
    }

    /**
     * Draws a separator as an empty box with only a one-pixel top matte border in the combo popup
     * border color, spanning both columns.
     */
    private static void addHorizontalLine(JPanel panel) {
        JComponent glue = UIName.set(new Box(BoxLayout.LINE_AXIS), "CalActivityListUtil.18");
        glue.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("ComboBox.popupBorderColor")));
        panel.add(glue, "span 2 1, growx");
    }

    /**
     * Null values are skipped entirely, key included; any other object is shown through its
     * toString.
     */
    private static void addKeyValue(JPanel panel, String key, Object value) {
        if (value == null) {
            return;
        }
        JLabel valueLabel = UIName.set(new JLabel(value.toString()), "CalActivityListUtil.14");
        addKeyValue(panel, key, valueLabel);
    }

    /**
     * The key label takes the first column and the wrapped value the second; the layout's "wrap 2"
     * then starts a new row for the next pair.
     */
    private static void addKeyValue(JPanel panel, String key, JComponent control) {
        JLabel keyLabel = UIName.set(new JLabel(key), "CalActivityListUtil.2");
        panel.add(keyLabel);
        panel.add(wrap(control), "growx");
    }

    /**
     * Multiline labels are returned as-is so growx can widen them; any other component sits in a
     * left-aligned, zero-gap flow panel, so the cell stretches the wrapper and the component keeps
     * its preferred size at the left edge.
     */
    private static JComponent wrap(JComponent component) {
        if (component instanceof MultilineLabel) {
            return component;
        }
        CustomPanel wrapper = UIName.set(new CustomPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)), "CalActivityListUtil.12");
        wrapper.add(component);
        return wrapper;
    }

    /**
     * A non-recurrent activity comes back as a singleton of itself. A recurrent one yields one new
     * CustomCalendarActivity per occurrence time from getRangeOccure that the range also contains,
     * and gathering them into a set merges any that are equal.
     */
    public static Set<CustomCalendarActivity> cloneRecurringActivity(CustomCalendarActivity activity, DateRangeI range) {
        if (!activity.isRecurrent()) {
            return Collections.singleton(activity);
        }

        List<Long> times = activity.getRangeOccure(range);
        return times.stream()
            .filter(time -> range.isContaining(time, false))
            .map(time -> new CustomCalendarActivity(time, activity))
            .collect(toSet());
    }

    public static TimeZone getCurrentTimeZone(ContextDescriptor cd) {
        return CURRENT_TIMEZONE.getValue(cd);
    }

    /**
     * Server time is read once, when the predicate is created, so a predicate kept for a while
     * compares against that captured instant; only starts strictly after it pass.
     */
    public static Predicate<CalendarActivity> getTimeFilter(ContextDescriptor cd) {
        long now = getServerTime(cd);
        return activity -> activity.getStart() > now;
    }

    /**
     * Same strict comparison, but a corporate activity's start is taken for the given date type.
     */
    public static Predicate<CalendarActivity> getTimeFilter(CorporateEventDateType corporateEventDateType, long now) {
        return activity -> getCalendarActivityStart(activity, corporateEventDateType) > now;
    }

    /**
     * Keeps recurring series whose end is still after the captured server time, even if their
     * first start is in the past.
     */
    public static Predicate<CalendarActivity> getRecurringSeriesTimeFilter(ContextDescriptor cd) {
        long now = getServerTime(cd);
        return activity -> activity.isRecurrent() && activity.getEnd() > now;
    }

    /**
     * Sorts the caller's list in place with CalendarActivity's natural order, then keeps at most
     * count activities, in that order, whose typed start is after server time.
     */
    public static List<CalendarActivity> filterByTimeAndCount(ContextDescriptor cd,
        List<CalendarActivity> activities, int count, CorporateEventDateType corporateEventDateType) {

        activities.sort(CalendarActivity::compareTo);
        return activities.stream().filter(getTimeFilter(corporateEventDateType, getServerTime(cd)))
                .limit(count).collect(toList());
    }

    // Picks up to count future activities around the selected one, split between those before and after it.
    public static List<CalendarActivity> filterByTimeAndCount(ContextDescriptor cd,
        List<CalendarActivity> activities, CalendarActivity selected, int count, CorporateEventDateType corporateEventDateType) {

        // Server time is read once and used by both the before and after filters.
        long now = getServerTime(cd);

        activities.sort(CalendarActivity::compareTo);
        // The after list holds activities starting strictly after the selected one's typed start
        // and after now, in sort order, up to count; the selected activity is excluded here.
        List<CalendarActivity> after = activities.stream().filter(getTimeFilter(corporateEventDateType, getCalendarActivityStart(selected, corporateEventDateType)))
                .filter(getTimeFilter(corporateEventDateType, now))
                .limit(count).collect(toList());

        // Reverses the caller's list in place so that before is collected nearest-first; the list
        // is left reversed for the caller. The <= test puts the selected activity itself in
        // before, provided it is in the list and still in the future.
        Collections.reverse(activities);
        List<CalendarActivity> before = activities.stream()
                .filter(activity -> getCalendarActivityStart(activity, corporateEventDateType) <= getCalendarActivityStart(selected, corporateEventDateType))
                .filter(getTimeFilter(corporateEventDateType, now))
                .limit(count).collect(toList());

        // Splits the count between the two sides, giving any shortfall on one side to the other.
        // With count 10: 3 after gives up to 7 before; 2 before with at least 5 after gives up to
        // 8 after; otherwise 5 and 5. With an odd count such as 7, the balanced case returns 3
        // plus 3.
        if (after.size() < count / 2) {
            before = before.subList(0, Math.min(before.size(), count - after.size()));
        } else if (before.size() < count / 2) {
            after = after.subList(0, Math.min(after.size(), count - before.size()));
        } else {
            before = before.subList(0, count / 2);
            after = after.subList(0, count / 2);
        }

        // The before part keeps its reversed, nearest-first order and is followed by the after
        // part in ascending sort order.
        List<CalendarActivity> result = new LinkedList<>(before);
        result.addAll(after);
        return result;
    }

    /**
     * Corporate activities report their start for the requested date type; every other activity
     * uses its plain start.
     */
    private static long getCalendarActivityStart(CalendarActivity activity, CorporateEventDateType corporateEventDateType) {
        return activity instanceof CorporateCalendarActivity ? ((CorporateCalendarActivity) activity).getStartByType(corporateEventDateType) : activity.getStart();
    }

    /**
     * Returns a new formatter on each call, so callers get their own instance, separate from the
     * shared DATE_TIME.
     */
    public static DateFormat createDateTimeFormat() {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
    }

    /**
     * Holds a split ratio as doubles. compareTo orders by the quotient, so 3:1 sorts above 2:1,
     * and a zero denominator gives an infinite or NaN quotient that Double.compare places above
     * all finite values.
     */
    public static class RatioValue implements Comparable<RatioValue> {
        private final double numerator;
        private final double denominator;

        public RatioValue(double numerator, double denominator) {
            this.numerator = numerator;
            this.denominator = denominator;
        }

        @Override
        public int compareTo(RatioValue rv) {
            return Double.compare(numerator / denominator, rv.numerator / rv.denominator);
        }

        // Ratios over 100 that are close to 1:1 are shown as a percent change.
        public String getText() {
            // With a denominator of exactly 100 and a numerator within 50 of it, the value becomes
            // a fraction for PERCENT_INTEGER: 105/100 gives 0.05 and 60/100 gives -0.4. Anything
            // else, such as 3/1 or 200/100, prints both integers joined by a colon.
            return denominator == 100.0 && Math.abs(numerator - 100.0) < 50.0 ? DoubleFormat.PERCENT_INTEGER.format(numerator / 100 - 1) :
                    DoubleFormat.INTEGER_PLAIN.format(numerator) + ":" + DoubleFormat.INTEGER_PLAIN.format(denominator);
        }

        @Override
        public String toString() {
            return getText();
        }
    }
}
