/*
 * Splits an order quantity among accounts in proportion to stored per-account numbers, rounding
 * each share to a multiple of a divisor and giving the remainder to the last account. The stored
 * map is copied in by setDistribution or loaded from preferences, where it is kept as text written
 * by encode and read back by decode. KEY reads a distributor for a context, falling back to an
 * empty one.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Order quantity distribution among accounts
 */
public class QuantityDistributor implements Configurable {
    public static class QuantityDistributorProperty extends PropertyKey<QuantityDistributor> {
        public QuantityDistributor getQuantityDistributor(ContextDescriptor cd) {
            QuantityDistributor distributor = getValue(cd);
            // The fallback distributor has an empty map and is not stored back under the key.
            return distributor != null ? distributor : new QuantityDistributor();
        }
    }

    public static final QuantityDistributorProperty KEY = new QuantityDistributorProperty();

    /**
     * Preference node holding the map as text through encode and decode, empty by default.
     */
    private static final Node<Map<String, Number>> QUANTITIES = Node.withCodecs("QUANTITIES", Collections.emptyMap(),
            QuantityDistributor::encode, QuantityDistributor::decode);

    /**
     * Absolute values are used as weights; accounts missing from the map weigh 0.
     */
    private Map<String, Number> accountQuantity = Collections.emptyMap();

    public QuantityDistributor() {
    }

    public QuantityDistributor(Map<String, ? extends Number> account_quantity) {
        setDistribution(account_quantity);
    }

    public Map<String, Number> distributeQuantity(double quantity, double divisor, Collection<String> account_codes) {
        return distributeQuantity(accountQuantity, quantity, divisor, account_codes);
    }

    /**
     * Example: quantity 100, divisor 10, shares A=1 and B=2 in that order; A gets floor(100 × 1/3
     * / 10 + 0.5) × 10 = 30, and B, now the only account left, gets the remaining 70. Iteration
     * order of account_codes decides who takes the remainder, and an empty collection gives an
     * empty map.
     */
    public static Map<String, Number> distributeQuantity(Map<String, ? extends Number> quanityMap, double quantity, double divisor, Collection<String> account_codes) {
        // A divisor of 1 or less falls back to 1, rounding shares to whole units.
        if (divisor <= 1) {
            divisor = 1;
        }
        int count = account_codes.size();
        double sum = 0;
        for (String account_code : account_codes) {
            Number aq = quanityMap.get(account_code);
            double share = aq == null ? 0 : Math.abs(aq.doubleValue());
            sum += share;
        }
        Map<String, Number> result = new HashMap<>();
        for (String account_code : account_codes) {
            Number aq = quanityMap.get(account_code);
            double share = aq == null ? 0 : Math.abs(aq.doubleValue());
            double qty;
            // The last remaining account takes whatever quantity is left unrounded, so the results
            // add up to the input quantity.
            if (count == 1) {
                qty = quantity;
            } else {
                // If the remaining weights sum to zero, the rest is split equally among the
                // remaining accounts.
                double mult = TosMath.equals(sum, 0) ? 1.0 / count : share / sum;
                qty = Math.floor(quantity * mult / divisor + 0.5) * divisor;
            }
            result.put(account_code, qty);
            // Quantity, count and sum shrink after each account so later shares are taken from
            // what is left, carrying earlier rounding into the remainder.
            quantity -= qty;
            count--;
            sum -= share;
        }
        return result;
    }

    public void setDistribution(Map<String, ? extends Number> accountQuantity) {
        // Copied into a new HashMap, so later changes to the caller's map do not affect this
        // distributor.
        this.accountQuantity = new HashMap<>(accountQuantity);
    }

    public void configure(Preferences prefs) {
        loadConfiguration(prefs);
    }

    @Override
    public void loadConfiguration(Preferences prefs) {
        // Replaces the whole map with the stored one, or the node's empty default.
        this.accountQuantity = prefs.get(QUANTITIES);
    }

    @Override
    public void storeConfiguration(Preferences prefs) {
        prefs.put(QUANTITIES, accountQuantity);
    }

    /**
     * Writes key:value pairs joined by commas, e.g. A:1.0,B:2.0; keys or values containing ',' or
     * ':' do not read back as written.
     */
    public static <K, V> String encode(Map<K, V> distribution) {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<K, V> entry : distribution.entrySet()) {
            data.append(entry.getKey()).append(':').append(entry.getValue()).append(',');
        }
        if (data.length() > 0) {
            data.deleteCharAt(data.length() - 1); // delete last ','
        }
        return data.toString();
    }

    public static Map<String, Number> decode(String data) {
        Map<String, Number> result = new HashMap<>();
        StringTokenizer st = new StringTokenizer(data, ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            int i = token.indexOf(':');
            // Needs a non-empty key before the first ':' and text after it; tokens that fail this
            // or whose value does not parse as a double are dropped.
            if (i > 0 && i < token.length() - 1) {
                try {
                    result.put(token.substring(0, i), new Double(token.substring(i + 1)));
                } catch (Exception ignored) {
                    // malformed entries are skipped
                }
            }
        }
        return result;
    }

}
