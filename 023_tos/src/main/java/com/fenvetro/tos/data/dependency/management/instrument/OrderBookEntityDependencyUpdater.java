/*
 * A Consumer of a list of any OrderBookEntity subtype, declaring no methods of its own.
 */
package com.fenvetro.tos.data.dependency.management.instrument;

import com.fenvetro.tos.data.OrderBookEntity;

import java.util.List;
import java.util.function.Consumer;

public interface OrderBookEntityDependencyUpdater extends Consumer<List<? extends OrderBookEntity>> {

}
