/*
 * Defines the properties that store position subgroup settings. Both group strings default to
 * empty.
 */
package com.fenvetro.tos.props;

public class PositionsSubgroupProperty {
    /**
     * Equals the CUSTOM_ORDER_POSITION default, so comparing a stored value with it tells whether
     * the default is still in place.
     */
    public static final int DEFAULT_ORDER_POSITION = Integer.MIN_VALUE;

    private PositionsSubgroupProperty() {}

    public static final AbstractProperty.Str CUSTOM_POSITION_GROUPS = AbstractProperty.Str.create("CUSTOM_POSITION_GROUPS",
        "Custom Position Groups", "");

    public static final AbstractProperty.Str SYSTEM_POSITION_GROUPS = AbstractProperty.Str.create("SYSTEM_POSITION_GROUPS",
        "System Position Groups", "");

    public static final AbstractProperty.Int CUSTOM_ORDER_POSITION = AbstractProperty.Int.create("CUSTOM_ORDER_POSITION",
        "Custom Order Position", Integer.MIN_VALUE);
}
