package com.fenvetro.tos.util;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.util.marker.OrderGroupMarkerSearch;
import com.fenvetro.tos.util.marker.OrderGroupMarkerStrategy;
import com.fenvetro.tos.util.marker.OrderGroupMarkerStrategyFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Kind of relationship between orders of a group. Each marker delegates matching,
 * validation and marking of orders to its strategy.
 */
public enum OrderGroupMarker {
    /**
     * Each constant holds a wire code, a UI code and a localized name. OVERFLATTEN has no name, so
     * fromFullName(null) returns it.
     */
    ALONE("SINGLE", "single", OrderGroupMarkerGuiName.ALONE),
    INDEPENDENT("ALL", "blast_all", OrderGroupMarkerGuiName.INDEPENDENT),
    OTO_CHAIN("1SEQ", "1st_trgs_seq", OrderGroupMarkerGuiName.OTO_CHAIN),
    FIRST_TRIGGERS_ALL("1ALL", "1st_trgs_all", OrderGroupMarkerGuiName.FIRST_TRIGGERS_ALL),
    FIRST_TRIGGERS_OCO("1OCO", "1st_trgs_oco", OrderGroupMarkerGuiName.FIRST_TRIGGERS_OCO),
    FIRST_TRIGGERS_2_OCO("1 2*OCO", "1st_trgs_2_oco", OrderGroupMarkerGuiName.FIRST_TRIGGERS_2_OCO),
    FIRST_TRIGGERS_3_OCO("1 3*OCO", "1st_trgs_3_oco", OrderGroupMarkerGuiName.FIRST_TRIGGERS_3_OCO),
    OCO("OCO", "oco", OrderGroupMarkerGuiName.OCO),
    PAIR("PAIR", "pair", OrderGroupMarkerGuiName.PAIR),
    QUEUE("QUEUE", "queue", OrderGroupMarkerGuiName.QUEUE),
    OVERFLATTEN("OVERFLATTEN", "overflatten", null);

    private final String code, uiCode;
    private final OrderGroupMarkerStrategy strategy;
    private final String fullName;

    /**
     * Markers in the order in which they are tried when matching a group of orders.
     */
    public static final List<OrderGroupMarker> MATCHING_MARKERS = Arrays.asList(OVERFLATTEN, PAIR, OCO, ALONE, INDEPENDENT, FIRST_TRIGGERS_ALL, FIRST_TRIGGERS_OCO, FIRST_TRIGGERS_2_OCO, FIRST_TRIGGERS_3_OCO, OTO_CHAIN);

    OrderGroupMarker(String code, String uiCode, String fullName) {
        this.code = code;
        this.uiCode = uiCode;
        this.fullName = fullName;
        // One strategy per constant, created from its code when the enum initializes.
        this.strategy = OrderGroupMarkerStrategyFactory.createStrategy(code);
    }

    /**
     * Unknown or null codes throw EnumerableNotFoundException rather than returning null.
     */
    public static OrderGroupMarker find(String code) {
        for (OrderGroupMarker marker : OrderGroupMarker.values())
            if (marker.code.equals(code))
                return marker;
        throw new EnumerableNotFoundException();
    }

    public String getCode() {
        return code;
    }

    public String getUiCode() {
        return uiCode;
    }

    public String getFullName() {
        return fullName;
    }

    public static OrderGroupMarker fromFullName(String name) {
        return Arrays.stream(OrderGroupMarker.values())
                .filter(marker -> Objects.equals(marker.getFullName(), name))
                .findFirst()
                .orElse(null);
    }

    /**
     * Find the type of relationship {@link OrderGroupMarker}
     * between orders list {@link OrderData} items
     *
     * @param orders group under validated
     * @return marker if success
     * @throws IllegalArgumentException if failure
     * @see OrderGroupMarker
     */
    public static OrderGroupMarker find(Collection<? extends OrderData> orders) {
        // Validation runs before any strategy is tried, and its failures propagate to the caller.
        OrderGroupMarkerSearch context = new OrderGroupMarkerSearch(orders);
        context.validate();
        for (OrderGroupMarker marker : MATCHING_MARKERS)
            if (marker.strategy.match(orders, context))
                return marker;
        throw new IllegalArgumentException("Undefined OrderGroupMarker");
    }

    public <T extends OrderData> void markOrders(List<T> orders, boolean clearOco) {
        // Ids come from the shared DEFAULT counter.
        markOrders(orders, OrderGroupIdProvider.DEFAULT, clearOco);
    }

    public <T extends OrderData> void markOrders(List<T> orders) {
        markOrders(orders, true);
    }

    public <T extends OrderData> void markOrders(List<T> orders, OrderGroupIdProvider idProvider) {
        markOrders(orders, idProvider, true);
    }

    /**
     * Add marks at Orders entity.
     *
     * @param orders     the group an entity that composed with a complex structure
     * @param idProvider group identifier strategy
     * @param clearOco   reset oco marks in orders
     */
    public <T extends OrderData> void markOrders(List<T> orders, OrderGroupIdProvider idProvider, boolean clearOco) {
        // Invalid groups are left unmarked without an error; verify reports the message instead.
        if (strategy.isValidGroup(orders) != null)
            return;
        strategy.markOrders(orders, idProvider);
        // OCO marks are cleared after marking, so the strategy's marking step must not depend on
        // them being cleared.
        if (clearOco)
            strategy.clearOco(orders);
    }

    /**
     * True only for OCO and the three first-triggers-OCO markers. A null key throws
     * NullPointerException.
     */
    public static boolean isOcoBasedMarker(OrderGroupMarker key) {
        return key.equals(OCO) || key.equals(FIRST_TRIGGERS_OCO) || key.equals(FIRST_TRIGGERS_2_OCO) || key.equals(FIRST_TRIGGERS_3_OCO);
    }

    /**
     * Orders validation. If is bad - will be thrown an exception
     *
     * @param orders group for verification
     * @throws InvalidStructureException
     */
    public <T extends OrderData> void verify(List<T> orders) throws InvalidStructureException {
        String msg = strategy.isValidGroup(orders);
        if (msg != null)
            throw new InvalidStructureException(msg);
    }


    /**
     * Checks whether the order can be included in the group.
     *
     * @param order candidate entity for inclusion
     * @return error message or null
     */
    public <T extends OrderData> String isValidForGroup(T order) {
        return strategy.isValidForGroup(order);
    }

    /**
     * QUEUE and OVERFLATTEN exist for matching and marking but are hidden from the UI.
     */
    public boolean isUIVisible() {
        return !(this == QUEUE || this == OVERFLATTEN);
    }
}
