// Stand-in for velox.api.layer1.data.ProviderType of the outside order-book engine, which no
// registry serves.
package velox.api.layer1.data;

/**
 * A kind of market data source the engine can connect to.
 */
public enum ProviderType {
    DXFEED("dxfeed");

    private final String programmaticName;

    ProviderType(String programmaticName) {
        this.programmaticName = programmaticName;
    }

    /**
     * The name instrument types of this source end with.
     */
    public String getProgrammaticName() {
        return programmaticName;
    }
}
