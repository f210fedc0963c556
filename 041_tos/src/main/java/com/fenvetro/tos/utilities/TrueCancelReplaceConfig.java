/*
 * Parses two property strings into per-routing rules: which accounts are allowed, and which order
 * type changes are allowed. Each setter builds a fresh map and publishes it with one write to a
 * volatile field, so the query methods see either the old or the new complete map, never a partly
 * filled one. A null input installs an empty map. Unknown routing or order type names are logged
 * and skipped, so one bad entry does not drop the others.
 */
package com.fenvetro.tos.utilities;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Routing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TrueCancelReplaceConfig {

    private static final Logging LOG = Logging.getLogging(TrueCancelReplaceConfig.class);

    private static final String ROUTING_LIST = "routingList";
    private static final String TYPE_CHANGES = "typeChanges";
    /**
     * Sentinel matched by identity in isAccountAllowed; an empty list stored for a routing means
     * every account is allowed there.
     */
    private static final Collection<String> ALL_ACCOUNTS = Collections.emptyList();

    private volatile Map<Routing, Collection<String>> routingMap = Collections.emptyMap();
    private volatile Map<Routing, Map<OrderType, Collection<OrderType>>> typeChanges = Collections.emptyMap();

    public int getRoutingMapSize() {
        return routingMap.size();
    }

    /**
     * Expected form is "ROUTING[:ACC,ACC];ROUTING...". For example, "R1;R2:A,B" lets any account
     * use R1 and only A and B use R2. A repeated routing keeps its last entry.
     */
    public void setRoutingList(String list) {
        if (list == null) {
            routingMap = Collections.emptyMap();
            return;
        }

        Map<Routing, Collection<String>> tmp = new EnumMap<Routing, Collection<String>>(Routing.class);
        String[] routingsAndAccounts = list.split(";");
        for (String routingAndAccountsString : routingsAndAccounts) {
            if (routingAndAccountsString.isEmpty())
                continue;
            String[] routingAndAccounts = routingAndAccountsString.split(":");
            String routingName = routingAndAccounts[0];
            Routing routing = Routing.parseString(routingName, null);
            if (routing == null) {
                // log error and continue
                LOG.error("Unknown routing name '" + routingName +"' in " + ROUTING_LIST + " property.");
                continue;
            }
            // String.split drops trailing empty strings, so "R1:" yields one element and also maps
            // to all accounts.
            tmp.put(routing, routingAndAccounts.length == 1 ? ALL_ACCOUNTS : new HashSet<String>(Arrays.asList(routingAndAccounts[1].split(","))));
        }
        routingMap = tmp;
    }

    public int getTypeChangesMapSize() {
        return typeChanges.size();
    }

    /**
     * Expected form is "ROUTING:FROM=TO|TO,FROM=TO;...". For example, "R1:LIMIT=MARKET|STOP" lets
     * R1 switch LIMIT to MARKET or STOP.
     */
    public void setTypeChanges(String typeChanges) {
        if (typeChanges == null) {
            this.typeChanges = Collections.emptyMap();
            return;
        }

        Map<Routing, Map<OrderType, Collection<OrderType>>> tmp = new EnumMap<Routing, Map<OrderType, Collection<OrderType>>>(Routing.class);
        String[] routingsAndTypeChanges = typeChanges.split(";");
        for (String routingAndTypeChangesString : routingsAndTypeChanges) {
            if (routingAndTypeChangesString.isEmpty())
                continue;
            String[] routingAndTypeChanges = routingAndTypeChangesString.split(":");
            String routingName = routingAndTypeChanges[0];
            Routing routing = Routing.parseString(routingName, null);
            if (routing == null) {
                // log error and continue
                LOG.error("Unknown routing name '" + routingName +"' in " + TYPE_CHANGES + " property.");
                continue;
            }
            // A routing with no type list is rejected, unlike setRoutingList, where a bare routing
            // means all accounts.
            if (routingAndTypeChanges.length == 1) {
                // log error and continue
                LOG.error("Empty parameters for routing '" + routingName + "' in " + TYPE_CHANGES + " property.");
                continue;
            }

            Map<OrderType, Collection<OrderType>> orderTypeCollectionMap = new HashMap<OrderType, Collection<OrderType>>();
            String[] typeChangeList = routingAndTypeChanges[1].split(",");

            for (String typeToTypes : typeChangeList) {
                if (typeToTypes.isEmpty())
                    continue;
                // "LIMIT=" splits to one element and is skipped. The origin is looked up first, so
                // an unknown origin is logged even when it has no replacements.
                String[] originTypeAndReplaceTypes = typeToTypes.split("=");
                String originType = originTypeAndReplaceTypes[0];
                OrderType orderType = getOrderType(originType);
                if (orderType == null)
                    continue;
                if (originTypeAndReplaceTypes.length == 1)
                    continue;

                Collection<OrderType> orderTypes = new ArrayList<OrderType>();
                // The pipe is escaped because split takes a regular expression. Unknown
                // replacement types are dropped one by one, and an origin left with none is not
                // stored.
                String[] replaceOrderTypes = originTypeAndReplaceTypes[1].split("\\|");
                for (String replaceOrderType : replaceOrderTypes) {
                    OrderType rOrderType = getOrderType(replaceOrderType);
                    if (rOrderType != null)
                        orderTypes.add(rOrderType);
                }
                if (!orderTypes.isEmpty())
                    orderTypeCollectionMap.put(orderType, orderTypes);
            }
            // A routing whose entries all failed is left out, so isTypeSwitchAllowed rejects any
            // change for it.
            if (!orderTypeCollectionMap.isEmpty()) {
                tmp.put(routing, orderTypeCollectionMap);
            }
        }
        this.typeChanges = tmp;
    }

    private static OrderType getOrderType(String type) {
        OrderType orderType = OrderType.find(type, null);
        if (orderType == null) {
            // log error and continue
            LOG.error("Unknown order type '" + type +"' in "+ TYPE_CHANGES + " property.");
        }
        return orderType;
    }

    public boolean isAccountAllowed(Routing routing, String accountCode) {
        Collection<String> accountCodes = routingMap.get(routing);
        // && binds tighter than ||. An unlisted routing returns false, and the sentinel allows any
        // account code, even null.
        return accountCodes == ALL_ACCOUNTS || accountCodes != null && accountCodes.contains(accountCode);
    }

    public boolean isTypeSwitchAllowed(Routing routing, OrderType fromType, OrderType toType) {
        // Keeping the same type is allowed even for routings absent from the config.
        if (fromType == toType) // same type by default allowed no matter what is set in config
            return true;

        // Anything not configured, whether routing or origin type, is refused.
        Map<OrderType, Collection<OrderType>> orderTypes = typeChanges.get(routing);
        if (orderTypes == null)
            return false;
        Collection<OrderType> types = orderTypes.get(fromType);
        return types != null && types.contains(toType);
    }
}
