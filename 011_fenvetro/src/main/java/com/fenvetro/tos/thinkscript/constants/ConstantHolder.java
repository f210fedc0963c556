/*
 * Holds a ThinkScript constant reference split into a family and a name, for example "Color" and
 * "RED". It can be built from the two parts or parsed from a dotted name, and toString joins them
 * back with a dot.
 */
package com.fenvetro.tos.thinkscript.constants;

import java.util.regex.Pattern;

public class ConstantHolder {

    private static final Pattern DOT = Pattern.compile("[.]");

    private final String family;
    private final String name;

    public ConstantHolder(String family, String name) {
        this.family = family;
        this.name = name;
    }

    /**
     * DOT.split on "Color.RED" gives ["Color", "RED"]. The length check is an assert, so it runs
     * only when assertions are enabled.
     */
    public ConstantHolder(String constantName) {
        String[] values = DOT.split(constantName);
        assert values.length == 2;
        this.family = values[0];
        this.name = values[1];
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    @Override
    public String toString() {
        return family + "." + name;
    }
}
