package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.tags.MobilePlatform;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * The settings, save and delete methods authenticate with the String key argument. Callers of
 * loadSettings and loadMobileSettings must handle null when nothing is stored. A
 * DeleteMobileSettingRequest built by its builder has one of four shapes: platform with non-empty
 * keys, platform alone, non-empty keys alone, or neither. The last shape deletes every mobile
 * setting for the user. Request, response and map types cross RMI, so they must stay Serializable.
 */
@RMIServiceInterface
public interface ExternalUserPropertiesService {

    /**
     * Tos-native save of the user's settings.
     * Saves user settings (represented in a style/setting serialized String form) according to the storage
     * configuration of the entity calling this method.
     * Overwrites settings if previously-stored settings already exist.
     *
     * @param key The secret key used to authenticate the request
     * @param stringMap serialized settings suitable to be transmitted over the network
     * @throws RemoteException If we can't save the settings because of connectivity problems.
     */
    void saveSettings(String key, Map<String, String> stringMap) throws RemoteException;

    /**
     * Tos-native load of the user's settings.
     * Loads user settings (represented in a style/setting serialized String form) according to the storage
     * configuration of the entity calling this method.
     * Returns <code>null</code> if the save user settings are not currently stored.
     *
     * @param key The secret key used to authenticate the request
     * @return The previously saved settings or null if no settings were saved previously.
     * @throws RemoteException If we can't load the settings because of connectivity problems.
     */
    Map<String, String> loadSettings(String key) throws RemoteException;

    /**
     * Save the user's mobile settings according to the corresponding <code>UserKey</code>.
     * Overwrites settings if a previously-stored user settings already exist.
     *
     * @param userKey       The unique identifier of the User
     * @param mobilePlatform The user's mobile platform
     * @param settings     The mobile settings to be saved in key/value form
     * @param key          The secret key used to authenticate the request
     * @throws UserNotFoundException when the specified user is not known to the service
     * @throws RemoteException       if we can't save the settings data
     */
    void saveMobileSettings(UserKey userKey, MobilePlatform mobilePlatform, Map<String, String> settings,
                            String key) throws UserNotFoundException, RemoteException;

    /**
     * Load previously stored mobile settings corresponding to the specific <code>UserKey</code>.
     * Returns <code>null</code> if the save user settings are not currently stored.
     *
     * @param userKey       The unique identifier of the User
     * @param mobilePlatform The user's mobile platform
     * @return The previously saved settings or null if no settings were saved previously.
     * @throws UserNotFoundException when the specified user is not known to the service
     * @throws RemoteException       if we can't load the settings because of connectivity problems.
     */
    LoadMobileSettingsResponse loadMobileSettings(UserKey userKey, MobilePlatform mobilePlatform)
            throws UserNotFoundException, RemoteException;

    /**
     * Delete set of previously stored mobile settings corresponding to the specific <code>UserKey</code>.
     * This method allows to delete settings by platform, keys, combination of platform and keys or every
     * setting available for the user.
     *
     * @param request Instance of {@link DeleteMobileSettingRequest} used to represent various delete cases.
     * @param key     The secret key used to authenticate the request
     * @throws UserNotFoundException when the specified user is not known to the service
     * @throws RemoteException       if a network error happens
     */
    void deleteMobileSettings(DeleteMobileSettingRequest request, String key)
            throws UserNotFoundException, RemoteException;
}
