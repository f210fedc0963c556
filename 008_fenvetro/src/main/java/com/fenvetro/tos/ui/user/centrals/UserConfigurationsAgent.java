package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.config.UserConfigData;
import com.fenvetro.tos.config.UserConfigItem;
import com.fenvetro.tos.enums.UserConfigurationEntry;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.config.SharedConfigListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Per-type facade over UserConfigurationsCentral. While central is null, saves, deletes and
 * requests are queued here and replayed by executeDelayedActions after registration.
 */
public class UserConfigurationsAgent extends BaseAgent<UserConfigurationsCentral> {
	private final Map<String, String> configurationsToBeSaved = new HashMap<>();
	private final List<UserConfigData> configDataToBeSaved = new ArrayList<>();
	private final Set<String> configurationsToDelete = new HashSet<>();
	private final UserConfigurationType configurationType;
	private final Set<String> pendingKeyRequests = new HashSet<>();
	private boolean pendingAllKeysRequest;
	private UserConfigurationListener listener;
	private SharedConfigListener<Collection<UserConfigItem>> receivedListener;

	public UserConfigurationsAgent(ContextDescriptor cd, UserConfigurationType targetConfigurationType) {
		super(cd, UserConfigurationsCentral.KEY);
		this.configurationType = targetConfigurationType;
	}

	/**
	 * Requests the set of user configuration keys of target type.
	 * The listener is not necessarily notified by this call if all necessary data are not already loaded,
	 * the listener will be notified later when the data are loaded.
	 */
	public Set<String> getKeys() throws IllegalStateException {
		// With no central, the request is remembered and null is returned. The keys reach the
		// listener later, through executeDelayedActions or onUserConfigurationKeys.
		if (central == null) {
			pendingAllKeysRequest = true;
			return null;
		}
		Set<String> result = central.getKeys(configurationType);
		if (result != null && listener != null) {
			listener.onUserConfigurationKeys(configurationType, result);
		}
		return result;
	}

	/**
	 * Request user configuration from the central layer
	 * The listener is not necessarily notified by this call if all necessary data are not already loaded,
	 * the listener will be notified later when the data are loaded.
	 *
	 * @param configKey key of configuration entry
	 */
	public void requestConfiguration(String configKey) throws IllegalStateException {
		requestConfiguration(Collections.singleton(configKey));
	}

	/**
	 * Bulk request user configuration from the central layer
	 * The listener is not necessarily notified by this call if all necessary data are not already loaded,
	 * the listener will be notified later when the data are loaded.
	 */
	public void requestConfiguration(Set<String> configKeys) throws IllegalStateException {
		// Keys are marked pending before central is asked; only pending keys are forwarded when
		// entries arrive later.
		pendingKeyRequests.addAll(configKeys);
		if (central != null) { // special optimization hack: do it immediately
			requestConfigurationFromCentral(configKeys);
		}
	}

	private void requestConfigurationFromCentral(Set<String> configKeys) {
		List<UserConfigurationEntry> result = central.getConfiguration(configurationType, configKeys);
		// Central returns an empty list when any key is not cached yet and it has sent a server
		// request. The keys then stay pending so the asynchronous reply can pass the filter in
		// onUserConfiguration.
		if (!result.isEmpty()) {
			pendingKeyRequests.removeAll(configKeys);
			if (listener != null) {
				listener.onUserConfiguration(result);
			}
		}
	}

	/**
	 * Saves or updates user configuration to the central layer
	 *
	 * @param configKey     user configuration identifier
	 * @param configuration user configuration entry
	 */
	public void saveOrUpdateConfiguration(String configKey, String configuration) {
		if (central == null) {
			// A map, so a later save of the same key before registration replaces the earlier
			// value and only the last one is sent.
			configurationsToBeSaved.put(configKey, configuration);
		} else {
			central.saveOrUpdateConfiguration(configurationType, configKey, configuration);
		}
	}

	/**
	 * Saves or updates user configuration to the central layer
	 *
	 * @param configKey     user configuration identifier
	 * @param sharedLink    shared link of the configuration
	 * @param configuration user configuration entry
	 */
	public void saveOrUpdateConfiguration(String configKey, String sharedLink, String configuration) throws IOException {
		UserConfigData cfgData = new UserConfigData(configurationType, configKey, sharedLink, configuration);
		if (central == null) {
			// Every call is queued and replayed in call order, duplicates included.
			configDataToBeSaved.add(cfgData);
		} else {
			central.saveOrUpdateConfiguration(cfgData);
		}
	}

	/**
	 * Deletes user configuration from the central layer
	 *
	 * @param configKey user configuration identifier
	 */
	public void deleteConfiguration(String configKey) throws IllegalStateException {
		if (central == null) {
			// A set, so repeated deletes of one key are sent once.
			configurationsToDelete.add(configKey);
		} else {
			central.deleteConfiguration(configurationType, configKey);
		}
	}

	public void onUserConfigurationKeys(UserConfigurationType configurationType, Set<String> configKeys) {
		// Central broadcasts to every agent; each agent ignores types other than its own.
		if (this.configurationType != configurationType) {
			return;
		}
		// Clears the flag so executeDelayedActions does not ask for the keys again.
		pendingAllKeysRequest = false;
		if (listener != null) {
			listener.onUserConfigurationKeys(configurationType, configKeys);
		}
	}

	public void onUserConfiguration(UserConfigurationType configurationType, List<UserConfigurationEntry> entries) {
		// Without a listener, entries are dropped and pending keys are not consumed.
		if (this.configurationType != configurationType || listener == null) {
			return;
		}
		List<UserConfigurationEntry> interesting = new ArrayList<>();
		for (UserConfigurationEntry entry : entries) {
			// Set.remove both tests and consumes the pending mark, so each requested key is
			// forwarded once. For example, with pending {a, b} and entries a and c, only a is
			// forwarded and {b} stays pending.
			if (pendingKeyRequests.remove(entry.getKey())) {
				interesting.add(entry);
			}
		}
		if (!interesting.isEmpty()) {
			listener.onUserConfiguration(interesting);
		}
	}

	public void onReceivedUserConfiguration(Collection<UserConfigItem> items) {
		if (receivedListener != null) {
			receivedListener.onResultReceived(items);
		}
	}

	/**
	 * Sets or clears a user configuration listener.
	 */
	public void setListener(UserConfigurationListener listener) {
		this.listener = listener;
	}

	public void setReceivedListener(SharedConfigListener<Collection<UserConfigItem>> receivedListener) {
		this.receivedListener = receivedListener;
	}
	
	private void updateReceivedListeners() {
		if (central == null) return;
		
		central.alertAgentsToReceivedItems();
	}
	
	/**
	 * Sets or clears a received configuration listener and fires central's last data update in the same thread
	 */
	public void setReceivedListenerAndFireUpdate(SharedConfigListener<Collection<UserConfigItem>> receivedListener) {
		// Central's alert notifies every registered agent, not only this one.
		setReceivedListener(receivedListener);
		updateReceivedListeners();
	}

	@Override
	protected void register() {
		super.register();
		// The queued work runs later through Threads.invokeLater, not inside register. If central
		// is still null by then, nothing is replayed and the queues are kept.
		Threads.invokeLater(new Runnable() {
			@Override
			public void run() {
				executeDelayedActions();
			}
		});
	}

	private void executeDelayedActions() {
		if (central == null) {
			return;
		}
		if (pendingAllKeysRequest) {
			Set<String> configKeys = central.getKeys(configurationType);
			if (configKeys != null && listener != null) {
				listener.onUserConfigurationKeys(configurationType, configKeys);
			}
			pendingAllKeysRequest = false;
		}
		if (!pendingKeyRequests.isEmpty()) {
			// Passes the live pending set. When central returns entries, removeAll empties it.
			requestConfigurationFromCentral(pendingKeyRequests);
		}
		// Replay order is key list, then pending requests, then plain saves, then data saves, then
		// deletes, whatever order the calls were made in.
		for (Map.Entry<String, String> entry : configurationsToBeSaved.entrySet()) {
			central.saveOrUpdateConfiguration(configurationType, entry.getKey(), entry.getValue());
		}
		configurationsToBeSaved.clear();
		configDataToBeSaved.forEach(c -> central.saveOrUpdateConfiguration(c));
		configDataToBeSaved.clear();
		for (String configKey : configurationsToDelete) {
			central.deleteConfiguration(configurationType, configKey);
		}
		configurationsToDelete.clear();
	}

	@Override
	@NonNls
	public String toString() {
		// Reports only counts and flags, not keys or configuration text.
		return "UserConfigurationsAgent{" +
			"configurationType=" + configurationType +
			", pendingKeyRequests=" + pendingKeyRequests.size() +
			", pendingAllKeysRequest=" + pendingAllKeysRequest +
			'}';
	}
}
