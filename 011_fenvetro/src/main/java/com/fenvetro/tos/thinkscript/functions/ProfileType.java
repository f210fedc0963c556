/*
 * Lists the kinds of chart profile, each exposed to scripts as a constant named "Profile." plus
 * its id and found by id without regard to case. Each kind also supplies a per-row weight through
 * getValue: VOLUME spreads its data value evenly over an index span, while TIME, MONKEY and DATA
 * return 1.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;

import java.util.List;

public enum ProfileType implements ThinkScriptEnum<String> {
    VOLUME("VOLUME") {
        @Override
        public double getValue(int loIndex, int hiIndex, double data) {
            // Indexes are inclusive, e.g. loIndex 3, hiIndex 6 gives length 4, so data 100 yields
            // 25; NaN data yields 0.
            int length = hiIndex - loIndex + 1;
            return Double.isNaN(data) ? 0 : data / length;
        }
    },
    TIME("TIME"),
    MONKEY("MONKEY"),
    DATA("DATA");

    public static final String C_PROFILE_TYPE_PREFIX = "Profile.";
    private final String id;

    ProfileType(String id) {
        this.id = id;
    }

    /**
     * Case-insensitive match, so "volume" finds VOLUME; a null or unmatched id returns null.
     */
    public static ProfileType findById(String id) {
        for (ProfileType type : values()) {
            if (type.id.equalsIgnoreCase(id)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getConstantName() {
        return C_PROFILE_TYPE_PREFIX + id;
    }

    @Override
    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }

    /**
     * Default weight for TIME, MONKEY and DATA: a constant 1, with all three arguments ignored.
     */
    public double getValue(int loIndex, int hiIndex, double dataIndex) {
        return 1;
    }
}
