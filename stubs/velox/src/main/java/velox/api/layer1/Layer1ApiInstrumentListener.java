// Stand-in for velox.api.layer1.Layer1ApiInstrumentListener of the outside order-book engine, which
// no registry serves.
package velox.api.layer1;

import velox.api.layer1.data.InstrumentInfo;

/**
 * Hears of the instruments a provider adds and removes.
 */
public interface Layer1ApiInstrumentListener {

    void onInstrumentAdded(String alias, InstrumentInfo instrumentInfo);

    void onInstrumentRemoved(String alias);

    void onInstrumentNotFound(String symbol, String exchange, String type);

    void onInstrumentAlreadySubscribed(String alias, String exchange, String type);
}
