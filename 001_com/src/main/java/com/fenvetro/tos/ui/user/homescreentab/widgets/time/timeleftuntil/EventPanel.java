/*
 * Shows a countdown to one event in a card layout with three cards. The WAIT card shows the event
 * name followed by " in", the countdown numbers, the event time with a clickable alarm bell, and a
 * more-info link. The EVENT card shows a bell, the name with "has started", and a link, while the
 * ERROR card covers a model in error. setModel and setPlusButton must be called before any update,
 * because updateBackground reads both. After that, updateEvent reloads the event and then calls
 * updateDisplay, which starts the shared countdown timer and picks the card from the model's
 * EventState.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.timeleftuntil;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.dialog.DialogBuilder;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertActionContext;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.timer.CountdownTimer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui.CountdownNumbersPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui.LAFAwareColorPalette;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

class EventPanel extends JPanel implements LAFAware, EventStateListener {
    @NonNls
    private static final Logging log = Logging.getLogging(EventPanel.class);

    private static final String MORE_INFO =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.time.timeleftuntil.EventPanel.moreInfo", "More info");

    private static final String EXTERNAL_DISCLOSURE =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.time.timeleftuntil.EventPanel.externalDisclosure",
                    "You are about to access a website that may not be affiliated with Example Brokerage. " +
                            "Example Brokerage is not responsible for the content and offerings of third party websites.");

    private static final String EXTERNAL_CONTINUE =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.time.timeleftuntil.EventPanel.externalContinue",
                    "Click Continue to open the website in a new browser window, or click Cancel.");

    private static final String CONTINUE =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.time.timeleftuntil.EventPanel.continue", "Continue");

    private static final String TOOLTIP_CREATE_ALARM =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.time.timeleftuntil.EventPanel.tooltip.createAlarm",
                    "Create Alarm");

    /**
     * Switches between the cards registered under the keys "WAIT", "EVENT" and "ERROR"; the names
     * passed to show must match these keys exactly.
     */
    private final CardLayout cardLayout;
    private final ContextDescriptor cd;
    private final CountdownTimer timer;
    private final AnalyticsReporter reporter;

    private EventListModel model;
    private EventNameLabel waitMessageLabel, eventMessageLabel;
    private CountdownNumbersPanel numberPanel;
    private CustomLabel eventTimeLabel;
    private CustomLabel alarmBellLabel;
    private URLLinkLabel waitMoreInfoLink, eventMoreInfoLink;
    private final LAFAwareColorPalette palette;
    /**
     * Id of the running countdown, or 0 when no countdown is running; startTimer and stopTimer
     * keep it in step with the timer.
     */
    private long animationId;
    private CustomButton plusButton;

    EventPanel(final ContextDescriptor cd) {
        this.cd = cd;
        reporter = new AnalyticsReporter(cd, AnalyticEvent.DOCK, "tos:homescreen");
        palette = new LAFAwareColorPalette(this);

        // The WAIT card is built first, and building it creates numberPanel, eventTimeLabel and
        // alarmBellLabel, which setModel, updateBackground and the listener below all rely on.
        setLayout(cardLayout = new CardLayout());
        add(createWaitPanel(), "WAIT");
        add(createEventPanel(), "EVENT");
        add(createErrorPanel(), "ERROR");

        // Countdown timer with a one-hour resolution, synchronized every 5 minutes.
        final long timerResolutionMsecs = 3600 * 1000L;
        final long timerSynchPeriodMsecs = 300 * 1000L;
        timer = new CountdownTimer(timerResolutionMsecs, timerSynchPeriodMsecs);
        // Must come after the cards are built, because the callback sets the visibility of
        // alarmBellLabel, which is created while the WAIT card is built.
        cd.addAndFireListener(UserPassportProperty.KEY, key -> updateAlarmBellVisibility());
    }

    public void setPlusButton(final CustomButton plusButton) {
        this.plusButton = plusButton;
    }

    /**
     * The timer pushes its ticks to both the numbers panel and the model, so the model must be set
     * before any call to startTimer.
     */
    public void setModel(final EventListModel model) {
        this.model = model;
        timer.setListeners(numberPanel, model);
    }

    /**
     * Stops the countdown first so that the startTimer call in updateDisplay starts a new one for
     * the model's current target time; startTimer does nothing while an id is held. In the error
     * case the panel stays on ERROR with no countdown running.
     */
    public void updateEvent() {
        stopTimer();
        if (model.isModelInError()) {
            cardLayout.show(this, "ERROR");
            return;
        }
        eventTimeLabel.setText(model.getCurrentEventDisplayTime());

        // An empty URL string hides and disables both links; a non-empty one turns them on, since
        // createMoreInfoLink builds them disabled.
        final boolean showURL = !(model.getMoreInfoURLString().isEmpty());
        waitMoreInfoLink.setVisible(showURL);
        waitMoreInfoLink.setEnabled(showURL);
        eventMoreInfoLink.setVisible(showURL);
        eventMoreInfoLink.setEnabled(showURL);

        updateDisplay();
    }

    /**
     * Can be called again on every state change: startTimer keeps the countdown already running,
     * so only the card, the label text and the colours change.
     */
    public void updateDisplay() {
        final EventState state = model.getEventState();
        startTimer();
        if (state.isEvent()) {
            eventMessageLabel.setEventText(model.getCurrentEventName());
            cardLayout.show(this, "EVENT");
        } else {
            waitMessageLabel.setWaitText(model.getCurrentEventName());
            cardLayout.show(this, "WAIT");
        }
        updateBackground();
    }

    /**
     * A countdown is started only when none is recorded, so repeated calls never start a second
     * countdown for the same event.
     */
    private void startTimer() {
        if (animationId == 0) {
            animationId = timer.start(model.getTargetTime());
        }
    }

    /**
     * Repaints the background before clearing the id, so stopping always leaves the colours
     * matching the model's current state.
     */
    void stopTimer() {
        if (animationId > 0) {
            timer.stop(animationId);
            updateBackground();
            animationId = 0;
        }
    }

    private JPanel createEventPanel() {
        final JPanel eventPanel = createContainerPanel(0.0f);

        // The large bell on the EVENT card has no mouse listener, so it only shows the icon and
        // cannot be clicked.
        final CustomLabel bellLabel = new CustomLabel();
        final FontSettings fs = new FontSettings(FontFace.ICON, new FontSize(3.0f));
        bellLabel.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.CREATE_ALERT, fs));
        bellLabel.setColorSchemeGetter(LAFAwareColorPalette.getIconDisplayGetter());

        eventMessageLabel = new EventNameLabel(eventPanel);
        final JPanel textPanel = createContainerPanel(0.5f);
        textPanel.add(eventMessageLabel);

        eventPanel.add(bellLabel);
        eventPanel.add(textPanel);

        eventMoreInfoLink = createMoreInfoLink();
        eventPanel.add(eventMoreInfoLink);
        return eventPanel;
    }

    private JPanel createErrorPanel() {
        // The ERROR card always uses the ABOUT_TO_HAPPEN background key, whatever state the model
        // is in.
        final JPanel errorPanel = new ErrorPanel(EventState.ABOUT_TO_HAPPEN.getDisplayBackground(), palette);
        return errorPanel;
    }

    private JPanel createWaitPanel() {
        final JPanel waitPanel = createContainerPanel(0.5f);

        waitMessageLabel = new EventNameLabel(waitPanel);
        waitPanel.add(waitMessageLabel);
        // A label holding two spaces adds vertical room between the event name and the countdown
        // numbers.
        final CustomLabel gap = createCenteredLabel();
        gap.setText("  ");
        waitPanel.add(gap);
        waitPanel.add(createCountdownTimerPanel());
        waitPanel.add(createEventTimeAndBellPanel());
        waitMoreInfoLink = createMoreInfoLink();
        waitPanel.add(waitMoreInfoLink);

        return waitPanel;
    }

    private JPanel createCountdownTimerPanel() {
        numberPanel = UIName.set(new CountdownNumbersPanel(), "EventPanel.7");
        return numberPanel;
    }

    private JPanel createEventTimeAndBellPanel() {
        final JPanel panel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(0.1f)), "EventPanel.1");
        eventTimeLabel = UIName.set(new CustomLabel(), "EventPanel.3");
        eventTimeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        eventTimeLabel.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
        eventTimeLabel.setColorSchemeGetter(LAFAwareColorPalette.getDefaultMessageGetter());
        alarmBellLabel = UIName.set(new CustomLabel(), "EventPanel.4");
        alarmBellLabel.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.CREATE_ALERT,
                new FontSettings(FontFace.ICON, FontSize.SMALL)));
        alarmBellLabel.setColorSchemeGetter(LAFAwareColorPalette.getDefaultMessageGetter());
        alarmBellLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        alarmBellLabel.setToolTipText(TOOLTIP_CREATE_ALARM);
        alarmBellLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                alarmBellLabel.setForeground(palette.getIconClickedColor());
                if (SwingUtilities.isLeftMouseButton(e) && !model.getCurrentEventName().isEmpty()) {
                    final AlertEditorDialog alertEditor = AlertEditorDialog.getOrCreate(cd);
                    if (alertEditor != null) {
                        final TimeAlertActionContext alertData = new TimeAlertActionContext(model.createAlarmData());
                        final ActionContext actionContext = new ActionContext(cd, ActionGroup.ALERT,
                                SymbolActionItem.ALERT_DIALOG, alertData, null, e);
                        alertEditor.showDialog(actionContext);
                        reporter.report("dock", "widget", "widget activity", "Time Left Until", "create an alarm");
                    }
                }
            }

            @Override
            public void mouseEntered(final MouseEvent evt) {
                alarmBellLabel.setForeground(palette.getIconHoverColor());
            }

            @Override
            public void mouseExited(final MouseEvent evt) {
                alarmBellLabel.setForeground(palette.getIconNormalColor());
            }
        });

        panel.add(eventTimeLabel);
        panel.add(alarmBellLabel);
        return panel;
    }

    /**
     * Hides the bell when no AlertCentral exists for this context or when event and time alert
     * creation is not allowed; runs again whenever the passport property fires.
     */
    private void updateAlarmBellVisibility() {
        final AlertCentral central = AlertCentral.lookup(cd);
        alarmBellLabel.setVisible(
                central != null &&
                        central.isEventAndTimeAlertCreationAllowed());
    }

    private URLLinkLabel createMoreInfoLink() {
        // Opening the link first reports the click and then asks for confirmation. The URL is
        // opened only if the user picks option index 0, which is Continue, and it is read from the
        // model when the dialog closes, not when the link was clicked. Any failure, such as a
        // malformed URL or a desktop without browse support, is logged and otherwise ignored.
        final URLLinkLabel link = new URLLinkLabel(MORE_INFO) {
            @Override
            protected void openURL() {
                reporter.report("dock", "widget", "widget activity", "Time Left Until", "more info");
                final String message = EXTERNAL_DISCLOSURE + "\n\n" + EXTERNAL_CONTINUE;
                final int option = 0;
                DialogBuilder.createDialog(DialogBuilder.DialogType.CONFIRM, message)
                        .options(0, new Object[]{CONTINUE, Buttons.CANCEL}, CONTINUE)
                        .placeUnder(DialogBuilder.windowHeader(cd))
                        .show(result -> {
                            if (result == option) {
                                final String moreInfoUrlString = model.getMoreInfoURLString();
                                try {
                                    Desktop.getDesktop().browse(new URL(moreInfoUrlString).toURI());
                                } catch (Exception e) {
                                    log.error("Cannot browse URI " + moreInfoUrlString, e);
                                }
                            }
                        });
            }
        };
        // Stays disabled until updateEvent finds a non-empty URL in the model.
        link.setEnabled(false);

        return link;
    }

    /**
     * Stacks children vertically, centred on both axes, with a gap of gapFs font units between
     * them.
     */
    private static JPanel createContainerPanel(final float gapFs) {
        final JPanel container = UIName.set(new JPanel(), "EventPanel.8");
        container.setLayout(new SeahorseVerticalLineLayout(gapFs, VerticalLineLayout.VAlign.CENTER,
                VerticalLineLayout.HAlign.CENTER));
        return container;
    }

    /**
     * Clearing the cached widths in both labels makes their next paint fit the event name again
     * under the new fonts.
     */
    @Override
    public void lookAndFeelUpdated(final SeahorseLookAndFeel laf) {
        updateBackground();
        eventMessageLabel.resetDisplay();
        waitMessageLabel.resetDisplay();
    }

    /**
     * Every colour comes from the background key of the model's current state. The key sets the
     * numbers panel, the panel colour, the scheme of the message labels and the plus button's
     * scheme, and the bell is put back to its normal colour.
     */
    private void updateBackground() {
        final String background = model.getEventState().getDisplayBackground();
        numberPanel.setDisplayBackground(background);
        setBackground(palette.getBackgroundColor(background));
        final ResourceGetter<ComponentColorScheme> resource = LAFAwareColorPalette.getMessageGetter(background);
        waitMessageLabel.setColorSchemeGetter(resource);
        eventTimeLabel.setColorSchemeGetter(resource);
        alarmBellLabel.setForeground(palette.getIconNormalColor());
        eventMessageLabel.setColorSchemeGetter(resource);
        plusButton.setColorSchemeGetter(LAFAwareColorPalette.getPlusButtonGetter(background));
    }

    private static CustomLabel createCenteredLabel() {
        final CustomLabel label = new CustomLabel();
        label.setHorizontalAlignment(SwingConstants.CENTER);
        return label;
    }

    /**
     * An HTML label that fits the event name into the width of its card. It works out the fitted
     * name only while painting, and only when the card width has changed since the last paint.
     */
    static class EventNameLabel extends CustomLabel {
        private static final String WAITING_TO_HAPPEN_STATE = LocalizerHook.getString_u("userbase.homescreentab.widgets.time.timeleftuntil.EventPanel.In", " in");
        private static final String HAPPENED_STATE = LocalizerHook.getString_u("userbase.homescreentab.widgets.time.timeleftuntil.EventPanel.hasStarted", "has started");

        /**
         * eventName is the raw name. displayEventName is the name as fitted to the current width.
         * lastDisplayEventName is the fitted name last placed into the HTML text, kept so it can
         * be found and replaced again.
         */
        private String eventName = "";
        private String displayEventName;
        private String lastDisplayEventName;
        private int displayPanelWidth;
        private final JPanel cardPanel;

        public EventNameLabel(final JPanel cardPanel) {
            this.cardPanel = cardPanel;
            setHorizontalAlignment(SwingConstants.CENTER);
            setFontSettings(FontSettings.BIG_FONT_SETTINGS);
            resetDisplay();
        }

        /**
         * For example, "Payroll" becomes "<html><center><nobr>Payroll in</nobr></center></html>".
         * Calling resetDisplay first makes the next paint fit the new name.
         */
        public void setWaitText(final String text) {
            resetDisplay();
            eventName = text;
            final String eventText = "<html><center><nobr>" + text + WAITING_TO_HAPPEN_STATE + "</nobr></center></html>";
            setText(eventText);
        }

        public void setEventText(final String text) {
            resetDisplay();
            eventName = text;
            final String eventText = "<html><center><nobr>" + text + "</nobr><br/>" + HAPPENED_STATE + "</center></html>";
            setText(eventText);
        }

        public void resetDisplay() {
            displayEventName = "";
            displayPanelWidth = 0;
        }

        /**
         * Reporting the card panel's width makes the label span the whole card, so the centred
         * HTML wraps against that width.
         */
        @Override
        public Dimension getPreferredSize() {
            final Dimension preferredSize = super.getPreferredSize();
            preferredSize.width = cardPanel.getWidth();
            return preferredSize;
        }

        /**
         * When the width changes, the label swaps into its HTML the newly fitted name in place of
         * either the raw name or the fitted name it placed last time. Whole-text replacement means
         * a name that also appears elsewhere in the markup would be replaced there too. The
         * tooltip shows the full name only when the fitted text contains "...".
         */
        @Override
        public void paintComponent(final Graphics g) {
            if (displayPanelWidth != cardPanel.getWidth()) {
                displayPanelWidth = cardPanel.getWidth();
                displayEventName = getDisplayText(g.getFontMetrics(getFont()), eventName);
                final String text = getText();
                if (text.contains(eventName) && !displayEventName.equals(eventName)) {
                    setText(getText().replace(eventName, displayEventName));
                    lastDisplayEventName = displayEventName;
                } else if (lastDisplayEventName != null && text.contains(lastDisplayEventName) &&
                        !displayEventName.equals(lastDisplayEventName)) {
                    setText(getText().replace(lastDisplayEventName, displayEventName));
                    lastDisplayEventName = displayEventName;
                }
                final String tooltipText = displayEventName.contains("...") ? eventName : null;
                setToolTipText(tooltipText);
            }
            super.paintComponent(g);
        }

        /**
         * The name is limited to 90% of the panel width. With a 200 px panel, the limit is 180: a
         * name under 180 px comes back unchanged. A name over 360 px loses two characters at a
         * time until it fits in two lines, and its last three characters become "...". Any name
         * that does not fit on one line is split at its middle character index, with a hyphen
         * added when the break falls inside a word. For example, "Quarterly Report" has length 16
         * and the character at index 8 is "y", so it becomes "Quarterl-" on the first line and "y
         * Report" on the second.
         */
        String getDisplayText(final FontMetrics fm, final String name) {
            final int maxTextWidth = (int) (0.9 * displayPanelWidth);
            if (fm.stringWidth(name) < maxTextWidth) {
                return name;
            } else {
                int middlePos;
                String abbrName = name;
                if (fm.stringWidth(name) > 2 * maxTextWidth) {
                    while (fm.stringWidth(abbrName) > 2 * maxTextWidth && abbrName.length() > 1) {
                        abbrName = abbrName.substring(0, abbrName.length() - 2);
                    }
                    abbrName = abbrName.substring(0, Math.max(abbrName.length() - 3, 0)) + "...";
                }
                middlePos = abbrName.length() / 2;
                @NonNls String lineWrap = "</nobr><br/><nobr>";
                if (abbrName.charAt(middlePos) != ' ') lineWrap = "-" + lineWrap;
                return abbrName.substring(0, middlePos) + lineWrap + abbrName.substring(middlePos);
            }
        }
    }
}
