package com.fenvetro.nodetable;

import java.awt.FontMetrics;

/**
 * This class implements division of a single entity value to multiple rows.
 */
@SuppressWarnings({"UnusedDeclaration"})
public interface ValueSplitter<T> {
    /**
     * Returns count of rows required to display the given entity.
     */
    public int getValueCount(T entity);

    /**
     * Returns value of a row slot to display.
     */
    public Object getValue(T entity, int n);

    /**
     * Returns value alignment.
     * @return {@link javax.swing.SwingConstants#LEFT} or {@link javax.swing.SwingConstants#RIGHT} or {@link javax.swing.SwingConstants#CENTER}
     */
    public int getAlignment(T entity, int n);

    /**
     * Returns minimum amount of pixels required to display the given value
     * in a row with specified height and specified FontMetrics.
     */
    public int getWidth(T entity, int n, int height, FontMetrics fm);

    /**
     * Returns preferred amount of pixels required to display the given entity properly in a column.
     */
    public int getPreferredWidth(T entity, FontMetrics fm);

    /**
     * Returns true, if it is allowed to melt values into single column with previous value.
     * This method must return true only if it is allowed or required for the given
     * value and column to melt. If n=0, than column is at least as wide as first column,
     * if n>0, than column is at least as wide as preceding (n-1) columns.
     */
    public boolean isRightMelted(T entity, int n);
}
