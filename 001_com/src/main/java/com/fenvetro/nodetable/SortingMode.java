package com.fenvetro.nodetable;

/**
 * The <code>SortingMode</code> class describes sorting modes: descending, off and ascending.
 *
 */
public enum SortingMode {

    DESC (-1),
    OFF (0),
    ASC (1);

    private final int direction;

    SortingMode(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Negates the direction: ASC and DESC swap, and OFF stays OFF.
     */
    public SortingMode opposite() {
        return valueOf(-direction);
    }

    /**
     * Return next mode, it is cyclical order desc->off->asc->desc or -1->0->1->-1.
     */
    public SortingMode getNext() {
        // Relies on declaration order DESC, OFF, ASC: -1 maps to index 1, 0 to 2, and 1 to index
        // 0.
        return values()[(direction + 2) % values().length];
    }

    public static SortingMode valueOf(int direction) {
        // Any positive value maps to ASC and any negative value to DESC.
        return direction == 0 ? OFF : direction > 0 ? ASC : DESC;
    }
}
