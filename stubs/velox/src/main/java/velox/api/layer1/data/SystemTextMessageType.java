// Stand-in for velox.api.layer1.data.SystemTextMessageType of the outside order-book engine, which
// no registry serves.
package velox.api.layer1.data;

/**
 * The kind of a text message from a provider. The stand-in's provider sends none, so it names no
 * kind.
 */
public enum SystemTextMessageType {
}
