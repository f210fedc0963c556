/*
 * Result of resolving a formula: a success carries a ThinkScriptRequest, metadata and a class name
 * prefix, while a failure carries none of them. The private constructor forces creation through
 * the two factories, so isSucceeded always matches the factory used.
 */
package com.fenvetro.tos.scriptcalculator;

import com.fenvetro.tos.thinkscript.ThinkScriptRequest;

public class ResolvedFormula {

    private final ThinkScriptRequest request;
    private final String metaData;
    private final String classNamePrefix;
    private final boolean isSucceeded;

    private ResolvedFormula(ThinkScriptRequest request, String metaData, String classNamePrefix, boolean isSucceeded) {
        this.request = request;
        this.metaData = metaData;
        this.classNamePrefix = classNamePrefix;
        this.isSucceeded = isSucceeded;
    }

    public static ResolvedFormula success(ThinkScriptRequest request, String metaData, String classNamePrefix) {
        return new ResolvedFormula(request, metaData, classNamePrefix, true);
    }

    public static ResolvedFormula failure() {
        // All payload fields are null on failure, so callers must check isSucceeded before using
        // the getters.
        return new ResolvedFormula(null, null, null, false);
    }

    public ThinkScriptRequest getRequest() {
        return request;
    }

    /**
     * Returns some script-specific information.
     *
     * @return algorithm's metadata
     */
    public String getMetaData() {
        return metaData;
    }

    public String getClassNamePrefix() {
        return classNamePrefix;
    }

    public boolean isSucceeded() {
        return isSucceeded;
    }

    @Override
    public String toString() {
        return "ResolvedFormula{" +
                "request=" + request +
                ", metaData='" + metaData + '\'' +
                ", classNamePrefix='" + classNamePrefix + '\'' +
                ", isSucceeded=" + isSucceeded +
                '}';
    }
}
