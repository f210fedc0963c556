/*
 * Defines seven transition groups, T1 to T7, each carrying a persistence code equal to its digit.
 * One find overload matches a constant's name and the other matches the code. Both scan all values
 * in order and return null when nothing matches.
 */
package com.fenvetro.tos.enums;

public enum TransitionGroup {
    T1(1),
    T2(2),
    T3(3),
    T4(4),
    T5(5),
    T6(6),
    T7(7);

    TransitionGroup(int persistenceCode) {
        this.persistenceCode = persistenceCode;
    }

    public static TransitionGroup find(String key) {
        for (TransitionGroup transitionGroup : values()) {
            if (transitionGroup.toString().equals(key)) {
                return transitionGroup;
            }
        }
        return null;
    }

    public int getPersistenceCode() {
        return persistenceCode;
    }

    public static TransitionGroup find(int groupId) {
        for (TransitionGroup transitionGroup : values()) {
            if (transitionGroup.getPersistenceCode() == groupId) {
                return transitionGroup;
            }
        }
        return null;
    }

    private final int persistenceCode;
}
