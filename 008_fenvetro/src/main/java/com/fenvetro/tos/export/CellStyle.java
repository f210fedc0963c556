/*
 * Cell styles that Exporter.beginCell stores; the three *_MARKED values are the only ones isMarked
 * reports true for.
 */
package com.fenvetro.tos.export;

public enum CellStyle {
    NORMAL,
    UP,
    DOWN,
    TEXT_ONLY,

    // silly styles for silly colors
    NORMAL_MARKED,
    UP_MARKED,
    DOWN_MARKED;

    public boolean isMarked() {
        return this == NORMAL_MARKED || this == UP_MARKED || this == DOWN_MARKED;
    }
}
