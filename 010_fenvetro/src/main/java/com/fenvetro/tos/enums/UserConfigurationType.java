/*
 * Kinds of stored user configuration, used as UserConfigurationEntry's type.
 */
package com.fenvetro.tos.enums;

public enum UserConfigurationType {
    ORDER_TYPE,
    GRID_SET,
    FLEX_GRID_SET,
    GADGET_STACK_SET,
    AT_TEMPLATE,
    WATCH_LIST_MARK,
    PHASE_SCORES;
}
