/*
 * Builds a popup panel for one symbol with one row per corporate action (split, dividend,
 * earnings, conference call), a link to the latest news, and two notice rows when limited is true.
 * Each action row shows its type, its date in the server time zone, and an alert icon when active
 * alerts exist for that event. The date becomes a link that starts alert creation when alert
 * creation is allowed. Clicking the alert icon edits the single alert or opens a list to pick
 * among several. News clicks go to a NewsViewer, which creates one detached news frame on first
 * use and reuses it until disposed.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.LinkLabel;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertOffset;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CorporateCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.alert.AlertDialogUtil;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.EmptyIcon;
import com.fenvetro.tos.ui.user.tface.DiscreteNewsReaderPanel;
import com.fenvetro.tos.ui.user.tface.LatestNewsInfo;
import com.fenvetro.tos.ui.user.tface.NewsDetachedFrame;
import com.fenvetro.tos.ui.user.tface.NewsReaderPanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TimeDef;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public class NewsActionsPopupPanel extends JPanel {
    /**
     * Server time zone used both to format action dates and for the zone name printed after them.
     */
    public static final TimeZoneProvider TIME_ZONE_PROVIDER = TimeDef.SERVER::getTimeZone;

    private static final SeahorseCharacterIcon ALERT_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.CREATE_ALERT);
    private static final String TOOLTIP_ON = getString_u("userbase.fullquote.NewsActionsPopupPanel.TooltipOn", " on ");
    private static final String TOOLTIP_ON_FORMAT = getString_u("userbase.fullquote.NewsActionsPopupPanel.TooltipOnFormat", "%s on ");
    private static final String NUMBER_QUOTES_LIMITED = getString_u("userbase.fullquote.NewsActionsPopupPanel.NumberQuotesLimited", "Number of displayed quotes is limited in thinkOnDemand mode.");
    private static final String SWITCH_WATCHLIST_FEWER_SYMBOLS = getString_u("userbase.fullquote.NewsActionsPopupPanel.SwitchWatchlistFewerSymbols", "Try switching to a watchlist with fewer symbols.");

    public static final String EDIT_ALERT = getString_u("userbase.fullquote.NewsActionsPopupPanel.EditAlert", "Edit alert");
    public static final String EDIT_ALERTS = getString_u("userbase.fullquote.NewsActionsPopupPanel.EditAlerts", "Edit alerts");
    public static final String ALERT = getString_u("userbase.fullquote.NewsActionsPopupPanel.Alert", "Alert %s");
    public static final String ALERT_EVENT = getString_u("userbase.fullquote.NewsActionsPopupPanel.AlertEvent", "Alert %s event");

    /**
     * Arguments in order: type text with hint, the " on " text, the date, and the zone display
     * name; the without-type form drops the first.
     */
    public static final String NEWS_ACTIONS_POPUP_WITH_TYPE = getString_u("userbase.fullquote.NewsActionsPopupPanel.NewsActionsPopupWithType", "%1$s %2$s %3$s %4$s");
    public static final String NEWS_ACTIONS_POPUP_WITHOUT_TYPE = getString_u("userbase.fullquote.NewsActionsPopupPanel.NewsActionsPopupWithoutType", "%1$s %2$s %3$s");

    private final String symbol;
    private final LatestNewsCentral lnCentral;
    private final NewsViewer viewer;
    private final ContextDescriptor cd;

    public NewsActionsPopupPanel(ContextDescriptor cd, String symbol, boolean limited, NewsViewer newsViewer) {
        this.symbol = symbol;
        // Either central may be null; each is checked before its rows are built, so a popup can
        // hold only the notices or nothing at all.
        this.lnCentral = LatestNewsCentral.lookup(cd);
        this.viewer = newsViewer;
        this.cd = cd;
        CorpActionsCentral central = CorpActionsCentral.KEY.getValue(cd);
        setLayout(new BorderLayout());

        JPanel labels = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.3f)), "NewsActionsPopupPanel.5");
        labels.setBorder(new SeahorseEmptyBorder(0.1f));

        List<JComponent> labelList = new ArrayList<>();

        if (central != null)
            createCorpActionsLabels(symbol, central, labelList);

        if (lnCentral != null && symbol != null) {
            JLabel newsLabel = createNewsLabel();
            if (newsLabel != null)
                labelList.add(newsLabel);
        }

        if (limited) {
            labelList.add(makeLabel(NUMBER_QUOTES_LIMITED, new EmptyIcon(14, 12)));
            labelList.add(makeLabel(SWITCH_WATCHLIST_FEWER_SYMBOLS, new EmptyIcon(14, 12)));
        }

        // Rows appear as corporate actions first, then news, then the notices.
        labelList.forEach(labels::add);

        add(labels, BorderLayout.CENTER);
    }

    private JLabel createNewsLabel() {
        LatestNewsInfo newsInfo = lnCentral.getLatestNews(symbol);

        // Returns null when there is no news or its code is null or empty, since the code is what
        // the viewer selects.
        if (newsInfo != null && newsInfo.getCode() != null && !newsInfo.getCode().isEmpty()) {
            String htmlText = OrderEntityColumnUtil.convertToHtml("<u>" + getLatestNews(newsInfo) + "</u>");
            // The icon reflects whether this symbol's latest news was already opened through the
            // viewer, which marks it viewed.
            Icon icon = lnCentral.isViewed(symbol)
                ? SymbolColumnRenderer.NEWS_ICON_VIEWED
                : SymbolColumnRenderer.NEWS_ICON;
            ActionListener actionListener = e -> viewer.viewNews(symbol, lnCentral, newsInfo.getCode());

            JLabel jNews = new ActionLinkLabel(htmlText, icon, actionListener) {
                @Override
                public Dimension getPreferredSize() {
                    Dimension s = super.getPreferredSize();
                    int popupWidth = LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(this), 30);

                    // Ceiling division gives the wrapped line count: a one-line width of 650 with
                    // popupWidth 300 gives (650 + 299) / 300 = 3, so the label asks for width 300
                    // and three line heights, letting its HTML text wrap.
                    int rows = (s.width + popupWidth - 1) / popupWidth;
                    return new Dimension(Math.min(popupWidth, s.width), s.height * rows);
                }
            };

            jNews.setVerticalAlignment(JLabel.TOP);
            jNews.setVerticalTextPosition(JLabel.TOP);
            return jNews;
        }

        return null;
    }

    /**
     * Fixed order: splits, dividends, earnings, then conference calls. addCorpLabel skips any null
     * action.
     */
    private void createCorpActionsLabels(String symbol, CorpActionsCentral central, List<JComponent> labels) {
        addCorpLabel(labels, central.getSplits(symbol));
        addCorpLabel(labels, central.getDividends(symbol));
        addCorpLabel(labels, central.getEarnings(symbol));
        addCorpLabel(labels, central.getConfCalls(symbol));
    }

    private void addCorpLabel(List<JComponent> labels, CorporateAction action) {
        JComponent label = makeCorpLabel(action);
        if (label != null)
            labels.add(label);
    }

    private JComponent makeCorpLabel(CorporateAction action) {
        if (action != null) {
            JPanel panel = UIName.set(new JPanel(), "NewsActionsPopupPanel.11");
            BoxLayout mgr = new BoxLayout(panel, BoxLayout.X_AXIS);
            panel.setLayout(mgr);

            // Text is the type name plus hint followed by the "on" format, so the date label added
            // next reads as its continuation.
            JLabel type = UIName.set(new JLabel(String.format(TOOLTIP_ON_FORMAT, getText(action)), getCorpActionIcon(action), SwingConstants.LEADING), "NewsActionsPopupPanel.2");
            panel.add(type);

            CorporateCalendarActivity activity = new CorporateCalendarActivity(action);
            panel.add(createCorpTimeLabel(action, activity));

            // Active alerts are looked up once, when the row is built; the listeners below use
            // this snapshot, so alerts added or removed later show only in a rebuilt popup.
            Collection<AlertData> existingActiveAlerts = AlertDialogUtil.findAllActiveAlerts(cd, activity);
            if (!existingActiveAlerts.isEmpty()) {
                JLabel alertIcon = UIName.set(new JLabel(ALERT_ICON), "NewsActionsPopupPanel.1");
                alertIcon.setToolTipText(existingActiveAlerts.size() > 1 ? EDIT_ALERTS : EDIT_ALERT);

                alertIcon.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseReleased(MouseEvent e) {
                        // With several alerts a list opens under the icon so one can be chosen;
                        // with exactly one it goes straight to the change dialog. The collection
                        // is non-empty here, so next() cannot fail.
                        if (existingActiveAlerts.size() > 1) {
                            JPanel content = createAlertsListSelectionPanel(activity, existingActiveAlerts);
                            DetailsPopupMenu popupMenu = UIName.set(new DetailsPopupMenu(content), "NewsActionsPopupPanel.3");
                            SeahorsePopupUtil.popup(popupMenu, alertIcon);
                        } else {
                            changeAlert(alertIcon, activity, existingActiveAlerts.iterator().next());
                        }
                    }
                });

                panel.add(alertIcon);
            }
            return panel;
        }
        return null;
    }

    private JLabel createCorpTimeLabel(CorporateAction action, CorporateCalendarActivity activity) {
        String text = CorporateActionAdapter.getDateTimeRepresentation(TIME_ZONE_PROVIDER, action) + " " + TIME_ZONE_PROVIDER.getTimeZone().getDisplayName();
        // When alert creation is allowed the date becomes a link running the create-alert action
        // for this event; otherwise it is a plain label.
        boolean allowed = AlertCentral.lookup(cd).isEventAndTimeAlertCreationAllowed();
        return allowed
            ? new ActionLinkLabel(text, null, AlertDialogUtil.createAction(cd, activity))
            : UIName.set(new JLabel(text), "NewsActionsPopupPanel.10");
    }

    private static String getAlertEventString(long alertOffset) {
        // A positive offset uses the "event" wording; zero or negative uses the plain form. Both
        // insert the offset's GUI name.
        return alertOffset > 0 ?
            String.format(ALERT_EVENT, EventAlertOffset.valueOf(alertOffset).getGuiName()) :
            String.format(ALERT, EventAlertOffset.valueOf(alertOffset).getGuiName());
    }

    private JPanel createAlertsListSelectionPanel(CorporateCalendarActivity activity, Collection<AlertData> alerts) {
        JPanel result = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.3f)), "NewsActionsPopupPanel.6");
        for (AlertData alert : alerts) {
            JLabel aLabel = UIName.set(new JLabel(getAlertEventString(alert.getOffset()), ALERT_ICON, SwingConstants.LEADING), "NewsActionsPopupPanel.4");
            aLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    changeAlert(aLabel, activity, alert);
                }
            });
            result.add(aLabel);
        }
        return result;
    }

    /**
     * Runs the change action at once, with the clicked component as the event source.
     */
    private void changeAlert(Object source, CalendarActivity activity, AlertData existingAlert) {
        Action action = AlertDialogUtil.createChangeAction(cd, activity, existingAlert);
        action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, null));
    }

    private static Icon getCorpActionIcon(CorporateAction action) {
        // Any type outside the four handled ones throws, and that exception escapes the
        // constructor through makeCorpLabel.
        switch (action.getType()) {
        case SPLIT:
            return SymbolColumnRenderer.SPLIT_ICON;

        case DIVIDEND:
            return SymbolColumnRenderer.DIVIDEND_ICON;

        case EARNINGS: {
            // The cast relies on EARNINGS actions being EarningsData; an unconfirmed estimate gets
            // its own icon.
            EarningsData earnings = (EarningsData) action;
            return earnings.getEstimatedEtype() == EarningsData.Etype.UNCONFIRMED ?
                SymbolColumnRenderer.EARNINGS_UNCONFIRMED_ICON : SymbolColumnRenderer.EARNINGS_ICON;
        }
        case CONFERENCE_CALL:
            return SymbolColumnRenderer.CONFERENCE_CALL_ICON;
        default:
            throw new RuntimeException("Unknown CorporateActionType: " + action.getType());
        }
    }

    private static JLabel makeLabel(String s, Icon icon) {
        return UIName.set(new JLabel(OrderEntityColumnUtil.convertToHtml(s), icon, SwingConstants.LEADING), "NewsActionsPopupPanel.8");
    }

    private static String getLatestNews(LatestNewsInfo ns) {
        return CommonFormatters.formatDateTime(ns.getTime()) + ": " + ns.getTitle();
    }

    /**
     * Returns an empty string for a null action; otherwise the same type, date and zone text as
     * the popup rows, joined by the format strings above.
     */
    public static String getStringPresentation(CorporateAction action, boolean withType) {
        if (action != null) {
            if (withType)
                return String.format(NEWS_ACTIONS_POPUP_WITH_TYPE, getText(action), TOOLTIP_ON, CorporateActionAdapter.getDateTimeRepresentation(
                    TIME_ZONE_PROVIDER, action), TIME_ZONE_PROVIDER.getTimeZone().getDisplayName());
            return String.format(NEWS_ACTIONS_POPUP_WITHOUT_TYPE, TOOLTIP_ON, CorporateActionAdapter.getDateTimeRepresentation(
                TIME_ZONE_PROVIDER, action), TIME_ZONE_PROVIDER.getTimeZone().getDisplayName());
        }
        return "";
    }

    private static String getText(CorporateAction action) {
        // The type's GUI name is followed directly by the adapter's hint, with no separator added
        // here.
        return action.getType().getGuiName() + CorporateActionAdapter.getHint(action);
    }

    /**
     * Owns at most one news frame at a time, built on its own child context so setting the symbol
     * there does not touch the parent context.
     */
    public static class NewsViewer {
        private ContextDescriptor viewerCd;
        private final ContextDescriptor parentCd;
        private NewsReaderPanel np;
        private DetachedFrame newsFrame;
        /**
         * Set when the frame is built and cleared by its dispose, so the next viewNews builds a
         * fresh frame and context.
         */
        private boolean newsFrameInitialized;

        public NewsViewer(ContextDescriptor cd) {
            parentCd = cd;
        }

        public void viewNews(String symbol, LatestNewsCentral lnCentral, String newsCode) {
            if (!newsFrameInitialized) {
                newsFrameInitialized = true;

                viewerCd = new ContextDescriptor(parentCd);

                np = UIName.set(new DiscreteNewsReaderPanel(viewerCd), "NewsActionsPopupPanel.9");
                newsFrame = UIName.set(new NewsDetachedFrame(viewerCd, np) {
                    @Override
                    public void dispose() {
                        super.dispose();
                        // Cleared after super.dispose so a later viewNews rebuilds both the panel
                        // and the frame.
                        newsFrameInitialized = false;
                    }
                }, "NewsActionsPopupPanel.7");
            }
            // The symbol is set before the news code is selected. Marking the code viewed means a
            // popup built later shows the viewed icon. setVisible shows a frame that was hidden or
            // newly built.
            np.setSymbol(symbol);
            np.selectNewsEntity(newsCode);
            SymbolProperty.KEY.setValue(viewerCd, symbol);
            lnCentral.setViewed(newsCode);
            newsFrame.setVisible(true);
        }
    }

    /**
     * Link label that runs the given listener on activation; used for both the news link and the
     * alert-creation date link.
     */
    private static class ActionLinkLabel extends LinkLabel {
        ActionLinkLabel(String text, Icon icon, ActionListener actionListener) {
            super(text, icon);
            addActionListener(actionListener);
        }
    }
}
