/*
 * Pairs a routing value with an integer weight and stores the weight as the text "weight=N", which
 * getProperties writes and the string constructor reads back.
 */
package com.fenvetro.tos.data.dict;

import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.enums.Routing;

/**
 * Dictionary item holding a {@link Routing} with its priority (weight).
 * <p>
 * All instances of this class are immutable.
 */
public final class RoutingDictionaryItem extends DictionaryItem<Routing> {

    private static final long serialVersionUID = 8266986519196934502L;

    static {
        SerializerFactory.registerClass(RoutingDictionaryItem.class);
    }

    private final int weight;

    public RoutingDictionaryItem(Routing routing, String properties) {
        this(routing, parseWeight(properties));
    }

    public RoutingDictionaryItem(Routing routing, int weight) {
        super(routing);

        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public String getProperties() {
        return "weight=" + weight;
    }

    @Override
    public void verify() throws InvalidStructureException {
        super.verify();

        if (value == null)
            throw new InvalidStructureException("Routing can not be empty");

        // Zero and negative weights are rejected after the base checks and the non-null routing
        // check.
        if (weight <= 0)
            throw new InvalidStructureException("Weight have to be greater than 0");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof RoutingDictionaryItem))
            return false;

        // Weight takes part in both equality and hashing, so the same routing with different
        // weights gives unequal items.
        return super.equals(obj) && weight == ((RoutingDictionaryItem) obj).weight;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        return prime * super.hashCode() + weight;
    }

    private static int parseWeight(String properties) {
        // Skips the first seven characters without checking that they read "weight=" and parses
        // the rest, so "weight=5" gives 5. A non-numeric remainder raises NumberFormatException
        // and a shorter string raises StringIndexOutOfBoundsException.
        return Integer.parseInt(properties.substring("weight=".length()));
    }
}
