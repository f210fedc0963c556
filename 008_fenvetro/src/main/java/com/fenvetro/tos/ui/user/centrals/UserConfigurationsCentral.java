/*
 * Caches, per configuration type, the current user's configuration keys and uncompressed
 * configuration texts. It loads missing data from the server with asynchronous requests and passes
 * results to every registered agent. Agents call getKeys or getConfiguration. A cache miss sends a
 * request whose listener fills the caches through updateConfigKeys or updateConfigurationCache,
 * then calls each agent's onUserConfigurationKeys or onUserConfiguration. One cacheVersion is
 * shared by all types, and pushed messages and delete replies whose version is not above it are
 * ignored. In-flight sets stop repeated requests for the same type or key, and a change of current
 * user wipes all of this state.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.api.UnexpectedException;
import com.fenvetro.tos.api.UserConfigurationResponse;
import com.fenvetro.tos.config.UserConfigData;
import com.fenvetro.tos.config.UserConfigItem;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserVersion;
import com.fenvetro.tos.enums.UserConfigurationEntry;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.messages.UserConfigurationMessage;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.util.ZipUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * UserConfigurationsCentral handles user configuration requests.
 * It implements the central layer and subscribes to and multiplexes requests from  user configuration agents.
 */
public class UserConfigurationsCentral implements Central<UserConfigurationsAgent> {
	@NonNls
	private static final Logging log = Logging.getLogging(UserConfigurationsCentral.class);

	/**
	 * Loaded keys per type. A missing entry, unlike an empty set, means the type is not loaded
	 * yet, and getKeys treats that as a miss.
	 */
	private final Map<UserConfigurationType, Set<String>> configKeysCache =
		new EnumMap<UserConfigurationType, Set<String>>(UserConfigurationType.class);
	/**
	 * Received items, replaced wholesale by getReceivedConfigurations and edited after save,
	 * delete and blank; agents are always handed a copy, never this set.
	 */
	private final Set<UserConfigItem> receivedItems = new HashSet<>();
	/**
	 * Key-to-text map per type; a key mapped to null means the server returned no bytes for it,
	 * since fromZip then yields null.
	 */
	private final Map<UserConfigurationType, Map<String, String>> configsCache =
		new EnumMap<UserConfigurationType, Map<String, String>>(UserConfigurationType.class);
	/**
	 * Last server user version applied, shared by all types; reset to zero when the current user
	 * changes.
	 */
	private int cacheVersion;
	/**
	 * Types whose key request is in flight, so repeated getKeys misses send no duplicate; the
	 * reply listener clears them on success and on error.
	 */
	private final Set<UserConfigurationType> configKeysRequestsInProgress =
			EnumSet.noneOf(UserConfigurationType.class);
	/**
	 * Keys per type whose configuration request is in flight; a key leaves the set when its value
	 * is cached or when the request fails.
	 */
	private final Map<UserConfigurationType, Set<String>> configRequestsInProgress =
			new EnumMap<>(UserConfigurationType.class);

	/**
	 * Backed by ConcurrentHashMap, so the notification loops below do not throw if an agent
	 * registers or unregisters while they iterate.
	 */
	private final Set<UserConfigurationsAgent> agents =
			Collections.newSetFromMap(new ConcurrentHashMap<UserConfigurationsAgent, Boolean>());
	private final ContextDescriptor cd;
	/**
	 * Agents pass this key to their base constructor to reach the central stored in the context
	 * descriptor.
	 */
	public static final PropertyKey<UserConfigurationsCentral> KEY =
			new PropertyKey<UserConfigurationsCentral>(UserConfigurationsCentral.class, false);

	/**
	 * Central layer registers in the context descriptor and acts as multiplexer for the user configuration agent
	 * requests
	 *
	 * @param cd the context descriptor where central registers itself
	 */
	public UserConfigurationsCentral(ContextDescriptor cd) {
		this.cd = cd;
		// The key is bound and given this instance before any listener is added, so agents can
		// find the central from construction on.
		cd.bind(KEY);
		KEY.setValue(cd, this);
		// One listener serves both connection status and current user events.
		PropertyListener listenerUpdater = new PropertyListener() {
			@Override
			public void propertyFired(PropertyKey<?> key) {
				// After the first connected event the listener leaves connection status, so later
				// connection changes no longer reload, while user changes still do.
				if (key == ConnectionStatus.KEY && ConnectionStatus.isConnected(cd)) {
					cd.removeListener(ConnectionStatus.KEY, this);
				}
				// A new user drops all cached data, in-flight marks and the version, so the
				// previous user's data is not served and its version does not filter the new
				// user's messages.
				if (key == CurrentUserProperty.KEY) {
					configKeysCache.clear();
					configsCache.clear();
					configKeysRequestsInProgress.clear();
					configRequestsInProgress.clear();
					cacheVersion = 0;
				}
				// Runs on every event that reaches here, reloading keys for all types and the
				// received items.
				getKeys(EnumSet.allOf(UserConfigurationType.class));
				getReceivedConfigurations();
			}
		};
		MessageAgent messageAgent = new MessageAgent(cd);
		messageAgent.setListener(message -> {
			if ((Object) message instanceof UserConfigurationMessage) {
				UserConfigurationMessage configMessage = (UserConfigurationMessage) (Object) message;
				// Already applied or stale pushes are dropped: with cacheVersion 7 a message with
				// version 7 is ignored, one with version 8 goes on.
				if (cacheVersion >= configMessage.getUserVersion()) {
					return;
				}
				// Changed values are fetched again only for types whose keys were already loaded
				// here.
				if (!configMessage.getModifiedKeys().isEmpty() &&
					configKeysCache.containsKey(configMessage.getType())) {
					requestConfiguration(configMessage.getType(), configMessage.getModifiedKeys());
				}
				if (!configMessage.getDeletedKeys().isEmpty()) {
					// Deletes are applied locally without a server call, and the cache version
					// jumps to the message's version.
					deleteConfigurationInternal(
						configMessage.getType(), configMessage.getDeletedKeys(), configMessage.getUserVersion());
				}
			}
		});
		cd.addListener(ConnectionStatus.KEY, listenerUpdater);
		cd.addListener(CurrentUserProperty.KEY, listenerUpdater);
	}

	/**
	 * Request the set of user configuration keys of target type.
	 * This method returns null if all necessary data are not already loaded
	 *
	 * @param configurationType target configuration type
	 */
	public Set<String> getKeys(UserConfigurationType configurationType) {
		// Yields null both when the user key is invalid (empty map) and when the type's keys are
		// not cached yet, in which case a request has been sent.
		return getKeys(EnumSet.of(configurationType)).get(configurationType);
	}

	/**
	 * Each requested type maps to its cached set or null; any null sends one request for all given
	 * types, and requestConfigKeys filters out those already in flight. The map reflects the cache
	 * at call time, not the reply.
	 */
	@NotNull
	public Map<UserConfigurationType, Set<String>> getKeys(Collection<UserConfigurationType> configurationTypes) {
		final UserKey userKey = getCurrentUser();
		if (!isValidUserKey(userKey)) {
			return Collections.emptyMap();
		}
		Map<UserConfigurationType, Set<String>> result = new EnumMap<>(UserConfigurationType.class);
		configurationTypes.forEach(type -> result.put(type, configKeysCache.get(type)));

		if (result.values().contains(null)) {
			requestConfigKeys(userKey, configurationTypes);
		}
		return result;
	}

	/**
	 * Returns entries only when every key is cached; otherwise it requests all the given keys,
	 * returns an empty list, and agents learn the values later through onUserConfiguration.
	 */
	public List<UserConfigurationEntry> getConfiguration(UserConfigurationType configurationType, Set<String> configKeys) {
		if (!isValidUserKey(getCurrentUser()))
			return Collections.emptyList();
		Map<String, String> configurations = configsCache.get(configurationType);
		if (configurations == null) {
			requestConfiguration(configurationType, configKeys);
			return Collections.emptyList();
		} else {
			// For example, with a and b cached, asking for a and c requests both a and c, not just
			// c.
			if (!configurations.keySet().containsAll(configKeys)) {
				requestConfiguration(configurationType, configKeys);
				return Collections.emptyList();
			} else {
				// Entries follow the iteration order of configKeys, and a value may be null for
				// keys the server had no data for.
				List<UserConfigurationEntry> result = new ArrayList<UserConfigurationEntry>();
				for (String key : configKeys) {
					result.add(new UserConfigurationEntry(configurationType, key, configurations.get(key)));
				}
				return result;
			}
		}
	}

	/**
	 * Saves or updates user configuration to the central layer
	 *
	 * @param configurationType user configuration entry type
	 * @param configKey         user configuration identifier
	 * @param configuration     user configuration entry
	 */
	public void saveOrUpdateConfiguration(UserConfigurationType configurationType, String configKey, String configuration) {
		// Plain text is saved with a null shared link, so no received item is touched; an
		// IOException from building the data becomes UnexpectedException.
		try {
			UserConfigData userConfigData = new UserConfigData(configurationType,
				configKey, null, configuration);
			saveOrUpdateConfiguration(userConfigData);
		} catch (IOException e) {
			throw new UnexpectedException(e);
		}
	}

	/**
	 * Each agent gets its own copy of the current received items.
	 */
	public void alertAgentsToReceivedItems() {
		for (UserConfigurationsAgent agent : agents) {
			agent.onReceivedUserConfiguration(new ArrayList<>(receivedItems));
		}
	}
	
	/**
	 * Does nothing without a valid user; the cache is updated only from the server reply, not when
	 * the request is sent.
	 */
	public void saveOrUpdateConfiguration(UserConfigData userConfigData) {
		final UserKey userKey = getCurrentUser();
		if (!isValidUserKey(userKey)) {
			return;
		}
		Request updateConfig = new Request(this, cd, UserManagementDescriptor.UPDATE_USER_ZIPPED_CONFIG,
			new Object[]{userKey, userConfigData});
		updateConfig.setListener(request -> {
			if (!request.checkError()) {
				try {
					UserVersion userVersion = (UserVersion) request.getResult();
					// A reply whose version is not newer than cacheVersion leaves the cache alone
					// and notifies no agent.
					if (cacheVersion < userVersion.getVersion()) {
						updateConfigurationCache(userConfigData.getType(), userConfigData.getName(),
								userConfigData.getUncompressedConfiguration(), userVersion.getVersion());
						UserConfigurationEntry uce = new UserConfigurationEntry(userConfigData.getType(),
								userConfigData.getName(), userConfigData.getUncompressedConfiguration());
						// An item with a shared link replaces any received item of the same name
						// and type, and agents get the new list before the configuration entry.
						if (userConfigData.getSharedLink() != null) {
							UserConfigItem receivedItem = new UserConfigItem(userConfigData.getType(),
								userConfigData.getName(), userConfigData.getSharedLink());
							receivedItems.removeIf(a -> a.getName().equals(receivedItem.getName()) && a.getType() == receivedItem.getType());
							receivedItems.add(receivedItem);
							for (UserConfigurationsAgent agent : agents) {
								agent.onReceivedUserConfiguration(new ArrayList<>(receivedItems));
							}
						}
						for (UserConfigurationsAgent agent : agents) {
							agent.onUserConfiguration(userConfigData.getType(), Collections.singletonList(uce));
						}
					}
				} catch (IOException ex) {
					throw new UnexpectedException(ex);
				}
			} else {
				// Failures are only logged; caches and agents are untouched.
				log.error("Error occured during user configuration update on server side.", request.getError());
			}
		});
		updateConfig.send();
	}
	
	/**
	 * Pushes a copy of the received items to each agent, like alertAgentsToReceivedItems; nothing
	 * is returned.
	 */
	public void getReceivedItems() {
		for (UserConfigurationsAgent agent : agents) {
			agent.onReceivedUserConfiguration(new ArrayList<>(receivedItems));
		}
	}
	
	/**
	 * Read-only view of the live set, so later changes show through it.
	 */
	public Collection<UserConfigItem> getAllReceivedItems() {
		return Collections.unmodifiableSet(receivedItems);
	}
	
	/**
	 * deletes user configuration from the caches of this central layer and upon the needs of agent subscribed to
	 * updates of this user configuration
	 *
	 * @param configurationType user configuration entry type
	 * @param keysToDelete      user configuration entry identifiers
	 * @param newVersion        new version of the configurations cache
	 */
	private void deleteConfigurationInternal(final UserConfigurationType configurationType,
			final Collection<String> keysToDelete, int newVersion) {
		// Only types already present are edited; absent types stay absent so they still count as
		// not loaded.
		configKeysCache.computeIfPresent(configurationType, (configType, configKeys) -> { configKeys.removeAll(keysToDelete); return configKeys; });
		configsCache.computeIfPresent(configurationType, (configType, configs) -> { configs.keySet().removeAll(keysToDelete); return configs; });
		cacheVersion = newVersion;
		// Deletions reach agents as entries with a null value; an agent forwards only those whose
		// keys it still has pending.
		List<UserConfigurationEntry> entries = keysToDelete.stream().map(key -> new UserConfigurationEntry(configurationType, key, null)).collect(Collectors.toList());
		for (UserConfigurationsAgent agent : agents) {
			agent.onUserConfiguration(configurationType, entries);
		}
		
		// Received items of this type whose name was deleted are dropped, and agents get the
		// updated list.
		receivedItems.removeIf(r -> r.getType() == configurationType && keysToDelete.contains(r.getName()));
		for (UserConfigurationsAgent agent : agents) {
			agent.onReceivedUserConfiguration(new ArrayList<>(receivedItems));
		}
	}

	/**
	 * delete user configuration from the server and from the caches of this central layer and upon the needs of agent
	 * subscribed to updates of this user configuration
	 *
	 * @param configurationType user configuration entry type
	 * @param configKey         user configuration entry identifier
	 */
	public void deleteConfiguration(final UserConfigurationType configurationType, final String configKey) {
		final UserKey userKey = getCurrentUser();
		if (!isValidUserKey(userKey)) {
			return;
		}
		Request deleteConfiguration =
				new Request(this, cd, UserManagementDescriptor.DELETE_USER_CONFIGS,
						new Object[]{userKey, configurationType, Collections.singleton(configKey)});
		deleteConfiguration.setListener(request -> {
			if (request.checkError()) {
				log.error("Error on attempt to delete configuration on server side.", request.getError());
			} else {
				UserVersion userVersion = (UserVersion) request.getResult();
				// Same version rule as for pushed messages; a message with this version may
				// already have applied the delete.
				if (cacheVersion >= userVersion.getVersion()) {
					return;
				}
				UserVersion newVersion = (UserVersion)request.getResult();
				deleteConfigurationInternal(configurationType, Collections.singletonList(configKey), newVersion.getVersion());
				
				// Agents receive the received list again here, after deleteConfigurationInternal
				// already sent it.
				receivedItems.removeIf(a -> a.getName().equals(configKey) && a.getType() == configurationType);
				for (UserConfigurationsAgent agent : agents) {
					agent.onReceivedUserConfiguration(new ArrayList<>(receivedItems));
				}
			}
		});
		deleteConfiguration.send();
	}

	/**
	 * request user configuration with given identifier from the server and update local algorithmic configurations cache
	 * and cache of agent subscribed to updates of this user configuration
	 *
	 * @param configurationType user configuration entry type
	 * @param configKeys        keys identifiers, user configurations should be sent
	 */
	private void requestConfiguration(final UserConfigurationType configurationType, final Set<String> configKeys) {
		final UserKey userKey = getCurrentUser();
		Set<String> configKeysInProgress = configRequestsInProgress.get(configurationType);
		if (configKeysInProgress == null) {
			configRequestsInProgress.put(configurationType, configKeysInProgress = new HashSet<>());
		}
		// addAll is false only when every key is already in flight; if any key is new, the whole
		// set is requested, including keys already in flight.
		if (!configKeysInProgress.addAll(configKeys)) {
			return; // We have already requested all of them
		}
		Request getUserCompressedConfigurations =
				new Request(this, cd, UserManagementDescriptor.GET_USER_ZIPPED_CONFIGS,
						new Object[]{userKey, configurationType, configKeys});
		getUserCompressedConfigurations.setListener(request -> {
			if (request.checkError()) {
				log.warn("Error on attempt to get getUserZippedConfigurations", request.getError());
				// On error the keys are released so a later cache miss can request them again.
				Set<String> inProgress = configRequestsInProgress.get(configurationType);
				if (inProgress != null) {
					inProgress.removeAll(configKeys);
				}
			} else {
				UserConfigurationResponse<Map<String, byte[]>> response = (UserConfigurationResponse<Map<String, byte[]>>) request.getResult();
				int newVersion = response.getVersion().getVersion();
				Map<String, byte[]> configurations = response.getConfigurations();
				List<UserConfigurationEntry> result = new ArrayList<UserConfigurationEntry>();
				// Every requested key is cached, even one missing from the reply, whose value is
				// then null; cacheVersion takes the reply's version without comparing it to the
				// current one.
				for (String key : configKeys) {
					String config = fromZip(configurations, key);
					updateConfigurationCache(configurationType, key, config, newVersion);
					result.add(new UserConfigurationEntry(configurationType, key, config));
				}
				// All entries of the reply go to each agent in one call.
				for (UserConfigurationsAgent agent : agents) {
					agent.onUserConfiguration(configurationType, result);
				}
			}
		});
		getUserCompressedConfigurations.send();
	}
	
	/**
	 * update local algorithmic configurations cache and cache of agent subscribed to updates of this user
	 * configuration
	 *
	 * @param configurationType user configuration entry type
	 * @param configKey         keys identifiers, user configurations should be sent
	 * @param configuration     configuration to update
	 * @param newVersion        new version of the configurations cache
	 */
	private void updateConfigurationCache(UserConfigurationType configurationType, String configKey,
			String configuration, int newVersion) {
		// Creates the per-type containers on first use, sets the version, and clears the key's
		// in-flight mark.
		configKeysCache.computeIfAbsent(configurationType, o -> new HashSet<>()).add(configKey);
		configsCache.computeIfAbsent(configurationType, o -> new HashMap<>()).put(configKey, configuration);
		cacheVersion = newVersion;
		configRequestsInProgress.computeIfAbsent(configurationType, c -> new HashSet<>()).remove(configKey);
	}

	/**
	 * request set of user configuration keys from server
	 *
	 * @param userKey           target user
	 * @param configurationTypes types to get
	 */
	private void requestConfigKeys(final UserKey userKey, final Collection<UserConfigurationType> configurationTypes) {
		// The add method reference both filters and marks: asking for A and B while A is in flight
		// marks and requests only B.
		Set<UserConfigurationType> types = configurationTypes.stream().filter(configKeysRequestsInProgress::add).collect(Collectors.toSet());
		if (types.isEmpty()) {
			return; // We have already requested all of them
		}
		Request getUserConfigKeys =
				new Request(this, cd, UserManagementDescriptor.GET_USER_CONFIG_KEYS, new Object[]{userKey, types});
		getUserConfigKeys.setListener(request -> {
			// In-flight marks are cleared on success and on error.
			configKeysRequestsInProgress.removeAll(types);
			if (request.checkError()) {
				log.warn("Error on attempt to get user config keys", request.getError());
			} else {
				// Each returned type's keys replace its cache, and every agent is told; agents
				// ignore types other than their own.
				Map<UserConfigurationType,Set<String>> configKeys = (Map<UserConfigurationType, Set<String>>)request.getResult();
				for (Map.Entry<UserConfigurationType, Set<String>> entry : configKeys.entrySet()) {
					log.debug("Got " + (entry.getValue() == null ? 0 : entry.getValue().size()) + " keys for " + entry.getKey());
					updateConfigKeys(entry.getKey(), entry.getValue());
					for (UserConfigurationsAgent agent : agents) {
						agent.onUserConfigurationKeys(entry.getKey(), entry.getValue());
					}
				}
			}
		});
		getUserConfigKeys.send();
	}

	private void getReceivedConfigurations() {
		final UserKey userKey = getCurrentUser();
		// Received items also need a resolved user key, which the other requests do not check.
		if (!isValidUserKey(userKey) || !userKey.isResolved()) {
			return;
		}
		
		final Request gReceivedConfigs = new Request(this, cd, UserManagementDescriptor.GET_RECEIVED_USER_CONFIGS, new Object[] { userKey });
		gReceivedConfigs.setListener(request -> {
			if (request.checkError()) {
				log.warn("Error on attempt to get received user configs", request.getError());
			} else {
				receivedItems.clear();
				receivedItems.addAll((Collection<UserConfigItem>) request.getResult());
				for (UserConfigurationsAgent agent : agents) {
					agent.onReceivedUserConfiguration(new ArrayList<>(receivedItems));
				}
			}
		});
		gReceivedConfigs.send();
	}
	
	public void blankReceivedConfiguration(UserConfigItem uci) {
		final UserKey userKey = getCurrentUser();
		// Only a null user key stops this request; the user code is not checked here.
		if (userKey == null) return;
		
		final Request bReceivedConfig = new Request(this, cd, UserManagementDescriptor.BLANK_RECEIVED_USER_CONFIG, new Object[] { userKey, uci });
		bReceivedConfig.setListener(request -> {
			if (request.checkError()) {
				log.warn("Error on attempt to get user config keys", request.getError());
			} else {
				// The item is removed by equality with the given one, and agents get the new list.
				receivedItems.remove(uci);
				for (UserConfigurationsAgent agent : agents) {
					agent.onReceivedUserConfiguration(new ArrayList<>(receivedItems));
				}
			}
		});
		bReceivedConfig.send();
	}
	
	/**
	 * updates local user configurations keys cache
	 *
	 * @param configurationType user configuration entry type
	 * @param configKeys        set of user configurations keys to update cache
	 */
	private void updateConfigKeys(UserConfigurationType configurationType, Set<String> configKeys) {
		Set<String> keys = configKeysCache.get(configurationType);
		if (keys == null) {
			configKeysCache.put(configurationType, keys = new HashSet<String>());
		}
		// retainAll then addAll makes the cached set equal the server's while keeping the same Set
		// instance.
		keys.retainAll(configKeys);
		keys.addAll(configKeys);
		Map<String, String> configs = configsCache.get(configurationType);
		if (configs != null) {
			// Cached values for keys the server no longer lists are dropped too.
			configs.keySet().retainAll(configKeys);
		}
	}

	private UserKey getCurrentUser() {
		return CurrentUserProperty.KEY.getUserKey(cd);
	}

	@Override
	public void registerAgent(UserConfigurationsAgent agent) {
		agents.add(agent);
	}

	@Override
	public void unregisterAgent(UserConfigurationsAgent agent) {
		agents.remove(agent);
	}

	/**
	 * Valid means non-null with a user code that is not blank after trimming.
	 */
	private static boolean isValidUserKey(UserKey userKey) {
		if (userKey == null) {
			return false;
		}
		String userCode = userKey.getUserCode();
		return (userCode != null) && !userCode.trim().isEmpty();
	}

	@Nullable
	private static String fromZip(Map<String, byte[]> configurations, String key) {
		byte[] configuration = configurations.get(key);
		String unzippedConfiguration = null;
		if (configuration != null) {
			try {
				unzippedConfiguration = ZipUtil.unzip(configuration);
			} catch (IOException e) {
				throw new UnexpectedException(e);
			}
		}
		return unzippedConfiguration;
	}
}
