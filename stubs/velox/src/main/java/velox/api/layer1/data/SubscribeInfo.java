// Stand-in for velox.api.layer1.data.SubscribeInfo of the outside order-book engine, which no
// registry serves.
package velox.api.layer1.data;

/**
 * What to subscribe to: a symbol, its exchange (may be null) and its type.
 */
public class SubscribeInfo {

    public final String symbol;
    public final String exchange;
    public final String type;

    public SubscribeInfo(String symbol, String exchange, String type) {
        this.symbol = symbol;
        this.exchange = exchange;
        this.type = type;
    }
}
