// Stand-in for velox.api.layer1.data.DisconnectionReason of the outside order-book engine, which no
// registry serves.
package velox.api.layer1.data;

/**
 * Why a provider lost its connection. The stand-in's provider never connects, so it names no
 * reason.
 */
public enum DisconnectionReason {
}
