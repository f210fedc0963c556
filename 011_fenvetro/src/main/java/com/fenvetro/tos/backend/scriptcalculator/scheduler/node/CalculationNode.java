package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

/**
 * Entry point that takes entities into calculation and withdraws them again by key.
 */
public interface CalculationNode {
    /**
     * Adds the entity to calculation process
     *
     * @param key    unique entity id
     * @param entity entity
     */
    void add(final String key, CalculationEntity entity);

    /**
     * Removes the entity from calculation
     *
     * @param key unique entity id
     */
    void remove(String key);
}
