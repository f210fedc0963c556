/*
 * Stacks the "Rating from:" caption, the rating providers selector and the notification type radio
 * buttons vertically. Both controls edit the one alert model passed in, so a change made through
 * either lands in the same state. The context descriptor goes straight to the providers selector.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Combines {@link RatingChangeAlertProvidersSelector} panel
 * and {@link RatingChangeAlertNotificationTypePanel} panel
 */
public class RatingChangeAlertBookConditionPanel extends JPanel {

    public RatingChangeAlertBookConditionPanel(RatingChangeAlertModel alertModel, ContextDescriptor cd) {
        super(new VerticalFlowLayout());
        // The caption text is shared with the condition panel; the two trailing spaces are part of
        // the label text.
        add(UIName.set(new JLabel(RatingChangeAlertConditionPanel.RATING_FROM_LABEL + "  "),
                "RatingChangeAlertBookConditionPanel.1"));

        RatingChangeAlertProvidersSelector sourcesSelector = UIName.set(
                new RatingChangeAlertProvidersSelector(alertModel, cd), "RatingChangeAlertBookConditionPanel.2");
        RatingChangeAlertNotificationTypePanel notificationTypePanel =
                UIName.set(new RatingChangeAlertNotificationTypePanel(alertModel), "RatingChangeAlertBookConditionPanel.3");

        // Only the two container panels themselves are made non-focusable; this does not change
        // the focusability of their children.
        sourcesSelector.setFocusable(false);
        notificationTypePanel.setFocusable(false);

        add(sourcesSelector);
        add(notificationTypePanel);
    }
}
