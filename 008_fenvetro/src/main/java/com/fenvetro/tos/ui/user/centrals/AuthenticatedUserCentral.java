/*
 * Loads the current user's passport and then their profile from the server, and publishes each
 * into properties of the context descriptor. Construction registers the central under KEY, hands
 * itself to a MessageAgent as listener, binds the profile property and sends the first passport
 * request. When the passport arrives it is stored, the current user key and the order-status flag
 * are updated, and a profile request for that user is chained. When the profile arrives it is
 * stored. Any UserMessage restarts the chain from the passport request.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.security.auth.messages.UserMessage;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.UserProfile;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.UserAccountManagementDescriptor;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProfileProperty;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class AuthenticatedUserCentral extends BaseCentral<Object> implements MessageListener,
	RequestListener<Request>
{
	private static final Logging log = Logging.getLogging(AuthenticatedUserCentral.class);

	public static final PropertyKey<AuthenticatedUserCentral> KEY =
			new PropertyKey<>(AuthenticatedUserCentral.class, false);

	public AuthenticatedUserCentral(ContextDescriptor cd) {
		super(cd, KEY);

		MessageAgent messageAgent = new MessageAgent(cd);
		messageAgent.setListener(this);

		cd.bind(UserProfileProperty.KEY);

		// The request sends whatever user key CurrentUserProperty holds in cd at this moment.
		requestUserPassport();
	}

	@Override
	public void requestCompleted(Request request) {
		final BeanMethod method = request.getMethod();
		// Errors are only logged: the stored properties keep their previous values, and a failed
		// passport request is not followed by a profile request.
		if (request.checkError()) {
			log.error(method.getMethodName() + " failed", request.getError());
		} else if (method == UserAccountManagementDescriptor.GET_USER_PASSPORT) {
			UserPassport passport = (UserPassport) request.getResult();
			UserPassportProperty.KEY.setValue(cd, passport);
			// The user key is replaced with the passport's key, so passport requests triggered
			// later by messages ask for this user.
			CurrentUserProperty.KEY.setUserKey(cd, passport.getUserKey());
			OrderData.setShowTrueStatus(passport.isAllowed(StaffPermission.GET_ORDER_DETAILS));
			// The profile is requested only after the passport has arrived, because the request
			// needs the passport's user key.
			requestUserProfile(passport);
		} else if (method == UserManagementDescriptor.GET_PROFILE) {
			UserProfile profile = (UserProfile) request.getResult();
			UserProfileProperty.KEY.setValue(cd, profile);
		}
	}

	@Override
	public void messageReceived(MessageBase message) {
		if (message instanceof UserMessage)
			requestUserPassport();
	}

	private void requestUserPassport() {
		new Request(this, cd, UserAccountManagementDescriptor.GET_USER_PASSPORT,
			new Object[] { CurrentUserProperty.KEY.getUserKey(cd) })
			.setListener(this)
			.send();
	}

	private void requestUserProfile(@NotNull UserPassport passport) {
		new Request(this, cd, UserManagementDescriptor.GET_PROFILE,
			new Object[]{ passport.getUserKey() })
			.setListener(this)
			.send();
	}

}
