// Stand-in for velox.api.layer1.Layer1ApiAdminListener of the outside order-book engine, which no
// registry serves.
package velox.api.layer1;

import velox.api.layer1.data.DisconnectionReason;
import velox.api.layer1.data.LoginFailedReason;
import velox.api.layer1.data.SystemTextMessageType;

/**
 * Hears of a provider's login and connection.
 */
public interface Layer1ApiAdminListener {

    void onLoginFailed(LoginFailedReason reason, String message);

    void onLoginSuccessful();

    void onConnectionLost(DisconnectionReason reason, String message);

    void onConnectionRestored();

    void onSystemTextMessage(String message, SystemTextMessageType type);

    /**
     * A message of the provider's own, such as a ProviderSelectorMessage.
     */
    void onUserMessage(Object data);
}
