/*
 * Builds the alert-creation panel for rating-change alerts on top of CreateAlertPanel, which
 * supplies the context descriptor cd, the rating alert model and the alert note panel used here.
 * getSections stacks three sections: a condition section headed by the alert type combo box and a
 * share button, a notification section, and an options section. The share button's action gets
 * this panel as its AlertProvider, so sharing reads the model's first alert through
 * getSharedAlert.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.AlertTemplateSharedConfigBuilder;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsPanel;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RatingChangeAlertPanel
        extends CreateAlertPanel<RatingChangeAlertModel>
        implements AlertTemplateSharedConfigBuilder.AlertProvider {

    /**
     * Supplies the alert that the share action turns into a shared template. Only the first entry
     * of the model's alert list is used, so the list must hold at least one alert or get(0) throws
     * IndexOutOfBoundsException.
     */
    @Override
    public OrderDataNode getSharedAlert() {
        return OrderDataNode.valueOf(alertModel.getAlerts().get(0));
    }

    public RatingChangeAlertPanel(ContextDescriptor cd, RatingChangeAlertModel portfolioAlertModel,
                                  ComboBoxModel<AlertType> comboBoxModel, AlertOptionsModel alertOptionsModel) {
        // The superclass takes the rating model as its last argument, unlike this constructor's
        // parameter order.
        super(cd, comboBoxModel, alertOptionsModel, portfolioAlertModel);
    }

    @Override
    protected JComponent[] getSections() {
        // The array order is the order of the sections on screen, from top to bottom.
        return new JComponent[]{
                getConditionDDPanel(),
                getNotificationDDPanel(),
                getOptionsDDPanel()
        };
    }

    private static final String NOTIFY_ON_SECTION = LocalizerHook.getString_u(
            "userbase.alert.dialog.rating.RatingChangeAlertPanel.NotifyOnSection", "Notify me on");

    @Override
    protected JPanel getConditionPanelContent() {
        return new RatingChangeAlertConditionPanel(cd, alertModel, alertNotePanel);
    }

    @Override
    protected DropDownPanel getOptionsDDPanel() {
        // The options panel gets the alert model wrapped in a RatingChangeAlertListenerWrapper
        // rather than the model itself.
        return new AlertOptionsPanel(
                cd,
                alertOptionsModel,
                new JPanel(),
                null,
                new RatingChangeAlertListenerWrapper(alertModel));
    }

    @Override
    protected JComponent getConditionDDPanel() {
        JButton shareConfigButton = UIName.set(
                new FlatButton(
                        new ShareConfigAction(
                                cd,
                                new AlertTemplateSharedConfigBuilder(SharedConfigType.ALERT_TEMPLATE, this),
                                "",
                                "",
                                TosIconFactory.getShareIcon()
                        )
                ),
                "RatingChangeAlertPanel.5");
        // The button's visibility follows ShareConfigAction.isPermitted and is re-evaluated each
        // time the user passport property fires, so the button can appear or vanish while the
        // panel is open.
        cd.addAndFireListener(UserPassportProperty.KEY,
                k-> shareConfigButton.setVisible(ShareConfigAction.isPermitted(cd)));

        // Passes the type combo box and the share button to DefaultTitlePanel as its two component
        // groups, and adds the rating condition content to the same StaticSection under the
        // localized heading.
        return UIName.set(new StaticSection(NOTIFY_ON_SECTION,
                UIName.set(
                        new DefaultTitlePanel(new Component[]{getAlertTypeComboBox()},
                                new Component[]{shareConfigButton}),
                        "RatingChangeAlertPanel.8"
                ),
                getConditionPanelContent()),
                "RatingChangeAlertPanel.7"
        );
    }
}
