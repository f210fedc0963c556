/*
 * Opens a connection using the server URL, login and password from the configuration provider,
 * then prepares the connection's context descriptor for a client session. It binds the
 * user-related properties, stores a user key made from the login, and creates a fixed sequence of
 * central objects, each given the descriptor. Order matters where a step relies on an earlier one,
 * such as the keeper lookup after the quote central. Any failure along the way is rethrown as an
 * IllegalStateException wrapping the cause.
 */
package com.fenvetro.tos.ui.user.emulation.init;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionFactory;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.AuthenticatedUserCentral;
import com.fenvetro.tos.ui.user.centrals.ConfigurationCentral;
import com.fenvetro.tos.ui.user.centrals.MessageCentral;
import com.fenvetro.tos.ui.user.centrals.qd.ClientMuxConnectionKeeper;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralLiveImpl;
import com.fenvetro.tos.ui.user.centrals.thinkstuff.ThinkStuffCentral;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteConfiguration;
import com.fenvetro.tos.ui.user.emulation.config.ConfigSetting;
import com.fenvetro.tos.ui.user.emulation.config.ConfigurationProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

public class EmulationInitializationManager {

	public ContextDescriptor init(ConfigurationProvider configurationProvider) throws IllegalStateException {
		try {
			Connection connection = ConnectionFactory.getInstance().createConnection(configurationProvider.getStringValue(ConfigSetting.SERVER_URL),
					configurationProvider.getStringValue(ConfigSetting.LOGIN),
					configurationProvider.getStringValue(ConfigSetting.PASSWORD), true);

			ContextDescriptor cd = connection.getContextDescriptor();
			// As the desktop after its login: the quote central splits its subscription between
			// the connection and the client mux connection the keeper holds.
			new ClientMuxConnectionKeeper(cd, System.getProperty(ClientMuxConnectionKeeper.FORCE_CLIENTMUX_STATUS_PROP));

			// The current-user property is bound on the descriptor before setUserKey stores a
			// value for it.
			cd.bind((PropertyKey) CurrentUserProperty.KEY);
			// The user code is built from the same LOGIN setting used to open the connection
			// above.
			CurrentUserProperty.KEY.setUserKey(cd, UserKey.createByCode(configurationProvider.getStringValue(ConfigSetting.LOGIN)));

			cd.bind((PropertyKey) UserPassportProperty.KEY);
			cd.bind((PropertyKey) PrivacyModeProperty.KEY);
			cd.bind((PropertyKey) DisplayCurrencyProperty.KEY);

			new AuthenticatedUserCentral(cd);
			CustomQuoteConfiguration.initActualVersions(cd);
			new ConfigurationCentral(cd);
			new MessageCentral(cd);
			new QDCentralLiveImpl(cd);
			// The lookup expects to find the keeper created earlier on this descriptor. Its config
			// listener is set up only after ConfigurationCentral and QDCentralLiveImpl have been
			// created.
			ClientMuxConnectionKeeper.lookup(cd).initConfigListener(cd);
			new ThinkStuffCentral(cd);
			return connection.getContextDescriptor();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}
