// Stand-in for com.miginfocom.util.gfx.geometry.numbers.AtRefRangeNumber of MiG Calendar, the
// outside calendar component library that no registry serves.
package com.miginfocom.util.gfx.geometry.numbers;

import java.io.Serializable;

/**
 * A position worked out from a reference range, such as the left and right side of a cell.
 */
public interface AtRefRangeNumber extends Serializable {

    float getValue(float start, float end);

    /**
     * The value rounded to a whole pixel.
     */
    int getIntValue(float start, float end);
}
