// Stand-in for velox.api.layer1.data.InstrumentInfo of the outside order-book engine, which no
// registry serves.
package velox.api.layer1.data;

/**
 * What the engine knows of a subscribed instrument.
 */
public class InstrumentInfo {

    /**
     * The price of one price step; NaN while it is not known.
     */
    public final double pips;

    public InstrumentInfo(double pips) {
        this.pips = pips;
    }
}
