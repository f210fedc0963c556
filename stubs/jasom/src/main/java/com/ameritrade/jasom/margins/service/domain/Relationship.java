// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Orders tied to a primary order: with {@link Type#Cancel} only one of them can fill.
 */
public class Relationship implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type {
        Cancel, Trigger
    }

    private final Type type;
    private final Order primaryOrder;
    private final List<Order> relatedOrders = new ArrayList<>();

    public Relationship(Type type, Order primaryOrder) {
        this.type = type;
        this.primaryOrder = primaryOrder;
    }

    public Type getType() {
        return type;
    }

    public Order getMainOrder() {
        return primaryOrder;
    }

    public void addRelatedOrders(Order order) {
        relatedOrders.add(order);
        order.setRelationship(this);
    }

    public List<Order> getRelatedOrders() {
        return Collections.unmodifiableList(relatedOrders);
    }
}
