/*
 * Stores a script's property values in an EnumMap keyed by ScriptProperty and returns each
 * property's own default when none was put. The typed getters cast the stored or default value,
 * and the named accessors each read one fixed property through them.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.functions.ScriptProperty;

import java.util.EnumMap;
import java.util.Map;

public class ScriptProperties {
    private final Map<ScriptProperty, Object> scriptProperties = new EnumMap<>(ScriptProperty.class);

    /**
     * A property that was never put, or was put and then read as absent, yields
     * property.getDefaultValue(), so the map holds only explicit overrides.
     */
    public Object getScriptProperty(ScriptProperty property) {
        Object value = this.scriptProperties.get(property);
        return value == null ? property.getDefaultValue() : value;
    }

    public void put(ScriptProperty property, boolean value) {
        this.scriptProperties.put(property, value);
    }

    public void put(ScriptProperty property, int value) {
        this.scriptProperties.put(property, value);
    }

    public boolean getBoolean(ScriptProperty property) {
        // Throws ClassCastException if the stored or default value is not a Boolean, and
        // NullPointerException on unboxing if the default is null.
        return (Boolean) getScriptProperty(property);
    }

    public int getInteger(ScriptProperty property) {
        // Same rule as getBoolean, but the value must be an Integer.
        return (Integer) getScriptProperty(property);
    }

    public boolean isFullRange() {
        return getBoolean(ScriptProperty.IS_FULL_RANGE);
    }

    public boolean hideOnIntraday() {
        return getBoolean(ScriptProperty.HIDE_ON_INTRADAY);
    }

    public boolean isOncePerBar() {
        return getBoolean(ScriptProperty.ONCE_PER_BAR);
    }

    public boolean useOwnYModel() {
        return getBoolean(ScriptProperty.USE_OWN_Y_MODEL);
    }

    public boolean hasProperty(ScriptProperty property) {
        // Treats any property as a flag; calling it for an integer-valued property fails on the
        // Boolean cast.
        return getBoolean(property);
    }

    public final boolean isShowInputNames() {
        return getBoolean(ScriptProperty.IS_SHOW_INPUT_NAMES);
    }

    public boolean takeChangePriceColor() {
        return getBoolean(ScriptProperty.IS_MULTI_COLORED);
    }

    public boolean isRangeIndependent() {
        return getBoolean(ScriptProperty.IS_RANGE_INDEPENDENT);
    }

    public boolean isShowInputs() {
        return getBoolean(ScriptProperty.IS_SHOW_INPUTS);
    }

    public static int getTotalActionRecordCount(ScriptPublicApi script) {
        // Reads the count through the script's own properties object, so defaults apply if it was
        // never set.
        return script.getScriptProperties().getInteger(ScriptProperty.TOTAL_ACTION_RECORD_COUNT);
    }

    public static int getRecUsedCount(ScriptPublicApi script) {
        return script.getScriptProperties().getInteger(ScriptProperty.REC_USED_COUNT);
    }

    public boolean hideOnDaily() {
        return getBoolean(ScriptProperty.HIDE_ON_DAILY);
    }

    public int getLoggingRange() {
        return getInteger(ScriptProperty.LOGGING_RANGE);
    }
}
