/*
 * Translates between auto-lock timeout values and their display labels. The values line up with
 * the label constants as minutes, for example 120 with HRS_2. Both list views sort entries by
 * value, so getValues and getGuiNames return arrays whose entries pair up by index.
 */
package com.fenvetro.tos.props;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class AutoLockTimeoutHelper {

    /**
     * Public and mutable. Any entry added later also shows up in both sorted views and in the
     * lookups.
     */
    public static final Map<Integer, String> AUTO_LOCK_MAP = new LinkedHashMap<>();

    static {
        AUTO_LOCK_MAP.put(5, UserPropertyGuiName.AutoLockTimeout.MINS_5);
        AUTO_LOCK_MAP.put(10, UserPropertyGuiName.AutoLockTimeout.MINS_10);
        AUTO_LOCK_MAP.put(15, UserPropertyGuiName.AutoLockTimeout.MINS_15);
        AUTO_LOCK_MAP.put(30, UserPropertyGuiName.AutoLockTimeout.MINS_30);
        AUTO_LOCK_MAP.put(55, UserPropertyGuiName.AutoLockTimeout.MINS_55);
        AUTO_LOCK_MAP.put(120, UserPropertyGuiName.AutoLockTimeout.HRS_2);
        AUTO_LOCK_MAP.put(240, UserPropertyGuiName.AutoLockTimeout.HRS_4);
        AUTO_LOCK_MAP.put(480, UserPropertyGuiName.AutoLockTimeout.HRS_8);
        AUTO_LOCK_MAP.put(1440, UserPropertyGuiName.AutoLockTimeout.HRS_24);
    }

    private static Stream<Map.Entry<Integer, String>> getStream() {
        // Sorting by key keeps the arrays ascending whatever the insertion order is.
        return AUTO_LOCK_MAP.entrySet().stream().sorted(Comparator.comparingInt(Map.Entry::getKey));
    }

    static int[] getValues() {
        return getStream().mapToInt(Map.Entry::getKey).toArray();
    }

    public static String[] getGuiNames() {
        return getStream().map(Map.Entry::getValue).toArray(String[]::new);
    }

    /**
     * A value with no entry falls back to the 24-hour label. For example, 60 returns HRS_24.
     */
    public static String getGuiNameByValue(int value) {
        if (AUTO_LOCK_MAP.containsKey(value)) {
            return AUTO_LOCK_MAP.get(value);
        }
        return UserPropertyGuiName.AutoLockTimeout.HRS_24;
    }

    /**
     * A label with no match, including null, gives 0, which is not a key in the map.
     */
    public static int getValueByGuiName(String guiName) {
        Optional<Map.Entry<Integer, String>> valueOptional =
            getStream().filter(entry -> entry.getValue().equals(guiName)).findAny();
        return  valueOptional.isPresent() ? valueOptional.get().getKey() : 0;
    }

    private AutoLockTimeoutHelper() {}
}
