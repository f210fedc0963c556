/*
 * Callback contract for one TradingEntity subtype that covers pairing request entities with
 * updated ones, failures tied to a Request, newly added entities, per-entity status changes and
 * order book entities; both set-returning methods yield integer ids.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.TradingEntity;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.ui.net.Request;

import java.util.Collection;
import java.util.Set;

public interface ITradingRequestListener<T extends TradingEntity> {

    Set<Integer> setEntitiesIdAndUpdate(Collection<T> requestEntities, Collection<T> updatedEntities);
    Set<Integer> processFailedEntities(Collection<T> entities, Request request);
    void addNewEntities(Collection<T> entities);
    void processEntityStateChange(T entity, OrderStatus orderStatus);
    boolean processEntity(OrderBookEntity entity);
}
