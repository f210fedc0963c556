// Stand-in for velox.api.layer1.Layer1ApiProvider of the outside order-book engine, which no
// registry serves.
package velox.api.layer1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import velox.api.layer1.data.LoginFailedReason;
import velox.api.layer1.data.SubscribeInfo;

/**
 * The engine's market data provider and its listeners. The stand-in's provider never logs in, so
 * it holds no instruments: a subscription finds nothing and an unsubscription has nothing to
 * remove.
 */
public final class Layer1ApiProvider {

    private final List<Layer1ApiAdminListener> adminListeners = new CopyOnWriteArrayList<>();
    private final List<Layer1ApiInstrumentListener> instrumentListeners = new CopyOnWriteArrayList<>();

    public void addListener(Layer1ApiAdminListener listener) {
        adminListeners.add(listener);
    }

    public void addListener(Layer1ApiInstrumentListener listener) {
        instrumentListeners.add(listener);
    }

    public void removeListener(Layer1ApiAdminListener listener) {
        adminListeners.remove(listener);
    }

    public void removeListener(Layer1ApiInstrumentListener listener) {
        instrumentListeners.remove(listener);
    }

    public void subscribe(SubscribeInfo info) {
        instrumentListeners.forEach(listener -> listener.onInstrumentNotFound(info.symbol, info.exchange, info.type));
    }

    /**
     * Drops the instrument of the alias; the provider holds none.
     */
    public void unsubscribe(String alias) {
    }

    /**
     * Tells the admin listeners that the login failed.
     */
    public void loginFailed(LoginFailedReason reason, String message) {
        adminListeners.forEach(listener -> listener.onLoginFailed(reason, message));
    }
}
