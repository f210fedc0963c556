package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.UserConfigurationResponse;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.config.UserConfigData;
import com.fenvetro.tos.config.UserConfigItem;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserVersion;
import com.fenvetro.tos.enums.UserConfigurationType;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service providing user configurations and favorite lists.
 */
@RMIServiceInterface
public interface UserConfigurationService {
    /**
     * Get current keys of stored user configurations.
     *
     * @param userKey current user key.
     * @param type user configuration type.
     */
    Set<String> getUserConfigurationKeys(UserKey userKey, UserConfigurationType type)
        throws UserNotFoundException, RemoteException;

    /**
     * Get current keys of stored user configurations for given set of configuration types.
     *
     * @param userKey current user key.
     * @param types set of user configurations types.
     */
    Map<UserConfigurationType, Set<String>> getUserConfigurationKeys(UserKey userKey,
                                                                     Collection<UserConfigurationType> types)
        throws UserNotFoundException, RemoteException;

    /**
     * Get stored user configurations.
     *
     * @param userKey current user key.
     * @param type user configuration type.
     * @param keys set of user configuration keys. If null or empty, use all keys.
     */
    UserConfigurationResponse<Map<String, String>> getUserConfigurations(UserKey userKey,
                                                                         UserConfigurationType type,
                                                                         Collection<String> keys)
        throws UserNotFoundException, RemoteException;

    /**
     * Get stored zipped user configurations.
     *
     * @param userKey current user key.
     * @param type user configuration type.
     * @param keys set of user configuration keys. If null or empty, use all keys.
     */
    UserConfigurationResponse<Map<String, byte[]>> getUserZippedConfigurations(UserKey userKey,
                                                                               UserConfigurationType type,
                                                                               Collection<String> keys)
        throws UserNotFoundException, RemoteException;

    /**
     * Update stored user configurations.
     *
     * @param userKey current user key.
     * @param type user configuration type.
     * @param configurations map userConfiguration keys and values. If any configuration is null, remove it from the updated.
     *
     * @return {@link UserVersion} for successfully updated configurations.
     * @throws IllegalArgumentException if requested version is {@link UserVersion#UNKNOWN}.
     */
    UserVersion updateUserConfigurations(UserKey userKey,
                                         UserConfigurationType type,
                                         Map<String, String> configurations)
        throws UserNotFoundException, IllegalArgumentException, RemoteException;

    /**
     * Update stored gzipped user configurations.
     *
     * @param userKey current user key.
     * @param type user configuration type.
     * @param zippedConfigurations map userConfiguration keys and gzipped values. If any configuration is null or empty, remove it from the updated.
     *
     * @return {@link UserVersion} for successfully updated configurations.
     * @throws IllegalArgumentException if requested version is {@link UserVersion#UNKNOWN}.
     */
    UserVersion updateUserZippedConfigurations(UserKey userKey,
                                               UserConfigurationType type,
                                               Map<String, byte[]> zippedConfigurations)
        throws UserNotFoundException, IllegalArgumentException, RemoteException;

    /**
     * Update a stored zipped user configuration described by the given config data.
     *
     * @param userKey current user key.
     * @param config zipped user configuration data.
     */
    UserVersion updateUserZippedConfiguration (UserKey userKey, UserConfigData config)
        throws UserNotFoundException, IllegalArgumentException, RemoteException;

    /**
     * Get unsent user configuration items.
     *
     * @param userKey current user key.
     * @throws IllegalArgumentException if requested version is {@link UserVersion#UNKNOWN}.
     * @return List of UserConfigItem
     */
    List<UserConfigItem> getReceivedUserConfiguration(UserKey userKey)
        throws UserNotFoundException, IllegalArgumentException, RemoteException;


    /**
     * Remove unsent user configuration items and return response to the external provider.
     *
     * @param userKey current user key.
     * @param userConfigItem item with user configuration to be cleared
     * @throws IllegalArgumentException if requested version is {@link UserVersion#UNKNOWN}.
     */
    void clearReceivedUserConfiguration(UserKey userKey, UserConfigItem userConfigItem)
        throws UserNotFoundException, IllegalArgumentException, RemoteException;

    /**
     * Delete stored user configurations with given keys and return latest {@link UserVersion}.
     *
     * <p> If a client has latest user configurations (i.e., its {@link UserVersion} for given {@code type}
     * is equal to the latest), delete given keys from user configurations. Otherwise, reject deletion and
     * force the client to update its user configurations.
     *
     * @param userKey current user key.
     * @param type user configuration type.
     * @param keys set of user configuration keys to be deleted.
     *
     * @return {@link UserVersion} after successfully deleted configurations.
     */
    UserVersion deleteUserConfigurations(UserKey userKey,
                                  UserConfigurationType type,
                                  Collection<String> keys)
        throws UserNotFoundException, RemoteException;
}
