/*
 * Converts collections of OrderGroup to a JSON array string and back for storage. Each group
 * becomes an object holding its marker's enum name and a list of entries; each entry holds the
 * order's own text form, a flag that chooses the parser with the 4dp quantity option, and one
 * tax-lot method name per leg in leg order. Reading rebuilds the orders with DataParsers and
 * reapplies the tax-lot methods by leg index. A group whose order text fails to parse is logged
 * and dropped, while unreadable JSON yields an empty list.
 */
package com.fenvetro.tos.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.util.DataParsers;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class OrderGroupsSerialization {
    private static final Logging log = Logging.getLogging(OrderGroupsSerialization.class);

    /**
     * JSON keys shared by the writer and the reader; renaming one on a single side loses that
     * field when saved groups are read.
     */
    private static final String MARKER_KEY = "marker";
    private static final String ORDERS_AND_TAX_LOTS_KEY = "orders_and_tax_lots";
    private static final String ORDER_KEY = "order";
    private static final String TAX_LOTS_KEY = "tax_lots";
    private static final String ALLOW_4DP_IN_QTY = "allow_4dp_in_qty";

    private OrderGroupsSerialization() {} // not instantiable

    /**
     * Serialize {@link OrderGroup}s into their string representation.
     *
     * @param groups {@link OrderGroup}s for serialization.
     * @return string representation of the given {@link OrderGroup}s.
     */
    public static String groupsToString(Collection<? extends OrderGroup> groups) {
        // Null or empty input gives null, not an empty JSON array; groupsFromString turns null
        // back into an empty list.
        if (groups == null || groups.isEmpty())
            return null;

        JSONArray groupsAsJson = new JSONArray();
        for (OrderGroup group : groups) {
            JSONObject groupAsJson = new JSONObject();
            groupAsJson.put(MARKER_KEY, enumToString(group.getMarker()));
            JSONArray ordersAndTaxLots = new JSONArray();

            for (OrderData order : group.getOrders()) {
                JSONObject orderAndTaxLots = new JSONObject();
                // resetTag runs before toString, so the saved text is taken after the reset; it
                // also changes the live order object.
                order.resetTag();
                orderAndTaxLots.put(ORDER_KEY, order.toString());
                orderAndTaxLots.put(ALLOW_4DP_IN_QTY, order.is4dpInQtyAllowed());
                JSONArray taxLotsAsJson = new JSONArray();
                // Tax-lot methods are stored by leg position, and a null method becomes a JSON
                // null.
                for (int k = 0; k < order.getLegsCount(); k++) {
                    taxLotsAsJson.add(enumToString(order.getLeg(k).getTaxLotMethod()));
                }
                orderAndTaxLots.put(TAX_LOTS_KEY, taxLotsAsJson);
                ordersAndTaxLots.add(orderAndTaxLots);
            }
            groupAsJson.put(ORDERS_AND_TAX_LOTS_KEY, ordersAndTaxLots);
            groupsAsJson.add(groupAsJson);
        }

        return groupsAsJson.toJSONString();
    }

    /**
     * De-serializes provided string to {@link OrderGroup}s
     *
     * @param groupsAsString string representation of the {@link OrderGroup}s.
     * @return {@link OrderGroup}s
     */
    public static Collection<OrderGroup> groupsFromString(String groupsAsString) {
        // Null or empty text gives an empty list.
        if (groupsAsString == null || groupsAsString.isEmpty())
            return Collections.emptyList();
        try {
            JSONArray groupsAsJson = (JSONArray) JSONValue.parseWithException(groupsAsString);
            Collection<OrderGroup> groups = new ArrayList<>(groupsAsJson.size());
            for (int i = 0; i < groupsAsJson.size(); i++) {
                // Per-group try: a java.text.ParseException from parsing an order drops only that
                // group. Cast failures and unknown enum names are not caught here and propagate to
                // the caller.
                try {
                    JSONObject groupAsJson = (JSONObject) groupsAsJson.get(i);
                    OrderGroupMarker deserializedMarker = stringToEnum(OrderGroupMarker.class, (String) groupAsJson.get(MARKER_KEY));
                    JSONArray ordersAndTaxLots = (JSONArray) groupAsJson.get(ORDERS_AND_TAX_LOTS_KEY);
                    List<OrderData> orders = new ArrayList<>();
                    for (Object o : ordersAndTaxLots) {
                        JSONObject orderAndTaxLots = (JSONObject) o;
                        // Entries without the flag, or with it false, are read with
                        // DataParsers.DEFAULT; a true flag selects DEFAULT_4DP.
                        boolean isSchwab = orderAndTaxLots.containsKey(ALLOW_4DP_IN_QTY) && (Boolean) orderAndTaxLots.get(ALLOW_4DP_IN_QTY);
                        DataParsers parser = isSchwab ? DataParsers.DEFAULT_4DP : DataParsers.DEFAULT;
                        OrderData order = parser.parseOrder((String) orderAndTaxLots.get(ORDER_KEY));
                        JSONArray serializedTaxLots = (JSONArray) orderAndTaxLots.get(TAX_LOTS_KEY);
                        // Saved tax lots are applied to legs by index, so the parsed order needs
                        // at least as many legs as there are saved entries.
                        for (int j = 0; j < serializedTaxLots.size(); j++) {
                            String serializedTaxLot = (String) serializedTaxLots.get(j);
                            order.getLeg(j).setTaxLotMethod(stringToEnum(TaxLotMethod.class, serializedTaxLot));
                        }
                        orders.add(order);
                    }
                    groups.add(new OrderGroup(deserializedMarker, orders));
                } catch (ParseException e) {
                    log.warn(e.getMessage() + " - the order group is removed from the saved orders queue. Group as json: " + groupsAsJson.get(i));
                }
            }
            return groups;
        } catch (org.json.simple.parser.ParseException e) {
            log.error("Failed to deserialize saved order groups.", e);
        }
        return Collections.emptyList();
    }

    /**
     * Enum name that tolerates null, so a missing marker or tax-lot method is stored as JSON null.
     */
    private static String enumToString(Enum<?> e) {
        return e == null ? null : e.name();
    }

    /**
     * Reverse of enumToString; an unknown name makes Enum.valueOf throw IllegalArgumentException.
     */
    private static <T extends Enum<T>> T stringToEnum(Class<T> c, String s) {
        return s == null ? null : Enum.valueOf(c, s);
    }
}
