/*
 * Builds the market alert dialog as four sections, in order: condition, chart preview,
 * notification and options. All four share one context and one MarketAlertModel. The condition
 * header holds the alert-type combo and a share button whose visibility and enabled state follow
 * context properties. The panel also acts as the alert provider for shared templates by converting
 * the model's first alert back into a node.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.AlertTemplateSharedConfigBuilder;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotifyWithFieldsPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotifyWithModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotifyWithPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.ContextAlertListenerWrapper;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class MarketAlertPanel extends CreateAlertPanel<MarketAlertModel> implements AlertTemplateSharedConfigBuilder.AlertProvider {

    public MarketAlertPanel(ContextDescriptor cd,
                            MarketAlertModel model,
                            ComboBoxModel<AlertType> alertTypeModel,
                            AlertOptionsModel alertOptionsModel) {
        super(cd, alertTypeModel, alertOptionsModel, model);
    }

    @Override
    protected JComponent[] getSections() {
        // The array order is the order in which the sections appear.
        return new JComponent[] {
            getConditionDDPanel(),
            getPreviewDDPanel(),
            getNotificationDDPanel(),
            getOptionsDDPanel()
        };
    }

    @Override
    protected JComponent getConditionDDPanel() {
        JButton shareConfigButton = UIName.set(new FlatButton(
            new ShareConfigAction(
                cd,
                new AlertTemplateSharedConfigBuilder(SharedConfigType.ALERT_TEMPLATE, this),
                "",
                "",
                TosIconFactory.getShareIcon()
            )
        ), "MarketAlertPanel.5");
        // Visibility is re-checked each time the user passport changes, so permission changes
        // apply without rebuilding the panel.
        cd.addAndFireListener(UserPassportProperty.KEY, k -> shareConfigButton.setVisible(ShareConfigAction.isPermitted(cd)));
        // Sharing is enabled only while a node is present. The model yields no configured alert
        // without one, and getSharedAlert reads the first alert.
        cd.addAndFireListener(MarketAlertModel.CONTEXT_KEY, k -> shareConfigButton.setEnabled(k.getValue(cd) != null));

        return UIName.set(new StaticSection(
                NOTIFY_ON_SECTION,
                UIName.set(new DefaultTitlePanel(
                    new Component[] {getAlertTypeComboBox()},
                    new Component[] {shareConfigButton}
                ), "MarketAlertPanel.8"),
                getConditionPanelContent()
        ), "MarketAlertPanel.7");
    }

    /**
     * Because this is static, it is initialised before any instance method reads it, even though
     * it is declared below its use.
     */
    private static final String NOTIFY_ON_SECTION = LocalizerHook.getString_u(
        "userbase.alert.dialog.market.MarketAlertPanel.NotifyOnSection",
        "Notify me on"
    );

    @Override
    protected JPanel getConditionPanelContent() {
        // The inherited note panel is passed in, so the condition panel and the note share one
        // component.
        return UIName.set(new MarketAlertConditionPanel(cd, alertModel, alertNotePanel), "MarketAlertPanel.6");
    }

    @Override
    protected List<JComponent> getNotifyWithSections() {
        AlertNotifyWithModel model = getNotificationModel();
        // The fixed-size Arrays.asList is copied into an ArrayList so callers can add further
        // sections.
        return new ArrayList<>(Arrays.asList(
            UIName.set(
                new AlertNotifyWithPanel(cd, model),
                "MarketAlertPanel.1"
            ),
            UIName.set(
                new AlertNotifyWithFieldsPanel(model),
                "MarketAlertPanel.3"
            )
        ));
    }

    @Override
    protected DropDownPanel getOptionsDDPanel() {
        // Options listen on ALERT_KEY, so they react to explicit node selections rather than to
        // every rebuild published under CONTEXT_KEY.
        return UIName.set(new AlertOptionsPanel(cd, alertOptionsModel, new ContextAlertListenerWrapper(cd, MarketAlertModel.ALERT_KEY)), "MarketAlertPanel.2");
    }

    private DropDownPanel getPreviewDDPanel() {
        return UIName.set(new MarketAlertChartPanel(cd, alertModel), "MarketAlertPanel.4");
    }

    @Override
    public OrderDataNode getSharedAlert() {
        // Only the first configured alert is shared. The share button is disabled while the
        // context has no node.
        return OrderDataNode.valueOf(alertModel.getAlerts().get(0));
    }
}
