/*
 * Holds one event record: an Essence with its id, name, code, event time and modify time, three
 * text fields, three raw chart byte arrays, and a list of Value rows, each with actual, previous
 * and consensus strings plus a name, prefix and suffix. Data enters only through the constructors
 * and leaves through getters, since there are no setters. The outer class and both nested classes
 * compare and hash by content, including array contents, so they behave predictably as map keys or
 * in sets. toString shortens long text and prints charts only by size.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.util.TosStringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Container class for econoday data.
 */
public class EconodayEvent implements Serializable {
    /**
     * Keeps the serialized form stable; changing it makes previously serialized events fail to
     * deserialize.
     */
    private static final long serialVersionUID = -8386769095535544004L;

    /**
     * Maximum length handed to TosStringUtil.limitedString for the three text fields and for the
     * rendered values list in toString.
     */
    private static final int TO_STRING_LIMIT = 200;

    public static final char DELIMITER = ';';

    private Essence essence;

    private String highlights;
    private String description;
    private String definition;
    private byte[] chart1;
    private byte[] chart2;
    private byte[] chart3;
    /**
     * Starts as an empty list so that an instance made by the no-arg constructor still returns a
     * non-null list from getValues.
     */
    private List<Value> values = new ArrayList<Value>();

    /**
     * Leaves essence null, so getId, getName, getTime, getCode and getModifyTime throw
     * NullPointerException on such an instance, while toString, equals and hashCode tolerate the
     * null.
     */
    public EconodayEvent() {
    }

    public EconodayEvent(int id, String name, String eventCode, long time, long modifyTime, String highlights,
        String definition, String description, byte[] chart1, byte[] chart2, byte[] chart3,
        List<Value> values)
    {
        // Only values is checked; every other argument may be null. This check is what lets
        // getValues be declared @NotNull.
        if (values == null)
            throw new NullPointerException("values");
        // Essence has no setters; its private fields are written directly here, which Java permits
        // because it is nested in this class.
        essence = new Essence();
        essence.id = id;
        essence.name = name;
        essence.code = eventCode;
        essence.time = time;
        essence.modifyTime = modifyTime;
        this.definition = definition;
        this.highlights = highlights;
        this.description = description;
        // The arrays and the list are stored by reference, not copied, so later changes by the
        // caller show up in this event and alter its equals and hashCode results.
        this.chart1 = chart1;
        this.chart2 = chart2;
        this.chart3 = chart3;
        this.values = values;
    }

    /**
     * Returns the essence for this event.
     *
     * @return the essence for this event
     */
    public Essence getEssence() {
        return essence;
    }

    public int getId() {
        return essence.id;
    }

    public String getName() {
        return essence.name;
    }

    public long getTime() {
        return essence.time;
    }

    public String getDefinition() {
        return definition;
    }

    public String getHighlights() {
        return highlights;
    }

    public String getCode() {
        return essence.code;
    }

    public long getModifyTime() {
        return essence.modifyTime;
    }

    public String getDescription() {
        return description;
    }

    public byte[] getChart1() {
        return chart1;
    }

    public byte[] getChart2() {
        return chart2;
    }

    public byte[] getChart3() {
        return chart3;
    }

    /**
     * Non-null through both constructors, but the returned list is the stored one, so mutating it
     * changes this event.
     */
    @NotNull
    public List<Value> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "EconodayEvent{" +
            "essence=" + essence +
            ", highlights='" + TosStringUtil.limitedString(highlights, TO_STRING_LIMIT) + '\'' +
            ", description='" + TosStringUtil.limitedString(description, TO_STRING_LIMIT) + '\'' +
            ", definition='" + TosStringUtil.limitedString(definition, TO_STRING_LIMIT) + '\'' +
            ", chart1=" + toString(chart1) +
            ", chart2=" + toString(chart2) +
            ", chart3=" + toString(chart3) +
            ", values=" + TosStringUtil.limitedString(values.toString(), TO_STRING_LIMIT) +
            '}';
    }

    /**
     * Renders a chart as its length only; for example, a 1500-byte chart becomes "bytes(1500)",
     * which keeps log output small.
     */
    private static String toString(byte[] chart) {
        if (chart == null)
            return "null";
        return "bytes(" + chart.length + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // EconodayEvent.
        if (o == null || getClass() != o.getClass()) return false;

        EconodayEvent that = (EconodayEvent) o;

        // Arrays.equals compares contents and treats two nulls as equal, so two events built from
        // separately allocated but identical chart bytes are equal.
        if (!Arrays.equals(chart1, that.chart1)) return false;
        if (!Arrays.equals(chart2, that.chart2)) return false;
        if (!Arrays.equals(chart3, that.chart3)) return false;
        if (definition != null ? !definition.equals(that.definition) : that.definition != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (essence != null ? !essence.equals(that.essence) : that.essence != null) return false;
        if (highlights != null ? !highlights.equals(that.highlights) : that.highlights != null) return false;
        if (values != null ? !values.equals(that.values) : that.values != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal events always produce equal hash
        // codes.
        int result = essence != null ? essence.hashCode() : 0;
        result = 31 * result + (highlights != null ? highlights.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (definition != null ? definition.hashCode() : 0);
        // Arrays.hashCode is content-based, matching the content comparison done by Arrays.equals.
        result = 31 * result + (chart1 != null ? Arrays.hashCode(chart1) : 0);
        result = 31 * result + (chart2 != null ? Arrays.hashCode(chart2) : 0);
        result = 31 * result + (chart3 != null ? Arrays.hashCode(chart3) : 0);
        result = 31 * result + (values != null ? values.hashCode() : 0);
        return result;
    }

    /**
     * Essence contains essential event properties.
     */
    public static class Essence implements Serializable {
        /**
         * Serialized separately as part of the event, so it needs its own stable identifier.
         */
        private static final long serialVersionUID = 4748920019137667499L;

        private int id;
        private long time;
        private long modifyTime;
        private String name;
        private String code;

        public Essence() {
        }

        public int getId() {
            return id;
        }

        public long getModifyTime() {
            return modifyTime;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public long getTime() {
            return time;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // As in the outer class, a subclass instance is never equal to an Essence.
            if (o == null || getClass() != o.getClass()) return false;

            Essence essence = (Essence) o;

            // Every field takes part; two essences with the same id but a different modifyTime are
            // not equal.
            if (id != essence.id) return false;
            if (modifyTime != essence.modifyTime) return false;
            if (time != essence.time) return false;
            if (code != null ? !code.equals(essence.code) : essence.code != null) return false;
            if (name != null ? !name.equals(essence.name) : essence.name != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = id;
            // Folds the 64-bit time into 32 bits by XOR of the high and low halves; for example,
            // time 0x0000000100000002 gives 0x0000000100000003, whose low 32 bits yield 3.
            result = 31 * result + (int) (time ^ (time >>> 32));
            result = 31 * result + (int) (modifyTime ^ (modifyTime >>> 32));
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (code != null ? code.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Essence{" +
                "id=" + id +
                ", time=" + new Date(time) +
                ", modifyTime=" + new Date(modifyTime) +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                '}';
        }
    }

    /**
     * One row of figures belonging to an event; every field may be null and all six take part in
     * equals and hashCode.
     */
    public static class Value implements Serializable {
        private static final long serialVersionUID = 5611698024320131630L;
        private String actual;
        private String previous;
        private String consensus;
        private String name;
        private String prefix;
        private String suffix;

        public Value() {
        }

        /**
         * Stores the six strings as given; arguments are not checked, so any of them may be null.
         */
        public Value(String actual, String previous, String consensus, String name, String prefix, String suffix) {
            this.actual = actual;
            this.previous = previous;
            this.consensus = consensus;
            this.name = name;
            this.prefix = prefix;
            this.suffix = suffix;
        }

        public String getActual() {
            return actual;
        }

        public String getPrevious() {
            return previous;
        }

        public String getConsensus() {
            return consensus;
        }

        public String getName() {
            return name;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getSuffix() {
            return suffix;
        }

        @Override
        public String toString() {
            // Prints null fields literally as 'null' between quotes.
            return "Value{" +
                "actual='" + actual + '\'' +
                ", previous='" + previous + '\'' +
                ", consensus='" + consensus + '\'' +
                ", name='" + name + '\'' +
                ", prefix='" + prefix + '\'' +
                ", suffix='" + suffix + '\'' +
                '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Value value = (Value) o;

            // Each comparison is null-safe: two null fields count as equal, while null against a
            // non-null value counts as different.
            if (actual != null ? !actual.equals(value.actual) : value.actual != null) return false;
            if (consensus != null ? !consensus.equals(value.consensus) : value.consensus != null) return false;
            if (name != null ? !name.equals(value.name) : value.name != null) return false;
            if (prefix != null ? !prefix.equals(value.prefix) : value.prefix != null) return false;
            if (previous != null ? !previous.equals(value.previous) : value.previous != null) return false;
            if (suffix != null ? !suffix.equals(value.suffix) : value.suffix != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the six fields in declaration order, giving 0 for each null, so equal
            // Values always share a hash code.
            int result = actual != null ? actual.hashCode() : 0;
            result = 31 * result + (previous != null ? previous.hashCode() : 0);
            result = 31 * result + (consensus != null ? consensus.hashCode() : 0);
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (prefix != null ? prefix.hashCode() : 0);
            result = 31 * result + (suffix != null ? suffix.hashCode() : 0);
            return result;
        }
    }
}
