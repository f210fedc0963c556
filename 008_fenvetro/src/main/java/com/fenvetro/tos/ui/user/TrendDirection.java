package com.fenvetro.tos.ui.user;

/**
 * Maps the sign of a comparison result to DOWN, NEUTRAL or UP, whose directions are -1, 0 and 1.
 */
public enum TrendDirection {
    DOWN(-1),

    NEUTRAL(0),

    UP(1);

    private final int direction;

    TrendDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    public static TrendDirection valueOf(int compare) {
        if (compare == 0)
            return NEUTRAL;

        return compare < 0 ? DOWN : UP;
    }

    public static TrendDirection valueOfDouble(double compare, double accuracy) {
        // accuracy is a dead band. With accuracy 0.01, -0.005 gives NEUTRAL and -0.02 gives DOWN.
        return compare < -accuracy ? DOWN : compare > accuracy ? UP : NEUTRAL;
    }
}
