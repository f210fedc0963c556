/*
 * Pairs an account code with a margin profile type as a distributed cache key, both held as plain
 * Objects. AFFINITY_FIELD_NAME equals the first field's name, so renaming that field means
 * updating the constant too.
 */
package com.fenvetro.tos.distcache;

public class NgOmsMarginProfileCacheKey {

    public static final String AFFINITY_FIELD_NAME = "tdaAccountCode";

    private final Object tdaAccountCode;
    private final Object marginProfileType;

    public NgOmsMarginProfileCacheKey(Object tdaAccountCode, Object marginProfileType) {
        this.tdaAccountCode = tdaAccountCode;
        this.marginProfileType = marginProfileType;
    }

    public Object getTdaAccountCode() {
        return tdaAccountCode;
    }

    public Object getMarginProfileType() {
        return marginProfileType;
    }
}
