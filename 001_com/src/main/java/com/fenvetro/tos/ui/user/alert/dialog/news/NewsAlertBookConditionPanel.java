/*
 * Builds a compact news alert condition panel stacked vertically: the shared "News from:" label, a
 * sources selector and the EACH/NEXT notification choice, with both controls bound to the same
 * NewsAlertModel. Unlike NewsAlertConditionPanel, it has no news-for choice, symbol selector or
 * note.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class NewsAlertBookConditionPanel extends JPanel {

    public NewsAlertBookConditionPanel(NewsAlertModel alertModel) {
        super(new VerticalFlowLayout());

        add(UIName.set(new JLabel(NewsAlertConditionPanel.NEWS_FROM_LABEL + "  "), "NewsAlertBookConditionPanel.fromLabel"));
        NewsAlertSourcesSelector sourcesSelector = UIName.set(new NewsAlertSourcesSelector(alertModel), "NewsAlertBookConditionPanel.sources");
        NewsAlertNotificationTypePanel notificationTypePanel = UIName.set(new NewsAlertNotificationTypePanel(alertModel),"NewsAlertBookConditionPanel.notification");
        sourcesSelector.setFocusable(false);
        notificationTypePanel.setFocusable(false);
        add(sourcesSelector);
        add(notificationTypePanel);
    }

}
