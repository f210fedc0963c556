/*
 * Names the categories a validation can fall into, each with a readable description. VALID is the
 * one success category.
 */
package com.fenvetro.tos.orders.strategy.roller.validation;

public enum Case {
    INSTRUMENT("instrument"),
    ACTIVE_TIME("active time"),
    MOVE_TO_MARKE_TIME("move to market time"),
    STRIKE("strike specifier"),
    EXPIRATION("expiration specifier"),
    ID("id"),
    TIME("time"),
    PERCENTAGE("percentage"),
    TIMEFRAME("timeframe"),
    QUANTITY("quantity"),
    TYPE("type"),
    COMMENT("comment"),
    REPLACE("replace"),
    STATUS("status"),
    ELIGIBILITY("eligibility"),
    PARTIAL_FILL("partial fill"),
    VALID("valid");

    private final String description;

    Case(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns true only for VALID. Every other constant, and null, gives false.
     */
    public static boolean isValid(Case aCase) {
        return aCase == VALID;
    }
}
