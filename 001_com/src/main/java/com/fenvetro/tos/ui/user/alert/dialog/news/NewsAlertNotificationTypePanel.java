/*
 * Shows the two notification choices as radio buttons in one ButtonGroup and keeps them in two-way
 * sync with NewsAlertModel. A click writes the choice into the model, and each model change
 * re-selects the button whose type matches.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class NewsAlertNotificationTypePanel extends JPanel {

    public NewsAlertNotificationTypePanel(NewsAlertModel alertModel) {
        super(new VerticalFlowLayout());
        ButtonGroup buttonGroup = new ButtonGroup();
        addRadioButton(buttonGroup, alertModel, NewsAlertNotificationType.EACH, NOTIFY_EACH_TIME);
        addRadioButton(buttonGroup, alertModel, NewsAlertNotificationType.NEXT, NOTIFY_ONLY_NEXT_TIME);
    }

    private void addRadioButton(ButtonGroup buttonGroup, NewsAlertModel model, NewsAlertNotificationType type, String text){
        NotificationTypeRadioButton radioButton = new NotificationTypeRadioButton(model, type, text);
        buttonGroup.add(radioButton);
        add(radioButton);
    }

    private static class NotificationTypeRadioButton extends JRadioButton {

        NotificationTypeRadioButton(NewsAlertModel alertModel, NewsAlertNotificationType type, String text) {
            super(text);

            // Only a button that has just been selected writes to the model. The button the group
            // deselects also raises an item event, and that event is ignored.
            addItemListener(e -> {
                if (isSelected()){
                    alertModel.setNotificationType(type);
                }
            });

            // Registering fires at once, so the button starts out matching the model's current
            // type. Selecting a button here raises its item event, which sets the same type in the
            // model again. Re-selecting an already selected button raises no event, so the round
            // trip ends there.
            alertModel.addAndFireNotificationTypeChangeListener(() -> setSelected(type == alertModel.getNotificationType()));

        }
    }

    /**
     * These are static, so they are set at class initialization, before the constructor uses them.
     */
    private static final String NOTIFY_EACH_TIME = LocalizerHook.getString_u("userbase.alert.dialog.news.NewsAlertNotificationTypePanel.EachTime",
            "Notify of each new item from selected providers");
    private static final String NOTIFY_ONLY_NEXT_TIME = LocalizerHook.getString_u("userbase.alert.dialog.news.NewsAlertNotificationTypePanel.NextTimeOnly",
            "Notify of the next news item only");

}
