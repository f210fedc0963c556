/*
 * Lists the two actions a condition can trigger on an order, each with a numeric id and a name.
 */
package com.fenvetro.tos.enums;

public enum OrderConditionType {
    SUBMIT(0, "SUBMIT"),
    CANCEL(1, "CANCEL");

    private final int id;
    private final String name;

    OrderConditionType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches the name exactly; a null or unknown name throws IllegalArgumentException.
     */
    public static OrderConditionType find(String name) {
        for (OrderConditionType oct : values()) {
            if (oct.getName().equals(name)) {
                return oct;
            }
        }
        throw new IllegalArgumentException("Enum not found for name '" + name + "'");
    }
}
