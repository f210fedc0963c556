// Stand-in for com.miginfocom.util.MigUtil of MiG Calendar, the outside calendar component library
// that no registry serves.
package com.miginfocom.util;

/**
 * Small helpers.
 */
public final class MigUtil {

    private MigUtil() {
    }

    /**
     * The class name without its package, for example "AtStartFs".
     */
    public static String getSimpleClassName(Class<?> c) {
        String name = c.getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
