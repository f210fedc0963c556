// Stand-in for velox.api.layer1.data.LoginFailedReason of the outside order-book engine, which no
// registry serves.
package velox.api.layer1.data;

/**
 * Why a provider could not log in.
 */
public enum LoginFailedReason {
    /**
     * The engine's feature package was not confirmed.
     */
    FORBIDDEN
}
