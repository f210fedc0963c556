/*
 * Displays who shared an item and when, as one or two lines of labels whose texts come from
 * suppliers. The constructors build the labels once: the name label starts as "Unknown", and the
 * main label uses the supplier values at that moment. Call update to show the real name and a
 * current type and time. In two-line mode the type and time sit on the first row with an optional
 * counter, and "by" with the name sits on the second row. In one-line mode everything sits on a
 * single row.
 */
package com.fenvetro.tos.ui.sharedconfiguration.controls;

import com.fenvetro.jnlp.utils.DateTimeUtils;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class UserNamePanel extends JPanel {

    /**
     * Shared by all panels; java.text.DateFormat is not synchronized, so formatting must stay on
     * one thread, such as the Swing event thread.
     */
    private static final DateFormat DATE_FORMAT_SHORT = DateTimeUtils.createUsMediumDateShortTimeFormat();

    /**
     * Always uses the "Shared on" wording; the overload taking useUpdatedText passes no counter,
     * and both delegate to the seven-argument constructor.
     */
    public UserNamePanel(Supplier<String> shareType, Supplier<Long> timestamp, Supplier<String> myTradeName,
                         ResourceGetter<ComponentColorScheme> colorGetter, boolean twoLines, TextCounter textCounter) {
        this(shareType, timestamp, myTradeName, colorGetter, twoLines, false, textCounter);
    }

    /**
     * The patterns take the share type as %1$s and the formatted time as %2$s, so type T and time
     * D give "T. Shared on D".
     */
    public static final String LABEL_TEXT = LocalizerHook.getString_u("userbase.sharedconfiguration.controls.UserNamePanel.LabelText",
            "%1$s. Shared on %2$s");
    public static final String UPDATE_TEXT = LocalizerHook.getString_u("userbase.sharedconfiguration.controls.UserNamePanel.UpdateText",
            "%1$s. Updated on %2$s");
    public static final String LABEL_BY = LocalizerHook.getString_u("userbase.sharedconfiguration.controls.UserNamePanel.LabelBy",
            "by  ");
    private static final String USER_IS_UNKNOWN = LocalizerHook
            .getString_u("userbase.sharedconfiguration.controls.UserNamePanel.UnknownUser", "Unknown");

    private final Supplier<String> shareType; //type of the shared item
    private final Supplier<Long> timestamp; //date and time
    private final Supplier<String> myTradeName; //user name
    private final CustomLabel theLabel;
    private final CustomLabel myTradeNameLabel;
    private final CustomLabel byLabel;
    private final boolean twoLines;
    private final String sharedOrUpdated;

    public UserNamePanel(Supplier<String> shareType, Supplier<Long> timestamp, Supplier<String> myTradeName,
                         ResourceGetter<ComponentColorScheme> colorGetter, boolean twoLines, boolean useUpdatedText) {
        this(shareType, timestamp, myTradeName, colorGetter, twoLines, useUpdatedText, null);
    }

    public UserNamePanel(Supplier<String> shareType, Supplier<Long> timestamp, Supplier<String> myTradeName,
                         ResourceGetter<ComponentColorScheme> colorGetter, boolean twoLines, boolean useUpdatedText,
                         TextCounter textCounter) {
        this.twoLines = twoLines;
        this.shareType = shareType;
        this.timestamp = timestamp;
        this.myTradeName = myTradeName;
        // Chosen once here; a panel cannot switch between the shared and updated wording later.
        this.sharedOrUpdated = useUpdatedText ? UPDATE_TEXT : LABEL_TEXT;
        setLayout(new SeahorseVerticalLineLayout(0));

        // Both branches create the label with the same text; only the two-line label gets an extra
        // border.
        if (twoLines) {
            theLabel = new CustomLabel(getLabelText());
            theLabel.setBorder(new SeahorseEmptyBorder(0, 0, 0, 1));
        } else {
            //the one-line text already ends with LABEL_BY
            theLabel = new CustomLabel(getLabelText());
        }
        myTradeNameLabel = new CustomLabel(USER_IS_UNKNOWN, SwingConstants.LEFT);
        byLabel = new CustomLabel(LABEL_BY);
        JPanel labelTimePanel = new JPanel();
        labelTimePanel.setBorder(new SeahorseEmptyBorder(0, 0, 0, 0));
        labelTimePanel.setLayout(new MigLayout("fill, ins 0, gap 0"));
        labelTimePanel.add(theLabel, "left, push");
        if (twoLines) {
            // A Swing component has only one parent, so adding a counter label that is already
            // shown elsewhere moves it into this panel.
            if (textCounter != null) labelTimePanel.add(textCounter.getCounterLabel(), "right, wrap");
            add(labelTimePanel);
            add(getbyTradeNamePanel());
        } else {
            labelTimePanel.add(myTradeNameLabel, "left,push");
            if (textCounter != null) labelTimePanel.add(textCounter.getCounterLabel(), "right, wrap");
            add(labelTimePanel);
        }

        // With a null getter the three labels keep their default color schemes.
        if (colorGetter != null) {
            theLabel.setColorSchemeGetter(colorGetter);
            myTradeNameLabel.setColorSchemeGetter(colorGetter);
            byLabel.setColorSchemeGetter(colorGetter);
        }
    }

    private JPanel getbyTradeNamePanel() {
        JPanel byTradeNamePanel = new JPanel();
        byTradeNamePanel.setBorder(new SeahorseEmptyBorder(0, 0, 0, 0));
        byTradeNamePanel.setLayout(new BorderLayout());
        byTradeNamePanel.add(byLabel, BorderLayout.WEST);
        byTradeNamePanel.add(Box.createHorizontalGlue());
        byTradeNamePanel.add(myTradeNameLabel);
        return byTradeNamePanel;
    }

    public void update() {
        theLabel.setText(getLabelText());
        // This is the only place the name label leaves "Unknown"; the suppliers are read again on
        // each call.
        myTradeNameLabel.setText(myTradeName.get());
    }

    private String getLabelText() {
        if (twoLines) {
            // Two-line mode uses the common date-time formatter. One-line mode uses the short US
            // format and appends LABEL_BY to the time argument, so the row reads "T. Shared on D
            // by" followed by the name label.
            return String.format(sharedOrUpdated, shareType.get(), CommonFormatters.formatDateTime(timestamp.get()));
        } else {
            return String.format(sharedOrUpdated, shareType.get(), DATE_FORMAT_SHORT.format(timestamp.get()) + " " + LABEL_BY);
        }
    }
}
