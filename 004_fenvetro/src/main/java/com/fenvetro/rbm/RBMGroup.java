package com.fenvetro.rbm;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Describes rbm scenario group with a
 * list of price scenarios expressed as <b>percents from mark price</b>.
 * <p/>
 * Scenario count can vary from group to group.
 * Scenario values can be negative.
 */
public class RBMGroup implements Serializable {

    private static final long serialVersionUID = 324529017685553L;
    /**
     * Default rbm group name
     * Symbols which belongs to default group or which are absent in RBM file
     * has exactly the same scenarios as stored in default group
     * (but this rule has an exception: if default group isn't set in the file, the "immortal" default is used)
     */
    public static final String DEFAULT_RBM_GROUP_NAME = "00999";

    /**
     * Instances are immutable. The scenario array is copied on the way in and on the way out.
     */
    private final String name;
    private final double offset;
    private final double[] scenarios;

    /**
     * Creates rbm group with specified name and scenarios
     * @param name rbm group name
     * @param scenarios rbm scenarios, percent from the mark price
     * @throws IllegalArgumentException if name is {@code null}, scenarios is {@code null} or empty
     */
    public RBMGroup(String name, double offset, double... scenarios) {
        if (name == null)
            throw new IllegalArgumentException("rbm group name is null");
        if (scenarios == null || scenarios.length == 0)
            throw new IllegalArgumentException("empty scenarios");
        this.name = name;
        this.offset = offset;
        // Copied so that later changes to the caller's array cannot alter this group.
        this.scenarios = scenarios.clone();
    }

    public String getName() {
        return name;
    }

    public double getOffset() {
        return offset;
    }


    public int getScenarioCount() {
        return scenarios.length;
    }

    /**
     * Reads the internal array directly. An index outside 0..getScenarioCount()-1 throws.
     */
    public double getPricePercent(int index) {
        return scenarios[index];
    }

    @Override
    public String toString() {
        return "RBMGroup: " + name + ":" + Double.toString(offset) + Arrays.toString(scenarios);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RBMGroup))
            return false;
        RBMGroup that = (RBMGroup) o;
        // The name is part of equality. Groups with identical offset and scenarios but different
        // names are different groups.
        return Objects.equals(name, that.name) && offset == that.offset &&
               Arrays.equals(scenarios, that.scenarios);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, offset, Arrays.hashCode(scenarios));
    }

    /**
     * Returns a fresh copy on each call, so callers may modify it.
     */
    public double[] getScenarios() {
        double[] arr = new double[scenarios.length];
        System.arraycopy(scenarios, 0, arr, 0, scenarios.length);
        return arr;
    }
}
