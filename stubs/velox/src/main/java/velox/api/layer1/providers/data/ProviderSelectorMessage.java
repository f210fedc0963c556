// Stand-in for velox.api.layer1.providers.data.ProviderSelectorMessage of the outside order-book
// engine, which no registry serves.
package velox.api.layer1.providers.data;

import velox.api.layer1.data.ProviderType;

/**
 * A user message with which a provider tells which kind of source it is.
 */
public class ProviderSelectorMessage {

    public final ProviderType sourceProviderType;

    public ProviderSelectorMessage(ProviderType sourceProviderType) {
        this.sourceProviderType = sourceProviderType;
    }
}
