/*
 * Names the mark and three steps up and three steps down, each with a signed offset where MARK is
 * 0.
 */
package com.fenvetro.tos.math.netliq;

public enum EprPoint {
    MARK(0),
    EPR_UP(1),
    EPR_2UP(2),
    EPR_3UP(3),
    EPR_DOWN(-1),
    EPR_2DOWN(-2),
    EPR_3DOWN(-3);

    private final int offset;

    EprPoint(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
