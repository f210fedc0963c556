/*
 * Identifies a schedule by a name plus a category, comparing by value so separately built keys
 * with the same name and category are interchangeable as map keys. Each constant below registers
 * itself in REGISTERED as the class initializes. findByName returns a registered instance when
 * name and category match and otherwise builds an unregistered one, and getRoutingKey builds
 * per-routing keys in the ROUTING category.
 */
package com.fenvetro.tos.data.cfg;

import com.fenvetro.tos.enums.Routing;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TimingKey implements Serializable {
    private static final long serialVersionUID = -194458311531141841L;
    private static final String ROUTING_POSTFIX = ".ACTIVE_HOURS";

    /**
     * Must stay declared above the constants: static initializers run in text order, and each
     * constant's constructor calls registerKey, which would hit a null map if this came later.
     * Keyed by name alone, so registering a second key with the same name replaces the first.
     */
    public static final Map<String, TimingKey> REGISTERED = new HashMap<>();

    public static final TimingKey REGULAR_TRADING =
        new TimingKey("REGULAR_TRADING", TimingConfigurationCategory.GLOBAL, true);
    public static final TimingKey AUTO_TRADING =
        new TimingKey("AUTO_TRADING", TimingConfigurationCategory.GLOBAL, true);
    public static final TimingKey SURE_TRADING =
        new TimingKey("SURE_TRADING", TimingConfigurationCategory.GLOBAL, true);
    public static final TimingKey EXTRA_15M_TRADING =
        new TimingKey("EXTRA_15M_TRADING", TimingConfigurationCategory.GLOBAL, true);
    public static final TimingKey MOC_LOC_TRADING =
        new TimingKey("MOC_LOC_TRADING", TimingConfigurationCategory.GLOBAL, true);
    public static final TimingKey MOC_LOC_FILLING =
        new TimingKey("MOC_LOC_FILLING", TimingConfigurationCategory.GLOBAL, true);
    public static final TimingKey REGULAR_QUARANTINE_TIME =
        new TimingKey("REGULAR_QUARANTINE_TIME", TimingConfigurationCategory.GLOBAL, true);

    public static final TimingKey UNFAKE =
        new TimingKey("UNFAKE", TimingConfigurationCategory.GLOBAL, true);

    public static final TimingKey FX_AUTO_RESHIP =
         new TimingKey("FX_AUTO_RESHIP", TimingConfigurationCategory.GLOBAL, true);

    public static final TimingKey UNDERLYING_SNAPSHOT_EOD =
        new TimingKey("UNDERLYING_SNAPSHOT_EOD", TimingConfigurationCategory.GLOBAL, true);

    public static final TimingKey END_ALLOCATION =
        new TimingKey("END_ALLOCATION", TimingConfigurationCategory.GLOBAL, true);
    public static final TimingKey FINAL_ORDERS_ALLOCATION =
        new TimingKey("FINAL_ORDERS_ALLOCATION", TimingConfigurationCategory.GLOBAL, true);
    public static final TimingKey NON_FINAL_ORDERS_ALLOCATION =
        new TimingKey("NON_FINAL_ORDERS_ALLOCATION", TimingConfigurationCategory.GLOBAL, true);

    public static final TimingKey MARKET_HOURS =
        new TimingKey("MARKET_HOURS", TimingConfigurationCategory.GLOBAL, true);
    public static final TimingKey EXTENDED_TRADING_HOURS =
        new TimingKey("EXTENDED_TRADING_HOURS", TimingConfigurationCategory.GLOBAL, true);

    public static final TimingKey CBOE_ETH_TRADING =
        new TimingKey("CBOE_ETH_TRADING", TimingConfigurationCategory.GLOBAL, true);

    public static final TimingKey EXTO_TRADING =
        new TimingKey("EXTO_TRADING", TimingConfigurationCategory.GLOBAL, true);

    private static void registerKey(TimingKey key) {
        REGISTERED.put(key.getKey(), key);
    }

    // Find TimingKey by name, creates new key if not found. Note - this method should be used accurately.
    public static TimingKey findByName(String key, TimingConfigurationCategory category) {
        TimingKey result = REGISTERED.get(key);
        // A registered name with a different category is not returned; for example
        // findByName("MARKET_HOURS", ROUTING) yields a new ROUTING key that is not equal to the
        // GLOBAL constant.
        if (result != null && result.category == category) return result; // into registered
        // The new key is not added to REGISTERED, so repeated calls with an unknown name create
        // distinct but equal instances.
        return new TimingKey(key, category, false);
    }

    private final String key;

    private final TimingConfigurationCategory category;

    private TimingKey(String key, TimingConfigurationCategory category, boolean register) {
        this.key = key;
        this.category = category;
        if (register) registerKey(this);
    }

    public String getKey() {
        return key;
    }

    public TimingConfigurationCategory getCategory() {
        return category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of any subclass is never equal to a
        // plain TimingKey.
        if (o == null || getClass() != o.getClass()) return false;

        TimingKey timingKey = (TimingKey) o;

        if (category != timingKey.category) return false;
        if (!key.equals(timingKey.key)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        // Mixes in the category ordinal so the hash agrees with equals: with GLOBAL at 0 and
        // ROUTING at 1, keys sharing a name get hashes that differ by one.
        result = 31 * result + category.ordinal();
        return result;
    }

    public static TimingKey getRoutingKey(Routing routing) {
        // Appends .ACTIVE_HOURS to the routing's name(), so a routing named ABC maps to key
        // ABC.ACTIVE_HOURS in ROUTING; these keys are never registered.
        return new TimingKey(routing.name() + ROUTING_POSTFIX, TimingConfigurationCategory.ROUTING, false);
    }

    @Override
    public String toString() {
        return "TimingKey{key='" + key + "', category=" + category + '}';
    }
}
