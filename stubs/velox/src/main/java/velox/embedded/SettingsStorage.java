// Stand-in for velox.embedded.SettingsStorage of the outside order-book engine, which no registry
// serves.
package velox.embedded;

/**
 * Where the engine keeps its settings, as bytes under a key.
 */
public interface SettingsStorage {

    void saveSettings(String key, byte[] data);

    /**
     * The bytes saved under the key, or null when there are none.
     */
    byte[] loadSettings(String key);
}
