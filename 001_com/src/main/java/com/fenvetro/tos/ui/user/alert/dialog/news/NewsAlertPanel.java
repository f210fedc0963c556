/*
 * Builds the news-alert form on top of CreateAlertPanel. It supplies the condition, notification
 * and options sections, fills the condition section with a news-specific panel, and passes the
 * options panel a wrapped NewsAlertModel. The panel also acts as the AlertProvider for shared
 * configuration, so the share button's builder reads the first alert of the model through
 * getSharedAlert. The share button is shown or hidden according to the passport property on the
 * context descriptor.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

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

public class NewsAlertPanel extends CreateAlertPanel<NewsAlertModel> implements AlertTemplateSharedConfigBuilder.AlertProvider {

	@Override
	public OrderDataNode getSharedAlert() {
		// Shares only the first alert in the model's list, so the list must hold at least one
		// alert when sharing; an empty list makes get(0) throw IndexOutOfBoundsException.
		return OrderDataNode.valueOf(alertModel.getAlerts().get(0));
	}

	public NewsAlertPanel(ContextDescriptor cd, NewsAlertModel portfolioAlertModel,
				   ComboBoxModel<AlertType> comboBoxModel, AlertOptionsModel alertOptionsModel) {
		// The base constructor takes the alert model as its last argument, after the two combo and
		// options models, unlike the order here.
		super(cd, comboBoxModel, alertOptionsModel, portfolioAlertModel);
	}

	/**
	 * Sections are returned in condition, notification, options order. The condition and options
	 * getters in this class build new components on each call.
	 */
	@Override
	protected JComponent[] getSections() {
		//@formatter:off
		return new JComponent[]{
				getConditionDDPanel(),
				getNotificationDDPanel(),
				getOptionsDDPanel()
		};
		//@formatter:on
	}

	private static final String NOTIFY_ON_SECTION = LocalizerHook.getString_u("userbase.alert.dialog.news.NewsAlertPanel.NotifyOnSection",
			"Notify me on");

	@Override
	protected JPanel getConditionPanelContent() {
		// The condition panel gets the same alert model and the base class's note panel, so its
		// edits land in the model this panel shares.
		return new NewsAlertConditionPanel(cd, alertModel, alertNotePanel);
	}

	@Override
	protected DropDownPanel getOptionsDDPanel() {
		// The options panel receives an empty JPanel and null as its fourth argument. The alert
		// model reaches it only through a NewsAlertListenerWrapper.
		return new AlertOptionsPanel(cd, alertOptionsModel, new JPanel(), null, new NewsAlertListenerWrapper(alertModel));
	}

	@Override
	protected JComponent getConditionDDPanel() {
		// The builder is bound to this panel, so sharing reads getSharedAlert when the action runs
		// rather than when the button is built.
		JButton shareConfigButton = UIName.set(new FlatButton(new ShareConfigAction(cd,
				new AlertTemplateSharedConfigBuilder(SharedConfigType.ALERT_TEMPLATE, this), "", "", TosIconFactory.getShareIcon())), "NewsAlertPanel.5");
		// addAndFireListener runs the lambda once immediately, so the button starts with the right
		// visibility, and again on each passport change.
		cd.addAndFireListener((PropertyKey) UserPassportProperty.KEY, k -> shareConfigButton.setVisible(ShareConfigAction.isPermitted(cd)));
		// The title row holds the alert type combo box in its first component array and the share
		// button in its second, above the condition content.
		return UIName.set(new StaticSection(NOTIFY_ON_SECTION,
				UIName.set(new DefaultTitlePanel(new Component[]{getAlertTypeComboBox()}, new Component[]{shareConfigButton}),
						"NewsAlertPanel.8"), getConditionPanelContent()), "NewsAlertPanel.7");
	}

}
