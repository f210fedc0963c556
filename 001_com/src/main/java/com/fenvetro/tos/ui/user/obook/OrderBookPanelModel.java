/*
 * Default model settings: four show modes in fixed order, the first of which an empty
 * configuration selects, and an identity column modifier that leaves the column list unchanged.
 */
package com.fenvetro.tos.ui.user.obook;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public abstract class OrderBookPanelModel {

    public List<OrderBookMode> getShowOrdersModes() {
        return Arrays.asList(
                OrderBookMode.ALL_ORDERS,
                OrderBookMode.WORKING_ONLY,
                OrderBookMode.FILLS_ONLY,
                OrderBookMode.WORKING_AND_FILLS);
    }

    public Function<String, String> getColumnsListModifier() {
        return Function.identity();
    }
}
