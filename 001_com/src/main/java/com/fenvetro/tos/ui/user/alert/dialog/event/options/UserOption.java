/*
 * Chooses one of five receiver options from a list of configured alert receivers and fills a
 * CreateAlertReceiversRequest to match. createAlertReceiversRequest picks the option with
 * getByAlertReceivers, which reads only the first receiver's type. It then fetches a
 * UserDataProvider from the context and lets the chosen constant's updateRequest copy the matching
 * domain, role id, dictionary id or set of logins into a fresh request. A null or empty list
 * yields ALL, which sets the everyone flag, and toString returns each option's localized label.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.tos.alerts.CreateAlertReceiversRequest;
import com.fenvetro.tos.data.AlertReceiver;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.RoleInfo;
import com.fenvetro.tos.data.dict.DictionaryKey;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.event.UserDataProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum UserOption {
	ALL(LocalizerHook.getString_u("userbase.alert.dialog.event.options.UserOption.All", "all"), AlertReceiver.ReceiverType.EVERYONE) {
		@Override
		void updateRequest(CreateAlertReceiversRequest request, List<AlertReceiver> configuredReceivers, UserDataProvider dataProvider) {
			request.setEveryone(true);
		}
	},

	DOMAIN(LocalizerHook.getString_u("userbase.alert.dialog.event.options.UserOption.ByDomain", "by domain"), AlertReceiver.ReceiverType.DOMAIN) {
		@Override
		void updateRequest(CreateAlertReceiversRequest request, List<AlertReceiver> configuredReceivers, UserDataProvider dataProvider) {
			// Only the first receiver is read, so the list must be non-empty; that holds when this
			// constant came from getByAlertReceivers. If no domain id matches, the request's
			// domain is left unset.
			AlertReceiver receiverByDomain = configuredReceivers.get(0);
			for (DomainInfo domain : dataProvider.getDomains()) {
				if (domain.getDomainId() == receiverByDomain.getDomainId()) {
					request.setDomain(domain);
					break;
				}
			}
		}
	},

	ROLE(LocalizerHook.getString_u("userbase.alert.dialog.event.options.UserOption.ByRole", "by role"), AlertReceiver.ReceiverType.ROLE) {
		@Override
		void updateRequest(CreateAlertReceiversRequest request, List<AlertReceiver> configuredReceivers, UserDataProvider dataProvider) {
			AlertReceiver receiverByRole = configuredReceivers.get(0);
			for (RoleInfo role : dataProvider.getRoles()) {
				// The role's getUserId is compared with the receiver's getUserRoleId; when nothing
				// matches, the request's role id stays unset.
				if (role.getUserId() == receiverByRole.getUserRoleId()) {
					request.setUserRoleId(role.getUserId());
					break;
				}
			}
		}
	},

	DICTIONARY(LocalizerHook.getString_u("userbase.alert.dialog.event.options.UserOption.Dictionary", "acct dictionary"), AlertReceiver.ReceiverType.DICTIONARY) {
		@Override
		void updateRequest(CreateAlertReceiversRequest request, List<AlertReceiver> configuredReceivers, UserDataProvider dataProvider) {
			AlertReceiver receiverByDictionary = configuredReceivers.get(0);
			for (DictionaryKey dict : dataProvider.getDictionaries()) {
				// Like the domain and role cases, only the first receiver's dictionary id is
				// looked up, and with no match the request gets no dictionary id.
				if (dict.getId() == receiverByDictionary.getDictionaryId()) {
					request.setDictionaryId(dict.getId());
					break;
				}
			}
		}
	},

	SPECIFIED(LocalizerHook.getString_u("userbase.alert.dialog.event.options.UserOption.Specified", "specified"), AlertReceiver.ReceiverType.USER) {
		@Override
		void updateRequest(CreateAlertReceiversRequest request, List<AlertReceiver> configuredReceivers, UserDataProvider dataProvider) {
			// Every receiver's login is collected, not just the first; the set drops repeats, so
			// receivers with logins a, b, a give {a, b}.
			Set<String> userNames = new HashSet<String>();
			for (AlertReceiver receiver : configuredReceivers) {
				userNames.add(receiver.getUserLogin());
			}
			request.setUserLoginSet(userNames);
		}
	};

	private final String name;
	private final AlertReceiver.ReceiverType type;

    UserOption(String name, AlertReceiver.ReceiverType type) {
        this.name = name;
        this.type = type;
    }

	@Override
	public String toString() {
		return name;
	}

	public static CreateAlertReceiversRequest createAlertReceiversRequest(List<AlertReceiver> configuredReceivers, ContextDescriptor contextDescriptor) {
		UserOption userOption = getByAlertReceivers(configuredReceivers);

		CreateAlertReceiversRequest request = new CreateAlertReceiversRequest();
		// The provider is read from the context before dispatch, though the ALL and SPECIFIED
		// constants never use it.
		UserDataProvider dataProvider = EventAlertUserOptionsPanel.DATA_PROVIDER_KEY.getValue(contextDescriptor);
		userOption.updateRequest(request, configuredReceivers, dataProvider);

		return request;
	}

	/**
	 * A null or empty list means ALL. Otherwise the first receiver's type decides, searched in
	 * declaration order, and the types of later receivers are ignored. A type with no matching
	 * constant throws a RuntimeException.
	 */
	public static UserOption getByAlertReceivers(List<AlertReceiver> configuredReceivers) {
		if (configuredReceivers == null || configuredReceivers.isEmpty()) {
			return ALL;
		}

		AlertReceiver.ReceiverType type = configuredReceivers.get(0).getType();
		for (UserOption userOption : values()) {
			if (userOption.type == type) {
				return userOption;
			}
		}
		throw new RuntimeException("Request doesn't supported");
	}

	abstract void updateRequest(CreateAlertReceiversRequest request, List<AlertReceiver> configuredReceivers, UserDataProvider dataProvider);

}
