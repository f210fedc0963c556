/*
 * Names the properties a script can carry, each with a boxed default value. Constants declared
 * without an argument default to false; the two counters start at 0, LOGGING_RANGE at
 * Integer.MIN_VALUE, and IS_SHOW_INPUTS at true.
 */
package com.fenvetro.tos.thinkscript.functions;

public enum ScriptProperty {
    // 'class' variables
    IS_WEAK_VOLUME_DEPENDENCY, IS_MULTI_COLORED, USE_OWN_Y_MODEL, ON_VOLUME_DECLARED, HIDE_ON_INTRADAY, HIDE_ON_DAILY,HAS_REAL_SIZE,
    HAS_FORCE_MIN_Y,
    // 'instance' variables
    IS_RANGE_INDEPENDENT, IS_FULL_RANGE,
    TOTAL_ACTION_RECORD_COUNT(0), REC_USED_COUNT(0), LOGGING_RANGE(Integer.MIN_VALUE),
    IS_SHOW_INPUTS(true), ONCE_PER_BAR, IS_SHOW_INPUT_NAMES,HAS_PORTFOLIO_FUNCTIONS, HAS_STOCK_FUNDAMENTALS_FUNCTIONS;

    private final Object defaultValue;

    ScriptProperty(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Lets plain flag constants omit an argument while still getting a Boolean false default.
     */
    ScriptProperty() {
        this(false);
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
