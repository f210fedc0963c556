/*
 * Shows the two notification types as radio buttons in one button group and keeps them in step
 * with the model both ways. Choosing a button writes its type into the model, and each change of
 * the model's type reselects the button that matches it.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *  Notification type panel for Rating Change alert dialog
 */
public class RatingChangeAlertNotificationTypePanel extends JPanel {

    public RatingChangeAlertNotificationTypePanel(RatingChangeAlertModel alertModel) {
        super(new VerticalFlowLayout());

        // The group keeps at most one of the two buttons selected.
        ButtonGroup buttonGroup = new ButtonGroup();

        addRadioButton(buttonGroup,
                alertModel, RatingChangeAlertNotificationType.EACH, NOTIFY_EACH_TIME);
        addRadioButton(buttonGroup,
                alertModel, RatingChangeAlertNotificationType.NEXT, NOTIFY_ONLY_NEXT_TIME);
    }

    private void addRadioButton(ButtonGroup buttonGroup, RatingChangeAlertModel alertModel,
                                RatingChangeAlertNotificationType type, String text)
    {
        RatingChangeAlertNotificationTypePanel.NotificationTypeRadioButton radioButton =
                new NotificationTypeRadioButton(alertModel, type, text);
        buttonGroup.add(radioButton);
        add(radioButton);
    }

    private static class NotificationTypeRadioButton extends JRadioButton {

        NotificationTypeRadioButton(RatingChangeAlertModel alertModel, RatingChangeAlertNotificationType type,
                                    String text)
        {
            super(text);

            // Only selection events write to the model; the deselect event of the other button in
            // the group is ignored.
            this.addItemListener(e -> {
                if (isSelected()) {
                    alertModel.setNotificationType(type);
                }
            });

            // Registering fires at once, so the button matching the model's current type, EACH for
            // a fresh model, starts selected.
            alertModel.addAndFireNotificationTypeChangeListener(
                    () -> setSelected(type == alertModel.getNotificationType()));
        }
    }

    private static final String NOTIFY_EACH_TIME = LocalizerHook.getString_u(
            "userbase.alert.dialog.news.RatingChangeAlertNotificationTypePanel.EachTime",
            "Notify of each rating change from the selected providers");

    private static final String NOTIFY_ONLY_NEXT_TIME = LocalizerHook.getString_u(
            "userbase.alert.dialog.news.RatingChangeAlertNotificationTypePanel.NextTimeOnly",
            "Notify of the next rating change only");
}
