/*
 * Remote contract for storing, finding, hiding and deleting shared configurations, their
 * screenshots, and the items users have received. The RMIServiceInterface annotation marks it for
 * the RMI layer, and every method can fail with RemoteException. Payloads travel as
 * SharedConfigData and listings as SharedConfigItem, with items addressed either by numeric id or
 * by their String link. Methods with the SCS suffix mirror the plain ones but take the user id or
 * config id explicitly where the plain ones do not.
 */
package com.fenvetro.tos.config;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.ReceivedItemNotFoundException;
import com.fenvetro.tos.api.SharedConfigUniquenessException;
import com.fenvetro.tos.api.SharedItemNotFoundException;
import com.fenvetro.tos.api.SharedItemScreenshotNotFoundException;
import com.fenvetro.tos.api.UserNotFoundException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

@RMIServiceInterface
public interface SharedConfigService {


    /**
     * Copy operations are keyed by a caller-supplied sharedId. The save passes the screenshot
     * bytes, lineage id, hidden flag and dt alongside the payload in one call, and declares
     * SharedConfigUniquenessException for a clash.
     */
    void saveSharedConfigurationCopy(long sharedId, long orderId, long dt, String lineageId, boolean isHidden, byte[] imageBytes, SharedConfigData sharedOrderData)
        throws RemoteException, SharedConfigUniquenessException, SharedItemNotFoundException;
    void hideSharedConfigurationItemCopy(long sharedId) throws RemoteException, SharedItemNotFoundException;
    void deleteSharedConfigurationItemCopy(long sharedId) throws RemoteException, SharedItemNotFoundException;

    // Shared Items
    SharedConfigItem saveSharedConfiguration(SharedConfigData configData) throws RemoteException, UserNotFoundException;
    void updateSharedConfiguration(SharedConfigItem configItem) throws RemoteException, UserNotFoundException;
    List<SharedConfigItem> getUserSharedConfigurationItems() throws RemoteException;
    List<SharedConfigItem> getAllSharedConfigurationItems() throws RemoteException;
    List<SharedConfigItem> getFilteredSharedConfigurationItems(String nameFilter, Collection<SharedConfigType> typeFilter) throws RemoteException;
    SharedConfigData getSharedConfigurationData(String link) throws RemoteException, SharedItemNotFoundException;
    SharedConfigItem getSharedConfigurationItem(String link) throws RemoteException, SharedItemNotFoundException;
    List<SharedConfigItem> getSharedConfigLineages(List<String> configLinks) throws RemoteException, SharedItemNotFoundException;
    void deleteSharedConfigurationItem(long configId) throws RemoteException, SharedItemNotFoundException;
    void hideSharedConfigurationItem(long configId) throws RemoteException, SharedItemNotFoundException;
    byte[] getSharedItemImageBytes(String link) throws RemoteException, SharedItemNotFoundException, SharedItemScreenshotNotFoundException;

    /**
     * Declares IOException rather than RemoteException. Because RemoteException extends
     * IOException, remote failures are still covered, but callers must catch the wider type.
     */
    byte[] getSharedItemScaledImageBytes(String link, int width, int height)
        throws IOException, SharedItemNotFoundException, SharedItemScreenshotNotFoundException;
    void saveSharedItemImageBytes(long configId, byte[] imageBytes) throws RemoteException, SharedItemNotFoundException;

    // Shared Items (SCS API)
    SharedConfigItem saveSharedConfigurationSCS(int userId, SharedConfigData configData) throws RemoteException, UserNotFoundException;
    void updateSharedConfigurationSCS(SharedConfigItem configItem) throws RemoteException, UserNotFoundException;
    void deleteSharedConfigurationItemSCS(long configId) throws RemoteException, SharedItemNotFoundException;
    void hideSharedConfigurationItemSCS(long configId) throws RemoteException, SharedItemNotFoundException;
    SharedConfigData getSharedConfigurationDataSCS(String link) throws RemoteException, SharedItemNotFoundException;
    SharedConfigItem getSharedConfigurationItemSCS(String link) throws RemoteException, SharedItemNotFoundException;
    List<SharedConfigItem> getSharedConfigLineagesSCS(List<String> configLinks) throws RemoteException, SharedItemNotFoundException;
    List<SharedConfigItem> getUserSharedConfigurationItemsSCS(int userId) throws RemoteException;
    /**
     * Unlike getSharedItemImageBytes, which takes a link, the SCS variant takes a numeric config
     * id.
     */
    byte[] getSharedItemImageBytesSCS(long configId) throws RemoteException, SharedItemNotFoundException, SharedItemScreenshotNotFoundException;
    void saveSharedItemImageBytesSCS(long configId, byte[] imageBytes) throws RemoteException, SharedItemNotFoundException;

    // Received Items API
    List<ReceivedConfigItem> getUserReceivedItems(int fixedUserId) throws RemoteException;
    void addUserReceivedItem(ReceivedConfigItem receivedConfigItem) throws RemoteException, UserNotFoundException, SharedConfigUniquenessException;
    void deleteUserReceivedItem(ReceivedConfigItem receivedConfigItem) throws RemoteException, ReceivedItemNotFoundException;
    void setLineageSubscription(int userId, String lineageId, boolean isSubscribed) throws RemoteException, ReceivedItemNotFoundException;
    void deleteUserLineage(int userId, String lineageId) throws RemoteException, ReceivedItemNotFoundException;
}
